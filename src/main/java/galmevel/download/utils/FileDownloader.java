package galmevel.download.utils;

import android.content.Context;

import java.util.ArrayList;

/**
 * Use for all file download.
 */
public abstract class FileDownloader {

    public enum DownloadStatus {READY, DOWNLOADING, ONHOLD, ERROR, COMPLETE, DELETED}

    /**
     * Ordinals are stored in the database by DownloadManager, so keep this order.
     */
    public enum FileType {
        M3U8, MP4;

        /**
         * This overloads equals and does not override Object.equals. It matches the upper-case
         * name exactly: "M3U8" matches, "m3u8" does not. A null argument throws
         * NullPointerException.
         */
        public final boolean equals(String str) {
            return str.equals(this.name());
        }
    }

    /**
     * Defines callbacks for downloading events.
     */
    public interface DownloadListener {

        /**
         * Called when the download begins.
         */
        void onStart(long id, String url, String storeDir, String name);

        /**
         * Called when any progress is updated.
         */
        void onProgressUpdate(long id, String url, float percent);

        /**
         * Invoked when the download is failed.
         *
         * @param failReason An enum type indicating why this download failed.
         */
        void onError(long id, Error failReason, String errorInfo, String url, String name);

        /**
         * Called when the download is finished.
         */
        void onComplete(long id, String url, String storeDir, String name);

        /**
         * Called when file is being deleted.
         */
        void onDelete(long id, String url, String name);

        /**
         * Defines download errors.
         */
        enum Error {
            FILE_NOT_FOUND_EXCEPTION, IO_EXCEPTION, MALFORMED_URL_EXCEPTION,
            ILLEGAL_ARGUMENT_EXCEPTION, WRONG_PATH, NETWORK_ERROR, FILE_FORMAT_ERROR, DOWNLOAD_FAILED,
            URL_EMPTY
        }

    }

    protected Context context;
    public String url;
    public String name;
    public String storeDir;
    protected String imageUrl;
    public ArrayList<DownloadListener> listeners;

    /**
     * Context and URL are required; name, storeDir and imageUrl may be null. The id is not stored
     * here; getId is left to subclasses.
     */
    public FileDownloader(Context context, String url, long id, String name,
                          String storeDir, String imageUrl) {
        if (context == null)
            throw new IllegalArgumentException(
                    "the Context can not be null");
        if (url == null)
            throw new IllegalArgumentException(
                    "the URL can not be null");

        listeners = new ArrayList<FileDownloader.DownloadListener>();

        this.context = context;
        this.url = url;

        this.name = name;
        this.storeDir = storeDir;
        this.imageUrl = imageUrl;
    }

    public String getName() {
        return this.name;
    }

    public String getUrl() {
        return this.url;
    }

    public String getStoreDir() {
        return this.storeDir;
    }

    public String getImageUrl() {
        return this.imageUrl;
    }

    public abstract long getId();

    public abstract DownloadStatus getStatus();

    /**
     * Start the downloading.
     */
    public abstract void download();

    /**
     * Pause the downloading.
     */
    public abstract void pause();

    /**
     * Continue the downloading.
     */
    public abstract void resume();

    /**
     * 停止下载
     */

    public abstract void stop();

    /**
     * Delete this file.
     */
    public abstract void delete();

    /**
     * Get the download progress.
     *
     * @return The current progress.
     */
    public abstract float getProgress();

    /**
     * Get download type, including FileType.M3U8 and FileType.MP4.
     *
     * @return The download type.
     */
    public abstract FileType getFileType();

    /**
     * Get the name of the file after downloading.
     *
     * @return The file name.
     */
    public abstract String getStoreName();

    /**
     * Get other information about the download.
     */
    public abstract Object getOtherInfo();

    /**
     * Duplicates are not filtered, so one listener can be added twice.
     */
    public void addDownloadListener(DownloadListener listener) {
        listeners.add(listener);
    }

    /**
     * Removes only the first matching entry and returns false when the listener is absent.
     */
    public boolean removeDownloadListener(DownloadListener listener) {
        if (listeners.indexOf(listener) >= 0) {
            return listeners.remove(listener);
        }
        return false;
    }
}
