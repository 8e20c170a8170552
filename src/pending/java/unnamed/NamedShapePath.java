/*
 * Holds a shape path's name, index, treatment and enabled flag, and builds a ShapePathContent for
 * a drawable and layer that reads them from this object.
 */
package unnamed;

public final class NamedShapePath implements RequestFactory {
    
    public final String name;
    public final int index;
    public final ListTransformFactory treatment;
    public final boolean enabled;

    public NamedShapePath(String name, int index, ListTransformFactory treatment, boolean enabled) {
        this.name = name;
        this.index = index;
        this.treatment = treatment;
        this.enabled = enabled;
    }

    @Override
	public AnimationContainerNode create(LottieDrawable lottieDrawable, AnimationContainer layer) {
		return new ShapePathContent(lottieDrawable, layer, this);
	}

    @Override
    public String toString() {
        // Only name and index are printed; e.g. name p and index 2 give ShapePath{name=p,
        // index=2}.
        return "ShapePath{" + "name=" + this.name + ", index=" + this.index + '}';
    }
}
