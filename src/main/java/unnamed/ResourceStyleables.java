/*
 * Holds five fixed arrays of attribute ids, each named for the kind of view styling it is read
 * for, with no code beyond the declarations.
 */
package unnamed;

// Attribute id arrays used when reading styled attributes.
public abstract class ResourceStyleables {
    public static final int[] layoutAttrs = {16843173, 16843551, 16844359, 2130903083, 2130903563};
    public static final int[] progressAttrs = {2130903474, 2130903475, 2130903476, 2130903477, 2130903478, 2130903479, 2130903480};
    public static final int[] tabLayoutAttrs = {16844082, 16844083, 16844095, 16844143, 16844144, 2130903472, 2130903481, 2130903482,
            2130903483, 2130904186};
    public static final int[] textAttrs = {16843165, 16843166, 16843169, 16843170, 16843171, 16843172, 16843265, 16843275,
            16844048, 16844049, 16844050, 16844051};
    /**
     * Its first id is also the first entry of layoutAttrs.
     */
    public static final int[] toolbarAttrs = {16843173, 16844052};
}
