package unnamed;

/**
 * What PerfReporter has gathered about one game session's launch (keyed by its normalized session
 * id): the milestones and counters of the runtime's performance events, the launch's own facts,
 * and the one-way flags that allow each stage and result to be built once. -1 means not known;
 * the clocks use Long.MIN_VALUE for not read.
 */
public final class SessionMetrics {
    public boolean launchStarted;
    public boolean abortStarted;
    public boolean finished;
    public boolean skipped;
    public boolean resultEmitted;
    public boolean interactive;
    public boolean interactiveReported;
    public boolean confirmedInteractive;
    public boolean firstFrameTimed;
    public boolean timingCapable;
    public String engineType;
    public String cacheState;
    public Boolean prewarmed;
    public Number deviceFirstOpen;
    public String sampleStream;
    public int samplePermille;
    public int phaseRank;
    public long memoryKb = -1L;
    public long casHits = -1L;
    public long casMisses = -1L;
    public long casSavedKb = -1L;
    public long downloadBytes = -1L;
    public long admissionMs = -1L;
    public long processSpawnMs = -1L;
    public long processSpawnStart = -1L;
    public long firstFrameMs = -1L;
    public long firstFrameEventMs = -1L;
    public long interactiveMs = -1L;
    public long startClock = Long.MIN_VALUE;
    public long interactiveClock = Long.MIN_VALUE;
    public String launchAttemptOverride;
    public String rootOriginActionId;
    public String directOriginActionId;
    public String parentEventId;
    public final PhaseIntervals containerInit = new PhaseIntervals();
    public final PhaseIntervals packageReady = new PhaseIntervals();
    public final PhaseIntervals engineInit = new PhaseIntervals();
}
