/*
 * Passes each construction path straight to AppCompatImageView, so both code and layout inflation
 * can create it. Measuring, drawing and tinting come unchanged from the parent class.
 */
package com.example.commonutil.widget.image;

import android.content.Context;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatImageView;

/**
 * The result card's background image view; no line gives it a ratio, so it measures as a plain image view.
 */
public class ImageViewAspectRatio extends AppCompatImageView {
    public ImageViewAspectRatio(Context context) {
        super(context);
    }

    public ImageViewAspectRatio(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public ImageViewAspectRatio(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }
}
