/*
 * Declares a default flags value of zero on top of ConstantsBase.
 */
package unnamed;

public abstract class BaseConstants extends ConstantsBase
{

    public static final int DEFAULT_FLAGS = 0;
}
