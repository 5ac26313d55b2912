/*
 * Stand-in for the analytics SDK's report settings, not part of the app: the local analytics facade
 * (app.support.AlarmScheduler) takes them and needs none, so this holds nothing.
 */
package support;

public final class ReportConfig {
    private static final ReportConfig CONFIG = new ReportConfig();

    private ReportConfig() {
    }

    public static ReportConfig getConfig() {
        return CONFIG;
    }
}
