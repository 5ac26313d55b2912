package com.github.mikephil.charting.components;

import android.graphics.Canvas;
import android.graphics.Paint;

import com.github.mikephil.charting.data.LineData;
import com.github.mikephil.charting.interfaces.datasets.ILineDataSet;
import com.github.mikephil.charting.utils.Utils;
import com.github.mikephil.charting.utils.ViewPortHandler;

/**
 * Small stand-in for the chart library, written for this app: one row under the chart with a
 * square in each labelled set's colour followed by its label.
 */
public class Legend extends ComponentBase {

    private final Paint mFormPaint = new Paint(Paint.ANTI_ALIAS_FLAG);

    /** Space the row takes at the bottom; none when off or no set has a label. */
    public float requiredHeight(LineData data) {
        if (!isEnabled()) {
            return 0f;
        }
        for (ILineDataSet set : data.getDataSets()) {
            if (set.getLabel() != null && !set.getLabel().isEmpty()) {
                return textHeight() + 2 * Utils.convertDpToPixel(4f);
            }
        }
        return 0f;
    }

    public void render(Canvas c, LineData data, ViewPortHandler viewPort) {
        if (!isEnabled()) {
            return;
        }
        float pad = Utils.convertDpToPixel(4f);
        float form = Utils.convertDpToPixel(8f);
        Paint.FontMetrics fm = mTextPaint.getFontMetrics();
        float baseline = viewPort.getChartHeight() - pad - fm.descent;
        float middle = baseline + (fm.ascent + fm.descent) / 2;
        float x = viewPort.getContentRect().left;
        for (ILineDataSet set : data.getDataSets()) {
            String label = set.getLabel();
            if (label == null || label.isEmpty()) {
                continue;
            }
            mFormPaint.setColor(set.getColor());
            c.drawRect(x, middle - form / 2, x + form, middle + form / 2, mFormPaint);
            x += form + pad;
            c.drawText(label, x, baseline, mTextPaint);
            x += mTextPaint.measureText(label) + 2 * pad;
        }
    }
}
