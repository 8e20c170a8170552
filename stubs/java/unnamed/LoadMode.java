// Stand-in for the CSJ (Pangle) ads SDK, which no registry serves: whether a slot is loaded to show or to preload.
package unnamed;

public enum LoadMode {
    LOAD,
    PRELOAD
}
