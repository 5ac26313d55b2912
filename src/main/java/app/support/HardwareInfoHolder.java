package app.support;

import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import com.example.benchmark.ui.device.model.HardwareInfo;

/**
 * Wraps one item view and passes it to RecyclerView.ViewHolder unchanged.
 */
public class HardwareInfoHolder extends RecyclerView.ViewHolder {
    public HardwareInfoHolder(View itemView) {
        super(itemView);
    }

    public void bind(HardwareInfo info) {

    }
}
