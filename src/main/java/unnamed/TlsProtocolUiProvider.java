package unnamed;

import kotlin.jvm.internal.Intrinsics;
import android.content.Context;

import com.taptap.instantgame.capability.dependency.ui.IGameUIProvider;
import com.taptap.instantgame.capability.dependency.ui.error.DefaultErrorView;
import com.taptap.instantgame.capability.dependency.ui.error.IErrorView;
import com.taptap.instantgame.capability.dependency.ui.menu.IMenuView;
import com.taptap.instantgame.capability.dependency.ui.menu.MenuLayout;

import okhttp3.MediaType;
import okhttp3.RequestBody;
import kotlin.jvm.internal.Intrinsics;

/**
 * A bare token object (the bridge's identity and reporter sessions compare it by identity), the
 * default mini-game UI views, and the request-body helper its HTTP executor uses.
 */
public final class TlsProtocolUiProvider implements IGameUIProvider {
    public TlsProtocolUiProvider(int i) {
    }

    public static RequestBody createRequestBodyWithDefaults(int mask, MediaType contentType, byte[] content) {
        // Bit 0 of mask drops the given content type, so the body has none.
        if ((mask & 1) != 0) {
            contentType = null;
        }
        return RequestBody.create(content, contentType);
    }

    @Override
    public IErrorView createErrorView(Context context) {
        Intrinsics.checkNotNullParameter(context, "context");
        return new DefaultErrorView(context);
    }

    @Override
    public IMenuView createMenuView(Context context) {
        Intrinsics.checkNotNullParameter(context, "context");
        return new MenuLayout(context);
    }
}
