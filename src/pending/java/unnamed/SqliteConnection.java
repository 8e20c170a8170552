/*
 * Opens statements on one database handle and picks the statement type from the SQL text.
 * createSession trims the SQL and upper-cases its first three characters. A PRA, SEL or WIT prefix
 * gets a QueryStatement with empty binding arrays. Anything else becomes an ExecStatement,
 * including text shorter than three characters after trimming. close() closes the shared handle.
 */
package unnamed;

import kotlin.jvm.internal.Intrinsics;
import java.io.IOException;
import java.util.Locale;

public final class SqliteConnection implements SessionFactory2 {
   public final DatabaseHandle database;

   @Override
   public final void close() throws IOException {
      this.database.close();
   }

   public SqliteConnection(DatabaseHandle db) {
      super();
      Intrinsics.checkNotNullParameter(db, "db");
      this.database = db;
   }

   @Override
   public final DatabaseTransaction createSession(String sql) {
      Intrinsics.checkNotNullParameter(sql, "sql");
      DatabaseHandle db = this.database;
      Intrinsics.checkNotNullParameter(db, "db");
      // Trimming first stops leading whitespace from hiding the prefix. The statement still
      // receives the untrimmed sql.
      String trimmed = StringUtils.trim(sql).toString();
      if (trimmed.length() >= 3) {
         String prefix = trimmed.substring(0, 3);
         Intrinsics.checkNotNullExpressionValue(prefix, "substring(...)");
         // Locale.ROOT keeps upper-casing independent of the device locale. For example, "wit"
         // still becomes "WIT" under a Turkish locale, where i upper-cases to a dotted capital.
         prefix = prefix.toUpperCase(Locale.ROOT);
         Intrinsics.checkNotNullExpressionValue(prefix, "toUpperCase(...)");
         // Statements starting with PRAGMA, SELECT or WITH get a query statement
         boolean isQuery;
         // This is a string switch on hashCode, and each case still confirms the match with
         // equals. For example, "SEL" hashes to 83*961 + 69*31 + 76 = 81978.
         switch(prefix.hashCode()) {
         case 79487:
            isQuery = prefix.equals("PRA");
            break;
         case 81978:
            isQuery = prefix.equals("SEL");
            break;
         case 85954:
            isQuery = prefix.equals("WIT");
            break;
         default:
            isQuery = false;
         }

         if (isQuery) {
            QueryStatement statement = new QueryStatement(db, sql);
            // The binding arrays start at length zero rather than null.
            statement.bindingTypes = new int[0];
            statement.longBindings = new long[0];
            statement.doubleBindings = new double[0];
            statement.stringBindings = new String[0];
            statement.blobBindings = new byte[0][];
            return statement;
         }
      }
      return new ExecStatement(db, sql);
   }
}
