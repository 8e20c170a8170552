/*
 * Immutable record tying a TileSource to a media3 MediaCodecAdapter and an int index, all set once
 * in the constructor.
 */
package unnamed;

import androidx.media3.exoplayer.mediacodec.MediaCodecAdapter;

public final class Binding {
    public final TileSource owner;
    public final MediaCodecAdapter source;
    public final int index;

    public Binding(TileSource tileSource, MediaCodecAdapter codecWrapper, int index, long unusedValue) {
        this.owner = tileSource;
        this.source = codecWrapper;
        this.index = index;
    }
}
