/*
 * Routes incoming node inputs to the owner's executor as ProcessingNodeTask objects: mode 0
 * submits task kind 1 and any other mode submits kind 0. An input whose request was aborted has
 * its image closed instead, and a warning is logged only in the non-zero mode.
 */
package unnamed;

import java.util.concurrent.Executor;

public final class ImageNodeConsumer implements Consumer3 {
    public final int mode;
    public final ImageProcessingNode owner;

    public ImageNodeConsumer(ImageProcessingNode owner, int mode) {
        this.mode = mode;
        this.owner = owner;
    }

    @Override
    public final void accept(Object value) {
        switch (mode) {
            case 0: {
                NodeInput input = (NodeInput) value;
                // The image is closed here because it will never reach a task that could release
                // it.
                if (input.request.state.aborted) {
                    input.image.close();
                } else {
                    ImageProcessingNode owner = this.owner;
                    ((Executor) owner.executor).execute(new ProcessingNodeTask(owner, input, 1));
                }
            } break;
            default: {
                NodeInput input2 = (NodeInput) value;
                if (input2.request.state.aborted) {
                    ResultKt.logWarning("ProcessingNode", "The postview image is closed due to request aborted");
                    input2.image.close();
                } else {
                    ImageProcessingNode owner = this.owner;
                    ((Executor) owner.executor).execute(new ProcessingNodeTask(owner, input2, 0));
                }
                break;
            }
        }
    }
}
