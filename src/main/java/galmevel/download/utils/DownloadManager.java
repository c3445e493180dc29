/*
 * Keeps one process-wide map of file downloaders keyed by id, backed by a DownloaderInfoDao table
 * so that downloads survive restarts. Callers get the singleton with getInstance(Context), can
 * reload saved rows with readDownloadInfo, then start downloads whose type is chosen from the URL
 * suffix. Pause, resume, stop, delete and the per-id listener methods look up the map by id and
 * pass the call to the matching FileDownloader. Every downloader it creates also gets
 * internalListener, which sends delayed error callbacks to the single global listener. The stored
 * sub path is static state that Info reads to build relative paths.
 */
package galmevel.download.utils;

import android.content.Context;
import android.database.Cursor;
import android.os.Handler;

import galmevel.download.utils.FileDownloader.DownloadListener;
import galmevel.download.utils.FileDownloader.FileType;
import galmevel.out.GalmevelFileDownloader;
import galmevel.out.DownloaderInfoDao;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.Locale;

public class DownloadManager {
    private static final String TAG = DownloadManager.class.getSimpleName();

    /**
     * Set only by getInstance(Context); the no-argument getInstance returns null until that has
     * run once.
     */
    private static DownloadManager instance;
    private DownloaderInfoDao storage;
    static private boolean customized = false;
    private Context context;
    /**
     * Default relative directory for downloads, replaced at most once by setStoredPath.
     */
    static private String storedSubPath = "iShiPin";
    /**
     * Live downloaders keyed by their getId(), so there is at most one per id.
     */
    private HashMap<Long, FileDownloader> downloaders;
    private DownloadListener globalListener;
    /**
     * A Handler built with no Looper argument binds to the Looper of the constructing thread, so
     * delayed error callbacks run on that thread.
     */
    private Handler handler = new Handler();

    public static DownloadManager getInstance() {
        return instance;
    }

    public static DownloadManager getInstance(Context context) {
        if (instance == null) {
            // Double-checked locking, so concurrent first calls build only one manager.
            synchronized (DownloadManager.class) {
                if (instance == null)
                    instance = new DownloadManager(context);
            }
        }
        return instance;
    }

    private DownloadManager(Context context) {
        this.context = context;
        downloaders = new HashMap<Long, FileDownloader>();
        storage = new DownloaderInfoDao(context);
    }

    /**
     * Maps a FileType to its concrete downloader; both current enum values have a case.
     */
    private FileDownloader createDownloader(FileType type, String url,
                                            long id, String name, String storeDir, String imageUrl) {
        FileDownloader rst = null;
        switch (type) {
            case M3U8:
                rst = new M3u8Downloader(context, url, id, name, storeDir, imageUrl);
                break;
            case MP4:
                rst = new GalmevelFileDownloader(context,
                        url, id, name, storeDir, imageUrl);
                break;
        }

        return rst;
    }

    /**
     * Rebuilds downloaders from every stored row. The type column holds a FileType ordinal, so 0
     * gives M3U8, 1 gives MP4, and out-of-range values are skipped. Rows whose id is already in
     * the map are ignored, so a second call adds nothing. The result is always true.
     */
    public boolean readDownloadInfo() {
        Cursor cursor = storage.queryAll();
        while (cursor.moveToNext()) {
            String imageUrl = cursor.getString(cursor
                    .getColumnIndex("imgUrl"));
            String name = cursor.getString(cursor.getColumnIndex("name"));
            String storeDir = cursor.getString(cursor
                    .getColumnIndex("storeDir"));
            int type = cursor.getInt(cursor.getColumnIndex("type"));
            String url = cursor.getString(cursor.getColumnIndex("url"));
            long id = cursor.getLong(cursor.getColumnIndex("id"));

            FileType[] fileTypes = FileType.values();

            FileDownloader downloader = null;

            if (type >= 0 && type < fileTypes.length)
                downloader = createDownloader(fileTypes[type], url, id, name, storeDir, imageUrl);

            // Reloaded entries are registered and given internalListener, but download() is not
            // called on them here.
            if (downloader != null && !downloaders.containsKey(downloader.getId())) {
                downloaders.put(downloader.getId(), downloader);
                downloader.addDownloadListener(internalListener);
            }
        }

        cursor.close();
        return true;
    }

    /**
     * Rejects a null URL or an id of zero or below. The type comes from a case-sensitive suffix
     * check against the lower-cased enum name, so ".../a.mp4" gives MP4, ".../a.m3u8" gives M3U8,
     * and ".../A.MP4" or any other ending returns false.
     */
    public boolean download(String url, long id, String storeDir, String name, String imageUrl) {
        if (url == null || id <= 0)
            return false;

        FileType type = null;

        Locale locale = Locale.getDefault();
        if (url.endsWith(FileType.MP4.name().toLowerCase(locale)))
            type = FileType.MP4;
        else if (url.endsWith(FileType.M3U8.name().toLowerCase(locale)))
            type = FileType.M3U8;

        if (type == null)
            return false;

        // An id that is already registered counts as success without touching storage or starting
        // anything.
        if (downloaders.containsKey(id)) {
            return true;
        } else {
            FileDownloader downloader = createDownloader(type, url, id, name, storeDir, imageUrl);
            if (downloader != null) {
                // Upsert keyed on URL: an existing row with the same URL is updated, otherwise a
                // new row is inserted.
                Cursor resultCursor = storage.queryByUrl(downloader.getUrl());
                if (resultCursor.moveToFirst()) {
                    storage.update(downloader);
                } else {
                    storage.insert(downloader);
                }
                resultCursor.close();

                // The listener is attached before download() so that events sent from the start
                // are seen.
                downloader.addDownloadListener(internalListener);
                downloader.download();
                downloaders.put(downloader.getId(), downloader);
                return true;
            }
        }

        return false;
    }

    DownloadListener internalListener = new DownloadListener() {

        @Override
        public void onStart(long id, String url, String storeDir, String name) {

        }

        @Override
        public void onProgressUpdate(long id, String url, float percent) {


        }

        // Shared across calls; it holds the last scheduled error so that the next error can cancel
        // it.
        private Runnable pendingError;

        @Override
        public void onError(final long id, final Error failReason, final String errorInfo,
                            final String url, final String name) {

            // Cancels an error that is still waiting, so during each two-second window only the
            // latest error reaches the global listener, whatever download it came from.
            handler.removeCallbacks(pendingError);

            // Errors are forwarded to the global listener after a delay; a newer error replaces a pending one
            pendingError = new Runnable() {

                @Override
                public void run() {

                    // globalListener is read when the runnable fires, not when the error happened,
                    // so a listener removed in between gets nothing.
                    if (globalListener != null) {
                        // Strips only the last extension before forwarding: "clip.v2.mp4" becomes
                        // "clip.v2", and "clip" stays as it is.
                        String realFileName = name;
                        if (realFileName.contains(".")) {
                            realFileName = realFileName.substring(0, realFileName.lastIndexOf("."));
                        }
                        globalListener.onError(id, failReason, errorInfo, url, realFileName);
                    }
                }
            };

            // Delay of 2 * 1000 = 2000 ms.
            handler.postDelayed(pendingError, 2 * 1000);


        }

        @Override
        public void onDelete(long id, String url, String name) {

        }

        @Override
        public void onComplete(long id, String url, String storeDir, String name) {

        }
    };

    /**
     * 设置下载视频存储的相对路径，必须第一时间调用,文件存储路径:storedSubPath.
     *
     * @param storedSubPath 存储下载视频的相对路径 ，请传入英文路径。
     */
    public static void setStoredPath(String storedSubPath) {
        // Only the first call takes effect and later calls are ignored, so it has to run before
        // any path is read.
        if (!customized) {
            DownloadManager.storedSubPath = storedSubPath;
            customized = true;
        }
    }

    /**
     * Returns the custom path if one was set, else the default "iShiPin".
     */
    public static String getStoredSubPath() {
        if (!customized) {
            String tag = TAG;
        } else {
            String tag = TAG;
            String message = "已经自定义了目录:" + DownloadManager.storedSubPath;
        }
        return DownloadManager.storedSubPath;
    }

    public void pause(long id) {
        if (downloaders.containsKey(id))
            downloaders.get(id).pause();
    }

    public void pauseAll() {
        for (FileDownloader d : downloaders.values()) {
            d.pause();
        }
    }

    public void resume(long id) {
        if (downloaders.containsKey(id))
            downloaders.get(id).resume();
    }

    public void resumeAll() {
        for (FileDownloader d : downloaders.values()) {
            d.resume();
        }
    }

    public void stop(long id) {
        if (downloaders.containsKey(id))
            downloaders.get(id).stop();
    }

    public void stopAll() {
        for (FileDownloader d : downloaders.values()) {
            d.stop();
        }
    }

    /**
     * Removes the stored row by URL, deletes the files, then drops the map entry so that download
     * can reuse the id.
     */
    public void delete(long id) {
        if (downloaders.containsKey(id)) {
            FileDownloader fd = downloaders.get(id);
            storage.deleteByUrl(fd.getUrl());
            fd.delete();
            downloaders.remove(id);
        }
    }

    /**
     * Clearing the values() view also empties the underlying HashMap, so the manager ends with no
     * downloaders.
     */
    public void deleteAll() {
        Collection<FileDownloader> dloaders = downloaders.values();
        for (FileDownloader d : dloaders) {
            d.delete();
            storage.deleteByUrl(d.getUrl());
        }
        dloaders.clear();
    }

    public Info getDownloadInfo(long id) {
        if (downloaders.containsKey(id)) {
            return toInfo(downloaders.get(id));
        }
        return null;
    }

    /**
     * Copies the downloader's current values into a new Info; later progress does not show in it.
     */
    private static Info toInfo(FileDownloader d) {
        Info info = new Info();
        info.setName(d.getName());
        info.setStoreName(d.getStoreName());
        info.setProgress(d.getProgress());

        info.setUrl(d.getUrl());
        info.setStoreDir(d.getStoreDir());
        info.setImageUrl(d.getImageUrl());
        info.setStatus(d.getStatus());
        info.setId(d.getId());

        return info;
    }

    /**
     * Order follows HashMap iteration, not the order in which downloads were added.
     */
    public ArrayList<Info> getAllDownloads() {
        ArrayList<Info> lst = new ArrayList<Info>();
        Collection<FileDownloader> dloaders = downloaders.values();
        for (FileDownloader d : dloaders) {
            lst.add(toInfo(d));
        }
        return lst;
    }

    /**
     * Unknown ids are silently ignored, as in pause, resume and stop.
     */
    public void addListener(long id, DownloadListener listener) {
        if (downloaders.containsKey(id))
            downloaders.get(id).addDownloadListener(listener);
    }

    public void removeListener(long id, DownloadListener listener) {
        if (downloaders.containsKey(id))
            downloaders.get(id).removeDownloadListener(listener);
    }

    /**
     * Holds only one global listener; each call replaces the previous one.
     */
    public void addGlobalListener(DownloadListener listener) {
        globalListener = listener;
    }

    public void removeGlobalListener() {
        globalListener = null;
    }

    public boolean isEmpty() {
        return downloaders.isEmpty();
    }

    public boolean contains(long id) {
        return downloaders.containsKey(id);
    }
}
