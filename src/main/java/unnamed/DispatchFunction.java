/*
 * Acts as a function with two behaviours chosen by mode. Mode 0 reads every row of a cursor and
 * returns a list of ints taken from the first column. Any other mode runs a block on the main
 * thread and returns Unit.
 */
package unnamed;

import kotlin.jvm.internal.Intrinsics;
import android.os.Handler;
import android.os.Looper;
import kotlin.Unit;
import kotlin.jvm.functions.Function0;
import kotlin.jvm.functions.Function1;
import kotlin.jvm.internal.Intrinsics;

public final class DispatchFunction implements Function1 {
   public final int mode;

   public DispatchFunction(int mode) {
      this.mode = mode;
   }

   @Override
   public final Object invoke(Object statement) {
      switch (this.mode) {
         case 0:
            // Collects the first column of every row as an int
            SqlCursor cursor = (SqlCursor)statement;
            Intrinsics.checkNotNullParameter(cursor, "statement");
            java.util.List<Integer> builder = new java.util.ArrayList<>();
            while(cursor.moveToNext()) {
               // The cast narrows the long and keeps only its low 32 bits.
               builder.add((int)cursor.getLong(0));
            }
            return builder;
         default:
            // Runs the block on the main thread, directly if already there
            Function0 block = (Function0)statement;
            Intrinsics.checkNotNullParameter(block, "block");
            Looper mainLooper = Looper.getMainLooper();
            // On the main thread the block runs synchronously before invoke returns; from any
            // other thread it is posted to the main looper and runs later.
            if (mainLooper != null && Intrinsics.areEqual(Looper.myLooper(), mainLooper)) {
               block.invoke();
            } else {
               new Handler(mainLooper).post(new InvokeRunnable(11, block));
            }
            return Unit.INSTANCE;
      }
   }
}
