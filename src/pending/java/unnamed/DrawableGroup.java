package unnamed;

import android.graphics.Canvas;
import android.graphics.Matrix;

import java.util.ArrayList;

/**
 * A Drawer that draws its children in list order, each with this group's own matrix.
 */
public final class DrawableGroup extends Drawer {
   public final ArrayList children;
   public final Matrix matrix;

   public DrawableGroup(ArrayList children, Matrix matrix) {
      this.children = children;
      this.matrix = matrix;
   }

   @Override
   public final void draw(Matrix parentMatrix, WaveformProcessor processor, int alpha, Canvas canvas) {
      ArrayList children = this.children;
      int index = 0;

      // The size is read once before the loop, so the list must not change while drawing. Later
      // children are drawn after earlier ones.
      for(int size = children.size(); index < size; ++index) {
         ((Drawer)children.get(index)).draw(this.matrix, processor, alpha, canvas);
      }

   }
}
