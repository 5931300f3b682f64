package in.nortavan.image;

/**
 * Gets the saved picture: onEvent(NortavanImage.TAKE_PICTURE or SELECT_FILE, the file's path).
 */
public interface NortavanImageListener {
    /**
     * object is the String path; what says whether it came from the camera or the gallery.
     */
    void onEvent(int what, Object object);
}
