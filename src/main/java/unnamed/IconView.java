package unnamed;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.drawable.Drawable;
import android.view.View;

import java.util.Map;

/**
 * A page's "lite.symbol": one glyph by symbol name and weight (or by its Android artwork name),
 * drawn in the icon colour, iconSize dp tall, centred; "natural" fit keeps the artwork's own
 * aspect at that height. ViewComponent sets the props and marks it dirty; the artwork is looked up
 * again on the next draw.
 */
public final class IconView extends View {
    public String iconStyle = "regular";
    public boolean fixedSize;
    public String iconName = "circle";
    public float iconSize = 22.0f;
    public int tint;
    public String key;
    public Map spec;
    public boolean dirty = true;
    public final Paint fillPaint = new Paint(1);
    public final Paint bitmapPaint = new Paint(2);
    // The glyph is drawn as a stencil (its shape, in the tint) unless it is artwork of its own.
    public boolean stencil = true;
    public Drawable stencilDrawable;
    public Drawable resourceDrawable;
    public Path path;
    public Bitmap bitmap;
    public float offsetX;
    public float offsetY;

    public IconView(Context context) {
        super(context);
        this.tint = CommonUtils3.resolveColor(CommonUtils3.getColorMode(context), null);
        this.fillPaint.setColor(this.tint);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        if (this.dirty) {
            this.dirty = false;
            // A glyphDrawing spec has no artwork here, so the symbol name stands for it.
            Drawable glyph = LiteGlyphs.loadGlyphDrawable(getContext(), this.iconName, this.iconStyle, this.key);
            this.stencilDrawable = glyph;
            this.resourceDrawable = null;
            if (glyph != null && this.stencil) {
                glyph.setTint(this.tint);
            }
        }
        Drawable glyph = this.stencilDrawable;
        if (glyph == null) {
            return;
        }
        float density = getResources().getDisplayMetrics().density;
        float height = this.iconSize * density;
        float width = height;
        int intrinsicWidth = glyph.getIntrinsicWidth();
        int intrinsicHeight = glyph.getIntrinsicHeight();
        if (this.fixedSize && intrinsicWidth > 0 && intrinsicHeight > 0) {
            width = height * intrinsicWidth / intrinsicHeight;
        }
        float left = (getWidth() - width) / 2.0f + this.offsetX;
        float top = (getHeight() - height) / 2.0f + this.offsetY;
        glyph.setBounds(Math.round(left), Math.round(top), Math.round(left + width), Math.round(top + height));
        glyph.draw(canvas);
    }
}
