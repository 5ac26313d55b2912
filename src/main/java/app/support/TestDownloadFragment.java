/*
 * Shows one download's title and progress text, and reports its state changes to the host activity
 * when the host implements DownloadCallback. The host pushes progress through showDownloadProgress
 * or showObbProgress. Each one sets the text, keeps the info, and then marks the download as
 * started or finished, which sets the downloading flag, updates DownloadStatus and calls the
 * callback. Tapping the background while a download is running asks TestGpuViewModel to stop it.
 * Progress that arrives before onCreateView has bound the views is dropped.
 */
package app.support;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.Nullable;

import club.antutu.benchmark.R;

import com.example.benchmark.ui.test.model.ObbDownloadInfo;
import com.example.benchmark.ui.test.viewmodel.TestGpuViewModel;
import com.example.utils.downloader.DownloadInfos;

public class TestDownloadFragment extends BaseFragment implements View.OnClickListener {
    public static final String TAG = TestDownloadFragment.class.getSimpleName();

    /**
     * Implemented by the host context and picked up in onAttach; the fragment calls it, never the
     * other way round.
     */
    public interface DownloadCallback {
        void onDownloadStarted();

        void onDownloadPaused();

        void onDownloadFinished();
    }

    // model data
    public DownloadInfos downloadInfos;
    public ObbDownloadInfo obbDownloadInfo;
    public DownloadCallback callback;
    /**
     * True from a started notification until a paused or finished one; onClickTitle acts only
     * while it is true.
     */
    public boolean downloading = false;

    // view widget
    public ImageView backgroundImage;
    public TextView titleText;
    public TextView scheduleText;

    /**
     * The bundle becomes the fragment's arguments, so it survives recreation through the
     * framework.
     */
    public static TestDownloadFragment newInstance(Bundle bundle) {
        TestDownloadFragment f = new TestDownloadFragment();
        f.setArguments(bundle);
        return f;
    }

    private void initViews(View rootLayout) {
        backgroundImage = ViewFinder.find(rootLayout, R.id.main_test_download_bg);
        backgroundImage.setOnClickListener(this);

        titleText = ViewFinder.find(rootLayout, R.id.main_test_download_title);
        scheduleText = ViewFinder.find(rootLayout, R.id.main_test_download_schedule);
    }

    @Override
    public String getScreenTitle() {
        return TAG;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // A host that does not implement DownloadCallback leaves callback null. The notify methods
        // then only flip downloading and skip DownloadStatus and the callback.
        if (context instanceof DownloadCallback) {
            this.callback = (DownloadCallback) context;
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater,
                             ViewGroup container,
                             Bundle savedInstanceState) {
        View rootLayout = inflater.inflate(R.layout.fragment_test_download, container, false);
        initViews(rootLayout);
        return rootLayout;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        getArguments();
    }

    @Override
    public void onDetach() {
        super.onDetach();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onClick(View view) {
        final int id = view.getId();
        switch (id) {
            case R.id.main_test_download_bg:
                onClickTitle();
                break;
            default:
                break;
        }
    }

    /**
     * 下载背景点击事件
     */
    private void onClickTitle() {
        // downloadInfos is set only by showDownloadProgress, so after OBB progress alone, a tap
        // does nothing even while downloading.
        if (downloading) {
            if (downloadInfos != null) {
                TestGpuViewModel.stopDownload(context, downloadInfos);
            }
        }
    }

    /**
     * 更新下载进度
     */
    public void showDownloadProgress(String schedule, DownloadInfos info) {
        // null ptr check
        if (null == scheduleText) {
            // Returning here also skips storing info and the state change, so updates before the
            // views exist leave downloading unchanged.
            return;
        }

        scheduleText.setText(schedule);
        downloadInfos = info;

        // A flags value below 100 counts as still running, so 42 notifies started and 100 or more
        // notifies finished; info must not be null.
        if (info.flags < 100) {
            notifyDownloadStarted();
        } else {
            notifyDownloadFinished();
        }
    }

    public void showObbProgress(String schedule, ObbDownloadInfo info) {
        // null ptr check
        if (null == scheduleText) {
            return;
        }

        scheduleText.setText(schedule);
        obbDownloadInfo = info;

        // Downloaded below total counts as running. When they are equal, including 0 of 0, the
        // download is treated as finished.
        if (info.getDownloadedSize() < info.getTotalSize()) {
            notifyDownloadStarted();
        } else {
            notifyDownloadFinished();
        }
    }

    /**
     * 设置标题
     */
    public void setTitle(String title) {
        // null ptr check
        if (null == titleText) {
            return;
        }

        titleText.setText(title);
    }

    /**
     * 通知下载已开始
     */
    public void notifyDownloadStarted() {
        downloading = true;
        if (callback != null) {
            // Runs on every progress update below completion, so onDownloadStarted fires
            // repeatedly, not once per download.
            DownloadStatus.setDownloading(listener, true);
            callback.onDownloadStarted();
        }
    }

    /**
     * 通知下载已暂停
     */
    public void notifyDownloadPaused() {
        downloading = false;
        if (callback != null) {
            DownloadStatus.setDownloading(listener, false);
            callback.onDownloadPaused();
        }
    }

    /**
     * Unlike the started and paused notifications, this one is private and is reached only from
     * the progress methods.
     */
    private void notifyDownloadFinished() {
        downloading = false;
        if (callback != null) {
            DownloadStatus.setDownloading(listener, false);
            callback.onDownloadFinished();
        }
    }
}
