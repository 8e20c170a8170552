/*
 * Persists ICP filing info per app and runtime environment as JSON strings in the KVUtils
 * key-value store, one key per pair built by keyFor. update normalizes and writes a record, or
 * deletes it when no ICP number is left; load reads and decodes one; removeAll clears an app's
 * records across environments. Store and parse errors are caught, so reads yield null and writes
 * do nothing.
 */
package com.taptap.game.launcher.bean;

import com.google.gson.JsonElement;
import com.google.gson.JsonNull;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.taptap.instantgame.capability.dependency.utils.KVUtils;

import java.util.ArrayList;
import java.util.Collection;

import unnamed.CommonUtils;
import kotlin.Result.Failure;
import kotlin.jvm.internal.Intrinsics;
import kotlin.ResultKt;
import kotlin.collections.CollectionsKt;
import kotlin.text.StringsKt;

public final class RuntimeFilingCache {

  private static final String KEY_PREFIX = "runtime_filing_v1_";

  public static final RuntimeFilingCache INSTANCE = new RuntimeFilingCache();

  private RuntimeFilingCache() {}

  /**
   * Used only by removeAll's fallback, when no stored key matches the app.
   */
  private static final String[] ENVIRONMENTS = new String[]{ "release", "develop", "debug" };

  /**
   * Returns null for a missing app id, a store error, or a missing or blank value; otherwise
   * whatever decode returns, which can itself be null.
   */
  public final RuntimeFilingInfo load(String appId, String runtimeEnvironment) {
    String key = INSTANCE.keyFor(appId, runtimeEnvironment);
    if (key == null) {
      return null;
    }
    Object stored;
    try {
      stored = KVUtils.INSTANCE.getString(key, "");
    } catch (Throwable e) {
      stored = ResultKt.createFailure(e);
    }
    String storedValue = stored instanceof Failure ? null : (String) stored;
    if (storedValue == null || StringsKt.isBlank(storedValue)) {
      return null;
    }
    return INSTANCE.decode(storedValue);
  }

  public final void update(String gameBundleId, String runtimeEnvironment, RuntimeFilingInfo filingInfo) {
    Intrinsics.checkNotNullParameter(filingInfo, "filingInfo");
    String key = keyFor(gameBundleId, runtimeEnvironment);
    if (key == null) {
      return;
    }
    try {
      // Both fields are trimmed and blanks become null, so an ICP number of "  " counts as absent
      // and the entry is removed rather than stored, matching decode, which rejects such records.
      RuntimeFilingInfo runtimeFilingInfo = new RuntimeFilingInfo(INSTANCE.normalize(filingInfo.getIcpNumber()), INSTANCE.normalize(filingInfo.getIcpEntityName()));
      if (runtimeFilingInfo.getIcpNumber() == null) {
        KVUtils.INSTANCE.removeValueForKey(key);
      } else {
        KVUtils.INSTANCE.setString(key, INSTANCE.encode(runtimeFilingInfo));
      }
    } catch (Throwable e) {
      ResultKt.createFailure(e);
    }
  }

  /**
   * An empty or null app id does nothing; otherwise all stored keys are scanned for this app's
   * entries.
   */
  public final void removeAll(String appId) {
    if (appId == null || appId.length() <= 0) {
      return;
    }
    try {
      String[] allKeys = KVUtils.INSTANCE.allKeys();
      ArrayList<String> matchingKeys = null;
      if (allKeys != null) {
        matchingKeys = new ArrayList<>();
        for (String storedKey : allKeys) {
          // Index where the environment segment ends, just before "_" + appId: for
          // "runtime_filing_v1_debug_abc" and "abc" it is 27 - 3 - 1 = 23, so the segment is
          // characters 18 to 23, "debug".
          int environmentEnd = storedKey.length() - appId.length() - 1;
          // The segment must be non-empty and hold no underscore, so
          // "runtime_filing_v1_debug_x_abc", whose segment is "debug_x", is not removed for app
          // "abc".
          if (StringsKt.startsWith(storedKey, KEY_PREFIX, false) && StringsKt.endsWith(storedKey, "_" + appId, false)
              && environmentEnd > KEY_PREFIX.length()
              && storedKey.substring(KEY_PREFIX.length(), environmentEnd).indexOf('_') < 0) {
            matchingKeys.add(storedKey);
          }
        }
      }
      // If there is no key listing, keysToRemove is empty. An empty result
      // leads to the fixed-environment fallback below.
      Collection<?> keysToRemove = matchingKeys == null ? (Collection<?>) CollectionsKt.emptyList() : matchingKeys;
      if (!keysToRemove.isEmpty()) {
        for (Object keyToRemove : keysToRemove) {
          KVUtils.INSTANCE.removeValueForKey((String) keyToRemove);
        }
        return;
      }
      // No stored key matched: fall back to the keys of the known environments
      for (String environment : ENVIRONMENTS) {
        String environmentKey = keyFor(appId, environment);
        if (environmentKey != null) {
          KVUtils.INSTANCE.removeValueForKey(environmentKey);
        }
      }
    } catch (Throwable e) {
      ResultKt.createFailure(e);
    }
  }

  private final String encode(RuntimeFilingInfo filingInfo) {
    JsonObject jsonObject = new JsonObject();
    jsonObject.addProperty("icpNumber", filingInfo.getIcpNumber());
    jsonObject.addProperty("icpEntityName", filingInfo.getIcpEntityName());
    String string = jsonObject.toString();
    Intrinsics.checkNotNullExpressionValue(string, "toString(...)");
    return string;
  }

  /**
   * Returns null when the text fails to parse, is not a JSON object, or has no usable icpNumber;
   * for example "[]" yields null.
   */
  public final RuntimeFilingInfo decode(String encoded) {
    RuntimeFilingInfo runtimeFilingInfo;
    Intrinsics.checkNotNullParameter(encoded, "encoded");
    Object result;
    try {
      JsonElement parsed = JsonParser.parseString(encoded);
      JsonObject json = parsed instanceof JsonObject ? parsed.getAsJsonObject() : null;
      if (json == null) {
        runtimeFilingInfo = null;
      } else {
        runtimeFilingInfo = new RuntimeFilingInfo(INSTANCE.string(json, "icpNumber"), INSTANCE.string(json, "icpEntityName"));
        if (runtimeFilingInfo.getIcpNumber() == null) {
          runtimeFilingInfo = null;
        }
      }
      result = runtimeFilingInfo;
    } catch (Throwable e) {
      result = ResultKt.createFailure(e);
    }
    return (RuntimeFilingInfo) (result instanceof Failure ? null : result);
  }

  /**
   * Returns null for a null or empty bundle id; a null or empty environment defaults to "release",
   * so load(id, null) and load(id, "release") read the same key.
   */
  private final String keyFor(String gameBundleId, String runtimeEnvironment) {
    String bundleId;
    String environment;
    if (gameBundleId != null && gameBundleId.length() > 0) {
        bundleId = gameBundleId;
    } else {
        bundleId = null;
    }
    if (bundleId == null) {
      return null;
    }
    if (runtimeEnvironment != null && runtimeEnvironment.length() > 0) {
        environment = runtimeEnvironment;
    } else {
        environment = null;
    }
    if (environment == null) {
      environment = "release";
    }
    return CommonUtils.concatFour(KEY_PREFIX, environment, "_", bundleId);
  }

  /**
   * Trims the value; null, empty or whitespace-only input gives null, and " A1 " becomes "A1".
   */
  private final String normalize(String value) {
    if (value != null) {
      String strNormalize = StringsKt.trim(value).toString();
      if (strNormalize != null && strNormalize.length() > 0) {
        return strNormalize;
      }
    }
    return null;
  }

  /**
   * JSON null or a missing key gives null; a value getAsString rejects, such as a nested object,
   * is caught and also gives null, while a number like 123 becomes "123".
   */
  private final String string(JsonObject json, String key) {
    Object value;
    try {
        JsonElement element = json.get(key);
        if (element instanceof JsonNull) {
            element = null;
        }
        if (element != null) {
            String text = element.getAsString();
            value = text != null ? INSTANCE.normalize(text) : null;
        } else {
            value = null;
        }
    } catch (Throwable th) {
        value = ResultKt.createFailure(th);
    }
    return (String) (value instanceof Failure ? null : value);
  }
}
