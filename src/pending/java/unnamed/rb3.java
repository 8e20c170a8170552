/*
 * Decodes AMF0-typed values from data into Java objects. n dispatches on a type marker and
 * recurses into strict arrays and objects, o reads ECMA arrays as string-keyed maps, and p reads
 * length-prefixed strings. Unknown markers give null, and null values are left out of lists and
 * maps. The static decoders share no state with the instance, whose constructor only passes its
 * arguments to fl.
 */
package unnamed;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;

public final class rb3 extends fl {
    private static final int AMF0_NUMBER = 0;
    private static final int AMF0_BOOLEAN = 1;
    private static final int AMF0_STRING = 2;
    private static final int AMF0_OBJECT = 3;
    private static final int AMF0_ECMA_ARRAY = 8;
    private static final int AMF0_OBJECT_END_MARKER = 9;
    private static final int AMF0_STRICT_ARRAY = 10;
    private static final int AMF0_DATE = 11;


    /**
     * 解析指定类型的AMF值（Number/Boolean/String/Object/Array/Date），未知类型返回null
     */
    public static Serializable n(int amfType, up2 data) {
        // Markers 0, 1, 2, 3, 8, 10 and 11 are handled, and any other marker falls through to
        // return null.
        switch (amfType) {
            case AMF0_NUMBER:
                // Number类型：8字节IEEE 754 double（大端序）
                long numBits = data.t();
                return Double.longBitsToDouble(numBits);

            case AMF0_BOOLEAN:
                return data.z() == 1;

            case AMF0_STRING:
                // 字符串类型：2字节长度 + 字符串数据
                return p(data);

            case AMF0_STRICT_ARRAY:
                int arrayLen = data.D();
                ArrayList<Serializable> list = new ArrayList<>(capacityFor(arrayLen, data));
                for (int i = 0; i < arrayLen; i++) {
                    // 递归解析数组元素（支持嵌套）
                    Serializable element = n(data.z(), data);
                    // Elements that decode to null are skipped, so the list can be shorter than
                    // arrayLen and later elements shift down.
                    if (element != null) {
                        list.add(element);
                    }
                }
                return list;

            case AMF0_OBJECT:
                HashMap<String, Serializable> map = new HashMap<>();
                while (true) {
                    String key = p(data);
                    int objType = data.z();

                    // 结束标记：空字符串 + 0x09
                    if (objType == AMF0_OBJECT_END_MARKER) {
                        return map;
                    }

                    // 递归解析对象属性值（支持嵌套）
                    Serializable objValue = n(objType, data);
                    if (objValue != null) {
                        // A repeated key replaces the earlier value.
                        map.put(key, objValue);
                    }
                }

            case AMF0_ECMA_ARRAY:
                return o(data);

            case AMF0_DATE:
                // AMF0 dates hold milliseconds as a double followed by a two-byte time-zone field,
                // and that field is not applied to the returned Date.
                long timestampMs = (long) Double.longBitsToDouble(data.t());
                data.N(2);
                return new Date(timestampMs);
        }
        return null;
    }

    /**
     * 解析ECMA数组（类似Object，但带length字段）
     */
    public static HashMap o(up2 data) {
        // The count read here fixes how many key/value pairs the loop reads, and a repeated key
        // replaces the earlier value.
        int length = data.D();
        HashMap<String, Serializable> array = new HashMap<>(capacityFor(length, data));
        for (int i = 0; i < length; i++) {
            String key = p(data);
            int valueType = data.z();
            Serializable value = n(valueType, data);
            if (value != null) {
                array.put(key, value);
            }
        }
        return array;
    }

    /**
     * 初始容量：每个元素至少占1字节，不超过剩余数据长度
     */
    private static int capacityFor(int count, up2 data) {
        return Math.max(0, Math.min(count, data.a.length - data.b));
    }

    /**
     * 解析AMF字符串：2字节长度 + 字符串数据
     */
    public static String p(up2 data) {
        int length = data.G(); // 2字节长度（大端序）
        int position = data.b;
        data.N(length);
        // The bytes are decoded with the platform default charset.
        return new String(data.a, position, length);
    }

    public long c;
    public long[] d;
    public long[] e;

    public rb3(Object effectId, int effectType) {
        super(effectId, effectType);
    }
}
