/*
 * Plain holder that groups a SizeConfig key with two lists, items and extras, each set once.
 */
package unnamed;

import java.util.List;

public final class ResultBundle {
   public final SizeConfig key;
   public final List items;
   public final List extras;

   public ResultBundle(SizeConfig key, List items, List extras) {
      this.key = key;
      this.items = items;
      this.extras = extras;
   }
}
