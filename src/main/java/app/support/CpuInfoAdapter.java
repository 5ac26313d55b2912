/*
 * A RecyclerView adapter that shows HardwareInfo entries as title-and-value rows from
 * item_hardware_text. It keeps the caller's list itself, not a copy, so changes to that list must
 * be followed by setItems or a notify call. setItems swaps the list and redraws every row with
 * notifyDataSetChanged. Holder finds the two text views once per inflated row, so binding only
 * sets text.
 */
package app.support;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.example.ABenchMark.R;
import com.example.benchmark.ui.device.model.HardwareInfo;

import java.util.ArrayList;

/**
 * The rows of the CPU detail screen: a label and its value each.
 */
public class CpuInfoAdapter extends RecyclerView.Adapter<CpuInfoAdapter.Holder> {
    private ArrayList<HardwareInfo> items;

    public CpuInfoAdapter(ArrayList<HardwareInfo> items) {
        this.items = items;
    }

    public void setItems(ArrayList<HardwareInfo> items) {
        this.items = items;
        notifyDataSetChanged();
    }

    @Override
    public int getItemCount() {
        // The list passed to the constructor or setItems must not be null.
        return items.size();
    }

    @NonNull
    @Override
    public Holder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        // attachToRoot is false because RecyclerView attaches the row itself.
        return new Holder(LayoutInflater.from(parent.getContext()).inflate(R.layout.item_hardware_text, parent, false));
    }

    @Override
    public void onBindViewHolder(@NonNull Holder holder, int position) {
        holder.title.setText(items.get(position).getTitle());
        // The subtitle is shown in the value column.
        holder.value.setText(items.get(position).getSubtitle());
    }

    static class Holder extends RecyclerView.ViewHolder {
        final TextView title;
        final TextView value;

        Holder(View itemView) {
            super(itemView);
            title = itemView.findViewById(R.id.item_hardware_text_title);
            value = itemView.findViewById(R.id.item_hardware_text_value);
        }
    }
}
