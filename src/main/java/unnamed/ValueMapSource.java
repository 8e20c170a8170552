/*
 * Supplies a map of values on request.
 */
package unnamed;

import java.util.Map;

public interface ValueMapSource {
    Map getValues();
}
