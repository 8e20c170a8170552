/*
 * Turns "@lite-ref:" references in analytics JSON payloads into UUID-form event ids. createEventId
 * opens a context with a random 32-hex key and its own random HMAC-SHA256 key. It keeps at most
 * four contexts in insertion order and reports the unreported ids of any context it drops.
 * resolveRef splits a reference into a context key and a sequence number, then rebuilds the id by
 * HMACing that number, so an id resolves only while its context lives under the same session key.
 * The payload rewriters return new JSON objects rather than editing their inputs.
 */
package unnamed;

import java.nio.ByteBuffer;
import java.nio.charset.StandardCharsets;
import java.security.GeneralSecurityException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.TreeMap;
import java.util.UUID;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public final class AnalyticsEventLinker {
  /**
   * Cap on contextsByKey; createEventId drops the oldest context once this many exist.
   */
  private static final int MAX_CONTEXTS = 4;
  /**
   * Fields under "ctx" and under each stain_stack entry's "page_ctx" that may hold a reference.
   */
  public static final String[] PAGE_VISIT_ID_KEYS = { "page_visit_id" };
  /**
   * Fields under "args" whose reference values resolveRefsInPayload replaces with event ids.
   */
  public static final String[] PARENT_REF_KEYS = {
      "parent_event_id",
      "view_log_id",
      "host_page_visit_id",
      "related_page_visit_id",
      "source_page_visit_id",
      "entry_page_visit_id",
      "previous_page_visit_id",
      "from_page_visit_id",
      "to_page_visit_id",
  };
  public static final String[] EVENT_REF_KEYS = { "view_log_id", "event_id" };
  /**
   * Lowercase only, matching the a-f range parseRefSequence accepts in context keys.
   */
  public static final char[] HEX_DIGITS = "0123456789abcdef".toCharArray();
  /**
   * Session that owns the current contexts; null after reset. resolveRef finds nothing for any
   * other session.
   */
  public String sessionKey;
  public final SecureRandom random = new SecureRandom();
  /**
   * Maps context key to CacheTracker. Insertion order makes the first key the oldest context for
   * eviction.
   */
  public final LinkedHashMap contextsByKey = new LinkedHashMap();

  // Returns FALSE when a context has already seen the id, TRUE when a context still holds it as active,
  // and null when no context knows it.
  public final Boolean isActiveEvent(String eventId) {
    if (eventId != null && !eventId.isEmpty()) {
      // Trackers are checked oldest first, and the first one that knows the id decides. Within one
      // tracker, a seen or recent id wins over a pinned one.
      Iterator iterator = contextsByKey.values().iterator();
      while (iterator.hasNext()) {
        CacheTracker tracker = (CacheTracker)iterator.next();
        if (tracker.seenKeys.contains(eventId) || tracker.recentKeys.contains(eventId)) {
          return Boolean.FALSE;
        }
        if (tracker.pinnedKeys.contains(eventId)) {
          return Boolean.TRUE;
        }
      }
    }
    return null;
  }

  /**
   * sessionKey must be non-null. A different session clears every context without reporting its
   * ids.
   */
  public final String createEventId(LinkedHashSet evictedKeys, String sessionKey) { if (!sessionKey.equals(this.sessionKey)) reset();
  this.sessionKey = sessionKey;
  // Sixteen random bytes become 32 hex chars, high nibble first: byte 0xA3 gives 10 then 3, so
  // "a3".
  byte[] keyBytes = new byte[16];
  Object result = null;
    // Draws again if the key collides with a live context key.
    do {
      this.random.nextBytes(keyBytes);
      StringBuilder hex = new StringBuilder(32);
      for (byte b : keyBytes) hex.append(AnalyticsEventLinker.HEX_DIGITS[(b & 255) >>> 4]).append(AnalyticsEventLinker.HEX_DIGITS[b & 0xf]);
      result = hex.toString();
    }
    while (contextsByKey.containsKey(result));
    // Keep at most MAX_CONTEXTS contexts; the oldest one reports its unreported ids when dropped.
    if (contextsByKey.size() == MAX_CONTEXTS) {
      Iterator iterator = contextsByKey.keySet().iterator();
      CacheTracker tracker = (CacheTracker)contextsByKey.remove(iterator.next());
      if (tracker != null) {
        TreeMap tags = tracker.tagsByStamp;
        TreeMap entriesByKey = tracker.entriesByKey;
        TreeMap entriesByStamp = tracker.entriesByStamp;
        // Stamp-indexed entries lose their handle and are marked dirty. Only entries not yet
        // loaded go into evictedKeys.
        for (Object value : entriesByStamp.values()) {
          ByteResource entry = (ByteResource)value;
          entry.handle = null;
          entry.dirty = true;
          if (!entry.loaded) {
            tracker.recordEvictedKey(evictedKeys, entry.name);
          }
        }
        entriesByStamp.clear();
        // Key-indexed entries follow the same not-loaded rule.
        for (Object value : entriesByKey.values()) {
          ByteResource entry = (ByteResource)value;
          if (!entry.loaded) {
            tracker.recordEvictedKey(evictedKeys, entry.name);
          }
        }
        entriesByKey.clear();
        // Every parent id tagged by resolveAndRecordParent is reported, whatever its state.
        Iterator tagIterator = tags.values().iterator();
        while (tagIterator.hasNext()) {
          tracker.recordEvictedKey(evictedKeys, (String)tagIterator.next());
        }
        tags.clear();
      }
    }
    // A fresh key per context means its ids can be rebuilt only while this tracker is held.
    byte[] macKey = new byte[16];
    random.nextBytes(macKey);
    Mac mac;
    try {
      mac = Mac.getInstance("HmacSHA256");
      mac.init(new SecretKeySpec(macKey, "HmacSHA256"));
    } catch (GeneralSecurityException exception) {
      throw new IllegalStateException("HMAC-SHA256 required for analytics event IDs", exception);
    }
    contextsByKey.put(result, new CacheTracker(mac));
    // This key is the 32-hex segment resolveRef later reads from a reference.
    return (String)result;
  }
  /**
   * Returns previous unchanged unless its args.parent_event_id must go. That happens when object's
   * own reference resolves to that same id but is evicted, or when some context lists the id in
   * seenKeys or recentKeys. In either case it returns a copy without the field and with
   * parent_link_kind "unknown".
   */
  public final JSONObject dropStaleParentLink(String sessionKey, JSONObject object, JSONObject previous) throws AnalyticsException {
  JSONObject args = previous.optJSONObject("args");
  if (args != null) {
    String parentId = args.optString("parent_event_id");
    if (!parentId.isEmpty()) {
      JSONObject objectArgs = object == null ? null : object.optJSONObject("args");
      String objectRef = objectArgs == null ? null : extractValidRef(objectArgs.opt("parent_event_id"));
      boolean dropLink = false;
      if (objectRef != null) {
      // For an unknown context or a different session, resolveRef throws STALE_CONTEXT, and that
      // exception leaves this method.
      ResolvedEventRef ref = resolveRef(sessionKey, objectRef);
      if (parentId.equals(ref.eventId)) {
      dropLink = ref.isEvicted();
      }
      }
      if (!dropLink) {
      Iterator iterator = contextsByKey.values().iterator();
      while (iterator.hasNext()) {
      CacheTracker tracker = (CacheTracker)iterator.next();
      if (tracker.seenKeys.contains(parentId) || tracker.recentKeys.contains(parentId)) {
      dropLink = true;
      break;
      }
      }
      }
      if (dropLink) {
      try {
      JSONObject newArgs = new JSONObject();
      Iterator keys = args.keys();
      while (keys.hasNext()) {
      String key = (String)keys.next();
      newArgs.put(key, args.opt(key));
      }
      newArgs.remove("parent_event_id");
      newArgs.put("parent_link_kind", (Object)"unknown");
      // Only previous and its args are new objects; nested values are shared with the input.
      return copyJson(previous).put("args", (Object)newArgs);
      } catch (JSONException jsonexception) {
      throw new AnalyticsException("INVALID_PAYLOAD");
      }
      }
    }
  }
  return previous;
}
  /**
   * The leading '1' or '0' keeps synced and unsynced copies apart. For example, {"b":1,"a":"x"}
   * synced hashes the text 1{"a":"x","b":1}.
   */
  public static byte[] computeReplayDigest(JSONObject payload, boolean isSynced) throws AnalyticsException {
    try {
      StringBuilder stringbuilder = new StringBuilder();
      stringbuilder.append(isSynced ? '1' : '0');
      appendCanonicalJson(stringbuilder, payload);
      return MessageDigest.getInstance("SHA-256").digest(stringbuilder.toString().getBytes(StandardCharsets.UTF_8));
    } catch (JSONException exception) {
      throw new AnalyticsException("INVALID_PAYLOAD");
    } catch (NoSuchAlgorithmException exception) {
      throw new IllegalStateException("SHA-256 required for analytics replay", exception);
    }
  }

  // Writes the value with object keys sorted so equal payloads always give the same text.
  public static void appendCanonicalJson(StringBuilder builder, Object payload) throws JSONException {
    if (payload instanceof JSONObject) {
      JSONObject object = (JSONObject)payload;
      ArrayList keys = new ArrayList(object.length());
      for (Iterator iterator = object.keys(); iterator.hasNext(); keys.add((String)iterator.next())) {
      }
      Collections.sort(keys);
      builder.append('{');
      boolean first = true;
      for (Iterator keyIterator = keys.iterator(); keyIterator.hasNext(); ) {
      String key = (String)keyIterator.next();
      if (!first) {
      builder.append(',');
      }
      builder.append(JSONObject.quote(key)).append(':');
      appendCanonicalJson(builder, object.opt(key));
      first = false;
      }
      builder.append('}');
    } else if (payload instanceof JSONArray) {
      JSONArray jsonarray = (JSONArray)payload;
      builder.append('[');
      // Array order is kept; only object keys are sorted.
      for (int i = 0; i < jsonarray.length(); i++) {
      if (i > 0) {
      builder.append(',');
      }
      appendCanonicalJson(builder, jsonarray.opt(i));
      }
      builder.append(']');
    } else if (payload instanceof String) {
      builder.append(JSONObject.quote((String)payload));
    } else if (payload instanceof Number) {
      builder.append(JSONObject.numberToString((Number)payload));
    } else {
      // Booleans and JSONObject.NULL fall through to toString; a Java null also writes null.
      builder.append(payload == null ? "null" : payload.toString());
    }
  }

  /**
   * Non-strings, and strings that parseRefSequence rejects, give null.
   */
  public static String extractValidRef(Object value) {
    return value instanceof String && parseRefSequence((String)value) != 0 ? (String)value : null;
  }

  /**
   * One-level copy: the map is new, but each value is the same object as in source.
   */
  public static JSONObject copyJson(JSONObject source) throws JSONException {
    JSONObject copy = new JSONObject();
    Iterator iterator = source.keys();
    while (iterator.hasNext()) {
      String key = (String)iterator.next();
      copy.put(key, source.opt(key));
    }
    return copy;
  }

  // A reference looks like "@lite-ref:" + 32 hex digits of the context key + ":" + a positive decimal sequence.
  public static int parseRefSequence(String value) {
    // The prefix is 10 chars, so the key fills indexes 10..41, ':' sits at 42 and the digits start
    // at 43. Lengths 44..53 allow one to ten digits, and a leading zero is refused. For example,
    // the prefix plus 32 hex digits plus ":17" is 46 chars and yields 17.
    if (!value.startsWith("@lite-ref:") || value.length() <= 43 || value.length() > 53 || value.charAt(42) != ':' || value.charAt(43) == '0') {
      return 0;
    } else {
      for (int i = 10; i < 42; i++) {
      char c = value.charAt(i);
      if ((c < '0' || c > '9') && (c < 'a' || c > 'f')) {
      return 0;
      }
      }
      // Ten digits always fit in a long. A value above Integer.MAX_VALUE, such as 9999999999,
      // returns 0, so 0 marks every failure.
      long value_final = 0L;
      for (int i = 43; i < value.length(); i++) {
      char c = value.charAt(i);
      if (c < '0' || c > '9') {
        return 0;
      }
      value_final = value_final * 10L + (long)c - 48L;
      }
      return value_final > 2147483647L ? 0 : (int)value_final;
    }
  }

  /**
   * The same Mac key and stamp always give the same id; doFinal also resets the Mac for its next
   * use.
   */
  public static String deriveEventId(Mac hmac, int stamp) {
    byte[] digest = hmac.doFinal(CodeUtils.concatInt("lite.analytics.event.v1:", stamp).getBytes(StandardCharsets.UTF_8));
    // Sets the version nibble to 4 and the variant bits to 10, so the first 16 of the 32 digest
    // bytes form a version-4 UUID.
    digest[6] = (byte)(digest[6] & 0xf | 0x40);
    digest[8] = (byte)(digest[8] & 0x3f | 0x80);
    ByteBuffer buffer = ByteBuffer.wrap(digest);
    return new UUID(buffer.getLong(), buffer.getLong()).toString();
  }

  /**
   * Returns the parent id only for a valid reference whose context is live and that is neither
   * stale nor evicted; otherwise returns null.
   */
  public final String resolveAndRecordParent(String sessionKey, JSONObject payload) throws AnalyticsException {
    JSONObject args = payload == null ? null : payload.optJSONObject("args");
    String parentRef = args == null ? null : extractValidRef(args.opt("parent_event_id"));
    if (parentRef == null) return null;
    ResolvedEventRef ref;
    try {
      ref = resolveRef(sessionKey, parentRef);
    } catch (AnalyticsException exception) {
      // parentRef is already a valid reference, so the only failure left is a stale context.
      return null;
    }
    String eventId = (String)ref.eventId;
    if (ref.isStale() || ref.isEvicted()) return null;
    ((CacheTracker)ref.tracker).tagsByStamp.put(ref.stamp, eventId);
    return eventId;
  }

  /**
   * Resolves ctx, then args, then the stain_stack entries. A prefixed field that is malformed, or
   * whose context is gone, raises AnalyticsException.
   */
  public final JSONObject resolveRefsInPayload(String sessionKey, JSONObject payload) throws AnalyticsException {
    if (payload == null) return null;
    try {
      JSONObject resolved = resolveRefFields(sessionKey, resolveRefFields(sessionKey, payload, "ctx", AnalyticsEventLinker.PAGE_VISIT_ID_KEYS), "args", AnalyticsEventLinker.PARENT_REF_KEYS);
      JSONArray stack = resolved.optJSONArray("stain_stack");
      // Stacks longer than ten entries pass through unresolved.
      if (stack != null && stack.length() <= 10) {
      JSONArray newStack = null;
      for (int i = 0; i < stack.length(); i++) {
        JSONObject entry = stack.optJSONObject(i);
        if (entry != null) {
          JSONObject resolvedEntry = resolveRefFields(sessionKey, resolveRefFields(sessionKey, entry, "page_ctx", AnalyticsEventLinker.PAGE_VISIT_ID_KEYS), "object_extra", AnalyticsEventLinker.EVENT_REF_KEYS);
          // resolveRefFields returns its own input when nothing changed, so identity shows a
          // rewrite.
          if (resolvedEntry != entry) {
            // The new stack is built only on the first change, as a full copy that is then
            // replaced by index.
            if (newStack == null) {
              newStack = new JSONArray();
              for (int j = 0; j < stack.length(); j++) {
                newStack.put(stack.opt(j));
              }
            }
            newStack.put(i, resolvedEntry);
          }
        }
      }
      if (newStack != null) return copyJson(resolved).put("stain_stack", newStack);
      }
      return resolved;
  } catch (JSONException exception) {throw new AnalyticsException("INVALID_PAYLOAD");
    }
  }

  /**
   * payload must be non-null. stain_link_version is always set to 1. parent_event_id becomes the
   * resolved id with kind "trigger" if it resolves and is not evicted; otherwise it is removed and
   * the kind stays "unknown".
   */
  public final JSONObject rewriteLaunchResultV2(String sessionKey, JSONObject payload) throws AnalyticsException {
    if (!"mini_app_launch_result_v2".equals(payload.optString("action"))) return payload;
    
    JSONObject args = payload.optJSONObject("args");
    if (args == null) return payload;
    try {
	JSONObject newArgs = copyJson(args);
      newArgs.remove("parent_event_id");
      newArgs.put("stain_link_version", 1);
      newArgs.put("parent_link_kind", (Object)"unknown");
  // Read from the original args, because newArgs has already lost the field.
  String parentRef = extractValidRef(args.opt("parent_event_id"));
	if (parentRef != null) {
	// parentRef already passed parseRefSequence, so a caught failure means the context is gone and
	// the link stays unknown.
	try {
	  ResolvedEventRef ref = resolveRef(sessionKey, parentRef);
	if (!ref.isEvicted()) {
	newArgs.put("parent_event_id", (String)ref.eventId);
	newArgs.put("parent_link_kind", (Object)"trigger");
	}} catch (AnalyticsException exception) {
	}
	}
    return copyJson(payload).put("args", (Object)newArgs);
    } catch (JSONException exception) {
	throw new AnalyticsException("INVALID_PAYLOAD");
    }
  }

  /**
   * Rewrites only String fields that start with the prefix. It returns payload itself when none
   * do.
   */
  public final JSONObject resolveRefFields(String sessionKey, JSONObject payload, String key, String[] fields) throws JSONException, AnalyticsException {
  JSONObject section = payload.optJSONObject(key);
  if (section == null) return payload;
    JSONObject newSection = null;
    for (int i = 0; i < fields.length; i++) {
      Object value = section.opt(fields[i]);
      if (value instanceof String && ((String)value).startsWith("@lite-ref:")) {
        if (newSection == null) newSection = copyJson(section);
        // A prefixed but malformed value throws INVALID_PAYLOAD instead of being kept.
        newSection.put(fields[i], (String)resolveRef(sessionKey, (String)value).eventId);
      }
    }
    return newSection == null ? payload : copyJson(payload).put(key, (Object)newSection);
  }

  public final ResolvedEventRef resolveRef(String sessionKey, String ref) throws AnalyticsException {
  int stamp = parseRefSequence(ref);
  if (stamp == 0) throw new AnalyticsException("INVALID_PAYLOAD");
  String contextKey = ref.substring("@lite-ref:".length(), 42);
  Object tracker = null;
  // A different session finds nothing, so its references report STALE_CONTEXT even when the key
  // exists.
  if (sessionKey.equals(this.sessionKey)) tracker = this.contextsByKey.get(contextKey);
  if (tracker == null) throw new AnalyticsException("STALE_CONTEXT");
  return new ResolvedEventRef((CacheTracker) tracker, stamp, deriveEventId(((CacheTracker) tracker).mac, stamp));
}

  /**
   * Drops contexts without reporting their ids.
   */
  public final void reset() {
    contextsByKey.clear();
    sessionKey = null;
  }

}
