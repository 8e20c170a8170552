/*
 * Mutable state for a stream reader: where samples go, two behaviour flags fixed at construction,
 * per-id reader tables in two SparseArrays, two SliceHeader slots, a scratch byte buffer and a set
 * of timestamps and counters. The constructor creates every container and starts with started,
 * finished and the next slot's data flags false.
 */
package unnamed;

import android.util.SparseArray;

public final class TsReaderState {
    public final NalBitReader bitReader;
    public SliceHeader currentSection;
    public byte[] buffer;
    public SliceHeader nextSection;
    public boolean hasPending;
    public final SampleOutput output;
    public final boolean allowNonIdrKeyframes;
    public final boolean ignoreDuplicates;
    public long timestampUs;
    public long ptsOffsetUs;
    public long previousTimestampUs;
    public long lastPacketUs;
    public boolean seenKeyframe;
    public int payloadLength;
    public int sequenceNumber;
    public boolean started;
    public boolean finished;
    public final SparseArray pesReaders;
    public final SparseArray sectionReaders;

    public TsReaderState(SampleOutput sampleOutput, boolean allowNonIdrKeyframes, boolean ignoreDuplicates) {
        this.output = sampleOutput;
        this.allowNonIdrKeyframes = allowNonIdrKeyframes;
        this.ignoreDuplicates = ignoreDuplicates;
        this.pesReaders = new SparseArray();
        this.sectionReaders = new SparseArray();
        this.currentSection = new SliceHeader();
        this.nextSection = new SliceHeader();
        // The same 128-byte array is stored as buffer and passed to the bit reader, so both start
        // out working on the same bytes.
        byte[] bArr = new byte[128];
        this.buffer = bArr;
        this.bitReader = new NalBitReader(0, 0, bArr);
        this.started = false;
        this.finished = false;
        // Clears the next slot's flags explicitly instead of relying on whatever SliceHeader sets
        // by default.
        this.nextSection.hasData = false;
        this.nextSection.isSet = false;
    }
}
