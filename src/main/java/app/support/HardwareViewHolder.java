/*
 * Row holder for a hardware list: bind puts a HardwareInfo's title in a text view and its subtitle
 * on a button. A click on the button opens the CPU info screen or the multi-touch screen, then
 * passes 10 or 11 respectively to AlarmScheduler.record. A title matching neither string resource
 * makes the click do nothing.
 */
package app.support;

import android.content.Intent;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import club.antutu.benchmark.R;

import com.example.benchmark.ui.device.activity.ActivityCpuInfo;
import com.example.benchmark.ui.device.model.HardwareInfo;
import com.example.benchmark.ui.testscreen.activity.MultiTouchActivity;

public class HardwareViewHolder extends RecyclerView.ViewHolder {
    public TextView titleView;
    public Button actionButton;


    public HardwareViewHolder(View itemView) {
        super(itemView);
        this.titleView = (TextView) ViewFinder.find(itemView, R.id.item_hardware_btn_title);
        this.actionButton = (Button) ViewFinder.find(itemView, R.id.item_hardware_btn_text);
    }

    public void bind(HardwareInfo hardwareInfo) {
        this.titleView.setText(hardwareInfo.getTitle());
        this.actionButton.setText(hardwareInfo.getSubtitle());
        Button button = this.actionButton;
        button.setTag(hardwareInfo.getTitle());
        // The listener is set anew on each bind, so a recycled holder never keeps the previous
        // item's behavior; the tag is compared with the resource strings at click time, as
        // resolved by the current configuration.
        this.actionButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The button's tag holds the item title, which selects the screen to open
                if (view.getTag().equals(view.getContext().getResources().getString(R.string.core_detail))) {
                    view.getContext().startActivity(ActivityCpuInfo.createIntent(view.getContext()));
                    AlarmScheduler.record(view.getContext(), 10);
                }
                if (view.getTag().equals(view.getContext().getResources().getString(R.string.Multi_touch))) {
                    view.getContext().startActivity(new Intent(view.getContext(), MultiTouchActivity.class));
                    AlarmScheduler.record(view.getContext(), 11);
                }
            }
        });
    }
}
