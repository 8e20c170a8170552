package unnamed;

import com.melritec.nsh.NshView;

import java.util.Collections;

/**
 * Tells the page, on the main thread, that the carrier's one-click sign-in page is on screen for
 * its sign-in session (AliyunOneClickLogin, result code 600001): "lite.carrierPresented" with the
 * session id, as "lite.webPresented" tells it of a web page.
 */
public final class UiDispatchRunnable implements Runnable {
    public final NshView view;
    public final String sessionId;
    public final int kind;

    public UiDispatchRunnable(NshView view, String sessionId, int kind) {
        this.view = view;
        this.sessionId = sessionId;
        this.kind = kind;
    }

    @Override
    public void run() {
        if (sessionId == null) {
            return;
        }
        view.send("lite.carrierPresented", Collections.singletonMap("sessionId", sessionId));
    }
}
