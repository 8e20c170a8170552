/*
 * Reads styled attributes from an AttributeSet into scale, count, type and offset. ATTRIBUTE_IDS
 * maps each styleable index to a handling case, and the current field value is the default when an
 * attribute cannot be read.
 */
package unnamed;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.util.SparseIntArray;

public final class AttributeReader
{
   // Maps styleable indices to the attribute kinds handled below
   public final static SparseIntArray ATTRIBUTE_IDS = new SparseIntArray();
   public int type;
   public int count;
   public float offset;
   public float scale;
   
   static {
      ATTRIBUTE_IDS.append(2, 1);
      ATTRIBUTE_IDS.append(4, 2);
      ATTRIBUTE_IDS.append(5, 3);
      ATTRIBUTE_IDS.append(1, 4);
      ATTRIBUTE_IDS.append(0, 5);
      ATTRIBUTE_IDS.append(3, 6);
   }

   public final void readAttributes(Context context, AttributeSet attrs)
   {
      // Indices returned by getIndex refer to StyleableIds3.chipAttrIds, which is what
      // ATTRIBUTE_IDS is keyed by.
      TypedArray array = context.obtainStyledAttributes(attrs, StyleableIds3.chipAttrIds);
      int indexCount = array.getIndexCount();
      
      for(int i = 0; i < indexCount; i++) {
         int attr = array.getIndex(i);
         
         // SparseIntArray.get returns 0 for an unmapped index, which falls to default and is
         // skipped.
         switch(ATTRIBUTE_IDS.get(attr)) {
         case 1:
            this.scale = array.getFloat(attr, this.scale);
            break;
         case 2:
            this.count = array.getInt(attr, this.count);
            break;
         case 3: {
            // A value of type 3 is read as a string. Otherwise the integer indexes
            // MediaUtils.easingNames, so an out-of-range integer throws
            // ArrayIndexOutOfBoundsException.
            int type = array.peekValue(attr).type;
            if(type == 3) {
               array.getString(attr);
            } else {
               String[] names = MediaUtils.easingNames;
               String name = names[array.getInteger(attr, 0)];
            }
            break;
         }
         case 4:
            array.getInt(attr, 0);
            break;
         case 5:
            this.type = AttributeUtils.readDimension(array, attr, this.type);
            break;
         case 6:
            this.offset = array.getFloat(attr, this.offset);
            break;
         default:
            break;
         }
      }
      
      // recycle must come after the last read from the array.
      array.recycle();
   }
}
