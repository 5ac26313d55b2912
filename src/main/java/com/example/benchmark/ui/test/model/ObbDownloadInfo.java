/*
 * Carries one download progress report between components as a Parcelable. Every field is final,
 * so each new report is a new object. The parcel holds the values without names, so writeToParcel
 * and CREATOR must keep the same order.
 */
package com.example.benchmark.ui.test.model;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * The 3D plugin's data (OBB) download as the plugin reports it: bytes in all and done, and its own texts for the
 * speed, the time left, the percent and the size.
 */
public class ObbDownloadInfo implements Parcelable {
    private final long totalSize;
    private final long downloadedSize;
    private final String speed;
    private final String timeRemaining;
    private final String currentText;
    private final String totalText;

    public ObbDownloadInfo(long totalSize, long downloadedSize, String speed, String timeRemaining,
                           String currentText, String totalText) {
        this.totalSize = totalSize;
        this.downloadedSize = downloadedSize;
        this.speed = speed;
        this.timeRemaining = timeRemaining;
        this.currentText = currentText;
        this.totalText = totalText;
    }

    public long getTotalSize() {
        return totalSize;
    }

    public long getDownloadedSize() {
        return downloadedSize;
    }

    /** The percent done, 0 while the total is unknown. */
    public int getProgress() {
        // Whole percent, truncated: 300 of 1200 bytes gives 30000 / 1200 = 25, and 1199 of 1200
        // gives 99, so 100 appears only when done. The product is a long, so sizes in gigabytes do
        // not overflow.
        return totalSize > 0 ? (int) (downloadedSize * 100 / totalSize) : 0;
    }

    public String getCurrentText() {
        return currentText;
    }

    public String getTotalText() {
        return totalText;
    }

    @Override
    public int describeContents() {
        // The parcel carries no file descriptors.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The order is the two sizes, then speed, time left, current text and total text, the
        // constructor's order that createFromParcel relies on.
        dest.writeLong(totalSize);
        dest.writeLong(downloadedSize);
        dest.writeString(speed);
        dest.writeString(timeRemaining);
        dest.writeString(currentText);
        dest.writeString(totalText);
    }

    public static final Creator<ObbDownloadInfo> CREATOR = new Creator<ObbDownloadInfo>() {
        @Override
        public ObbDownloadInfo createFromParcel(Parcel in) {
            // Java evaluates arguments left to right, so the reads follow the order of the writes.
            return new ObbDownloadInfo(in.readLong(), in.readLong(), in.readString(), in.readString(),
                    in.readString(), in.readString());
        }

        @Override
        public ObbDownloadInfo[] newArray(int size) {
            return new ObbDownloadInfo[size];
        }
    };
}
