/*
 * Turns a glyph request into a mutated Drawable, or null when nothing matches. loadGlyphDrawable
 * first tries an exact svgKey in namedGlyphs. Failing that, it maps resName through
 * resolveSymbolAlias and scans symbolGlyphs by name and pinned weight. Semibold or bold outline
 * symbols then try the bold artwork switch, and every remaining case tries the regular artwork
 * switch. A miss warns once per resName through the shared loggedMissing set.
 */
package unnamed;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.util.Log;

import com.taptap.lite.R;

import java.util.HashSet;

/**
 * Icon registry + symbol fallback. Resolves logical glyph names (and their SF-Symbol aliases)
 * to bundled vector drawables. Matching is keyed on the symbol name and, where an entry pins one,
 * the weight.
 *
 * <p>Unknown names draw nothing; each missing name is logged once.
 */
public abstract class LiteGlyphs {

    public static final IndexedWeight makerIcon =
            new IndexedWeight(26.0f, R.drawable.ic_lite_demo_maker_defult);
    public static final IndexedWeight rankIcon =
            new IndexedWeight(26.0f, R.drawable.ic_lite_demo_rank_defult);
    public static final IndexedWeight searchIcon =
            new IndexedWeight(40.0f, R.drawable.ic_lite_demo_search);

    /**
     * Scanned in order and the first match wins, so the order of a pinned and an unpinned entry
     * for the same name decides which one a weight gets. A null variant matches any weight, while
     * regular restricts the entry to that exact string. So arrow.clockwise with bold skips its
     * entry and reaches the bold switch below, while with regular it gets the refresh drawable.
     */
    public static final SymbolGlyph[] symbolGlyphs = {
        new SymbolGlyph("arrow.clockwise", 1.0f, R.drawable.ic_lite_taptap_android_refresh, "regular"),
        new SymbolGlyph("trash", 1.0f, R.drawable.ic_lite_taptap_android_trash, "regular"),
        new SymbolGlyph("speaker.slash.fill", 1.0f, R.drawable.ic_lite_taptap_android_mute, null),
        new SymbolGlyph("arrow.up.right", 1.0f, R.drawable.ic_lite_taptap_android_upward, null),
        new SymbolGlyph("xmark", 1.3306f, R.drawable.ic_lite_taptap_android_close, null),
        new SymbolGlyph("chevron.left", 1.0f, R.drawable.ic_lite_taptap_android_back, null),
        new SymbolGlyph("chevron.right", 1.0f, R.drawable.ic_lite_taptap_android_chevron_forward, null),
        new SymbolGlyph("chevron.up", 1.0f, R.drawable.ic_lite_taptap_android_chevron_up, null),
        new SymbolGlyph("chevron.down", 1.0f, R.drawable.ic_lite_taptap_android_chevron_down, null),
        new SymbolGlyph("xmark.circle.fill", 1.0f, R.drawable.ic_lite_taptap_android_close_circle_filled, null),
        new SymbolGlyph("gearshape", 1.19f, R.drawable.ic_lite_taptap_android_settings_outlined, null),
        new SymbolGlyph("checkmark", 1.0f, R.drawable.ic_lite_taptap_android_check, null),
        new SymbolGlyph("ellipsis", 1.4f, R.drawable.ic_lite_taptap_android_more_three_dots, null),
        new SymbolGlyph("pencil", 1.0f, R.drawable.ic_lite_taptap_android_pencil, null),
        new SymbolGlyph("magnifyingglass", 1.17f, R.drawable.ic_lite_taptap_android_search, null),
        new SymbolGlyph("play.fill", 1.0f, R.drawable.ic_lite_taptap_android_play, null),
        new SymbolGlyph("pause.fill", 1.0f, R.drawable.ic_lite_taptap_android_pause, null),
        new SymbolGlyph("speaker.wave.2.fill", 1.0f, R.drawable.ic_lite_taptap_android_sound_on, null),
        new SymbolGlyph("iphone", 1.0f, R.drawable.ic_lite_taptap_android_review_mobile, null),
        new SymbolGlyph("gamecontroller", 1.0f, R.drawable.ic_lite_taptap_android_game, null),
        new SymbolGlyph("gamecontroller.fill", 1.0f, R.drawable.ic_lite_taptap_android_game_filled, null),
        new SymbolGlyph("chart.bar", 1.0f, R.drawable.ic_lite_taptap_android_ranking, null),
        new SymbolGlyph("chart.bar.fill", 1.0f, R.drawable.ic_lite_taptap_android_ranking_filled, null),
        new SymbolGlyph("person", 1.0f, R.drawable.ic_lite_taptap_android_user, null),
        new SymbolGlyph("person.fill", 1.0f, R.drawable.ic_lite_taptap_android_user_filled, null),
        new SymbolGlyph("star", 1.3333f, R.drawable.ic_lite_taptap_ios_star_unselected, null),
        new SymbolGlyph("star.fill", 1.3333f, R.drawable.ic_lite_taptap_ios_star_selected, null),
        new SymbolGlyph("line.3.horizontal.decrease", 1.0f, R.drawable.ic_lite_taptap_ios_filter_sort, "regular"),
        new SymbolGlyph("heart.fill", 0.9082f, R.drawable.ic_lite_taptap_android_heart_on, null),
        new SymbolGlyph("square.grid.2x2", 1.0f, R.drawable.ic_lite_taptap_android_grid_view, null)
    };

    /**
     * Keyed by svgKey, not by symbol name, and consulted before any symbol lookup, so a match here
     * ignores resName and weight altogether; several keys share one drawable with different float
     * values.
     */
    public static final NamedGlyph[] namedGlyphs = {
        new NamedGlyph("settingsChevron", R.drawable.ic_lite_taptap_android_chevron_forward, 1.58f),
        new NamedGlyph("detailAllReviewsChevron", R.drawable.ic_lite_taptap_android_chevron_forward, 1.33f),
        new NamedGlyph("gameSpaceReturnChevron", R.drawable.ic_lite_taptap_android_chevron_up, 1.36f),
        new NamedGlyph("detailLaunchBolt", R.drawable.ic_lite_ionicons_flash, 1.2f),
        new NamedGlyph("searchSuggestGlass", R.drawable.ic_lite_taptap_android_search, 1.0f),
        new NamedGlyph("reviewComposerStar", R.drawable.ic_lite_taptap_ios_star_selected, 1.3333f),
        new NamedGlyph("reviewComposerStarEmpty", R.drawable.ic_lite_taptap_ios_star_unselected, 1.3333f)
    };

    /**
     * Holds each resName already warned about, so a missing name logs once for the life of the
     * class whatever weight is asked: a miss on foo at regular and again at bold logs only the
     * first.
     */
    public static final HashSet loggedMissing = new HashSet();

    /** First glyph matching {@code name} and, where the catalog pins a variant, {@code variant}. */
    public static SymbolGlyph findSymbolGlyph(String name, String variant) {
        // Linear scan: a null name matches nothing because entry.name.equals(null) is false, and a
        // null variant matches only unpinned entries.
        for (SymbolGlyph entry : symbolGlyphs) {
            if (entry.name.equals(name) && (entry.variant == null || entry.variant.equals(variant))) {
                return entry;
            }
        }
        return null;
    }

    /** {@code null} for a nil/empty name; otherwise the exact match, or {@code null} if none. */
    public static NamedGlyph findNamedGlyph(String name) {
        if (name == null || name.isEmpty()) {
            return null;
        }
        // Exact, case-sensitive comparison; the first entry with the name wins.
        for (NamedGlyph entry : namedGlyphs) {
            if (entry.name.equals(name)) {
                return entry;
            }
        }
        return null;
    }

    /** The drawable for {@code resName}/{@code weightBucket}, or {@code null} if there is no artwork. */
    public static Drawable loadGlyphDrawable(Context context, String resName, String weightBucket, String svgKey) {
        // A named glyph wins outright: with svgKey settingsChevron the forward chevron is returned
        // whatever resName and weight say.
        NamedGlyph named = findNamedGlyph(svgKey);
        // 0 doubles as not found; Android resource ids are never 0, so each later step tests it to
        // see whether an earlier one already chose artwork.
        int drawableRes = 0;
        if (named != null) {
            drawableRes = named.drawableRes;
        } else {
            // Aliases are resolved before the catalog lookup, so home becomes gamecontroller and a
            // null or empty resName becomes circle; the raw resName is kept only for the warning.
            String symbol = resolveSymbolAlias(resName);
            // A pinned entry whose variant differs returns null here and leaves the choice to the
            // switches.
            SymbolGlyph sf = findSymbolGlyph(symbol, weightBucket);
            if (sf != null) {
                drawableRes = sf.drawableRes;
            } else {
                // Filled symbols never get bold artwork; they go straight to the regular switch.
                boolean boldSuffix = symbol.endsWith(".fill");
                // Only these two strings count as heavy; null, regular or any other weight skips
                // the bold switch.
                boolean wantBold = "semibold".equals(weightBucket) || "bold".equals(weightBucket);
                // For example heart with bold has no catalog entry, so it lands here and gets
                // ic_lite_heart_bold, while heart with regular skips this block and gets
                // ic_lite_heart.
                if (wantBold && !boldSuffix) {
                    // Heavier weights of outline symbols use dedicated bold artwork when there is one.
                    switch (symbol) {
                        case "xmark": drawableRes = R.drawable.ic_lite_xmark_bold; break;
                        case "chevron.left": drawableRes = R.drawable.ic_lite_chevron_left_bold; break;
                        case "chevron.right": drawableRes = R.drawable.ic_lite_chevron_right_bold; break;
                        case "heart": drawableRes = R.drawable.ic_lite_heart_bold; break;
                        case "ellipsis": drawableRes = R.drawable.ic_lite_ellipsis_bold; break;
                        case "line.3.horizontal.decrease": drawableRes = R.drawable.ic_lite_line_3_horizontal_decrease_bold; break;
                        case "sparkles": drawableRes = R.drawable.ic_lite_sparkles_bold; break;
                        case "person.crop.circle": drawableRes = R.drawable.ic_lite_person_crop_circle_bold; break;
                        case "magnifyingglass": drawableRes = R.drawable.ic_lite_magnifyingglass_bold; break;
                        case "arrow.clockwise": drawableRes = R.drawable.ic_lite_arrow_clockwise_bold; break;
                        // gamecontroller is also what home and maker.defult resolve to, so those
                        // aliases get bold art too.
                        case "gamecontroller": drawableRes = R.drawable.ic_lite_gamecontroller_bold; break;
                        case "chart.bar": drawableRes = R.drawable.ic_lite_chart_bar_bold; break;
                        case "circle": drawableRes = R.drawable.ic_lite_circle_bold; break;
                        case "text.bubble": drawableRes = R.drawable.ic_lite_text_bubble_bold; break;
                        case "chart.line.uptrend.xyaxis": drawableRes = R.drawable.ic_lite_chart_line_uptrend_xyaxis_bold; break;
                        case "iphone": drawableRes = R.drawable.ic_lite_iphone_bold; break;
                        case "checkmark": drawableRes = R.drawable.ic_lite_checkmark_bold; break;
                        case "chevron.up": drawableRes = R.drawable.ic_lite_chevron_up_bold; break;
                        case "chevron.down": drawableRes = R.drawable.ic_lite_chevron_down_bold; break;
                        case "arrow.up": drawableRes = R.drawable.ic_lite_arrow_up_bold; break;
                        default: break;
                    }
                }
                // Reached when no bold artwork was chosen: the weight is not heavy, the symbol is
                // filled, or it has no bold case. For example sparkles at regular gets
                // ic_lite_sparkles, and flame.fill at bold gets ic_lite_flame_fill.
                if (drawableRes == 0) {
                    switch (symbol) {
                        case "xmark.circle.fill": drawableRes = R.drawable.ic_lite_xmark_circle_fill; break;
                        case "trash.fill": drawableRes = R.drawable.ic_lite_trash_fill; break;
                        case "play.fill": drawableRes = R.drawable.ic_lite_play_fill; break;
                        case "checkmark.circle.fill": drawableRes = R.drawable.ic_lite_checkmark_circle_fill; break;
                        // phone.fill and envelope.fill map onto login artwork whose resource names
                        // differ from the symbol names.
                        case "phone.fill": drawableRes = R.drawable.ic_lite_login_phone; break;
                        case "envelope.fill": drawableRes = R.drawable.ic_lite_login_email; break;
                        case "xmark": drawableRes = R.drawable.ic_lite_xmark; break;
                        case "chevron.left": drawableRes = R.drawable.ic_lite_chevron_left; break;
                        case "chevron.right": drawableRes = R.drawable.ic_lite_chevron_right; break;
                        case "heart": drawableRes = R.drawable.ic_lite_heart; break;
                        case "ellipsis": drawableRes = R.drawable.ic_lite_ellipsis; break;
                        case "line.3.horizontal.decrease": drawableRes = R.drawable.ic_lite_line_3_horizontal_decrease; break;
                        case "person.crop.circle": drawableRes = R.drawable.ic_lite_person_crop_circle; break;
                        case "magnifyingglass": drawableRes = R.drawable.ic_lite_magnifyingglass; break;
                        case "gamecontroller": drawableRes = R.drawable.ic_lite_gamecontroller; break;
                        case "chart.bar": drawableRes = R.drawable.ic_lite_chart_bar; break;
                        case "person.fill": drawableRes = R.drawable.ic_lite_person_fill; break;
                        case "star.fill": drawableRes = R.drawable.ic_lite_star_fill; break;
                        case "chevron.up": drawableRes = R.drawable.ic_lite_chevron_up; break;
                        case "chevron.down": drawableRes = R.drawable.ic_lite_chevron_down; break;
                        case "gearshape": drawableRes = R.drawable.ic_lite_gearshape; break;
                        case "heart.fill": drawableRes = R.drawable.ic_lite_heart_fill; break;
                        case "arrow.up": drawableRes = R.drawable.ic_lite_arrow_up; break;
                        case "circle": drawableRes = R.drawable.ic_lite_circle; break;
                        case "text.bubble": drawableRes = R.drawable.ic_lite_text_bubble; break;
                        case "trash": drawableRes = R.drawable.ic_lite_trash; break;
                        case "flame.fill": drawableRes = R.drawable.ic_lite_flame_fill; break;
                        case "chart.line.uptrend.xyaxis": drawableRes = R.drawable.ic_lite_chart_line_uptrend_xyaxis; break;
                        case "sparkles": drawableRes = R.drawable.ic_lite_sparkles; break;
                        case "iphone": drawableRes = R.drawable.ic_lite_iphone; break;
                        case "checkmark": drawableRes = R.drawable.ic_lite_checkmark; break;
                        case "gamecontroller.fill": drawableRes = R.drawable.ic_lite_gamecontroller_fill; break;
                        case "arrow.clockwise": drawableRes = R.drawable.ic_lite_arrow_clockwise; break;
                        case "pause.fill": drawableRes = R.drawable.ic_lite_pause_fill; break;
                        case "bolt.fill": drawableRes = R.drawable.ic_lite_bolt_fill; break;
                        case "arrowtriangle.up.fill": drawableRes = R.drawable.ic_lite_arrowtriangle_up_fill; break;
                        case "speaker.wave.2.fill": drawableRes = R.drawable.ic_lite_speaker_wave_2_fill; break;
                        case "chevron.up.chevron.down": drawableRes = R.drawable.ic_lite_chevron_up_chevron_down; break;
                        case "speaker.fill": drawableRes = R.drawable.ic_lite_speaker_fill; break;
                        case "arrowtriangle.down.fill": drawableRes = R.drawable.ic_lite_arrowtriangle_down_fill; break;
                        case "speaker.slash.fill": drawableRes = R.drawable.ic_lite_speaker_slash_fill; break;
                        default: break;
                    }
                }
            }
        }
        // Reached for any name that no step knows, for example resName foo with any weight.
        if (drawableRes == 0) {
            // HashSet.add returns false for a name seen before, which limits the warning to one
            // per resName.
            if (loggedMissing.add(resName)) {
                Log.w("LiteGlyphs", MiscUtils.concatFive("no icon artwork for \"", resName, "\" (weight ", weightBucket, "); drawing nothing"));
            }
            return null;
        }
        // Context.getDrawable resolves the id against this context's theme.
        Drawable drawable = context.getDrawable(drawableRes);
        if (drawable != null) {
            // mutate gives this drawable its own state, so a tint or alpha set by the caller does
            // not spread to other drawables loaded from the same resource.
            drawable = drawable.mutate();
        }
        // Null only if the resource lookup itself returns null; no other glyph is tried.
        return drawable;
    }

    /**
     * Maps a host-side alias onto the SF-symbol name {@link #findSymbolGlyph} is keyed on;
     * a nil/empty name and the plain checkbox map to {@code "circle"}.
     */
    public static String resolveSymbolAlias(String resName) {
        if (resName == null || resName.isEmpty()) {
            return "circle";
        }
        // Several aliases collapse onto one symbol, for example home and maker.defult both give
        // gamecontroller; names not listed, including symbol names like xmark, pass through
        // unchanged, so callers may use either form.
        switch (resName) {
            case "lobby.lite":
                return "text.bubble";
            case "maker.defult":
                return "gamecontroller";
            case "rank.defult":
                return "chart.bar";
            case "glyph.star":
                return "star.fill";
            case "heart":
                return "heart";
            case "trash":
                return "trash";
            case "home":
                return "gamecontroller";
            case "lobby":
                return "text.bubble";
            case "ranking":
                return "chart.bar";
            case "profile.lite":
                return "person.crop.circle";
            case "settings":
                return "gearshape";
            case "search":
                return "magnifyingglass";
            case "profile":
                return "person.crop.circle";
            case "back":
                return "chevron.left";
            case "more":
                return "ellipsis";
            case "close":
                return "xmark";
            case "glyph.checkbox":
            case "checkbox":
                return "circle";
            // The selected forms map to a .fill symbol, so their weight never picks bold art and
            // they always take the regular switch.
            case "glyph.checkbox.selected":
            case "checkbox.selected":
                return "checkmark.circle.fill";
            default:
                return resName;
        }
    }
}
