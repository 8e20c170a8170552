/*
 * Marker interface over raw Collection, adding no members of its own.
 */
package unnamed;

import java.util.Collection;

public interface TypedCollection extends Collection {
}
