package unnamed;

import android.graphics.Canvas;
import android.graphics.Path;

/** Canvas.clipOutPath (API 26): outer shadows are drawn everywhere but under the shape. */
public final class ClipCompat {
    private ClipCompat() { }

    public static void clipPath(Canvas canvas, Path path) {
        canvas.clipOutPath(path);
    }
}
