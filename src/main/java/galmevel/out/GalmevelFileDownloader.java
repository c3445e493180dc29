/*
 * Runs one MP4 download through GalmevelDownloader and reports it to the listeners inherited from
 * FileDownloader. The constructor records its thread and a Handler for it. Downloader callbacks
 * that arrive on any other thread are posted to that handler, so status, progress and listener
 * calls happen on the creating thread. Progress is a percentage saved to shared preferences on
 * pause, stop, each progress callback and completion. The constructor restores it unless the
 * target file already exists. delete ends the object's use by stopping the transfer, removing
 * files and saved progress, and releasing listeners, handler and context.
 */
package galmevel.out;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Handler;
import android.text.TextUtils;

import galmevel.base.util.GalmevelDownloader;
import galmevel.download.utils.FileDownloader;

import java.io.File;

/**
 * MP4 download driven by GalmevelDownloader. Progress is kept in the "mp4progressTitle" preferences
 * under "keyProgress" plus the name, so two downloads with the same name share one entry.
 */
public class GalmevelFileDownloader extends FileDownloader {

    private static final String TAG = GalmevelFileDownloader.class.getSimpleName();

    private Handler handler;

    private Thread ownerThread;

    private DownloadStatus status;

    private long fileId;

    private GalmevelDownloader downloader;

    private float progress;
    private String progressKey = "keyProgress";

    public GalmevelFileDownloader(Context context, String url, long id, String name, String storeDir, String imageUrl) {
        super(context, url, id, name, storeDir, imageUrl);
        // The name is appended, so "clip" gives the key "keyProgressclip".
        progressKey += name;
        ownerThread = Thread.currentThread();
        // Handler() binds to the current thread's Looper, so the constructor must run on a thread
        // that has one.
        handler = new Handler();
        status = DownloadStatus.READY;
        fileId = id;

        // A file already at the target path counts as finished, so progress starts at 100 without
        // reading preferences.
        File f = new File(buildFilePath(this.url, this.name));
        if (f.exists()) {
            progress = 100.0f;
        } else {
            SharedPreferences times = this.context.getSharedPreferences("mp4progressTitle", Context.MODE_PRIVATE);
            // With no saved entry, progress starts at 0.
            progress = times.getFloat(progressKey, 0);
        }
    }

    private void saveProgress() {
        SharedPreferences times = context.getSharedPreferences("mp4progressTitle", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = times.edit();
        editor.putFloat(progressKey, progress);
        // commit writes to storage synchronously on the calling thread.
        editor.commit();
    }

    @Override
    public void download() {
        File f = new File(buildFilePath(this.url, this.name));
        // Only a missing file starts a transfer; an existing one is reported complete at once, on
        // the calling thread.
        if (!f.exists()) {
            downloader = new GalmevelDownloader(this.url, this.storeDir, this.name, downloadListener);
            downloader.start();
            status = DownloadStatus.DOWNLOADING;
        } else {
            markComplete();
        }
    }

    /**
     * Shared by download and the completion callback: it fixes progress at 100, saves it, and
     * sends onComplete to every listener.
     */
    private void markComplete() {
        status = DownloadStatus.COMPLETE;
        progress = 100;
        saveProgress();
        for (DownloadListener listener : listeners) {
            listener.onComplete(fileId, url, storeDir, name);
        }
    }

    @Override
    public void pause() {
        status = DownloadStatus.ONHOLD;
        // The downloader is kept, so resume restarts the same instance.
        if (downloader != null)
            downloader.pause();
        saveProgress();
    }

    @Override
    public void resume() {
        status = DownloadStatus.DOWNLOADING;
        // A downloader is built here when none exists yet, for example when resume comes before
        // download.
        if (downloader == null) {
            downloader = new GalmevelDownloader(this.url, this.storeDir, this.name, downloadListener);
        }
        downloader.start();
    }

    @Override
    public void stop() {
        // Same status as pause; the two differ only in which downloader method runs.
        status = DownloadStatus.ONHOLD;
        if (downloader != null)
            downloader.stop();
        saveProgress();
    }

    @Override
    public void delete() {
        status = DownloadStatus.DELETED;
        // Listeners hear of the delete first, while the listener list still exists.
        for (DownloadListener listener : listeners) {
            listener.onDelete(fileId, url, name);
        }
        if (downloader != null) {
            // The listener is detached before stop, so callbacks caused by stopping no longer
            // reach this object.
            downloader.setOnDownloadListener(null);
            downloader.stop();
            downloader.removeTmpFile();
            downloader = null;
        }
        File destFile = new File(buildFilePath(url, name));
        if (destFile.exists()) {
            destFile.delete();
        }
        SharedPreferences times = context.getSharedPreferences("mp4progressTitle", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = times.edit();
        // Saved progress is keyed by name, so this clears the entry for every download sharing the
        // name.
        editor.remove(progressKey);
        editor.commit();

        // progress already posted by the downloader must not run on the cleared fields
        handler.removeCallbacksAndMessages(null);
        // Dropping these releases the references to the context, thread and listeners.
        listeners.clear();
        listeners = null;
        ownerThread = null;
        handler = null;
        context = null;

    }

    @Override
    public FileType getFileType() {
        return FileType.MP4;
    }

    @Override
    public String getStoreName() {
        return name;
    }

    @Override
    public float getProgress() {
        return progress;
    }

    @Override
    public DownloadStatus getStatus() {
        return status;
    }

    @Override
    public Object getOtherInfo() {
        return null;
    }

    /**
     * Each callback wraps its work in a Runnable. The Runnable runs directly when the callback is
     * already on ownerThread and is otherwise posted to handler.
     */
    private GalmevelDownloader.OnDownloadListener downloadListener = new GalmevelDownloader.OnDownloadListener() {

        @Override
        public void onStart(String downloadUrl, String fileName) {
            Runnable r = new Runnable() {
                @Override
                public void run() {
                    for (DownloadListener listener : listeners) {
                        listener.onStart(fileId, GalmevelFileDownloader.this.url, storeDir, name);
                    }
                }
            };
            if (Thread.currentThread() != ownerThread) {
                handler.post(r);
            } else {
                r.run();
            }
        }

        @Override
        public void onError(int errorCode, final String errorInfo, final String downloadUrl) {

            final DownloadListener.Error error;
            // Downloader error codes map to DownloadListener.Error; any other code reaches
            // listeners as a null error.
            switch (errorCode) {
                case GalmevelDownloader.ERROR_IO_EXCEPTION:
                    error = DownloadListener.Error.IO_EXCEPTION;
                    break;
                case GalmevelDownloader.ERROR_FILE_NOT_FOUND_EXCEPTION:
                    error = DownloadListener.Error.FILE_NOT_FOUND_EXCEPTION;
                    break;
                case GalmevelDownloader.ERROR_MALFORMED_URL_EXCEPTION:
                    error = DownloadListener.Error.MALFORMED_URL_EXCEPTION;
                    break;
                default:
                    error = null;
            }

            Runnable r = new Runnable() {
                @Override
                public void run() {
                    // Status changes inside the Runnable, so it is written on the owner thread
                    // with the listener calls.
                    status = DownloadStatus.ERROR;
                    for (DownloadListener listener : listeners) {
                        listener.onError(fileId, error, errorInfo, downloadUrl, name);
                    }
                }
            };
            if (Thread.currentThread() != ownerThread) {
                handler.post(r);
            } else {
                r.run();
            }
        }

        @Override
        public void onDownloaded(final int readed, final int contentLength, String downloadUrl) {

            Runnable r = new Runnable() {
                @Override
                public void run() {
                    // Progress is readed over contentLength as a percentage, so readed 300 and
                    // contentLength 1200 give 25.0. A contentLength of zero or less keeps the
                    // previous progress, but it is still saved and reported.
                    if (contentLength > 0) {
                        progress = (float) (100.0 * ((double) readed/contentLength));
                    }
                    saveProgress();
                    for (DownloadListener listener : listeners) {
                        listener.onProgressUpdate(fileId, url, progress);
                    }
                }
            };
            if (Thread.currentThread() != ownerThread) {
                handler.post(r);
            } else {
                r.run();
            }
        }

        @Override
        public void onDownloadCompleted(int readed, String downloadUrl, String directory, String fileName) {
            Runnable r = new Runnable() {
                @Override
                public void run() {
                    // readed and the file details are not used; completion always sets progress to
                    // 100.
                    markComplete();
                }
            };
            if (Thread.currentThread() != ownerThread) {
                handler.post(r);
            } else {
                r.run();
            }
        }
    };

    /**
     * The path of name in storeDir, which may or may not end with a separator. url is only
     * checked for emptiness.
     */
    private String buildFilePath(String url, String name) {
        // A null path means the target cannot be located.
        if (TextUtils.isEmpty(name) || TextUtils.isEmpty(url)) {
            return null;
        }
        return new File(this.storeDir, name).getPath();
    }

    @Override
    public long getId() {

        // The id given to the constructor.
        return fileId;
    }

}
