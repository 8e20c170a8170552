/*
 * Declares a VERSION constant of 0, builds a fixed list of relative directory paths, top-level and
 * under Default, in its static initializer, and offers a null check for a Context.
 */
package unnamed;

import kotlin.jvm.internal.Intrinsics;
import android.content.Context;
import kotlin.jvm.internal.Intrinsics;
import kotlin.collections.ArraysKt;

public abstract class GpuCacheDirs {

    public static final int VERSION = 0;

    static {
        ArraysKt.asList(new String[]{
                "GPUCache",
                "GrShaderCache",
                "ShaderCache",
                "GraphiteCache",
                "DawnCache",
                "Default/GPUCache",
                "Default/GrShaderCache",
                "Default/ShaderCache",
                "Default/GraphiteCache",
                "Default/DawnCache",
                "Code Cache/gpu",
                "Default/Code Cache/gpu"});
    }

    /**
     * Only validates: throws when context is null and otherwise returns without using it.
     */
    public static void requireContext(final Context context) {
        Intrinsics.checkNotNullParameter(context, "context");
    }


}
