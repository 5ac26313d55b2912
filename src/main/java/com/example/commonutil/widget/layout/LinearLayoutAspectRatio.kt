/*
 * A LinearLayout that derives one side from the other through a width-to-height ratio. The
 * constructor takes that ratio from the ll_ratio attribute when it is set. Otherwise it picks a
 * fallback from a bucket based on the screen's height-to-width shape. Configuration changes pick
 * the bucket again unless ll_ratio or setRatio has fixed the ratio. onMeasure applies the ratio
 * only when exactly one side is measured EXACTLY.
 */
package com.example.commonutil.widget.layout

import android.content.Context
import android.content.res.Configuration
import android.content.res.TypedArray
import android.util.AttributeSet
import android.widget.LinearLayout
import app.support.DisplayUtils
import com.example.commonutil.R

class LinearLayoutAspectRatio @JvmOverloads constructor(pContext: Context, attrs: AttributeSet? = null, defStyle: Int = 0) : LinearLayout(pContext, attrs, defStyle) {

    /**
     * Width divided by height, used by onMeasure; a value of 0 turns off the forced sizing.
     */
    private var mRatio: Float = 0f

    /**
     * Non-null once a ratio has come from ll_ratio or setRatio. Only its nullness is read, to
     * block recomputation in onConfigurationChanged.
     */
    private var mCustomRatio: Float? = null


    companion object {
        const val RATIO_LANDSCAPE: Float = 1.28f
        const val RATIO_DEFAULT: Float = 1.4f
        const val RATIO_PORTRAIT: Float = 0.9f

    }


    init {

        // Screen height-to-width ratio, falling back to the display's aspect ratio
        val configuration = resources.configuration
        val ratio = configuration?.run { screenHeightDp.toFloat() / screenWidthDp }
                ?: DisplayUtils.getAspectRatio(context)


        val resources = pContext.obtainStyledAttributes(attrs, R.styleable.LLayoutAspectRatio)
        initRatio(resources, ratio)
        if (resources.hasValue(R.styleable.LLayoutAspectRatio_ll_ratio)) {
            mCustomRatio = mRatio
        }
        resources.recycle()
    }

    private fun initRatio(ta: TypedArray?, ratio: Float) {

        // The bucket only chooses the fallback, since a set ll_ratio wins in every branch.
        // Example: a 360x780 dp screen gives about 2.17, which is below 20/9 but at least 16/9, so
        // the ratio is 1.28.
        mRatio = when {
            ratio >= 20f / 9f -> {
                ta?.getFloat(R.styleable.LLayoutAspectRatio_ll_ratio, RATIO_PORTRAIT)
                        ?: RATIO_PORTRAIT
            }
            ratio >= 16f / 9f -> {
                ta?.getFloat(R.styleable.LLayoutAspectRatio_ll_ratio, RATIO_LANDSCAPE)
                        ?: RATIO_LANDSCAPE
            }
            ratio > 4f / 3f -> {
                ta?.getFloat(R.styleable.LLayoutAspectRatio_ll_ratio, RATIO_DEFAULT)
                        ?:RATIO_DEFAULT
            }
            else -> {
                // Covers shapes up to 4/3, including landscape screens where height divided by
                // width is below 1.
                ta?.getFloat(R.styleable.LLayoutAspectRatio_ll_ratio, RATIO_LANDSCAPE)
                        ?: RATIO_LANDSCAPE
            }
        }
    }

    override fun onConfigurationChanged(newConfig: Configuration?) {
        super.onConfigurationChanged(newConfig)
        val ratio = newConfig?.run { screenHeightDp.toFloat() / screenWidthDp }
                ?: DisplayUtils.getAspectRatio(context)
        // With a null TypedArray, the branch default applies only when no ll_ratio or setRatio
        // value was given.
        if (mCustomRatio == null) {
            initRatio(null, ratio)
        }
        invalidate()
    }

    override fun onMeasure(pWidthMeasureSpec: Int, pHeightMeasureSpec: Int) {
        var widthMeasureSpec = pWidthMeasureSpec
        val isMeasureSpecModeW = MeasureSpec.getMode(widthMeasureSpec)
        val isMeasureSpecModeH = MeasureSpec.getMode(pHeightMeasureSpec)

        val widthSize = MeasureSpec.getSize(widthMeasureSpec)
        val heightSize = MeasureSpec.getSize(pHeightMeasureSpec)

        var heightMeasureSpec = pHeightMeasureSpec
        val ratio = mRatio
        if (isMeasureSpecModeW == MeasureSpec.EXACTLY && isMeasureSpecModeH != MeasureSpec.EXACTLY && ratio != 0f) {
            // Adding 0.5 before truncating rounds to the nearest pixel. Example: an exact width of
            // 640 with ratio 1.28 gives 500.5, which becomes an exact height of 500.
            heightMeasureSpec = MeasureSpec.makeMeasureSpec((widthSize / ratio).plus(0.5f).toInt(), MeasureSpec.EXACTLY)
        } else if (isMeasureSpecModeW != MeasureSpec.EXACTLY && isMeasureSpecModeH == MeasureSpec.EXACTLY && mRatio != 0f) {
            // Example: an exact height of 500 with ratio 1.4 gives 700 + 0.5, which becomes an
            // exact width of 700.
            widthMeasureSpec = MeasureSpec.makeMeasureSpec((heightSize * mRatio).plus(0.5f).toInt(), MeasureSpec.EXACTLY)
        }

        super.onMeasure(widthMeasureSpec, heightMeasureSpec)
    }

    /**
     * Pins the ratio so later configuration changes keep it; onMeasure picks it up on its next
     * pass.
     */
    fun setRatio(ratio: Float) {
        mRatio = ratio
        mCustomRatio = ratio
    }
}
