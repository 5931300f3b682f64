/*
 * Shows the tutorial as swipeable pages: a ViewPager is given a HowToUsePagerAdapter built on this
 * activity's fragment manager.
 */
package com.selrinix.tellygo.activity;

import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AppCompatActivity;

import com.selrinix.tellygo.R;
import com.selrinix.tellygo.adapter.HowToUsePagerAdapter;

/**
 * Hosts the how-to pages; each page's Skip/End closes this activity.
 */
public class TutorialActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_tutorial);
        ViewPager tutorialViewPager = (ViewPager) findViewById(R.id.tutorialViewPager);
        // The adapter uses the support fragment manager, so the pages live as fragments of this
        // activity.
        tutorialViewPager.setAdapter(new HowToUsePagerAdapter(getSupportFragmentManager()));
    }
}
