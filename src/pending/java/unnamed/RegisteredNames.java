/*
 * Holds a set, filled when the class loads, of the names the provider factory reports.
 */
package unnamed;

import java.util.Arrays;
import java.util.HashSet;

public abstract class RegisteredNames {

    public static final HashSet registeredNames = new HashSet(Arrays.asList(WebViewProviderLoader.providerFactory.getNames()));
}
