/*
 * Links a WebView console page to the host in both directions. Java builds javascript: URLs that
 * call functions on the page. The page calls back through the @JavascriptInterface methods to
 * export its log, read the commit id and report that it has loaded. Messages produced before the
 * page can take them are queued by stashMessage and drained one at a time with pollMessage.
 * Whether they can be sent directly is tracked by the ready flag that setReady sets.
 */
package com.u3d.webglhost.runtime;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.webkit.JavascriptInterface;

import com.u3d.webglhost.Host;
import com.u3d.webglhost.log.ULog;
import com.u3d.webglhost.util.BuildInfo;
import com.u3d.webglhost.util.FileIoUtil;
import com.u3d.webglhost.version.VersionInfo;

import java.io.File;
import java.lang.ref.WeakReference;
import java.util.concurrent.ConcurrentLinkedQueue;

import androidx.core.content.FileProvider;

public class JsConsoleBridge {
    private boolean ready = false;
    /**
     * Held weakly so the bridge does not keep the activity alive. Each use calls get() again and
     * may see null.
     */
    private final WeakReference<Activity> activityRef;
    private final Host host;
    /**
     * ConcurrentLinkedQueue lets stashMessage and pollMessage run on different threads without
     * extra locking.
     */
    private final ConcurrentLinkedQueue<VConsoleMessage> messages = new ConcurrentLinkedQueue<>();

    public JsConsoleBridge(Activity activity, Host host) {
        this.activityRef = new WeakReference<>(activity);
        this.host = host;
    }

    /**
     * For level 2 and the text say "hi", the result is javascript:callJSConsoleLog( 2,"say
     * \"hi\""). Backslashes in the text are doubled first.
     */
    public static String buildScript(int level, String message) {
        // Escape backslashes, line breaks and double quotes so the message fits in a JS string literal
        String replaced = message.replaceAll("\\\\", "\\\\\\\\")
                .replaceAll("\r", "\\\\r")
                .replaceAll("\n", "\\\\n")
                .replaceAll("\"", "\\\\\"");
        // The level is inserted as a bare number and the escaped text as a double-quoted JS string
        // argument.
        return "javascript:callJSConsoleLog( " + level + ",\"" + replaced + "\")";
    }

    public static String exportConsoleLog() {
        return "javascript:callJSExportConsoleLog()";
    }

    public static class VConsoleMessage {
        private int priority;
        private String message;

        public VConsoleMessage(int priority, String message) {
            this.priority = priority;
            this.message = message;
        }

        public String getMessage() {
            return message;
        }

        public int getPriority() {
            return priority;
        }
    }

    /**
     * With share=true the log goes to files/host/vconsole-log.txt under the app's files dir and is
     * then offered through a share chooser. With share=false it goes to the host's export path and
     * nothing is shared. The method returns early if the activity is gone or the path is null.
     */
    @JavascriptInterface
    public void exportLog(String content, boolean share) {
        if (activityRef.get() == null) {
            return;
        }
        ULog.debug("WEBGLHOST", "vConsole exportLog " + share);
        String currentPath = share ? activityRef.get().getFilesDir() + "/host/vconsole-log.txt" : host.getExportLogPath();
        if (currentPath == null) {
            ULog.debug("WEBGLHOST", "write vConsole Log Path is null ");
            return;
        }
        // The file is written only when it exists or could be created. Passing false overwrites
        // any earlier content instead of appending. Sharing below runs whether or not this write
        // happened.
        if (BuildInfo.ensureFileExists(BuildInfo.getFileByPath(currentPath))) {
            FileIoUtil.writeString(BuildInfo.getFileByPath(currentPath), content, false);
            ULog.debug("WEBGLHOST", "HostActivity write vConsole Log to " + currentPath);
        }
        if (share) {
            File fileToShare = new File(activityRef.get().getFilesDir(), "host/vconsole-log.txt");
            // The authority is the package name plus ".u3d.webglhost.fileProvider". FileProvider
            // resolves it to a declared provider and throws IllegalArgumentException if the file
            // is outside that provider's configured paths.
            Uri uri = FileProvider.getUriForFile(activityRef.get(), activityRef.get().getPackageName() + ".u3d.webglhost.fileProvider", fileToShare);
            Intent shareIntent = new Intent(Intent.ACTION_SEND);
            // A wildcard MIME type lets any app that accepts ACTION_SEND with a stream appear in
            // the chooser.
            shareIntent.setType("*/*");
            shareIntent.putExtra(Intent.EXTRA_STREAM, uri);
            activityRef.get().startActivity(Intent.createChooser(shareIntent, "分享文件"));
        }
    }

    @JavascriptInterface
    public String getCommitId() {
        return VersionInfo.getCommitId();
    }

    public boolean isReady() {
        return ready;
    }

    @JavascriptInterface
    public void onReady() {
        // Only asks the host to resend earlier messages. The ready flag is changed solely by
        // setReady.
        host.sendVConsoleHistoryMsg();
    }

    public VConsoleMessage pollMessage() {
        // Returns null once the queue is empty.
        return messages.poll();
    }

    public void setReady() {
        this.ready = true;
    }

    public void stashMessage(int logType, String message) {
        messages.add(new VConsoleMessage(logType, message));
    }
}
