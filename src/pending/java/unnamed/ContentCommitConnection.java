/*
 * Wraps an InputConnection so that committed content is offered to a listener first. The call
 * reaches the wrapped connection only when the listener returns false.
 */
package unnamed;

import android.os.Build;
import android.os.Bundle;
import android.view.inputmethod.InputConnection;
import android.view.inputmethod.InputConnectionWrapper;
import android.view.inputmethod.InputContentInfo;

public final class ContentCommitConnection extends InputConnectionWrapper {

    public final CommitContentListener commitListener;

    public ContentCommitConnection(InputConnection inputConnection, CommitContentListener listener) {
        // Passing false makes the wrapper immutable, so setTarget cannot later replace the wrapped
        // connection.
        super(inputConnection, false);
        commitListener = listener;
    }

    @Override
    public final boolean commitContent(InputContentInfo inputContentInfo,
            int flags,
            Bundle opts) {
        ContentInfoHolder remote = null;
        if (inputContentInfo != null) {
            // Below API 25, or when the content info is null, the listener receives null.
            remote = Build.VERSION.SDK_INT >= 25
                    ? new ContentInfoHolder(new InputContentInfoImpl(inputContentInfo), 24) : null;
        }
        if (commitListener.onCommitContent(remote,
                flags,
                opts)) {
            return true;
        }
        return super.commitContent(inputContentInfo, flags, opts);
    }
}
