/*
 * Each getter returns its field as stored, with no parsing or defaults: sizes, counts and dates
 * stay strings and any splitting or conversion is the caller's. The constructor sets only status
 * and errorCode, so the other fields start null and this class has no setter for them.
 */
package com.example.benchmark.ui.device.model;

import java.util.ArrayList;

/**
 * The backend's record of a device model (its alias): status and errorCode 0 when the backend knows the model,
 * then what the record says of it. Pixel counts are in hundredths of a megapixel, comma-separated for further
 * lenses; an interpolation flag of "1" marks an interpolated lens, the main sensor first; typeScores are the score
 * bounds above which each of typeNames applies.
 */
public class DeviceInfoAlias {
    private int status;
    private int errorCode;
    private String brand;
    private String model;
    private String systemName;
    private String systemVersion;
    private String systemUi;
    private String cpuName;
    private String cpuFrequency;
    private String chipVendor;
    private String chipBrand;
    private String memorySize;
    private String memorySizeExtra;
    private String storageSize;
    private String storageType;
    /**
     * Read index by index with typeNames: typeScores.get(i) is the bound for typeNames.get(i).
     * E.g. scores [1000, 2000] with names [A, B]: a score of 1500 is above only the first bound,
     * so only A applies, while 2500 is above both.
     */
    private ArrayList<Integer> typeScores;
    private ArrayList<String> typeNames;
    private String releaseDate;
    private String weight;
    private String dimensions;
    private String isp;
    private String rearVideo;
    private String rearFocalLength;
    private String rearSensor;
    /**
     * Counted in hundredths of a megapixel: "4800" stands for 48 MP, and a comma-separated
     * "1200,800" for two lenses of 12 MP and 8 MP.
     */
    private String rearPixels;
    private String rearExtraPixels;
    /**
     * Flags follow the lens order of the pixel counts, main sensor first; "1" marks that lens
     * interpolated, so "1" next to rear pixels "4800" means the 48 MP main sensor is interpolated.
     */
    private String rearInterpolation;
    private String frontPixels;
    private String frontExtraPixels;
    /**
     * Same scheme as the rear pixel and flag fields, applied to the front camera.
     */
    private String frontInterpolation;
    private String resolution;
    private String displayType;
    private String screenSize;
    private String refreshRate;
    private String networkType;
    private String batteryCapacity;

    /**
     * A record made here carries only the two codes, which is all a caller can rely on when either
     * is not 0.
     */
    public DeviceInfoAlias(int status, int errorCode) {
        this.status = status;
        this.errorCode = errorCode;
    }

    public int getStatus() {
        return status;
    }

    public int getErrorCode() {
        return errorCode;
    }

    public String getBrand() {
        return brand;
    }

    public String getModel() {
        return model;
    }

    public String getSystemName() {
        return systemName;
    }

    public String getSystemVersion() {
        return systemVersion;
    }

    public String getSystemUi() {
        return systemUi;
    }

    public String getCpuName() {
        return cpuName;
    }

    public String getCpuFrequency() {
        return cpuFrequency;
    }

    public String getChipVendor() {
        return chipVendor;
    }

    public String getChipBrand() {
        return chipBrand;
    }

    public String getMemorySize() {
        return memorySize;
    }

    public String getMemorySizeExtra() {
        return memorySizeExtra;
    }

    public String getStorageSize() {
        return storageSize;
    }

    public String getStorageType() {
        return storageType;
    }

    public ArrayList<Integer> getTypeScores() {
        return typeScores;
    }

    public ArrayList<String> getTypeNames() {
        return typeNames;
    }

    public String getReleaseDate() {
        return releaseDate;
    }

    public String getWeight() {
        return weight;
    }

    public String getDimensions() {
        return dimensions;
    }

    public String getIsp() {
        return isp;
    }

    public String getRearVideo() {
        return rearVideo;
    }

    public String getRearFocalLength() {
        return rearFocalLength;
    }

    public String getRearSensor() {
        return rearSensor;
    }

    public String getRearPixels() {
        return rearPixels;
    }

    public String getRearExtraPixels() {
        return rearExtraPixels;
    }

    public String getRearInterpolation() {
        return rearInterpolation;
    }

    public String getFrontPixels() {
        return frontPixels;
    }

    public String getFrontExtraPixels() {
        return frontExtraPixels;
    }

    public String getFrontInterpolation() {
        return frontInterpolation;
    }

    public String getResolution() {
        return resolution;
    }

    public String getDisplayType() {
        return displayType;
    }

    public String getScreenSize() {
        return screenSize;
    }

    public String getRefreshRate() {
        return refreshRate;
    }

    public String getNetworkType() {
        return networkType;
    }

    public String getBatteryCapacity() {
        return batteryCapacity;
    }
}
