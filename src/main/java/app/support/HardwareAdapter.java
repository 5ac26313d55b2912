/*
 * Binds a list of HardwareInfo rows and uses each row's view type directly as the layout resource
 * to inflate, so every view type must be a layout id. The button and empty layouts get their own
 * holders; sections, text rows and every other type go to RowHolder, which branches on the type
 * again. The adapter keeps the caller's list, so addItem's inserts appear in that list too.
 */
package app.support;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.example.ABenchMark.R;
import com.example.benchmark.ui.device.model.DevAdv;
import com.example.benchmark.ui.device.model.HardwareInfo;

import java.util.ArrayList;

/**
 * The rows of the hardware screen as HardwareItemBuilder makes them: a row's layout is its view type.
 * Live readings replace the value of a row in place (addItem); ad rows show their download state.
 */
public class HardwareAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    private ArrayList<HardwareInfo> items;

    public HardwareAdapter(ArrayList<HardwareInfo> items) {
        this.items = items;
    }

    public void updateItems(ArrayList<HardwareInfo> items) {
        this.items = items;
        notifyDataSetChanged();
    }

    /**
     * Sets the value of the row labelled label in the section headed section; a section without such a
     * row gets it after its last text row. Nothing happens when the list has no such section.
     */
    public void addItem(String section, String label, String value) {
        // position stays -1 until the section header is found; after that it points one past the
        // last text row seen in the section, which is where a new row would go.
        int position = -1;
        for (int i = 0; i < items.size(); i++) {
            HardwareInfo item = items.get(i);
            if (position < 0) {
                if (item.getViewType() == HardwareInfo.LAYOUT_SECTION && section.equals(item.getTitle())) {
                    position = i + 1;
                }
            } else if (item.getViewType() == HardwareInfo.LAYOUT_TEXT) {
                if (label.equals(item.getTitle())) {
                    item.setSubtitle(value);
                    notifyItemChanged(i);
                    return;
                }
                position = i + 1;
            } else if (item.getViewType() != HardwareInfo.LAYOUT_BTN) {
                // Any row that is neither text nor button, such as the next header, ends the
                // section; buttons are stepped over without moving position, so new text goes
                // before any trailing buttons.
                break;
            }
        }
        // Example: for rows [section CPU, text Cores, button, text Freq, section GPU],
        // addItem("CPU", "Temp", v) sets position to 1, then 2, skips the button, sets 4 and stops
        // at GPU, so Temp is inserted at 4. addItem("CPU", "Cores", v) instead updates row 1 and
        // returns.
        if (position >= 0) {
            items.add(position, new HardwareInfo(HardwareInfo.LAYOUT_TEXT, label, value));
            notifyItemInserted(position);
        }
    }

    /** Shows status on the button of the ads whose download is url. */
    public void updateItemStatus(String url, String status) {
        // Every ad row with this address is updated, not just the first; a null url matches
        // nothing.
        for (int i = 0; i < items.size(); i++) {
            DevAdv ad = items.get(i).getAd();
            if (ad != null && url != null && url.equals(ad.getAppUrl())) {
                items.get(i).setSubtitle(status);
                notifyItemChanged(i);
            }
        }
    }

    @Override
    public int getItemViewType(int position) {
        return items.get(position).getViewType();
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        // attachToRoot is false because RecyclerView attaches the view itself; parent is passed
        // only so the layout's params are resolved against it.
        View view = LayoutInflater.from(parent.getContext()).inflate(viewType, parent, false);
        if (viewType == HardwareInfo.LAYOUT_BTN) {
            return new HardwareViewHolder(view);
        }
        if (viewType == HardwareInfo.LAYOUT_EMPTY) {
            return new HardwareInfoHolder(view);
        }
        return new RowHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        HardwareInfo item = items.get(position);
        if (holder instanceof HardwareViewHolder) {
            ((HardwareViewHolder) holder).bind(item);
        } else if (holder instanceof HardwareInfoHolder) {
            ((HardwareInfoHolder) holder).bind(item);
        } else {
            ((RowHolder) holder).bind(item);
        }
    }

    /** A section header, a text row (label and value) or an ad (name and its button). */
    static class RowHolder extends RecyclerView.ViewHolder {
        RowHolder(View itemView) {
            super(itemView);
        }

        void bind(HardwareInfo item) {
            if (item.getViewType() == HardwareInfo.LAYOUT_SECTION) {
                ((TextView) itemView.findViewById(R.id.item_hardware_section_title)).setText(item.getTitle());
            } else if (item.getViewType() == HardwareInfo.LAYOUT_TEXT) {
                ((TextView) itemView.findViewById(R.id.item_hardware_text_title)).setText(item.getTitle());
                ((TextView) itemView.findViewById(R.id.item_hardware_text_value)).setText(item.getSubtitle());
            } else {
                DevAdv ad = item.getAd();
                ((TextView) itemView.findViewById(R.id.item_hardware_btn_title)).setText(ad.getAppName());
                Button button = itemView.findViewById(R.id.item_hardware_btn_text);
                // A status set by updateItemStatus takes precedence over the ad's own button name
                // and stays until it is replaced.
                button.setText(item.getSubtitle() != null ? item.getSubtitle() : ad.getButtonName());
                // The ad travels on the button as its tag, because the click handler is given only
                // the view.
                button.setTag(ad);
                button.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        AdClickHandler.handleAdClick(v);
                    }
                });
            }
        }
    }
}
