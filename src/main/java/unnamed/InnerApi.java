package unnamed;

import java.lang.annotation.Documented;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

/**
 * Marks the inner beans that Gson fills by name (as ApiMarker does for those that JS reaches), so
 * that they keep their names and members.
 */
@Documented
@Retention(RetentionPolicy.CLASS)
public @interface InnerApi {
}
