/*
 * Lets an Activity get a picture from the camera or from a content picker and turns the result
 * into a local file path for a NortavanImageListener. The Activity first calls one of the capture
 * methods. It then forwards its onActivityResult request code and Intent to saveOnActivityResult,
 * along with the camera path. The class also builds image-loader display options and requests
 * storage permissions.
 */
package in.nortavan.image;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;

import com.nostra13.universalimageloader.core.DisplayImageOptions;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.Authenticator;
import java.net.PasswordAuthentication;

import in.nortavan.utils.NortavanUtils;

/**
 * Starts the camera or the gallery for result (from the Activity) and hands the saved picture's
 * path to a NortavanImageListener.
 */
public class NortavanImage {

    /**
     * Request codes passed to startActivityForResult and compared in saveOnActivityResult. They
     * must stay distinct from each other and from any other request code the Activity uses.
     */
    public static int SELECT_FILE = 1;
    public static int TAKE_PICTURE = 2;
    /** Preference key of the last camera target path. */
    public static String IMAGE_PATH = "IMAGE_PATH";

    private static final int REQUEST_EXTERNAL_STORAGE = 3;
    private static NortavanImage nortavanImage;

    private NortavanImage() {
    }

    public static NortavanImage getInstance() {
        if (nortavanImage == null) {
            nortavanImage = new NortavanImage();
        }
        return nortavanImage;
    }

    private File newImageFile(Context context) {
        // Uses the app's external pictures directory, or internal storage when getExternalFilesDir
        // returns null.
        File dir = context.getExternalFilesDir(Environment.DIRECTORY_PICTURES);
        if (dir == null) {
            dir = context.getFilesDir();
        }
        dir.mkdirs();
        // The name comes from the current millisecond, so two calls within the same millisecond
        // produce the same file name.
        return new File(dir, "IMG_" + System.currentTimeMillis() + ".jpg");
    }

    /**
     * The camera writes the picture to the returned path, which is also saved under IMAGE_PATH.
     */
    public String captureImageFromCamera(Activity activity) {
        File file = newImageFile(activity);
        String path = file.getAbsolutePath();
        NortavanUtils.getInstance().saveToSharedPreference(activity, IMAGE_PATH, path);
        Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        // EXTRA_OUTPUT makes the camera write the full image to this file, so the result Intent
        // does not need to carry the image.
        intent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(file));
        activity.startActivityForResult(intent, TAKE_PICTURE);
        return path;
    }

    /**
     * The picked picture has no path until saveOnActivityResult copies it, so this returns null.
     */
    public String captureImageFromSdCard(Activity activity) {
        Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
        intent.setType("image/*");
        activity.startActivityForResult(intent, SELECT_FILE);
        return null;
    }

    public void saveOnActivityResult(Activity activity, NortavanImageListener listener, String imagePath, int requestCode, Intent data) {
        // The camera has already written the image to imagePath, so the listener gets that path
        // without data being looked at. No result code is taken, so only successful results should
        // be forwarded.
        if (requestCode == TAKE_PICTURE) {
            listener.onEvent(requestCode, imagePath);
        } else if (requestCode == SELECT_FILE && data != null && data.getData() != null) {
            File file = newImageFile(activity);
            try {
                InputStream in = activity.getContentResolver().openInputStream(data.getData());
                OutputStream out = new FileOutputStream(file);
                byte[] buffer = new byte[8192];
                int read;
                while ((read = in.read(buffer)) != -1) {
                    out.write(buffer, 0, read);
                }
                out.close();
                in.close();
                listener.onEvent(requestCode, file.getAbsolutePath());
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    public DisplayImageOptions getDisplayImageOption(Context context, int defaultImageResourceId, final String username, final String password) {
        if (username != null) {
            // Sets the process-wide default Authenticator, so these credentials answer
            // authentication challenges from any URL connection, not only image loads.
            Authenticator.setDefault(new Authenticator() {
                protected PasswordAuthentication getPasswordAuthentication() {
                    return new PasswordAuthentication(username, password.toCharArray());
                }
            });
        }
        DisplayImageOptions.Builder builder = new DisplayImageOptions.Builder().cacheInMemory(true).cacheOnDisk(true);
        // A resource id of 0 means no placeholder for the loading, empty-uri and failure states.
        if (defaultImageResourceId != 0) {
            builder.showImageOnLoading(defaultImageResourceId).showImageForEmptyUri(defaultImageResourceId)
                    .showImageOnFail(defaultImageResourceId);
        }
        return builder.build();
    }

    public static void verifyStoragePermissions(Activity activity) {
        if (ContextCompat.checkSelfPermission(activity, Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED
                || ContextCompat.checkSelfPermission(activity, Manifest.permission.READ_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
            // Both permissions are requested together if either is missing. The answer arrives in
            // the Activity's onRequestPermissionsResult with request code 3.
            ActivityCompat.requestPermissions(activity, new String[]{Manifest.permission.READ_EXTERNAL_STORAGE,
                    Manifest.permission.WRITE_EXTERNAL_STORAGE}, REQUEST_EXTERNAL_STORAGE);
        }
    }
}
