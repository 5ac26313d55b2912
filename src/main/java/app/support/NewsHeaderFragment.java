/*
 * Shows one rolling top-news item as a tappable header image. newInstance packs the position and
 * the NewsInfoData into the arguments, and onCreate reads the item back. onCreateView inflates the
 * layout and registers the click listener, and onActivityCreated, which runs after the view
 * exists, loads the picture with Glide. A tap records the click, may start an APK download, and
 * opens the item in WebBrowserActivity.
 */
package app.support;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.Nullable;

import com.bumptech.glide.request.RequestOptions;

import club.antutu.benchmark.R;

import com.example.benchmark.ui.browser.WebBrowserActivity;
import com.example.benchmark.ui.news.model.NewsInfoData;
import com.example.commonutil.widget.image.ImageViewAspectRatio;
import com.example.utils.downloader.DownloadInfos;
import com.example.utils.downloader.DownloadsService;

public class NewsHeaderFragment extends BaseFragment implements View.OnClickListener {

    public static final String TAG = NewsHeaderFragment.class.getSimpleName();

    public NewsInfoData newsInfo;
    public ImageViewAspectRatio headerImage;

    public static NewsHeaderFragment newInstance(int index, NewsInfoData rollingTopNews) {
        NewsHeaderFragment fragment = new NewsHeaderFragment();
        Bundle args = new Bundle();
        args.putInt("Position", index);
        // The item is stored as a Parcelable in the arguments, so it is restored when the fragment
        // is recreated.
        args.putParcelable("RollingTopNews", rollingTopNews);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public String getScreenTitle() {
        return TAG;
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // centerCrop fills headerImage and crops any overflow. The same default drawable is shown
        // while loading and when loading fails.
        RequestOptions options = new RequestOptions().centerCrop();

        GlideHelper.getRequestManagerForFragmentActivity(requireActivity())
                .load(newsInfo.getPicture())
                .placeholder(R.drawable.news_header_item_defualt_image)
                .error(R.drawable.news_header_item_defualt_image)
                .apply(options)
                .into(headerImage);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            // Without arguments newsInfo stays null, yet onActivityCreated and onClick dereference
            // it, so this fragment must be created through newInstance.
            newsInfo = getArguments().getParcelable("RollingTopNews");
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.item_news_list_header_image, container, false);
        headerImage = ViewFinder.find(rootView, R.id.item_news_header_image);
        headerImage.setOnClickListener(this);
        return rootView;
    }

    @Override
    public void onStart() {
        super.onStart();
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.item_news_header_image: //点击topbanner
                // The tap is recorded with the item URL before any download or navigation starts.
                AlarmScheduler.record(v.getContext(), 1, newsInfo.getUrl(), 0);

                // A download starts only when the extend type is "apk", Wi-Fi is connected and the
                // item URL is non-empty. The download itself uses getApkUrl.
                if ("apk".equals(newsInfo.getExtendType()) && NetInfoUtil.isWifiConnected(v.getContext())) {
                    if (newsInfo.getUrl() != null && !"".equals(newsInfo.getUrl())) {
                        DownloadInfos downloadInfos = new DownloadInfos();
                        downloadInfos.setFinished(true);
                        downloadInfos.setPackageName(".apk");
                        downloadInfos.setUrl(newsInfo.getApkUrl());
                        downloadInfos.setTitle("");
                        DownloadsService.startDownload(v.getContext(), downloadInfos);
                    }
                }
                // Style 3 passes the first entry of the image list as the picture, and other
                // styles pass getPicture. Any exception, such as one from an empty image list, is
                // caught, and the tap then opens nothing.
                try {
                    if (newsInfo.getStyle() == 3) {
                        WebBrowserActivity.open(v.getContext(), newsInfo.getUrl(), newsInfo.getTitle(), newsInfo.getImageList().get(0), newsInfo.getTitle(), newsInfo.getSummary());
                    } else {
                        WebBrowserActivity.open(v.getContext(), newsInfo.getUrl(), newsInfo.getTitle(), newsInfo.getPicture(), newsInfo.getTitle(), newsInfo.getSummary());
                    }
                } catch (Exception ex) {
                }
                break;
        }
    }

}
