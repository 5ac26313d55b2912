/*
 * Turns a list of MonitoringTab into ViewPager pages: the count and titles follow the list, and
 * each tab's index picks its fragment.
 */
package app.support;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;

import java.util.List;

/**
 * The pages of the monitoring screen: the battery tab and the CPU tab.
 */
public class MonitoringPagerAdapter extends androidx.fragment.app.FragmentPagerAdapter {
    private final List<MonitoringTab> tabs;

    public MonitoringPagerAdapter(FragmentManager fm, List<MonitoringTab> tabs) {
        super(fm);
        this.tabs = tabs;
    }

    @Override
    public Fragment getItem(int position) {
        // Index 0 gives the battery fragment, and any other index, not only 1, gives the CPU
        // fragment; each call builds a new fragment.
        return tabs.get(position).index == 0 ? BatteryStatusFragment.newInstance() : new CpuStatusFragment();
    }

    @Override
    public int getCount() {
        return tabs.size();
    }

    @Override
    public CharSequence getPageTitle(int position) {
        return tabs.get(position).title;
    }
}
