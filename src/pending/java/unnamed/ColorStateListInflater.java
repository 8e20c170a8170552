/*
 * Builds a ColorStateList from a selector XML resource. createFromXml advances the parser to the
 * first start tag and hands off to createFromXmlInner, which reads each direct item child. For
 * each item it resolves the color, following a referenced resource into a nested list through
 * createFromXml again, applies an alpha multiplier and an optional L* target, and records the
 * item's state spec. Colors and specs collect in growable parallel arrays, which are trimmed to
 * the item count when the selector closes. typedValueCache holds one TypedValue per thread for the
 * reference lookups.
 */
package unnamed;

import android.content.res.ColorStateList;
import android.content.res.Resources;
import android.content.res.TypedArray;
import android.content.res.XmlResourceParser;
import android.graphics.Color;
import android.os.Build;
import android.util.AttributeSet;
import android.util.StateSet;
import android.util.TypedValue;
import android.util.Xml;

import com.taptap.lite.R;

import java.io.IOException;
import java.lang.reflect.Array;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

public abstract class ColorStateListInflater {
  /**
   * Reusing the per-thread TypedValue across nested inflation works because its type is copied out
   * before the recursive call overwrites it.
   */
  public static final ThreadLocal typedValueCache = new ThreadLocal();

  public static ColorStateList createFromXml(Resources res, XmlResourceParser parser, Resources.Theme theme) throws IOException, XmlPullParserException {
    int type;
    AttributeSet attrs = Xml.asAttributeSet(parser);
    // Event 2 is a start tag and event 1 is the end of the document, per XmlPullParser.
    do {
        type = parser.next();
        if (type == 2) {
            break;
        }
    } while (type != 1);
    if (type == 2) {
        return createFromXmlInner(res, parser, attrs, theme);
    }
    // Reached when the document ends before any start tag appears.
    throw new XmlPullParserException("No start tag found");
  }

  public static ColorStateList createFromXmlInner(Resources res, XmlPullParser parser, AttributeSet attrs, Resources.Theme theme) throws IOException, XmlPullParserException {
    String name = parser.getName();
    if (!name.equals("selector")) {
        throw new XmlPullParserException(parser.getPositionDescription() + ": invalid color state list tag " + name);
    }
    // Items are only start tags exactly one level below the selector, and deeper elements are
    // skipped. The loop ends on an end tag above that depth, which is the selector's own close, or
    // at the end of the document.
    int innerDepth = parser.getDepth() + 1;
    // Both arrays start with room for 20 items.
    Object[] stateSpecList = new int[20][];
    int[] colorList = new int[20];
    int listSize = 0;
    while (true) {
        int type = parser.next();
        if (type == 1) {
            break;
        }
        int depth = parser.getDepth();
        if (depth < innerDepth && type == 3) {
            break;
        }
        if (type == 2 && depth <= innerDepth && parser.getName().equals("item")) {
            int[] itemAttrs = ColorStateListStyleable.ITEM_ATTRS;
            TypedArray typedArray;
            if (theme == null) {
                // Without a theme, attributes are read from the resources alone, so theme
                // attribute references are not resolved.
                typedArray = res.obtainAttributes(attrs, itemAttrs);
            } else {
                typedArray = theme.obtainStyledAttributes(attrs, itemAttrs, 0, 0);
            }
            // Slot 0 of ITEM_ATTRS holds the item's color, and -1 means the value is not a
            // resource reference.
            int resourceId = typedArray.getResourceId(0, -1);
            int defaultColor;
            if (resourceId != -1) {
                ThreadLocal threadLocal = typedValueCache;
                TypedValue typedValue = (TypedValue) threadLocal.get();
                if (typedValue == null) {
                    typedValue = new TypedValue();
                    threadLocal.set(typedValue);
                }
                res.getValue(resourceId, typedValue, true);
                int valueType = typedValue.type;
                // Plain color ints are read directly; other resources are inflated as nested lists.
                if (valueType < 28 || valueType > 31) {
                    XmlResourceParser nestedParser = null;
                    try {
                        nestedParser = res.getXml(resourceId);
                        defaultColor = createFromXml(res, nestedParser, theme).getDefaultColor();
                    } catch (Exception ignored) {
                        // If the nested resource cannot be parsed as a list, the plain color value
                        // is used, with 0xFFFF00FF as its default.
                        defaultColor = typedArray.getColor(0, -65281);
                    } finally {
                        if (nestedParser != null) {
                            nestedParser.close();
                        }
                    }
                } else {
                    defaultColor = typedArray.getColor(0, -65281);
                }
            } else {
                defaultColor = typedArray.getColor(0, -65281);
            }
            float alphaMod;
            // Slot 1 takes precedence over slot 3 for the alpha multiplier, and 1.0 means no
            // change.
            if (typedArray.hasValue(1)) {
                alphaMod = typedArray.getFloat(1, 1.0f);
            } else if (typedArray.hasValue(3)) {
                alphaMod = typedArray.getFloat(3, 1.0f);
            } else {
                alphaMod = 1.0f;
            }
            float lStar;
            // Slot 2 is read only on API 31 and above; otherwise slot 4 supplies L*. A value of -1
            // marks L* as absent.
            if (Build.VERSION.SDK_INT >= 31 && typedArray.hasValue(2)) {
                lStar = typedArray.getFloat(2, -1.0f);
            } else {
                lStar = typedArray.getFloat(4, -1.0f);
            }
            typedArray.recycle();
            int attributeCount = attrs.getAttributeCount();
            int[] stateSpec = new int[attributeCount];
            int stateCount = 0;
            for (int index = 0; index < attributeCount; index++) {
                int attributeNameResource = attrs.getAttributeNameResource(index);
                // Every attribute other than the two framework ids and the app's alpha and lStar
                // becomes a state, with its id negated when the value is false. For example,
                // state_pressed="false" is stored as the negative of the state_pressed id.
                if (attributeNameResource != 16843173 && attributeNameResource != 16843551 && attributeNameResource != R.attr.alpha && attributeNameResource != R.attr.lStar) {
                    int nextCount = stateCount + 1;
                    if (!attrs.getAttributeBooleanValue(index, false)) {
                        attributeNameResource = -attributeNameResource;
                    }
                    stateSpec[stateCount] = attributeNameResource;
                    stateCount = nextCount;
                }
            }
            // trimStateSet cuts the array down to the stateCount entries actually filled.
            int[] trimmedStateSpec = StateSet.trimStateSet(stateSpec, stateCount);
            boolean hasLStar = lStar >= 0.0f && lStar <= 100.0f;
            // The color is rewritten only when the alpha multiplier is not 1 or an L* in 0 to 100
            // is given.
            if (alphaMod != 1.0f || hasLStar) {
                // For example, alpha 255 times 0.5 plus 0.5 gives 128. Results are clamped to 0 to
                // 255.
                int scaledAlpha = (int) (Color.alpha(defaultColor) * alphaMod + 0.5f);
                int mappedAlpha;
                if (scaledAlpha < 0) {
                    mappedAlpha = 0;
                } else {
                    mappedAlpha = 255;
                    if (scaledAlpha <= 255) {
                        mappedAlpha = scaledAlpha;
                    }
                }
                resolveColor: {
                    if (hasLStar) {
                        // Search for a color with the requested L* that keeps the hue and as much chroma as possible.
                        CamColor camColor = CamColor.fromArgb(defaultColor);
                        float hue = camColor.hue;
                        float chroma = camColor.chroma;
                        ViewingConditions conditions = ViewingConditions.DEFAULT;
                        // Colors with chroma below 1, and an L* that rounds to 0 or 100, skip the
                        // search and take the color argbFromLStar gives for that L*.
                        if (!(chroma < 1.0) && !(Math.round(lStar) <= 0.0) && !(Math.round(lStar) >= 100.0)) {
                            float targetHue;
                            if (hue < 0.0f) {
                                targetHue = 0.0f;
                            } else {
                                targetHue = Math.min(360.0f, hue);
                            }
                            float lowChroma = 0.0f;
                            float midChroma = chroma;
                            boolean firstPass = true;
                            CamColor bestColor = null;
                            // In the outer loop, the first pass tries the full source chroma. Each
                            // later pass bisects chroma between lowChroma and chroma until they
                            // are within 0.4.
                            while (Math.abs(lowChroma - chroma) >= 0.4f) {
                                float bestLDiff = 1000.0f;
                                float highJ = 100.0f;
                                float lowJ = 0.0f;
                                float bestDeltaE = 1000.0f;
                                CamColor candidate = null;
                                // The inner loop bisects J over 0 to 100 until the bounds are
                                // within 0.01. Each trial is converted to ARGB, and its CIELAB L*
                                // is measured from the Y row of the RGB-to-XYZ matrix.
                                while (Math.abs(lowJ - highJ) > 0.01f) {
                                    float midJ = (highJ - lowJ) / 2.0f + lowJ;
                                    int argb = CamColor.fromJch(midJ, midChroma, targetHue).toArgb(conditions);
                                    float red = AppContextHolder2.linearized(Color.red(argb));
                                    float green = AppContextHolder2.linearized(Color.green(argb));
                                    float blue = AppContextHolder2.linearized(Color.blue(argb));
                                    float[] row = AppContextHolder2.RGB_TO_XYZ[1];
                                    float redPart = red * row[0];
                                    float redGreenPart = green * row[1] + redPart;
                                    float y = (blue * row[2] + redGreenPart) / 100.0f;
                                    float labL;
                                    // These are the CIE Lab epsilon (216/24389) and kappa
                                    // (24389/27) constants for the dark end of the lightness
                                    // curve.
                                    if (y <= 0.008856452f) {
                                        labL = y * 903.2963f;
                                    } else {
                                        labL = (float) Math.cbrt(y) * 116.0f - 16.0f;
                                    }
                                    float lDiff = Math.abs(lStar - labL);
                                    // A trial is kept only when its L* is within 0.2 of the target
                                    // and rebuilding it at the target hue stays within a deltaE of
                                    // 1, measured in J*, a* and b*.
                                    if (lDiff < 0.2f) {
                                        CamColor found = CamColor.fromArgb(argb);
                                        CamColor expected = CamColor.fromJch(found.lightness, found.chroma, targetHue);
                                        float dJ = found.jStar - expected.jStar;
                                        float dA = found.aStar - expected.aStar;
                                        float dB = found.bStar - expected.bStar;
                                        float deltaE = (float) (Math.pow(Math.sqrt(dB * dB + (dA * dA + dJ * dJ)), 0.63) * 1.41);
                                        if (deltaE <= 1.0f) {
                                            bestDeltaE = deltaE;
                                            bestLDiff = lDiff;
                                            candidate = found;
                                        }
                                    }
                                    // The search stops early only on an exact match in both L* and
                                    // deltaE.
                                    if (bestLDiff == 0.0f && bestDeltaE == 0.0f) {
                                        break;
                                    }
                                    // A trial that is too dark moves the lower J bound up;
                                    // otherwise the upper bound comes down.
                                    if (labL < lStar) {
                                        lowJ = midJ;
                                    } else {
                                        highJ = midJ;
                                    }
                                }
                                // A hit at full chroma is used at once, skipping the chroma
                                // search.
                                if (firstPass) {
                                    if (candidate != null) {
                                        defaultColor = candidate.toArgb(conditions);
                                        break resolveColor;
                                    }
                                    midChroma = (chroma - lowChroma) / 2.0f + lowChroma;
                                    firstPass = false;
                                } else {
                                    // A miss lowers the chroma ceiling to the midpoint. A hit
                                    // raises the floor and remembers the color, so bestColor ends
                                    // as the most chromatic hit.
                                    if (candidate == null) {
                                        chroma = midChroma;
                                    } else {
                                        bestColor = candidate;
                                        lowChroma = midChroma;
                                    }
                                    midChroma = (chroma - lowChroma) / 2.0f + lowChroma;
                                }
                            }
                            // With no hit at any tried chroma, the color falls back to
                            // argbFromLStar.
                            if (bestColor == null) {
                                defaultColor = AppContextHolder2.argbFromLStar(lStar);
                            } else {
                                defaultColor = bestColor.toArgb(conditions);
                            }
                        } else {
                            defaultColor = AppContextHolder2.argbFromLStar(lStar);
                        }
                    }
                }
                // Keeps the RGB and installs the clamped alpha. For example, 0xFF336699 with alpha
                // 128 becomes 0x80336699.
                defaultColor = (defaultColor & 16777215) | (mappedAlpha << 24);
            }
            int newSize = listSize + 1;
            int grownLength = 8;
            // Both arrays grow the same way: to 8 slots when at most 4 items exist, otherwise to
            // double. With the initial 20 slots, the first growth happens at the 21st item, to 40.
            if (newSize > colorList.length) {
                int[] grownColors = new int[listSize <= 4 ? 8 : listSize * 2];
                System.arraycopy(colorList, 0, grownColors, 0, listSize);
                colorList = grownColors;
            }
            colorList[listSize] = defaultColor;
            if (newSize > stateSpecList.length) {
                // Array.newInstance with the component type keeps the grown array an int[][], so
                // the later copy into stateSpecs works.
                Class<?> componentType = stateSpecList.getClass().getComponentType();
                if (listSize > 4) {
                    grownLength = listSize * 2;
                }
                Object[] grownSpecs = (Object[]) Array.newInstance(componentType, grownLength);
                System.arraycopy(stateSpecList, 0, grownSpecs, 0, listSize);
                stateSpecList = grownSpecs;
            }
            stateSpecList[listSize] = trimmedStateSpec;
            listSize = newSize;
        }
    }
    // An empty selector yields a ColorStateList with no states and no colors.
    int[] colors = new int[listSize];
    int[][] stateSpecs = new int[listSize][];
    System.arraycopy(colorList, 0, colors, 0, listSize);
    System.arraycopy(stateSpecList, 0, stateSpecs, 0, listSize);
    return new ColorStateList(stateSpecs, colors);
  }
}
