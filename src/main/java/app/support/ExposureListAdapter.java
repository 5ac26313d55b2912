/*
 * Shows a list of ExposureListModel rows with an image, title, score, date and click count,
 * reusing row views through a ViewHolder stored as the view tag. getView binds the model at each
 * position and loads its picture through GlideHelper. It also attaches a click listener that opens
 * ExposureDetailActivity with the model as the ITEM extra. getCount follows items.size(), while
 * getItem and getItemId return fixed values.
 */
package app.support;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import club.antutu.benchmark.R;

import com.example.benchmark.ui.other.ExposureDetailActivity;
import com.example.benchmark.ui.other.model.ExposureListModel;

import java.util.HashMap;
import java.util.List;

import com.bumptech.glide.load.engine.DiskCacheStrategy;

public class ExposureListAdapter extends BaseAdapter {

    public Activity activity;
    public List<ExposureListModel> items;
    public ExposureListAdapter(Activity activity, List<ExposureListModel> items) {
        this.activity = activity;
        this.items = items;
    }
    @Override
    public int getCount() {
        return items.size();
    }
    @Override
    public Object getItem(int i) {
        return null;
    }
    @Override
    public long getItemId(int i) {
        return 0;
    }
    @Override
    public View getView(int i, View view, ViewGroup viewGroup) {
        // Declared final because the anonymous click listener below captures it.
        final ExposureListModel model=items.get(i);
        ViewHolder viewHolder;
        // A null view means there is no row to recycle, so the layout is inflated and its child
        // views are cached in a new holder; otherwise the cached holder is reused and findViewById
        // is skipped.
        if (view == null) {
            view = View.inflate(activity, R.layout.adapter_exposure_item, null);
            viewHolder = new ViewHolder();
            viewHolder.icon = (ImageView) view.findViewById(R.id.iv_img);
            viewHolder.title = (TextView) view.findViewById(R.id.tv_title);
            viewHolder.score = (TextView) view.findViewById(R.id.tv_score);
            viewHolder.date= (TextView) view.findViewById(R.id.tv_date);
            viewHolder.hits = (TextView) view.findViewById(R.id.tv_hits);
            view.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) view.getTag();
        }
        // Shows news_loading while the image loads and news_load_fail if loading fails, and caches
        // both the source and the resized image on disk.
        GlideHelper.getRequestManagerForContext(viewHolder.icon.getContext())
                .load(model.getModelpic())
                .placeholder(R.drawable.news_loading)
                .error(R.drawable.news_load_fail)
                .centerCrop()
                .diskCacheStrategy(DiskCacheStrategy.ALL)
                .into(viewHolder.icon);
        viewHolder.title.setText(model.getModel());
        viewHolder.score.setText(model.getScore());
        viewHolder.date.setText(model.getDate());
        viewHolder.hits.setText(model.getClicks());
        // A new listener is set on every bind, so a recycled row opens the model at its current
        // position, not the one it showed first.
        view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                final HashMap<String, String> hashMap = new HashMap<String, String>();
                hashMap.put("机型", model.getModel());
                Intent intent = new Intent(activity, ExposureDetailActivity.class);
                intent.putExtra("ITEM", model);
                activity.startActivity(intent);
            }
        });
        return view;
    }
    public static class ViewHolder {
        public ImageView icon;
        public TextView title;
        public TextView score;
        public TextView date;
        public TextView hits;
    }
}
