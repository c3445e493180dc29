/*
 * Carries a snapshot of one download's name, paths, progress, status and id from DownloadManager
 * to callers. getWholePath joins storeDir and storeName with exactly one separator.
 * getOppositePath cuts that full path down to the part after the sub path returned by
 * DownloadManager.getStoredSubPath.
 */
package galmevel.download.utils;

import galmevel.download.utils.FileDownloader.DownloadStatus;

import java.io.File;

/**
 * 该类是 {@link FileDownloader} 子类通过 {@link DownloadManager} 向调用者传入 download 相关信息的
 * 载体。
 * DESC：DownloadInfo
 *
 */
public class Info {

    /**
     * 文件名称
     */
    private String name;
    /**
     * 储存路径，不包括文件名
     */
    private String storeDir;
    /**
     * 下载的进度
     */
    private float progress;
    /**
     * 远程路径
     */
    private String url;

    private String imageUrl;
    /**
     * 下载状态
     */
    private DownloadStatus status = DownloadStatus.READY;

    /**
     * File name on disk, which getWholePath joins to storeDir.
     */
    private String storeName;

    private long id;

    public Info() {
        super();
        // Progress starts at zero until setProgress is called.
        progress = 0f;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }


    public String getStoreDir() {
        return storeDir;
    }

    public void setStoreDir(String storeDir) {
        this.storeDir = storeDir;
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public float getProgress() {
        return progress;
    }

    public void setProgress(float progress) {
        this.progress = progress;
    }

    public void setImageUrl(String imageUrl) {
        this.imageUrl = imageUrl;
    }

    public String getImageUrl() {
        return imageUrl;
    }

    @Override
    public String toString() {
        return "Info name:" + name + "  Url:" + url + " Progress:" + progress;

    }

    public DownloadStatus getStatus() {
        return status;
    }

    public void setStatus(DownloadStatus status) {
        this.status = status;
    }

    public String getStoreName() {
        return storeName;
    }

    public void setStoreName(String storeName) {
        this.storeName = storeName;
    }

    /**
     * 返回下载后的文件存放的全路径
     */
    public String getWholePath() {
        // If either the directory or the file name is missing there is no path, so the method
        // returns null.
        if (storeName == null || storeDir == null)
            return null;

        // Avoids a doubled separator: "/sd/iShiPin/" and "/sd/iShiPin", each joined with "a.mp4",
        // both give "/sd/iShiPin/a.mp4".
        if (storeDir.endsWith(File.separator))
            return storeDir + storeName;
        else
            return storeDir + File.separator + storeName;
    }

    /**
     * @return 相对路径, 即去除下载存储主目录.
     */
    public String getOppositePath() {
        // Returns null under the same rule as getWholePath; otherwise the search uses the first
        // place where the sub path appears in the whole path.
        if (storeName == null || storeDir == null)
            return null;

        // The whole path after the stored sub path and its separator. Example: "/sd/iShiPin/show"
        // or "/sd/iShiPin/show/" with "iShiPin" and "a.mp4" gives "show/a.mp4".
        return getWholePath().substring(
                getWholePath().indexOf(DownloadManager.getStoredSubPath()))
                .substring(
                        DownloadManager.getStoredSubPath().length() + 1);
    }

    public long getId() {
        return id;
    }

    public void setId(long id) {
        this.id = id;
    }
}
