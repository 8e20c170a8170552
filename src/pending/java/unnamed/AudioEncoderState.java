/*
 * Adds started, paused and state to BaseEffect, starting at false, false and 0, plus a shared
 * static table of four sample rates.
 */
package unnamed;

public final class AudioEncoderState extends BaseEffect {
    public boolean started;
    public boolean paused;
    public int state;
    public static final int[] sampleRates = {5512, 11025, 22050, 44100};

    public AudioEncoderState(Object context, int bufferSize) {
        super(context, bufferSize);
    }
}
