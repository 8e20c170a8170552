package unnamed;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.Reader;
import java.nio.charset.StandardCharsets;
import java.util.regex.Pattern;

/** Field rules of the exit reports the collector's scan sends: report keys, process labels, traces. */
public final class ExitReports {
    /** A report key ("aei:pid:time:reason", "fok:session") is a short token; others cannot be submitted. */
    public static final Pattern KEY_PATTERN = Pattern.compile("[A-Za-z0-9_.:-]{1,128}");
    /** An ANR trace is cut at this many characters so one report stays small. */
    private static final int MAX_TRACE_CHARS = 65536;

    private ExitReports() {
    }

    /**
     * "main" for the app's own process, the part after ':' for its secondary processes, "unknown"
     * without a name and "other" for any name that is not a short token of this package.
     */
    public static String processLabel(String packageName, String processName) {
        if (processName == null || processName.isEmpty()) {
            return "unknown";
        }
        if (processName.equals(packageName)) {
            return "main";
        }
        if (packageName != null && processName.startsWith(packageName + ":")) {
            String suffix = processName.substring(packageName.length() + 1);
            if (ExitRecordUtils.SUBCODE_PATTERN.matcher(suffix).matches()) {
                return suffix;
            }
        }
        return "other";
    }

    /** The trace text, at most MAX_TRACE_CHARS of it; "" without a stream. */
    public static String readTrace(InputStream in) throws IOException {
        if (in == null) {
            return "";
        }
        Reader reader = new InputStreamReader(in, StandardCharsets.UTF_8);
        StringBuilder sb = new StringBuilder();
        char[] buf = new char[4096];
        int n;
        while (sb.length() < MAX_TRACE_CHARS
                && (n = reader.read(buf, 0, Math.min(buf.length, MAX_TRACE_CHARS - sb.length()))) > 0) {
            sb.append(buf, 0, n);
        }
        return sb.toString();
    }
}
