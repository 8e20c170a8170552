package unnamed;

public interface ProgressListener2 {

    /**
     * The interface fixes no unit for progress, total or time.
     */
    void onProgress(long progress, long total, long time);
}
