/*
 * Extends PhotoView's attacher, which handles the image view's matrix and touch input for pinch,
 * pan and double-tap zoom; resetMatrix returns the view to its unzoomed state.
 */
package com.android.pinchzoom;

import android.graphics.Matrix;
import android.widget.ImageView;

import uk.co.senab.photoview.PhotoViewAttacher;

/**
 * Pinch zoom on an ImageView, handed on to PhotoView's attacher.
 */
public class ZoomAttacher extends PhotoViewAttacher {

    public ZoomAttacher(ImageView imageView) {
        super(imageView);
    }

    /**
     * Drops any zoom or pan, so the image shows as its scale type fits it.
     */
    public void resetMatrix() {
        // An identity matrix adds no zoom or pan on top of the base fit.
        setDisplayMatrix(new Matrix());
    }
}
