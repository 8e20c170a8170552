/*
 * Shows a dislike dialog and registers its callback.
 */
package unnamed;

public interface DislikeController {
    void showDislikeDialog();

    void setDislikeCallback(DislikeCallback callback);
}
