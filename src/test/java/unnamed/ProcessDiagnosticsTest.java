/*
 * Reads this process's own /proc/self/oom_score_adj, which exists on Linux only, and checks that
 * describeProcess puts it in its summary. The value must appear as its own comma-bounded field,
 * directly before the cpuset field.
 */
package unnamed;

import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;

/** The process summary the first game WebView logs. */
@RunWith(RobolectricTestRunner.class)
public class ProcessDiagnosticsTest {

    @Test
    public void theOomScoreIsItsOwnLabelledField() throws Exception {
        // trim() drops the trailing newline of the proc file, so the value matches the way the
        // summary shows it.
        String oomScore = new String(Files.readAllBytes(Paths.get("/proc/self/oom_score_adj")), StandardCharsets.UTF_8).trim();
        String summary = ProcessDiagnostics.describeProcess();
        assertTrue(summary, summary.contains(",oom_score_adj=" + oomScore + ",cpuset="));
    }
}
