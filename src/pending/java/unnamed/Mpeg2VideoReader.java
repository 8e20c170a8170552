/*
 * Parses an MPEG-2 video elementary stream chunk by chunk: every chunk is written whole to the
 * output, then start codes found in it drive three jobs, building the codec header (once) to emit
 * a format and frame duration, collecting user-data units for the optional caption reader, and
 * cutting the written bytes into timed samples. initTrack must run before consume or flush, since
 * both dereference output. Picture boundaries are tracked as byte positions in the running total,
 * so a sample's size is a difference of two totals.
 */
package unnamed;

import android.util.Pair;

import java.util.Arrays;
import java.util.Collections;

public final class Mpeg2VideoReader implements PesPayloadReader {
    /**
     * Frames per second indexed by the header's frame-rate code minus one; codes outside 1 to 8
     * give a zero frame duration.
     */
    public static final double[] FRAME_RATES = {23.976023976023978, 24.0, 25.0, 29.97002997002997, 30.0, 50.0,
            59.94005994005994, 60.0};
    public String trackId;
    public SampleSink output;
    /**
     * Running count of every byte ever passed to consume; lastPictureStart is a position in this
     * same count.
     */
    public long totalBytes;
    public boolean foundSequenceHeader;
    public boolean hasParsedHeader;
    public long frameDurationUs;
    public long lastPictureStart;
    public boolean keyFrame;
    public boolean pendingPicture;
    public final CaptionDataReader userDataReader;
    public final String language;
    /**
     * Carries partial start-code prefix matches from one chunk to the next.
     */
    public final boolean[] prefixFlags;
    public final CsdBuffer headerBuffer;
    public final NalBuffer userData;
    public final ParsableBytes userDataBytes;
    public long pendingTimeUs;
    public long currentTimeUs;

    public Mpeg2VideoReader(CaptionDataReader userDataReader, String language) {
        this.userDataReader = userDataReader;
        this.language = language;
        prefixFlags = new boolean[4];
        CsdBuffer buffer = new CsdBuffer();
        buffer.data = new byte[128];
        headerBuffer = buffer;
        if (userDataReader != null) {
            // User-data buffers exist only when a caption reader is given; otherwise every
            // user-data step is skipped.
            userData = new NalBuffer(178);
            userDataBytes = new ParsableBytes();
        } else {
            userData = null;
            userDataBytes = null;
        }
        // This value marks "no time known"; each use of a time checks for it first.
        pendingTimeUs = -9223372036854775807L;
        currentTimeUs = -9223372036854775807L;
    }

    @Override
    public final void consume(ParsableBytes data) {
        // Throws NullPointerException if initTrack has not set output yet.
        this.output.getClass();
        int offset = data.position;
        int limit = data.limit;
        byte[] bytes = data.data;
        this.totalBytes += (long) data.bytesLeft();
        // The whole chunk is written before parsing, so samples emitted below describe bytes
        // already handed over, counted back from the chunk's end.
        this.output.writeBuffer(data.bytesLeft(), data);
        while (true) {
            // Returns limit when no complete start code is in range; the remaining bytes are kept
            // for the next chunk.
            int startCodeOffset = NalUnits.findNalUnit(bytes, offset, limit, prefixFlags);
            CsdBuffer headerBuffer = this.headerBuffer;
            NalBuffer userData = this.userData;
            if (startCodeOffset == limit) {
                if (!hasParsedHeader) {
                    headerBuffer.append(offset, limit, bytes);
                }
                if (userData != null) {
                    userData.append(offset, limit, bytes);
                }
                return;
            }
            byte[] current = data.data;
            // The byte after the three-byte prefix is the start code value; the loop resumes at
            // that byte, so it is included in later appends.
            int next = startCodeOffset + 3;
            int startCodeValue = current[next] & 0xff;
            // Negative when the prefix began in an earlier chunk, meaning that many bytes were
            // already appended and are taken back below.
            int lengthToStartCode = startCodeOffset - offset;
            if (!hasParsedHeader) {
                if (lengthToStartCode > 0) {
                    headerBuffer.append(offset, startCodeOffset, bytes);
                }
                int bytesAlreadyPassed = lengthToStartCode < 0 ? -lengthToStartCode : 0;
                if (headerBuffer.filling) {
                    int length = headerBuffer.length -= bytesAlreadyPassed;
                    // The header ends at the first start code after filling began, unless that is
                    // the first value-181 code, which is kept as an extension whose position is
                    // recorded.
                    if (headerBuffer.extensionOffset != 0 || startCodeValue != 181) {
                        headerBuffer.filling = false;
                        String trackId = this.trackId;
                        trackId.getClass();
                        byte[] csd = Arrays.copyOf((byte[]) headerBuffer.data, headerBuffer.length);
                        int firstByte = csd[4] & 0xff;
                        byte secondByte = csd[5];
                        int thirdByte = csd[6] & 0xff;
                        // Example: bytes 0x2D, 0x02, 0x40 at positions 4 to 6 give width 0x2D0 =
                        // 720 and height 0x240 = 576.
                        int width = (secondByte & 0xff) >> 4 | firstByte << 4;
                        int height = thirdByte | (secondByte & 0xf) << 8;
                        int aspectRatioCode = (csd[7] & 0xf0) >> 4;
                        float pixelRatio;
                        float numerator;
                        int denominator;
                        // Codes 2, 3 and 4 scale by 4/3, 16/9 and 121/100 of height over width,
                        // any other code gives 1; for 720 by 576 with code 2, 2304 / 2160 is about
                        // 1.067.
                        if (aspectRatioCode != 2) {
                            if (aspectRatioCode != 3) {
                                if (aspectRatioCode != 4) {
                                    pixelRatio = 1.0F;
                                } else {
                                    numerator = height * 121;
                                    denominator = width * 100;
                                    pixelRatio = numerator / denominator;
                                }
                            } else {
                                numerator = height * 16;
                                denominator = width * 9;
                                pixelRatio = numerator / denominator;
                            }
                        } else {
                            numerator = height * 4;
                            denominator = width * 3;
                            pixelRatio = numerator / denominator;
                        }
                        FormatBuilder formatBuilder = new FormatBuilder();
                        formatBuilder.id = trackId;
                        formatBuilder.sampleMimeType = MimeTypeUtil.normalize(this.language);
                        formatBuilder.description = MimeTypeUtil.normalize("video/mpeg2");
                        formatBuilder.maxInputSize = width;
                        formatBuilder.colorSpace = height;
                        formatBuilder.pixelRatio = pixelRatio;
                        formatBuilder.initData = Collections.singletonList(csd);
                        ChunkInfo format = new ChunkInfo(formatBuilder);
                        // Example: low nibble 4 picks 29.97, and with equal extension fields the
                        // duration is 1E06 / 29.97, about 33366 microseconds.
                        int frameRateCode = (csd[7] & 0xf) - 1;
                        long duration;
                        if (frameRateCode >= 0 && frameRateCode < 8) {
                            double frameRate = FRAME_RATES[frameRateCode];
                            // When no extension was found extensionOffset is 0, so this reads byte
                            // 9 of the header itself.
                            byte extension = csd[headerBuffer.extensionOffset + 9];
                            int extensionN = (extension & 0x60) >> 5;
                            int extensionD = extension & 0x1f;
                            // Example: fields 1 and 0 make the divisor 1 and double the rate,
                            // halving the duration.
                            if (extensionN != extensionD) {
                                extensionD++;
                                frameRate = (extensionN + 1.0) / extensionD * frameRate;
                            }
                            duration = (long) (1E06 / frameRate);
                        } else {
                            duration = 0L;
                        }
                        Pair pair = Pair.create(format, duration);
                        this.output.setFormat((ChunkInfo) pair.first);
                        this.frameDurationUs = (Long) pair.second;
                        hasParsedHeader = true;
                    } else {
                        headerBuffer.extensionOffset = length;
                        headerBuffer.append(0, 3, CsdBuffer.START_CODE);
                    }
                } else {
                    // A value-179 code starts header collection; before that, only the prefix is
                    // appended.
                    if (startCodeValue == 179) {
                        headerBuffer.filling = true;
                    }
                    headerBuffer.append(0, 3, CsdBuffer.START_CODE);
                }
            }
            if (userData != null) {
                int bytesAlreadyPassed;
                if (lengthToStartCode > 0) {
                    userData.append(offset, startCodeOffset, bytes);
                    bytesAlreadyPassed = 0;
                } else {
                    bytesAlreadyPassed = -lengthToStartCode;
                }
                // endNalUnit reports a finished unit, which is unescaped into userDataBytes and
                // passed to the caption reader with the current picture time.
                if (userData.endNalUnit(bytesAlreadyPassed)) {
                    byte[] nal = (byte[]) userData.nalData;
                    int unescapedLength = NalUnits.unescapeStream(userData.nalLength, nal);
                    String deviceName = PlatformInfo.DEVICE_NAME;
                    byte[] nalBytes = (byte[]) userData.nalData;
                    ParsableBytes userDataBytes = this.userDataBytes;
                    userDataBytes.reset(unescapedLength, nalBytes);
                    this.userDataReader.consume(this.currentTimeUs, userDataBytes);
                }
                // A new user-data unit starts only for value 178 directly after a prefix ending in
                // byte 1.
                if (startCodeValue == 178 && data.data[startCodeOffset + 2] == 1) {
                    userData.startNalUnit(startCodeValue);
                }
            }
            // Value 184 marks the current picture as a key frame; values 0 and 179 are the picture
            // boundaries handled below.
            if (startCodeValue != 0 && startCodeValue != 179) {
                if (startCodeValue == 184) {
                    this.keyFrame = true;
                }
            } else {
                // Bytes from this start code to the chunk's end belong to the next picture;
                // example: totals 10000 and 6000 with 120 bytes past the code give a sample of
                // 3880 bytes, ending 120 bytes before the written end.
                int bytesWrittenPastPosition = limit - startCodeOffset;
                if (pendingPicture && hasParsedHeader) {
                    long currentTimeUs = this.currentTimeUs;
                    if (currentTimeUs != -9223372036854775807L) {
                        int flags = this.keyFrame ? 1 : 0;
                        int size = (int) (this.totalBytes - lastPictureStart) - bytesWrittenPastPosition;
                        this.output.sendSample(currentTimeUs, flags, size, bytesWrittenPastPosition, null);
                    }
                }
                // A new picture starts at the first boundary ever seen or after a value-0 code;
                // its time is a set pending time, else current time plus frame duration (1000000 +
                // 33366 = 1033366), else unknown.
                if (!foundSequenceHeader || pendingPicture) {
                    lastPictureStart = this.totalBytes - bytesWrittenPastPosition;
                    long pendingTimeUs = this.pendingTimeUs;
                    if (pendingTimeUs == -9223372036854775807L) {
                        long currentTimeUs = this.currentTimeUs;
                        if (currentTimeUs != -9223372036854775807L) {
                            pendingTimeUs = currentTimeUs + this.frameDurationUs;
                        } else {
                            pendingTimeUs = -9223372036854775807L;
                        }
                    }
                    this.currentTimeUs = pendingTimeUs;
                    this.keyFrame = false;
                    this.pendingTimeUs = -9223372036854775807L;
                    foundSequenceHeader = true;
                }
                // Only a value-0 code leaves a picture to be emitted at the next boundary.
                pendingPicture = startCodeValue == 0;
            }
            offset = next;
        }
    }

    @Override
    public final void reset() {
        // hasParsedHeader, keyFrame, pendingPicture and lastPictureStart are left as they are, so
        // the format found earlier is not parsed again.
        NalUnits.clearPrefixFlags(prefixFlags);
        CsdBuffer headerBuffer = this.headerBuffer;
        headerBuffer.filling = false;
        headerBuffer.length = 0;
        headerBuffer.extensionOffset = 0;
        NalBuffer userData = this.userData;
        if (userData != null) {
            userData.reset();
        }
        totalBytes = 0L;
        foundSequenceHeader = false;
        pendingTimeUs = -9223372036854775807L;
        currentTimeUs = -9223372036854775807L;
    }

    @Override
    public final void flush() {
        // Emits the last open picture up to the end of all written bytes, with nothing past it, if
        // its time is known.
        output.getClass();
        long currentTimeUs = this.currentTimeUs;
        if (currentTimeUs != -9223372036854775807L) {
            int flags = this.keyFrame ? 1 : 0;
            int size = (int) (this.totalBytes - lastPictureStart);
            output.sendSample(currentTimeUs, flags, size, 0, null);
        }
    }

    @Override
    public final void setPendingTimeUs(int flags, long pendingTimeUs) {
        // flags is unused; the time is applied to the next picture started in consume.
        this.pendingTimeUs = pendingTimeUs;
    }

    @Override
    public final void initTrack(ChannelProvider channelProvider, JsonStreamReader jsonStreamReader) {
        // Generates the track id read into trackId, then creates the output with type 2 and lets
        // the caption reader create its own tracks.
        jsonStreamReader.generateNewId2();
        jsonStreamReader.checkIdGenerated();
        trackId = (String) jsonStreamReader.buffer;
        jsonStreamReader.checkIdGenerated();
        this.output = channelProvider.createTrack(jsonStreamReader.token, 2);
        CaptionDataReader userDataReader = this.userDataReader;
        if (userDataReader != null) {
            userDataReader.createTracks(channelProvider, jsonStreamReader);
        }
    }
}
