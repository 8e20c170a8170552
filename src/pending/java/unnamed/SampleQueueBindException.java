/*
 * IOException with several message shapes: a file pair plus a reason, a sample-queue bind failure
 * for a MIME type, a plain message, or no message at all.
 */
package unnamed;

import kotlin.jvm.internal.Intrinsics;
import java.io.File;
import java.io.IOException;

public class SampleQueueBindException extends IOException {
    public SampleQueueBindException() {
    }

    public SampleQueueBindException(File file, File file2, String str) {
        super(describe(file, file2, str));
    }

    private static String describe(File file, File file2, String str) {
        // Example: files a and b with reason x give "a -> b: x"; a null second file gives "a: x".
        StringBuilder sb = new StringBuilder(file.toString());
        if (file2 != null) {
            sb.append(" -> " + file2);
        }
        sb.append(": ".concat(str));
        String sb2 = sb.toString();
        Intrinsics.checkNotNullExpressionValue(sb2, "toString(...)");
        return sb2;
    }

    public SampleQueueBindException(String str) {
        super(MiscUtils.concatThree("Unable to bind a sample queue to TrackGroup with MIME type ", str, "."));
    }

    /**
     * The int is not stored, and the exception has no message.
     */
    public SampleQueueBindException(int i) {
    }

    /**
     * Only the string becomes the message; the int is not stored.
     */
    public SampleQueueBindException(String str, int i) {
        super(str);
    }
}
