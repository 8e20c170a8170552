/*
 * An AppCompatImageView that tints its drawable with a color read from XML attributes. The
 * attribute-taking constructors read entry 0 of AttrIds.tabBarAttrs and, when a non-zero color is
 * found, set a SRC_IN PorterDuff filter.
 */
package com.taptap.infra.base.flash.ui.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.ColorFilter;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffColorFilter;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatImageView;

import unnamed.AttrIds;

/**
 * Fill Color ImageView <p/>
 * 使用属性中的颜色填充图标
 */
public class FillColorImageView extends AppCompatImageView  {

  /**
   * Built from code, there are no attributes, so no tint is applied.
   */
  public FillColorImageView(Context context) {
    super(context);
  }

  public FillColorImageView(Context context, AttributeSet attrs) {
    super(context, attrs);
    if (attrs != null) {
      TypedArray ta = context.obtainStyledAttributes(attrs, AttrIds.tabBarAttrs);
      // 0 is both the default when the attribute is absent and the value that skips tinting, so a
      // missing attribute, or a fully transparent color, sets no filter.
      int color = ta.getColor(0, 0);
      if (color != 0) {
        if (color == 0) {
          setColorFilter(null);
        } else {
          // SRC_IN keeps the drawable's alpha and replaces its colors, so an icon keeps its shape
          // but is drawn entirely in this color.
          ColorFilter colorFilter = new PorterDuffColorFilter(
              color,
              PorterDuff.Mode.SRC_IN
          );
          setColorFilter(colorFilter);
        }
      }
      // The TypedArray must be recycled once the color has been read.
      ta.recycle();
    }
  }

  public FillColorImageView(Context context, AttributeSet attrs, int defStyleAttr) {
    super(context, attrs, defStyleAttr);
    if (attrs != null) {
      TypedArray ta = context.obtainStyledAttributes(attrs, AttrIds.tabBarAttrs);
      int color = ta.getColor(0, 0);
      if (color != 0) {
        if (color == 0) {
          setColorFilter(null);
        } else {
          ColorFilter colorFilter = new PorterDuffColorFilter(
              color,
              PorterDuff.Mode.SRC_IN
          );
          setColorFilter(colorFilter);
        }
      }
      ta.recycle();
    }
  }
}
