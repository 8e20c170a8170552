package unnamed;

import android.graphics.Canvas;
import android.graphics.Matrix;

/**
 * Abstract base class for drawing strategies.
 */
public abstract class Drawer {

    /**
     * One instance shared by all drawers, so any state set on it persists between draw calls.
     */
    public static final Matrix sharedMatrix = new Matrix();

    /**
     * Draw a single item onto the given canvas.
     *
     * @param transform  transform matrix
     * @param processor  waveform processor
     * @param i          item index
     * @param canvas     target canvas
     */
    public abstract void draw(Matrix transform, WaveformProcessor processor, int i, Canvas canvas);

}
