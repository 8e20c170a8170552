package unnamed;

/** Hears a long press on a glass tab bar's tab. */
public interface TabLongPressListener {
}
