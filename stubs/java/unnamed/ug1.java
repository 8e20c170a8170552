// Stand-in for the CSJ (Pangle) ads SDK, which no registry serves: the mediation privacy config
// (IMediationPrivacyConfig).
package unnamed;

import java.util.List;

public interface ug1 {
    List<String> getCustomAppList();

    List<String> getCustomDevImeis();

    boolean isCanUseOaid();

    boolean isLimitPersonalAds();

    boolean isProgrammaticRecommend();
}
