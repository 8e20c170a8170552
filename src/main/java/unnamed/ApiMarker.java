package unnamed;

import java.lang.annotation.Documented;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

/**
 * Marks the classes and members that JS, Gson or the other process reach by name, so that they
 * keep their names and members.
 */
@Documented
@Retention(RetentionPolicy.CLASS)
public @interface ApiMarker {
}
