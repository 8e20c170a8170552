package com.tapsdk.tapad.internal.runtime.download;

import android.content.Context;

import java.io.File;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * Runs the SDK's downloads, one task per id: start, pause (the task stops, its partial file kept),
 * resume (a new task continues it) and cancel (the task is aborted and its data dropped).
 */
public final class DownloadHost {

    private static volatile DownloadHost instance;

    private final Context appContext;
    public final File downloadDir;
    private final ConcurrentHashMap<Integer, DownloadHandle> handles = new ConcurrentHashMap<>();
    private final AtomicInteger ids = new AtomicInteger(1 << 20);
    private final ExecutorService executor = Executors.newCachedThreadPool();

    private DownloadHost(Context context) {
        appContext = context;
        downloadDir = DownloadPaths.primaryDir(context);
    }

    // One host per application: its folder lies under that application's files, where the SDK's
    // file provider serves it from.
    public static DownloadHost getInstance(Context context) {
        Context app = context.getApplicationContext();
        if (instance == null || instance.appContext != app) {
            synchronized (DownloadHost.class) {
                if (instance == null || instance.appContext != app) {
                    instance = new DownloadHost(app);
                }
            }
        }
        return instance;
    }

    /**
     * Returns the download's id: the caller's handle when positive, otherwise a new one; -1 when
     * that id is already downloading.
     */
    public int start(DownloadRequest request, int handle, DownloadNotice notice, DownloadObserver observer) {
        int id = handle > 0 ? handle : ids.incrementAndGet();
        DownloadHandle entry = new DownloadHandle(id, request, observer);
        if (handles.putIfAbsent(id, entry) != null) {
            return -1;
        }
        run(entry);
        return id;
    }

    public DownloadHandle findHandle(int id) {
        return handles.get(id);
    }

    public File getTargetFile(DownloadRequest request) {
        String name = request.fileName == null || request.fileName.isEmpty()
                ? DownloadPaths.fileNameFromUrl(request.urls.get(0)) : request.fileName;
        return new File(request.targetDir, name);
    }

    public void pause(int id) {
        DownloadHandle handle = handles.get(id);
        FileDownloadTask task = handle == null ? null : handle.task;
        if (task != null) {
            task.cancelled.set(true);
        }
    }

    public void resume(int id) {
        DownloadHandle handle = handles.get(id);
        FileDownloadTask task = handle == null ? null : handle.task;
        if (task != null && task.state == 3) {
            run(handle);
        }
    }

    public void cancel(int id) {
        DownloadHandle handle = handles.get(id);
        FileDownloadTask task = handle == null ? null : handle.task;
        if (task != null) {
            task.aborted.set(true);
            // A paused task has already ended its run, so it is finished as aborted here.
            if (task.state == 3) {
                task.state = 6;
                if (!task.request.resumable) {
                    task.resetProgress();
                }
                task.listener.onAborted(task);
            }
        }
    }

    void run(DownloadHandle handle) {
        FileDownloadTask task = new FileDownloadTask(handle.request);
        task.listener = new DownloadListener(this, handle.id);
        handle.task = task;
        executor.execute(task);
    }

    void complete(DownloadHandle handle, File file) {
        if (handles.remove(handle.id, handle) && handle.observer != null) {
            handle.observer.onCompleted(handle.id, file);
        }
    }

    void remove(DownloadHandle handle) {
        handles.remove(handle.id, handle);
    }

    public void fail(DownloadHandle handle, int code, String message) {
        if (handles.remove(handle.id, handle) && handle.observer != null) {
            handle.observer.onFailed(handle.id, code, message);
        }
    }
}
