// Stand-in for the CSJ (Pangle) ads SDK, which no registry serves: what every loaded ad offers: its extra info (the
// price among it) and the bidding win and loss notices.
package unnamed;

import java.util.Map;

public interface AdLifecycle {
    Map<String, Object> getMediaExtraInfo();

    void win(Double price);

    void loss(Double price, String reason, String winBidder);
}
