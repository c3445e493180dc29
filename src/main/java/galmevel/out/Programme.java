package galmevel.out;

import galmevel.download.utils.FileDownloader;

import java.io.File;

/**
 * Programme Class
 */
public final class Programme {
    /**
     * url for image
     */
    public String imageUrl;
    /**
     * url for programme
     */
    public String url;

    /**
     * The file name of programme
     */
    public String fileName;

    /**
     *             The programme title
     */
    public String title;

    public long timestamp;

    /**
     * The size of this programme
     */
    public long totalSize;

    /**
     * The downloadedSize of this programme
     */
    public long downloadedSize;

    private String savePath;

    private FileDownloader.DownloadStatus status = FileDownloader.DownloadStatus.READY;

    /**
     * Set the downloaded programme save path
     *
     * @param path The downloaded programme save path
     */
    public final void setSavePath(String path) {
        // Always stores the path with a trailing separator, so "/sdcard/video" becomes
        // "/sdcard/video/".
        if(path.endsWith(File.separator)) {
            savePath = path;
        } else {
            savePath = path + File.separator;
        }
    }

    /**
     * Programme type.
     */
    public int type = TYPE_PROGRAMME;
    /**
     * Values for type. A new instance defaults to TYPE_PROGRAMME.
     */
    public final static int TYPE_LIST = 1;
    public final static int TYPE_PROGRAMME = 2;

    public Programme() {
    }

    /**
     * Create a Programme instance.
     * @param name The programme name
     * @param type The type of programme
     */
    public Programme(String name, int type) {
        fileName = name;
        this.type = type;
    }

    public final String toString() {
        StringBuilder builder = new StringBuilder();
        builder.append("Programme : ");
        builder.append(fileName);
        builder.append(" path : ");
        builder.append(savePath);
        builder.append(" progress : ");
        float progress = 0f;
        if (totalSize > 0) {
            // Percent downloaded, so 250 of 1000 bytes gives 25.0. It stays 0 while totalSize is
            // zero or negative.
            progress = (float) (100.0 * ((double) downloadedSize/totalSize));
        }
        builder.append(progress);
        builder.append(" size : ");
        builder.append(totalSize);
        return  builder.toString();
    }

    public final boolean fileExists() {
        String path = null;
        if (fileName != null && savePath != null) {
            // A path set through setSavePath already ends with a separator, so the first branch is
            // the usual one.
            path = savePath.endsWith(File.separator) ?
                    savePath + fileName : savePath + File.separator + fileName;
        }
        return path != null && new File(path).exists();
    }

    /**
     * Status reads and writes are synchronized, so a status set on one thread is seen by another.
     */
    public final synchronized FileDownloader.DownloadStatus getStatus() {
        return status;
    }

    public final synchronized void setStatus(FileDownloader.DownloadStatus status) {
        this.status = status;
    }
}
