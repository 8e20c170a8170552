// Stand-in for the CSJ (Pangle) ads SDK, which no registry serves: the self-render (feed) load callback.
package unnamed;

import java.util.List;

public interface FeedAdListener {
    void onError(int code, String message);

    void onFeedAdLoad(List<FeedAd> ads);
}
