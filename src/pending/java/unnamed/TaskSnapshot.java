/*
 * Captures a task's id, attempt count, input data and saved output as a Parcelable that can be
 * written to a Parcel and rebuilt from one.
 */
package unnamed;

import android.os.Bundle;
import android.os.Parcel;
import android.os.Parcelable;

import java.util.UUID;

public final class TaskSnapshot implements Parcelable {
   public static final Creator<TaskSnapshot> CREATOR = new ParcelableCreator(19);
   public final UUID workId;
   public final int attemptCount;
   public final Bundle inputData;
   public final Bundle outputData;

   public TaskSnapshot(TaskBuilder builder) {
      this.workId = builder.workId;
      this.attemptCount = builder.state.attemptCount;
      this.inputData = builder.inputData;
      // The output is a fresh Bundle that the builder's outputStore fills at construction time.
      this.outputData = new Bundle();
      builder.outputStore.saveTo(this.outputData);
   }

   @Override
   public final int describeContents() {
      return 0;
   }

   @Override
   public final void writeToParcel(Parcel dest, int flags) {
      // The Parcel constructor must read the fields back in this same order; the UUID travels as a
      // string.
      dest.writeString(this.workId.toString());
      dest.writeInt(this.attemptCount);
      dest.writeBundle(this.inputData);
      dest.writeBundle(this.outputData);
   }

   public TaskSnapshot(Parcel in) {
      this.workId = UUID.fromString(in.readString());
      this.attemptCount = in.readInt();
      // Both bundles are read with this class's loader so any custom Parcelable values inside them
      // can be instantiated.
      this.inputData = in.readBundle(TaskSnapshot.class.getClassLoader());
      this.outputData = in.readBundle(TaskSnapshot.class.getClassLoader());
   }
}
