/*
 * Abstract hz2 built with argument 0; subclasses provide the Random.
 */
package unnamed;

import java.util.Random;

public abstract class RandomSource extends hz2 {
    public abstract Random getRandom();

    public RandomSource() {
        super(0);
    }
}
