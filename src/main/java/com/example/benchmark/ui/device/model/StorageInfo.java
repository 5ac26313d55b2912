/*
 * load reads the sizes, external path and flash type in one pass, turning each byte count into
 * text; setters then let a caller overwrite RAM, internal storage and storage type, and are the
 * only way memoryTestType and scoreBasedType get values. Getters return the stored text without
 * reformatting.
 */
package com.example.benchmark.ui.device.model;

import android.content.Context;

import app.support.MemoryUtils;
import app.support.SizeFormatter;
import app.support.StorageUtils;

/**
 * Memory and storage as the hardware screen lists them: sizes and the flash type from the device, the
 * storage type its test scores point to; the backend's alias may give the sizes and type of the model.
 */
public class StorageInfo {
    private String ram;
    private String ramType;
    private String ramChannel;
    private String ramFrequency;
    private String internalStorage;
    private String externalStorage;
    private String externalPath;
    private String storageType;
    private String memoryTestType;
    private String scoreBasedType;

    public void load(Context context) {
        // All three sizes are formatted with the same false flag, so they come out in one form.
        ram = SizeFormatter.formatSize(MemoryUtils.getTotalMemory(context), false);
        internalStorage = SizeFormatter.formatSize(StorageUtils.getInternalTotalBytes(context), false);
        externalPath = StorageUtils.getExternalStoragePath(context);
        // The external size is read only when a path was found; without one the size is the empty
        // string while externalPath stays null, so a caller can test either.
        externalStorage = externalPath != null ? SizeFormatter.formatSize(StorageUtils.getExternalTotalBytes(context), false) : "";
        // Comes from the device itself, unlike scoreBasedType, which only its setter fills.
        storageType = StorageUtils.getStorageType(context);
    }

    public String getRam() {
        return ram;
    }

    public void setRam(String ram) {
        this.ram = ram;
    }

    public String getRamType() {
        return ramType;
    }

    public String getRamChannel() {
        return ramChannel;
    }

    public String getRamFrequency() {
        return ramFrequency;
    }

    public String getInternalStorage() {
        return internalStorage;
    }

    public void setInternalStorage(String internalStorage) {
        this.internalStorage = internalStorage;
    }

    public String getExternalStorage() {
        return externalStorage;
    }

    public String getExternalPath() {
        return externalPath;
    }

    public String getStorageType() {
        return storageType;
    }

    public void setStorageType(String storageType) {
        this.storageType = storageType;
    }

    public String getMemoryTestType() {
        return memoryTestType;
    }

    public void setMemoryTestType(String memoryTestType) {
        this.memoryTestType = memoryTestType;
    }

    public String getScoreBasedType() {
        return scoreBasedType;
    }

    public void setScoreBasedType(String scoreBasedType) {
        this.scoreBasedType = scoreBasedType;
    }
}
