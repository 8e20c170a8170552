package unnamed;

import android.graphics.HardwareRenderer;
import android.graphics.RenderNode;
import android.graphics.fonts.Font;
import android.graphics.fonts.FontFamily;

/**
 * The API 29 calls that the nsh views make (the whole helper waits in pending on the WebGL proxy
 * service); callers check the API level.
 */
public abstract class SwitchPropertyMappers {
    public static void noOp() {
    }

    public static HardwareRenderer createHardwareRenderer() {
        return new HardwareRenderer();
    }

    public static RenderNode createRenderNode() {
        return new RenderNode("nsh-picture");
    }

    public static FontFamily.Builder createFontFamilyBuilder(Font font) {
        return new FontFamily.Builder(font);
    }
}
