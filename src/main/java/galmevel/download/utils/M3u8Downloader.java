/*
 * Downloads an HLS stream. The playlist at url is fetched and each segment URI is resolved against
 * it. The playlist is then saved in the folder with those lines replaced by local names, and the
 * missing segments are fetched one by one. A single worker thread does all network and file work,
 * and post hands listener calls and field updates back to the constructing thread. pause only
 * raises a volatile flag that the worker reads between segments, and the worker's last posted step
 * decides between error, completion and a restart.
 */
package galmevel.download.utils;

import android.content.Context;
import android.os.Handler;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.ArrayList;

/**
 * HLS download: the playlist and its segments go into the folder name in storeDir, the
 * playlist rewritten to name the segments by their local file names. Progress is the share of
 * segments on disk, so it is read back from the folder after a restart.
 */
public class M3u8Downloader extends FileDownloader {

    /**
     * The constructor creates this on the thread that builds the downloader, which therefore needs
     * a Looper. delete sets it to null, so later posts from the worker are dropped.
     */
    private Handler handler;

    private Thread ownerThread;

    private DownloadStatus status;

    private long fileId;

    /**
     * The percent of segments on disk, from 0 to 100; it is seeded from disk and otherwise written
     * only on the owner thread.
     */
    private float progress;

    /**
     * Non-null while a DownloadTask is alive; the task's last posted step clears it, so start does
     * not launch a second worker meanwhile.
     */
    private Thread worker;

    /**
     * Volatile because callers write it while the worker thread reads it between segments.
     */
    private volatile boolean paused;

    public M3u8Downloader(Context context, String url, long id, String name, String storeDir, String imageUrl) {
        super(context, url, id, name, storeDir, imageUrl);
        // As in GalmevelFileDownloader, listener work is posted back to the constructing thread.
        ownerThread = Thread.currentThread();
        handler = new Handler();
        status = DownloadStatus.READY;
        fileId = id;
        progress = countProgress();
    }

    private File getFolder() {
        return new File(storeDir, name);
    }

    private String getPlaylistName() {
        // The query is cut off and the last path segment kept, so /v/index.m3u8?t=1 gives
        // index.m3u8, the name of the saved playlist.
        String path = url;
        if (path.indexOf('?') >= 0)
            path = path.substring(0, path.indexOf('?'));
        return path.substring(path.lastIndexOf('/') + 1);
    }

    /**
     * Reads the saved playlist and counts its segments on disk; 0 when no playlist is saved.
     */
    private float countProgress() {
        File playlist = new File(getFolder(), getPlaylistName());
        if (!playlist.exists())
            return 0;
        int total = 0, done = 0;
        try {
            BufferedReader reader = new BufferedReader(new InputStreamReader(new FileInputStream(playlist), "UTF-8"));
            String line;
            while ((line = reader.readLine()) != null) {
                line = line.trim();
                // Blank lines and # tags are skipped, and every other line of the saved copy is
                // already a local segment name. Example: four such lines with three files present
                // give 75.
                if (line.length() == 0 || line.startsWith("#"))
                    continue;
                total++;
                if (new File(getFolder(), line).exists())
                    done++;
            }
            reader.close();
        } catch (IOException e) {
            return 0;
        }
        return total == 0 ? 0 : (float) (100.0 * done / total);
    }

    @Override
    public void download() {
        // A complete folder reports onComplete at once, on the calling thread, without starting a
        // worker.
        if (countProgress() >= 100) {
            markComplete();
        } else {
            start();
        }
    }

    private void start() {
        // paused is cleared before the worker check. A worker still inside its loop simply carries
        // on, and one that has already left the loop restarts from its last step, because status
        // is DOWNLOADING.
        status = DownloadStatus.DOWNLOADING;
        paused = false;
        if (worker == null) {
            worker = new Thread(new DownloadTask());
            worker.start();
        }
    }

    private void markComplete() {
        status = DownloadStatus.COMPLETE;
        progress = 100;
        for (DownloadListener listener : listeners) {
            listener.onComplete(fileId, url, storeDir, name);
        }
    }

    @Override
    public void pause() {
        // The worker finishes the segment in progress before it sees the flag, and the files on
        // disk are kept for resume.
        status = DownloadStatus.ONHOLD;
        paused = true;
    }

    @Override
    public void resume() {
        start();
    }

    @Override
    public void stop() {
        pause();
    }

    @Override
    public void delete() {
        status = DownloadStatus.DELETED;
        paused = true;
        for (DownloadListener listener : listeners) {
            listener.onDelete(fileId, url, name);
        }
        File folder = getFolder();
        // Only files directly inside the folder are removed; the folder itself is then deleted,
        // which works only once it is empty.
        File[] files = folder.listFiles();
        if (files != null) {
            for (File f : files) {
                f.delete();
            }
        }
        folder.delete();

        // Nulling the listeners and the handler makes later posts from a running worker drop out
        // or return early.
        listeners.clear();
        listeners = null;
        ownerThread = null;
        handler = null;
        context = null;
    }

    @Override
    public FileType getFileType() {
        return FileType.M3U8;
    }

    @Override
    public String getStoreName() {
        // The playlist path relative to storeDir, for example name/index.m3u8.
        return name + "/" + getPlaylistName();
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

    @Override
    public long getId() {
        return fileId;
    }

    private void post(Runnable r) {
        // Off the owner thread the runnable is queued, and once delete has cleared the handler it
        // is dropped.
        if (Thread.currentThread() != ownerThread) {
            Handler h = handler;
            if (h != null)
                h.post(r);
        } else {
            r.run();
        }
    }

    private static InputStream open(String address) throws IOException {
        HttpURLConnection conn = (HttpURLConnection) new URL(address).openConnection();
        conn.setConnectTimeout(5000);
        conn.setReadTimeout(10000);
        // getResponseCode makes the connection, and any status other than 200 becomes a
        // FileNotFoundException, reported as FILE_NOT_FOUND_EXCEPTION.
        int code = conn.getResponseCode();
        if (code != HttpURLConnection.HTTP_OK) {
            conn.disconnect();
            throw new FileNotFoundException(address + ": HTTP " + code);
        }
        return conn.getInputStream();
    }

    /**
     * The worker thread's body: it fetches and rewrites the playlist, saves it, fetches the
     * missing segments, then posts one final step.
     */
    private class DownloadTask implements Runnable {

        @Override
        public void run() {
            post(new Runnable() {
                @Override
                public void run() {
                    if (listeners != null)
                        for (DownloadListener listener : listeners) {
                            listener.onStart(fileId, url, storeDir, name);
                        }
                }
            });
            DownloadListener.Error error = null;
            String errorInfo = null;
            boolean finished = false;
            try {
                // The playlist, with each segment URI replaced by the segment's local file name.
                ArrayList<String> segments = new ArrayList<String>();
                ArrayList<String> localNames = new ArrayList<String>();
                StringBuilder playlist = new StringBuilder();
                // The playlist is fetched anew on every run, even when a saved copy exists.
                BufferedReader reader = new BufferedReader(new InputStreamReader(open(url), "UTF-8"));
                String line;
                while ((line = reader.readLine()) != null) {
                    line = line.trim();
                    if (line.length() > 0 && !line.startsWith("#")) {
                        // Relative URIs resolve against the playlist, so seg1.ts under
                        // /v/index.m3u8 becomes /v/seg1.ts, with the local name 0_seg1.ts; the
                        // index prefix keeps names unique.
                        String segmentUrl = new URL(new URL(url), line).toString();
                        String localName = segments.size() + "_" + new File(new URL(segmentUrl).getPath()).getName();
                        segments.add(segmentUrl);
                        localNames.add(localName);
                        line = localName;
                    }
                    playlist.append(line).append('\n');
                }
                reader.close();
                if (segments.isEmpty())
                    throw new IOException("no segment in " + url);

                File folder = getFolder();
                if (!folder.exists() && !folder.mkdirs())
                    throw new IOException("can not create directory " + folder);
                // Saving the playlist before any segment lets countProgress know the total even
                // when the run is cut short.
                OutputStream out = new FileOutputStream(new File(folder, getPlaylistName()));
                out.write(playlist.toString().getBytes("UTF-8"));
                out.close();

                byte[] buffer = new byte[16 * 1024];
                // paused is checked before each segment, so a pause ends the loop between segments
                // with finished still false.
                for (int i = 0; i < segments.size() && !paused; i++) {
                    File dest = new File(folder, localNames.get(i));
                    // Segments already on disk are skipped, which is what lets resume continue
                    // where it stopped.
                    if (!dest.exists()) {
                        // Bytes go to a .tmp file that is renamed only once complete, so a cut
                        // download never counts as done.
                        File tmp = new File(folder, localNames.get(i) + ".tmp");
                        InputStream in = open(segments.get(i));
                        out = new FileOutputStream(tmp);
                        int n;
                        while ((n = in.read(buffer)) > 0) {
                            out.write(buffer, 0, n);
                        }
                        out.close();
                        in.close();
                        if (!tmp.renameTo(dest))
                            throw new IOException("rename " + tmp + " failed");
                    }
                    // The share of segments handled so far: with 10 segments, i = 2 gives 30.
                    final float percent = (float) (100.0 * (i + 1) / segments.size());
                    post(new Runnable() {
                        @Override
                        public void run() {
                            progress = percent;
                            if (listeners != null && !paused)
                                for (DownloadListener listener : listeners) {
                                    listener.onProgressUpdate(fileId, url, progress);
                                }
                        }
                    });
                    finished = i == segments.size() - 1;
                }
            } catch (MalformedURLException e) {
                // MalformedURLException and FileNotFoundException are subclasses of IOException,
                // so they are caught before it to keep their own error codes.
                error = DownloadListener.Error.MALFORMED_URL_EXCEPTION;
                errorInfo = e.getMessage();
            } catch (FileNotFoundException e) {
                error = DownloadListener.Error.FILE_NOT_FOUND_EXCEPTION;
                errorInfo = e.getMessage();
            } catch (IOException e) {
                error = DownloadListener.Error.IO_EXCEPTION;
                errorInfo = e.getMessage();
            }
            final DownloadListener.Error failReason = error;
            final String failInfo = errorInfo;
            final boolean complete = finished;
            post(new Runnable() {
                @Override
                public void run() {
                    // This is cleared first, so a later start can launch a new worker even when
                    // the listeners are gone.
                    worker = null;
                    if (listeners == null)
                        return;
                    // An error wins, and a full run calls markComplete. Otherwise the status set
                    // in the meantime decides, and any status but DOWNLOADING leaves the worker
                    // stopped.
                    if (failReason != null) {
                        status = DownloadStatus.ERROR;
                        for (DownloadListener listener : listeners) {
                            listener.onError(fileId, failReason, failInfo, url, name);
                        }
                    } else if (complete) {
                        markComplete();
                    } else if (status == DownloadStatus.DOWNLOADING) {
                        // Resumed while the worker was stopping: start again.
                        start();
                    }
                }
            });
        }
    }
}
