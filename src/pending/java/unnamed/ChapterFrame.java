/*
 * Holds a "CHAP" frame: a chapter id, start and end times in milliseconds, start and end byte
 * offsets, and nested sub-frames. The constructor requires startMs ≤ endMs and searches the
 * sub-frames for a title. equals compares every field, including the sub-frames element by
 * element, while hashCode uses only the times, the offsets and the id.
 */
package unnamed;

import java.util.Arrays;
import java.util.Objects;

public final class ChapterFrame extends BaseException implements StreamTask {
    public final BaseException[] subFrames;
    public final String chapterId;
    public final int startMs;
    public final int endMs;
    public final long startOffset;
    public final long endOffset;

    public ChapterFrame(String chapterId, int startMs, int endMs, long startOffset, long endOffset, BaseException[] subFrames) {
        super("CHAP");
        // Equal start and end times are allowed; only a start after the end fails the check.
        Checks.check(startMs <= endMs);
        this.chapterId = chapterId;
        this.startMs = startMs;
        this.endMs = endMs;
        String title = null;
        for (BaseException subFrame : subFrames) {
            if (subFrame instanceof TextFrame) {
                TextFrame textFrame = (TextFrame) subFrame;
                zj1 strings = textFrame.values;
                // Only the first "TIT2" text frame that has at least one value is used, and its
                // first value is taken; later matches are ignored.
                if (textFrame.id.equals("TIT2") && !strings.isEmpty()) {
                    title = (String) strings.get(0);
                    break;
                }
            }
        }
        if (null != title) {
            new ChapterTitle(null, title);
        }
        this.startOffset = startOffset;
        this.endOffset = endOffset;
        this.subFrames = subFrames;
    }

    @Override
    public final boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        if (o == null || getClass() != o.getClass()) {
            return false;
        }
        ChapterFrame other = (ChapterFrame) o;
        return startMs == other.startMs && endMs == other.endMs && startOffset == other.startOffset && endOffset == other.endOffset && Objects.equals(chapterId, other.chapterId) && Arrays.equals(subFrames, other.subFrames);
    }

    @Override
    public final int hashCode() {
        // Starts from 527 (17 × 31) and keeps only the low 32 bits of each offset. It omits
        // subFrames, which still agrees with equals, because equal objects get equal hashes.
        int result = 527 + startMs;
        int result2 = result * 31 + endMs;
        int result3 = result2 * 31 + ((int) startOffset);
        int result4 = result3 * 31 + ((int) endOffset);
        String str = chapterId;
        int result5 = result4 * 31;
        return result5 + (str != null ? str.hashCode() : 0x0);
    }
}
