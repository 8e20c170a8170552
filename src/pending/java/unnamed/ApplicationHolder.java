package unnamed;

import android.app.Application;

public abstract class ApplicationHolder {
    public static final Application application;

    static {
        // Takes the first element yielded by the lazily evaluated sequence, if any.
        CoroutineBlock block = new ApplicationSequence(null);
        SequenceIterator iterator = new SequenceIterator();
        iterator.nextStep = block.create(iterator, iterator);
        // Null when the sequence yields nothing. It is fixed once class initialization finishes.
        application = (Application) (iterator.hasNext() ? iterator.next() : null);
    }
}
