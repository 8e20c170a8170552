/*
 * Wraps an SQLiteStatement, handing it to hx0 and keeping it so that h() can run it with
 * execute(), which returns no row count or row id.
 */
package unnamed;

import android.database.sqlite.SQLiteStatement;

public final class SqliteStatementWrapper extends hx0 implements hn3 {
      public final SQLiteStatement statement;

      public SqliteStatementWrapper(SQLiteStatement statement) {
         super(statement);
         this.statement = statement;
      }

      @Override
      public final void h() {
         this.statement.execute();
      }
   }
