/*
 * Singleton of app-wide helpers built around one private SharedPreferences file, plus keyboard,
 * network, formatting, permission and validation helpers. Object storage goes through the String
 * save/get pair: objects are written as Jackson JSON and read back into a requested class. An
 * object and a String saved under the same key therefore overwrite each other.
 */
package in.nortavan.utils;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.text.TextUtils;
import android.util.Patterns;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;

import com.fasterxml.jackson.databind.ObjectMapper;

import java.util.Locale;

/**
 * App-wide helpers. Everything is kept in one preferences file: Strings as they are, ints as their
 * decimal string, objects as JSON. Saving null removes the key.
 */
public class NortavanUtils {

    private static final String PREFS_NAME = "nortavan_prefs";
    /**
     * Request codes handed to requestPermissions. The Activity's onRequestPermissionsResult tells
     * location requests apart from map requests by them.
     */
    private static final int LOCATION_REQUEST_CODE = 4;
    private static final int MAP_REQUEST_CODE = 5;
    private static NortavanUtils nortavanUtils;
    private final ObjectMapper objectMapper = new ObjectMapper();

    private NortavanUtils() {
    }

    /**
     * Created on first call and then reused. It holds no Context, so every method that needs one
     * takes it as an argument.
     */
    public static NortavanUtils getInstance() {
        if (nortavanUtils == null) {
            nortavanUtils = new NortavanUtils();
        }
        return nortavanUtils;
    }

    private SharedPreferences getPreferences(Context context) {
        return context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
    }

    public void saveToSharedPreference(Context context, String key, String value) {
        SharedPreferences.Editor editor = getPreferences(context).edit();
        if (value == null) {
            editor.remove(key);
        } else {
            editor.putString(key, value);
        }
        // commit stores the change before returning, so a read right after sees it.
        editor.commit();
    }

    public void saveToSharedPreference(Context context, String key, int value) {
        // Stored as the decimal string, so 42 becomes "42"; read it back with
        // getFromSharedPreference and parse it.
        saveToSharedPreference(context, key, String.valueOf(value));
    }

    /**
     * Returns null when the key was never saved.
     */
    public String getFromSharedPreference(Context context, String key) {
        return getPreferences(context).getString(key, null);
    }

    public void saveObjectToSharedPreference(Context context, String key, Object object) {
        try {
            // A null object removes the key through the String overload. A serialization failure
            // leaves the previous value in place.
            saveToSharedPreference(context, key, object == null ? null : objectMapper.writeValueAsString(object));
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Returns null when the key was never saved or its JSON no longer fits the class.
     */
    public <T> T getObjectFromSharedPreference(Context context, String key, Class<T> classType) {
        String json = getFromSharedPreference(context, key);
        if (json == null) {
            return null;
        }
        try {
            // Fails, and so returns null, when the stored JSON has a property the class does not
            // accept, unless the class ignores unknown properties.
            return objectMapper.readValue(json, classType);
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    public boolean isNetworkAvailable(Context context) {
        ConnectivityManager connectivityManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        // With no active network the info is null, which gives false just as a missing service
        // does.
        NetworkInfo networkInfo = connectivityManager != null ? connectivityManager.getActiveNetworkInfo() : null;
        return networkInfo != null && networkInfo.isConnected();
    }

    public void hideKeyboard(Activity activity, View view) {
        // Takes the window token from the given view, or else from the focused view; if there is
        // neither, nothing happens.
        View focused = view != null ? view : activity.getCurrentFocus();
        if (focused != null) {
            InputMethodManager imm = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
            imm.hideSoftInputFromWindow(focused.getWindowToken(), 0);
        }
    }

    public void showKeyboard(Activity activity, EditText editText) {
        // Focus comes first so the keyboard has an editor to attach to; SHOW_IMPLICIT lets the
        // system decline.
        editText.requestFocus();
        InputMethodManager imm = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.showSoftInput(editText, InputMethodManager.SHOW_IMPLICIT);
    }

    public int dpToPx(int dp, Resources resources) {
        // 24 dp at density 1.5 is 36 px. Math.round picks the nearest pixel, so 3 dp at density
        // 1.5 gives 4.5, which becomes 5.
        return Math.round(dp * resources.getDisplayMetrics().density);
    }

    /**
     * A String is a local file path and becomes a file:// uri; anything else (a receipt id) is
     * appended to baseUrl. Null stays null.
     */
    public String getImageFullPath(Object pathOrId, String baseUrl) {
        if (pathOrId == null) {
            return null;
        }
        if (pathOrId instanceof String) {
            return "file://" + pathOrId;
        }
        return baseUrl + pathOrId;
    }

    /**
     * Two decimals with a '.' and no grouping, whatever the locale (callers parse it back); null
     * gives "0.00".
     */
    public String getTwoDiditAfterPoint(Double value) {
        return getTwoDiditAnyWayAfterPoint(value == null ? 0d : value);
    }

    public String getTwoDiditAnyWayAfterPoint(double value) {
        // Locale.US fixes the '.' separator; 1.5 gives "1.50" and 2.999 rounds to "3.00".
        return String.format(Locale.US, "%.2f", value);
    }

    public String getVersionName(Context context) {
        try {
            String versionName = context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
            // Gives an empty string rather than null, so callers can show the result directly.
            return versionName != null ? versionName : "";
        } catch (PackageManager.NameNotFoundException e) {
            return "";
        }
    }

    /**
     * True when fine location is granted; otherwise asks for it and returns false.
     */
    public boolean giveLocationPermission(Activity activity) {
        return checkLocationPermission(activity, LOCATION_REQUEST_CODE);
    }

    public boolean giveMapPermission(Activity activity) {
        return checkLocationPermission(activity, MAP_REQUEST_CODE);
    }

    private boolean checkLocationPermission(Activity activity, int requestCode) {
        if (ContextCompat.checkSelfPermission(activity, Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED) {
            return true;
        }
        // Fine and coarse are asked for together whenever fine is missing. The answer comes later
        // in onRequestPermissionsResult, so false here means "not granted yet".
        ActivityCompat.requestPermissions(activity, new String[]{Manifest.permission.ACCESS_FINE_LOCATION,
                Manifest.permission.ACCESS_COARSE_LOCATION}, requestCode);
        return false;
    }

    public boolean isValidEmail(String email) {
        // A null or empty string fails before Android's email pattern is tried.
        return !TextUtils.isEmpty(email) && Patterns.EMAIL_ADDRESS.matcher(email).matches();
    }

    /**
     * A password has at least 6 characters and no spaces.
     */
    public boolean validatePassword(String password) {
        // "abc123" passes; "abc12", which has 5 characters, "abc 123" and null all fail.
        return password != null && password.length() >= 6 && !password.contains(" ");
    }
}
