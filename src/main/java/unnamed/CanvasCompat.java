/*
 * Static helpers that forward to newer Android graphics, media, view and CoordinatorLayout calls,
 * with some arguments fixed so callers pass only the rest. No helper keeps state, and none depends
 * on another.
 */
package unnamed;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Paint;
import android.graphics.RecordingCanvas;
import android.graphics.RenderNode;
import android.media.ImageWriter;
import android.util.AttributeSet;
import android.view.Surface;
import android.view.View;

import androidx.coordinatorlayout.widget.CoordinatorLayout;

import com.taptap.lite.R;

public abstract class CanvasCompat {
   /**
    * The start x is always 0. For example, (10, 50, 10) draws a horizontal line from (0,10) to
    * (50,10).
    */
   public static void drawLine(RecordingCanvas canvas, float startY, float stopX, float stopY, Paint paint) {
      canvas.drawLine(0.0F, startY, stopX, stopY, paint);
   }

   /**
    * The writer holds at most two images, and the format argument is fixed at 35.
    */
   public static ImageWriter newImageWriter(Surface inputSurface) {
      return ImageWriter.newInstance(inputSurface, 2, 35);
   }

   /**
    * The top edge is always 0, so only left, right and bottom vary.
    */
   public static void drawRect(RecordingCanvas canvas, float left, float right, float bottom, Paint paint) {
      canvas.drawRect(left, 0.0F, right, bottom, paint);
   }

   public static void resetAlpha(RenderNode node) {
      node.setAlpha(1.0F);
   }

   public static void disableForceDark(View view) {
      view.setForceDarkAllowed(false);
   }

   /**
    * Passes 0 as the default style attribute and the widget's own style as the default style
    * resource; saveStyleable does the reverse, with a caller-given attribute and resource 0.
    */
   public static void saveDefaultStyleable(CoordinatorLayout coordinatorLayout, Context context, int[] attrs, AttributeSet attributeSet, TypedArray typedArray) {
      coordinatorLayout.saveAttributeDataForStyleable(context, attrs, attributeSet, typedArray, 0, R.style.Widget_Support_CoordinatorLayout);
   }

   public static void saveStyleable(CoordinatorLayout coordinatorLayout, Context context, int[] attrs, AttributeSet attributeSet, TypedArray typedArray, int defStyle) {
      coordinatorLayout.saveAttributeDataForStyleable(context, attrs, attributeSet, typedArray, defStyle, 0);
   }
}
