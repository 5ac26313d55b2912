package app.support;

import android.view.View;

import com.example.benchmark.ui.device.model.HardwareInfo;

/**
 * Wraps one item view and passes it to BaseViewHolder unchanged.
 */
public class HardwareInfoHolder extends BaseViewHolder {
    public HardwareInfoHolder(View itemView) {
        super(itemView);
    }

    public void bind(HardwareInfo info) {

    }
}
