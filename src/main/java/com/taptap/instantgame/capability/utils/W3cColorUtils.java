/*
 * Resolves W3C color keywords to #AARRGGBB strings and leaves anything it does not recognise
 * untouched. getRealColorStr trims and lowercases the input, then looks it up in a fixed table of
 * named colors whose values are packed ARGB ints. A match is formatted as eight uppercase hex
 * digits. Blank input maps to fully transparent. The class holds no state and is reached through
 * INSTANCE.
 */
package com.taptap.instantgame.capability.utils;

import java.util.Arrays;
import java.util.Locale;

import unnamed.StringUtils;
import kotlin.jvm.internal.Intrinsics;

public final class W3cColorUtils {
    /**
     * The single shared instance; the private constructor keeps callers on this object.
     */
    public static final W3cColorUtils INSTANCE = new W3cColorUtils();
    private W3cColorUtils(){}
    /**
     * Example: " Blue " trims to "blue" and matches the case whose int is 0xFF0000FF, so it comes
     * back as "#FF0000FF"; "#ff0000" matches no case and is returned exactly as passed.
     */
    public final String getRealColorStr(String colorStr) {
        Intrinsics.checkNotNullParameter(colorStr,"colorStr");
        // Blank input, including whitespace-only input, returns the same "#00000000" that the
        // transparent keyword produces.
        if (StringUtils.isBlank(colorStr)) {
            return "#00000000";
        }
        // Only color is reassigned below; colorStr is kept as given so that the fallback can
        // return it unchanged.
        String color = colorStr;
        Locale locale = Locale.ROOT;
        // Trimming removes only surrounding whitespace, so a name with inner spaces such as "light
        // blue" still fails the lookup and falls through unchanged.
        CharSequence trim = StringUtils.trim(color);
        // Locale.ROOT makes lowercasing independent of the device language; under a Turkish
        // default locale, "WHITE" would otherwise lowercase to a dotless i and miss its case.
        color = trim.toString().toLowerCase(locale);
        Intrinsics.checkNotNullExpressionValue(color,"toLowerCase(...)");
        // c is assigned in every matching case, and the default branch returns early, so c is
        // never read unassigned.
        int c;
        // Each value is a 32-bit ARGB int written in signed decimal. Alpha FF makes each opaque
        // entry negative, which is why transparent is the only zero.
        switch (color) {
            // Labels must be lowercase with no surrounding spaces, because the lookup string has
            // already been trimmed and lowercased; a mixed-case label would never match.
            case "transparent":
                // Alpha 0 with all color channels 0, which formats as #00000000.
                c = 0;
                break;
            case "black":
                // 0xFF000000 in signed form, which formats as #FF000000.
                c = -16777216;
                break;
            case "silver":
                c = -4144960;
                break;
            case "gray":
                c = -8355712;
                break;
            case "white":
                // -1 has all 32 bits set, giving opaque white, #FFFFFFFF.
                c = -1;
                break;
            case "maroon":
                c = -8388608;
                break;
            case "red":
                // -65536 is 0xFFFF0000: full alpha and full red, no green or blue.
                c = -65536;
                break;
            case "purple":
                c = -8388480;
                break;
            case "fuchsia":
                // fuchsia and magenta are separate labels with the same value, so both produce
                // #FFFF00FF.
                c = -65281;
                break;
            case "magenta":
                c = -65281;
                break;
            case "green":
                c = -16744448;
                break;
            case "lime":
                c = -16711936;
                break;
            case "olive":
                c = -8355840;
                break;
            case "yellow":
                // -256 is 0xFFFFFF00: red and green at full, blue cleared.
                c = -256;
                break;
            case "navy":
                c = -16777088;
                break;
            case "blue":
                c = -16776961;
                break;
            case "teal":
                c = -16744320;
                break;
            case "aqua":
                // aqua and cyan share one value, -16711681, which is 0xFF00FFFF.
                c = -16711681;
                break;
            case "cyan":
                c = -16711681;
                break;
            case "orange":
                // Worked check: 2^32 − 23296 = 4294944000 = 0xFFFFA500, so orange formats as
                // #FFFFA500.
                c = -23296;
                break;
            case "aliceblue":
                c = -984833;
                break;
            case "antiquewhite":
                c = -332841;
                break;
            case "aquamarine":
                c = -8388652;
                break;
            case "azure":
                c = -983041;
                break;
            case "beige":
                c = -657956;
                break;
            case "bisque":
                c = -6972;
                break;
            case "blanchedalmond":
                c = -5171;
                break;
            case "blueviolet":
                c = -7722014;
                break;
            case "brown":
                c = -5952982;
                break;
            case "burlywood":
                c = -2180985;
                break;
            case "cadetblue":
                c = -10510688;
                break;
            case "chartreuse":
                c = -8388864;
                break;
            case "chocolate":
                c = -2987746;
                break;
            case "coral":
                c = -32944;
                break;
            case "cornflowerblue":
                c = -10185235;
                break;
            case "cornsilk":
                c = -1828;
                break;
            case "crimson":
                c = -2354116;
                break;
            case "darkblue":
                c = -16777077;
                break;
            case "darkcyan":
                c = -16741493;
                break;
            case "darkgoldenrod":
                c = -4684277;
                break;
            case "darkgray":
                // Each gray shade is accepted in both spellings, gray and grey, and every such
                // pair maps to the same value.
                c = -5658199;
                break;
            case "darkgrey":
                c = -5658199;
                break;
            case "darkgreen":
                c = -16751616;
                break;
            case "darkkhaki":
                c = -4343957;
                break;
            case "darkmagenta":
                c = -7667573;
                break;
            case "darkolivegreen":
                c = -11179217;
                break;
            case "darkorange":
                c = -29696;
                break;
            case "darkorchid":
                c = -6737204;
                break;
            case "darkred":
                c = -7667712;
                break;
            case "darksalmon":
                c = -1468806;
                break;
            case "darkseagreen":
                c = -7357297;
                break;
            case "darkslateblue":
                c = -12042869;
                break;
            case "darkslategray":
                c = -13676721;
                break;
            case "darkslategrey":
                c = -13676721;
                break;
            case "darkturquoise":
                c = -16724271;
                break;
            case "darkviolet":
                c = -7077677;
                break;
            case "deeppink":
                c = -60269;
                break;
            case "deepskyblue":
                c = -16728065;
                break;
            case "dimgray":
                c = -9868951;
                break;
            case "dimgrey":
                c = -9868951;
                break;
            case "dodgerblue":
                c = -14774017;
                break;
            case "firebrick":
                c = -5103070;
                break;
            case "floralwhite":
                c = -1296;
                break;
            case "forestgreen":
                c = -14513374;
                break;
            case "gainsboro":
                c = -2302756;
                break;
            case "ghostwhite":
                c = -460545;
                break;
            case "gold":
                c = -10496;
                break;
            case "goldenrod":
                c = -2448096;
                break;
            case "greenyellow":
                c = -5374161;
                break;
            case "grey":
                // grey sits here in alphabetical order rather than next to gray, but it maps to
                // the same value as gray.
                c = -8355712;
                break;
            case "honeydew":
                c = -983056;
                break;
            case "hotpink":
                c = -38476;
                break;
            case "indianred":
                c = -3318692;
                break;
            case "indigo":
                c = -11861886;
                break;
            case "ivory":
                // -16 is 0xFFFFFFF0: only the low four bits of blue are cleared, giving #FFFFFFF0.
                c = -16;
                break;
            case "khaki":
                c = -989556;
                break;
            case "lavender":
                c = -1644806;
                break;
            case "lavenderblush":
                c = -3851;
                break;
            case "lawngreen":
                c = -8586240;
                break;
            case "lemonchiffon":
                c = -1331;
                break;
            case "lightblue":
                c = -5383962;
                break;
            case "lightcoral":
                c = -1015680;
                break;
            case "lightcyan":
                c = -2031617;
                break;
            case "lightgoldenrodyellow":
                c = -329006;
                break;
            case "lightgray":
                c = -2894893;
                break;
            case "lightgreen":
                c = -7278960;
                break;
            case "lightgrey":
                c = -2894893;
                break;
            case "lightpink":
                c = -18751;
                break;
            case "lightsalmon":
                c = -24454;
                break;
            case "lightseagreen":
                c = -14634326;
                break;
            case "lightskyblue":
                c = -7876870;
                break;
            case "lightslategray":
                c = -8943463;
                break;
            case "lightslategrey":
                c = -8943463;
                break;
            case "lightsteelblue":
                c = -5192482;
                break;
            case "lightyellow":
                // -32 is 0xFFFFFFE0, so lightyellow formats as #FFFFFFE0.
                c = -32;
                break;
            case "limegreen":
                c = -13447886;
                break;
            case "linen":
                c = -331546;
                break;
            case "mediumaquamarine":
                c = -10039894;
                break;
            case "mediumblue":
                c = -16777011;
                break;
            case "mediumorchid":
                c = -4565549;
                break;
            case "mediumpurple":
                c = -7114533;
                break;
            case "mediumseagreen":
                c = -12799119;
                break;
            case "mediumslateblue":
                c = -8689426;
                break;
            case "mediumspringgreen":
                c = -16713062;
                break;
            case "mediumturquoise":
                c = -12004916;
                break;
            case "mediumvioletred":
                c = -3730043;
                break;
            case "midnightblue":
                c = -15132304;
                break;
            case "mintcream":
                c = -655366;
                break;
            case "mistyrose":
                c = -6943;
                break;
            case "moccasin":
                c = -6987;
                break;
            case "navajowhite":
                c = -8531;
                break;
            case "oldlace":
                c = -133658;
                break;
            case "olivedrab":
                c = -9728477;
                break;
            case "orangered":
                c = -47872;
                break;
            case "orchid":
                c = -2461482;
                break;
            case "palegoldenrod":
                c = -1120086;
                break;
            case "palegreen":
                c = -6751336;
                break;
            case "paleturquoise":
                c = -5247250;
                break;
            case "palevioletred":
                c = -2396013;
                break;
            case "papayawhip":
                c = -4139;
                break;
            case "peachpuff":
                c = -9543;
                break;
            case "peru":
                c = -3308225;
                break;
            case "pink":
                c = -16181;
                break;
            case "plum":
                c = -2252579;
                break;
            case "powderblue":
                c = -5185306;
                break;
            case "rosybrown":
                c = -4419697;
                break;
            case "royalblue":
                c = -12490271;
                break;
            case "saddlebrown":
                c = -7650029;
                break;
            case "salmon":
                c = -360334;
                break;
            case "sandybrown":
                c = -744352;
                break;
            case "seagreen":
                c = -13726889;
                break;
            case "seashell":
                c = -2578;
                break;
            case "sienna":
                c = -6270419;
                break;
            case "skyblue":
                c = -7876885;
                break;
            case "slateblue":
                c = -9807155;
                break;
            case "slategray":
                c = -9404272;
                break;
            case "slategrey":
                c = -9404272;
                break;
            case "snow":
                c = -1286;
                break;
            case "springgreen":
                c = -16711809;
                break;
            case "steelblue":
                c = -12156236;
                break;
            case "tan":
                c = -2968436;
                break;
            case "thistle":
                c = -2572328;
                break;
            case "tomato":
                c = -40121;
                break;
            case "turquoise":
                c = -12525360;
                break;
            case "violet":
                c = -1146130;
                break;
            case "wheat":
                c = -663885;
                break;
            case "whitesmoke":
                c = -657931;
                break;
            case "yellowgreen":
                c = -6632142;
                break;
            // Unknown names, hex codes and functional notations such as rgb(...) return the
            // original argument with its spaces and case intact, so " #FFF " keeps its spaces.
            default:
                return colorStr;

        }
        // %08X prints a negative int as its two's-complement bits, so -16777216 becomes FF000000
        // with no minus sign, and zero-padding keeps transparent at eight digits; the Object[]
        // copy only wraps the single varargs argument.
        return String.format("#%08X", Arrays.copyOf(new Object[]{Integer.valueOf(c)}, 1));
    }
}
