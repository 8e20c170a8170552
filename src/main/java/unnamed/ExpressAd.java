/*
 * Interface for an express-style ad built on AdLifecycle: callers render it, get its view and
 * extra media info, attach dislike, download and interaction listeners, and destroy it.
 */
package unnamed;

import android.app.Activity;
import android.view.View;

import java.util.Map;

public interface ExpressAd extends AdLifecycle {

    void destroy();

    View getExpressAdView();

    Map getMediaExtraInfo();

    void render();

    void setDislikeCallback(Activity activity, DislikeCallback dislikeCallback);

    void setDownloadListener(DownloadListener listener);

    void setExpressInteractionListener(ExpressInteractionListener listener);
}
