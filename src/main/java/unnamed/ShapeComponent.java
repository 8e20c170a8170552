/*
 * Exposes a RoundedOutlineView as an NshComponent: view returns the one view built at
 * construction. setProp maps each string key onto view fields, then asks the view to rebuild its
 * fill, stroke or elevation and redraw. Keys that are not listed fall to the default branch and
 * change nothing.
 */
package unnamed;

import android.content.Context;
import android.os.Build;
import android.view.View;

import com.melritec.nsh.NshComponent;

public final class ShapeComponent implements NshComponent {

  public final RoundedOutlineView shapeView;

  public ShapeComponent(Context context) {
    shapeView = new RoundedOutlineView(context);
  }

  @Override
  public final View view() {
    return shapeView;
  }

  @Override
  public final void setProp(String key, Object value) {
    RoundedOutlineView view = shapeView;
    switch (key) {
      case "radius":
        // Radius comes in dp with 20 passed as the fallback to toFloat, and negative pixel values
        // are clamped to 0. Nothing is redrawn when the pixel radius is unchanged.
        float dp = CommonUtils3.toFloat(value, 20f);
        float px = Math.max(0f, CommonUtils3.dpToPx(view.getContext(), dp));
        if (px != view.cornerRadius) {
          view.cornerRadius = px;
          // Before Android P the outline is invalidated only while the view's own outlineProvider
          // is the one installed.
          if (Build.VERSION.SDK_INT < Build.VERSION_CODES.P && view.getOutlineProvider() == view.outlineProvider) {
            view.invalidateOutline();
          }
          view.invalidate();
        }
        break;

      case "fill":
        String fillName = value instanceof String ? (String) value : null;
        // A non-string value sets the override to null. A string is parsed with 0x9EFFFFFF as the
        // fallback color.
        Integer fillColor = fillName == null ? null : CommonUtils3.parseColor(0x9EFFFFFF, fillName);
        view.fillColorOverride = fillColor;
        view.updateFillColor();
        view.invalidate();
        break;

      case "tint":
        String tintName = value instanceof String ? (String) value : null;
        view.fillColor = CommonUtils3.parseColor(0x9EFFFFFF, tintName);
        view.updateFillColor();
        view.invalidate();
        break;

      case "fallbackTint":
        String fallbackName = value instanceof String ? (String) value : null;
        // Any string value turns the fallback fill on, and a non-string turns it off.
        view.useFallbackFill = fallbackName != null;
        view.fallbackFillColor = CommonUtils3.parseColor(0x9EFFFFFF, fallbackName);
        view.updateFillColor();
        view.invalidate();
        break;

      case "variant":
        String variantName = value instanceof String ? (String) value : null;
        // Only the exact string tabBar sets styled, and any other value clears it. The three
        // updates run only when the flag flips.
        boolean useFill = "tabBar".equals(variantName);
        if (useFill != view.styled) {
          view.styled = useFill;
          view.updateFillColor();
          view.updateStrokePaint();
          view.updateElevation();
          view.invalidate();
        }
        break;

      case "edgeWidth":
        // Non-numeric or non-positive widths become 0 px, and the stroke paint is rebuilt only
        // when the pixel width changes.
        float widthDp = value instanceof Number ? CommonUtils3.toFloat(value, 0f) : 0f;
        float widthPx = widthDp > 0f ? CommonUtils3.dpToPx(view.getContext(), widthDp) : 0f;
        if (widthPx != view.strokeWidth) {
          view.strokeWidth = widthPx;
          view.updateStrokePaint();
          view.invalidate();
        }
        break;

      case "edgeColor":
        String edgeName = value instanceof String ? (String) value : null;
        boolean hasEdge = edgeName != null;
        view.useStrokeColor = hasEdge;
        view.strokeColor = hasEdge ? CommonUtils3.parseColor(0, edgeName) : 0;
        view.updateStrokePaint();
        view.invalidate();
        break;

      case "legacyElevation":
        // Elevation changes call updateElevation but, unlike the other keys, do not call
        // invalidate.
        float elevDp = value instanceof Number ? CommonUtils3.toFloat(value, 0f) : 0f;
        float elevPx = elevDp > 0f ? CommonUtils3.dpToPx(view.getContext(), elevDp) : 0f;
        if (elevPx != view.shadowElevation) {
          view.shadowElevation = elevPx;
          view.updateElevation();
        }
        break;

      default:
        break;
    }
  }
}
