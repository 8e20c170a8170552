// Stand-in for the CSJ (Pangle) ads SDK, which no registry serves: the dislike dialog's callback.
package unnamed;

public interface DislikeCallback {
    void onCancel();

    void onSelected(int position, String value, boolean enforce);

    void onShow();
}
