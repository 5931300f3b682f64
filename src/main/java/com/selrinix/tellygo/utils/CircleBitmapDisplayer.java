/*
 * Crops each loaded bitmap into a circle. display builds a new square bitmap of side 2×radius and
 * sets it on the view in place of the original.
 */
package com.selrinix.tellygo.utils;

import android.graphics.Bitmap;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Shader;

import com.nostra13.universalimageloader.core.assist.LoadedFrom;
import com.nostra13.universalimageloader.core.display.BitmapDisplayer;
import com.nostra13.universalimageloader.core.imageaware.ImageAware;

/**
 * Shows the loaded bitmap centre-cropped into a circle of the given radius (px).
 */
public class CircleBitmapDisplayer implements BitmapDisplayer {

    private int radius;

    public CircleBitmapDisplayer(int radius) {
        this.radius = radius;
    }

    @Override
    public void display(Bitmap bitmap, ImageAware imageAware, LoadedFrom loadedFrom) {
        imageAware.setImageBitmap(getCircleBitmap(bitmap));
    }

    private Bitmap getCircleBitmap(Bitmap bitmap) {
        int size = radius * 2;
        Bitmap output = Bitmap.createBitmap(size, size, Bitmap.Config.ARGB_8888);
        // With radius 50 the size is 100. A 400×200 source scales by 100/200 = 0.5 to 200×100. The
        // x offset (100−200)/2 = −50 centres it, cropping 50 px on each side.
        float scale = (float) size / Math.min(bitmap.getWidth(), bitmap.getHeight());
        Matrix matrix = new Matrix();
        matrix.setScale(scale, scale);
        matrix.postTranslate((size - bitmap.getWidth() * scale) / 2, (size - bitmap.getHeight() * scale) / 2);
        BitmapShader shader = new BitmapShader(bitmap, Shader.TileMode.CLAMP, Shader.TileMode.CLAMP);
        shader.setLocalMatrix(matrix);
        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        paint.setShader(shader);
        // Only the circle is painted, so the corners of the output stay transparent.
        new Canvas(output).drawCircle(radius, radius, radius, paint);
        return output;
    }
}
