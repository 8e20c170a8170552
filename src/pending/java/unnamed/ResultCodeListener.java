/*
 * Callback interface that receives an integer result code together with an untyped data object.
 */
package unnamed;

public interface ResultCodeListener {
   void onResult(int code, Object data);
}
