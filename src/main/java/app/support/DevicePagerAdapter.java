/*
 * Turns a list of tab requests into the pages of a ViewPager: each position's BundleRequest picks
 * a fragment by its code and hands it the request's extras, and its action text becomes the tab
 * title. The adapter keeps the caller's list, so the count and the titles follow that list.
 */
package app.support;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;

import com.example.benchmark.ui.device.fragment.FragmentDeviceComments;

import java.util.List;

/**
 * The pages of a device's detail screen, one per tab the comments repository lists: code 0 the device's
 * comments, code 1 this device's hardware.
 */
public class DevicePagerAdapter extends FragmentPagerAdapter {
    private final List<BundleRequest> tabs;

    public DevicePagerAdapter(FragmentManager fm, List<BundleRequest> tabs) {
        super(fm, BEHAVIOR_RESUME_ONLY_CURRENT_FRAGMENT);
        this.tabs = tabs;
    }

    @NonNull
    @Override
    public Fragment getItem(int position) {
        BundleRequest tab = tabs.get(position);
        // Any code other than KIND_SECONDARY, unknown ones included, falls through to the comments
        // page.
        if (tab.code == BundleRequest.KIND_SECONDARY) {
            return HardwareConfigFragment.newInstance(tab.extras);
        }
        return FragmentDeviceComments.newInstance(tab.extras);
    }

    @Override
    public int getCount() {
        return tabs.size();
    }

    @Override
    public CharSequence getPageTitle(int position) {
        return tabs.get(position).action;
    }
}
