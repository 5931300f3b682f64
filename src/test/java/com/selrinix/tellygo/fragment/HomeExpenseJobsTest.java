/*
 * Exercises Home's quick-add paths against the server. A camera shot and an OCR scan become
 * incomplete expenses with their receipts, and the OCR one also gets the read total. The scan
 * still completes when Home is recreated while the camera is open. Tag your location first reports
 * a missing fix, then lists nearby places, follows the device as it moves and hands off to place
 * search. The count badge is driven through the preference and broadcast. Each case starts from
 * home(), which waits for the first server count. Results are read back through incomplete(),
 * newest first.
 */
package com.selrinix.tellygo.fragment;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.location.Location;
import android.location.LocationManager;
import android.provider.MediaStore;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.google.android.gms.location.places.ui.PlaceAutocomplete;
import com.selrinix.tellygo.AppTestSupport;
import com.selrinix.tellygo.R;
import com.selrinix.tellygo.activity.HomeActivity;
import com.selrinix.tellygo.adapter.NearByLocationAdapter;
import com.selrinix.tellygo.asynctask.UploadFileAsyncTask;
import com.selrinix.tellygo.dto.ExpenseResponse;
import com.selrinix.tellygo.interfaces.ResultCallBack;
import com.selrinix.tellygo.utils.Constants;

import in.nortavan.image.NortavanImage;
import in.nortavan.utils.NortavanUtils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

/** Incomplete expenses made on Home from a camera shot, an OCR scan and a tagged place. */
@RunWith(RobolectricTestRunner.class)
public class HomeExpenseJobsTest extends AppTestSupport {

    /** A camera shot becomes an incomplete expense with that receipt, and the badge counts it. */
    @Test
    public void cameraShotSavesIncompleteExpense() throws Exception {
        signInWithBusinessType();
        HomeActivity activity = home();
        TextView badge = (TextView) activity.findViewById(R.id.countTextView);
        // With the starting count at 0 the badge is hidden.
        assertEquals(View.INVISIBLE, badge.getVisibility());

        // capture writes the JPEG where the app asked the camera to save it, then returns those
        // same bytes for comparison.
        byte[] picture = capture(activity, R.id.cameraButton, photo());
        // The success dialog and the badge update can land in either order, so the test waits for
        // both.
        waitFor(() -> dialogShows(R.string.incomplete_expense_added_successfully) && badge.getVisibility() == View.VISIBLE);
        assertEquals("1", badge.getText().toString());
        // incomplete() lists newest first, so index 0 is the shot just saved.
        ExpenseResponse saved = incomplete().get(0);
        assertEquals(Constants.EXPENSE_VIA_CAMERA, saved.getExpenseVia());
        // The stored receipt must equal the captured bytes exactly.
        assertArrayEquals(picture, server.upload(saved.getReceiptPicId()));

        // The upload task built without a request type sends the saved token too.
        File file = File.createTempFile("shot", ".jpg");
        Files.write(file.toPath(), picture);
        // ids collects either the returned ids or the error, so the wait below ends whether the
        // upload works or fails.
        List<Object> ids = new ArrayList<>();
        // Built with the three-argument constructor, which takes no request type, and given one
        // file path.
        new UploadFileAsyncTask(activity, new ResultCallBack() {
            @Override
            public void onResultListener(Object result) {
                // On success the result is a list, and its first item is read below as a Long id.
                ids.addAll((List<?>) result);
            }

            // The overload with a request type is not expected here and ignores its call.
            @Override
            public void onResultListener(Object result, int requestType) {
            }

            @Override
            public void onErrorListener(Object error) {
                // If an error arrives, ids.get(0) below is not a Long, so the cast fails the test.
                ids.add(error);
            }
        }, new ArrayList<Object>(Collections.singletonList(file.getPath()))).execute();
        waitFor(() -> !ids.isEmpty());
        // The bytes stored under the returned id must equal the file's bytes.
        assertArrayEquals(picture, server.upload((Long) ids.get(0)));
    }

    /** An OCR scan saves the expense with the total read from the receipt. */
    @Test
    public void ocrScanSavesReceiptTotal() throws Exception {
        signInWithBusinessType();
        HomeActivity activity = home();
        // The receipt's image bytes are what the camera answer writes.
        byte[] picture = capture(activity, R.id.ocrButton, Files.readAllBytes(receipt("TOTAL 42.50").toPath()));
        waitFor(() -> dialogShows(R.string.incomplete_expense_added_successfully));
        ExpenseResponse saved = incomplete().get(0);
        assertEquals(Constants.EXPENSE_VIA_OCR, saved.getExpenseVia());
        // A tolerance of 0.001 absorbs rounding in the parsed total.
        assertEquals(42.50, saved.getAmount(), 0.001);
        assertArrayEquals(picture, server.upload(saved.getReceiptPicId()));

        // Home recreated while the camera is open (its fragment restored) goes on with the scan.
        ActivityController<HomeActivity> recreated = Robolectric.buildActivity(HomeActivity.class).setup();
        // A second Home starts a scan, so the camera is pending for that instance.
        recreated.get().findViewById(R.id.ocrButton).performClick();
        ShadowActivity.IntentForResult camera = shadowOf(recreated.get()).getNextStartedActivityForResult();
        // The path is read from shared preferences, where the click stored it, so the file exists
        // before the result is delivered.
        Files.write(Paths.get(NortavanUtils.getInstance().getFromSharedPreference(activity, NortavanImage.IMAGE_PATH)),
                Files.readAllBytes(receipt("TOTAL 12.50").toPath()));
        // recreate destroys and rebuilds the activity while the camera result is still pending,
        // restoring its fragment.
        recreated.recreate();
        // The result goes to the rebuilt instance, with the same intent the camera was started
        // with.
        shadowOf(recreated.get()).receiveResult(camera.intent, Activity.RESULT_OK, null);
        waitFor(() -> incomplete().size() == 2);
        // Newest first, so index 0 is the 12.50 scan, not the earlier 42.50 one.
        assertEquals(12.50, incomplete().get(0).getAmount(), 0.001);
    }

    /** No location gives the task's message; then the nearest places (3 of 5), near where the device is, and the search row. */
    @Test
    public void tagYourLocationSavesPlace() throws Exception {
        signInWithBusinessType();
        // The grant comes before Home starts, so Home can start tracking location.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        HomeActivity activity = home();
        View tag = activity.findViewById(R.id.tagYourLocation);
        tag.performClick();
        // With no fix yet, the tap only shows this toast.
        waitFor(() -> "Please enable your location.".equals(ShadowToast.getTextOfLatestToast()));

        Location here = new Location(LocationManager.GPS_PROVIDER);
        here.setLatitude(1.2950);
        here.setLongitude(103.8546);
        // Seeding a last-known fix lets the next tap list places near 1.2950, 103.8546.
        shadowOf((LocationManager) activity.getSystemService(Context.LOCATION_SERVICE)).setLastKnownLocation(LocationManager.GPS_PROVIDER, here);
        tag.performClick();
        ListView places = placesDialog();
        NearByLocationAdapter adapter = (NearByLocationAdapter) places.getAdapter();
        // 4 is three place rows plus the search row.
        assertEquals(4, adapter.getCount());
        assertEquals("1 Beach Road, Singapore 189673", adapter.getItem(0).getFormatted_address());
        // Row 3 is the search row; its label comes from the type_your_location string.
        assertEquals(activity.getString(R.string.type_your_location),
                ((TextView) adapter.getView(3, null, places).findViewById(R.id.itemNameTV)).getText().toString());
        // A null view is enough, since the position picks the place.
        places.performItemClick(null, 0, 0);
        waitFor(() -> dialogShows(R.string.added_location_msg));
        ExpenseResponse raffles = incomplete().get(0);
        assertEquals(Constants.EXPENSE_VIA_LOCATION, raffles.getExpenseVia());
        assertEquals("1 Beach Road, Singapore 189673", raffles.getLocation());
        // The saved latitude is the place's, 1.2948, not the device's 1.2950.
        assertEquals(1.2948, raffles.getLocationLat(), 1e-9);

        // The device moves: Home keeps tracking, so the next tap offers places near the new point.
        Location moved = new Location(LocationManager.GPS_PROVIDER);
        moved.setLatitude(1.3050);
        moved.setLongitude(103.8300);
        // simulateLocation delivers the fix to registered listeners, unlike the last-known fix set
        // earlier.
        shadowOf((LocationManager) activity.getSystemService(Context.LOCATION_SERVICE)).simulateLocation(moved);
        // Idling runs the delivered update before the next tap.
        shadowOf(getMainLooper()).idle();
        tag.performClick();
        assertEquals("2 Orchard Turn, Singapore 238801",
                ((NearByLocationAdapter) placesDialog().getAdapter()).getItem(0).getFormatted_address());
        // Position 3 is the search row, which starts place search instead of saving.
        placesDialog().performItemClick(null, 3, 3);
        ShadowActivity.IntentForResult search = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(PlaceAutocomplete.ACTION_PLACE_AUTOCOMPLETE, search.intent.getAction());
        // Requests started from a support fragment carry the fragment index in the upper 16 bits,
        // so only the lower 16 are compared with 742.
        assertEquals(742, search.requestCode & 0xffff);
        shadowOf(activity).receiveResult(search.intent, Activity.RESULT_OK, new Intent()
                .putExtra(PlaceAutocomplete.EXTRA_PLACE_ID, "sg-ion-orchard").putExtra(PlaceAutocomplete.EXTRA_PLACE_NAME, "ION Orchard")
                .putExtra(PlaceAutocomplete.EXTRA_PLACE_LAT, 1.3040).putExtra(PlaceAutocomplete.EXTRA_PLACE_LNG, 103.8318));
        // A second incomplete expense shows the search result was saved.
        waitFor(() -> incomplete().size() == 2);
        ExpenseResponse orchard = incomplete().get(0);
        assertEquals("ION Orchard", orchard.getLocation());
        assertEquals(103.8318, orchard.getLocationLng(), 1e-9);
        waitFor(() -> dialogShows(R.string.added_location_msg));

        // Tracking goes on while Home lives; a later Home starts from the device's fix, not one saved long ago.
        shadowOf((LocationManager) activity.getSystemService(Context.LOCATION_SERVICE)).simulateLocation(here);
        shadowOf(getMainLooper()).idle();
        // Tracking stored the fix as text: 1.2950 is written as "1.295".
        assertEquals("1.295", NortavanUtils.getInstance().getFromSharedPreference(activity, "LATITUDE"));
        // Overwriting with "0" checks below whether a new Home replaces the saved value.
        NortavanUtils.getInstance().saveToSharedPreference(activity, "LATITUDE", "0");
        Robolectric.buildActivity(HomeActivity.class).setup();
        // The new Home writes the device's fix again, so the saved value is not what it starts
        // from.
        assertEquals("1.295", NortavanUtils.getInstance().getFromSharedPreference(activity, "LATITUDE"));
    }

    /** The badge (BaseFragment.setIncompleteCount) shows a positive count and hides zero, empty and none. */
    @Test
    public void badgeShowsOnlyPositiveCount() throws Exception {
        signInWithBusinessType();
        HomeActivity activity = home();
        TextView badge = (TextView) activity.findViewById(R.id.countTextView);
        // counts and shown are read in parallel. "3" and "12" must show, while "0", empty and null
        // must hide.
        String[] counts = {"3", "0", "12", "", null};
        int[] shown = {View.VISIBLE, View.INVISIBLE, View.VISIBLE, View.INVISIBLE, View.INVISIBLE};
        for (int i = 0; i < counts.length; i++) {
            NortavanUtils.getInstance().saveToSharedPreference(activity, "INCOMPLETE_COUNT", counts[i]);
            // The broadcast makes Home reread INCOMPLETE_COUNT; idling then delivers it before the
            // check.
            activity.sendBroadcast(new Intent("INCOMPLETE_COUNT"));
            shadowOf(getMainLooper()).idle();
            // The count is the message, so a failure names the value that was wrongly shown or
            // hidden.
            assertEquals(counts[i], shown[i], badge.getVisibility());
            if (shown[i] == View.VISIBLE) {
                // Visible badges show the saved text as it is.
                assertEquals(counts[i], badge.getText().toString());
            }
        }
    }

    /** Home, once its first count (0) has come back from the server. */
    private static HomeActivity home() throws Exception {
        HomeActivity activity = Robolectric.buildActivity(HomeActivity.class).setup().get();
        // Home's first server count writes "0". Waiting for it stops that late write from
        // overwriting counts set by a test.
        waitFor(() -> "0".equals(NortavanUtils.getInstance().getFromSharedPreference(context(), "INCOMPLETE_COUNT")));
        return activity;
    }

    /** Taps the button and answers the camera with the picture written to the path it was given. */
    private static byte[] capture(HomeActivity activity, int button, byte[] picture) throws Exception {
        activity.findViewById(button).performClick();
        ShadowActivity.IntentForResult camera = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, camera.intent.getAction());
        // The request code must be TAKE_PICTURE, the code the image helper answers.
        assertEquals(NortavanImage.TAKE_PICTURE, camera.requestCode);
        // The file must be written before the result arrives, because the app reads it on receipt.
        Files.write(Paths.get(NortavanUtils.getInstance().getFromSharedPreference(activity, NortavanImage.IMAGE_PATH)), picture);
        shadowOf(activity).receiveResult(camera.intent, Activity.RESULT_OK, null);
        return picture;
    }

    private static byte[] photo() {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        // A blank 64 by 48 bitmap compressed to JPEG at quality 90 gives real, decodable image
        // bytes.
        Bitmap.createBitmap(64, 48, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, out);
        return out.toByteArray();
    }

    private static ListView placesDialog() throws Exception {
        // The places dialog may appear after the tap's work, so the test waits for the latest
        // dialog to hold the list.
        waitFor(() -> ShadowDialog.getLatestDialog().findViewById(R.id.locationListView) != null);
        return (ListView) ShadowDialog.getLatestDialog().findViewById(R.id.locationListView);
    }

    private static boolean dialogShows(int text) {
        Dialog dialog = ShadowDialog.getLatestDialog();
        // Either no dialog or a dialog without detailTV counts as not shown, instead of throwing.
        TextView detail = dialog == null ? null : (TextView) dialog.findViewById(R.id.detailTV);
        return detail != null && detail.getText().toString().equals(context().getString(text));
    }

    /** The signed-in user's incomplete expenses on the server, newest first. */
    private static List<ExpenseResponse> incomplete() throws Exception {
        JsonNode expenses = api("GET", "/secure/expenses/incomplete/" + selectedBusinessType().getBusinessTypeId(), null);
        // The JSON array is mapped to ExpenseResponse objects in server order.
        return Arrays.asList(new ObjectMapper().treeToValue(expenses, ExpenseResponse[].class));
    }
}
