/*
 * Holds three constant arrays of attribute resource ids as public static fields.
 */
package unnamed;

public abstract class StyleableIds {
    public static final int[] ATTRS = {16842755, 2130903040, 2130903335, 2130903336, 2130904094};
    public static final int[] ICON_ATTRS = {2130903771};
    public static final int[] LABEL_ATTRS = {2130903489};
}
