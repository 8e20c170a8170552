/*
 * Turns each AppHost account call (login, SMS code, phone verification, current user, logout, and
 * profile read and update) into a JSONObject, and returns caught ApiException2 failures as
 * errorResponse payloads instead of rethrowing them. Inputs are first checked through
 * AccountCore.encodeFieldLengths and AccountCore.input, and a nonzero plan[0] ends the call with a
 * fixed error before the host is contacted. User data from the host passes through toMap, then
 * normalizeMap (which rebuilds it via AccountCore.buildUserInfo), and is placed under a "user"
 * key. errorResponse asks AccountCore.failure for the message kind, retry time and next step, and
 * builds the error payload from them.
 */
package com.taptap.lite.host;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import unnamed.ApiException2;
import unnamed.AtomSizeInfo;
import unnamed.CodeUtils;
import unnamed.ErrorKinds;

/**
 * Wraps AppHost account calls as JSON payloads. ApiException2 never escapes a public entry; it
 * becomes errorResponse output.
 */
public final class AccountBridge {
  /**
   * Performs the real account operations; every public entry delegates to it after any local
   * validation.
   */
  public final AppHost host;
  public final Object lock = new Object();
  public boolean busy;

  public AccountBridge(AppHost hostRef) {
    host = hostRef;
  }

  /**
   * Moves the host's "profile" object to a normalized "user" entry. "profile" is removed even when
   * it is absent or not an object, so the result never carries it. A JSONException while
   * rebuilding becomes a fixed error.
   */
  public final JSONObject login(LinkedHashMap<String, Object> payload) {
    try {
      JSONObject result = host.login(payload);
      JSONObject user = result.optJSONObject("profile");
      result.remove("profile");
      if (user != null) {
        result.put("user", toJsonObject(normalizeMap(toMap(user))));
      }
      return result;
    } catch (ApiException2 error) {
      return errorResponse(error);
    } catch (JSONException error) {
      return errorResponse(new ApiException2("\u767b\u5f55\u8fd4\u56de\u65e0\u6548"));
    }
  }

  /**
   * Validates the phone with input operation 1 before sending. A native failure throws inside the
   * try and is caught just below, so it yields the same error as a rejected number. On success the
   * response always has "user" set to null, plus "retryAtMs" when the native retry step picks a
   * time.
   */
  public final JSONObject sendSmsCode(LinkedHashMap<String, Object> payload) {
    String phone = AccountCore.toStringValue(payload.get("phone"));
    // Gives "+86" or null; see countryCodeOf.
    String countryCode = countryCodeOf(payload.get("countryCode"));
    try {
      int[] lengths = AccountCore.encodeFieldLengths(phone, null, null, null);
      AccountCore.ensureLoaded();
      // plan[0] nonzero means the input was rejected; updateProfile also reads plan[1].
      int[] plan = new int[2];
      if (AccountCore.input(1, lengths, countryCode, phone, null, plan) != 0)
        throw new ApiException2("\u8d26\u53f7\u670d\u52a1\u6682\u4e0d\u53ef\u7528\uff0c\u8bf7\u7a0d\u540e\u91cd\u8bd5");
      if (plan[0] != 0) return errorResponse(new ApiException2("\u8bf7\u8f93\u5165\u6b63\u786e\u7684\u624b\u673a\u53f7"));
    } catch (ApiException2 error) {
      return errorResponse(new ApiException2("\u8bf7\u8f93\u5165\u6b63\u786e\u7684\u624b\u673a\u53f7"));
    }
    try {
      JSONObject result = host.sendSmsCode(phone, countryCode);
      Map<String, Object> updates = new LinkedHashMap<>();
      updates.put("user", null);
      // When retry_after cannot be read, retry is told it is absent and receives 0, together with
      // the current time in milliseconds.
      Integer retryAfter = AccountCore.toInteger(result.opt("retry_after"));
      AccountCore.ensureLoaded();
      int[] chosen = new int[1];
      long[] retryAt = new long[1];
      if (AccountCore.retry(
              retryAfter != null,
              retryAfter == null ? 0L : retryAfter,
              System.currentTimeMillis(),
              chosen,
              retryAt)
          != 0) throw new ApiException2("\u8d26\u53f7\u670d\u52a1\u6682\u4e0d\u53ef\u7528\uff0c\u8bf7\u7a0d\u540e\u91cd\u8bd5");
      // chosen[0] of 1 means retryAt[0] holds the next allowed time; any other value leaves
      // retryAtMs out.
      Long nextAllowedAt = chosen[0] == 1 ? retryAt[0] : null;
      if (nextAllowedAt != null) updates.put("retryAtMs", nextAllowedAt);
      return toJsonObject(updates);
    } catch (ApiException2 error) {
      return errorResponse(error);
    }
  }

  /**
   * Uses the same two-stage pattern as sendSmsCode, with input operation 2, which also receives
   * the code. The host result is normalized and wrapped under "user".
   */
  public final JSONObject verifyPhoneCode(LinkedHashMap<String, Object> payload) {
    String phone = AccountCore.toStringValue(payload.get("phone"));
    String countryCode = countryCodeOf(payload.get("countryCode"));
    String code = AccountCore.toStringValue(payload.get("code"));
    try {
      int[] lengths = AccountCore.encodeFieldLengths(phone, code, null, null);
      AccountCore.ensureLoaded();
      int[] plan = new int[2];
      if (AccountCore.input(2, lengths, countryCode, phone, code, plan) != 0)
        throw new ApiException2("\u8d26\u53f7\u670d\u52a1\u6682\u4e0d\u53ef\u7528\uff0c\u8bf7\u7a0d\u540e\u91cd\u8bd5");
      if (plan[0] != 0)
        return errorResponse(new ApiException2("\u8bf7\u8f93\u5165\u6b63\u786e\u7684\u624b\u673a\u53f7\u548c\u9a8c\u8bc1\u7801"));
    } catch (ApiException2 error) {
      return errorResponse(new ApiException2("\u8bf7\u8f93\u5165\u6b63\u786e\u7684\u624b\u673a\u53f7\u548c\u9a8c\u8bc1\u7801"));
    }
    try {
      return wrapUser(normalizeMap(toMap(host.verifyPhoneCode(phone, countryCode, code))));
    } catch (ApiException2 error) {
      return errorResponse(error);
    }
  }

  public final JSONObject getCurrentUser() {
    try {
      JSONObject user = host.getCurrentUser(null);
      // When no user is signed in, the result is {"user": null} rather than an error.
      if (user == null) {
        Map<String, Object> noUser = new LinkedHashMap<>();
        noUser.put("user", null);
        return toJsonObject(noUser);
      }
      return wrapUser(normalizeMap(toMap(user)));
    } catch (ApiException2 error) {
      return errorResponse(error);
    }
  }

  public final JSONObject logout() {
    try {
      host.logout();
      Map<String, Object> result = new LinkedHashMap<>();
      result.put("user", null);
      return toJsonObject(result);
    } catch (ApiException2 error) {
      return errorResponse(error);
    }
  }

  /**
   * Accepts the host result only when needsRefresh is a Boolean and profile is absent, JSON null
   * or an object; any other shape becomes a fixed error. For example, {"profile": null,
   * "needsRefresh": true} yields user null and needsRefresh true.
   */
  public final JSONObject getProfile() {
    try {
      JSONObject result = host.getProfile();
      Object user = result.opt("profile");
      Object refresh = result.opt("needsRefresh");
      boolean noUser = user == null || user == JSONObject.NULL;
      if (!(refresh instanceof Boolean) || (!noUser && !(user instanceof JSONObject)))
        return errorResponse(new ApiException2("\u8d26\u53f7\u8d44\u6599\u6682\u4e0d\u53ef\u7528\uff0c\u8bf7\u7a0d\u540e\u91cd\u8bd5"));
      LinkedHashMap<String, Object> response = new LinkedHashMap<>();
      JSONObject userObject = noUser ? null : (JSONObject) user;
      response.put("user", userObject == null ? null : normalizeMap(toMap(userObject)));
      response.put("needsRefresh", refresh);
      return toJsonObject(response);
    } catch (ApiException2 error) {
      return errorResponse(error);
    }
  }

  /**
   * Checks nickname and the patch's "intro" value with input operation 3. A native failure and
   * plan[0] nonzero both produce the same format error.
   */
  public final JSONObject updateProfile(LinkedHashMap<String, Object> patch) {
    String nickname = AccountCore.toStringValue(patch.get("nickname"));
    String bio = AccountCore.toStringValue(patch.get("intro"));
    int[] plan;
    try {
      int[] lengths = AccountCore.encodeFieldLengths(null, null, nickname, bio);
      AccountCore.ensureLoaded();
      plan = new int[2];
      if (AccountCore.input(3, lengths, null, null, null, plan) != 0)
        throw new ApiException2("\u8d26\u53f7\u670d\u52a1\u6682\u4e0d\u53ef\u7528\uff0c\u8bf7\u7a0d\u540e\u91cd\u8bd5");
    } catch (ApiException2 error) {
      return errorResponse(new ApiException2("资料格式不正确"));
    }
    if (plan[0] != 0) return errorResponse(new ApiException2("资料格式不正确"));
    try {
      // A nonzero plan[1] sends a single space as the bio instead of the given text.
      return wrapUser(
          normalizeMap(
              toMap(host.updateProfile(nickname, plan[1] != 0 ? " " : bio))));
    } catch (ApiException2 error) {
      return errorResponse(error);
    }
  }

  // Builds the error payload; the native core decides which message, retry time and next step apply.
  public static JSONObject errorResponse(ApiException2 error) {
    String reasonCode = error.reasonCode;
    long now = System.currentTimeMillis();
    AccountCore.ensureLoaded();
    // Kinds 2, 3 and 4 become flag values 2, 3 and 1, and any other kind becomes 0. For example,
    // kind 4 puts 1 in flags[1].
    int kind = ErrorKinds.of(error.code);
    // Slot 0 is 0 and slot 2 is 1. Slot 1 carries the mapped kind. Slots 3 to 6 mark an empty or
    // null message, a present subCode, a present reasonCode, and an empty reasonCode.
    int[] flags =
        new int[] {
          0,
          kind == 2
              ? 2
              : kind == 3 ? 3 : kind == 4 ? 1 : 0,
          1,
          error.getMessage() == null || error.getMessage().isEmpty() ? 1 : 0,
          error.subCode == null ? 0 : 1,
          reasonCode == null ? 0 : 1,
          reasonCode != null && reasonCode.isEmpty() ? 1 : 0
        };
    int[] outcome = new int[3];
    long[] retryAt = new long[1];
    // A nonzero status from failure falls back to all-zero outcome values instead of using the
    // partly filled arrays.
    AtomSizeInfo response =
        AccountCore.failure(
            flags,
            now,
            error.subCode == null ? 0L : error.subCode,
            outcome,
            retryAt) == 0
            ? new AtomSizeInfo(outcome[0], outcome[1], retryAt[0])
            : new AtomSizeInfo(0, 0, 0L);
    Map<String, Object> result = new LinkedHashMap<>();
    // Type 1 selects one fixed message, type 2 passes the exception's own message through, and any
    // other value gives the default fixed message.
    switch (response.type) {
      case 1:
        result.put("error", "\u8bf7\u6c42\u5df2\u53d6\u6d88");
        break;
      case 2:
        result.put("error", error.getMessage());
        break;
      default:
        result.put("error", "\u8d26\u53f7\u670d\u52a1\u6682\u4e0d\u53ef\u7528\uff0c\u8bf7\u7a0d\u540e\u91cd\u8bd5");
        break;
    }
    // A zero retry time means none, so retryAtMs is only present when the core supplies a time.
    if (response.size != 0) result.put("retryAtMs", response.size);
    // 1 echoes the reason code, 2 asks for "captcha", and any other value adds no nextStep.
    switch (response.minHeaderSize) {
      case 1:
        // Passes the reason code through; a null one is written as JSON null.
        result.put("nextStep", reasonCode);
        break;
      case 2:
        result.put("nextStep", "captcha");
        break;
      default:
        break;
    }
    // reasonCode and resultAuthority are added only when the exception's own message is shown.
    if (response.type == 2) {
      String reason = error.detail;
      int statusCode = error.httpStatus;
      String override = error.requestId;
      // Order of precedence: the override (the requestId slot) wins, then code 4 forces
      // "secure_storage_failed", then an upstream code that passes validateRequestId is kept.
      // Otherwise a positive non-2xx status becomes "http_<status>" (e.g. 503 gives "http_503"),
      // and anything else leaves reason null so reasonCode is omitted.
      if (override == null) {
        if (error.code == 4) {
          reason = "secure_storage_failed";
        } else if (ApiException2.validateRequestId(reason) == null) {
          reason =
              statusCode > 0 && (statusCode < 200 || statusCode >= 300)
                  ? CodeUtils.concatInt("http_", statusCode)
                  : override;
        }
      } else {
        reason = override;
      }
      // An origin set on the exception is kept. Otherwise code 4 gives "local_persistence", any
      // positive HTTP status gives "service_verified", and the field is otherwise omitted.
      String authority = error.origin;
      if (authority == null) {
        if (error.code == 4) {
          authority = "local_persistence";
        } else if (statusCode > 0) {
          authority = "service_verified";
        }
      }
      if (reason != null) result.put("reasonCode", reason);
      if (authority != null) result.put("resultAuthority", authority);
    }
    return toJsonObject(result);
  }

  /**
   * Parses the output of AccountCore.buildUserInfo with new JSONObject(...) and converts it back
   * to a map. A JSONException there is rethrown as ApiException2 with the default message.
   */
  public static LinkedHashMap<String, Object> normalizeMap(LinkedHashMap<String, Object> raw)
      throws ApiException2 {
    try {
      return toMap(new JSONObject(AccountCore.buildUserInfo(raw)));
    } catch (JSONException error) {
      throw new ApiException2("\u8d26\u53f7\u670d\u52a1\u6682\u4e0d\u53ef\u7528\uff0c\u8bf7\u7a0d\u540e\u91cd\u8bd5");
    }
  }

  public static JSONObject wrapUser(LinkedHashMap<String, Object> user) {
    Map<String, Object> response = new LinkedHashMap<>();
    response.put("user", user);
    return toJsonObject(response);
  }

  /**
   * A non-string gives null. A string yields "+86", whatever its text, only when countryCode
   * returns 0 and sets code[0] to 1; every other case returns null.
   */
  public static String countryCodeOf(Object value) {
    if (!(value instanceof String)) return null;
    String areaCode = (String) value;
    AccountCore.ensureLoaded();
    int[] code = new int[1];
    return AccountCore.countryCode(areaCode, code) == 0 && code[0] == 1 ? "+86" : null;
  }

  /**
   * Feeds certification three inputs: is_certified equal to Boolean.TRUE, idcard with at least one
   * item per countItems, and the teenStatus of is_teen. A null profile passes null to each helper.
   * Group 1 maps to "adult" and 2 to "minor"; a failed call or any other group gives "unverified".
   */
  public static String getAgeGroup(LinkedHashMap<String, Object> profile) {
    AccountCore.ensureLoaded();
    int[] group = new int[1];
    if (AccountCore.certification(
            Boolean.TRUE.equals(profile == null ? null : profile.get("is_certified")) ? 1 : 0,
            AccountCore.countItems(profile == null ? null : profile.get("idcard")) > 0 ? 1 : 0,
            AccountCore.teenStatus(profile == null ? null : profile.get("is_teen")),
            group,
            null) == 0) {
      if (group[0] == 1) return "adult";
      if (group[0] == 2) return "minor";
    }
    return "unverified";
  }

  /**
   * Copies keys in the JSONObject's iteration order into a LinkedHashMap, recursing through
   * unwrapJson. A null input yields null.
   */
  public static LinkedHashMap<String, Object> toMap(JSONObject json) {
    if (json == null) return null;
    LinkedHashMap<String, Object> result = new LinkedHashMap<>();
    Iterator<String> keys = json.keys();
    while (keys.hasNext()) {
      String key = keys.next();
      result.put(key, unwrapJson(json.opt(key)));
    }
    return result;
  }

  /**
   * Nested objects become maps and arrays become ArrayLists of converted items; JSONObject.NULL
   * becomes a plain null.
   */
  public static Object unwrapJson(Object value) {
    if (value instanceof JSONObject) return toMap((JSONObject) value);
    if (value instanceof JSONArray) {
      JSONArray array = (JSONArray) value;
      ArrayList<Object> items = new ArrayList<>(array.length());
      for (int index = 0; index < array.length(); index++) items.add(unwrapJson(array.opt(index)));
      return items;
    }
    return value == JSONObject.NULL ? null : value;
  }

  /**
   * Reverses toMap. Null values become JSONObject.NULL so the key stays in the output, and other
   * values go through JSONObject.wrap. An entry whose put throws is skipped while the rest are
   * kept.
   */
  public static JSONObject toJsonObject(Map<String, Object> values) {
    JSONObject result = new JSONObject();
    for (Map.Entry<String, Object> entry : values.entrySet()) {
      try {
        result.put(
            entry.getKey(),
            entry.getValue() == null ? JSONObject.NULL : JSONObject.wrap(entry.getValue()));
      } catch (JSONException ignored) {
      }
    }
    return result;
  }
}
