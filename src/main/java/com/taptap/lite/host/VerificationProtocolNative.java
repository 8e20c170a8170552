/*
 * Declares the JNI entry points of the lite_account_jni library for certification pages, human
 * verification, image upload and host routing, plus two Java helpers. Native calls return an int
 * status, which the Java callers in these files treat as success only when it is 0. Results come
 * back through caller-supplied arrays. ensureLoaded has to run before any native call so the
 * library is loaded and its ABI version checked. theme turns a failed or empty certTheme result
 * into a verificationError.
 */
package com.taptap.lite.host;

import unnamed.ApiException2;
import unnamed.CoreUtils;

public abstract class VerificationProtocolNative {
  /**
   * Volatile so the unlocked fast-path read in ensureLoaded sees the write made inside the lock.
   * It becomes true only after the ABI check passes.
   */
  public static volatile boolean loaded;

  // Maps a verification status code to a user-facing error.
  public static ApiException2 verificationError(int code) {
    // Any code other than 30 and 31 falls through to the third message.
    switch (code) {
      case 30:
        return new ApiException2("\u5b9e\u540d\u8ba4\u8bc1\u6682\u4e0d\u53ef\u7528");
      case 31:
        return new ApiException2("\u5b9e\u540d\u8ba4\u8bc1\u914d\u7f6e\u65e0\u6548");
      default:
        return new ApiException2("\u5b9e\u540d\u8ba4\u8bc1\u5730\u5740\u65e0\u6548");
    }
  }

  /**
   * Returns the string certTheme writes into value[0]. A nonzero status and a null string both
   * throw verificationError(30). This method does not call ensureLoaded itself.
   */
  public static String theme(boolean serviceTheme) throws ApiException2 {
    String[] value = new String[1];
    if (certTheme(serviceTheme, value) == 0 && value[0] != null) return value[0];
    throw verificationError(30);
  }

  public static native int browserUrl(
      int kind,
      int host,
      int path,
      boolean https,
      boolean credentials,
      int port,
      boolean debug,
      String hostText,
      String pathText,
      int[] result);

  /**
   * Private, so it is reached only through theme.
   */
  private static native int certTheme(boolean serviceTheme, String[] out);

  /**
   * certOpen and humanOpen return their result through a long array. The close, cancel, navigation
   * and other cert and human calls take a plain long scope.
   */
  public static native int certOpen(long[] scope);

  public static native int certClose(long scope);

  public static native int humanOpen(long[] scope);

  public static native int humanClose(long scope);

  public static native int humanCancel(long scope, int reason, int[] booleans);

  public static native int humanAnswer(long scope, int verifiedTester, boolean success, int[] answer);

  public static native int humanBegin(
      long scope,
      int phase,
      boolean testerVerified,
      int appealCode,
      boolean successMatches,
      boolean isCustomTab,
      String iv,
      String dn,
      String ou,
      int[] booleans);

  public static native int humanConfigHost(
      int kind,
      int selector,
      boolean debug,
      boolean secure,
      String host,
      String scheme,
      String[] origin);

  /**
   * HostWebViewClient lets a navigation proceed only when this returns 0 and allowed[1] is
   * nonzero.
   */
  public static native int humanNavigation(
      boolean active,
      boolean mainFrame,
      boolean userInfo,
      int port,
      String schemeText,
      String hostText,
      String originText,
      int[] allowed);

  /**
   * HostWebViewClient reads allowed[1] as the action and ends the session when the call fails or
   * the value is negative.
   */
  public static native int certNavigation(long scope, int[] allowed);

  public static native int certMessage(
      int id,
      boolean target,
      boolean allowed,
      boolean autoShow,
      boolean hasHeight,
      boolean handoff,
      int page,
      int height,
      String action,
      int[] booleans);

  public static native int certFinish(long scope, int[] booleans);

  /**
   * CertCompleteTask passes the session start time as scope and its certType as height. It acts
   * only when booleans[1] is 0 and ends the session when booleans[2] is nonzero.
   */
  public static native int certCertificateComplete(
      long scope, int height, boolean allowed, int automatic, int[] booleans);

  public static native int certCertificateStart(long scope, boolean allowed, int[] booleans);

  public static native int certRefreshStart(long scope, int[] booleans);

  public static native int certRefreshFinish(long scope);

  public static native int certResponseBound(int id, int pageUrl, int state);

  public static native int certField(int field, int values, boolean copy);

  public static native int humanOrigin(
      int selector,
      boolean pageUrl,
      boolean state,
      String candidate,
      String currentHost,
      String currentScheme,
      int[] allowed);

  public static native int humanAction(String actionName);

  public static native int uploadFileName(String fileName, int mime, int side, int extension);

  public static native int uploadHostCandidate(String host, int selector, String[] canonical);

  public static native int uploadHostsShape(boolean configuredDefaults);

  public static native int uploadImage(byte[] data, int limit, long request, int[] plan);

  public static native int uploadImageDeclared(
      String mime, byte[] data, int limit, long request, int[] accepted);

  public static native int uploadMimeName(int mime, String[] name);

  public static native int uploadRequestPlan(
      int provider, long timestamp, String origin, String host, int[] request, String[] bytes);

  public static native int uploadResponseUrl(
      int kind, boolean https, boolean domain, boolean credentials, int host, String path, String origin);

  public static native int uploadQueryPlan(
      int provider, String request, String nonce, String version, String regionHost, String[] query);

  public static native int uploadTokenPlan(
      String identifier,
      int provider,
      int region,
      long value,
      long expiresAt,
      String publicBase,
      int[] token,
      String[] base);

  public static native int routeTarget(
      int kind, boolean debug, String host, boolean numericThump, int[] selected);

  public static native int routeSelect(
      int kind,
      boolean activeDebug,
      boolean edge,
      boolean debug,
      int enabled,
      int thump,
      int value,
      String host,
      int[] selected,
      String[] text);

  public static native int routeHosts(
      int provider,
      int hosts,
      int slots,
      boolean weighted,
      int max,
      String prefix,
      String suffix,
      String[] base,
      int[] ints,
      String[] hostNames);

  public static native int routeAllows(
      int provider, boolean debug, String scheme, String host, String[] name, int[] target);

  public static native int routeConfigRow(int row, String name, int value, int[] numbers);

  // Loads the native library once and checks that its ABI version matches.
  public static void ensureLoaded() {
    if (loaded) return;
    // Double-checked locking: the class lock lets only one thread load the library, and the second
    // check skips the work if another thread finished first.
    synchronized (VerificationProtocolNative.class) {
      if (!loaded) {
        CoreUtils.loadNativeLibrary("lite_account_jni");
        // On a mismatch, loaded stays false after the throw, so the next call tries the load and
        // the check again.
        if (verAbiVersion() != 1) {
          throw new UnsatisfiedLinkError("Lite verification ABI mismatch");
        }
        loaded = true;
      }
    }
  }

  /**
   * Must return 1 for ensureLoaded to succeed. It is called before loaded is set, right after the
   * library load.
   */
  public static native int verAbiVersion();
}
