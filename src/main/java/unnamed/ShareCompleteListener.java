/*
 * Single-method interface receiving a status, a completion flag and extra text.
 */
package unnamed;

/**
 * 分享完成的回调
 */
public interface ShareCompleteListener {
    void onShareComplete(String status, boolean hasComplete, String extra);

}
