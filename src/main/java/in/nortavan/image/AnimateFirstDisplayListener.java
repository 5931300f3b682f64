/*
 * Image-loader listener that fades a view in over 500 ms only the first time a uri finishes
 * loading. The record of shown uris is one static synchronized list that all instances share.
 */
package in.nortavan.image;

import android.graphics.Bitmap;
import android.view.View;

import com.nostra13.universalimageloader.core.display.FadeInBitmapDisplayer;
import com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener;

import java.util.Collections;
import java.util.LinkedList;
import java.util.List;

/**
 * Fades an image in the first time its uri is shown.
 */
public class AnimateFirstDisplayListener extends SimpleImageLoadingListener {

    private static final List<String> displayedImages = Collections.synchronizedList(new LinkedList<String>());

    @Override
    public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
        // A failed load with a null bitmap neither animates nor records the uri, so a later
        // successful load still fades in.
        if (loadedImage != null && !displayedImages.contains(imageUri)) {
            FadeInBitmapDisplayer.animate(view, 500);
            displayedImages.add(imageUri);
        }
    }
}
