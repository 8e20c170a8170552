/*
 * Validates and decodes the JSON used to admit and launch a game, and builds the JSON body for the
 * admission request. parseAdmission checks an admission reply against the requested game and
 * session. parseLaunchInfo first chooses the package type, rejects keys that type does not allow,
 * and then decodes the dossier into a LaunchInfo, including an ads policy worked out through
 * LiteAdsCore. Both parsers rely on shared getters that throw a FormattedException naming the
 * failing key, so the first bad field stops the whole parse and nothing partial is returned.
 */
package unnamed;

import com.taptap.lite.ads.LiteAdsCore;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.List;
import java.util.Locale;
import java.util.TimeZone;
import java.util.regex.Pattern;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Decoders and boundary validation for the game-launch dossier.
 *
 * <p>Every wire value is checked — shape, length and range — before it is accepted.
 */
public abstract class LaunchJsonParser {
  /**
   * The game and session patterns are the same shape: one to 64 characters drawn from letters,
   * digits, dot, underscore, colon and hyphen. getIdString also uses the game pattern for launchId
   * and miniappId.
   */
  public static final Pattern gameIdPattern = Pattern.compile("^[A-Za-z0-9._:-]{1,64}$");
  public static final Pattern sessionIdPattern = Pattern.compile("^[A-Za-z0-9._:-]{1,64}$");
  /**
   * The match must be exact and is case-sensitive, so "Home" or "home " are refused.
   */
  public static final Pattern entryPointPattern = Pattern.compile("^(home|rankings|search|detail|lobby|library|game_space|deeplink)$");
  /**
   * The whole URL, scheme included, is at most 2048 characters, and getHttpsUrl also enforces that
   * limit before matching.
   */
  public static final Pattern httpsUrlPattern = Pattern.compile("^https://.{1,2040}$");
  /**
   * Only lowercase hex is accepted, so an uppercase digest fails here even though its length is
   * 32.
   */
  public static final Pattern md5Pattern = Pattern.compile("^[a-f0-9]{32}$");
  /**
   * Visible ASCII only, excluding the space: the range runs from '!' to '~'.
   */
  public static final Pattern printableAsciiPattern = Pattern.compile("^[\\x21-\\x7E]{1,64}$");
  public static final Pattern launchTokenPattern = Pattern.compile("^[A-Za-z0-9_.:-]{1,64}$");
  /**
   * Only UTC with a literal 'Z' is accepted; offsets such as +02:00 fail, and any fraction is 1 to
   * 9 digits long.
   */
  public static final Pattern rfc3339Pattern = Pattern.compile("^[0-9]{4}-[0-9]{2}-[0-9]{2}T[0-9]{2}:[0-9]{2}:[0-9]{2}(\\.[0-9]{1,9})?Z$");

  /** Keys that must not appear in a webglhost dossier. */
  public static final String[] WEBGLHOST_UNSUPPORTED_KEYS = {"indexUrl", "version", "sparkLaunchData", "launchParams"};

  /**
   * Keys that must not appear in an h5_game dossier; rejectUnsupportedKeys refuses them even when
   * their value is null.
   */
  public static final String[] H5GAME_UNSUPPORTED_KEYS = {"engine", "package", "version", "sparkLaunchData", "launchParams"};

  /**
   * Keys that must not appear in a dradabex dossier.
   */
  public static final String[] DRADABEX_UNSUPPORTED_KEYS = {"engine", "package", "indexUrl", "launchParams"};

  /**
   * Entry admission request body. Identifiers are checked before the body is produced.
   */
  public static String buildEntryRequestJson(String gameId, String sessionId, String entryPoint)
      throws FormattedException {
    // All three identifiers are checked before any JSON is built, so a bad value never reaches the
    // request body.
    if (gameId == null || !gameIdPattern.matcher(gameId).matches()) {
      throw new FormattedException("gameId", "missing or out of bounds", 0);
    }
    if (sessionId == null || !sessionIdPattern.matcher(sessionId).matches()) {
      throw new FormattedException("sessionId", "missing or out of bounds", 0);
    }
    if (entryPoint == null || !entryPointPattern.matcher(entryPoint).matches()) {
      throw new FormattedException("entryPoint", "unknown entry point", 0);
    }
    JSONObject root = new JSONObject();
    try {
      root.put("gameId", gameId);
      root.put("sessionId", sessionId);
      root.put("entryPoint", entryPoint);
    } catch (JSONException e) {
      // A JSONException from put is reported as a FormattedException on "body", so callers only
      // need to handle one exception type.
      throw new FormattedException("body", "unserializable", 0);
    }
    return root.toString();
  }

  /** Reads an optional array of strings from the domains object. */
  public static List<String> readStringList(String key, JSONObject domains) throws FormattedException {
    // An absent key gives an empty, unmodifiable list. A present key whose value is JSON null is
    // not a JSONArray and fails as "not array".
    if (!domains.has(key)) {
      return Collections.emptyList();
    }
    Object value = domains.opt(key);
    if (!(value instanceof JSONArray)) {
      throw new FormattedException("domains." + key, "not array", 0);
    }
    JSONArray source = (JSONArray) value;
    List<String> values = new ArrayList<>(source.length());
    for (int i = 0; i < source.length(); i++) {
      Object item = source.opt(i);
      // A JSON null element or a number in the array fails the whole read rather than being
      // skipped.
      if (!(item instanceof String)) {
        throw new FormattedException("domains." + key, "not string", 0);
      }
      values.add((String) item);
    }
    // The list cannot be modified, so callers cannot change the decoded domain values.
    return Collections.unmodifiableList(values);
  }

  public static boolean isValidSessionId(String sessionId) {
    return sessionId != null && sessionIdPattern.matcher(sessionId).matches();
  }

  /**
   * The game id gets a null check before matching; entryPoint goes straight to the matcher.
   */
  public static boolean isValidGameEntry(String gameId, String entryPoint) {
    return gameId != null && gameIdPattern.matcher(gameId).matches() && entryPointPattern.matcher(entryPoint).matches();
  }

  /**
   * The reason passes through only if it matches both the printable-ASCII pattern and the token
   * pattern. For example, "quota_exceeded" gives "game_launch_reason:quota_exceeded", while "a b"
   * or null gives "game_launch_reason:blocked".
   */
  public static String buildLaunchReasonTag(String reason) {
    boolean machineToken = reason != null
        && printableAsciiPattern.matcher(reason).matches()
        && launchTokenPattern.matcher(reason).matches();
    return "game_launch_reason:" + (machineToken ? reason : "blocked");
  }

  /** 2 for an integral number, 1 for a string, 3 for anything else. */
  public static int valueKind(Object value) {
    // Only boxed integral types count as 2; a Double such as 3.0, a BigInteger or a Boolean all
    // give 3.
    if (value instanceof Integer || value instanceof Long || value instanceof Short || value instanceof Byte) {
      return 2;
    }
    if (value instanceof String) {
      return 1;
    }
    return 3;
  }

  /**
   * Integral values are widened to long before printing, so an Integer 42 and a Long 42 both give
   * "42". A Double, a Boolean or null gives the empty string.
   */
  public static String valueAsString(Object value) {
    if (value instanceof Integer || value instanceof Long || value instanceof Short || value instanceof Byte) {
      return String.valueOf(((Number) value).longValue());
    }
    return value instanceof String ? (String) value : "";
  }

  /** Entry admission boundary parser for the admission JSON object. */
  public static AdmissionResult parseAdmission(
      String requestedGameId,
      String sessionId,
      JSONObject object) throws FormattedException {
    // launchId and gameId must match the id pattern. The session id is checked separately, so that
    // its message reads "out of bounds" on sessionId.
    String launchId = getIdString("launchId", object);
    String gameId = getIdString("gameId", object);
    String admittedSessionId = getRequiredString("sessionId", object);
    if (!isValidSessionId(admittedSessionId)) {
      throw new FormattedException("sessionId", "out of bounds", 0);
    }
    // A null requested id or session id skips that binding check. A non-null one must equal the
    // value in the reply exactly.
    if (requestedGameId != null && !requestedGameId.equals(gameId)) {
      throw new FormattedException("gameId", "bound to another game", 0);
    }
    if (sessionId != null && !sessionId.equals(admittedSessionId)) {
      throw new FormattedException("sessionId", "bound to another session", 0);
    }
    String packageType = getRequiredString("packageType", object);
    if (!"webglhost".equals(packageType)
        && !"h5_game".equals(packageType)
        && !"dradabex".equals(packageType)) {
      throw new FormattedException("packageType", "not published", 0);
    }
    String status = getRequiredString("status", object);
    boolean ready;
    // Only "ready" and "blocked" are accepted; any other status, such as an in-progress state,
    // rejects the reply.
    if ("ready".equals(status)) {
      ready = true;
    } else if ("blocked".equals(status)) {
      ready = false;
    } else {
      throw new FormattedException("status", "not a terminal status", 0);
    }
    // A reason that is absent or JSON null becomes null. A present reason must be a string of at
    // most 64 characters.
    String reason = object.has("reason") && !object.isNull("reason")
        ? getBoundedString(64, "reason", object)
        : null;
    if (reason != null && !printableAsciiPattern.matcher(reason).matches()) {
      throw new FormattedException("reason", "not an upstream machine token", 0);
    }
    // remain_seconds must be a whole number from zero up to Long.MAX_VALUE; a negative value fails
    // in getLongInRange.
    Long remainSeconds = getOptionalLong(object, "remain_seconds", Long.MAX_VALUE);
    Long playDeadlineAt = getOptionalTimestamp("playDeadlineAt", object);
    // The two fields must come together: remain_seconds 30 with no playDeadlineAt fails, and so
    // does the reverse case.
    if ((remainSeconds == null) != (playDeadlineAt == null)) {
      throw new FormattedException("remain_seconds", "not paired with playDeadlineAt", 0);
    }
    if ("dradabex".equals(packageType) && (remainSeconds != null || playDeadlineAt != null)) {
      throw new FormattedException("remain_seconds", "not allowed for dradabex", 0);
    }
    // A ready reply with remain_seconds 0 is refused, but a blocked reply may carry 0.
    if (ready && remainSeconds != null && remainSeconds < 1) {
      throw new FormattedException("remain_seconds", "ready with no remaining time", 0);
    }
    Long optionalExpiresAt = getOptionalTimestamp("expiresAt", object);
    if (optionalExpiresAt == null && ready) {
      throw new FormattedException("expiresAt", "missing for a ready admission", 0);
    }
    // A blocked reply may omit expiresAt, and then 0 is stored in its place.
    long expiresAt = optionalExpiresAt != null ? optionalExpiresAt : 0L;
    // checkedAt and serverTime are required for both statuses and are parsed after every other
    // check.
    long checkedAt = getTimestampMillis("checkedAt", object);
    long serverTime = getTimestampMillis("serverTime", object);
    return new AdmissionResult(
        launchId,
        gameId,
        admittedSessionId,
        packageType,
        ready,
        reason,
        remainSeconds,
        playDeadlineAt,
        expiresAt,
        checkedAt,
        serverTime);
  }

  /**
   * Decodes a dossier that must belong to the given launchId, which must not be null. Each package
   * type has its own required fields: webglhost needs a package, h5_game needs indexUrl, and
   * dradabex needs version and sparkLaunchData.
   */
  public static LaunchInfo parseLaunchInfo(String launchId, JSONObject dossier)
      throws FormattedException {
    // Unsupported keys are rejected before any other field is read, so a forbidden key is reported
    // ahead of any later missing field.
    String packageType = getRequiredString("packageType", dossier);
    if ("webglhost".equals(packageType)) {
      rejectUnsupportedKeys(dossier, WEBGLHOST_UNSUPPORTED_KEYS);
    } else if ("h5_game".equals(packageType)) {
      rejectUnsupportedKeys(dossier, H5GAME_UNSUPPORTED_KEYS);
    } else if ("dradabex".equals(packageType)) {
      rejectUnsupportedKeys(dossier, DRADABEX_UNSUPPORTED_KEYS);
    } else {
      throw new FormattedException("packageType", "not published", 0);
    }

    String dossierLaunchId = getIdString("launchId", dossier);
    if (!launchId.equals(dossierLaunchId)) {
      throw new FormattedException("launchId", "bound to another launch", 0);
    }
    String sessionId = getRequiredString("sessionId", dossier);
    if (!isValidSessionId(sessionId)) {
      throw new FormattedException("sessionId", "out of bounds", 0);
    }
    // miniappId must be a valid id that differs from the launch id.
    String miniappId = getIdString("miniappId", dossier);
    if (miniappId.equals(launchId)) {
      throw new FormattedException("miniappId", "must not reuse launchId", 0);
    }

    JSONObject app = getRequiredObject("app", dossier);
    // The name may be at most 80 UTF-16 units; an empty string passes the length check and is
    // caught on the next line.
    String appName = getBoundedString(80, "name", app);
    if (appName.isEmpty()) {
      throw new FormattedException("app.name", "missing", 0);
    }
    // iconUrl is optional, but when present and not null it must be an https URL.
    String iconUrl = app.has("iconUrl") && !app.isNull("iconUrl") ? getHttpsUrl("iconUrl", app) : null;

    String engineRuntime = null;
    String engineVersion = null;
    // An engine key set to JSON null still enters this branch and fails as "missing" in
    // getRequiredObject, unlike package, where null counts as absent.
    if (dossier.has("engine")) {
      JSONObject engine = getRequiredObject("engine", dossier);
      engineRuntime = getBoundedString(64, "runtime", engine);
      engineVersion = getBoundedString(64, "version", engine);
      if (engineRuntime.isEmpty()) {
        throw new FormattedException("engine.runtime", "missing", 0);
      }
      if (engineVersion.isEmpty()) {
        throw new FormattedException("engine.version", "missing", 0);
      }
    }

    Long versionId = null;
    Integer packageId = null;
    String packageUrl = null;
    String packageMd5 = null;
    Long packageSize = null;
    Long packageExpiresAt = null;
    if (dossier.has("package") && !dossier.isNull("package")) {
      JSONObject pkg = getRequiredObject("package", dossier);
      // versionId is required once a package object is present and ranges from 0 to
      // Integer.MAX_VALUE, even though it is held as a Long.
      versionId = getLongInRange(pkg, "versionId", 0, Integer.MAX_VALUE);
      // The upper bound of Integer.MAX_VALUE makes the intValue narrowing on the next line
      // lossless.
      Long packageIdLong = getOptionalLong(pkg, "packageId", Integer.MAX_VALUE);
      packageId = packageIdLong != null ? packageIdLong.intValue() : null;
      packageUrl = getHttpsUrl("url", pkg);
      // The 32-character cap runs first, so an overlong digest is reported as "too long" rather
      // than "not md5".
      packageMd5 = getBoundedString(32, "md5", pkg);
      if (!md5Pattern.matcher(packageMd5).matches()) {
        throw new FormattedException("package.md5", "not md5", 0);
      }
      packageSize = getOptionalLong(pkg, "sizeBytes", Long.MAX_VALUE);
      packageExpiresAt = getOptionalTimestamp("expiresAt", pkg);
    }

    String indexUrl = dossier.has("indexUrl") && !dossier.isNull("indexUrl") ? getHttpsUrl("indexUrl", dossier) : null;

    SparkMiniAppInfo miniAppInfo = null;
    SparkLaunchData launchData = null;
    // webglhost and h5_game only check their required URL here; their other fields were handled
    // above.
    if ("webglhost".equals(packageType)) {
      if (packageUrl == null) {
        throw new FormattedException("package", "missing for webglhost", 0);
      }
    } else if ("h5_game".equals(packageType)) {
      if (indexUrl == null) {
        throw new FormattedException("indexUrl", "missing for h5_game", 0);
      }
    } else if ("dradabex".equals(packageType)) {
      JSONObject version = getRequiredObject("version", dossier);
      // For dradabex the version id must be at least 1, while package.versionId above may be 0.
      long rawVersionId = getLongInRange(version, "versionId", 1, Long.MAX_VALUE);
      long miniAppType = getLongInRange(version, "miniAppType", Long.MIN_VALUE, Long.MAX_VALUE);
      // Each of the two fields is first decoded as any long and then compared to one accepted
      // value, 3 for the type and 4 for the category.
      if (miniAppType != 3L) {
        throw new FormattedException("miniAppType", "not the SPARK mini-app type", 0);
      }
      long miniAppCategory = getLongInRange(version, "miniAppCategory", Long.MIN_VALUE, Long.MAX_VALUE);
      if (miniAppCategory != 4L) {
        throw new FormattedException("miniAppCategory", "not the DRADABEX category", 0);
      }
      // The cast is lossless because miniAppType has just been checked to equal 3.
      miniAppInfo = new SparkMiniAppInfo((int) miniAppType, rawVersionId);

      JSONObject spark = getRequiredObject("sparkLaunchData", dossier);
      String identifier = getRequiredString("identifier", spark);
      if (identifier.isEmpty()) {
        throw new FormattedException("identifier", "missing", 0);
      }
      String dossierLaunchParams = getRequiredString("launchParams", spark);
      // Only 0 and 1 are accepted, so the int cast when building SparkLaunchData cannot truncate.
      long testType = getLongInRange(spark, "testType", Long.MIN_VALUE, Long.MAX_VALUE);
      if (testType != 0 && testType != 1) {
        throw new FormattedException("testType", "not a published test type", 0);
      }
      String collectionType = getRequiredString("collectionType", spark);
      String sceEngineType = getRequiredString("sceEngineType", spark);
      if (!"dradabex".equals(sceEngineType)) {
        throw new FormattedException("sceEngineType", "not dradabex", 0);
      }
      launchData = new SparkLaunchData(
          (int) testType,
          identifier,
          dossierLaunchParams,
          collectionType,
          sceEngineType);
    }

    // This is parsed only so that a dossier with a missing or malformed materializedAt is
    // rejected; the millisecond value is dropped.
    getTimestampMillis("materializedAt", dossier);

    DomainConfig launchDomains = null;
    // Domains are read only for webglhost. Every level of the path is optional, and a JSON null at
    // any level leaves launchDomains null.
    if ("webglhost".equals(packageType) && dossier.has("startResponse") && !dossier.isNull("startResponse")) {
      JSONObject startResponse = getRequiredObject("startResponse", dossier);
      if (startResponse.has("tapLaunchData") && !startResponse.isNull("tapLaunchData")) {
        JSONObject tapLaunchData = getRequiredObject("tapLaunchData", startResponse);
        if (tapLaunchData.has("domains") && !tapLaunchData.isNull("domains")) {
          JSONObject domains = getRequiredObject("domains", tapLaunchData);
          launchDomains = new DomainConfig(domains);
        }
      }
    }

    // With no ads key the policy stays LEVEL_SMALL. An ads value that is present but not an
    // object, including JSON null, gives LEVEL_LARGE below.
    ResourcePool adsPolicy = ResourcePool.LEVEL_SMALL;
    if (dossier.has("ads")) {
      Object adsRaw = dossier.opt("ads");
      if (adsRaw instanceof JSONObject) {
        JSONObject ads = (JSONObject) adsRaw;
        Object unitIdsRaw = null;
        if (ads.has("unitIds")) {
          unitIdsRaw = ads.opt("unitIds");
        }
        JSONObject unitIdsObject = unitIdsRaw instanceof JSONObject ? (JSONObject) unitIdsRaw : null;
        Object minaIdRaw = null;
        if (ads.has("minaId")) {
          minaIdRaw = ads.opt("minaId");
        }

        // A unitIds value that is not an object makes both flags false, so the landscape and
        // portrait inputs are reported as absent.
        boolean hasLandscape = unitIdsObject != null && unitIdsObject.has("landscape");
        boolean hasPortrait = unitIdsObject != null && unitIdsObject.has("portrait");
        Object landscapeRaw = hasLandscape ? unitIdsObject.opt("landscape") : null;
        Object portraitRaw = hasPortrait ? unitIdsObject.opt("portrait") : null;

        // These three values are passed to runtimeBlockPolicy unchanged, and they do not vary with
        // the input.
        int searchAdsRoot = 3;
        int searchLevel = 1;
        int adsObjectCount = 1;
        int propertyCount = 0;
        // Counts how many of the three known keys are present. For example, an ads object holding
        // only enabled and unitIds gives 2, and any other keys are not counted.
        String[] policyKeys = {"enabled", "minaId", "unitIds"};
        for (int index = 0; index < policyKeys.length; index += 1) {
          if (ads.has(policyKeys[index])) {
            propertyCount += 1;
          }
        }
        int enabledPresent = ads.has("enabled") ? 1 : 0;
        // 0 absent, 1 true, 2 false, 3 not a boolean
        int enabledKind;
        if (!ads.has("enabled")) {
          enabledKind = 0;
        } else {
          Object enabledRaw = ads.opt("enabled");
          enabledKind = !(enabledRaw instanceof Boolean) ? 3 : ((Boolean) enabledRaw) ? 1 : 2;
        }
        int minaIdPresent = ads.has("minaId") ? 1 : 0;
        // The kind is forced to 0 when minaId is absent, because valueKind(null) would otherwise
        // report 3.
        int minaIdKind = minaIdPresent == 1 ? valueKind(minaIdRaw) : 0;
        // For a present value that is neither integral nor a string, the kind passed is 3 and the
        // string is empty.
        String minaIdValue = valueAsString(minaIdRaw);
        int unitIdsPresent = ads.has("unitIds") ? 1 : 0;
        int unitIdsIsObject = unitIdsObject != null ? 1 : 0;
        int unitIdsCount = 0;
        if (unitIdsObject != null) {
          String[] unitIdsKeys = {"landscape", "portrait"};
          for (int index = 0; index < unitIdsKeys.length; index += 1) {
            if (unitIdsObject.has(unitIdsKeys[index])) {
              unitIdsCount += 1;
            }
          }
        }
        int landscapePresent = hasLandscape ? 1 : 0;
        int landscapeKind = landscapePresent == 1 ? valueKind(landscapeRaw) : 0;
        String landscapeValue = valueAsString(landscapeRaw);
        int portraitPresent = hasPortrait ? 1 : 0;
        int portraitKind = portraitPresent == 1 ? valueKind(portraitRaw) : 0;
        String portraitValue = valueAsString(portraitRaw);
        // runtimeBlockPolicy fills these arrays. Entry 0 of the kinds array chooses the policy,
        // and entry 1 says whether minaId is set. The first number says whether the two unit ids
        // are set, and the next two hold those ids.
        int[] outputKinds = new int[2];
        long[] outputNumbers = new long[4];
        int status = LiteAdsCore.runtimeBlockPolicy(
            searchAdsRoot,
            searchLevel,
            adsObjectCount,
            propertyCount,
            enabledPresent,
            enabledKind,
            minaIdKind,
            minaIdValue,
            unitIdsPresent,
            unitIdsIsObject,
            unitIdsCount,
            landscapePresent,
            portraitPresent,
            landscapePresent == 0 ? 0 : landscapeKind,
            landscapeValue,
            portraitPresent == 0 ? 0 : portraitKind,
            portraitValue,
            outputKinds,
            outputNumbers);
        // A non-zero status overrides the outputs. Output kind 0 maps to SMALL, 1 to MEDIUM, 3 to
        // a custom pool, and any other value to LARGE.
        if (status != 0) {
          adsPolicy = ResourcePool.LEVEL_LARGE;
        } else if (outputKinds[0] == 0) {
          adsPolicy = ResourcePool.LEVEL_SMALL;
        } else if (outputKinds[0] == 1) {
          adsPolicy = ResourcePool.LEVEL_MEDIUM;
        } else if (outputKinds[0] != 3) {
          adsPolicy = ResourcePool.LEVEL_LARGE;
        } else {
          Long minaId = null;
          if (outputKinds[1] == 1) {
            minaId = outputNumbers[0];
          }
          // Landscape and portrait share one flag, so either both unit ids are kept or both are
          // null.
          Long landscapeUnitId = outputNumbers[1] == 1L ? outputNumbers[2] : null;
          Long portraitUnitId = outputNumbers[1] == 1L ? outputNumbers[3] : null;
          adsPolicy = new ResourcePool(
              3,
              minaId,
              landscapeUnitId,
              portraitUnitId);
        }
      } else {
        adsPolicy = ResourcePool.LEVEL_LARGE;
      }
    }

    // Accepted only when non-empty after trimming and at most 32 bytes in UTF-8.
    String dossierDeviceOrientation = null;
    // A deviceOrientation that is missing, not a string, blank or too long leaves the field null
    // instead of failing the parse.
    if (dossier.has("deviceOrientation")) {
      Object deviceOrientationRaw = dossier.opt("deviceOrientation");
      if (deviceOrientationRaw instanceof String) {
        String trimmed = ((String) deviceOrientationRaw).trim();
        boolean acceptedOrientation = !trimmed.isEmpty();
        int stringWeight = 0;
        // The count stops early once it passes 32. For example, "landscape" weighs 9 bytes, each
        // 'é' weighs 2, and a character outside the Basic Multilingual Plane weighs 4 while
        // advancing the index by two chars.
        for (int index = 0; acceptedOrientation && index < trimmed.length(); ) {
          int scalar = Character.codePointAt(trimmed, index);
          int bytes;
          if (scalar < 128) {
            bytes = 1;
          } else if (scalar < 2048) {
            bytes = 2;
          } else if (scalar < 65536) {
            bytes = 3;
          } else {
            bytes = 4;
          }
          stringWeight += bytes;
          index += Character.charCount(scalar);
          if (stringWeight > 32) {
            acceptedOrientation = false;
          }
        }
        if (acceptedOrientation) {
          dossierDeviceOrientation = trimmed;
        }
      }
    }

    return new LaunchInfo(
        sessionId,
        miniappId,
        packageType,
        appName,
        iconUrl,
        engineRuntime,
        engineVersion,
        versionId,
        packageId,
        packageUrl,
        packageMd5,
        packageSize,
        packageExpiresAt,
        launchDomains,
        indexUrl,
        miniAppInfo,
        launchData,
        adsPolicy,
        dossierDeviceOrientation);
  }

  /**
   * The check is on the key alone, so a forbidden key set to JSON null is still rejected. Keys are
   * checked in array order, and the first one found is the one reported.
   */
  public static void rejectUnsupportedKeys(JSONObject object, String[] keys)
      throws FormattedException {
    for (String key : keys) {
      if (object.has(key)) {
        throw new FormattedException(key, "not published for this package type", 0);
      }
    }
  }

  /**
   * Absent and JSON null both give "missing", while a number or a boolean gives "not a string". An
   * empty string is returned as is.
   */
  public static String getRequiredString(String key, JSONObject object)
      throws FormattedException {
    if (!object.has(key) || object.isNull(key)) {
      throw new FormattedException(key, "missing", 0);
    }
    Object value = object.opt(key);
    if (!(value instanceof String)) {
      throw new FormattedException(key, "not a string", 0);
    }
    return (String) value;
  }

  public static String getBoundedString(int maxLengthInclusive, String key, JSONObject object)
      throws FormattedException {
    String value = getRequiredString(key, object);
    // The length is counted in UTF-16 code units, not bytes or code points.
    if (value.length() > maxLengthInclusive) {
      throw new FormattedException(key, "too long", 0);
    }
    return value;
  }

  /**
   * Every identifier read this way shares the game-id pattern, up to 64 characters from a
   * restricted set.
   */
  public static String getIdString(String key, JSONObject object) throws FormattedException {
    String value = getRequiredString(key, object);
    if (!gameIdPattern.matcher(value).matches()) {
      throw new FormattedException(key, "out of bounds", 0);
    }
    return value;
  }

  /**
   * Absent and JSON null give "missing"; an array or a primitive gives "not an object".
   */
  public static JSONObject getRequiredObject(String key, JSONObject object)
      throws FormattedException {
    if (!object.has(key) || object.isNull(key)) {
      throw new FormattedException(key, "missing", 0);
    }
    Object value = object.opt(key);
    if (!(value instanceof JSONObject)) {
      throw new FormattedException(key, "not an object", 0);
    }
    return (JSONObject) value;
  }

  public static long getLongInRange(JSONObject object, String key, long minimum, long maximum)
      throws FormattedException {
    if (!object.has(key) || object.isNull(key)) {
      throw new FormattedException(key, "missing", 0);
    }
    Object value = object.opt(key);
    if (!(value instanceof Number)) {
      throw new FormattedException(key, "not a number", 0);
    }
    Number number = (Number) value;
    long decoded;
    // An exact decimal conversion rejects fractional and out-of-range values.
    try {
      // The value goes through its decimal text form. For example, 3.0 gives 3, while 2.5 and
      // 1.0E20 throw ArithmeticException and NaN throws NumberFormatException, and each of these
      // becomes "not an integer".
      decoded = new BigDecimal(number.toString()).longValueExact();
    } catch (ArithmeticException | NumberFormatException e) {
      throw new FormattedException(key, "not an integer", 0);
    }
    // Both bounds are inclusive, so a call with range 1 to Long.MAX_VALUE accepts 1 and rejects 0.
    if (decoded < minimum || decoded > maximum) {
      throw new FormattedException(key, "out of bounds", 0);
    }
    return decoded;
  }

  /**
   * A missing or null value gives null. A present value must lie between zero and maximum
   * inclusive, so negative numbers are always rejected.
   */
  public static Long getOptionalLong(JSONObject object, String key, long maximum)
      throws FormattedException {
    if (!object.has(key) || object.isNull(key)) {
      return null;
    }
    return getLongInRange(object, key, 0, maximum);
  }

  /**
   * Converts an RFC 3339 UTC string to epoch milliseconds. The regex fixes every field's position,
   * which lets the fixed substring offsets read year, month, day, hour, minute and second
   * directly.
   */
  public static long getTimestampMillis(String key, JSONObject source) throws FormattedException {
    String timestamp = getRequiredString(key, source);
    if (!rfc3339Pattern.matcher(timestamp).matches()) {
      throw new FormattedException(key, "not RFC 3339 UTC", 0);
    }
    try {
      int year = Integer.parseInt(timestamp.substring(0, 4));
      int month = Integer.parseInt(timestamp.substring(5, 7));
      int day = Integer.parseInt(timestamp.substring(8, 10));
      int hour = Integer.parseInt(timestamp.substring(11, 13));
      int minute = Integer.parseInt(timestamp.substring(14, 16));
      int second = Integer.parseInt(timestamp.substring(17, 19));
      // The fraction is padded with zeros and cut to three digits: ".5Z" gives "5000", then "500",
      // which is 500 ms. ".123456Z" gives 123 ms, so the extra digits are truncated, not rounded.
      int millisecond = timestamp.charAt(19) == '.'
          ? Integer.parseInt((timestamp.substring(20, timestamp.length() - 1) + "000").substring(0, 3))
          : 0;
      // The calendar is pinned to UTC with the root locale, and clear() resets every field first,
      // so the default time zone and leftover fields cannot shift the result.
      Calendar calendar = Calendar.getInstance(TimeZone.getTimeZone("UTC"), Locale.ROOT);
      calendar.clear();
      calendar.set(year, month - 1, day, hour, minute, second);
      calendar.set(Calendar.MILLISECOND, millisecond);
      return calendar.getTimeInMillis();
    } catch (RuntimeException e) {
      throw new FormattedException(key, "unparseable timestamp", 0);
    }
  }

  /**
   * An absent key or JSON null gives null; any other value must be a valid UTC timestamp string.
   */
  public static Long getOptionalTimestamp(String key, JSONObject source)
      throws FormattedException {
    return source.has(key) && !source.isNull(key) ? getTimestampMillis(key, source) : null;
  }

  /**
   * The 2048 cap runs before the pattern, so an overlong value is reported as "too long" rather
   * than "not https".
   */
  public static String getHttpsUrl(String key, JSONObject object) throws FormattedException {
    String value = getBoundedString(2048, key, object);
    if (!httpsUrlPattern.matcher(value).matches()) {
      throw new FormattedException(key, "not https", 0);
    }
    return value;
  }
}
