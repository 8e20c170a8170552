/*
 * A base holder for a path name, a path version and an array of path segments. Incoming data
 * either overwrites the current segments in place or replaces them with a deep copy.
 */
package unnamed;

public abstract class PathDataHolder extends VectorDrawableBase {
   public PathSegment[] pathData = null;
   public String pathName;
   public int pathVersion = 0;

   public PathSegment[] getPathData() {
      return this.pathData;
   }

   public String getPathName() {
      return this.pathName;
   }

   public void setPathData(PathSegment[] data) {
      // When BridgeUtils.sameCommandTypes accepts the new data, the existing segment objects are
      // overwritten in place and the array is kept; otherwise a deep copy replaces it.
      if (!BridgeUtils.sameCommandTypes(this.pathData, data)) {
         this.pathData = BridgeUtils.deepCopyPathData(data);
      } else {
         PathSegment[] pathData = this.pathData;

         // Loops over the lengths of data, so it relies on sameCommandTypes having matched segment
         // and value counts.
         for (int i = 0; i < data.length; i++) {
            pathData[i].type = data[i].type;

            for (int i1 = 0; i1 < data[i].values.length; i1++) {
               pathData[i].values[i1] = data[i].values[i1];
            }
         }
      }
   }

   /**
    * The copy constructor copies the name and a deep copy of the path data, but pathVersion stays
    * 0.
    */
   public PathDataHolder(PathDataHolder copy) {
      this.pathName = copy.pathName;
      this.pathData = BridgeUtils.deepCopyPathData(copy.pathData);
   }

   public PathDataHolder() {
   }
}
