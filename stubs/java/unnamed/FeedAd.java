// Stand-in for the CSJ (Pangle) ads SDK, which no registry serves: a loaded self-render ad: its material for the
// media's layout, and the views the SDK watches for exposure and clicks.
package unnamed;

import android.view.View;
import android.view.ViewGroup;

import java.util.List;

public interface FeedAd extends AdLifecycle {
    String getTitle();

    String getDescription();

    String getIconUrl();

    List<String> getImageUrls();

    int getImageMode();

    int getInteractionType();

    View getAdView();

    double getVideoDuration();

    void setDownloadListener(DownloadListener listener);

    void registerViewForInteraction(ViewGroup container, List<View> clickViews, List<View> creativeViews,
                                    AdInteractionListener listener);

    void destroy();

    interface AdInteractionListener {
        void onAdClicked(View view);

        void onAdCreativeClick(View view);

        void onAdShow();
    }
}
