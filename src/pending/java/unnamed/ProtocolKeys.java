/*
 * A shared constant of five short key strings, built once through i42.T.
 */
package unnamed;

public abstract class ProtocolKeys {
   public static final i42 KEYS = i42.T("nm", "c", "o", "tr", "hd");
}
