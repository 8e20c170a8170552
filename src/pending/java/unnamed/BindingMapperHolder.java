package unnamed;

import androidx.databinding.DataBinderMapperImpl;

/**
 * Loading the class sets LAYOUT_COUNT to 0 and constructs one DataBinderMapperImpl.
 */
public abstract class BindingMapperHolder {
    public static final int LAYOUT_COUNT;

    static {
        LAYOUT_COUNT = 0;
        new DataBinderMapperImpl();
    }
}
