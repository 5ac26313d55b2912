/*
 * Applies Gravity placement with layout direction on API 17 and later, and calls the older Gravity
 * overloads without a direction below that, where layoutDirection is ignored. On older devices,
 * getAbsoluteGravity only clears the relative flag bit.
 */
package app.support;

import android.graphics.Rect;
import android.os.Build;
import android.view.Gravity;

public final class GravityCompat {
    public static final int START = Gravity.START;  // 8388611,  0x00800003
    public static final int END = Gravity.END;      // 8388613,  0x00800005
    /**
     * The bit that marks START and END as relative to layout direction; START is 0x00800003, so
     * without this bit it is 0x3.
     */
    public static final int RELATIVE_LAYOUT_DIRECTION = 0x00800000;
    /**
     * START | END is 0x00800007, a horizontal fill that is relative to layout direction.
     */
    public static final int RELATIVE_FILL_HORIZONTAL = GravityCompat.START | GravityCompat.END;

    /**
     * 配置Gravity参数
     */
    public static void applyGravity(int gravity, int w, int h, Rect container, int xAdj,
                                    int yAdj, Rect outRect, int layoutDirection) {
        if (Build.VERSION.SDK_INT >= 17) {
            Gravity.apply(gravity, w, h, container, xAdj, yAdj, outRect, layoutDirection);
        } else {
            Gravity.apply(gravity, w, h, container, xAdj, yAdj, outRect);
        }
    }

    /**
     * 配置Gravity参数
     */
    public static void applyGravityToRect(int gravity, int w, int h, Rect container,
                                           Rect outRect, int layoutDirection) {
        if (Build.VERSION.SDK_INT >= 17) {
            Gravity.apply(gravity, w, h, container, outRect, layoutDirection);
        } else {
            Gravity.apply(gravity, w, h, container, outRect);
        }
    }

    /**
     * 配置Gravity参数
     */
    public static void applyDisplayGravity(int gravity, Rect displayFrame, Rect inoutObj,
            int layoutDirection) {
        if (Build.VERSION.SDK_INT >= 17) {
            Gravity.applyDisplay(gravity, displayFrame, inoutObj, layoutDirection);
        } else {
            Gravity.applyDisplay(gravity, displayFrame, inoutObj);
        }
    }

    /**
     * 将相对Gravity转换为绝对Gravity；低版本直接清除相对方向标志位
     */
    public static int getAbsoluteGravity(int gravity, int layoutDirection) {
        if (Build.VERSION.SDK_INT >= 17) {
            return Gravity.getAbsoluteGravity(gravity, layoutDirection);
        }
        // Clearing the relative bit maps START 0x00800003 to 0x3, Gravity.LEFT, and END 0x00800005
        // to 0x5, Gravity.RIGHT. Below API 17, start is therefore always left, even for
        // right-to-left layouts.
        return gravity & ~GravityCompat.RELATIVE_LAYOUT_DIRECTION;
    }

}
