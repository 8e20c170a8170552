/*
 * Stand-in for lite_account_jni, the app's account logic in native form (login and registration
 * rules, request building and reading, error classification, request signing, the captcha and
 * real-name certification protocol, upload plans, allowed-host routing). Each native forwards to the
 * stand-in Java of the same name under stubs/java (<Class>StandIn), which does the work. It holds no
 * key of its own: signing uses what the Java side hands it.
 */
#include <jni.h>
#include <stddef.h>

/* Looks the stand-in up on each call, through the caller's class loader (each Robolectric sandbox
 * has its own); a pending exception is left for the caller to see. */
static int bind(JNIEnv *env, jclass *cls, jmethodID *m, const char *name, const char *method, const char *desc) {
    *cls = (*env)->FindClass(env, name);
    if (*cls == NULL) return 0;
    *m = (*env)->GetStaticMethodID(env, *cls, method, desc);
    return *m != NULL;
}

JNIEXPORT jint JNICALL Java_com_taptap_lite_host_AccountProtocolNative_abiVersion(JNIEnv *env, jclass self) {
    jclass c; jmethodID m;
    if (!bind(env, &c, &m, "com/taptap/lite/host/AccountProtocolNativeStandIn", "abiVersion", "()I")) return 0;
    return (jint) (*env)->CallStaticIntMethod(env, c, m);
}

JNIEXPORT jint JNICALL Java_com_taptap_lite_host_AccountProtocolNative_buildRequest(JNIEnv *env, jclass self, jobjectArray requestKeys, jint type, jint requestPhoneOrEmail, jintArray requestType, jobjectArray requestKeys2, jintArray values) {
    jclass c; jmethodID m;
    if (!bind(env, &c, &m, "com/taptap/lite/host/AccountProtocolNativeStandIn", "buildRequest", "([Ljava/lang/String;II[I[Ljava/lang/String;[I)I")) return 0;
    return (jint) (*env)->CallStaticIntMethod(env, c, m, requestKeys, type, requestPhoneOrEmail, requestType, requestKeys2, values);
}

JNIEXPORT jint JNICALL Java_com_taptap_lite_host_AccountProtocolNative_classifyLogin(JNIEnv *env, jclass self, jboolean sendCodeAllowed, jstring errorText, jstring email, jstring cooldownPolicy, jintArray errorCode) {
    jclass c; jmethodID m;
    if (!bind(env, &c, &m, "com/taptap/lite/host/AccountProtocolNativeStandIn", "classifyLogin", "(ZLjava/lang/String;Ljava/lang/String;Ljava/lang/String;[I)I")) return 0;
    return (jint) (*env)->CallStaticIntMethod(env, c, m, sendCodeAllowed, errorText, email, cooldownPolicy, errorCode);
}

JNIEXPORT jint JNICALL Java_com_taptap_lite_host_AccountProtocolNative_sendCodeResult(JNIEnv *env, jclass self, jint state, jboolean tokenState, jlong address, jboolean type, jintArray priority) {
    jclass c; jmethodID m;
    if (!bind(env, &c, &m, "com/taptap/lite/host/AccountProtocolNativeStandIn", "sendCodeResult", "(IZJZ[I)I")) return 0;
    return (jint) (*env)->CallStaticIntMethod(env, c, m, state, tokenState, address, type, priority);
}

JNIEXPORT jint JNICALL Java_com_taptap_lite_host_AccountCore_abiVersion(JNIEnv *env, jclass self) {
    jclass c; jmethodID m;
    if (!bind(env, &c, &m, "com/taptap/lite/host/AccountCoreStandIn", "abiVersion", "()I")) return 0;
    return (jint) (*env)->CallStaticIntMethod(env, c, m);
}

JNIEXPORT jint JNICALL Java_com_taptap_lite_host_AccountCore_auth(JNIEnv *env, jclass self, jint tokenLength, jint expiredResponse, jstring authToken, jintArray flags) {
    jclass c; jmethodID m;
    if (!bind(env, &c, &m, "com/taptap/lite/host/AccountCoreStandIn", "auth", "(IILjava/lang/String;[I)I")) return 0;
    return (jint) (*env)->CallStaticIntMethod(env, c, m, tokenLength, expiredResponse, authToken, flags);
}

JNIEXPORT jint JNICALL Java_com_taptap_lite_host_AccountCore_input(JNIEnv *env, jclass self, jint kind, jintArray lengths, jstring supportAuthorization, jstring departureTransport, jstring logoutStatus, jintArray messages) {
    jclass c; jmethodID m;
    if (!bind(env, &c, &m, "com/taptap/lite/host/AccountCoreStandIn", "input", "(I[ILjava/lang/String;Ljava/lang/String;Ljava/lang/String;[I)I")) return 0;
    return (jint) (*env)->CallStaticIntMethod(env, c, m, kind, lengths, supportAuthorization, departureTransport, logoutStatus, messages);
}

JNIEXPORT jint JNICALL Java_com_taptap_lite_host_AccountCore_identity(JNIEnv *env, jclass self, jobjectArray values, jintArray kinds, jintArray ids) {
    jclass c; jmethodID m;
    if (!bind(env, &c, &m, "com/taptap/lite/host/AccountCoreStandIn", "identity", "([Ljava/lang/String;[I[I)I")) return 0;
    return (jint) (*env)->CallStaticIntMethod(env, c, m, values, kinds, ids);
}

JNIEXPORT jint JNICALL Java_com_taptap_lite_host_AccountCore_certification(JNIEnv *env, jclass self, jint status, jint kind, jint rawReasonClass, jintArray areas, jintArray reasonClass) {
    jclass c; jmethodID m;
    if (!bind(env, &c, &m, "com/taptap/lite/host/AccountCoreStandIn", "certification", "(III[I[I)I")) return 0;
    return (jint) (*env)->CallStaticIntMethod(env, c, m, status, kind, rawReasonClass, areas, reasonClass);
}

JNIEXPORT jint JNICALL Java_com_taptap_lite_host_AccountCore_action(JNIEnv *env, jclass self, jstring certificationStatus, jintArray actions) {
    jclass c; jmethodID m;
    if (!bind(env, &c, &m, "com/taptap/lite/host/AccountCoreStandIn", "action", "(Ljava/lang/String;[I)I")) return 0;
    return (jint) (*env)->CallStaticIntMethod(env, c, m, certificationStatus, actions);
}

JNIEXPORT jint JNICALL Java_com_taptap_lite_host_AccountCore_restore(JNIEnv *env, jclass self, jintArray status, jintArray areas) {
    jclass c; jmethodID m;
    if (!bind(env, &c, &m, "com/taptap/lite/host/AccountCoreStandIn", "restore", "([I[I)I")) return 0;
    return (jint) (*env)->CallStaticIntMethod(env, c, m, status, areas);
}

JNIEXPORT jint JNICALL Java_com_taptap_lite_host_AccountCore_restoreGate(JNIEnv *env, jclass self, jint auth, jint restorePending, jint avatarRequested, jint areas, jintArray messages) {
    jclass c; jmethodID m;
    if (!bind(env, &c, &m, "com/taptap/lite/host/AccountCoreStandIn", "restoreGate", "(IIII[I)I")) return 0;
    return (jint) (*env)->CallStaticIntMethod(env, c, m, auth, restorePending, avatarRequested, areas, messages);
}

JNIEXPORT jint JNICALL Java_com_taptap_lite_host_AccountCore_logout(JNIEnv *env, jclass self, jintArray restore, jintArray stages) {
    jclass c; jmethodID m;
    if (!bind(env, &c, &m, "com/taptap/lite/host/AccountCoreStandIn", "logout", "([I[I)I")) return 0;
    return (jint) (*env)->CallStaticIntMethod(env, c, m, restore, stages);
}

JNIEXPORT jint JNICALL Java_com_taptap_lite_host_AccountCore_failure(JNIEnv *env, jclass self, jintArray signals, jlong now, jlong unlockAt, jintArray dispositions, jlongArray deadlines) {
    jclass c; jmethodID m;
    if (!bind(env, &c, &m, "com/taptap/lite/host/AccountCoreStandIn", "failure", "([IJJ[I[J)I")) return 0;
    return (jint) (*env)->CallStaticIntMethod(env, c, m, signals, now, unlockAt, dispositions, deadlines);
}

JNIEXPORT jint JNICALL Java_com_taptap_lite_host_AccountCore_retry(JNIEnv *env, jclass self, jboolean flags, jlong unlockAt, jlong requestRetryAt, jintArray dispatch, jlongArray deadlines) {
    jclass c; jmethodID m;
    if (!bind(env, &c, &m, "com/taptap/lite/host/AccountCoreStandIn", "retry", "(ZJJ[I[J)I")) return 0;
    return (jint) (*env)->CallStaticIntMethod(env, c, m, flags, unlockAt, requestRetryAt, dispatch, deadlines);
}

JNIEXPORT jstring JNICALL Java_com_taptap_lite_host_AccountCore_serverFailure(JNIEnv *env, jclass self, jint listLength, jint sendCodeRetryAt, jlong privacyAccepted, jboolean emailCodeRetryAt, jstring agreementVersion, jstring emailAddress, jintArray failure) {
    jclass c; jmethodID m;
    if (!bind(env, &c, &m, "com/taptap/lite/host/AccountCoreStandIn", "serverFailure", "(IIJZLjava/lang/String;Ljava/lang/String;[I)Ljava/lang/String;")) return 0;
    return (jstring) (*env)->CallStaticObjectMethod(env, c, m, listLength, sendCodeRetryAt, privacyAccepted, emailCodeRetryAt, agreementVersion, emailAddress, failure);
}

JNIEXPORT jint JNICALL Java_com_taptap_lite_host_AccountCore_avatarRow(JNIEnv *env, jclass self, jboolean hasRemoteUrl, jintArray enabled) {
    jclass c; jmethodID m;
    if (!bind(env, &c, &m, "com/taptap/lite/host/AccountCoreStandIn", "avatarRow", "(Z[I)I")) return 0;
    return (jint) (*env)->CallStaticIntMethod(env, c, m, hasRemoteUrl, enabled);
}

JNIEXPORT jint JNICALL Java_com_taptap_lite_host_AccountCore_countryCode(JNIEnv *env, jclass self, jstring query, jintArray defaultCountry) {
    jclass c; jmethodID m;
    if (!bind(env, &c, &m, "com/taptap/lite/host/AccountCoreStandIn", "countryCode", "(Ljava/lang/String;[I)I")) return 0;
    return (jint) (*env)->CallStaticIntMethod(env, c, m, query, defaultCountry);
}

JNIEXPORT jint JNICALL Java_com_taptap_lite_host_AccountCore_regionRow(JNIEnv *env, jclass self, jstring managedCountryCode, jint normalizedCode, jstring localizedCountryName, jint pinyinLength, jstring identity, jintArray localizedNameMatchesQuery) {
    jclass c; jmethodID m;
    if (!bind(env, &c, &m, "com/taptap/lite/host/AccountCoreStandIn", "regionRow", "(Ljava/lang/String;ILjava/lang/String;ILjava/lang/String;[I)I")) return 0;
    return (jint) (*env)->CallStaticIntMethod(env, c, m, managedCountryCode, normalizedCode, localizedCountryName, pinyinLength, identity, localizedNameMatchesQuery);
}

JNIEXPORT jint JNICALL Java_com_taptap_lite_host_AccountCore_cacheEntry(JNIEnv *env, jclass self, jintArray rowCount, jintArray addresses) {
    jclass c; jmethodID m;
    if (!bind(env, &c, &m, "com/taptap/lite/host/AccountCoreStandIn", "cacheEntry", "([I[I)I")) return 0;
    return (jint) (*env)->CallStaticIntMethod(env, c, m, rowCount, addresses);
}

JNIEXPORT jint JNICALL Java_com_taptap_lite_host_AccountCore_cacheValue(JNIEnv *env, jclass self, jintArray addresses, jlong now, jstring key, jintArray values) {
    jclass c; jmethodID m;
    if (!bind(env, &c, &m, "com/taptap/lite/host/AccountCoreStandIn", "cacheValue", "([IJLjava/lang/String;[I)I")) return 0;
    return (jint) (*env)->CallStaticIntMethod(env, c, m, addresses, now, key, values);
}

JNIEXPORT jint JNICALL Java_com_taptap_lite_host_AccountCore_retryDeadline(JNIEnv *env, jclass self, jlong now, jlong waitUntil, jlongArray retryAt) {
    jclass c; jmethodID m;
    if (!bind(env, &c, &m, "com/taptap/lite/host/AccountCoreStandIn", "retryDeadline", "(JJ[J)I")) return 0;
    return (jint) (*env)->CallStaticIntMethod(env, c, m, now, waitUntil, retryAt);
}

JNIEXPORT jstring JNICALL Java_com_taptap_lite_host_AccountCore_publicUser(JNIEnv *env, jclass self, jobjectArray valueText, jintArray fieldKinds, jlongArray integralValues, jintArray failure) {
    jclass c; jmethodID m;
    if (!bind(env, &c, &m, "com/taptap/lite/host/AccountCoreStandIn", "publicUser", "([Ljava/lang/String;[I[J[I)Ljava/lang/String;")) return 0;
    return (jstring) (*env)->CallStaticObjectMethod(env, c, m, valueText, fieldKinds, integralValues, failure);
}

JNIEXPORT jint JNICALL Java_com_taptap_lite_host_AccountSigningNative_abiVersion(JNIEnv *env, jclass self) {
    jclass c; jmethodID m;
    if (!bind(env, &c, &m, "com/taptap/lite/host/AccountSigningNativeStandIn", "abiVersion", "()I")) return 0;
    return (jint) (*env)->CallStaticIntMethod(env, c, m);
}

JNIEXPORT jstring JNICALL Java_com_taptap_lite_host_AccountSigningNative_product(JNIEnv *env, jclass self, jint state, jstring packageName, jstring appId) {
    jclass c; jmethodID m;
    if (!bind(env, &c, &m, "com/taptap/lite/host/AccountSigningNativeStandIn", "product", "(ILjava/lang/String;Ljava/lang/String;)Ljava/lang/String;")) return 0;
    return (jstring) (*env)->CallStaticObjectMethod(env, c, m, state, packageName, appId);
}

JNIEXPORT jstring JNICALL Java_com_taptap_lite_host_AccountSigningNative_form(JNIEnv *env, jclass self, jint cent, jint amount, jobjectArray gameId, jobjectArray productId, jstring unit, jbyteArray currency) {
    jclass c; jmethodID m;
    if (!bind(env, &c, &m, "com/taptap/lite/host/AccountSigningNativeStandIn", "form", "(II[Ljava/lang/String;[Ljava/lang/String;Ljava/lang/String;[B)Ljava/lang/String;")) return 0;
    return (jstring) (*env)->CallStaticObjectMethod(env, c, m, cent, amount, gameId, productId, unit, currency);
}

JNIEXPORT jstring JNICALL Java_com_taptap_lite_host_AccountSigningNative_macHeader(JNIEnv *env, jclass self, jlong address, jstring name, jstring value, jstring offset) {
    jclass c; jmethodID m;
    if (!bind(env, &c, &m, "com/taptap/lite/host/AccountSigningNativeStandIn", "macHeader", "(JLjava/lang/String;Ljava/lang/String;Ljava/lang/String;)Ljava/lang/String;")) return 0;
    return (jstring) (*env)->CallStaticObjectMethod(env, c, m, address, name, value, offset);
}

JNIEXPORT jboolean JNICALL Java_com_taptap_lite_host_AccountSigningNative_reserved(JNIEnv *env, jclass self, jstring character) {
    jclass c; jmethodID m;
    if (!bind(env, &c, &m, "com/taptap/lite/host/AccountSigningNativeStandIn", "reserved", "(Ljava/lang/String;)Z")) return 0;
    return (jboolean) (*env)->CallStaticBooleanMethod(env, c, m, character);
}

JNIEXPORT jstring JNICALL Java_com_taptap_lite_host_AccountSigningNative_percent(JNIEnv *env, jclass self, jint length, jstring product, jbyteArray source) {
    jclass c; jmethodID m;
    if (!bind(env, &c, &m, "com/taptap/lite/host/AccountSigningNativeStandIn", "percent", "(ILjava/lang/String;[B)Ljava/lang/String;")) return 0;
    return (jstring) (*env)->CallStaticObjectMethod(env, c, m, length, product, source);
}

JNIEXPORT jstring JNICALL Java_com_taptap_lite_host_AccountSigningNative_macPreimage(JNIEnv *env, jclass self, jlong address, jstring state, jstring value, jstring header, jstring method, jboolean uri, jstring tokenValue, jstring path) {
    jclass c; jmethodID m;
    if (!bind(env, &c, &m, "com/taptap/lite/host/AccountSigningNativeStandIn", "macPreimage", "(JLjava/lang/String;Ljava/lang/String;Ljava/lang/String;Ljava/lang/String;ZLjava/lang/String;Ljava/lang/String;)Ljava/lang/String;")) return 0;
    return (jstring) (*env)->CallStaticObjectMethod(env, c, m, address, state, value, header, method, uri, tokenValue, path);
}

JNIEXPORT jobjectArray JNICALL Java_com_taptap_lite_host_AccountSigningNative_fields(JNIEnv *env, jclass self, jintArray amount, jobjectArray unit, jobjectArray goodsId) {
    jclass c; jmethodID m;
    if (!bind(env, &c, &m, "com/taptap/lite/host/AccountSigningNativeStandIn", "fields", "([I[Ljava/lang/String;[Ljava/lang/String;)[Ljava/lang/String;")) return 0;
    return (jobjectArray) (*env)->CallStaticObjectMethod(env, c, m, amount, unit, goodsId);
}

JNIEXPORT jstring JNICALL Java_com_taptap_lite_host_AccountSigningNative_xua(JNIEnv *env, jclass self, jint kind, jintArray offsets, jobjectArray token) {
    jclass c; jmethodID m;
    if (!bind(env, &c, &m, "com/taptap/lite/host/AccountSigningNativeStandIn", "xua", "(I[I[Ljava/lang/String;)Ljava/lang/String;")) return 0;
    return (jstring) (*env)->CallStaticObjectMethod(env, c, m, kind, offsets, token);
}

JNIEXPORT jstring JNICALL Java_com_taptap_lite_host_AccountSigningNative_teen(JNIEnv *env, jclass self, jstring uri, jboolean credentialJson) {
    jclass c; jmethodID m;
    if (!bind(env, &c, &m, "com/taptap/lite/host/AccountSigningNativeStandIn", "teen", "(Ljava/lang/String;Z)Ljava/lang/String;")) return 0;
    return (jstring) (*env)->CallStaticObjectMethod(env, c, m, uri, credentialJson);
}

JNIEXPORT jstring JNICALL Java_com_taptap_lite_host_AccountSigningNative_liteXua(JNIEnv *env, jclass self, jint litePlatform, jint value, jintArray kinds, jobjectArray symbols) {
    jclass c; jmethodID m;
    if (!bind(env, &c, &m, "com/taptap/lite/host/AccountSigningNativeStandIn", "liteXua", "(II[I[Ljava/lang/String;)Ljava/lang/String;")) return 0;
    return (jstring) (*env)->CallStaticObjectMethod(env, c, m, litePlatform, value, kinds, symbols);
}

JNIEXPORT jstring JNICALL Java_com_taptap_lite_host_AccountSigningNative_channel(JNIEnv *env, jclass self, jstring value, jstring tokenValue) {
    jclass c; jmethodID m;
    if (!bind(env, &c, &m, "com/taptap/lite/host/AccountSigningNativeStandIn", "channel", "(Ljava/lang/String;Ljava/lang/String;)Ljava/lang/String;")) return 0;
    return (jstring) (*env)->CallStaticObjectMethod(env, c, m, value, tokenValue);
}

JNIEXPORT jint JNICALL Java_com_taptap_lite_host_VerificationProtocolNative_browserUrl(JNIEnv *env, jclass self, jint kind, jint host, jint path, jboolean https, jboolean credentials, jint port, jboolean debug, jstring hostText, jstring pathText, jintArray result) {
    jclass c; jmethodID m;
    if (!bind(env, &c, &m, "com/taptap/lite/host/VerificationProtocolNativeStandIn", "browserUrl", "(IIIZZIZLjava/lang/String;Ljava/lang/String;[I)I")) return 0;
    return (jint) (*env)->CallStaticIntMethod(env, c, m, kind, host, path, https, credentials, port, debug, hostText, pathText, result);
}

JNIEXPORT jint JNICALL Java_com_taptap_lite_host_VerificationProtocolNative_certTheme(JNIEnv *env, jclass self, jboolean serviceTheme, jobjectArray out) {
    jclass c; jmethodID m;
    if (!bind(env, &c, &m, "com/taptap/lite/host/VerificationProtocolNativeStandIn", "certTheme", "(Z[Ljava/lang/String;)I")) return 0;
    return (jint) (*env)->CallStaticIntMethod(env, c, m, serviceTheme, out);
}

JNIEXPORT jint JNICALL Java_com_taptap_lite_host_VerificationProtocolNative_certOpen(JNIEnv *env, jclass self, jlongArray scope) {
    jclass c; jmethodID m;
    if (!bind(env, &c, &m, "com/taptap/lite/host/VerificationProtocolNativeStandIn", "certOpen", "([J)I")) return 0;
    return (jint) (*env)->CallStaticIntMethod(env, c, m, scope);
}

JNIEXPORT jint JNICALL Java_com_taptap_lite_host_VerificationProtocolNative_certClose(JNIEnv *env, jclass self, jlong scope) {
    jclass c; jmethodID m;
    if (!bind(env, &c, &m, "com/taptap/lite/host/VerificationProtocolNativeStandIn", "certClose", "(J)I")) return 0;
    return (jint) (*env)->CallStaticIntMethod(env, c, m, scope);
}

JNIEXPORT jint JNICALL Java_com_taptap_lite_host_VerificationProtocolNative_humanOpen(JNIEnv *env, jclass self, jlongArray scope) {
    jclass c; jmethodID m;
    if (!bind(env, &c, &m, "com/taptap/lite/host/VerificationProtocolNativeStandIn", "humanOpen", "([J)I")) return 0;
    return (jint) (*env)->CallStaticIntMethod(env, c, m, scope);
}

JNIEXPORT jint JNICALL Java_com_taptap_lite_host_VerificationProtocolNative_humanClose(JNIEnv *env, jclass self, jlong scope) {
    jclass c; jmethodID m;
    if (!bind(env, &c, &m, "com/taptap/lite/host/VerificationProtocolNativeStandIn", "humanClose", "(J)I")) return 0;
    return (jint) (*env)->CallStaticIntMethod(env, c, m, scope);
}

JNIEXPORT jint JNICALL Java_com_taptap_lite_host_VerificationProtocolNative_humanCancel(JNIEnv *env, jclass self, jlong scope, jint reason, jintArray booleans) {
    jclass c; jmethodID m;
    if (!bind(env, &c, &m, "com/taptap/lite/host/VerificationProtocolNativeStandIn", "humanCancel", "(JI[I)I")) return 0;
    return (jint) (*env)->CallStaticIntMethod(env, c, m, scope, reason, booleans);
}

JNIEXPORT jint JNICALL Java_com_taptap_lite_host_VerificationProtocolNative_humanAnswer(JNIEnv *env, jclass self, jlong scope, jint verifiedTester, jboolean success, jintArray answer) {
    jclass c; jmethodID m;
    if (!bind(env, &c, &m, "com/taptap/lite/host/VerificationProtocolNativeStandIn", "humanAnswer", "(JIZ[I)I")) return 0;
    return (jint) (*env)->CallStaticIntMethod(env, c, m, scope, verifiedTester, success, answer);
}

JNIEXPORT jint JNICALL Java_com_taptap_lite_host_VerificationProtocolNative_humanBegin(JNIEnv *env, jclass self, jlong scope, jint phase, jboolean testerVerified, jint appealCode, jboolean successMatches, jboolean isCustomTab, jstring iv, jstring dn, jstring ou, jintArray booleans) {
    jclass c; jmethodID m;
    if (!bind(env, &c, &m, "com/taptap/lite/host/VerificationProtocolNativeStandIn", "humanBegin", "(JIZIZZLjava/lang/String;Ljava/lang/String;Ljava/lang/String;[I)I")) return 0;
    return (jint) (*env)->CallStaticIntMethod(env, c, m, scope, phase, testerVerified, appealCode, successMatches, isCustomTab, iv, dn, ou, booleans);
}

JNIEXPORT jint JNICALL Java_com_taptap_lite_host_VerificationProtocolNative_humanConfigHost(JNIEnv *env, jclass self, jint kind, jint selector, jboolean debug, jboolean secure, jstring host, jstring scheme, jobjectArray origin) {
    jclass c; jmethodID m;
    if (!bind(env, &c, &m, "com/taptap/lite/host/VerificationProtocolNativeStandIn", "humanConfigHost", "(IIZZLjava/lang/String;Ljava/lang/String;[Ljava/lang/String;)I")) return 0;
    return (jint) (*env)->CallStaticIntMethod(env, c, m, kind, selector, debug, secure, host, scheme, origin);
}

JNIEXPORT jint JNICALL Java_com_taptap_lite_host_VerificationProtocolNative_humanNavigation(JNIEnv *env, jclass self, jboolean active, jboolean mainFrame, jboolean userInfo, jint port, jstring schemeText, jstring hostText, jstring originText, jintArray allowed) {
    jclass c; jmethodID m;
    if (!bind(env, &c, &m, "com/taptap/lite/host/VerificationProtocolNativeStandIn", "humanNavigation", "(ZZZILjava/lang/String;Ljava/lang/String;Ljava/lang/String;[I)I")) return 0;
    return (jint) (*env)->CallStaticIntMethod(env, c, m, active, mainFrame, userInfo, port, schemeText, hostText, originText, allowed);
}

JNIEXPORT jint JNICALL Java_com_taptap_lite_host_VerificationProtocolNative_certNavigation(JNIEnv *env, jclass self, jlong scope, jintArray allowed) {
    jclass c; jmethodID m;
    if (!bind(env, &c, &m, "com/taptap/lite/host/VerificationProtocolNativeStandIn", "certNavigation", "(J[I)I")) return 0;
    return (jint) (*env)->CallStaticIntMethod(env, c, m, scope, allowed);
}

JNIEXPORT jint JNICALL Java_com_taptap_lite_host_VerificationProtocolNative_certMessage(JNIEnv *env, jclass self, jint id, jboolean target, jboolean allowed, jboolean autoShow, jboolean hasHeight, jboolean handoff, jint page, jint height, jstring action, jintArray booleans) {
    jclass c; jmethodID m;
    if (!bind(env, &c, &m, "com/taptap/lite/host/VerificationProtocolNativeStandIn", "certMessage", "(IZZZZZIILjava/lang/String;[I)I")) return 0;
    return (jint) (*env)->CallStaticIntMethod(env, c, m, id, target, allowed, autoShow, hasHeight, handoff, page, height, action, booleans);
}

JNIEXPORT jint JNICALL Java_com_taptap_lite_host_VerificationProtocolNative_certFinish(JNIEnv *env, jclass self, jlong scope, jintArray booleans) {
    jclass c; jmethodID m;
    if (!bind(env, &c, &m, "com/taptap/lite/host/VerificationProtocolNativeStandIn", "certFinish", "(J[I)I")) return 0;
    return (jint) (*env)->CallStaticIntMethod(env, c, m, scope, booleans);
}

JNIEXPORT jint JNICALL Java_com_taptap_lite_host_VerificationProtocolNative_certCertificateComplete(JNIEnv *env, jclass self, jlong scope, jint height, jboolean allowed, jint automatic, jintArray booleans) {
    jclass c; jmethodID m;
    if (!bind(env, &c, &m, "com/taptap/lite/host/VerificationProtocolNativeStandIn", "certCertificateComplete", "(JIZI[I)I")) return 0;
    return (jint) (*env)->CallStaticIntMethod(env, c, m, scope, height, allowed, automatic, booleans);
}

JNIEXPORT jint JNICALL Java_com_taptap_lite_host_VerificationProtocolNative_certCertificateStart(JNIEnv *env, jclass self, jlong scope, jboolean allowed, jintArray booleans) {
    jclass c; jmethodID m;
    if (!bind(env, &c, &m, "com/taptap/lite/host/VerificationProtocolNativeStandIn", "certCertificateStart", "(JZ[I)I")) return 0;
    return (jint) (*env)->CallStaticIntMethod(env, c, m, scope, allowed, booleans);
}

JNIEXPORT jint JNICALL Java_com_taptap_lite_host_VerificationProtocolNative_certRefreshStart(JNIEnv *env, jclass self, jlong scope, jintArray booleans) {
    jclass c; jmethodID m;
    if (!bind(env, &c, &m, "com/taptap/lite/host/VerificationProtocolNativeStandIn", "certRefreshStart", "(J[I)I")) return 0;
    return (jint) (*env)->CallStaticIntMethod(env, c, m, scope, booleans);
}

JNIEXPORT jint JNICALL Java_com_taptap_lite_host_VerificationProtocolNative_certRefreshFinish(JNIEnv *env, jclass self, jlong scope) {
    jclass c; jmethodID m;
    if (!bind(env, &c, &m, "com/taptap/lite/host/VerificationProtocolNativeStandIn", "certRefreshFinish", "(J)I")) return 0;
    return (jint) (*env)->CallStaticIntMethod(env, c, m, scope);
}

JNIEXPORT jint JNICALL Java_com_taptap_lite_host_VerificationProtocolNative_certResponseBound(JNIEnv *env, jclass self, jint id, jint pageUrl, jint state) {
    jclass c; jmethodID m;
    if (!bind(env, &c, &m, "com/taptap/lite/host/VerificationProtocolNativeStandIn", "certResponseBound", "(III)I")) return 0;
    return (jint) (*env)->CallStaticIntMethod(env, c, m, id, pageUrl, state);
}

JNIEXPORT jint JNICALL Java_com_taptap_lite_host_VerificationProtocolNative_certField(JNIEnv *env, jclass self, jint field, jint values, jboolean copy) {
    jclass c; jmethodID m;
    if (!bind(env, &c, &m, "com/taptap/lite/host/VerificationProtocolNativeStandIn", "certField", "(IIZ)I")) return 0;
    return (jint) (*env)->CallStaticIntMethod(env, c, m, field, values, copy);
}

JNIEXPORT jint JNICALL Java_com_taptap_lite_host_VerificationProtocolNative_humanOrigin(JNIEnv *env, jclass self, jint selector, jboolean pageUrl, jboolean state, jstring candidate, jstring currentHost, jstring currentScheme, jintArray allowed) {
    jclass c; jmethodID m;
    if (!bind(env, &c, &m, "com/taptap/lite/host/VerificationProtocolNativeStandIn", "humanOrigin", "(IZZLjava/lang/String;Ljava/lang/String;Ljava/lang/String;[I)I")) return 0;
    return (jint) (*env)->CallStaticIntMethod(env, c, m, selector, pageUrl, state, candidate, currentHost, currentScheme, allowed);
}

JNIEXPORT jint JNICALL Java_com_taptap_lite_host_VerificationProtocolNative_humanAction(JNIEnv *env, jclass self, jstring actionName) {
    jclass c; jmethodID m;
    if (!bind(env, &c, &m, "com/taptap/lite/host/VerificationProtocolNativeStandIn", "humanAction", "(Ljava/lang/String;)I")) return 0;
    return (jint) (*env)->CallStaticIntMethod(env, c, m, actionName);
}

JNIEXPORT jint JNICALL Java_com_taptap_lite_host_VerificationProtocolNative_uploadFileName(JNIEnv *env, jclass self, jstring fileName, jint mime, jint side, jint extension) {
    jclass c; jmethodID m;
    if (!bind(env, &c, &m, "com/taptap/lite/host/VerificationProtocolNativeStandIn", "uploadFileName", "(Ljava/lang/String;III)I")) return 0;
    return (jint) (*env)->CallStaticIntMethod(env, c, m, fileName, mime, side, extension);
}

JNIEXPORT jint JNICALL Java_com_taptap_lite_host_VerificationProtocolNative_uploadHostCandidate(JNIEnv *env, jclass self, jstring host, jint selector, jobjectArray canonical) {
    jclass c; jmethodID m;
    if (!bind(env, &c, &m, "com/taptap/lite/host/VerificationProtocolNativeStandIn", "uploadHostCandidate", "(Ljava/lang/String;I[Ljava/lang/String;)I")) return 0;
    return (jint) (*env)->CallStaticIntMethod(env, c, m, host, selector, canonical);
}

JNIEXPORT jint JNICALL Java_com_taptap_lite_host_VerificationProtocolNative_uploadHostsShape(JNIEnv *env, jclass self, jboolean configuredDefaults) {
    jclass c; jmethodID m;
    if (!bind(env, &c, &m, "com/taptap/lite/host/VerificationProtocolNativeStandIn", "uploadHostsShape", "(Z)I")) return 0;
    return (jint) (*env)->CallStaticIntMethod(env, c, m, configuredDefaults);
}

JNIEXPORT jint JNICALL Java_com_taptap_lite_host_VerificationProtocolNative_uploadImage(JNIEnv *env, jclass self, jbyteArray data, jint limit, jlong request, jintArray plan) {
    jclass c; jmethodID m;
    if (!bind(env, &c, &m, "com/taptap/lite/host/VerificationProtocolNativeStandIn", "uploadImage", "([BIJ[I)I")) return 0;
    return (jint) (*env)->CallStaticIntMethod(env, c, m, data, limit, request, plan);
}

JNIEXPORT jint JNICALL Java_com_taptap_lite_host_VerificationProtocolNative_uploadImageDeclared(JNIEnv *env, jclass self, jstring mime, jbyteArray data, jint limit, jlong request, jintArray accepted) {
    jclass c; jmethodID m;
    if (!bind(env, &c, &m, "com/taptap/lite/host/VerificationProtocolNativeStandIn", "uploadImageDeclared", "(Ljava/lang/String;[BIJ[I)I")) return 0;
    return (jint) (*env)->CallStaticIntMethod(env, c, m, mime, data, limit, request, accepted);
}

JNIEXPORT jint JNICALL Java_com_taptap_lite_host_VerificationProtocolNative_uploadMimeName(JNIEnv *env, jclass self, jint mime, jobjectArray name) {
    jclass c; jmethodID m;
    if (!bind(env, &c, &m, "com/taptap/lite/host/VerificationProtocolNativeStandIn", "uploadMimeName", "(I[Ljava/lang/String;)I")) return 0;
    return (jint) (*env)->CallStaticIntMethod(env, c, m, mime, name);
}

JNIEXPORT jint JNICALL Java_com_taptap_lite_host_VerificationProtocolNative_uploadRequestPlan(JNIEnv *env, jclass self, jint provider, jlong timestamp, jstring origin, jstring host, jintArray request, jobjectArray bytes) {
    jclass c; jmethodID m;
    if (!bind(env, &c, &m, "com/taptap/lite/host/VerificationProtocolNativeStandIn", "uploadRequestPlan", "(IJLjava/lang/String;Ljava/lang/String;[I[Ljava/lang/String;)I")) return 0;
    return (jint) (*env)->CallStaticIntMethod(env, c, m, provider, timestamp, origin, host, request, bytes);
}

JNIEXPORT jint JNICALL Java_com_taptap_lite_host_VerificationProtocolNative_uploadResponseUrl(JNIEnv *env, jclass self, jint kind, jboolean https, jboolean domain, jboolean credentials, jint host, jstring path, jstring origin) {
    jclass c; jmethodID m;
    if (!bind(env, &c, &m, "com/taptap/lite/host/VerificationProtocolNativeStandIn", "uploadResponseUrl", "(IZZZILjava/lang/String;Ljava/lang/String;)I")) return 0;
    return (jint) (*env)->CallStaticIntMethod(env, c, m, kind, https, domain, credentials, host, path, origin);
}

JNIEXPORT jint JNICALL Java_com_taptap_lite_host_VerificationProtocolNative_uploadQueryPlan(JNIEnv *env, jclass self, jint provider, jstring request, jstring nonce, jstring version, jstring regionHost, jobjectArray query) {
    jclass c; jmethodID m;
    if (!bind(env, &c, &m, "com/taptap/lite/host/VerificationProtocolNativeStandIn", "uploadQueryPlan", "(ILjava/lang/String;Ljava/lang/String;Ljava/lang/String;Ljava/lang/String;[Ljava/lang/String;)I")) return 0;
    return (jint) (*env)->CallStaticIntMethod(env, c, m, provider, request, nonce, version, regionHost, query);
}

JNIEXPORT jint JNICALL Java_com_taptap_lite_host_VerificationProtocolNative_uploadTokenPlan(JNIEnv *env, jclass self, jstring identifier, jint provider, jint region, jlong value, jlong expiresAt, jstring publicBase, jintArray token, jobjectArray base) {
    jclass c; jmethodID m;
    if (!bind(env, &c, &m, "com/taptap/lite/host/VerificationProtocolNativeStandIn", "uploadTokenPlan", "(Ljava/lang/String;IIJJLjava/lang/String;[I[Ljava/lang/String;)I")) return 0;
    return (jint) (*env)->CallStaticIntMethod(env, c, m, identifier, provider, region, value, expiresAt, publicBase, token, base);
}

JNIEXPORT jint JNICALL Java_com_taptap_lite_host_VerificationProtocolNative_routeTarget(JNIEnv *env, jclass self, jint kind, jboolean debug, jstring host, jboolean numericThump, jintArray selected) {
    jclass c; jmethodID m;
    if (!bind(env, &c, &m, "com/taptap/lite/host/VerificationProtocolNativeStandIn", "routeTarget", "(IZLjava/lang/String;Z[I)I")) return 0;
    return (jint) (*env)->CallStaticIntMethod(env, c, m, kind, debug, host, numericThump, selected);
}

JNIEXPORT jint JNICALL Java_com_taptap_lite_host_VerificationProtocolNative_routeSelect(JNIEnv *env, jclass self, jint kind, jboolean activeDebug, jboolean edge, jboolean debug, jint enabled, jint thump, jint value, jstring host, jintArray selected, jobjectArray text) {
    jclass c; jmethodID m;
    if (!bind(env, &c, &m, "com/taptap/lite/host/VerificationProtocolNativeStandIn", "routeSelect", "(IZZZIIILjava/lang/String;[I[Ljava/lang/String;)I")) return 0;
    return (jint) (*env)->CallStaticIntMethod(env, c, m, kind, activeDebug, edge, debug, enabled, thump, value, host, selected, text);
}

JNIEXPORT jint JNICALL Java_com_taptap_lite_host_VerificationProtocolNative_routeHosts(JNIEnv *env, jclass self, jint provider, jint hosts, jint slots, jboolean weighted, jint max, jstring prefix, jstring suffix, jobjectArray base, jintArray ints, jobjectArray hostNames) {
    jclass c; jmethodID m;
    if (!bind(env, &c, &m, "com/taptap/lite/host/VerificationProtocolNativeStandIn", "routeHosts", "(IIIZILjava/lang/String;Ljava/lang/String;[Ljava/lang/String;[I[Ljava/lang/String;)I")) return 0;
    return (jint) (*env)->CallStaticIntMethod(env, c, m, provider, hosts, slots, weighted, max, prefix, suffix, base, ints, hostNames);
}

JNIEXPORT jint JNICALL Java_com_taptap_lite_host_VerificationProtocolNative_routeAllows(JNIEnv *env, jclass self, jint provider, jboolean debug, jstring scheme, jstring host, jobjectArray name, jintArray target) {
    jclass c; jmethodID m;
    if (!bind(env, &c, &m, "com/taptap/lite/host/VerificationProtocolNativeStandIn", "routeAllows", "(IZLjava/lang/String;Ljava/lang/String;[Ljava/lang/String;[I)I")) return 0;
    return (jint) (*env)->CallStaticIntMethod(env, c, m, provider, debug, scheme, host, name, target);
}

JNIEXPORT jint JNICALL Java_com_taptap_lite_host_VerificationProtocolNative_routeConfigRow(JNIEnv *env, jclass self, jint row, jstring name, jint value, jintArray numbers) {
    jclass c; jmethodID m;
    if (!bind(env, &c, &m, "com/taptap/lite/host/VerificationProtocolNativeStandIn", "routeConfigRow", "(ILjava/lang/String;I[I)I")) return 0;
    return (jint) (*env)->CallStaticIntMethod(env, c, m, row, name, value, numbers);
}

JNIEXPORT jint JNICALL Java_com_taptap_lite_host_VerificationProtocolNative_verAbiVersion(JNIEnv *env, jclass self) {
    jclass c; jmethodID m;
    if (!bind(env, &c, &m, "com/taptap/lite/host/VerificationProtocolNativeStandIn", "verAbiVersion", "()I")) return 0;
    return (jint) (*env)->CallStaticIntMethod(env, c, m);
}

