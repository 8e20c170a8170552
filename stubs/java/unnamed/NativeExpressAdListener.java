// Stand-in for the CSJ (Pangle) ads SDK, which no registry serves: the express (banner and feed) load callback.
package unnamed;

import java.util.List;

public interface NativeExpressAdListener {
    void onError(int code, String message);

    void onNativeExpressAdLoad(List<ExpressAd> ads);
}
