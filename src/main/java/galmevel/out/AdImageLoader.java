/*
 * Loads images by url through three tiers: an in-memory map checked on the caller's thread, a disk
 * directory indexed by url and checked on a LoadTask's worker thread, and a network request whose
 * result comes back through downloadListener. Disk and network hits are put into memory and may be
 * rounded. They are then handed to the BitmapCallback and drawn on the target view only if that
 * view still carries a TaskDrawable for the same task. A null CacheConfig turns the memory or disk
 * tier off, and a null networkManager turns the network tier off. release() saves the url-to-file
 * index and turns the disk tier off.
 */
package galmevel.out;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.os.Handler;
import android.view.View;
import android.widget.ImageView;

import galmevel.base.util.NetworkManager;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;

/**
 * 网络图片加载器.
 */
public final class AdImageLoader {
    /**
     * 短期缓存配置.
     */
    private CacheConfig memoryConfig;

    /**
     * 短期缓存规则.
     */
    private ArrayList<String> lruKeys;

    /**
     * 短期缓存.
     */
    private HashMap<String, Bitmap> memoryCache;

    /**
     * 图片 URL 到文件名的映射表.
     */
    public HashMap<String, String> fileIndex;

    /**
     * 长期缓存管理器.
     */
    public FileCacheManager diskCache;

    /**
     * 长期缓存配置.
     */
    public CacheConfig diskConfig;

    /**
     * 网络管理器实例.
     */
    public NetworkManager networkManager;

    /**
     * 下载监听器.
     */
    NetworkManager.RequestCallback downloadListener = new NetworkManager.RequestCallback() {

        // Runs when a network request finishes. A null or empty result decodes to no bitmap, so
        // only the callback hears null. The disk copy is written from the raw bytes, not from the
        // rounded bitmap.
        @Override
        public final void onResult(final NetworkManager.Request req, byte[] result) {
            // 将图片数据解码为 Bitmap 对象.
            Bitmap tmpBitmap = (result != null && result.length > 0) ?
                    BitmapFactory.decodeByteArray(result, 0, result.length) : null;
            // The payload is the LoadRequest attached in getFromNetwork. Without one the image is
            // still written to disk, but nobody is notified.
            final LoadRequest request = (req.payload != null) ? (LoadRequest)req.payload : null;

            // 如果开启了长期缓存，则把下载的图片存入长期缓存.
            if (diskConfig != null && tmpBitmap != null) {
                // 从 url 中提取最后一级作为文件名.
                int pos = req.url.lastIndexOf("/");
                // Example: "img/ad/c.png" has its last slash at 6, so fileName is "c.png". With no
                // slash (pos is -1), or with a slash only at index 0, the whole url is used as the
                // name. When no storage is set, the space check is skipped and the write is tried
                // anyway.
                String fileName = (pos > 0 && pos < req.url.length()) ?
                        req.url.substring(pos + 1) : req.url;
                // 有存储设备时先检查空间是否足够.
                if (fileName != null && (diskCache.storage == null
                        || FileCacheManager.ensureStorage(result.length, diskCache.directory, diskCache.storage))) {
                    // 保存图片并记录其文件名.
                    if (FileCacheManager.writeFile(diskCache.directory + fileName, result)) {
                        // The index entry is added only after the write succeeds, so a failed
                        // write leaves no entry for fetchFromCache to follow.
                        fileIndex.put(req.url, fileName);
                    }
                }
            }

            if (request != null) {
                if (tmpBitmap != null) {
                    // The bitmap goes into memory before rounding, so the memory copy is always
                    // the unrounded one.
                    putToMemory(req.url, tmpBitmap);

                    // 圆角图片处理.
                    if (request.roundCorners) {
                        // Rounding uses the request's own cornerRadius, and both the callback and
                        // the view below get the rounded bitmap.
                        tmpBitmap = BitmapUtil.toRoundCorner(tmpBitmap, request.cornerRadius);
                    }

                    // 回调通知加载结果.
                    if (request.callback != null) {
                        // The callback runs on whatever thread delivers onResult, before the view
                        // is updated.
                        request.callback.onBitmapLoaded(tmpBitmap);
                    }

                    // 加载到目标视图上.
                    final Bitmap loaded = tmpBitmap;
                    // targetView is a weak reference, so a view that has already been collected
                    // gives null here and nothing is posted.
                    final View view = request.targetView != null ? request.targetView.get() : null;
                    final Handler handler = (view != null) ? view.getHandler() : null;
                    // The view is only touched through its own handler. A view with no handler
                    // gets nothing, though the callback has already fired.
                    if (handler != null) {
                        handler.post(new Runnable() {
                            @Override
                            public final void run() {
                                // The reference is read again inside the runnable because the view
                                // may have been collected, or given another drawable, between
                                // posting and running.
                                if (request.targetView != null && loaded != null) {
                                    View view = request.targetView.get();
                                    // When the target is an ImageView filled directly, its image
                                    // drawable holds the TaskDrawable; otherwise the view's
                                    // background holds it. The same choice decides where the
                                    // bitmap is set below.
                                    boolean imageView = request.isImageView && request.fitToView;
                                    Drawable drawable = (view != null) ? (imageView) ?
                                            ((ImageView)view).getDrawable() : view.getBackground() : null;
                                    LoadTask tmp = (drawable instanceof TaskDrawable) ?
                                            ((TaskDrawable)drawable).getTask() : null;
                                    // Draws only when the view still carries a TaskDrawable for
                                    // this very task. A view reused for another url holds a
                                    // different task and is left alone.
                                    if (request.task == tmp && view != null) {
                                        if (request.isImageView && request.fitToView) {
                                            ((ImageView)view).setImageBitmap(loaded);
                                        } else {
                                            view.setBackgroundDrawable(new BitmapDrawable(loaded));
                                        }
                                    }
                                }
                            }
                        });
                    }
                } else if (request.callback != null) {
                    // A failed decode, such as an empty body or bytes that are not an image,
                    // reports null to the callback, and the view keeps what it already shows.
                    request.callback.onBitmapLoaded(null);
                }
            }
        }
    };

    /**
     * 保存本地缓存配置.
     * @param index
     * @param fileName
     * @return
     */
    private static boolean saveIndex(HashMap<String, String> index, String fileName) {
        // Writes one "url fileName" line per entry and overwrites the file. Entries with a null
        // key or value are skipped. Returns false only if writing throws.
        BufferedWriter writer = null;

        try {
            writer = new BufferedWriter(new FileWriter(fileName, false));
            Iterator<String> it = index.keySet().iterator();
            while (it.hasNext()) {
                // If another thread changes the map during this loop, HashMap's iterator throws;
                // the catch below turns that into a false return.
                String key = it.next(), value = index.get(key);
                if (key != null && value != null) {
                    // Example: url "a/b.png" mapped to "b.png" writes the line "a/b.png b.png",
                    // which loadIndex splits back apart on the space.
                    writer.write(key + " " + value);
                    writer.newLine();
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        } finally {
            if (writer != null) {
                try {
                    // Errors from flush or close are only logged and do not change the result.
                    writer.flush();
                    writer.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }

        return true;
    }

    /**
     * 读取本地缓存配置.
     * @param fileName 索引文件名.
     * @return 索引条目的集合.
     */
    public static HashMap<String, String> loadIndex(String fileName) {
        // Reads the format saveIndex writes. Lines starting with # are skipped. Only lines that
        // split into exactly two space-separated parts are kept, so a url containing a space is
        // dropped. Any read error stops parsing and returns what was read so far, and a missing
        // file gives an empty map.
        HashMap<String, String> index = new HashMap<String, String>(5);
        BufferedReader reader = null;

        try {
            reader = new BufferedReader(new FileReader(fileName));
            String line = null;
            final String SPLIT = " ";

            while ((line = reader.readLine()) != null) {
                if (line.charAt(0) == '#') {
                    // 以 # 开头的行为注释行，忽略.
                    continue;
                }

                String[] parts = line.split(SPLIT);
                // Example: "a/b.png b.png" gives two parts and is kept, while "a b/c.png c.png"
                // gives three parts and is dropped.
                if (parts != null && parts.length == 2) {
                    // When a url appears on several lines, the last line's file name wins, because
                    // put replaces the earlier value.
                    index.put(parts[0], parts[1]);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (reader != null) {
                try {
                    reader.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }

        return index;
    }

    /**
     * 关闭图片加载器.
     */
    public final void release() {
        // 保存磁盘缓存配置.
        if (diskConfig != null) {
            // The index lives in directory + ".images", as the CacheConfig comment says. Clearing
            // diskConfig afterwards makes fetchFromCache and the disk write in onResult do
            // nothing.
            saveIndex(fileIndex, diskConfig.directory + ".images");
            // diskConfig is cleared only after saving, because the save needs its directory. When
            // diskConfig is already null, release saves nothing and clears nothing.
            diskConfig = null;
            diskCache = null;
            // fileIndex is a public field and may be null here, so it is checked before it is
            // cleared.
            if (fileIndex != null) {
                fileIndex.clear();
            }
        }
    }

    /**
     * 读取网络图片.
     * @param url 网络图片的源地址.
     * @param callback BitmapCallback 接口实现，用于通知加载结果.
     */
    public final void loadImage(String url, BitmapCallback callback) {
        // Both arguments are required. A memory hit calls back at once on the caller's thread; a
        // miss starts a LoadTask and calls back later.
        if (url == null || callback == null) {
            throw new IllegalArgumentException("arg is null.");
        }

        // 先从缓存中读取图片，如果有，就直接触发 callback.
        Bitmap bitmap = getFromMemory(url);
        // A memory hit skips rounding and view drawing, and the callback gets the stored,
        // unrounded bitmap.
        if (bitmap != null) {
            callback.onBitmapLoaded(bitmap);
        } else {
            // 创建任务，并加入队列.
            LoadRequest request = new LoadRequest();
            // Only url and callback are set, so tasks started here never round corners and have no
            // target view; in that case onPostExecute and the network path only call back.
            request.callback = callback;
            request.url = url;

            LoadTask task = new LoadTask(request);
            // execute() is called with no params, because doInBackground reads the request instead
            // of its params.
            task.execute();
        }
    }

    /**
     * 读取网络图片异步任务.
     */
    final class LoadTask extends AsyncTask {
        private LoadRequest request = null;

        /**
         * Links itself into the request, so a TaskDrawable on a view can be matched against the
         * task that owns the load.
         */
        public LoadTask(LoadRequest request) {
            this.request = request;

            // 把当前任务设置给 request，外部会通过该关联关系识别多个同时执行的任务.
            this.request.task = this;
        }

        @Override
        protected final Object doInBackground(Object[] params) {
            Bitmap bitmap = null;

            // A disk hit is decoded on the worker thread, and its callback fires from that thread.
            // On a miss null is returned, and delivery happens later through downloadListener.
            if (request.url == null) {
            } else if ((bitmap = fetchFromCache(request.url)) != null) {
                // 如果在缓存中命中，则回调通知.
                putToMemory(request.url, bitmap);
                if (request.roundCorners) {
                    bitmap = BitmapUtil.toRoundCorner(bitmap, 15f);
                }

                if (request.callback != null) {
                    request.callback.onBitmapLoaded(bitmap);
                }
            } else {
                getFromNetwork(request.url, request);
            }

            return bitmap;
        }

        @Override
        protected final void onPostExecute(Object o) {
            // o is null both on a miss and when the url is null, so the instanceof test gives null
            // without a cast error.
            Bitmap bitmap = (o instanceof Bitmap) ? (Bitmap)o : null;
            // Only disk hits arrive here with a bitmap; network results are drawn by
            // downloadListener instead.
            if (request.targetView != null && bitmap != null) {
                // This is the same TaskDrawable check as in the network path. It runs here on the
                // main thread, where AsyncTask delivers onPostExecute.
                View view = request.targetView.get();
                boolean imageView = request.isImageView && request.fitToView;
                Drawable drawable = (view != null) ? (imageView) ?
                        ((ImageView)view).getDrawable() : view.getBackground() : null;
                LoadTask tmp = (drawable instanceof TaskDrawable) ?
                        ((TaskDrawable)drawable).getTask() : null;

                // 如果 view 上附加的任务为本任务，则刷新 view.
                if (request.task == tmp && view != null) {
                    if (request.isImageView && request.fitToView) {
                        ((ImageView)view).setImageBitmap((Bitmap)bitmap);
                    } else {
                        view.setBackgroundDrawable(new BitmapDrawable(bitmap));
                    }
                }
            }
        }
    }

    /**
     * 读取磁盘如果图片.
     * @param url 网络图片的源地址.
     * @return 读取到的图片位图.
     */
    private Bitmap fetchFromCache(String url) {
        // Returns null when disk caching is off, the url is empty, the url has no index entry, or
        // the file cannot be read or decoded.
        if (diskConfig == null) {
            return null;
        } else if (url != null && url.length() != 0) {
            Bitmap bitmap = null;
            // fileIndex is keyed by the full url and holds the bare file name that onResult wrote
            // under diskCache.directory.
            String fileName = fileIndex.get(url);

            if (fileName != null && fileName.length() > 0) {
                // 读取图片数据.
                byte[] data = diskCache.get(fileName);
                if (data != null) {
                    bitmap = BitmapFactory.decodeByteArray(data, 0, data.length);
                }
            }

            return bitmap;
        } else {
            return null;
        }
    }

    /**
     * 内存图片缓存读写操作.
     */
    private synchronized Bitmap getFromMemory(String url) {
        // With no memory config the memory cache is off and every lookup misses.
        if (memoryConfig == null) {
            return null;
        } else {
            // memoryCache is not synchronized itself. Every access goes through these two
            // synchronized methods.
            return memoryCache.get(url);
        }
    }

    /**
     * Synchronized with getFromMemory because puts come from the LoadTask worker thread and from
     * the network callback, while gets run on loadImage's thread.
     */
    final synchronized void putToMemory(String url, Bitmap bitmap) {
        if (memoryConfig != null) {
            // Once the key list holds maxSize entries, its oldest key and that key's bitmap are
            // dropped before the new one is added. Keys stay in insertion order: reads never move
            // them, and a repeated url is appended again.
            if (lruKeys.size() >= memoryConfig.maxSize && lruKeys.size() > 0) {
                // Example: with maxSize 2 and keys [a, b], adding c removes a and its bitmap,
                // leaving [b, c]. With maxSize 0 the size > 0 test lets the first put through, and
                // each later put evicts first, so at most one bitmap is kept.
                memoryCache.remove(lruKeys.remove(0));
            }

            lruKeys.add(url);
            memoryCache.put(url, bitmap);
        }
    }

    /**
     * 从网络读取图片.
     * @param url
     */
    private void getFromNetwork(String url, LoadRequest request) {
        // 如果没有启用网络，则返回.
        if (networkManager == null) {
            // Without a network manager the request fails at once with a null bitmap.
            if (request.callback != null) {
                // This null callback fires on the LoadTask's worker thread, because getFromNetwork
                // is called from doInBackground.
                request.callback.onBitmapLoaded(null);
            }
            return;
        }

        // 根据 url 向网络管理器提交任务.
        if (url != null && url.length() > 0) {
            // The LoadRequest travels as payload so onResult can reach its callback and view. An
            // empty url posts nothing, and its callback is never called.
            NetworkManager.Request req = new NetworkManager.Request(url, downloadListener);
            req.payload = request;
            networkManager.postRequest(req);
        }
    }

    /**
     * 异步加载请求结构.
     */
    static final class LoadRequest {
        String url; // 图片 url.
        BitmapCallback callback; // 加载结果回调.
        boolean isImageView; // 所指向的 View 是否为 ImageView.
        boolean roundCorners; // 是否显示圆角.
        float cornerRadius; // 圆角半径.
        boolean fitToView; // 是否把位图直接填充到 View 上.
        WeakReference<View> targetView; // 指向显示图片的 View.
        LoadTask task; // 关联的 LoadTask.
    }

    /**
     * 图片加载结果回调接口.
     */
    public interface BitmapCallback {
        /**
         * 如果图片成功加载，则 bitmap 将指向具体的图片，否则为 null.
         * @param bitmap
         */
        void onBitmapLoaded(Bitmap bitmap);
    }

    /**
     * 持有加载任务引用的 Drawable.
     * @see BitmapDrawable
     */
    static final class TaskDrawable extends BitmapDrawable {
        /**
         * Held weakly so a drawable left on a view does not keep its task alive. getTask returns
         * null once the task is collected.
         */
        private WeakReference<LoadTask> task;
        TaskDrawable(LoadTask task) {
            this.task = new WeakReference<LoadTask>(task);
        }
        public final LoadTask getTask() {
            return task.get();
        }
    }

    /**
     * 图片缓存配置。可用于长期缓存，也可用于短期缓存.
     */
    public static final class CacheConfig {
        /**
         * 用于长期缓存.
         * 索引保存在该路径加 .images 的文件中.
         */
        public String directory;

        /**
         * 用于短期缓存，该字段保存短期缓存最多可以容纳的图片个数.
         */
        public long maxSize;

        public long expireTime = Long.MAX_VALUE;

        public long lastAccess;

        /**
         * 构造具有最大容量限制的缓存配置对象.
         * @param maxSize
         */
        public CacheConfig(long maxSize) {
            this.maxSize = maxSize;
            this.lastAccess = Long.MAX_VALUE;
        }
    }
}
