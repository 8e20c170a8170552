package unnamed;

/** Hears the glass tab bar's selection (GlassTabBar emits "select" through its NshTabBarAdapter). */
public interface TabSelectedListener {
}
