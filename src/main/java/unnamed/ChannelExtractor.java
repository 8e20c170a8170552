/*
 * Reads a distribution channel string from an APK by probing, in a fixed order, the places where
 * channel tools write it: values stored by id in the APK signing block (raw UTF-8, JSON maps or a
 * framed key/value payload) and the comment of the zip end of central directory record.
 * readChannel returns the first candidate that passes isValidChannel, tagged with a source label,
 * or null when none does. Each probe reopens the file, through readSigningBlockValue or its own
 * RandomAccessFile. Each probe turns I/O and runtime errors into null, so a missing, short or
 * malformed file just yields no channel.
 */
package unnamed;

import java.io.File;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.charset.StandardCharsets;
import java.util.Collections;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.regex.Pattern;

import org.json.JSONException;
import org.json.JSONObject;

public abstract class ChannelExtractor {

    /**
     * Sixteen-byte prefix that a packer_ng value must start with; it is compared byte by byte
     * before any length field is read.
     */
    public static final byte[] PACKER_NG_MAGIC = "Packer Ng Sig V2".getBytes(StandardCharsets.UTF_8);

    /**
     * Tried in array order by readChannel, each read as a JSON block for one key; the first valid
     * hit stops the scan.
     */
    public static final int[] TURBO_BLOCK_IDS = {1897018454, 1897018455, 1897018456};

    /**
     * Whole-string match of 1 to 128 ASCII letters, digits, underscores or hyphens, so "store_01"
     * passes while "" or "a b" fail.
     */
    public static final Pattern CHANNEL_PATTERN = Pattern.compile("[A-Za-z0-9_-]{1,128}");

    /**
     * Every source in readChannel is filtered through this, so null, empty or over-long strings
     * all count as absent.
     */
    public static boolean isValidChannel(String str) {
        return str != null && CHANNEL_PATTERN.matcher(str).matches();
    }

    /**
     * Turns JSON object text into an insertion-ordered, read-only map of string values. A JSON
     * null value makes the whole result null, and so does any JSONException from parsing or from
     * getString, so a caller gets either every entry or nothing.
     */
    public static Map parseJsonMap(String str) {
        try {
            JSONObject jsonObject = new JSONObject(str);
            LinkedHashMap linkedHashMap = new LinkedHashMap();
            Iterator<String> keys = jsonObject.keys();
            while (keys.hasNext()) {
                String next = keys.next();
                if (jsonObject.isNull(next)) {
                    return null;
                }
                linkedHashMap.put(next, jsonObject.getString(next));
            }
            return Collections.unmodifiableMap(linkedHashMap);
        } catch (JSONException e) {
            return null;
        }
    }

    /**
     * Tries the keys in the order given and returns the first value that passes isValidChannel;
     * e.g. keys ("a","b") over {"a":"bad value","b":"x1"} give "x1". A missing block, unparsable
     * JSON or no valid key gives null.
     */
    public static String readChannelFromJson(String path, int blockId, String... keys) {
        byte[] bytes = readSigningBlockValue(blockId, path);
        Map map = bytes == null ? null : parseJsonMap(new String(bytes, StandardCharsets.UTF_8));
        if (map != null) {
            for (String key : keys) {
                String value = (String) map.get(key);
                if (isValidChannel(value)) {
                    return value;
                }
            }
        }
        return null;
    }

    /**
     * Opens the file read-only for a single lookup and closes it again. A null or empty path, a
     * non-file, or any IOException or RuntimeException raised while reading (such as a bad seek or
     * buffer index) gives null.
     */
    public static byte[] readSigningBlockValue(int blockId, String path) {
        if (path != null && !path.isEmpty()) {
            File file = new File(path);
            if (!file.isFile()) {
                return null;
            }
            try {
                try (RandomAccessFile randomAccessFile = new RandomAccessFile(file, "r")) {
                    return findSigningBlockValue(randomAccessFile, blockId);
                }
            } catch (IOException | RuntimeException e) {
                return null;
            }
        }
        return null;
    }

    // Locates the APK signing block through the end of central directory record and returns the value stored under blockId.
    public static byte[] findSigningBlockValue(RandomAccessFile file, int blockId) throws IOException {
        long fileLength = file.length();
        if (fileLength < 22) {
            return null;
        }
        // A zip comment is at most 65535 bytes and the end of central directory record is 22
        // bytes, so the record must lie within the last 65557 bytes.
        int tailSize = (int) Math.min(fileLength, 65557);
        ByteBuffer tail = readBuffer(file, fileLength - tailSize, tailSize);
        int eocdOffset = -1;
        int commentLength = 0;
        // Scans backwards from the last possible record position. At comment length n the record
        // starts n bytes earlier, and it counts only if it has the record signature and its
        // comment length field equals n; e.g. a 5-byte comment matches at tailSize - 27.
        while (true) {
            int maxOffset = tailSize - 22;
            if (commentLength > maxOffset) {
                break;
            }
            int offset = maxOffset - commentLength;
            if (tail.getInt(offset) == 101010256 && (tail.getShort(offset + 20) & 65535) == commentLength) {
                eocdOffset = offset;
                break;
            }
            commentLength++;
        }
        if (eocdOffset < 0) {
            return null;
        }
        // Bytes 16 to 19 of the record hold the central directory offset, read unsigned. The
        // all-ones value is rejected, and an offset below 32 leaves no room for the 24-byte footer
        // plus the 8-byte leading size.
        long centralDirectoryOffset = tail.getInt(eocdOffset + 16) & 4294967295L;
        if (centralDirectoryOffset == 4294967295L || centralDirectoryOffset < 32 || centralDirectoryOffset > fileLength) {
            return null;
        }
        // The signing block ends just before the central directory with an 8-byte size and a
        // 16-byte magic; both halves of the magic must match, or the file is treated as having no
        // block.
        ByteBuffer footer = readBuffer(file, centralDirectoryOffset - 24, 24);
        if (footer.getLong(8) != 2334950737559900225L || footer.getLong(16) != 3617552046287187010L) {
            return null;
        }
        long blockSize = footer.getLong(0);
        // The size excludes the block's own leading 8-byte size field; the cap keeps blockSize + 8
        // inside int range for the read below.
        if (blockSize < 24 || blockSize > 16777208) {
            return null;
        }
        long blockStart = (centralDirectoryOffset - blockSize) - 8;
        if (blockStart < 0) {
            return null;
        }
        ByteBuffer block = readBuffer(file, blockStart, (int) (blockSize + 8));
        // The leading copy of the size must equal the trailing one.
        if (block.getLong(0) != blockSize) {
            return null;
        }
        // Id-value pairs run from just after the leading size up to the 24-byte footer. Each pair
        // is an 8-byte length, then a 4-byte id, then length - 4 value bytes.
        int pairsEnd = block.capacity() - 24;
        byte[] value = null;
        HashSet seenIds = new HashSet();
        int position = 8;
        // Every pair is checked even after the wanted id has been found, so one malformed or
        // repeated entry anywhere makes the lookup return null. E.g. a pair at position 8 with
        // length 10 yields a 6-byte value from position 20 and moves the cursor to 26.
        while (position < pairsEnd) {
            int remaining = pairsEnd - position;
            // Fewer than 12 bytes cannot hold a length and an id.
            if (remaining < 12) {
                return null;
            }
            long pairLength = block.getLong(position);
            // A length below 4 would not even cover the id.
            if (pairLength < 4) {
                return null;
            }
            if (pairLength > remaining - 8) {
                return null;
            }
            int id = block.getInt(position + 8);
            // Ids must be unique: a duplicate, whether or not it is the wanted id, rejects the
            // whole block.
            if (!seenIds.add(Integer.valueOf(id))) {
                return null;
            }
            if (id == blockId) {
                int length = (int) pairLength;
                byte[] bytes = new byte[length - 4];
                block.position(position + 12);
                block.get(bytes);
                value = bytes;
            }
            position += ((int) pairLength) + 8;
        }
        return value;
    }

    /**
     * Reads exactly length bytes at offset and throws if the file ends first; the buffer is
     * little-endian because zip and signing block fields are stored that way.
     */
    public static ByteBuffer readBuffer(RandomAccessFile file, long offset, int length) throws IOException {
        byte[] bytes = new byte[length];
        file.seek(offset);
        file.readFully(bytes);
        return ByteBuffer.wrap(bytes).order(ByteOrder.LITTLE_ENDIAN);
    }

    /**
     * Tries each source in turn and returns on the first valid channel, whose label names the
     * source; the zip comment source is also labelled vasdolly. Returns null when no source yields
     * a valid channel.
     */
    public static ChannelInfo readChannel(String path) {
        String humeChannel = readChannelFromJson(path, -1721342362, "hume_channel_id", "channel");
        if (isValidChannel(humeChannel)) {
            return new ChannelInfo(humeChannel, "hume", 0);
        }
        // This source stores the channel as raw UTF-8 bytes with no framing.
        byte[] vasDollyBytes = readSigningBlockValue(-2012129793, path);
        String vasDollyChannel = vasDollyBytes == null ? null : new String(vasDollyBytes, StandardCharsets.UTF_8);
        if (isValidChannel(vasDollyChannel)) {
            return new ChannelInfo(vasDollyChannel, "vasdolly", 0);
        }
        int[] turboIds = TURBO_BLOCK_IDS;
        int length = turboIds.length;
        String turboChannel = null;
        int index = 0;
        while (true) {
            if (index >= length) {
                break;
            }
            turboChannel = readChannelFromJson(path, turboIds[index], "kwaiChannel");
            if (isValidChannel(turboChannel)) {
                break;
            }
            index++;
        }
        if (isValidChannel(turboChannel)) {
            return new ChannelInfo(turboChannel, "turbo", 0);
        }
        // Expected layout: the 16-byte magic, a little-endian int payload length, the payload,
        // then the same length again. E.g. a 40-byte value needs length 16, with the payload at
        // bytes 20 to 35 and a trailing 16 at byte 36.
        byte[] packerBytes = readSigningBlockValue(2054712097, path);
        String packerChannel;
        // Leaving this block normally sets packerChannel to null; only a fully parsed payload
        // skips that reset through break packerParse.
        packerParse:
        {
            if (packerBytes != null) {
                byte[] magic = PACKER_NG_MAGIC;
                int offset = magic.length;
                if (packerBytes.length >= offset + 8) {
                    int i = 0;
                    while (true) {
                        if (i >= offset) {
                            ByteBuffer buffer = ByteBuffer.wrap(packerBytes).order(ByteOrder.LITTLE_ENDIAN);
                            int payloadLength = buffer.getInt(offset);
                            // The length must be positive and must cover every byte after the
                            // magic except the two length ints.
                            if (payloadLength > 0 && payloadLength == (packerBytes.length - offset) - 8) {
                                offset += 4;
                                if (buffer.getInt(offset + payloadLength) != payloadLength) {
                                    break;
                                }
                                String payload = new String(packerBytes, offset, payloadLength, StandardCharsets.UTF_8);
                                if (payload.isEmpty() || !payload.endsWith("\u2219")) {
                                    break;
                                }
                                packerChannel = null;
                                int start = 0;
                                while (true) {
                                    if (start >= payload.length()) {
                                        break packerParse;
                                    }
                                    int end = payload.indexOf("\u2219", start);
                                    if (end < 0) {
                                        break;
                                    }
                                    String entry = payload.substring(start, end);
                                    end++;
                                    // Empty entries from doubled terminators are skipped. A
                                    // non-empty entry with no separator or an empty key fails the
                                    // whole payload, and when CHANNEL appears more than once the
                                    // last value wins.
                                    if (!entry.isEmpty()) {
                                        int separator = entry.indexOf("\u2218");
                                        if (separator <= 0) {
                                            break;
                                        }
                                        String entryKey = entry.substring(0, separator);
                                        String entryValue = entry.substring(separator + 1);
                                        if (entryValue.indexOf("\u2219") >= 0) {
                                            break;
                                        }
                                        if ("CHANNEL".equals(entryKey)) {
                                            packerChannel = entryValue;
                                        }
                                    }
                                    start = end;
                                }
                            }
                            break;
                        }
                        if (packerBytes[i] != magic[i]) {
                            break;
                        }
                        i++;
                    }
                }
            }
            packerChannel = null;
        }
        if (isValidChannel(packerChannel)) {
            return new ChannelInfo(packerChannel, "packer_ng", 0);
        }
        // Channel written into the zip comment of the end of central directory record.
        Map commentMap;
        // Re-scans for the end of central directory record the way findSigningBlockValue does, but
        // here to read its comment; no record or a zero-length comment leaves commentMap null.
        commentSearch:
        {
            if (path != null && !path.isEmpty()) {
                File file = new File(path);
                if (file.isFile()) {
                    try {
                        noComment:
                        {
                            try (RandomAccessFile randomAccessFile = new RandomAccessFile(file, "r")) {
                                long fileLength = randomAccessFile.length();
                                if (fileLength < 22) {
                                    break noComment;
                                }
                                int tailSize = (int) Math.min(fileLength, 65557);
                                ByteBuffer tail = readBuffer(randomAccessFile, fileLength - tailSize, tailSize);
                                int commentLength = 0;
                                while (true) {
                                    int maxOffset = tailSize - 22;
                                    if (commentLength > maxOffset) {
                                        break noComment;
                                    }
                                    int offset = maxOffset - commentLength;
                                    if (tail.getInt(offset) == 101010256 && (tail.getShort(offset + 20) & 65535) == commentLength) {
                                        if (commentLength == 0) {
                                            break noComment;
                                        }
                                        byte[] commentBytes = new byte[commentLength];
                                        tail.position(offset + 22);
                                        tail.get(commentBytes);
                                        // The trimmed comment is tried as a JSON map first. If it
                                        // parses, that map is kept even without a channel key, so
                                        // the key=value and bare forms are then not tried.
                                        String comment = new String(commentBytes, StandardCharsets.UTF_8).trim();
                                        commentMap = parseJsonMap(comment);
                                        if (commentMap != null) {
                                            break;
                                        }
                                        // Second form is channel=value, split at the first '='
                                        // (char code 61) with both sides trimmed; e.g. "channel =
                                        // store_1" gives store_1.
                                        int separator = comment.indexOf(61);
                                        if (separator > 0 && "channel".equals(comment.substring(0, separator).trim())) {
                                            String value = comment.substring(separator + 1).trim();
                                            if (isValidChannel(value)) {
                                                commentMap = new LinkedHashMap();
                                                commentMap.put("channel", value);
                                                break;
                                            }
                                        }
                                        // Last form: the whole comment is taken as the channel.
                                        if (isValidChannel(comment)) {
                                            commentMap = new LinkedHashMap();
                                            commentMap.put("channel", comment);
                                            break;
                                        }
                                        break noComment;
                                    }
                                    commentLength++;
                                }
                            }
                            // Reached only after one of the forms succeeded; jumping past the
                            // reset keeps commentMap.
                            break commentSearch;
                        }
                    } catch (IOException | RuntimeException e) {
                        // unreadable file: treated as having no channel
                    }
                }
            }
            commentMap = null;
        }
        String commentChannel;
        // Only a string under the key channel counts; a map without that key, or with an invalid
        // value there, gives no channel.
        if (commentMap == null || commentMap.isEmpty() || !isValidChannel(commentChannel = (String) commentMap.get("channel"))) {
            commentChannel = null;
        }
        if (isValidChannel(commentChannel)) {
            return new ChannelInfo(commentChannel, "vasdolly", 0);
        }
        // Opens the file itself and calls findSigningBlockValue directly, with the same null
        // result as readSigningBlockValue for bad paths and read errors.
        Map walleMap;
        if (path != null && !path.isEmpty()) {
            File file = new File(path);
            if (file.isFile()) {
                try {
                    try (RandomAccessFile randomAccessFile = new RandomAccessFile(file, "r")) {
                        byte[] walleBytes = findSigningBlockValue(randomAccessFile, 1903654775);
                        walleMap = walleBytes == null ? null : parseJsonMap(new String(walleBytes, StandardCharsets.UTF_8));
                    }
                } catch (IOException | RuntimeException e) {
                    walleMap = null;
                }
            } else {
                walleMap = null;
            }
        } else {
            walleMap = null;
        }
        // The JSON map from this block must hold the channel under the key channel.
        String walleChannel = walleMap == null ? null : (String) walleMap.get("channel");
        if (!isValidChannel(walleChannel)) {
            walleChannel = null;
        }
        if (isValidChannel(walleChannel)) {
            return new ChannelInfo(walleChannel, "walle", 0);
        }
        return null;
    }
}
