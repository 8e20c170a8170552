/*
 * Reads from the tap_mini_app table, run as a Function1 over an SQLiteConnection. Both modes
 * select the newest row for a mini app id and env, ordered by versionId and then packageId,
 * highest first. Each builds a TapMiniAppDbInfo from the row's columns, with the gameInfo text
 * turned into a GameInfo by the tracker's converter. Mode 0 also gathers related rows per mini app
 * id through the tracker and wraps them with the info in a MiniAppRecord; any other mode returns
 * the bare info. Both return null when no row matches, and close their statement in a finally
 * block.
 */
package unnamed;

import androidx.sqlite.SQLiteConnection;
import androidx.sqlite.SQLiteStatement;
import androidx.room.util.SQLiteStatementUtil;

import com.taptap.game.launcher.database.GameInfo;
import com.taptap.game.launcher.database.TapMiniAppDbInfo;

import java.util.ArrayList;
import kotlin.jvm.functions.Function1;

public final class MiniAppQuery implements Function1 {
   /**
    * Chooses the query shape: 0 builds a MiniAppRecord with relations, and any other value builds
    * a bare TapMiniAppDbInfo.
    */
   public final int mode;
   public final KeyTracker tracker;
   /**
    * May be null. It is then bound as SQL NULL, and since "miniAppId = NULL" is never true in SQL,
    * the query returns no row.
    */
   public final String miniAppId;
   /**
    * Bound as text in both modes without a null check.
    */
   public final String env;

   public MiniAppQuery(KeyTracker tracker, String miniAppId, String env, int mode) {
      this.mode = mode;
      this.tracker = tracker;
      this.miniAppId = miniAppId;
      this.env = env;
   }

   @Override
   public final Object invoke(Object input) {
      // Any throwable, checked or not, passes through rethrow unchanged, so callers see the
      // original exception rather than a wrapper.
      try {
         switch(this.mode) {
         case 0: {
            // Latest package of the mini app together with its related rows.
            KeyTracker tracker = this.tracker;
            String env = this.env;
            SQLiteConnection connection = (SQLiteConnection)input;
            SQLiteStatement statement = connection.prepare("\n        SELECT * FROM tap_mini_app\n        WHERE miniAppId = ? AND env = ?\n        ORDER BY versionId DESC, packageId DESC\n        LIMIT 1\n    ");
            String miniAppId = this.miniAppId;
            try {
               if (miniAppId == null) {
                  statement.bindNull(1);
               } else {
                  statement.bindText(1, miniAppId);
               }

               statement.bindText(2, env);
               // Column indexes are looked up by name once, before stepping. A column missing from
               // the result makes the lookup throw instead of reading a wrong column.
               int idColumn = SQLiteStatementUtil.getColumnIndexOrThrow(statement, "miniAppId");
               int versionIdColumn = SQLiteStatementUtil.getColumnIndexOrThrow(statement, "versionId");
               int envColumn = SQLiteStatementUtil.getColumnIndexOrThrow(statement, "env");
               int versionNameColumn = SQLiteStatementUtil.getColumnIndexOrThrow(statement, "versionName");
               int dirColumn = SQLiteStatementUtil.getColumnIndexOrThrow(statement, "dir");
               int tapAppIdColumn = SQLiteStatementUtil.getColumnIndexOrThrow(statement, "tapAppId");
               int minRuntimeColumn = SQLiteStatementUtil.getColumnIndexOrThrow(statement, "minRuntimeVersion");
               int packageIdColumn = SQLiteStatementUtil.getColumnIndexOrThrow(statement, "packageId");
               int gameTypeColumn = SQLiteStatementUtil.getColumnIndexOrThrow(statement, "gameType");
               int orientationColumn = SQLiteStatementUtil.getColumnIndexOrThrow(statement, "orientation");
               int gameInfoColumn = SQLiteStatementUtil.getColumnIndexOrThrow(statement, "gameInfo");
               int engineTypeColumn = SQLiteStatementUtil.getColumnIndexOrThrow(statement, "sceEngineType");
               // Keyed by mini app id. Every list here starts empty and is handed to
               // tracker.fetchRelations before a row is built.
               KeyedMap relations = new KeyedMap(0);
               Object result;
               // The first pass walks the rows only to register one list per distinct non-null id,
               // and the containsKey check skips duplicates. With LIMIT 1 it sees at most one row.
               while (true) {
                  boolean hasRow = statement.step();
                  // Clearing result on every pass leaves it null after the loop, so the method
                  // returns null unless the second pass finds a row.
                  result = null;
                  if (!hasRow) {
                     break;
                  }

                  if (!statement.isNull(idColumn)) {
                     result = statement.getText(idColumn);
                  }

                  if (result != null && !relations.containsKey(result)) {
                     relations.put(result, new ArrayList<>());
                  }
               }

               // Reset rewinds the same bound statement, so the second pass reads the row again
               // after the relations have been fetched.
               statement.reset();
               tracker.fetchRelations(connection, relations);
               if (statement.step()) {
                  String appId = statement.isNull(idColumn) ? null : statement.getText(idColumn);
                  // versionId and packageId are read with no null check and narrowed from long to
                  // int.
                  int versionId = (int)statement.getLong(versionIdColumn);
                  String rowEnv = statement.isNull(envColumn) ? null : statement.getText(envColumn);
                  String versionName = statement.isNull(versionNameColumn) ? null : statement.getText(versionNameColumn);
                  String dir = statement.isNull(dirColumn) ? null : statement.getText(dirColumn);
                  String tapAppId = statement.isNull(tapAppIdColumn) ? null : statement.getText(tapAppIdColumn);
                  String minRuntime = statement.isNull(minRuntimeColumn) ? null : statement.getText(minRuntimeColumn);
                  int packageId = (int)statement.getLong(packageIdColumn);
                  String gameType = statement.isNull(gameTypeColumn) ? null : statement.getText(gameTypeColumn);
                  String orientation = statement.isNull(orientationColumn) ? null : statement.getText(orientationColumn);
                  String gameInfoJson = statement.isNull(gameInfoColumn) ? null : statement.getText(gameInfoColumn);
                  // The gameInfo text, which may be null, goes through the tracker's converter to
                  // become a GameInfo.
                  GameInfo gameInfo = ((BridgeAdapter)tracker.converter).toGameInfo(gameInfoJson);
                  String engineType = statement.isNull(engineTypeColumn) ? null : statement.getText(engineTypeColumn);
                  TapMiniAppDbInfo info = new TapMiniAppDbInfo(appId, versionId, rowEnv, versionName, dir, tapAppId, minRuntime, packageId, gameType, orientation,
                        gameInfo, engineType);
                  // The id is read again to pick the relation list. The first pass registered
                  // every non-null id, so the lookup finds that row's list, while a null id gets a
                  // fresh empty list.
                  if (!statement.isNull(idColumn)) {
                     result = statement.getText(idColumn);
                  }

                  ArrayList list = result != null ? (ArrayList)relations.get(result) : new ArrayList<>();
                  result = new MiniAppRecord(info, list);
               }

               return result;
            } finally {
               statement.close();
            }
         }
         // Every mode other than 0 runs the same query once, with no relation pass, and returns
         // the TapMiniAppDbInfo directly.
         default: {
            KeyTracker tracker = this.tracker;
            String env = this.env;
            SQLiteStatement statement = ((SQLiteConnection)input)
                  .prepare("select * from tap_mini_app where miniAppId = ? and env = ? order by versionId desc, packageId desc limit 1");
            String miniAppId = this.miniAppId;
            Object result;
            try {
               if (miniAppId == null) {
                  statement.bindNull(1);
               } else {
                  statement.bindText(1, miniAppId);
               }

               statement.bindText(2, env);
               int idColumn = SQLiteStatementUtil.getColumnIndexOrThrow(statement, "miniAppId");
               int versionIdColumn = SQLiteStatementUtil.getColumnIndexOrThrow(statement, "versionId");
               int envColumn = SQLiteStatementUtil.getColumnIndexOrThrow(statement, "env");
               int versionNameColumn = SQLiteStatementUtil.getColumnIndexOrThrow(statement, "versionName");
               int dirColumn = SQLiteStatementUtil.getColumnIndexOrThrow(statement, "dir");
               int tapAppIdColumn = SQLiteStatementUtil.getColumnIndexOrThrow(statement, "tapAppId");
               int minRuntimeColumn = SQLiteStatementUtil.getColumnIndexOrThrow(statement, "minRuntimeVersion");
               int packageIdColumn = SQLiteStatementUtil.getColumnIndexOrThrow(statement, "packageId");
               int gameTypeColumn = SQLiteStatementUtil.getColumnIndexOrThrow(statement, "gameType");
               int orientationColumn = SQLiteStatementUtil.getColumnIndexOrThrow(statement, "orientation");
               int gameInfoColumn = SQLiteStatementUtil.getColumnIndexOrThrow(statement, "gameInfo");
               int engineTypeColumn = SQLiteStatementUtil.getColumnIndexOrThrow(statement, "sceEngineType");
               boolean hasRow = statement.step();
               String engineType = null;
               result = null;
               if (hasRow) {
                  String appId = statement.isNull(idColumn) ? null : statement.getText(idColumn);
                  int versionId = (int)statement.getLong(versionIdColumn);
                  String rowEnv = statement.isNull(envColumn) ? null : statement.getText(envColumn);
                  String versionName = statement.isNull(versionNameColumn) ? null : statement.getText(versionNameColumn);
                  String dir = statement.isNull(dirColumn) ? null : statement.getText(dirColumn);
                  String tapAppId = statement.isNull(tapAppIdColumn) ? null : statement.getText(tapAppIdColumn);
                  String minRuntime = statement.isNull(minRuntimeColumn) ? null : statement.getText(minRuntimeColumn);
                  int packageId = (int)statement.getLong(packageIdColumn);
                  String gameType = statement.isNull(gameTypeColumn) ? null : statement.getText(gameTypeColumn);
                  String orientation = statement.isNull(orientationColumn) ? null : statement.getText(orientationColumn);
                  String gameInfoJson = statement.isNull(gameInfoColumn) ? null : statement.getText(gameInfoColumn);
                  GameInfo gameInfo = ((BridgeAdapter)tracker.converter).toGameInfo(gameInfoJson);
                  // A NULL sceEngineType leaves engineType null, and result is replaced by the
                  // info object just below in either case.
                  if (!statement.isNull(engineTypeColumn)) {
                     engineType = statement.getText(engineTypeColumn);
                     result = engineType;
                  }

                  result = new TapMiniAppDbInfo(appId, versionId, rowEnv, versionName, dir, tapAppId, minRuntime, packageId, gameType, orientation, gameInfo, engineType);
               }
            } finally {
               statement.close();
            }

            // Still null here when the query matched no row.
            return result;
         }
         }
      } catch (Throwable thrown) {
         throw rethrow(thrown);
      }
   }

   // Rethrows checked exceptions without declaring them.
   private static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T {
      // The unchecked cast to T lets the compiler accept throwing any Throwable. The
      // RuntimeException return type only lets callers write "throw rethrow(...)".
      throw (T)thrown;
   }
}
