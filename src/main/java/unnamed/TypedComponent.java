package unnamed;

/**
 * The part of the multi-purpose holder that CoreUtils.addHeader fills (the whole holder waits in
 * pending): kind 5 holds a header list of names and values, name first.
 */
public final class TypedComponent {
   public Object payload;
}
