/*
 * Delivers a stored IOException to the PreCacheListener passed to accept. Kind 0 calls
 * onDownloadError and any other kind calls onPrepareError. Both calls pass the bannerAdAdapter of
 * the monitor's looperHolder, read at call time.
 */
package unnamed;

import java.io.IOException;

public final class DownloadErrorNotifier implements Acceptor {

	public final int kind;

	public final H5LoadProgressMonitor holder;

	public final IOException cause;

	public DownloadErrorNotifier(final H5LoadProgressMonitor h5Monitor, final IOException error, final int downloadErrorCode) {
		this.kind = downloadErrorCode;
		this.holder = h5Monitor;
		this.cause = error;
	}

	@Override
	public final void accept(final Object o) {
		// accept only works on a PreCacheListener; any other object throws ClassCastException
		// here.
		final PreCacheListener preCacheListener = (PreCacheListener)o;
		switch (this.kind) {
		case 0:
			preCacheListener.onDownloadError(((AdEventScheduler)this.holder.looperHolder).bannerAdAdapter, this.cause);
			return;
		default:
			preCacheListener.onPrepareError(((AdEventScheduler)this.holder.looperHolder).bannerAdAdapter, this.cause);
			return;
		}
	}
}
