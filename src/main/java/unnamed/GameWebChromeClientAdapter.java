package unnamed;

import android.net.Uri;
import android.webkit.ConsoleMessage;
import android.webkit.ValueCallback;
import android.webkit.WebChromeClient;
import android.webkit.WebView;

import com.taptap.instantgame.capability.dependency.webview.IGameWebChromeClient;

import java.io.File;
import java.util.List;

import kotlin.Unit;

/** Passes a game WebView's chrome events to the game's client, with the wrapper as the view. */
public final class GameWebChromeClientAdapter extends WebChromeClient {
    public final IGameWebChromeClient client;
    public final GameWebViewImpl view;

    public GameWebChromeClientAdapter(IGameWebChromeClient client, GameWebViewImpl view) {
        this.client = client;
        this.view = view;
    }

    @Override
    public void onProgressChanged(WebView webView, int newProgress) {
        client.onProgressChanged(view, newProgress);
    }

    @Override
    public void onReceivedTitle(WebView webView, String title) {
        client.onReceivedTitle(view, title);
    }

    /** The game's client takes the level first, then the message, its source and line. */
    @Override
    public boolean onConsoleMessage(ConsoleMessage message) {
        return client.onConsoleMessage(message.messageLevel().name(), message.message(), message.sourceId(), message.lineNumber());
    }

    /**
     * The game answers with the chosen files (Uri[] or a list of Uri or path strings), or null when
     * the choice was cancelled.
     */
    @Override
    public boolean onShowFileChooser(WebView webView, ValueCallback<Uri[]> filePathCallback, FileChooserParams params) {
        String[] acceptTypes = params.getAcceptTypes();
        boolean multiple = params.getMode() == FileChooserParams.MODE_OPEN_MULTIPLE;
        return client.onShowFileChooser(acceptTypes == null ? new String[0] : acceptTypes, multiple, params.isCaptureEnabled(), chosen -> {
            Uri[] uris = null;
            if (chosen instanceof Uri[]) {
                uris = (Uri[]) chosen;
            } else if (chosen instanceof List) {
                List list = (List) chosen;
                uris = new Uri[list.size()];
                for (int i = 0; i < uris.length; i++) {
                    Object item = list.get(i);
                    String path = String.valueOf(item);
                    uris[i] = item instanceof Uri ? (Uri) item
                            : Uri.parse(path).getScheme() != null ? Uri.parse(path) : Uri.fromFile(new File(path));
                }
            }
            filePathCallback.onReceiveValue(uris);
            return Unit.INSTANCE;
        });
    }
}
