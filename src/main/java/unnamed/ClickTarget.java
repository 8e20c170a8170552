package unnamed;

/**
 * What the app's function interfaces (NoArgFunction, ValueFunction, ...) have in common: each is
 * a Kotlin function, which lets Kotlin code hand them on where a Function is expected.
 */
public interface ClickTarget extends kotlin.Function<Object> {
}
