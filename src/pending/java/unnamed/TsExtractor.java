/*
 * Reads MPEG transport stream packets of 188 bytes from an ExtractorInput, resyncing on the sync
 * byte, and routes each packet's payload to the PayloadReader registered for its PID, starting
 * with a table reader on PID 0. read is called repeatedly; each call handles at most one packet or
 * one setup step and returns 0 to continue, 1 after placing a target in the PositionHolder, or -1
 * at end of input. Once tsStarted is set, outside mode 2 and with a known length, earlier calls
 * first search the tail and head of the stream for PCR values to derive a duration and a seek map.
 * seek resets timestamp mappers, continuity counters and every reader so parsing can resume at a
 * new position.
 */
package unnamed;

import android.util.SparseArray;
import android.util.SparseBooleanArray;
import android.util.SparseIntArray;

import java.io.InterruptedIOException;
import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public final class TsExtractor implements Extractor {
    public final CasLookupResult listener;
    public final int mode;
    public final int flags;
    public final OutputAdapterFactory outputAdapterFactory;
    public final List timestampAdjusters;
    /**
     * Working buffer of 9400 bytes, room for 50 packets; read fills and compacts it, and sniff
     * also peeks into it.
     */
    public final ParsableByteArray packetBuffer;
    public final SparseBooleanArray seenPids;
    public final SparseBooleanArray pidSkipFlags;
    public final SparseArray payloadReaders;
    /**
     * Holds the last continuity counter seen for each PID; it is used to drop duplicate packets
     * and to reset a reader after a gap, and seek clears it.
     */
    public final SparseIntArray continuityCounters;
    /**
     * Holds the state of the duration search: which PCR ends have been read, their values and the
     * resulting duration.
     */
    public final AudioHeaderParser ptsSeeker;

    public ChannelProvider output;
    public boolean tsStarted;
    public boolean timelineInitialized;
    public boolean discontinuityPending;
    /**
     * Counts bytes passed over while looking for a sync byte, summed across calls until a whole
     * packet is found.
     */
    public int skippedBytes;
    /**
     * PID that carries PCR values; -1 until set, and any value of 0 or less makes the duration
     * search end at once.
     */
    public int pcrPid;
    public SeekSegmentReader seeker;
    public PayloadReader sdtReader;
    public int packetCounter;

    public TsExtractor(
            final int mode,
            final int flags,
            final OutputAdapterFactory outputAdapterFactory,
            final TimestampMapper timestampMapper,
            final CasLookupResult keyLookup) {

        this.listener = keyLookup;
        this.mode = mode;
        this.flags = flags;
        this.outputAdapterFactory = outputAdapterFactory;
        // Modes 1 and 2 get an immutable one-element list, and other modes a mutable ArrayList,
        // each holding the given mapper.
        if (mode == 1 || mode == 2) {
            this.timestampAdjusters = Collections.singletonList(timestampMapper);
        } else {
            this.timestampAdjusters = new ArrayList<TimestampMapper>();
            timestampAdjusters.add(timestampMapper);
        }

        packetBuffer = new ParsableByteArray(new byte[9400], 0);
        seenPids = new SparseBooleanArray();
        pidSkipFlags = new SparseBooleanArray();
        payloadReaders = new SparseArray();
        continuityCounters = new SparseIntArray();
        ptsSeeker = new AudioHeaderParser(1);
        output = ChannelProvider.DEFAULT_POOL;
        this.pcrPid = -1;
        this.seenPids.clear();
        this.payloadReaders.clear();
        final SparseArray lookup = new SparseArray();
        for (int idx = 0, size = lookup.size(); idx < size; ++idx) {
            payloadReaders.put(lookup.keyAt(idx), lookup.valueAt(idx));
        }
        // PID 0 carries the program association table, so its reader is the one entry present
        // after construction.
        payloadReaders.put(0, new PatReader(new PatSectionReader(this)));
        this.sdtReader = null;
    }

    @Override
    public final int read(final ExtractorInput input, final PositionHolder seekPosition)
            throws InterruptedIOException, UnsupportedEncodingException, DataReadException, ContainerParseException {
        final long inputLength = input.getLength();
        final boolean isHls = mode == 2;
        // The steps below run only after tsStarted is set; before that, read goes straight to
        // packet parsing.
        if (tsStarted) {
            long pcrValue = TIME_UNSET;
            final AudioHeaderParser durationReader = ptsSeeker;
            // The duration search runs only for a known input length outside mode 2 and until
            // finish is called. Each step returns after one action, so several read calls pass
            // here: tail first, then head.
            if (inputLength != -1L && !isHls && !durationReader.isDurationRead) {
                final int pcrPid = this.pcrPid;
                final TimestampMapper pcrTimestampMapper = durationReader.timestampMapper;
                final ParsableByteArray buffer = durationReader.buffer;
                // Without a PCR PID no duration can be computed, so the search ends at once.
                if (pcrPid <= 0) {
                    durationReader.finish(input);
                    return 0;
                }
                if (!durationReader.lastPcrRead) {
                    // Search the tail of the stream for the last PCR value.
                    final long length = input.getLength();
                    // At most 112800 bytes (600 packets) are searched. If the input is not already
                    // at the start of that window, read returns 1 with the window start in
                    // seekPosition and continues on a later call.
                    final int bytesToSearch = (int) Math.min(112800, length);
                    final long searchStart = length - bytesToSearch;
                    if (input.getPosition() != searchStart) {
                        seekPosition.position = searchStart;
                        return 1;
                    }
                    buffer.reset(bytesToSearch);
                    input.resetPeekPosition();
                    input.peekInto(0, bytesToSearch, buffer.data);
                    final int start = buffer.position;
                    final int limit = buffer.limit;
                    // Walks backwards one byte at a time from the last possible packet start, so
                    // the latest PCR is found first.
                    scan:
                    for (int packetStart = limit - TS_PACKET_SIZE; packetStart >= start; packetStart--) {
                        final byte[] data = buffer.data;
                        // A packet counts as synced once five consecutive sync bytes surround it.
                        int consecutive = 0;
                        // Checks positions from four packets before to four packets after; the
                        // counter resets on any miss, so five sync bytes in a row at 188-byte
                        // spacing are needed before the PCR is read at packetStart.
                        for (int offset = -4; offset <= 4; offset++) {
                            final int index = offset * TS_PACKET_SIZE + packetStart;
                            if (index < start || index >= limit || data[index] != TS_SYNC_BYTE) {
                                consecutive = 0;
                                continue;
                            }
                            if (++consecutive == 5) {
                                final long pcr = TsPacketUtil.readPcr(buffer, packetStart, pcrPid);
                                if (pcr != TIME_UNSET) {
                                    pcrValue = pcr;
                                    break scan;
                                }
                                // A synced packet without a PCR for this PID ends only the inner
                                // check, and the scan moves back one byte.
                                break;
                            }
                        }
                    }
                    // Stored even when nothing was found, leaving TIME_UNSET, which the next call
                    // treats as the end of the search.
                    durationReader.lastPcrValue = pcrValue;
                    durationReader.lastPcrRead = true;
                    return 0;
                }
                if (durationReader.lastPcrValue == TIME_UNSET) {
                    durationReader.finish(input);
                    return 0;
                }
                if (!durationReader.firstPcrRead) {
                    // Search the head of the stream for the first PCR value.
                    final int bytesToSearch = (int) Math.min(112800, input.getLength());
                    // Like the tail search, this needs the input at position 0 and otherwise asks
                    // for a seek there.
                    final long position = input.getPosition();
                    final long searchStart = 0;
                    if (position != searchStart) {
                        seekPosition.position = searchStart;
                        return 1;
                    }
                    buffer.reset(bytesToSearch);
                    input.resetPeekPosition();
                    input.peekInto(0, bytesToSearch, buffer.data);
                    final int start = buffer.position;
                    final int limit = buffer.limit;
                    // Unlike the tail search, any single sync byte counts here, and the first PCR
                    // for the PID wins.
                    for (int index = start; index < limit; index++) {
                        if (buffer.data[index] == TS_SYNC_BYTE) {
                            final long pcr = TsPacketUtil.readPcr(buffer, index, pcrPid);
                            if (pcr != TIME_UNSET) {
                                pcrValue = pcr;
                                break;
                            }
                        }
                    }
                    durationReader.firstPcrValue = pcrValue;
                    durationReader.firstPcrRead = true;
                    return 0;
                }
                final long firstPcr = durationReader.firstPcrValue;
                if (firstPcr == TIME_UNSET) {
                    durationReader.finish(input);
                    return 0;
                }
                final long firstPcrUs = pcrTimestampMapper.adjustForward(firstPcr);
                // The duration is the mapped last PCR minus the mapped first PCR; for example
                // mapped values of 10,000,000 and 2,000,000 give 8,000,000.
                durationReader.durationUs = pcrTimestampMapper.adjust(durationReader.lastPcrValue) - firstPcrUs;
                durationReader.finish(input);
                return 0;
            }
            // Runs once. A known duration yields a seek map from a new SeekSegmentReader spanning
            // the whole input; otherwise an UnseekableSeekMap is given to the output.
            if (!timelineInitialized) {
                timelineInitialized = true;
                final long durationUs = durationReader.durationUs;
                if (durationUs != TIME_UNSET) {
                    final TimestampMapper pcrTimestampMapper = durationReader.timestampMapper;
                    final int pcrPid = this.pcrPid;
                    final SeekTimestampConverter converter = new SeekTimestampConverter(15);
                    final PcrSeeker pcrSeeker = new PcrSeeker(pcrPid, pcrTimestampMapper);
                    final SeekSegmentReader newSeeker = this.seeker = new SeekSegmentReader(
                            converter, pcrSeeker, durationUs, 1L + durationUs, 0L, inputLength, 188L, 940);
                    this.output.setSeekMap(newSeeker.seekMap);
                } else {
                    this.output.setSeekMap(new UnseekableSeekMap(durationUs));
                }
            }
            // Set below when tracks start during parsing; the readers are reset through seek, and
            // reading restarts from position 0.
            if (discontinuityPending) {
                discontinuityPending = false;
                seek(0L, 0L);
                if (input.getPosition() != 0L) {
                    seekPosition.position = 0L;
                    return 1;
                }
            }
            final SeekSegmentReader currentSeeker = this.seeker;
            // A pending seek is handled entirely by the seeker, whose return value is passed
            // straight back.
            if (currentSeeker != null && currentSeeker.pendingSeek != null) {
                return currentSeeker.handlePendingSeek(input, seekPosition);
            }
        }

        // When fewer than 188 bytes of space remain after position, the unread bytes move to the
        // front. For example, with position 9300 and limit 9400, 100 bytes are copied to index 0
        // and the buffer restarts with those 100 bytes.
        final ParsableByteArray buffer = this.packetBuffer;
        final byte[] data = buffer.data;
        // Move any remaining partial packet to the front of the buffer.
        if (9400 - buffer.position < TS_PACKET_SIZE) {
            final int bytesLeft = buffer.bytesLeft();
            if (bytesLeft > 0) {
                System.arraycopy(data, buffer.position, data, 0, bytesLeft);
            }
            buffer.resetWith(bytesLeft, data);
        }
        while (buffer.bytesLeft() < TS_PACKET_SIZE) {
            final int limit = buffer.limit;
            // Reads into the free space after limit until at least one whole packet is buffered; a
            // short read just loops.
            final int read = input.read(data, limit, 9400 - limit);
            if (read == -1) {
                // End of input: let pending PES readers flush what they hold.
                for (int i = 0; i < payloadReaders.size(); i++) {
                    final PayloadReader reader = (PayloadReader) payloadReaders.valueAt(i);
                    if (reader instanceof PesPacketReader) {
                        final PesPacketReader pesReader = (PesPacketReader) reader;
                        final boolean canFlush = !isHls || pesReader.canConsumeEmptyPayload();
                        final int state = pesReader.state;
                        // Flushes only readers in state 1, or in state 3 with a payload size of
                        // -1. In mode 2 it also skips readers wrapping an MpegVideoReader and
                        // those that cannot take an empty payload. A flush passes flag 1 with an
                        // empty buffer.
                        if ((state == 3 && pesReader.payloadSize == -1 || state == 1)
                                && (!isHls || !(pesReader.reader instanceof MpegVideoReader)) && canFlush) {
                            pesReader.consume(1, new ParsableByteArray());
                        }
                    }
                }
                return -1;
            }
            buffer.setLimit(limit + read);
        }

        final int start = buffer.position;
        final int limit = buffer.limit;
        final byte[] bytes = buffer.data;
        int syncIndex;
        // Skips bytes up to the next sync byte, or to limit if there is none.
        for (syncIndex = start; syncIndex < limit && bytes[syncIndex] != TS_SYNC_BYTE; syncIndex++) {}
        buffer.setPosition(syncIndex);
        final int packetEnd = syncIndex + TS_PACKET_SIZE;
        PayloadReader reader = null;
        // With no whole packet after the sync byte, the skipped count keeps growing across calls,
        // and in mode 2 more than 376 bytes (two packets) raises an error; otherwise the count is
        // reset.
        if (packetEnd > limit) {
            final int skipped = skippedBytes = syncIndex - start + skippedBytes;
            if (mode == 2 && skipped > 376) {
                throw ContainerParseException.malformed("Cannot find sync byte. Most likely not a Transport Stream.", null);
            }
        } else {
            skippedBytes = 0;
        }
        final int currentLimit = buffer.limit;
        // Returns 0 with position at the sync byte, so the next call reads more data and retries
        // the same packet.
        if (packetEnd > currentLimit) {
            return 0;
        }
        final int header = buffer.readInt();
        // Transport error indicator set: drop the packet.
        if ((0x800000 & header) != 0) {
            buffer.setPosition(packetEnd);
            return 0;
        }
        // Flag 1 marks payload unit start; flag 2 is added below from the adaptation field.
        int packetFlags = (0x400000 & header) != 0 ? 1 : 0;
        // The PID is the 13 bits after the three flag bits; e.g. header 0x47010011 gives PID
        // 0x100, payload present, no adaptation field and continuity counter 1.
        final int pid = (0x1fff00 & header) >> 8;
        final boolean adaptationFieldExists = (header & 0x20) != 0;
        // A packet without payload, or whose PID has no reader, is skipped.
        if ((header & 0x10) != 0) {
            reader = (PayloadReader) payloadReaders.get(pid);
        }
        if (reader == null) {
            buffer.setPosition(packetEnd);
            return 0;
        }
        // Continuity is checked only outside mode 2.
        if (mode != 2) {
            final int continuityCounter = header & 0xf;
            // The default of counter minus one makes the first packet of a PID look continuous.
            final int previous = continuityCounters.get(pid, continuityCounter - 1);
            continuityCounters.put(pid, continuityCounter);
            // Duplicate packet.
            if (previous == continuityCounter) {
                buffer.setPosition(packetEnd);
                return 0;
            }
            // Counters wrap at 16, so 15 followed by 0 is continuous; any other jump resets the
            // reader before the packet is passed on.
            if (continuityCounter != ((previous + 1) & 0xf)) {
                reader.resetState();
            }
        }
        if (adaptationFieldExists) {
            // The length byte includes the flags byte read next, hence the decrement before
            // skipping the rest of the field.
            int adaptationFieldLength = buffer.readUnsignedByte();
            // 0x40 is the random access indicator, passed on as flag 2.
            packetFlags |= (buffer.readUnsignedByte() & 0x40) != 0 ? 2 : 0;
            adaptationFieldLength--;
            buffer.skipBytes(adaptationFieldLength);
        }
        final boolean wereTracksStarted = tsStarted;
        // Packets reach the reader in mode 2, after tracks have started, or when the PID is not
        // marked in pidSkipFlags.
        if (mode == 2 || wereTracksStarted || !pidSkipFlags.get(pid, false)) {
            // The limit is narrowed to the packet end so the reader cannot read into the next
            // packet, then restored.
            buffer.setLimit(packetEnd);
            reader.consume(packetFlags, buffer);
            buffer.setLimit(currentLimit);
        }
        // If handing this packet to its reader turned tsStarted on, and the length is known, the
        // next read restarts from the beginning.
        if (mode != 2 && !wereTracksStarted && tsStarted && inputLength != -1L) {
            discontinuityPending = true;
        }
        buffer.setPosition(packetEnd);
        return 0;
    }

    @Override
    public final void init(final ChannelProvider output) {
        // Flag bit 1 uses the given output directly; otherwise it is wrapped using
        // outputAdapterFactory.
        this.output = (flags & 1) != 0
                ? output : new TrackOutputWrapper(output, outputAdapterFactory);
    }

    @Override
    public final boolean sniff(final ExtractorInput input) {
        final byte[] data = packetBuffer.data;
        final ExtractorInputImpl stream = (ExtractorInputImpl) input;
        stream.peekFully(data, 0, BUFFER_LENGTH, false);

        // Accepts the first offset below 188 at which five sync bytes sit 188 bytes apart, then
        // skips to it; the last index checked is at most 187 + 4 * 188 = 939, inside the 940
        // peeked bytes.
        scan: for (int off = 0; off < TS_PACKET_SIZE; ++off) {
            for (int rep = 0; rep < 5; ++rep) {
                if (data[off + rep * TS_PACKET_SIZE] != TS_SYNC_BYTE) {
                    continue scan;
                }
            }
            stream.skipFully(off, false);
            return true;
        }
        return false;
    }

    @Override
    public final void seek(final long position, final long timeUs) {
        final SparseArray payloads = payloadReaders;
        final List stamps = timestampAdjusters;

        // Seeking is rejected in mode 2.
        Checks.checkArgument(mode != 2);
        for (int i = 0, l = stamps.size(); i < l; ++i) {
            final TimestampMapper ts = (TimestampMapper) stamps.get(i);
            long offsetUs;
            // The offset is read under the mapper's lock.
            synchronized (ts) {
                offsetUs = ts.timestampOffsetUs;
            }
            // A mapper is reset to timeUs when its offset is unset, or when its first timestamp is
            // known, nonzero and different from timeUs.
            boolean reset = offsetUs == TIME_UNSET;
            if (!reset) {
                final long firstUs = ts.getFirstTimestampUs();
                reset = firstUs != TIME_UNSET && firstUs != 0 && firstUs != timeUs;
            }
            if (reset) {
                ts.reset(timeUs);
            }
        }
        // The seeker prepares a segment only for nonzero targets.
        if (timeUs != 0 && seeker != null) {
            seeker.prepareSegment(timeUs);
        }
        // Drops buffered bytes and all continuity and reader state, so parsing starts from scratch
        // at the new position.
        packetBuffer.reset(0);
        continuityCounters.clear();
        for (int i = 0; i < payloads.size(); ++i) {
            ((PayloadReader) payloads.valueAt(i)).resetState();
        }
        skippedBytes = 0;
    }

    @Override
    public final void release() {
    }

    // ---------------------------------------------------------------------
    // ► Constants
    // ---------------------------------------------------------------------

    private static final long TIME_UNSET = -9223372036854775807L;

    private static final int TS_PACKET_SIZE = 188;

    private static final int TS_SYNC_BYTE = 0x47;

    /** Number of bytes peeked when sniffing: five TS packets. */
    private static final int BUFFER_LENGTH = 188 * 5;
}// TsExtractor
