/*
 * Reads the header packets of an Opus stream and builds its format. parseHeader recognizes the
 * identification packet by the OPUS_HEAD signature and creates the format. It then recognizes the
 * OPUS_TAGS packet, whose comments are merged into that format once until reset(true).
 * parseTimestamp scales frameCount by a duration taken from the packet's first two bytes.
 */
package unnamed;

import java.util.ArrayList;
import java.util.Arrays;

public final class OpusExtractor extends ChunkedExtractor {
    public static final byte[] OPUS_HEAD;
    public static final byte[] OPUS_TAGS;
    public boolean headersParsed;

    static {
        OPUS_HEAD = new byte[] { 79, 112, 117, 115, 72, 101, 97, 100 };
        OPUS_TAGS = new byte[] { 79, 112, 117, 115, 84, 97, 103, 115 };
    }

    /**
     * Peeks without consuming: the position is restored after reading, and a packet shorter than
     * the signature never matches.
     */
    public static boolean matchesHeader(final PacketBuffer packet, final byte[] array) {
        final int bytesLeft = packet.bytesLeft();
        final int length = array.length;
        if (bytesLeft < length) {
            return false;
        }
        final int position = packet.position;
        final byte[] b = new byte[length];
        packet.readBytes(0, length, b);
        packet.setPosition(position);
        return Arrays.equals(b, array);
    }

    @Override
    public final long parseTimestamp(final PacketBuffer packet) {
        final byte[] bytes = packet.bytes;
        final long duration = CommonUtil.combineBytes(bytes[0], bytes.length > 1 ? bytes[1] : (byte) 0);
        return this.frameCount * duration / 1000000L;
    }

    @Override
    public final boolean parseHeader(final PacketBuffer packet, final long n, final HeaderData setup) throws ParseFailure {
        if (matchesHeader(packet, OpusExtractor.OPUS_HEAD)) {
            final byte[] copy = Arrays.copyOf(packet.bytes, packet.limit);
            // Byte 9 of the identification packet, read unsigned, is stored as tileCountVertical.
            final int i = copy[9] & 0xFF;
            final ArrayList buildHeaderList = CommonUtil.buildHeaderList(copy);
            // The format is built only once; a repeated identification packet still returns true
            // without changing it.
            if ((ChunkInfo) setup.format == null) {
                final ChunkInfoBuilder builder = new ChunkInfoBuilder();
                builder.sampleMimeType = MimeTypeUtil.fromString("audio/ogg");
                builder.description = MimeTypeUtil.fromString("audio/opus");
                builder.tileCountVertical = i;
                builder.audioSessionId = 48000;
                builder.initHeaders = buildHeaderList;
                setup.format = new ChunkInfo(builder);
                return true;
            }
        }
        else {
            // A packet matching neither signature returns false; the getClass calls throw if no
            // format exists yet.
            if (!matchesHeader(packet, OpusExtractor.OPUS_TAGS)) {
                ((ChunkInfo) setup.format).getClass();
                return false;
            }
            ((ChunkInfo) setup.format).getClass();
            // Comments are merged only from the first tags packet after a reset; later ones are
            // ignored.
            if (!this.headersParsed) {
                this.headersParsed = true;
                // Skips the eight signature bytes before parsing the comment list.
                packet.skipBytes(8);
                final CommentHeader parse = CommentParser.parse(
                        ListUtil.copyOfArray((String[]) AppContextHolder2.parseComments(packet, false, false).values));
                if (parse != null) {
                    final ChunkInfoBuilder formatBuilder = ((ChunkInfo) setup.format).toFormatBuilder();
                    formatBuilder.commentMetadata = parse.toMetadata(((ChunkInfo) setup.format).format);
                    setup.format = new ChunkInfo(formatBuilder);
                    return true;
                }
            }
        }
        return true;
    }

    @Override
    public final void reset(final boolean b) {
        super.reset(b);
        // Only a reset with b true forgets the tags packet, so the next one is parsed again.
        if (b) {
            this.headersParsed = false;
        }
    }
}
