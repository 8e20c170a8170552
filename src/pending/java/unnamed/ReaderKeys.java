/*
 * Shared constant built by i42.T from six short string keys.
 */
package unnamed;

public abstract class ReaderKeys {
   public static final i42 KEYS = i42.T("s", "e", "o", "nm", "m", "hd");
}
