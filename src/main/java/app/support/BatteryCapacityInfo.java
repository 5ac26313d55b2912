package app.support;

/**
 * The battery capacity of this model: as the backend's device database gives it, and as the fuel gauge
 * measured it (mAh, "" when unknown).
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
