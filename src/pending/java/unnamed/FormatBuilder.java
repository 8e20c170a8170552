/*
 * Collects media format fields and passes itself to the ChunkInfo constructor in build, so every
 * field read there comes from this object. The no-argument constructor sets -1 for most numeric
 * fields. The exceptions are 1.0 for pixelRatio, 1 for selectionFlags, 0 for sessionFlags and
 * flags, and Long.MAX_VALUE for subsampleOffsetUs; metadata starts empty.
 */
package unnamed;

import java.util.List;

public final class FormatBuilder {
    public List tags;
    public byte[] initializationData;
    public String codecs;
    public String language;
    public String containerMimeType;
    public String id;
    public String description;
    public ProjectionInfo projectionData;
    public String sampleMimeType;
    public DrmInitData drmInitData;
    public ImmutableList2 metadata;
    public ColorInfo colorInfo;
    public String label;
    public int sampleRate;
    public int cryptoType;
    public int rotationDegrees;
    public int accessibilityChannel;
    public int sessionFlags;
    public int maxInputSize;
    public int channelCount;
    public float pixelRatio;
    public int encoderDelay;
    public float captureFrameRate;
    public int maxSubLayers;
    public long subsampleOffsetUs;
    public int bitrate;
    public int tileCountHorizontal;
    public int encoderPadding;
    public int tileCountVertical;
    public int segmentIndex;
    public int pcmEncoding;
    public float frameRate;
    public int stereoMode;
    public int colorRange;
    public int colorTransfer;
    public int height;
    public int colorSpace;
    public int audioSessionId;
    public int width;
    public int selectionFlags;
    public int roleFlags;
    public boolean hasCues;
    public int flags;
    public boolean forced;
    public int tileRows;

    public final ChunkInfo build() {
        return new ChunkInfo(this);
    }

    public FormatBuilder() {
        ListViewIterator iterator = ImmutableList2.EMPTY_ITERATOR;
        metadata = DefaultValues2.EMPTY_METADATA;
        // frameRate and captureFrameRate use -1.0f as their float marker, matching what
        // setCaptureFrameRate accepts.
        frameRate = -1.0f;
        width = -1;
        height = -1;
        rotationDegrees = -1;
        pcmEncoding = -1;
        subsampleOffsetUs = Long.MAX_VALUE;
        maxInputSize = -1;
        colorSpace = -1;
        colorRange = -1;
        colorTransfer = -1;
        encoderDelay = -1;
        captureFrameRate = -1.0f;
        pixelRatio = 1.0f;
        cryptoType = -1;
        tileCountHorizontal = -1;
        tileCountVertical = -1;
        encoderPadding = -1;
        audioSessionId = -1;
        tileRows = -1;
        maxSubLayers = -1;
        selectionFlags = 1;
        roleFlags = -1;
        segmentIndex = -1;
        sessionFlags = 0;
        flags = 0;
    }

    // Leaves every field at its zero value.
    public FormatBuilder(int i) {
    }

    public final void setCaptureFrameRate(float rate) {
        boolean valid;
        // Accepts -1 or any positive rate: 30.0 and -1 pass, while 0, -0.5 and NaN fail, since NaN
        // compares false both ways.
        if (rate == -1.0f || rate > 0.0f) {
            valid = true;
        } else {
            valid = false;
        }
        Checks.checkArgument(valid);
        captureFrameRate = rate;
    }
}
