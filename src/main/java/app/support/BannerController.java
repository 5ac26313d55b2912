/*
 * Advances a banner ViewPager on a timer. resume starts a self-reposting Runnable on the main
 * thread, pause stops it, and destroy also drops the host. The Runnable looks up the pager through
 * the host's view on every turn, so it copes with that view being gone or recreated.
 */
package app.support;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.view.View;

import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.example.ABenchMark.R;

/**
 * Turns the news banner pager to its next page every few seconds while the host is resumed.
 */
public class BannerController {
    public static final long INTERVAL_MILLIS = 5000;

    private final Handler handler = new Handler(Looper.getMainLooper());
    private BannerHost host;

    private final Runnable turn = new Runnable() {
        @Override
        public void run() {
            View root = host == null ? null : host.getView();
            ViewPager pager = root == null ? null : (ViewPager) root.findViewById(R.id.news_banner_pager);
            PagerAdapter adapter = pager == null ? null : pager.getAdapter();
            // A pager with zero or one page is left alone; with 3 pages, page 2 wraps to 0.
            if (adapter != null && adapter.getCount() > 1) {
                pager.setCurrentItem((pager.getCurrentItem() + 1) % adapter.getCount());
            }
            // Reposts even when nothing turned, so the timer keeps running until pause or destroy.
            handler.postDelayed(this, INTERVAL_MILLIS);
        }
    };

    public BannerController(Context context) {
    }

    public void resume(BannerHost host) {
        this.host = host;
        // Removing first keeps a second resume from starting a second chain that would turn pages
        // twice as often.
        handler.removeCallbacks(turn);
        handler.postDelayed(turn, INTERVAL_MILLIS);
    }

    public void pause() {
        handler.removeCallbacks(turn);
    }

    public void destroy() {
        pause();
        host = null;
    }

    /** The screen that shows the banner pager (news_banner_pager) in its view. */
    public interface BannerHost {
        View getView();
    }
}
