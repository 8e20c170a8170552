/*
 * Builds one shared ProviderFactory when the class loads. It proxies
 * WebViewProviderFactoryBoundaryInterface over a handler from ApiException3 and wraps the proxy in
 * a ProcessListener.
 */
package unnamed;

import java.lang.reflect.InvocationHandler;
import java.lang.reflect.InvocationTargetException;

import org.chromium.support_lib_boundary.WebViewProviderFactoryBoundaryInterface;

public abstract class WebViewProviderLoader {
    public static final ProviderFactory providerFactory;

    static {
        ProviderFactory factory;
        try {
            InvocationHandler reflectionHandler = ApiException3.createInvocationHandler();

            WebViewProviderFactoryBoundaryInterface webViewFactory =
                    (WebViewProviderFactoryBoundaryInterface)
                            BridgeUtils.createProxy(WebViewProviderFactoryBoundaryInterface.class, reflectionHandler);


            factory = new ProcessListener(webViewFactory, 16);
        } catch (IllegalAccessException ex) {
            throw new RuntimeException(ex);
        } catch (InvocationTargetException ex) {
            throw new RuntimeException(ex);
        } catch (ClassNotFoundException ex) {

            // A missing class is the only failure with a fallback; every other reflection error is
            // rethrown and fails class initialization.
            factory = new HostBridge(10);
        } catch (NoSuchMethodException ex) {
            throw new RuntimeException(ex);
        }
        providerFactory = factory;
    }
}
