/*
 * Reads screen properties of the current device and converts between dp, sp and pixel units, all
 * as stateless helpers on one object. Most queries get the default display through a
 * window-service lookup. When that lookup fails they fall back to the resources' display metrics
 * or to fixed defaults such as 0, 48, 60 or 160. Physical size in inches and millimetres, diagonal
 * pixel density and aspect ratio are all derived from the real pixel size of getRealScreenSize,
 * most of them divided by the reported x and y dpi.
 */
package app.support

import android.app.Activity
import android.content.Context
import android.content.res.Configuration
import android.graphics.Point
import android.os.Build
import android.util.DisplayMetrics
import android.util.TypedValue
import android.view.Display
import android.view.View
import android.view.WindowManager
import com.example.commonutil.R
import java.math.BigDecimal
import kotlin.math.pow
import kotlin.math.sqrt

object DisplayUtils {
    /**
     * Prefers the default display's metrics and falls back to the resources' display metrics when
     * no display is available; returns 0 for a null context.
     */
    @JvmStatic
    fun getDensityDpi(context: Context?): Int {
        if (context != null) {
            val d = getDisplay(context)
            if (d != null) {
                val dm = DisplayMetrics()
                d.getMetrics(dm)
                return dm.densityDpi
            } else {
                return context.resources.displayMetrics.densityDpi
            }
        }

        return 0
    }

    /**
     * Returns the window manager's default display, or null when the context is null, the service
     * is not a WindowManager or the lookup throws; callers treat null as the cue to use resource
     * metrics.
     */
    private fun getDisplay(context: Context?): Display? {
        var display: Display? = null
        try {
            if (context != null) {
                val wm = context.getSystemService(Context.WINDOW_SERVICE) as? WindowManager
                display = wm?.defaultDisplay
            }
        } catch (_: Exception) {
        }
        return display
    }

    /**
     * Same display-then-resources fallback as getDensityDpi, giving the horizontal physical dots
     * per inch, or 0f for a null context.
     */
    @JvmStatic
    fun getXdpi(context: Context?): Float {
        var xDpi = 0f
        if (context != null) {
            val d = getDisplay(context)
            if (d != null) {
                val dm = DisplayMetrics()
                d.getMetrics(dm)
                xDpi = dm.xdpi
            } else {
                xDpi = context.resources.displayMetrics.xdpi
            }
        }

        return xDpi
    }

    /**
     * Vertical counterpart of getXdpi with the same fallback and the same 0f for a null context.
     */
    @JvmStatic
    fun getYdpi(context: Context?): Float {
        var yDpi = 0f
        if (context != null) {
            val d = getDisplay(context)
            if (d != null) {
                val dm = DisplayMetrics()
                d.getMetrics(dm)
                yDpi = dm.ydpi
            } else {
                yDpi = context.resources.displayMetrics.ydpi
            }
        }

        return yDpi
    }

    /**
     * Divides the diagonal in pixels by screenSizeInch and rounds by adding 0.5 before truncating.
     * For 1080 x 1920 at 5.0 inches, sqrt(1080^2 + 1920^2) ≈ 2202.9, divided by 5 ≈ 440.58, giving
     * 441. A size of zero or less uses getScreenInches at two decimals as the diagonal instead. A
     * null context returns 160.
     */
    @JvmStatic
    fun getPixelDensity(context: Context?, screenSizeInch: Double): Int {
        return if (context != null) {
            val wPixel = getScreenWidth(context).toDouble().pow(2.toDouble())
            val hPixel = getScreenHeight(context).toDouble().pow(2.toDouble())
            if (screenSizeInch > 0)
                (sqrt(wPixel + hPixel) / screenSizeInch + 0.5).toInt()
            else
                (sqrt(wPixel + hPixel) / getScreenInches(context, 2) + 0.5).toInt()
        } else {
            160
        }
    }

    // Panel type looked up by brand and model, empty when unknown
    @JvmStatic
    fun getScreenPanelType(): String {
        // Brand and model are lowercased before matching the lists below; a match passes a numeric
        // id to getPanelTypeName.
        return when (Build.BRAND.lowercase()) {
            "huawei" -> when (Build.MODEL.lowercase()) {
                else -> ""
            }
            "xiaomi" -> when (Build.MODEL.lowercase()) {
                "redmi 3s plus", "mi 5s plus", "redmi y1 lite", "2013023", "2014501", "2014811", "2014813", "2014817", "2014818", "2014819", "redmi note 2", "redmi note 3", "redmi note 4",
                "redmi note 5", "redmi note 7", "redmi note 4x", "redmi note 5a", "mi 6 plus", "hm 1sc", "hm 1sw", "mi 8 lite", "mi 3td", "mi 4td", "mi max", "mi mix", "mi pad",
                "mix 2s", "redmi 6 pro", "redmi note 5a prime", "redmi 2a", "redmi 3s", "redmi 3x", "redmi 4a", "redmi 4x", "redmi 5a", "redmi 6a", "redmi go", "redmi s2",
                "redmi y1", "redmi y2", "redmi y3", "hennessy", "hm note 1c", "hm note 1w", "redmi note 3 pro", "redmi note 5 pro", "redmi note 6 pro", "redmi note 7 pro",
                "poco f1", "mi pad 4 plus", "mix", "kate", "mi 5", "mi 6", "hm 1s", "hm 2a", "kenzo", "mi 2a", "mi 2s", "mi 3c", "mi 3w", "mi 4c", "mi 4i", "mi 4s", "mi 4w", "mi 5s",
                "mi 5x", "mi 6x", "mi a1", "mi a2", "mi-4c", "mi-4s", "mi mix 2s", "mi note 3", "hm2014811", "hm2014813", "hm2014817", "mi 8 pro", "mi max 2", "mi max 3", "mi pad 2",
                "mi pad 3", "mi pad 4", "mi a2 lite", "hm 1std", "mi 4lte", "mi note", "mi play", "redmi 2", "redmi 3", "redmi 4", "redmi 5", "redmi 6", "redmi 7", "mi note plus",
                "redmi 5 plus", "pocophone f1", "mi max 3 pro", "hm note 1td", "hm note 1lte", "mi note lte", "mi note pro" -> getPanelTypeName(6)
                "mi 8 screen fingerprint edition", "mi 9 transparent edition", "mi 9", "mi 9 se", "mi 8 explorer edition" -> getPanelTypeName(29)
                "mi 5c", "mix 2", "mi mix 2" -> getPanelTypeName(13)
                "mi 8", "mix 3", "mi mix 3", "mi 8 se", "mix 3 5g", "mi mix 3 5g" -> getPanelTypeName(26)
                "mi note 2", "MI NOTE 2", "redmi pro" -> getPanelTypeName(25)
                else -> ""
            }
            "blackshark" -> when (Build.MODEL.lowercase()) {
                "dtl-a0", "skw-a0" -> getPanelTypeName(29)
                "awm-a0" -> getPanelTypeName(26)
                "skr-a0" -> getPanelTypeName(6)
                else -> ""
            }
            "meizu" -> when (Build.MODEL.lowercase()) {
                "" -> getPanelTypeName(1)
                "mx4", "mx3" -> getPanelTypeName(13) //jdi
                "mx5", "mx5e" -> getPanelTypeName(26) //amoled
                "mx6" -> getPanelTypeName(38) //tddi
                "mx" -> getPanelTypeName(4) //asv
                "mx4 pro", "note 8", "note 9", "m6t", "m6s", "m57am", "m57au", "m57a", "mx4pro", "a5", "e3", "m2", "m3", "m5", "m6", "m8", "v8", "x8", "m5 note", "m6 note", "m5note", "m6note", "m8lite", "m15", "m3s",
                "m3max", "m3 max", "m5s", "m8c", "u10", "u20", "15lite", "15 lite", "m5c", "m8 lite"-> getPanelTypeName(6) //ips
                "mx2", "m9","m1" -> getPanelTypeName(1) //tft
                "c9", "c9pro", "c9 pro", "m1note", "m2note", "m1 note", "m2 note" -> getPanelTypeName(5) //igzo
                "e2", "m1 metal", "m1metal", "m3note", "m3 note", "m3e" -> getPanelTypeName(8) //ltps
                "pro 5", "pro 6s", "pro 6 plus", "pro 6", "pro 7", "pro 7 plus", "16", "16s", "16x", "16plus", "15", "15plus", "15 plus", "16 plus", "zero" -> getPanelTypeName(29)
                else -> ""
            }
            else -> ""
        }
    }

    /**
     * Formats the real pixel size as width x height, e.g. "1080 x 1920"; a null context gives "0 x
     * 0" because getRealScreenSize returns an unset Point.
     */
    @JvmStatic
    fun getScreenResolution(context: Context?): String {
        return "${getScreenWidth(context)} x ${getScreenHeight(context)}"
    }

    /**
     * Width and height both come from getRealScreenSize, so where getRealSize is used they include
     * the area covered by system bars.
     */
    @JvmStatic
    fun getScreenWidth(context: Context?): Int {
        return getRealScreenSize(context).x
    }

    @JvmStatic
    fun getScreenHeight(context: Context?): Int {
        return getRealScreenSize(context).y
    }

    /**
     * Truncates the default display's refresh rate, so 59.94 Hz becomes 59; stays 60 when the
     * context is null or no display is found.
     */
    @JvmStatic
    fun getRefreshRate(context: Context?): Int {
        var refreshRate = 60
        if (context != null) {
            val d = getDisplay(context)
            if (d != null) {
                @Suppress("DEPRECATION")
                refreshRate = d.refreshRate.toInt()
            }
        }

        return refreshRate
    }

    /**
     * Looks up the platform's status_bar_height dimension by name; getIdentifier returns 0 when it
     * is absent, and the height then stays at 48, as it does for a null context.
     */
    @JvmStatic
    fun getStatusBarHeight(context: Context?): Int {
        var height = 48
        if (context != null) {
            val resourceId = context.resources.getIdentifier("status_bar_height", "dimen", "android")
            if (resourceId > 0) {
                height = context.resources.getDimensionPixelSize(resourceId)
            }
        }

        return height
    }

    /**
     * With a null context the screen height is 0 and the status bar default applies, so the result
     * is 0 - 48 = -48.
     */
    @JvmStatic
    fun getHeightWithoutStatusBar(context: Context?): Int {
        return getScreenHeight(context) - getStatusBarHeight(context)
    }

    /**
     * Reads the navigation_bar_height dimension only for an Activity whose decor view has no
     * system UI visibility flags set. Any other context makes the cast throw, which is caught and
     * leaves the result at 0, as does a missing resource.
     */
    @JvmStatic
    fun getNavigationBarHeight(context: Context?): Int {
        var navigationBarHeight = 0
        if (context != null) {
            try {
                val w = (context as Activity).window
                val dv = w.decorView
                if (dv.systemUiVisibility == 0) {
                    val resourceId = context.resources.getIdentifier("navigation_bar_height", "dimen", "android")
                    if (resourceId > 0) {
                        navigationBarHeight = context.getResources().getDimensionPixelSize(resourceId)
                    }
                }
            } catch (_: Exception) {
            }
        }

        return navigationBarHeight
    }

    /**
     * Real screen height minus the status bar and action bar heights, e.g. 1920 - 63 - 147 = 1710.
     */
    @JvmStatic
    fun getContentHeight(context: Context?): Int {
        return getScreenHeight(context) - getStatusBarHeight(context) - getActionBarHeight(context)
    }

    /**
     * Resolves the theme's actionBarSize attribute and converts that complex dimension to pixels;
     * 0 when the theme lacks it or the context is null.
     */
    @JvmStatic
    fun getActionBarHeight(context: Context?): Int {
        var height = 0
        if (context != null) {
            val tv = TypedValue()
            if (context.theme.resolveAttribute(android.R.attr.actionBarSize, tv, true)) {
                height = TypedValue.complexToDimensionPixelSize(tv.data, context.resources.displayMetrics)
            }
        }

        return height
    }

    /**
     * Divides pixel width and height by x and y dpi to get inches, takes the diagonal, and rounds
     * half-up to scale decimals, with scales below 1 raised to 1. For 1080 x 1920 at 400 dpi: 2.7
     * and 4.8 inches, sqrt(7.29 + 23.04) ≈ 5.507, so scale 2 gives 5.51. A null context returns
     * 0.0.
     */
    @JvmStatic
    fun getScreenInches(context: Context?, scale: Int): Double {
        return if (context != null) {
            val newScale = if (scale < 1) 1 else scale
            val screenInches = sqrt((getScreenWidth(context) / getXdpi(context)).toDouble().pow(2.toDouble()) + (getScreenHeight(context) / getYdpi(context)).toDouble().pow(2.toDouble()))
            BigDecimal(screenInches).setScale(newScale, BigDecimal.ROUND_HALF_UP).toDouble()
        } else {
            0.toDouble()
        }
    }

    /**
     * Converts each side at 25.4 mm per inch and truncates: 1080 px at 400 dpi is 68.58 mm and
     * 1920 px is 121.92 mm, so the result is "68 mm x 121 mm"; empty for a null context.
     */
    @JvmStatic
    fun getScreenSizeMm(context: Context?): String {
        return if (context != null) {
            val xmm = (25.4 * getScreenWidth(context).toDouble() / getXdpi(context)).toInt()
            val ymm = (25.4 * getScreenHeight(context).toDouble() / getYdpi(context)).toInt()
            "$xmm mm x $ymm mm"
        } else {
            ""
        }
    }

    /**
     * Height over width, so portrait 1080 x 1920 gives about 1.78; with a null context both sizes
     * are 0 and float division gives NaN.
     */
    @JvmStatic
    fun getAspectRatio(context: Context?): Float {
        return getScreenHeight(context).toFloat() / getScreenWidth(context).toFloat()
    }

    /**
     * The Point stays at 0,0 for a null context or a missing display. Above API 16, getRealSize
     * reports the full panel including system decorations; older versions use getSize, which
     * reports only the app-usable area.
     */
    @JvmStatic
    fun getRealScreenSize(context: Context?): Point {
        val screenSize = Point()
        if (context != null) {
            val d = getDisplay(context)
            if (d != null) {
                if (Build.VERSION.SDK_INT > Build.VERSION_CODES.JELLY_BEAN) {
                    @Suppress("DEPRECATION")
                    d.getRealSize(screenSize)
                } else {
                    @Suppress("DEPRECATION")
                    d.getSize(screenSize)
                }
            }
        }

        return screenSize
    }

    /**
     * Rounds each dpi by adding 0.5 before truncating, so 403.41 and 402.6 become "403 / 403";
     * uses display metrics first, resource metrics otherwise, and returns empty for a null
     * context.
     */
    @JvmStatic
    fun getDpiString(context: Context?): String {
        return if (context != null) {
            val d = getDisplay(context)
            if (d != null) {
                val dm = DisplayMetrics()
                d.getMetrics(dm)
                "${(dm.xdpi + 0.5).toInt()} / ${(dm.ydpi + 0.5).toInt()}"
            } else {
                val dm = context.resources.displayMetrics
                "${(dm.xdpi + 0.5).toInt()} / ${(dm.ydpi + 0.5).toInt()}"
            }
        } else {
            ""
        }
    }

    /**
     * Any orientation other than landscape, including undefined, yields the portrait string.
     */
    @JvmStatic
    fun getOrientationName(context: Context?): String {
        if (context != null) {
            return if (context.resources.configuration.orientation == Configuration.ORIENTATION_LANDSCAPE) {
                context.resources.getString(R.string.landscape)
            } else {
                context.resources.getString(R.string.portrait)
            }
        }
        return ""
    }

    /**
     * Turns the numeric ids used by getScreenPanelType into display names; any id outside the
     * table gives an empty string.
     */
    private fun getPanelTypeName(id: Int): String {
        return when (id) {
            1 -> "TFT"
            2 -> "PLS TFT"
            3 -> "Super PLS TFT"
            4 -> "ASV"
            5 -> "IGZO"
            6 -> "IPS LCD"
            7 -> "IPS Plus LCD"
            8 -> "LTPS LCD"
            9 -> "Super IPS"
            10 -> "Super IPS+ LCD"
            11 -> "AH-IPS"
            12 -> "HD-IPS"
            13 -> "JDI IPS"
            14 -> "RGBW IPS"
            15 -> "True HD-IPS"
            16 -> "True Full HD IPS+"
            17 -> "Super Clear LCD"
            18 -> "S-LCD"
            19 -> "Super LCD2"
            20 -> "Super LCD3"
            21 -> "Super LCD5"
            22 -> "Super LCD6"
            23 -> "3D LCD"
            24 -> "3D IPS LCD"
            25 -> "OLED"
            26 -> "AMOLED"
            27 -> "Dynamic AMOLED"
            28 -> "Optic AMOLED"
            29 -> "Super AMOLED"
            30 -> "Super AMOLED Plus"
            31 -> "P-OLED"
            32 -> "Curved P-OLED"
            33 -> "Curved Super AMOLED"
            34 -> "Super Flexible AMOLED"
            35 -> "E Ink"
            36 -> "MVA"
            37 -> "AHVA"
            38 -> "TDDI"
            39 -> "S-CG-Silicon LCD"
            40 -> "a-Si TFT"
            else -> ""
        }
    }

    /**
     * Scales by display density and rounds: at density 3.0, 16 dp is 48.0, and adding 0.5 then
     * truncating gives 48.
     */
    @JvmStatic
    fun dp2px(pContext: Context, dpValue: Float): Int {
        return (TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dpValue, pContext.resources.displayMetrics) + 0.5f).toInt()
    }

    /**
     * Inverse of dp2px: 100 px at density 2.75 is about 36.36, which rounds to 36.
     */
    @JvmStatic
    fun px2dp(pContext: Context, pxValue: Float): Int {
        return (pxValue / pContext.resources.displayMetrics.density + 0.5f).toInt()
    }

    /**
     * applyDimension scales sp by density times the user's font scale, so 14 sp at 3.0 and 1.15 is
     * 48.3, rounded to 48.
     */
    @JvmStatic
    fun sp2px(pContext: Context, spValue: Float): Int {
        return (TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, spValue, pContext.resources.displayMetrics) + 0.5f).toInt()
    }

    /**
     * Returns true when the gap above the view is larger than the gap between its bottom and the
     * real screen height. View.top and View.bottom are relative to the parent, so this matches the
     * position on screen only when the parent starts at the top of the screen. For a 1920 px
     * screen and a view from 1200 to 1400, the gap below is 520, and since 1200 > 520 the result
     * is true.
     */
    @JvmStatic
    fun isViewNearBottom(pContext: Context, pView: View): Boolean {
        val screenHeight = getScreenHeight(pContext)
        val viewBottom = screenHeight - pView.bottom

        return (pView.top > viewBottom)
    }
}
