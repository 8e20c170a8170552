/*
 * Extracts tracks from an MPEG program stream. Each read call does one step and returns 0 to go
 * on, 1 after setting positionHolder to request a seek, or -1 at end of input. When the input
 * length is known, the first calls let the scanner search the last and then the first 20000 bytes
 * for pack header timestamps to get a duration. That duration feeds a seek map that is sent once.
 * After that, one packet is handled per call: headers are skipped, and packets are routed by
 * stream id to AC-3, MPEG audio or MPEG-2 video readers, with their PTS turned into microseconds.
 */
package unnamed;

import android.util.SparseArray;

public final class MpegPsExtractor implements Extractor {
    /**
     * Once set, no new stream readers are created; seek does not clear it.
     */
    public boolean foundAllTracks;
    public boolean seenAudio;
    public boolean seenVideo;
    /**
     * Input position at which the latest new reader was created; once both audio and video are
     * seen, track discovery ends 8192 bytes past it.
     */
    public long firstTrackPosition;
    /**
     * Built only when a duration is known; otherwise it stays null and reads never delegate to it.
     */
    public SeekSegmentReader seeker;
    public ChannelProvider output;
    /**
     * Makes the seek map attach only once per instance.
     */
    public boolean seekMapSent;
    /**
     * Shared by every PsStream created here and reset on seek; separate from the scanner's own
     * mapper.
     */
    public final TimestampMapper timestampAdjuster = new TimestampMapper(0L);
    /**
     * Holds the 4-byte start code peek and then whole packets, being reset to each packet's
     * length.
     */
    public final ParsableByteArray scratch = new ParsableByteArray(4096);
    /**
     * Maps stream id to its PsStream; ids with no entry are skipped packet by packet.
     */
    public final SparseArray payloadReaders = new SparseArray<>();
    /**
     * Duration pre-pass state: search flags, first and last timestamps, and the resulting
     * duration.
     */
    public final AudioHeaderParser scanner = new AudioHeaderParser(0);

    /**
     * Flushes each stream's payload reader; called on every path that returns -1.
     */
    public final void resetReaders() {
        int i = 0;
        while (true) {
            SparseArray sparseArray = this.payloadReaders;
            if (i >= sparseArray.size()) {
                return;
            }
            ((PsStream) sparseArray.valueAt(i)).reader.flush();
            i++;
        }
    }

    @Override
    public final void init(ChannelProvider extractorOutput) {
        this.output = extractorOutput;
    }

    @Override
    public final int read(ExtractorInput extractorInput, PositionHolder positionHolder) throws ParseFailure {
        ChannelProvider channelProvider = this.output;
        channelProvider.getClass();
        long length = extractorInput.getLength();
        // The duration scan runs only for inputs of known length and until the scanner's
        // sampleRead flag is set; each call does one step and returns.
        if (length != -1 && !this.scanner.sampleRead) {
            AudioHeaderParser audioHeaderParser = this.scanner;
            TimestampMapper timestampMapper = audioHeaderParser.timestampAdjuster;
            ParsableByteArray scanBuffer = audioHeaderParser.scratch;
            if (!audioHeaderParser.seenPrefix) {
                // Search the tail of the stream for the last pack header timestamp
                long inputLength = extractorInput.getLength();
                // Example: a 50000-byte input searches from 30000 to the end; a 12000-byte input
                // gives searchStart 0 and searches all of it.
                int bytesToSearch = (int) Math.min(20000L, inputLength);
                long searchStart = inputLength - bytesToSearch;
                // Returning 1 asks the caller to move the input to searchStart and call again; the
                // next call then peeks from there.
                if (extractorInput.getPosition() != searchStart) {
                    positionHolder.position = searchStart;
                    return 1;
                }
                scanBuffer.reset(bytesToSearch);
                extractorInput.resetPeek();
                extractorInput.peekFully(0, bytesToSearch, scanBuffer.data);
                int searchFrom = scanBuffer.position;
                // This value serves as "not found" throughout and stays if no valid header is
                // found.
                long lastTimestamp = -9223372036854775807L;
                // Scanning backward makes the last pack header with a valid timestamp win;
                // starting at limit - 4 keeps the 4-byte read inside the buffer.
                for (int offset = scanBuffer.limit - 4; offset >= searchFrom; offset--) {
                    if (AudioHeaderParser.readBigEndianInt(offset, scanBuffer.data) == 442) {
                        scanBuffer.setPosition(offset + 4);
                        long timestamp = AudioHeaderParser.readSyncHeader(scanBuffer);
                        if (timestamp != -9223372036854775807L) {
                            lastTimestamp = timestamp;
                            break;
                        }
                    }
                }
                audioHeaderParser.lastSampleTime = lastTimestamp;
                audioHeaderParser.seenPrefix = true;
                return 0;
            }
            // Without a last timestamp no duration can be computed, so the scanner hands off to
            // writeHeader without searching the head.
            if (audioHeaderParser.lastSampleTime == -9223372036854775807L) {
                audioHeaderParser.writeHeader(extractorInput);
                return 0;
            }
            if (!audioHeaderParser.seenFirst) {
                // Search the head of the stream for the first pack header timestamp
                int bytesToSearch = (int) Math.min(20000L, extractorInput.getLength());
                long searchStart = 0;
                if (extractorInput.getPosition() != searchStart) {
                    positionHolder.position = searchStart;
                    return 1;
                }
                scanBuffer.reset(bytesToSearch);
                extractorInput.resetPeek();
                extractorInput.peekFully(0, bytesToSearch, scanBuffer.data);
                int offset = scanBuffer.position;
                int limit = scanBuffer.limit;
                long firstTimestamp = -9223372036854775807L;
                // offset < limit - 3 keeps offset + 3 inside the buffer for the 4-byte read;
                // scanning forward makes the first valid header win.
                while (offset < limit - 3) {
                    if (AudioHeaderParser.readBigEndianInt(offset, scanBuffer.data) == 442) {
                        scanBuffer.setPosition(offset + 4);
                        long timestamp = AudioHeaderParser.readSyncHeader(scanBuffer);
                        if (timestamp != -9223372036854775807L) {
                            firstTimestamp = timestamp;
                            break;
                        }
                    }
                    offset++;
                }
                audioHeaderParser.firstSampleTime = firstTimestamp;
                audioHeaderParser.seenFirst = true;
                return 0;
            }
            long firstSampleTime = audioHeaderParser.firstSampleTime;
            if (firstSampleTime == -9223372036854775807L) {
                audioHeaderParser.writeHeader(extractorInput);
                return 0;
            }
            long firstTimeUs = timestampMapper.adjustNearestTimestamp(firstSampleTime);
            // Duration is the adjusted last time minus the adjusted first time, both taken through
            // the scanner's mapper.
            audioHeaderParser.durationUs = timestampMapper.adjustLaterTimestamp(audioHeaderParser.lastSampleTime) - firstTimeUs;
            audioHeaderParser.writeHeader(extractorInput);
            return 0;
        }
        // Runs once: with a known duration a SeekSegmentReader over positions 0 to the input
        // length is built and its seek map attached; otherwise a TimeValue holding the unset
        // duration is attached.
        if (!this.seekMapSent) {
            this.seekMapSent = true;
            long durationUs = this.scanner.durationUs;
            if (durationUs != -9223372036854775807L) {
                TimestampMapper scannerTimestamps = this.scanner.timestampAdjuster;
                MiniAppRuntimeHelper miniAppRuntimeHelper = new MiniAppRuntimeHelper(15);
                EditTextHelperInternal editTextHelperInternal = new EditTextHelperInternal(scannerTimestamps);
                SeekSegmentReader seekSegmentReader = new SeekSegmentReader(miniAppRuntimeHelper, editTextHelperInternal, durationUs, durationUs + 1L, 0L, length, 188L, 1000);
                this.seeker = seekSegmentReader;
                this.output.attach(seekSegmentReader.seekMap);
            } else {
                this.output.attach(new TimeValue(durationUs));
            }
        }
        SeekSegmentReader currentSeeker = this.seeker;
        // While the seeker has a current segment, reads are handed to it and its result, which may
        // request a reposition, is returned as is.
        if (currentSeeker != null && currentSeeker.currentSegment != null) {
            return currentSeeker.searchNextPosition(extractorInput, positionHolder);
        }
        extractorInput.resetPeek();
        // A length of -1 leaves remaining at -1, which skips the short-input check. Example:
        // length 100 and peek position 97 give remaining 3, which ends extraction.
        long remaining = length != -1 ? length - extractorInput.getPeekPosition() : -1L;
        if (remaining != -1 && remaining < 4) {
            resetReaders();
            return -1;
        }
        ParsableByteArray packetBuffer = this.scratch;
        // A false result from the 4-byte peek also ends extraction.
        if (!extractorInput.peekOrEnd(packetBuffer.data, 0, 4, true)) {
            resetReaders();
            return -1;
        }
        packetBuffer.setPosition(0);
        int readInt = packetBuffer.readInt();
        // Code 441 ends extraction after the readers are flushed.
        if (readInt == 441) {
            resetReaders();
            return -1;
        }
        if (readInt == 442) {
            // The pack header is skipped as 14 bytes plus the count in the low 3 bits of byte 9;
            // for example, byte 9 = 0xF9 gives 1 + 14 = 15 bytes.
            extractorInput.peekFully(0, 10, packetBuffer.data);
            packetBuffer.setPosition(9);
            extractorInput.skipFully((packetBuffer.readUnsignedByte() & 7) + 14);
            return 0;
        }
        if (readInt == 443) {
            // The two bytes after the 4-byte code are a 16-bit length, and the skip adds 6 for the
            // code and the length field.
            extractorInput.peekFully(0, 2, packetBuffer.data);
            packetBuffer.setPosition(0);
            extractorInput.skipFully(packetBuffer.readUnsignedShort() + 6);
            return 0;
        }
        // A word whose upper three bytes are not 00 00 01 is not a start code, so the input moves
        // on by one byte to search again.
        if (((readInt & (-256)) >> 8) != 1) {
            extractorInput.skipFully(1);
            return 0;
        }
        int streamId = readInt & 255;
        SparseArray sparseArray = this.payloadReaders;
        PsStream psStream = (PsStream) sparseArray.get(streamId);
        // New readers are created only until discovery ends; after that, packets for unknown
        // stream ids are skipped.
        if (!this.foundAllTracks) {
            if (psStream == null) {
                PayloadReader newReader = null;
                // Stream 189 gets an AC-3 reader, ids 192 to 223 (masked with 224 give 192) get
                // MPEG audio, and ids 224 to 239 get MPEG-2 video. Other ids get no reader.
                if (streamId == 189) {
                    newReader = new Ac3AudioReader("video/mp2p");
                    this.seenAudio = true;
                    this.firstTrackPosition = extractorInput.getPosition();
                } else if ((readInt & 224) == 192) {
                    newReader = new MpegAudioReader(null, 0, "video/mp2p");
                    this.seenAudio = true;
                    this.firstTrackPosition = extractorInput.getPosition();
                } else if ((readInt & 240) == 224) {
                    newReader = new Mpeg2VideoReader(null, "video/mp2p");
                    this.seenVideo = true;
                    this.firstTrackPosition = extractorInput.getPosition();
                }
                if (newReader != null) {
                    JsonStreamReader trackId = new JsonStreamReader(streamId, 256);
                    newReader.initTrack(this.output, trackId);
                    psStream = new PsStream(newReader, this.timestampAdjuster);
                    sparseArray.put(streamId, psStream);
                }
            }
            // Discovery ends 8192 bytes past the latest new track once both audio and video are
            // seen, otherwise past 1048576 bytes; output.release is then called once.
            if (extractorInput.getPosition() > ((this.seenAudio && this.seenVideo) ? this.firstTrackPosition + 8192 : 1048576L)) {
                this.foundAllTracks = true;
                this.output.release();
            }
        }
        extractorInput.peekFully(0, 2, packetBuffer.data);
        packetBuffer.setPosition(0);
        // Packet length is the 16-bit field plus 6 for the start code and the length bytes.
        int packetLength = packetBuffer.readUnsignedShort() + 6;
        // Packets for streams without a reader are skipped whole.
        if (psStream == null) {
            extractorInput.skipFully(packetLength);
            return 0;
        }
        packetBuffer.reset(packetLength);
        extractorInput.readFully(packetBuffer.data, 0, packetLength);
        packetBuffer.setPosition(6);
        PayloadReader payloadReader = psStream.reader;
        BitReader bitReader = psStream.bitReader;
        // From the first 3 header bytes, 8 bits are skipped, the PTS and DTS flags are read and 6
        // bits are skipped; the last 8 bits give how many header bytes load next.
        packetBuffer.readBytes(0, 3, bitReader.buffer);
        bitReader.seekToBit(0);
        bitReader.skipBits(8);
        psStream.hasPts = bitReader.readBoolean();
        psStream.hasDts = bitReader.readBoolean();
        bitReader.skipBits(6);
        packetBuffer.readBytes(0, bitReader.readBits(8), bitReader.buffer);
        bitReader.seekToBit(0);
        TimestampMapper streamTimestamps = psStream.timestampAdjuster;
        // Packets without a PTS pass time 0 to the reader.
        psStream.timeUs = 0L;
        if (psStream.hasPts) {
            bitReader.skipBits(4);
            // The 33-bit PTS is rebuilt from 3 + 15 + 15 bits, skipping one bit after each part.
            long ptsHigh = ((long) bitReader.readBits(3)) << 30;
            bitReader.skipBits(1);
            long ptsMid = ptsHigh | (bitReader.readBits(15) << 15);
            bitReader.skipBits(1);
            long pts = ptsMid | bitReader.readBits(15);
            bitReader.skipBits(1);
            // DTS is read only while baseSet is false, which seek clears again; it goes through
            // the shared mapper before the PTS, and the result of that call is unused.
            if (!psStream.baseSet && psStream.hasDts) {
                bitReader.skipBits(4);
                long dtsHigh = ((long) bitReader.readBits(3)) << 30;
                bitReader.skipBits(1);
                int dtsMid = bitReader.readBits(15) << 15;
                bitReader.skipBits(1);
                long dts = dtsMid | dtsHigh | bitReader.readBits(15);
                bitReader.skipBits(1);
                streamTimestamps.adjustNearestTimestamp(dts);
                psStream.baseSet = true;
            }
            psStream.timeUs = streamTimestamps.adjustNearestTimestamp(pts);
        }
        payloadReader.setPendingTimeUs(4, psStream.timeUs);
        payloadReader.consume(packetBuffer);
        payloadReader.packetFinished();
        packetBuffer.setLimit(packetBuffer.data.length);
        return 0;
    }

    @Override
    public final void release() {
    }

    @Override
    public final boolean sniff(ExtractorInput extractorInput) {
        // Accepts only a 442 code whose fixed bits in bytes 4, 6, 8, 9 and 12 match. It then skips
        // the count in byte 13's low 3 bits and needs the next 3 bytes to be 00 00 01.
        byte[] header = new byte[14];
        ExtractorInputImpl extractorInputImpl = (ExtractorInputImpl) extractorInput;
        extractorInputImpl.peekOrEnd(header, 0, 14, false);
        if (442 == ((header[0] & 0xff) << 24 | (header[1] & 0xff) << 16 | (header[2] & 0xff) << 8 | header[3] & 0xff)
                && (header[4] & 0xc4) == 68 && (header[6] & 4) == 4 && (header[8] & 4) == 4 && (header[9] & 1) == 1 && (header[12] & 3) == 3) {
            extractorInputImpl.skipOrEnd(header[13] & 7, false);
            extractorInputImpl.peekOrEnd(header, 0, 3, false);
            if (1 == ((header[0] & 0xff) << 16 | (header[1] & 0xff) << 8 | header[2] & 0xff)) {
                return true;
            }
        }
        return false;
    }

    @Override
    public final void seek(long position, long timeUs) {
        SparseArray sparseArray = this.payloadReaders;
        TimestampMapper timestampMapper = this.timestampAdjuster;
        long timestampOffset;
        // The offset is read under the mapper's own lock.
        synchronized (timestampMapper) {
            timestampOffset = timestampMapper.timestampOffset;
        }
        // The mapper resets to timeUs when it has no offset yet, or when its first timestamp is
        // known, nonzero and different from timeUs. Example: a first timestamp of 0 never causes a
        // reset.
        boolean resetTimestamps = timestampOffset == -9223372036854775807L;
        if (!resetTimestamps) {
            long firstTimestamp = timestampMapper.getFirstTimestamp();
            resetTimestamps = (firstTimestamp == -9223372036854775807L || firstTimestamp == 0 || firstTimestamp == timeUs) ? false : true;
        }
        if (resetTimestamps) {
            timestampMapper.reset(timeUs);
        }
        SeekSegmentReader seekSegmentReader = this.seeker;
        if (seekSegmentReader != null) {
            seekSegmentReader.prepareSegment(timeUs);
        }
        for (int i = 0; i < sparseArray.size(); i++) {
            PsStream psStream = (PsStream) sparseArray.valueAt(i);
            // Clearing baseSet makes the next packet with a PTS read its DTS again.
            psStream.baseSet = false;
            psStream.reader.reset();
        }
    }
}
