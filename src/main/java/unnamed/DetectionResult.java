package unnamed;

/** One emulator probe's answer: 0 no value to judge, 1 an emulator marker found, 2 none found. */
public final class DetectionResult {
    public final int state;

    public DetectionResult(int state) {
        this.state = state;
    }
}
