/*
 * Forwards onData, getSnapshot and getPosition unchanged to the wrapped CaptureResult3, adding no
 * state or checks of its own.
 */
package unnamed;

public final class ForwardingListener2 implements SnapshotSource {

	public final CaptureResult3 source;

	public ForwardingListener2(final CaptureResult3 captureResult3) {
		this.source = captureResult3;
	}

	@Override
	public final void onData(final DataUpdate update) {
		this.source.onData(update);
	}

	@Override
	public final Snapshot getSnapshot() {
		return this.source.getSnapshot();
	}

	@Override
	public final long getPosition() {
		return this.source.getPosition();
	}
}
