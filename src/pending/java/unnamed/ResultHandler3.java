/*
 * A result handler in which only handle must be implemented. handleEvent passes results to handle
 * and ignores the clock type, and the other defaults return fixed values.
 */
package unnamed;

public interface ResultHandler3 {
    void handle(AdResult adResult);

    default void handleEvent(AdResult result, ClockType type) {
        handle(result);
    }

    default void onStatusChanged(int status) {
    }

    default ResponseResult onRequest(CameraInfo cameraInfo) {
        return ResponseResult.DEFAULT;
    }

    default TaskResult getDefaultValue() {
        return ObservableTask.EMPTY;
    }

    default TaskResult getFallbackValue() {
        return TaskFactory.EMPTY;
    }

    /**
     * Returns a new ObservableTask holding FALSE on each call, unlike the shared EMPTY results
     * above.
     */
    default TaskResult createFalseResult() {
        return new ObservableTask(Boolean.FALSE);
    }
}
