/*
 * Carries the state of one download, such as source URL, expected checksum, target file and
 * folder, progress, flags and display text, and can be passed between components as a Parcelable.
 * writeToParcel and readFromParcel must walk the same fields in the same order. The callback,
 * notification and task references are not written, so a copy rebuilt through CREATOR has them
 * null. The fields are public, and the accessors only assign or return them.
 */
package com.example.utils.downloader;

import android.app.Notification;
import android.os.Parcel;
import android.os.Parcelable;

import app.support.DownloadCallback;
import app.support.DownloadTask;

public class DownloadInfos implements Parcelable {

    /**
     * status starts at 0, which equals STATE_IDLE.
     */
    public static final int STATE_IDLE = 0;
    public static final int STATE_ACTIVE = 1;

    public String url;
    public String md5;
    public String fileName;
    public String savePath;
    /**
     * String fields with an initializer start empty rather than null, but a value read back from a
     * Parcel is null if null was written.
     */
    public String packageName = "";
    public int progress = 0;
    /**
     * Not written to the Parcel, like notification and task, so it is lost when an instance is
     * rebuilt from a Parcel.
     */
    public DownloadCallback listener;
    public boolean pending = false;
    public boolean hidden = false;
    public boolean resumable = false;
    /**
     * Defaults to true, unlike the other boolean flags.
     */
    public boolean autoResume = true;
    public boolean finished = false;
    public String title = "";
    public String appName = "";
    public String description = "";
    public Notification notification = null;
    public int status = 0;
    public String fileHash = "";

    public int flags = 0;
    public int retryCount = 0;
    public int errorCode = 0;

    public DownloadTask task = null;

    public DownloadInfos() {
    }


    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * The write order here must match readFromParcel one for one, so adding or moving a field
     * needs the same change in both. Any exception stops writing at that point and is swallowed,
     * which leaves a shorter Parcel.
     */
    @Override
    public void writeToParcel(Parcel dest, int parcelableFlags) {
        try {
            dest.writeInt(status);
            dest.writeString(fileHash);
            dest.writeInt(flags);
            dest.writeString(title);
            dest.writeString(appName);
            // Plain booleans go out as one byte, 1 or 0, and are read back as true when nonzero.
            dest.writeByte((byte) (finished ? 1 : 0));
            dest.writeString(packageName);
            dest.writeByte((byte) (pending ? 1 : 0));
            dest.writeByte((byte) (hidden ? 1 : 0));
            dest.writeString(description);
            dest.writeInt(progress);
            dest.writeString(savePath);
            dest.writeString(fileName);
            dest.writeString(url);
            dest.writeString(md5);
            // resumable and autoResume are written as the strings "true" or "false" instead of
            // bytes, and are read back with Boolean.parseBoolean.
            dest.writeString(String.valueOf(resumable));
            dest.writeInt(errorCode);
            dest.writeInt(retryCount);
            dest.writeString(String.valueOf(autoResume));
        } catch (Exception e) {

        }
    }

    /**
     * Field initializers run before readFromParcel, so any field not reached because of an
     * exception keeps its default.
     */
    public DownloadInfos(Parcel source) {
        readFromParcel(source);
    }

    /**
     * Reads the fields in the order writeToParcel wrote them; an exception partway through is
     * swallowed and the rest of the fields stay unchanged.
     */
    private void readFromParcel(Parcel in) {
        try {
            status = in.readInt();
            fileHash = in.readString();
            flags = in.readInt();
            title = in.readString();
            appName = in.readString();
            finished = in.readByte() != 0;
            packageName = in.readString();
            pending = in.readByte() != 0;
            hidden = in.readByte() != 0;
            description = in.readString();
            progress = in.readInt();
            savePath = in.readString();
            fileName = in.readString();
            url = in.readString();
            md5 = in.readString();
            // Boolean.parseBoolean gives true only for "true", ignoring case, so a null or any
            // other string gives false.
            resumable = Boolean.parseBoolean(in.readString());
            errorCode = in.readInt();
            retryCount = in.readInt();
            // If this read yields null, autoResume becomes false rather than its default of true.
            autoResume = Boolean.parseBoolean(in.readString());
        } catch (Exception e) {

        }
    }

    /**
     * Parcelable needs this static CREATOR. createFromParcel delegates to the Parcel constructor,
     * and newArray returns an array of nulls of the requested size.
     */
    public static final Parcelable.Creator<DownloadInfos> CREATOR = new Parcelable.Creator<DownloadInfos>() {
        @Override
        public DownloadInfos createFromParcel(Parcel source) {
            return new DownloadInfos(source);
        }

        @Override
        public DownloadInfos[] newArray(int size) {
            return new DownloadInfos[size];
        }
    };

    public void setUrl(String url) {
        this.url = url;
    }

    public void setMd5(String md5) {
        this.md5 = md5;
    }

    public void setFileName(String fileName) {
        this.fileName = fileName;
    }

    public void setProgress(int progress) {
        this.progress = progress;
    }

    public void setSavePath(String savePath) {
        this.savePath = savePath;
    }

    public String getUrl() {
        return url;
    }

    public String getMd5() {
        return md5;
    }

    public String getFileName() {
        return fileName;
    }

    public int getProgress() {
        return progress;
    }

    public String getSavePath() {
        return savePath;
    }

    public void setAppName(String appName) {
        this.appName = appName;
    }

    public String getAppName() {
        return this.appName;
    }


    public void setListener(DownloadCallback listener) {
        this.listener = listener;
    }


    public DownloadCallback getListener() {
        return this.listener;
    }


    public void setTask(DownloadTask task) {
        this.task = task;
    }


    public DownloadTask getTask() {
        return this.task;
    }


    public void setPackageName(String package_name) {
        this.packageName = package_name;
    }


    public String getPackageName() {
        return this.packageName;
    }


    public void setPending(boolean pending) {
        this.pending = pending;
    }


    public void setAutoResume(boolean auto_resume) {
        this.autoResume = auto_resume;
    }


    public void setHidden(boolean hidden) {
        this.hidden = hidden;
    }


    public void setResumable(boolean resumable) {
        this.resumable = resumable;
    }


    public void setFinished(boolean finished) {
        this.finished = finished;
    }


    public void setNotification(Notification notification) {
        this.notification = notification;
    }


    public Notification getNotification() {
        return this.notification;
    }


    public void setDescription(String description) {
        this.description = description;
    }


    public void setTitle(String title) {
        this.title = title;
    }


    public String getDescription() {
        return this.description;
    }


    public String getTitle() {
        return this.title;
    }


    public void setStatus(int statu) {
        this.status = statu;
    }


    public int getStatus() {
        return this.status;
    }


    public void setFileHash(String file_hash) {
        this.fileHash = file_hash;
    }


    public String getFileHash() {
        return this.fileHash;
    }


    /**
     * Counts a hash as present only when it is non-null and has at least 5 characters, so "" or
     * "abcd" gives false and "abcde" gives true.
     */
    public boolean hasFileHash() {
        if (this.fileHash == null || this.fileHash.length() < 5)
            return false;
        return true;
    }


    public boolean isPending() {
        return this.pending;
    }


    public boolean isFinished() {
        return this.finished;
    }


    public boolean isAutoResume() {
        return this.autoResume;
    }


    public boolean isHidden() {
        return this.hidden;
    }


    public boolean isResumable() {
        return this.resumable;
    }
}
