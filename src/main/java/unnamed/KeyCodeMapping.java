/*
 * Holds a static sparse map from one set of integer codes to another. The class initializer fills
 * it once, and every reader shares it.
 */
package unnamed;

import android.util.SparseIntArray;

public abstract class KeyCodeMapping {
   /**
    * The keys are 0 and each integer from 40 to 89, one entry apiece, and they map one-to-one onto
    * the values 1 to 51. Since no value is 0, a get that returns the default 0 means the key is
    * absent.
    */
   public static final SparseIntArray CODE_MAP = new SparseIntArray();

   static {
      // Keys are appended out of order. SparseIntArray.append falls back to a sorted insert when a
      // key is not larger than the last one, so lookups still work.
      CODE_MAP.append(64, 8);
      CODE_MAP.append(65, 9);
      CODE_MAP.append(67, 10);
      CODE_MAP.append(68, 11);
      CODE_MAP.append(74, 12);
      CODE_MAP.append(73, 13);
      CODE_MAP.append(46, 14);
      CODE_MAP.append(45, 15);
      CODE_MAP.append(43, 16);
      CODE_MAP.append(47, 2);
      CODE_MAP.append(49, 3);
      CODE_MAP.append(48, 4);
      CODE_MAP.append(82, 49);
      CODE_MAP.append(83, 50);
      CODE_MAP.append(53, 5);
      CODE_MAP.append(54, 6);
      CODE_MAP.append(55, 7);
      CODE_MAP.append(0, 1);
      CODE_MAP.append(69, 17);
      CODE_MAP.append(70, 18);
      CODE_MAP.append(52, 19);
      CODE_MAP.append(51, 20);
      CODE_MAP.append(86, 21);
      CODE_MAP.append(89, 22);
      CODE_MAP.append(87, 23);
      CODE_MAP.append(84, 24);
      CODE_MAP.append(88, 25);
      CODE_MAP.append(85, 26);
      CODE_MAP.append(60, 29);
      CODE_MAP.append(75, 30);
      CODE_MAP.append(50, 44);
      CODE_MAP.append(62, 45);
      CODE_MAP.append(77, 46);
      CODE_MAP.append(61, 47);
      CODE_MAP.append(76, 48);
      CODE_MAP.append(41, 27);
      CODE_MAP.append(40, 28);
      CODE_MAP.append(78, 31);
      CODE_MAP.append(56, 32);
      CODE_MAP.append(80, 33);
      CODE_MAP.append(79, 34);
      CODE_MAP.append(81, 35);
      CODE_MAP.append(58, 36);
      CODE_MAP.append(57, 37);
      CODE_MAP.append(59, 38);
      CODE_MAP.append(63, 39);
      CODE_MAP.append(72, 40);
      CODE_MAP.append(66, 41);
      CODE_MAP.append(44, 42);
      CODE_MAP.append(42, 43);
      CODE_MAP.append(71, 51);
   }
}
