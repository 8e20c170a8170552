package unnamed;

import android.os.Looper;

import com.tapsdk.tapad.internal.runtime.plugin.PlayableWebController;
import com.tapsdk.tapad.internal.utils.ExecutorUtils;

/** Kind 10: hands a stored playable page's HTML to its controller, whose web view loads it on the main thread. */
public final class ContentLoadTask implements Runnable {
    public final PlayableWebController controller;
    public final String url;
    public final String html;
    public final int kind;

    public ContentLoadTask(PlayableWebController controller, String url, String html, int kind) {
        this.controller = controller;
        this.url = url;
        this.html = html;
        this.kind = kind;
    }

    @Override
    public void run() {
        if (Looper.myLooper() != Looper.getMainLooper()) {
            ExecutorUtils.post(this);
            return;
        }
        controller.loadHtml(url, html);
    }
}
