/*
 * Opens the tutorial from the fifth drawer row and runs it twice from the same intent. One run
 * skips on page 3 and the other reaches page 7. On each page up to the stop it waits for the
 * picture and checks that the button reads Skip, or End on the last page. It also checks that the
 * screen stays open until that button is pressed on the stopping page.
 */
package com.selrinix.tellygo.activity;

import android.content.Intent;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.selrinix.tellygo.AppTestSupport;
import com.selrinix.tellygo.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class TutorialJobsTest extends AppTestSupport {

    /** Drawer item 4 opens eight pictured pages, Skip on 0-6 and End on 7, and either closes it. */
    @Test
    public void tutorialPagesAndSkipEnd() throws Exception {
        signIn();
        HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
        ListView drawer = (ListView) home.findViewById(R.id.drawerListView);
        // Position 4 is the fifth row; getChildAt(4) needs at least five rows laid out, or the
        // view passed is null.
        drawer.performItemClick(drawer.getChildAt(4), 4, 4);
        Intent intent = shadowOf(home).getNextStartedActivity();
        assertEquals(TutorialActivity.class.getName(), intent.getComponent().getClassName());

        // 3 covers Skip partway through; 7 covers End on the last of the eight pages.
        for (int skipAt : new int[] {3, 7}) {
            final TutorialActivity tutorial = Robolectric.buildActivity(TutorialActivity.class, intent).setup().get();
            ViewPager pager = (ViewPager) tutorial.findViewById(R.id.tutorialViewPager);
            assertEquals(8, pager.getAdapter().getCount());
            for (int page = 0; page <= skipAt; page++) {
                // Passing false turns off smooth scrolling, so the page changes at once.
                pager.setCurrentItem(page, false);
                // instantiateItem hands back the fragment for that page, whether the pager already
                // built it or not.
                final Fragment item = (Fragment) pager.getAdapter().instantiateItem(pager, page);
                // The picture can be set after the view exists, so the test waits for a drawable
                // before checking the label.
                waitFor(() -> ((ImageView) item.getView().findViewById(R.id.imageView)).getDrawable() != null);
                assertEquals(page == 7 ? "End" : "Skip", ((TextView) item.getView().findViewById(R.id.skipTV)).getText().toString());
                // This is checked before any click on the page, so the screen must still be open
                // on every page before the stopping one.
                assertFalse(tutorial.isFinishing());
                if (page == skipAt) {
                    item.getView().findViewById(R.id.skipTV).performClick();
                }
            }
            // One click on the stopping page is enough to finish the screen.
            assertTrue(tutorial.isFinishing());
        }
    }
}
