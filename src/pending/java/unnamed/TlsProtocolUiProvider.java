package unnamed;

import kotlin.jvm.internal.Intrinsics;
import android.content.Context;

import com.taptap.instantgame.capability.dependency.ui.IGameUIProvider;
import com.taptap.instantgame.capability.dependency.ui.error.DefaultErrorView;
import com.taptap.instantgame.capability.dependency.ui.error.IErrorView;
import com.taptap.instantgame.capability.dependency.ui.menu.IMenuView;
import com.taptap.instantgame.capability.dependency.ui.menu.MenuLayout;

import java.io.EOFException;
import java.io.IOException;
import java.nio.charset.Charset;
import java.util.ArrayList;
import java.util.List;
import java.util.NoSuchElementException;

import okhttp3.MediaType;
import kotlin.jvm.internal.Intrinsics;
import okio.Buffer;

/**
 * Combines protocol and TLS helpers with default UI views and a time-range iterator that is always
 * empty.
 */
public final class TlsProtocolUiProvider implements TimeRangeIterator, IGameUIProvider, DefaultValues {
    public TlsProtocolUiProvider() {
        // Touches the shared defaults so they are initialized.
        ProviderRegistry registry = ProviderDefaults.registry;
        ProviderState state = ProviderState.EMPTY;
    }

    public TlsProtocolUiProvider(int i) {
    }

    /**
     * Returns the protocol tokens in input order, with HTTP_1_0 dropped. A null list is rejected,
     * and an empty list gives an empty result.
     */
    public static ArrayList toProtocolNames(List list) {
        Intrinsics.checkNotNullParameter(list, "protocols");
        Iterable iterable = (Iterable) list;
        ArrayList arrayList = new ArrayList();
        for (Object obj : iterable) {
            if ((HttpProtocol) obj != HttpProtocol.HTTP_1_0) {
                arrayList.add(obj);
            }
        }
        ArrayList arrayList2 = new ArrayList(CollectionHelpers.sizeOrDefault(arrayList));
        for (Object obj : arrayList) {
            arrayList2.add(((HttpProtocol) obj).token);
        }
        return arrayList2;
    }

    /**
     * Writes each token prefixed by one length byte: "h2" becomes 2, 'h', '2'. HTTP_1_0 is skipped
     * because the helper above filters it out.
     */
    public static byte[] encodeProtocols(List list) throws EOFException {
        Intrinsics.checkNotNullParameter(list, "protocols");
        Buffer buffer2 = new Buffer();
        for (Object obj : toProtocolNames(list)) {
            String str = (String) obj;
            buffer2.writeByte(str.length());
            buffer2.writeString(str);
        }
        // Drains the whole buffer, so the result is every byte written.
        return buffer2.readBytes(buffer2.size);
    }

    public static ByteBody createRequestBody(int byteCount, MediaType contentType, byte[] content) {
        Intrinsics.checkNotNullParameter(content, "<this>");
        Closer.checkRange(content.length, 0, byteCount);
        return new ByteBody(byteCount, contentType, content);
    }

    public static ByteBody createRequestBodyFromString(String string, MediaType contentType) {
        Intrinsics.checkNotNullParameter(string, "<this>");
        // The charset comes from contentType. The media type that is returned is the one the body
        // uses.
        AdScope adScope = CommonUtils3.resolveCharset(contentType);
        Charset charset = (Charset) adScope.first;
        MediaType mediaType = (MediaType) adScope.second;
        byte[] bytes = string.getBytes(charset);
        Intrinsics.checkNotNullExpressionValue(bytes, "getBytes(...)");
        // The length is the encoded byte count, not the character count: "é" is 2 bytes in UTF-8.
        return createRequestBody(bytes.length, mediaType, bytes);
    }

    public static ByteBody createRequestBodyWithDefaults(int mask, MediaType contentType, byte[] content) {
        // Bit 0 of mask drops the given content type, so the body has none.
        if ((mask & 1) != 0) {
            contentType = null;
        }
        return createRequestBody(content.length, contentType, content);
    }

    public static TlsVersionKind forTlsVersion(String str) {
        Intrinsics.checkNotNullParameter(str, "javaName");
        // The hash only narrows the candidates. equals confirms the match because different
        // strings can share a hash. Unknown names throw IllegalArgumentException.
        switch (str.hashCode()) {
            case -503070503:
                if (str.equals("TLSv1.1")) {
                    return TlsVersionKind.TLS_1_1;
                }
                break;
            case -503070502:
                if (str.equals("TLSv1.2")) {
                    return TlsVersionKind.TLS_1_2;
                }
                break;
            case -503070501:
                if (str.equals("TLSv1.3")) {
                    return TlsVersionKind.TLS_1_3;
                }
                break;
            case 79201641:
                if (str.equals("SSLv3")) {
                    return TlsVersionKind.SSL_3_0;
                }
                break;
            case 79923350:
                if (str.equals("TLSv1")) {
                    return TlsVersionKind.TLS_1_0;
                }
                break;
        }
        throw new IllegalArgumentException("Unexpected TLS version: ".concat(str));
    }

    /**
     * Matching is exact and case-sensitive, except that any name starting with "h3", such as
     * "h3-29", maps to HTTP_3. Unknown names throw IOException.
     */
    public static HttpProtocol forProtocol(String str) throws IOException {
        HttpProtocol protocol = HttpProtocol.HTTP_1_0;
        if (!str.equals("http/1.0")) {
            HttpProtocol protocol2 = HttpProtocol.HTTP_1_1;
            if (!str.equals("http/1.1")) {
                HttpProtocol protocol3 = HttpProtocol.H2_PRIOR_KNOWLEDGE;
                if (!str.equals("h2_prior_knowledge")) {
                    HttpProtocol protocol4 = HttpProtocol.HTTP_2;
                    if (!str.equals("h2")) {
                        HttpProtocol protocol5 = HttpProtocol.SPDY_3;
                        if (!str.equals("spdy/3.1")) {
                            HttpProtocol protocol6 = HttpProtocol.QUIC;
                            if (!str.equals("quic")) {
                                HttpProtocol protocol7 = HttpProtocol.HTTP_3;
                                if (!StringFunctionsKt.startsWith(str, "h3", false)) {
                                    throw new IOException("Unexpected protocol: ".concat(str));
                                }
                                return protocol7;
                            }
                            return protocol6;
                        }
                        return protocol5;
                    }
                    return protocol4;
                }
                return protocol3;
            }
            return protocol2;
        }
        return protocol;
    }

    @Override
    public IErrorView createErrorView(Context context) {
        Intrinsics.checkNotNullParameter(context, "context");
        return new DefaultErrorView(context);
    }

    @Override
    public IMenuView createMenuView(Context context) {
        Intrinsics.checkNotNullParameter(context, "context");
        return new MenuLayout(context, false, 2, null);
    }

    @Override
    public long getEndTime() {
        // The iterator has no elements: next() always returns false, and both time getters throw.
        throw new NoSuchElementException();
    }

    @Override
    public long getStartTime() {
        throw new NoSuchElementException();
    }

    @Override
    public boolean next() {
        return false;
    }
}
