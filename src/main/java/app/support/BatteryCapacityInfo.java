package app.support;

/**
 * This model as the screens name it (the backend's market name, the model) and its battery capacity: as the
 * backend's device database gives it, and as the fuel gauge measured it (mAh, "" when unknown).
 */
public class BatteryCapacityInfo {
    private String databaseCapacity;
    private String measuredCapacity;
    private String marketName;
    private String modelName;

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

    public String getMarketName() {
        return marketName;
    }

    public void setMarketName(String marketName) {
        this.marketName = marketName;
    }

    public String getModelName() {
        return modelName;
    }

    public void setModelName(String modelName) {
        this.modelName = modelName;
    }
}
