/*
 * Contract for building an object from an Android context and listing items.
 */
package unnamed;

import android.content.Context;

import java.util.List;

public interface ComponentProvider {
   Object create(Context context);

   List getItems();
}
