package unnamed;

import kotlin.coroutines.Continuation;

/**
 * A suspend function that its continuations re-enter on resumption (OwnerContinuation resumes
 * invoke, ResultContinuation3 resumes execute); each returns its result or COROUTINE_SUSPENDED.
 */
public interface SuspendFunction {
    Object invoke(Object argument, Continuation continuation);

    Object execute(String name, boolean flag, Continuation continuation);
}
