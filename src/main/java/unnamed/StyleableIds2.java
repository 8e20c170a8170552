/*
 * Holds fifteen public int arrays of constants, each built once in the static initializer; the
 * class is abstract and has no methods.
 */
package unnamed;

public abstract class StyleableIds2
{
    public static final int[] attrsMain;
    public static final int[] attrsPair;
    public static final int[] attrsSingle;
    public static final int[] attrsTriple;
    public static final int[] attrsSolo;
    public static final int[] attrsLarge;
    public static final int[] attrsPairAlt;
    public static final int[] attrsPairSecond;
    public static final int[] attrsTail;
    public static final int[] attrsLabelled;
    public static final int[] attrsLabelledAlt;
    public static final int[] attrsMarked;
    public static final int[] attrsList;
    public static final int[] attrsInset;
    public static final int[] attrsBorder;

    static {
        // Within every array the values appear in ascending order, so code that reads entries by
        // index depends on this exact order and count.
        attrsMain = new int[] { 16843840, 2130903114, 2130903125, 2130903126, 2130903127, 2130903128, 2130903129, 2130903131, 2130903132, 2130903133, 2130903487, 2130903917, 2130903920 };
        attrsPair = new int[] { 2130903123, 2130903124 };
        // attrsSingle holds just the first value of attrsPair.
        attrsSingle = new int[] { 2130903123 };
        attrsTriple = new int[] { 16843017, 16843264, 2130903484 };
        attrsSolo = new int[] { 16843296 };
        attrsLarge = new int[] { 16842964, 16843191, 16843192, 16843193, 16843194, 16843237, 2130903114, 2130903115, 2130903291, 2130903380, 2130903511, 2130903513, 2130903514, 2130903515, 2130903517, 2130903518, 2130903890, 2130903917, 2130903920, 2130904035, 2130904036 };
        // attrsPairAlt and attrsPairSecond have the same contents but are two separate array
        // objects, so == between them is false.
        attrsPairAlt = new int[] { 2130903170, 2130904192 };
        attrsPairSecond = new int[] { 2130903170, 2130904192 };
        // attrsTail repeats the last two values of attrsMain; those two values also appear in
        // attrsLarge.
        attrsTail = new int[] { 2130903917, 2130903920 };
        attrsLabelled = new int[] { 16843958, 16844159, 2130903641 };
        attrsLabelledAlt = new int[] { 16842804, 16844159, 2130903641 };
        attrsMarked = new int[] { 2130903130 };
        attrsList = new int[] { 2130903286, 2130903287, 2130903288, 2130903289, 2130903290, 2130903292, 2130903293, 2130903294, 2130903295, 2130903296 };
        attrsInset = new int[] { 16843039, 2130903075, 2130903089, 2130903111, 2130903114, 2130903115, 2130903380, 2130903734 };
        attrsBorder = new int[] { 16842804, 2130903403, 2130903404 };
    }
}
