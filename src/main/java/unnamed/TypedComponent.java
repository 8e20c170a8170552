package unnamed;

import java.util.ArrayList;
import java.util.Collections;

/**
 * The part of the multi-purpose holder that its built callers use (the whole holder waits in
 * pending): kind 5 holds a header list of names and values, name first, which CoreUtils.addHeader
 * fills; kind 1 the analytics journal's events as loaded.
 */
public final class TypedComponent {
   public Object payload;
   public final int kind;

   public TypedComponent(Object payload, int kind) {
      this.kind = kind;
      this.payload = payload;
   }

   /**
    * Kind 1 holds an unmodifiable view, so changes made through the caller's list still show.
    */
   public TypedComponent(int ignored, ArrayList list) {
      this.kind = 1;
      this.payload = Collections.unmodifiableList(list);
   }
}
