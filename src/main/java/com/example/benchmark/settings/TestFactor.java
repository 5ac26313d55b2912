/*
 * A value holder for readings taken at one moment: the constructor copies each argument into its
 * field without checks, and the getters return them unchanged.
 */
package com.example.benchmark.settings;

/**
 * What the device read when a benchmark stage began: battery temperature (tenths of a degree), battery level in
 * percent, voltage (mV) and CPU frequency (kHz). The run's list of them is kept as JSON.
 */
public class TestFactor {
    /** The battery level is kept in percent, so its scale is 100. */
    public static final int BATTERY_SCALE = 100;

    private int testId;
    private String name;
    private int temperature;
    private int batteryLevel;
    private int voltage;
    private long frequency;

    public TestFactor(int testId, String name, int temperature, int batteryLevel, int voltage, long frequency) {
        this.testId = testId;
        this.name = name;
        this.temperature = temperature;
        this.batteryLevel = batteryLevel;
        this.voltage = voltage;
        this.frequency = frequency;
    }

    public int getTestId() {
        return testId;
    }

    public int getTemperature() {
        return temperature;
    }

    public int getBatteryLevel() {
        return batteryLevel;
    }

    /**
     * Returns the constant, not a stored value, so every instance reports 100; a battery level of
     * 42 over this scale is 0.42 of a full charge.
     */
    public int getBatteryScale() {
        return BATTERY_SCALE;
    }
}
