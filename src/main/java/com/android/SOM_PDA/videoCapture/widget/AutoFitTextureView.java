/*
 * A TextureView whose measured size shrinks to the largest box with the set aspect ratio that fits
 * the space its parent offers. Until setAspectRatio gets two non-zero values, it takes the full
 * offered size.
 */
package com.android.SOM_PDA.videoCapture.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.TextureView;

/**
 * A {@link TextureView} that can be adjusted to a specified aspect ratio.
 */
public class AutoFitTextureView extends TextureView {

    private int mRatioWidth = 0;
    private int mRatioHeight = 0;

    public AutoFitTextureView(Context context) {
        super(context);
    }

    public AutoFitTextureView(Context context, AttributeSet attributeSet) {
        super(context, attributeSet);
    }

    public AutoFitTextureView(Context context, AttributeSet attributeSet, int defStyle) {
        // use default
        super(context, attributeSet, defStyle);
    }


    /**
     * Zero in either argument turns the ratio off, and requestLayout applies the new ratio on the
     * next measure pass.
     */
    public void setAspectRatio(int width, int height) {

        if (width < 0 || height < 0) {

            throw new IllegalArgumentException("Size cannot be negative.");
        }

        mRatioWidth = width;
        mRatioHeight = height;

        requestLayout();
    }


    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);

        int width = MeasureSpec.getSize(widthMeasureSpec);
        int height = MeasureSpec.getSize(heightMeasureSpec);
        int newWidth = width;
        int newHeight = height;

        if (0 == mRatioWidth || 0 == mRatioHeight) {

            setMeasuredDimension(newWidth, newHeight);

            // Realiza diferentes modificaciones adaptativas en base a la relacion de aspecto
        } else {
            // The view is limited by width when the full height would need more width than is
            // offered. With ratio 4:3 in 1080x1920, 1920*4/3 = 2560 > 1080, so the result is
            // 1080x810. Integer division rounds each derived side down.
            if (width < height * mRatioWidth / mRatioHeight) {
                newWidth = width;
                newHeight = width * mRatioHeight / mRatioWidth;
            } else {
                newWidth = height * mRatioWidth / mRatioHeight;
                newHeight = height;
            }
            setMeasuredDimension(newWidth, newHeight);
        }
    }
}
