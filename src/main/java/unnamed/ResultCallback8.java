package unnamed;

public interface ResultCallback8 {
    /**
     * It has a single abstract method, so a lambda can implement it.
     */
    void onResult(AdAttemptEvent result);
}
