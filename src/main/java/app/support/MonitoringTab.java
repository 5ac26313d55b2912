/*
 * Immutable tab description; MonitoringPagerAdapter uses title as the page title and index to
 * choose the fragment.
 */
package app.support;

/**
 * A tab of the monitoring screen: its icon, title and page (0 battery, 1 CPU).
 */
public class MonitoringTab {
    public final int iconRes;
    public final String title;
    public final int index;

    public MonitoringTab(int iconRes, String title, int index) {
        this.iconRes = iconRes;
        this.title = title;
        this.index = index;
    }
}
