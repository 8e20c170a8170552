/*
 * Shared helpers for cloud archive operations. SCOPES maps each listed CloudOperation to the
 * parameter names it takes, and KNOWN_ERROR_CODES lists the error codes these operations use. The
 * class also sanitizes failure messages, builds the failure for a cancelled operation, and parses
 * text through an adapter's delegate.
 */
package unnamed;

import java.util.Set;
import kotlin.Result.Failure;
import kotlin.collections.ArraysKt;

public abstract class CloudUtils {
   public static final Object SCOPES;
   public static final Set KNOWN_ERROR_CODES;

   static {
      // Each AdScope pairs an operation with its parameter names. GET_ARCHIVE_LIST takes no
      // parameters, so it gets the empty list.
      AdScope[] scopes = new AdScope[]{new AdScope(CloudOperation.CREATE_ARCHIVE, ArraysKt.asList(new String[]{"archiveMetaData", "archiveFilePath", "archiveCoverPath"})), new AdScope(CloudOperation.UPDATE_ARCHIVE, ArraysKt.asList(new String[]{"archiveUUID", "archiveMetaData", "archiveFilePath", "archiveCoverPath"})), new AdScope(CloudOperation.DELETE_ARCHIVE, CommonUtils2.singletonList2("archiveUUID")), new AdScope(CloudOperation.GET_ARCHIVE_LIST, Dispatcher2.EMPTY_LIST), new AdScope(CloudOperation.GET_ARCHIVE_DATA, ArraysKt.asList(new String[]{"archiveUUID", "archiveFileId", "targetFilePath"})), new AdScope(CloudOperation.GET_ARCHIVE_COVER, ArraysKt.asList(new String[]{"archiveUUID", "archiveFileId", "targetFilePath"}))};
      SCOPES = ArrayHelper.toMap(scopes);
      KNOWN_ERROR_CODES = ArrayUtils.setOf(new String[]{"sdk_error", "network_error", "server_error", "invalid_request", "access_denied", "forbidden", "not_found", "invalid_client", "invalid_time", "replay_attacks", "business_code_error", "cancelled"});
   }

   // Caps the message at 200 chars, replaces control characters with spaces and trims it.
   public static String sanitizeMessage(String message) {
      // A 300-char message gets a builder of capacity 200, and the loop stops after 200 appends. A
      // tab (9) or DEL (127) becomes a space, so "a\tb" turns into "a b".
      int length = message.length();
      int capacity;
      if (message.length() > 200) {
         capacity = 200;
      } else {
         capacity = length;
      }

      StringBuilder builder = new StringBuilder(capacity);
      int total = message.length();

      for(int i = 0; i < total; ++i) {
         char c = message.charAt(i);
         // The length check runs before each append, so the result never goes past 200 chars, even
         // before trimming.
         if (builder.length() >= 200) {
            break;
         }

         if (c < 32 || c == 127) {
            c = 32;
         }

         builder.append(c);
      }

      String trimmed = StringUtils.trim(builder.toString()).toString();
      String result = trimmed;
      // An empty message, or one made only of spaces and control characters, yields a fixed
      // fallback text instead of an empty string.
      if (trimmed.length() == 0) {
         result = "\u672a\u77e5\u9519\u8bef";
      }

      return result;
   }

   public static AdapterRefusedException cancelledFailure(CloudOperation operation) {
      // The failure carries the operation name followed by ":fail:cancelled", with "cancelled" as
      // its code, which is one of KNOWN_ERROR_CODES.
      return new AdapterRefusedException(null, operation.operationName.concat(":fail:cancelled"), "cancelled");
   }

   /**
    * Returns null for empty input, a null delegate, a parse that throws or yields a Failure, or an
    * empty parsed string. Otherwise it returns the parsed string.
    */
   public static String parseText(String text, BridgeAdapter adapter) {
      if (text.length() == 0) {
         return null;
      }

      Object parsed;
      try {
         TextParser parser = (TextParser)adapter.delegate;
         Object value;
         if (parser != null) {
            try {
               value = parser.parse(text);
            } catch (Throwable e) {
               value = CoreHelpers.failure(e);
            }
         } else {
            value = null;
         }

         // A parse result that is not a String makes this cast throw. The outer catch turns that
         // into a Failure, and so the method returns null.
         parsed = (String)(value instanceof Failure ? null : value);
      } catch (Throwable e) {
         parsed = CoreHelpers.failure(e);
      }

      String result = (String)(parsed instanceof Failure ? null : parsed);
      return result != null && result.length() > 0 ? result : null;
   }
}
