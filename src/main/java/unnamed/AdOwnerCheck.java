/*
 * Wraps an owner id; isOwnerClosed is true only when LiteAdsCore.ownerClose returns 0 for it.
 */
package unnamed;

import com.taptap.lite.ads.LiteAdsCore;

public final class AdOwnerCheck {

	public final long ownerId;

	public AdOwnerCheck(final long ownerId) {
		this.ownerId = ownerId;
	}

	public final boolean isOwnerClosed() {
		return LiteAdsCore.ownerClose(this.ownerId) == 0;
	}

}
