package unnamed;

/**
 * Callback receiving a single string result.
 */
public interface ResultCallback5 {
    void onResult(String str);
}
