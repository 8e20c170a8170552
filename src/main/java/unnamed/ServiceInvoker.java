/*
 * Acts as a one-argument callback whose action depends on variant. Variants 0 and 1 call
 * onAppInstalled or onAppStart on the IMainProcess passed in, using the two stored strings and the
 * flag, log any throwable, and return the outcome inside a ResultWrapper. Variant 2 runs one of
 * two stored functions chosen by the flag. The first constructor takes the variant from its
 * caller; the second fixes it at 2.
 */
package unnamed;

import kotlin.jvm.functions.Function0;
import kotlin.jvm.functions.Function1;
import kotlin.Unit;
import kotlin.ResultKt;
import kotlin.jvm.internal.Intrinsics;

public final class ServiceInvoker implements Function1 {
	public final int variant;
	public final Object first;
	public final Object second;
	public final boolean flag;

	/**
	 * Values other than 0 and 1 reach the default branch, which casts the stored objects to
	 * Function0.
	 */
	public ServiceInvoker(int variant, boolean flag, String first, String second) {
		this.variant = variant;
		this.first = first;
		this.second = second;
		this.flag = flag;
	}

	public ServiceInvoker(boolean flag, Function0 onTrue, Function0 onFalse) {
		this.variant = 2;
		this.flag = flag;
		this.first = onTrue;
		this.second = onFalse;
	}

	@Override
	public final Object invoke(Object argument) {
		switch (this.variant) {
			case 0: {
				String first = (String) this.first;
				String second = (String) this.second;
				boolean flag = this.flag;
				IMainProcess mainProcess = (IMainProcess) argument;
				Intrinsics.checkNotNullParameter(mainProcess, "$this$runWithService");
				Object result;
				try {
					// The third argument is always false here; the stored flag goes in last.
					mainProcess.onAppInstalled(first, second, false, flag);
					result = Unit.INSTANCE;
				} catch (Throwable th) {
					result = ResultKt.createFailure(th);
				}
				Throwable error = ResultWrapper.exceptionOf(result);
				if (error != null) {
					ContainerLog.INSTANCE.error("InstantGameLaunch", "onAppInstalled failed", error);
				}
				// Returning the wrapper instead of rethrowing means a failed call still returns
				// normally, leaving callers to read the exception from the result.
				return new ResultWrapper(result);
			}
			case 1: {
				String first = (String) this.first;
				String second = (String) this.second;
				boolean flag = this.flag;
				IMainProcess mainProcess = (IMainProcess) argument;
				Intrinsics.checkNotNullParameter(mainProcess, "$this$runWithService");
				Object result;
				try {
					mainProcess.onAppStart(first, second, flag);
					result = Unit.INSTANCE;
				} catch (Throwable th) {
					result = ResultKt.createFailure(th);
				}
				Throwable error = ResultWrapper.exceptionOf(result);
				if (error != null) {
					ContainerLog.INSTANCE.error("InstantGameLaunch", "onAppStart failed", error);
				}
				return new ResultWrapper(result);
			}
			default: {
				Function0 onTrue = (Function0) this.first;
				Function0 onFalse = (Function0) this.second;
				String value = (String) argument;
				// The flag is fixed at construction, so a given instance always runs the same one
				// of the two functions.
				if (this.flag) {
					onTrue.invoke();
				} else {
					onFalse.invoke();
				}
				return Unit.INSTANCE;
			}
		}
	}
}
