/*
 * TextureView that reduces its measured size to fit a width-to-height ratio. setAspectRatio stores
 * the ratio and requests a new layout; onMeasure keeps the offered size while either ratio value
 * is 0, and otherwise shrinks one side.
 */
package com.android.SOM_PDA;

import android.content.Context;
import android.util.AttributeSet;
import android.view.TextureView;
import android.view.View;

public class AutoFitTextureView extends TextureView {
    private int mRatioHeight = 0;
    private int mRatioWidth = 0;

    public AutoFitTextureView(Context context) {
        this(context, null);
    }

    public AutoFitTextureView(Context ctx, AttributeSet attrSet) {
        this(ctx, attrSet, 0);
    }

    public AutoFitTextureView(Context ctx, AttributeSet attrSet, int defStyle) {
        super(ctx, attrSet, defStyle);

    }

    public void setAspectRatio(int w, int h) {
        if (w < 0 || h < 0) {
            throw new IllegalArgumentException("Size cannot be negative.");
        }
        this.mRatioWidth = w;
        this.mRatioHeight = h;

        requestLayout();
    }

    @Override
    protected void onMeasure(int w, int h) {
        super.onMeasure(w, h);
        int width = View.MeasureSpec.getSize(w);
        int height = View.MeasureSpec.getSize(h);
        if (this.mRatioWidth == 0 || this.mRatioHeight == 0) {
            setMeasuredDimension(width, height);
        } else if (width < ((this.mRatioWidth * height) / this.mRatioHeight)) {
            setMeasuredDimension(width, (this.mRatioHeight * width) / this.mRatioWidth);
        } else {
            setMeasuredDimension((this.mRatioWidth * height) / this.mRatioHeight, height);
        }
    }
}
