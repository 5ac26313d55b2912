/*
 * A plain holder of two capacity strings with getters and setters. Both fields start null until
 * set, so readers must handle null as well as the empty string.
 */
package app.support;

/**
 * This model's battery capacity: as the backend's device database gives it, and as the fuel gauge measured it (mAh,
 * "" when unknown).
 */
public class BatteryCapacityInfo {
    private String databaseCapacity;
    private String measuredCapacity;

    public String getDatabaseCapacity() {
        return databaseCapacity;
    }

    public void setDatabaseCapacity(String databaseCapacity) {
        this.databaseCapacity = databaseCapacity;
    }

    public String getMeasuredCapacity() {
        return measuredCapacity;
    }

    public void setMeasuredCapacity(String measuredCapacity) {
        this.measuredCapacity = measuredCapacity;
    }
}
