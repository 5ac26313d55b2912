/*
 * Shows a list of strings in a RecyclerView, one row per string, each row inflated from
 * item_verify_missing_params with the string set on its title view. The list is held by reference,
 * so later changes to it appear only after the adapter is notified.
 */
package app.support;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import club.antutu.benchmark.R;

import java.util.List;

public class MissingParamsAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    /**
     * Shared with the caller, not copied; may be null, which getItemCount reports as zero rows.
     */
    public List<String> items;

    public MissingParamsAdapter(List<String> list) {
        this.items = list;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // Holders only come from onCreateViewHolder, so the cast below always holds.
        String item = items.get(position);
        ((MissingParamsViewHolder) holder).bindTitle(item);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View itemView = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.item_verify_missing_params, parent, false);

        MissingParamsViewHolder viewHolder = new MissingParamsViewHolder(itemView);
        // Stores the holder on the row view, so the holder can be read back from the view with
        // getTag.
        itemView.setTag(viewHolder);
        return viewHolder;
    }

    @Override
    public int getItemCount() {
        return this.items == null ? 0 : this.items.size();
    }

    public static class MissingParamsViewHolder extends RecyclerView.ViewHolder {
        public TextView titleView;

        public MissingParamsViewHolder(View itemView) {
            super(itemView);

            // The title view is looked up once per holder here rather than on every bind.
            titleView = (TextView) ViewFinder.find(itemView, R.id.item_verify_missing_params_title);
        }

        public void bindTitle(String title) {
            this.titleView.setText(title);
        }
    }
}
