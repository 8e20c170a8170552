/*
 * Splits an HEVC elementary stream carried in MPEG-TS packets into NAL units, forwards all bytes
 * to a track output and marks sample boundaries. consume scans each chunk for start codes. At each
 * start code, outputSample closes the previous NAL unit and startSample opens the next, while
 * feedNalUnits passes the bytes in between to the VPS, SPS, PPS and SEI buffers and to the
 * per-sample state. Once VPS, SPS and PPS are all complete, the track format is built and sent to
 * the output once, and SEI units go to the SEI reader's queue with the PES timestamp. createTracks
 * must run before consume or packetFinished, and packetStarted supplies the timestamp they use.
 */
package unnamed;

import java.util.Collections;

public final class TsHevcReader implements StreamReader {
    public final SeiReader timestampAdjuster;
    public String trackId;
    public TrackSink output;
    public HevcSampleReader pesState;
    public long totalBytesRead;
    /**
     * State passed to findNalUnit on every scan and cleared on seek.
     */
    public final boolean[] prefixFlags;
    public final NalUnitBuffer vps;
    public final NalUnitBuffer sps;
    public final NalUnitBuffer pps;
    public final NalUnitBuffer prefixSei;
    public final NalUnitBuffer suffixSei;
    public long pesTimeUs;
    public boolean hasOutputFormat;
    public final ParsableBuffer seiBuffer;

    public TsHevcReader(SeiReader timestampAdjuster) {
        this.timestampAdjuster = timestampAdjuster;
        this.prefixFlags = new boolean[3];
        // Each buffer collects one HEVC NAL unit type: 32 VPS, 33 SPS, 34 PPS, 39 prefix SEI and
        // 40 suffix SEI.
        this.vps = new NalUnitBuffer(32);
        this.sps = new NalUnitBuffer(33);
        this.pps = new NalUnitBuffer(34);
        this.prefixSei = new NalUnitBuffer(39);
        this.suffixSei = new NalUnitBuffer(40);
        // Long.MIN_VALUE + 1 is the value pesTimeUs returns to on seek until packetStarted sets a
        // real time.
        this.pesTimeUs = -9223372036854775807L;
        this.seiBuffer = new ParsableBuffer();
    }

    @Override
    public final void consume(ParsableBuffer data) {
        // Calling getClass on output acts as a null check, so consume fails with
        // NullPointerException if createTracks has not run.
        this.output.getClass();
        String str = Constants.TAG;

        while(data.bytesLeft() > 0) {
            int position = data.position;
            int limit = data.limit;
            byte[] buffer = data.data;
            // The count grows by the whole chunk before scanning, so positions below are computed
            // back from the end of the chunk.
            this.totalBytesRead += data.bytesLeft();
            this.output.sampleData(data.bytesLeft(), data);

            // position, limit and buffer were read before sampleData, so the scan covers exactly
            // the bytes just handed to the output.
            while(position < limit) {
                int bufferId = ErrorFactory.findNalUnit(buffer, position, limit, this.prefixFlags);
                // With no start code before limit, the rest of the chunk belongs to the current
                // NAL unit and is fed as is.
                if (bufferId == limit) {
                    this.feedNalUnits(position, limit, buffer);
                    return;
                }

                // Bits 1 to 6 of the first NAL header byte after the three-byte start code hold
                // the type; a header byte 0x40 gives (0x40 & 126) >> 1 = 32, a VPS.
                int nalUnitType = (buffer[bufferId + 3] & 126) >> 1;
                int bytesWrittenPastPosition = 3;
                // A zero byte before the start code makes it a four-byte start code, so the
                // boundary moves back one byte and position later skips four bytes.
                if (bufferId > position && buffer[bufferId - 1] == 0) {
                    bytesWrittenPastPosition = 4;
                    --bufferId;
                }

                // Bytes before the start code still belong to the NAL unit that is being closed.
                int lengthToNalUnit = bufferId - position;
                if (lengthToNalUnit > 0) {
                    this.feedNalUnits(position, bufferId, buffer);
                }

                int bytesPreceding = limit - bufferId;
                // Example: totalBytesRead of 1188 after this chunk, with a start code 50 bytes
                // before limit, gives an absolute position of 1138.
                long absolutePosition = this.totalBytesRead - bytesPreceding;
                int idx = lengthToNalUnit < 0 ? -lengthToNalUnit : 0;
                // The previous unit is closed before the new one opens, because startSample
                // overwrites the per-sample state that outputSample reads.
                this.outputSample(absolutePosition, bytesPreceding, this.pesTimeUs, idx);
                this.startSample(absolutePosition, bytesPreceding, this.pesTimeUs, nalUnitType);
                // Scanning resumes at the NAL header just after the start code.
                position = bufferId + bytesWrittenPastPosition;
            }
        }

    }

    /**
     * Resets the sample state for a NAL unit that starts at absolutePosition, and opens the
     * parameter-set and SEI buffers for its type.
     */
    public final void startSample(long absolutePosition, int offset, long pesTimeUs, int nalUnitType) {
        HevcSampleReader pesState = this.pesState;
        boolean hasOutputFormat = this.hasOutputFormat;
        pesState.headerWritten = false;
        pesState.trackEnabled = false;
        pesState.firstSampleUs = pesTimeUs;
        pesState.sampleCount = 0;
        pesState.writeOffset = absolutePosition;
        // Types 32 and up are non-VCL units. Each of them except a suffix SEI (40) first flushes
        // the pending sample when eosReceived is set and endOfStream is not.
        if (nalUnitType >= 32 && nalUnitType != 40) {
            if (pesState.eosReceived && !pesState.endOfStream) {
                if (hasOutputFormat) {
                    pesState.flushSample(offset);
                }

                pesState.eosReceived = false;
            }

            // VPS, SPS, PPS, an access unit delimiter (35) and a prefix SEI set endOfStream, and
            // trackEnabled is true only for the first unit of such a run.
            if (32 <= nalUnitType && nalUnitType <= 35 || nalUnitType == 39) {
                pesState.trackEnabled = !pesState.endOfStream;
                pesState.endOfStream = true;
            }
        }

        // Types 16 to 21 are the HEVC IRAP pictures. They and the slice types 0 to 9 arm
        // fragmentStarted, so feedNalUnits reads the slice flag byte.
        boolean pendingNalSample = nalUnitType >= 16 && nalUnitType <= 21;
        pesState.hasPendingSample = pendingNalSample;
        pesState.fragmentStarted = pendingNalSample || nalUnitType <= 9;
        // Parameter sets are buffered only until the format has been sent, while the SEI buffers
        // run for the whole stream.
        if (!this.hasOutputFormat) {
            this.vps.start(nalUnitType);
            this.sps.start(nalUnitType);
            this.pps.start(nalUnitType);
        }

        this.prefixSei.start(nalUnitType);
        this.suffixSei.start(nalUnitType);
    }

    /**
     * Closes the NAL unit that ends here. It updates the sample state, completes the parameter-set
     * buffers to build the format once, and queues any finished SEI unit. The last parameter is
     * passed to each buffer's end call.
     */
    public final void outputSample(long absolutePosition, int offset, long pesTimeUs, int nalUnitType) {
        SeiMessageQueue seiQueue = this.timestampAdjuster.messageQueue;
        HevcSampleReader pesState = this.pesState;
        boolean hasOutputFormat = this.hasOutputFormat;
        if (pesState.endOfStream && pesState.headerWritten) {
            pesState.isKeyframe = pesState.hasPendingSample;
            pesState.endOfStream = false;
        } else if (pesState.trackEnabled || pesState.headerWritten) {
            // The pending sample's size is counted from writeOffset as offset + (absolutePosition
            // - writeOffset); writeOffset 1000, absolutePosition 1138 and offset 50 give 188.
            if (hasOutputFormat && pesState.eosReceived) {
                pesState.flushSample(offset + (int)(absolutePosition - pesState.writeOffset));
            }

            // The position and time of the unit just started become those of the sample that is
            // now pending.
            pesState.readOffset = pesState.writeOffset;
            pesState.sampleTimeUs = pesState.firstSampleUs;
            pesState.isKeyframe = pesState.hasPendingSample;
            pesState.eosReceived = true;
        }

        if (!this.hasOutputFormat) {
            NalUnitBuffer vps = this.vps;
            vps.end(nalUnitType);
            NalUnitBuffer sps = this.sps;
            sps.end(nalUnitType);
            NalUnitBuffer pps = this.pps;
            pps.end(nalUnitType);
            // The format is built only when all three parameter sets are complete; until then,
            // each later unit tries again.
            if (vps.completed && sps.completed && pps.completed) {
                String mimeType = this.trackId;
                int vpsDataLength = vps.length;
                int spsDataLength = sps.length;
                int ppsDataLength = pps.length;
                // The initialization data is VPS, SPS and PPS back to back; lengths 24, 40 and 8
                // give a 72-byte array with SPS at offset 24 and PPS at offset 64.
                byte[] buffer = new byte[vpsDataLength + spsDataLength + ppsDataLength];
                System.arraycopy((byte[]) vps.data, 0, buffer, 0, vpsDataLength);
                System.arraycopy((byte[]) sps.data, 0, buffer, vps.length, spsDataLength);
                System.arraycopy((byte[]) pps.data, 0, buffer, vps.length + sps.length, ppsDataLength);
                HevcSpsData codecConfigFromRawHevc = ErrorFactory.parseSps((byte[]) sps.data, 3, sps.length, null);
                HevcProfile hevc = codecConfigFromRawHevc.profile;
                String codecs = null;
                if (hevc != null) {
                    codecs = ContentTypeUtil.buildCodecString(hevc.profileSpace, hevc.tierFlag, hevc.profileIdc, hevc.compatibilityFlags, hevc.constraintBytes, hevc.levelIdc);
                }

                FormatBuilder formatBuilder = new FormatBuilder();
                formatBuilder.id = mimeType;
                formatBuilder.sampleMimeType = MimeTypeUtil.normalize("video/mp2t");
                formatBuilder.description = MimeTypeUtil.normalize("video/hevc");
                formatBuilder.codecs = codecs;
                formatBuilder.maxInputSize = codecConfigFromRawHevc.width;
                formatBuilder.colorSpace = codecConfigFromRawHevc.height;
                formatBuilder.colorTransfer = codecConfigFromRawHevc.decodedWidth;
                formatBuilder.encoderDelay = codecConfigFromRawHevc.decodedHeight;
                int colorSpace = codecConfigFromRawHevc.colorSpace;
                int colorRange = codecConfigFromRawHevc.colorRange;
                int colorTransfer = codecConfigFromRawHevc.colorTransfer;
                // Bit depths are stored minus 8, so a stored 2 means 10-bit.
                int lumaBitDepth = codecConfigFromRawHevc.bitDepthLumaMinus8 + 8;
                int chromaBitDepth = codecConfigFromRawHevc.bitDepthChromaMinus8 + 8;
                formatBuilder.drmInitData = new VideoColorInfo(colorSpace, colorRange, colorTransfer, null, lumaBitDepth, chromaBitDepth);
                formatBuilder.pixelRatio = codecConfigFromRawHevc.pixelAspectRatio;
                formatBuilder.pcmEncoding = codecConfigFromRawHevc.maxReorderPics;
                // The sub-layer count is stored minus one, so a stored 0 gives 1.
                formatBuilder.tileCountHorizontal = codecConfigFromRawHevc.maxSubLayersMinus1 + 1;
                formatBuilder.initializationData = Collections.singletonList(buffer);
                ChunkInfo chunkInfo = new ChunkInfo(formatBuilder);
                this.output.setFormat(chunkInfo);
                int specificStride = chunkInfo.maxReorderSamples;
                // setFormat must leave maxReorderSamples set, because -1 fails checkState instead
                // of sizing the SEI queue.
                Checks.checkState(specificStride != -1);
                seiQueue.setMaxSize(specificStride);
                // Set only after setFormat, so the parameter-set buffers stop collecting from the
                // next unit on.
                this.hasOutputFormat = true;
            }
        }

        NalUnitBuffer prefixSei = this.prefixSei;
        // A true return from end means this buffer holds a finished unit, which is then queued.
        if (prefixSei.end(nalUnitType)) {
            ParsableBuffer data = this.seiBuffer;
            int unescapedLength = ErrorFactory.unescapeStream(prefixSei.length, (byte[]) prefixSei.data);
            // The shared seiBuffer is reset onto the SEI bytes with the unescaped length, and its
            // first five bytes are skipped before queuing at pesTimeUs.
            data.reset(unescapedLength, (byte[]) prefixSei.data);
            data.skip(5);
            seiQueue.add(pesTimeUs, data);
        }

        NalUnitBuffer suffixSei = this.suffixSei;
        // Same steps as the prefix case; seiBuffer is reused and holds only one unit at a time.
        if (suffixSei.end(nalUnitType)) {
            ParsableBuffer data = this.seiBuffer;
            int unescapedLength = ErrorFactory.unescapeStream(suffixSei.length, (byte[]) suffixSei.data);
            data.reset(unescapedLength, (byte[]) suffixSei.data);
            data.skip(5);
            seiQueue.add(pesTimeUs, data);
        }

    }

    @Override
    public final void seek() {
        // Drops all partial state for the new position. totalBytesRead restarts at 0, so absolute
        // positions count from the seek.
        this.totalBytesRead = 0L;
        this.pesTimeUs = -9223372036854775807L;
        ErrorFactory.clearPrefixFlags(this.prefixFlags);
        this.vps.reset();
        this.sps.reset();
        this.pps.reset();
        this.prefixSei.reset();
        this.suffixSei.reset();
        SeiReader timestampAdjuster = this.timestampAdjuster;
        timestampAdjuster.messageQueue.flush(0);
        HevcSampleReader pesState = this.pesState;
        // pesState stays null until createTracks, so seek may run before it.
        if (pesState != null) {
            pesState.fragmentStarted = false;
            pesState.headerWritten = false;
            pesState.trackEnabled = false;
            pesState.eosReceived = false;
            pesState.endOfStream = false;
        }

    }

    @Override
    public final void packetFinished() {
        TrackSink bufferSize = this.output;
        bufferSize.getClass();
        String str = Constants.TAG;
        SeiReader timestampAdjuster = this.timestampAdjuster;
        timestampAdjuster.messageQueue.flush(0);
        byte begin = 0;
        // With no further start code in the packet, the last unit is closed at the total byte
        // count and a unit of type 48 is opened. startSample's type-32-and-up branch may then
        // flush a pending sample, but type 48 sets neither endOfStream nor hasPendingSample and
        // leaves fragmentStarted false.
        this.outputSample(this.totalBytesRead, begin, this.pesTimeUs, begin);
        this.startSample(this.totalBytesRead, begin, this.pesTimeUs, 48);
    }

    @Override
    public final void packetStarted(int flags, long pesTimeUs) {
        // Only the timestamp is kept; flags are not used.
        this.pesTimeUs = pesTimeUs;
    }

    @Override
    public final void createTracks(TrackFactory videoFrameReleaseControl, TrackIdSource track) {
        // The id is generated and checked before trackId is read from the track's buffer.
        track.generateNewId2();
        track.checkIdGenerated();
        this.trackId = (String)track.buffer;
        track.checkIdGenerated();
        // The output and pesState are created together here, and the SEI reader gets its tracks
        // from the same factory and id source.
        TrackSink firstSampleData = videoFrameReleaseControl.track(track.token, 2);
        this.output = firstSampleData;
        this.pesState = new HevcSampleReader(firstSampleData);
        this.timestampAdjuster.createTracks(videoFrameReleaseControl, track);
    }

    public final void feedNalUnits(int start, int end, byte[] data) {
        HevcSampleReader pesState = this.pesState;
        if (pesState.fragmentStarted) {
            int alreadyRead = pesState.sampleCount;
            // The NAL header is two bytes, so the flag byte sits at start + 2, minus the bytes
            // already counted for this unit in earlier calls. Example: a first call with 1 byte
            // leaves sampleCount at 1, and the next call with start 0 reads data[1].
            int lengthToNalUnit = start + 2 - alreadyRead;
            if (lengthToNalUnit < end) {
                // Bit 7 of that byte is HEVC's first-slice-segment flag, which is stored in
                // headerWritten.
                pesState.headerWritten = (data[lengthToNalUnit] & 128) != 0;
                pesState.fragmentStarted = false;
            } else {
                // Too few bytes have arrived, so they are counted and the next call tries again.
                pesState.sampleCount = alreadyRead + (end - start);
            }
        }

        if (!this.hasOutputFormat) {
            this.vps.append(start, end, data);
            this.sps.append(start, end, data);
            this.pps.append(start, end, data);
        }

        this.prefixSei.append(start, end, data);
        this.suffixSei.append(start, end, data);
    }
}
