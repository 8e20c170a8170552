/*
 * A ClickTarget that can also report how many arguments it takes.
 */
package unnamed;

public interface ArityFunction extends ClickTarget
{

	/** 返回参数数量。 */
	int getArity();
}
