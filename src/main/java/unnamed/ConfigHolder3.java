/*
 * Mutable holder of a number, two texts and two untyped lists, with no logic.
 */
package unnamed;

import java.util.ArrayList;

public final class ConfigHolder3 {

    public int number;

    public String primaryText;

    public String secondaryText;

    public ArrayList primaryItems;

    public ArrayList secondaryItems;

}
