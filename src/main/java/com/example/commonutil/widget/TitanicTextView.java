/*
 * Text view whose glyphs can be painted with a repeating wave image instead of a flat color. The
 * image is baked into a bitmap shader over a background of the current text color, and rebuilt
 * whenever the size or text color changes. While sinking is on, onDraw moves the shader by maskX
 * and maskY, which outside code animates through the setters; when off, the shader is removed and
 * the text draws normally. The setup callback fires once, after the first size change, when the
 * shader is first built from a real height.
 */
package com.example.commonutil.widget;

import android.content.Context;
import android.content.res.ColorStateList;
import android.graphics.Bitmap;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Shader;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.widget.TextView;

import com.example.commonutil.R;

public class TitanicTextView extends TextView {

    public static interface AnimationSetupCallback {
        public void onSetup(TitanicTextView view);
    }

    /**
     * Shader offsets; their setters invalidate, so animating them slides the wave through the
     * text.
     */
    public float maskX;
    public float maskY;
    /**
     * Offset that centers the wave bitmap vertically in the view, set by createShader.
     */
    public float verticalOffset;
    public BitmapShader shader;
    public Matrix matrix;
    /**
     * When false, onDraw strips the shader; changing it does not trigger a redraw by itself.
     */
    public boolean sinking;
    /**
     * Becomes true on the first size change and stays true, so the callback runs at most once per
     * instance.
     */
    public boolean ready;
    public AnimationSetupCallback animationSetupCallback;
    public Drawable waveDrawable;

    public TitanicTextView(Context context) {
        super(context);
        initMatrix();
    }

    public TitanicTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initMatrix();
    }

    public TitanicTextView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initMatrix();
    }

    private void initMatrix() {
        matrix = new Matrix();
    }

    public boolean isReady() {
        return ready;
    }

    public boolean isSinking() {
        return sinking;
    }

    public AnimationSetupCallback getAnimationSetupCallback() {
        return animationSetupCallback;
    }

    public float getMaskX() {
        return maskX;
    }

    public float getMaskY() {
        return maskY;
    }

    @Override
    public void onDraw(Canvas canvas) {

        if (sinking && shader != null) {

            // Reattach the shader if a non-sinking frame removed it.
            if (getPaint().getShader() == null) {
                getPaint().setShader(shader);
            }

            // Translating the local matrix slides the tiled bitmap under the text without
            // rebuilding it.
            matrix.setTranslate(maskX, maskY + verticalOffset);
            shader.setLocalMatrix(matrix);

        } else {
            getPaint().setShader(null);
        }

        super.onDraw(canvas);
    }

    private void createShader() {
        if (waveDrawable == null) {
            waveDrawable = this.getResources().getDrawable(R.drawable.wave);
        }
        // 通过Drawable对象获得其内在的宽与高
        int drawableWidth = waveDrawable.getIntrinsicWidth();
        // Both must be positive, since Bitmap.createBitmap rejects zero or negative sizes.
        int drawableHeight = waveDrawable.getIntrinsicHeight();
        //获得Drawable对象的位图格式
        Bitmap bitmap = Bitmap.createBitmap(drawableWidth, drawableHeight,
                Bitmap.Config.ARGB_8888);
        // 建立对应bitmap的画布
        Canvas canvas = new Canvas(bitmap);
        // The text color fills the bitmap first, so any area the wave drawable leaves transparent
        // still shows the text color.
        canvas
                .drawColor(getCurrentTextColor());
        // 把它拖到bitmap上面
        waveDrawable.setBounds(0, 0, drawableWidth, drawableHeight);
        waveDrawable.draw(canvas);
        // Repeats horizontally so sliding maskX never runs out of wave, and clamps vertically so
        // the edge rows extend above and below the bitmap.
        shader = new BitmapShader(bitmap, Shader.TileMode.REPEAT,
                Shader.TileMode.CLAMP);

        getPaint().setShader(shader);

        // Integer division; for a 100 px view and a 40 px drawable the offset is 30, placing the
        // bitmap mid height before maskY is added.
        verticalOffset = (getHeight() - drawableHeight) / 2;
    }

    @Override
    public void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);

        // The shader depends on the height through verticalOffset, so it is rebuilt on every size
        // change.
        createShader();

        if (!ready) {
            ready = true;
            if (animationSetupCallback != null) {
                animationSetupCallback.onSetup(this);
            }
        }
    }

    public void setAnimationSetupCallback(
            AnimationSetupCallback animationSetupCallback) {
        this.animationSetupCallback = animationSetupCallback;
    }

    public void setMaskX(float maskX) {
        this.maskX = maskX;
        invalidate();
    }

    public void setMaskY(float maskY) {
        this.maskY = maskY;
        invalidate();
    }

    /**
     * Takes effect at the next draw, which a mask setter or another invalidation must trigger.
     */
    public void setSinking(boolean sinking) {
        this.sinking = sinking;
    }

    @Override
    public void setTextColor(int color) {
        // The bitmap bakes in the text color, so a new color needs a new shader.
        super.setTextColor(color);

        createShader();
    }

    @Override
    public void setTextColor(ColorStateList colors) {
        super.setTextColor(colors);

        createShader();
    }
}
