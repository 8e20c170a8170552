/*
 * Wraps one of three Android views, a tab bar, a hover/drop area or an icon view, behind the
 * NshComponent interface, choosing which by an integer kind fixed at construction. The
 * constructors build the view, and for the tab bar they also fill it with three tabs and their
 * icons and attach listeners. setProp routes each named property to the wrapped view: it maps the
 * key to a small index, then applies a parsed value to that view's fields. destroy releases
 * per-view state, and view() returns the wrapped view. The kind value decides every cast, so it
 * must match the view the constructor built.
 */
package unnamed;

import android.content.Context;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffColorFilter;
import android.graphics.drawable.Drawable;
import android.view.View;

import com.melritec.nsh.NshComponent;
import com.melritec.nsh.NshComponentContext;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * Holds one view and the kind that tells setProp, destroy and view() how to cast it; unknown
 * property keys fall through and are ignored.
 */
public final class ViewComponent implements NshComponent {
   /**
    * Kind 0 is a HoverAreaView and kind 1 a GlassTabBar; setProp, destroy and view() treat any
    * other value as an IconView.
    */
   public final int kind;
   public final View view;

   /**
    * Builds an icon component, always with kind 2.
    */
   public ViewComponent(Context context) {
      this.kind = 2;
      this.view = new IconView(context);
   }

   /**
    * Kind 1 builds and fills a tab bar; every other kind builds a HoverAreaView that keeps the
    * component context.
    */
   public ViewComponent(Context context, NshComponentContext ctx, int kind) {
      this.kind = kind;
      switch (kind) {
         case 1:
            this.view = new ContextBridge(context);
            GlassTabBar tabBar = (GlassTabBar) this.view;
            // The three titles line up by index with the two icon lists below, so all three lists
            // must keep the same order and length.
            List tabTitles = Arrays.asList(new String[]{"游戏", "排行榜", "我"});
            List iconsBefore = Arrays.asList(new Drawable[]{
                  loadDrawable(context, "lite_game_before", "gamecontroller"),
                  loadDrawable(context, "lite_chart_before", "chart.bar"),
                  loadDrawable(context, "lite_me_before", "person")});
            List iconsAfter = Arrays.asList(new Drawable[]{
                  loadDrawable(context, "lite_game_after", "gamecontroller.fill"),
                  loadDrawable(context, "lite_chart_after", "chart.bar.fill"),
                  loadDrawable(context, "lite_me_after", "person.fill")});
            // The tab bar's own lists are cleared and refilled in place rather than replaced, so
            // the bar keeps the same list objects.
            ArrayList titles = tabBar.tabLabels;
            titles.clear();
            titles.addAll(tabTitles);
            ArrayList icons = tabBar.inactiveIcons;
            icons.clear();
            ArrayList selectedIcons = tabBar.activeIcons;
            selectedIcons.clear();
            icons.addAll(iconsBefore);
            selectedIcons.addAll(iconsAfter);
            // Tint colors are applied only after both icon lists are filled, so the new drawables
            // receive them.
            tabBar.applyTintColors();
            // Keep the current selection inside the new tab range
            tabBar.selectedIndex = Math.min(tabBar.selectedIndex, Math.max(0, titles.size() - 1));
            // Recomputes tab positions for the current size; before the first layout the width and
            // height may still be zero.
            tabBar.layoutTabs(tabBar.getWidth(), tabBar.getHeight());
            tabBar.invalidate();
            // Two separate adapters on the same context receive tab selections and long presses.
            tabBar.setOnTabSelectedListener(new NshTabBarAdapter(ctx));
            tabBar.setOnTabLongPressedListener(new NshTabBarAdapter(ctx));
            return;
         default:
            this.view = new HoverAreaView(context, ctx);
      }
   }

   /**
    * Resolves the key to an index inside the branch for this kind, then applies the value; the
    * locals declared first stay null unless a case fills them, and that null is the "clear" value
    * some cases store.
    */
   @Override
   public void setProp(String key, Object value) {
      int componentKind = this.kind;
      Map glyphSpec = null;
      PorterDuffColorFilter colorFilter = null;
      float[] liftBounds = null;
      AccentColors accentColors = null;
      String androidName = null;
      View target = this.view;
      switch (componentKind) {
         case 1: {
            GlassTabBar tabBar = (GlassTabBar) target;
            // Stays -1 for an unrecognised key, which reaches the default case and does nothing.
            byte propIndex = -1;
            switch (key) {
               case "tint":
                  propIndex = 5;
                  break;
               case "selectionColor":
                  propIndex = 4;
                  break;
               case "selected":
                  propIndex = 3;
                  break;
               case "longPressIndex":
                  propIndex = 6;
                  break;
               case "fallbackTint":
                  propIndex = 8;
                  break;
               case "hidden":
                  propIndex = 9;
                  break;
               case "profileHidden":
                  propIndex = 7;
                  break;
               case "textColor":
                  propIndex = 2;
                  break;
               case "compact":
                  propIndex = 1;
                  break;
               case "reduceMotion":
                  propIndex = 0;
                  break;
               default:
                  break;
            }

            switch (propIndex) {
               case 0:
                  tabBar.setReduceMotion(CommonUtils3.toBoolean(value, false));
                  return;
               case 1:
                  tabBar.setCompact(CommonUtils3.toBoolean(value, false));
                  return;
               case 2:
                  // A single parsed text color, with a fixed fallback when the string cannot be
                  // parsed, is written to both the active and inactive color.
                  tabBar.inactiveColor = tabBar.activeColor = CommonUtils3.parseColor(-15262943, (String) value);
                  tabBar.applyTintColors();
                  tabBar.invalidate();
                  return;
               case 3: {
                  // The value is read as a float and truncated, so with three tabs 2.7 selects
                  // index 2 while 3 or -1 is ignored.
                  int index = (int) CommonUtils3.toFloat(value, 0.0F);
                  ArrayList titles = tabBar.tabLabels;
                  if (index >= 0 && index < titles.size()) {
                     // While the user interacts, the selection is applied later
                     if (tabBar.pressActive) {
                        tabBar.pendingSelectIndex = index;
                        return;
                     }
                     tabBar.selectedIndex = index;
                     tabBar.markGlassDirty();
                     // The spring is retargeted only once tab bounds exist for every title. It is
                     // skipped when the spring already rests on the target. Otherwise every
                     // press, drag and fling flag and the fling velocity are cleared before the
                     // spring's target moves.
                     if (tabBar.tabCenters.length == titles.size()) {
                        DragState animator = tabBar.springState;
                        SpringAnimator spring = animator.positionSpring;
                        float current = spring.target;
                        // The spring target is the stop position for the requested tab, read from
                        // the same index as the selection.
                        float next = animator.stops[index];
                        if (current != next) {
                           animator.pressed = false;
                           animator.tracking = false;
                           animator.dragging = false;
                           animator.followVelocity = false;
                           animator.damped = false;
                           animator.hasFlingVelocity = false;
                           animator.flingVelocity = 0.0F;
                           spring.target = next;
                        }
                     }
                     // Requests a redraw through the bar's idle check instead of calling
                     // invalidate directly.
                     tabBar.invalidateIfIdle();
                  }
                  return;
               }
               case 4:
                  tabBar.setSelectionColor(CommonUtils3.parseColor(335544320, (String) value));
                  return;
               case 5:
                  tabBar.setTint(CommonUtils3.parseColor(1946157055, (String) value));
                  return;
               case 6:
                  // Only a Number gives an index; any other value, including a numeric string,
                  // sets -1.
                  tabBar.setLongPressIndex(value instanceof Number ? (int) CommonUtils3.toFloat(value, -1.0F) : -1);
                  return;
               case 7:
                  tabBar.setProfileHidden(CommonUtils3.toBoolean(value, false));
                  return;
               case 8:
                  tabBar.setFallbackTint(CommonUtils3.parseColor(-167772161, (String) value));
                  return;
               case 9:
                  // The flag is inverted: hidden true turns sampling off and hidden false turns it
                  // on.
                  tabBar.setSamplingEnabled(!CommonUtils3.toBoolean(value, false));
                  return;
               default:
                  return;
            }
         }
         case 0: {
            HoverAreaView hoverArea = (HoverAreaView) target;
            byte propIndex = -1;
            switch (key) {
               case "favouriteDropRole":
                  propIndex = 0;
                  break;
               case "lift":
                  propIndex = 1;
                  break;
               case "cell":
                  propIndex = 2;
                  break;
               case "grid":
                  propIndex = 3;
                  break;
               case "colors":
                  propIndex = 4;
                  break;
               case "completion":
                  propIndex = 5;
                  break;
               case "cardSlots":
                  propIndex = 6;
                  break;
               case "cardDrop":
                  propIndex = 7;
                  break;
               case "enabled":
                  propIndex = 8;
                  break;
               case "targets":
                  propIndex = 9;
                  break;
               default:
                  break;
            }

            switch (propIndex) {
               case 0:
                  // Any non-string value clears the drop role to null.
                  hoverArea.targetType = value instanceof String ? (String) value : null;
                  return;
               case 1: {
                  boolean isMap = value instanceof Map;
                  Object cornerRadius;
                  if (isMap) {
                     cornerRadius = ((Map) value).get("cornerRadius");
                  } else {
                     cornerRadius = null;
                  }

                  // The lift area is only set when all four bounds are numbers
                  if (isMap) {
                     Map liftMap = (Map) value;
                     float[] values = new float[4];
                     String[] boundKeys = new String[]{"x", "y", "width", "height"};
                     int index = 0;

                     // Reads x, y, width and height in that order and stops at the first
                     // non-number; for example, {"x":0,"y":10,"width":100} fails at height and
                     // leaves liftBounds null.
                     while (true) {
                        if (index >= 4) {
                           liftBounds = values;
                           break;
                        }

                        Object component = liftMap.get(boundKeys[index]);
                        if (!(component instanceof Number)) {
                           break;
                        }

                        values[index] = ((Number) component).floatValue();
                        ++index;
                     }
                  }

                  // A missing or non-numeric cornerRadius counts as 0.
                  float radiusDp = cornerRadius instanceof Number ? ((Number) cornerRadius).floatValue() : 0.0F;
                  hoverArea.bounds = liftBounds;
                  float radius;
                  // The radius is clamped to at least zero before the dp to pixel conversion, so
                  // -4 becomes 0; without bounds it is 0 whatever cornerRadius was.
                  if (liftBounds != null) {
                     radius = CommonUtils3.dpToPx(hoverArea.getContext(), Math.max(0.0F, radiusDp));
                  } else {
                     radius = 0.0F;
                  }

                  // The converted corner radius is stored in the view's scale field.
                  hoverArea.scale = radius;
                  return;
               }
               case 2:
                  hoverArea.layout = CornerParser.parse(value);
                  return;
               case 3:
                  hoverArea.cell = ZoomState.parseBounds(value);
                  return;
               case 4: {
                  // Color names are resolved against the current color mode, so the same names can
                  // give different colors.
                  int mode = CommonUtils3.getColorMode(hoverArea.getContext());
                  if (value instanceof Map) {
                     Map entry = (Map) value;
                     Object accent = entry.get("accent");
                     Object text = entry.get("text");
                     // Both accent and text must be strings; if either is missing, accentColors
                     // stays null and clears the colors.
                     if (accent instanceof String && text instanceof String) {
                        accentColors = new AccentColors(CommonUtils3.resolveColor(mode, (String) accent), CommonUtils3.resolveColor(mode, (String) text));
                     }
                  }
                  hoverArea.accentColors = accentColors;
                  // An active session receives the new colors at once, including null.
                  if (hoverArea.session != null) {
                     hoverArea.session.applyColors(accentColors);
                  }
                  return;
               }
               case 5: {
                  if (!(value instanceof Map)) {
                     return;
                  }

                  Map allow = (Map) value;
                  Object token = allow.get("id");
                  Object text = allow.get("text");
                  if (token instanceof Number && text instanceof String) {
                     String set = (String) text;
                     if (!set.isEmpty()) {
                        // Only completions newer than the last shown one are posted
                        long generation = ((Number) token).longValue();
                        // The generation counter is static and shared by every hover area; with
                        // eventTime 5, id 5 is dropped and id 6 sets it to 6 and posts.
                        if (generation > ResourceUtils2.eventTime) {
                           ResourceUtils2.eventTime = generation;
                           // The completion text is shown through a task posted 200 ms later on
                           // this view.
                           hoverArea.postDelayed(new MultiTask(7, (String) text, hoverArea), 200L);
                        }
                     }
                  }
                  return;
               }
               case 6: {
                  // A map that gives no slot layout yields null, which both clears the resolver
                  // and removes this view from the shared instances set.
                  GridLayout cardSlots = GridLayout.fromMap(value);
                  Set held = HoverAreaView.instances;
                  hoverArea.cardResolver = cardSlots;
                  if (cardSlots == null) {
                     held.remove(hoverArea);
                     return;
                  }

                  // Adding to the Set again leaves a single entry for a view that is already
                  // registered.
                  held.add(hoverArea);
                  return;
               }
               case 7:
                  hoverArea.hasPosition = CommonUtils3.toBoolean(value, false);
                  hoverArea.checkGestureState();
                  return;
               case 8: {
                  // A missing or unreadable value counts as enabled.
                  boolean enabled = CommonUtils3.toBoolean(value, true);
                  // When the value is unchanged, the touch listener is still refreshed.
                  if (enabled == hoverArea.enabled) {
                     hoverArea.updateTouchListener();
                     return;
                  }

                  hoverArea.enabled = enabled;
                  if (enabled) {
                     hoverArea.updateTouchListener();
                     return;
                  }

                  // Disabling cancels any pending long press and removes the touch listener before
                  // an active gesture is finished.
                  hoverArea.cancelPendingLongPress();
                  hoverArea.detachTouchListener();
                  if (!hoverArea.tracking) {
                     return;
                  }

                  // Only a gesture being tracked is finished, with animation following the global
                  // animation setting.
                  hoverArea.finishGesture(true, true, HoverAreaView.isAnimationEnabled());
                  return;
               }
               case 9:
                  hoverArea.pendingTargets = LabelChange.parseChanges(value);
                  hoverArea.checkGestureState();
                  return;
               default:
                  return;
            }
         }
         default: {
            IconView iconView = (IconView) target;
            byte propIndex = -1;
            switch (key) {
               case "androidName":
                  propIndex = 5;
                  break;
               case "name":
                  propIndex = 2;
                  break;
               case "glyphDrawing":
                  propIndex = 6;
                  break;
               case "weight":
                  propIndex = 0;
                  break;
               case "fit":
                  propIndex = 1;
                  break;
               case "size":
                  propIndex = 3;
                  break;
               case "color":
                  propIndex = 4;
                  break;
               default:
                  break;
            }

            switch (propIndex) {
               case 0: {
                  // A non-string weight resets to "regular"; each icon setter marks the view dirty
                  // and invalidates only when the stored value actually changes.
                  String weight = value instanceof String ? (String) value : "regular";
                  if (!weight.equals(iconView.iconStyle)) {
                     iconView.iconStyle = weight;
                     iconView.dirty = true;
                     iconView.invalidate();
                  }

                  return;
               }
               case 1: {
                  // Only the exact string "natural" sets fixedSize; any other value clears it.
                  boolean natural = "natural".equals(value);
                  if (natural != iconView.fixedSize) {
                     iconView.fixedSize = natural;
                     iconView.dirty = true;
                     iconView.invalidate();
                     return;
                  }

                  return;
               }
               case 2: {
                  // A non-string name falls back to "circle".
                  String name = value instanceof String ? (String) value : "circle";
                  if (!name.equals(iconView.iconName)) {
                     iconView.iconName = name;
                     iconView.dirty = true;
                     iconView.invalidate();
                     return;
                  }

                  return;
               }
               case 3: {
                  // A missing or unreadable size falls back to 22.
                  float size = CommonUtils3.toFloat(value, 22.0F);
                  if (size != iconView.iconSize) {
                     iconView.iconSize = size;
                     iconView.dirty = true;
                     iconView.invalidate();
                     return;
                  }

                  return;
               }
               case 4: {
                  String colorName = value instanceof String ? (String) value : null;
                  // A non-string color passes a null name to the resolver.
                  int color = CommonUtils3.resolveColor(CommonUtils3.getColorMode(iconView.getContext()), colorName);
                  if (color != iconView.tint) {
                     iconView.tint = color;
                     iconView.fillPaint.setColor(color);
                     // A color filter is built only in stencil mode; otherwise colorFilter stays
                     // null and setColorFilter removes any earlier filter from the bitmap paint.
                     if (iconView.stencil) {
                        colorFilter = new PorterDuffColorFilter(color, PorterDuff.Mode.SRC_IN);
                     }

                     iconView.bitmapPaint.setColorFilter(colorFilter);
                     if (iconView.stencilDrawable != null && iconView.stencil) {
                        iconView.stencilDrawable.setTint(color);
                     }

                     if (iconView.resourceDrawable != null) {
                        iconView.resourceDrawable.setTint(color);
                     }

                     iconView.invalidate();
                     return;
                  }

                  return;
               }
               case 5: {
                  String name = value instanceof String ? (String) value : null;
                  // An empty string is treated like null, so "" clears the key the same way a
                  // missing name does.
                  if (name != null && !name.isEmpty()) {
                     androidName = name;
                  }

                  boolean unchanged;
                  if (androidName != null) {
                     unchanged = androidName.equals(iconView.key);
                  } else {
                     unchanged = iconView.key == null;
                  }

                  if (!unchanged) {
                     iconView.key = androidName;
                     iconView.dirty = true;
                     iconView.invalidate();
                     return;
                  }

                  return;
               }
               case 6: {
                  if (value instanceof Map) {
                     glyphSpec = (Map) value;
                  }

                  Map currentSpec = iconView.spec;
                  boolean unchanged;
                  if (glyphSpec != null) {
                     // Map equality compares contents, so a new map with the same entries causes
                     // no redraw.
                     unchanged = glyphSpec.equals(currentSpec);
                  } else {
                     unchanged = currentSpec == null;
                  }

                  if (!unchanged) {
                     iconView.spec = glyphSpec;
                     iconView.dirty = true;
                     iconView.invalidate();
                     return;
                  }

                  return;
               }
               default:
            }
         }
      }
   }

   @Override
   public void destroy() {
      switch (this.kind) {
         case 0: {
            HoverAreaView hoverArea = (HoverAreaView) this.view;
            // The hover index is bumped before the pending long press, drag callback and gesture
            // are torn down, in that order.
            hoverArea.hoverIndex++;
            hoverArea.cancelPendingLongPress();
            hoverArea.handler.removeCallbacks(hoverArea.dragRunnable);
            // The gesture is finished without animation during teardown.
            hoverArea.finishGesture(true, false, false);
            hoverArea.detachTouchListener();
            hoverArea.resetGesture();
            return;
         }
         case 1:
            ((GlassTabBar) this.view).resetAll();
            return;
         case 2:
         default:

            // Drops the icon's cached path, offsets, bitmap and drawables; a later property change
            // that marks the view dirty rebuilds what it needs.
            IconView iconLabel = (IconView) this.view;
            iconLabel.path = null;
            iconLabel.offsetX = 0.0F;
            iconLabel.offsetY = 0.0F;
            iconLabel.bitmap = null;
            iconLabel.stencilDrawable = null;
            iconLabel.resourceDrawable = null;
      }
   }

   @Override
   public View view() {
      // Each branch casts to the type the constructor built for that kind before returning the
      // view.
      switch (this.kind) {
         case 0:
            return (HoverAreaView) this.view;
         case 1:
            return (GlassTabBar) this.view;
         case 2:
         default:
            return (IconView) this.view;
      }
   }

   public static float toFloat(Object v) {
      // Any non-number, including null or a numeric string, gives NaN instead of a default.
      return v instanceof Number ? ((Number) v).floatValue() : Float.NaN;
   }

   public static Drawable loadDrawable(Context context, String iconRes, String defaultIconName) {
      // A named drawable resource is tried first; if none is found, the icon is drawn from the
      // named glyph at semibold weight.
      Drawable iconDrawable = ResourceDrawables.getDrawable(context, iconRes);
      if (iconDrawable == null) {
         iconDrawable = LiteGlyphs.loadGlyphDrawable(context, defaultIconName, "semibold", null);
      }
      return iconDrawable;
   }
}
