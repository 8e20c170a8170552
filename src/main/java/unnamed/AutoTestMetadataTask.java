/*
 * Does one of two jobs, chosen by which constructor built the instance and recorded in variant.
 * Variant 0 logs that an evicted slot's process died and posts the stored DelayedStartTask to the
 * stored Handler, returning Unit. Variant 1 writes auto_test.json into the stored directory,
 * holding the session id and a device_info object read from the activity and the build, and
 * returns TRUE on success or FALSE once a failure is logged. The three shared fields hold
 * different types per variant, and invoke casts them to match.
 */
package unnamed;

import android.app.Activity;
import android.os.Build;
import android.os.Handler;

import com.google.gson.JsonObject;
import com.taptap.instantgame.capability.dependency.utils.DeviceUtils;
import com.taptap.instantgame.capability.dependency.utils.RomUtils;

import java.io.File;
import kotlin.jvm.internal.Lambda;
import kotlin.jvm.functions.Function0;
import kotlin.Unit;
import kotlin.Result.Failure;
import kotlin.ResultKt;
import kotlin.io.FilesKt;
import kotlin.jvm.internal.Intrinsics;
import kotlin.text.Charsets;

public final class AutoTestMetadataTask extends Lambda implements Function0 {
	/**
	 * Set to 0 by the handler constructor and 1 by the file constructor; invoke sends every
	 * non-zero value down the metadata-writing branch.
	 */
	public final int variant;

	/**
	 * Holds the Handler in variant 0 and the output directory in variant 1, while label and extra
	 * hold the process name and task, or the session id and activity.
	 */
	public final Object target;
	public final String label;
	public final Object extra;

	public AutoTestMetadataTask(String processName, Handler handler, DelayedStartTask delayedStartTask) {
		super(0);
		this.variant = 0;
		this.label = processName;
		this.target = handler;
		this.extra = delayedStartTask;
	}

	public AutoTestMetadataTask(File directory, String sessionId, Activity activity) {
		super(0);
		this.variant = 1;
		this.target = directory;
		this.label = sessionId;
		this.extra = activity;
	}

	@Override
	public final Object invoke() {
		Object result;
		switch (this.variant) {
			case 0:
				ContainerLog logger3 = ContainerLog.INSTANCE;
				CommonUtils.logInfo("evicted slot process died, starting immediately: process=", this.label, logger3, "SCEGameController");
				((Handler) this.target).post((DelayedStartTask) this.extra);
				result = Unit.INSTANCE;
				break;
			default:
				File file = new File((File) this.target, "auto_test.json");
				String sessionId = this.label;
				Activity activity = (Activity) this.extra;
				try {
					File parentFile = file.getParentFile();
					if (parentFile != null) {
						// Creating missing parent directories first lets the write work when the
						// target directory does not exist yet; the mkdirs result is not checked.
						parentFile.mkdirs();
					}
					RomUtils.RomInfo romInfo = RomUtils.getRomInfo();
					JsonObject jsonObject = new JsonObject();
					jsonObject.addProperty("session_id", sessionId);
					JsonObject deviceInfo = new JsonObject();
					DeviceUtils deviceUtils = DeviceUtils.INSTANCE;
					deviceInfo.addProperty("device_id", deviceUtils.getAndroidId(activity));
					deviceInfo.addProperty("brand", Build.BRAND);
					deviceInfo.addProperty("model", Build.MODEL);
					deviceInfo.addProperty("mos", romInfo.getMOS());
					deviceInfo.addProperty("mosv", romInfo.getVersion());
					deviceInfo.addProperty("resolution", DeviceUtils.getScreenResolution(activity));
					String friendlyName = deviceUtils.getFriendlyName();
					// With no friendly name, nickname repeats the model string.
					if (friendlyName == null) {
						friendlyName = Build.MODEL;
					}
					deviceInfo.addProperty("nickname", friendlyName);
					jsonObject.add("device_info", deviceInfo);
					String json = jsonObject.toString();
					Intrinsics.checkNotNullExpressionValue(json, "toString(...)");
					// writeText replaces any earlier file content, so the file holds only the
					// latest session's metadata.
					FilesKt.writeText(file, json, Charsets.UTF_8);
					result = Boolean.TRUE;
				} catch (Throwable th) {
					// Any throwable from the device queries, directory creation or write becomes a
					// Failure here instead of escaping invoke.
					result = ResultKt.createFailure(th);
				}
				// Success yields TRUE. A caught failure is logged, and any Failure result is returned
				// as FALSE.
				Throwable error = ResultWrapper.exceptionOf(result);
				if (error != null) {
					ContainerLog.INSTANCE.error("SCEDradaBexAutoTest", "write auto-test metadata failed", error);
				}
				Boolean fallback = Boolean.FALSE;
				if (result instanceof Failure) {
					result = fallback;
				}
				return (Boolean) result;
		}
		return result;
	}
}
