package unnamed;

import android.os.Bundle;

// A class implementing this can be the backend of the player
public interface PlayerBackend
{
    public void setParams(final Bundle params);
    public void start();
    public void prepare();
    public void queueBuffer(final int size, PlaybackBuffer buffer, final long buf_time_us, final int decoder_id);
    public void shutdown();
    public void flush();
    /**
     * All arguments are primitives, so obj is passed as a long value.
     */
    public void queueEvent(final int what, final int arg1, final int arg2, final long obj);
}
