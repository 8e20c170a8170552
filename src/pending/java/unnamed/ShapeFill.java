/*
 * Holds a shape fill's settings: name, enabled flag, path fill type, colour and alpha factories,
 * and anti-aliasing. As a RequestFactory it turns them into a FillShapeContent for a given
 * drawable and layer.
 */
package unnamed;

import android.graphics.Path;

public final class ShapeFill implements RequestFactory {
  public final String name;
  public final boolean fillEnabled;
  public final Path.FillType fillType;
  public final ListTransformFactory color;
  public final ListTransformFactory alphaColor;
  public final boolean antiAlias;

  public ShapeFill(
      String name,
      boolean fillEnabled,
      Path.FillType fillType,
      ListTransformFactory color,
      ListTransformFactory alphaColor,
      boolean antiAlias) {
    this.name = name;
    this.fillEnabled = fillEnabled;
    this.fillType = fillType;
    this.color = color;
    this.alphaColor = alphaColor;
    this.antiAlias = antiAlias;
  }

  @Override
  public final StateListener3 create(AnimatedDrawable drawable, ContentLayer layer) {
    // Every content object created here receives this same ShapeFill instance and reads the
    // settings through it.
    return new FillShapeContent(drawable, layer, this);
  }

  @Override public final String toString() {
    return "ShapeFill{" +
        "color=" +
        ", fillEnabled=" + fillEnabled +
        '}';
  }
}
