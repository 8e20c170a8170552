package unnamed;

/**
 * The request signer a QiniuHostsInterceptor is built with; the Ionia runtime's (NativeSigner) is the
 * one there is, and its callers use it as such.
 */
public interface SigningConfig {
}
