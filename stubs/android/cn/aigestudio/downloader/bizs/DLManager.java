/*
 * Stand-in for the downloader library (cn.aigestudio.downloader), which no registry serves:
 * downloads a URL over HTTP into a folder on a background thread, one task per URL, and reports
 * to a SimpleDListener on the main thread.
 */
package cn.aigestudio.downloader.bizs;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import cn.aigestudio.downloader.interfaces.SimpleDListener;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class DLManager {
    private static DLManager instance;
    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    /** URL of each running download, mapped to its cancel flag. */
    private final Map<String, boolean[]> tasks = new ConcurrentHashMap<String, boolean[]>();

    public static synchronized DLManager getInstance(Context context) {
        if (instance == null) {
            instance = new DLManager();
        }
        return instance;
    }

    /** resume is accepted for the caller's sake; every download starts from the beginning. */
    public void dlStart(final String url, final String dirPath, final String fileName, boolean resume,
                        final SimpleDListener listener) {
        final boolean[] cancelled = {false};
        if (tasks.put(url, cancelled) != null) {
            return;
        }
        listener.onPrepare();
        new Thread(new Runnable() {
            @Override
            public void run() {
                download(url, new File(dirPath, fileName), cancelled, listener);
                tasks.remove(url);
            }
        }).start();
    }

    public void dlCancel(String url) {
        boolean[] cancelled = tasks.get(url);
        if (cancelled != null) {
            cancelled[0] = true;
        }
    }

    private void download(final String url, final File file, boolean[] cancelled, final SimpleDListener listener) {
        int done = 0;
        try {
            HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
            final int status = connection.getResponseCode();
            if (status != HttpURLConnection.HTTP_OK) {
                runOnMain(new Runnable() {
                    public void run() {
                        listener.onError(status, "HTTP " + status);
                    }
                });
                return;
            }
            final int total = connection.getContentLength();
            runOnMain(new Runnable() {
                public void run() {
                    listener.onStart(file.getName(), url, total);
                }
            });
            file.getParentFile().mkdirs();
            InputStream in = connection.getInputStream();
            OutputStream out = new FileOutputStream(file);
            try {
                byte[] buffer = new byte[8192];
                int n;
                while ((n = in.read(buffer)) != -1) {
                    if (cancelled[0]) {
                        final int stoppedAt = done;
                        runOnMain(new Runnable() {
                            public void run() {
                                listener.onStop(stoppedAt);
                            }
                        });
                        return;
                    }
                    out.write(buffer, 0, n);
                    done += n;
                    final int progress = done;
                    runOnMain(new Runnable() {
                        public void run() {
                            listener.onProgress(total, progress);
                        }
                    });
                }
            } finally {
                out.close();
                in.close();
            }
            runOnMain(new Runnable() {
                public void run() {
                    listener.onFinish(file);
                }
            });
        } catch (final Exception e) {
            runOnMain(new Runnable() {
                public void run() {
                    listener.onError(-1, e.getMessage());
                }
            });
        }
    }

    private void runOnMain(Runnable runnable) {
        mainHandler.post(runnable);
    }
}
