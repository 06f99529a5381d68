/*
 * Keeps an image matrix that scales the drawable to cover the view and shifts it by the offset
 * fractions. The matrix is rebuilt whenever the offset, the drawable or the frame changes.
 * updateMatrix acts only under ScaleType.MATRIX with known view and image sizes, so other scale
 * types stay with ImageView.
 */
package com.obmevo.android.chicagocta.util;

import android.content.Context;
import android.graphics.Matrix;
import android.graphics.drawable.Drawable;
import android.support.v7.widget.AppCompatImageView;
import android.util.AttributeSet;

/**
 * Under ScaleType.MATRIX, scales the image to fill the view and places it by the offset set with
 * setOffset: (0, 0) shows its top left part, (0, 1) its bottom left, (0.5, 0.5) its centre.
 */
public class CropImageView extends AppCompatImageView {

    /**
     * Fraction of the horizontal overflow to shift by; 0, the default, keeps the left edge.
     */
    private float offsetX;
    private float offsetY;

    public CropImageView(Context context) {
        super(context);
    }

    public CropImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setOffset(float offsetX, float offsetY) {
        this.offsetX = offsetX;
        this.offsetY = offsetY;
        updateMatrix();
    }

    @Override
    public void setImageDrawable(Drawable drawable) {
        super.setImageDrawable(drawable);
        updateMatrix();
    }

    @Override
    protected boolean setFrame(int l, int t, int r, int b) {
        // Rebuilt after super.setFrame so that getWidth and getHeight already hold the new size.
        boolean changed = super.setFrame(l, t, r, b);
        updateMatrix();
        return changed;
    }

    private void updateMatrix() {
        Drawable drawable = getDrawable();
        if (drawable == null || getScaleType() != ScaleType.MATRIX) {
            return;
        }
        int viewWidth = getWidth() - getPaddingLeft() - getPaddingRight();
        int viewHeight = getHeight() - getPaddingTop() - getPaddingBottom();
        int width = drawable.getIntrinsicWidth();
        int height = drawable.getIntrinsicHeight();
        // Waits for layout and for a drawable with an intrinsic size; a drawable without one
        // reports -1 and is left alone.
        if (viewWidth <= 0 || viewHeight <= 0 || width <= 0 || height <= 0) {
            return;
        }
        // The larger ratio covers both sides: with a 200x100 view and a 100x100 image, max(2, 1)
        // gives 2 and the image becomes 200x200.
        float scale = Math.max((float) viewWidth / width, (float) viewHeight / height);
        Matrix matrix = new Matrix();
        matrix.setScale(scale, scale);
        // The overflow is negative, so the offset moves the image up or left. Tracing 933's
        // numbers: (100 - 200) * 0.5 = -50 shows the vertical middle, and the zero horizontal
        // overflow adds no shift.
        matrix.postTranslate(Math.round((viewWidth - width * scale) * offsetX),
                Math.round((viewHeight - height * scale) * offsetY));
        setImageMatrix(matrix);
    }
}
