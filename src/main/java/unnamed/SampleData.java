package unnamed;

/** A session's runtime samples, kept beside its SessionMetrics (PerfReporter.samples). */
public final class SampleData {
    public final RuntimeStats stats = new RuntimeStats();
}
