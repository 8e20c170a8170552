/*
 * A JS-bound object that answers a single cross call, getDebugInfoSync, with the launching
 * activity's intent extras as string pairs. Any other method name gets
 * CrossResultDefaults.DEFAULT.
 */
package com.taptap.instantgame.capability.debug;

import android.os.BaseBundle;

import java.util.Set;

import unnamed.CrossResult;
import unnamed.CrossResultDefaults;
import unnamed.JsBoundObject;
import unnamed.JsonBuilder;
import unnamed.RequestPayload;
import kotlin.ResultKt;
import kotlin.jvm.internal.Intrinsics;

public final class TapDebugManager extends JsBoundObject {

  public TapDebugManager() {
  }

  @Override
  public CrossResult onCrossMethod(RequestPayload param) {
    Intrinsics.checkNotNullParameter(param, "param");
    String methodName = param.method;
    return Intrinsics.areEqual(methodName, "getDebugInfoSync") ? this.doGetDebugInfoSync() : CrossResultDefaults.DEFAULT;
  }

  private final CrossResult doGetDebugInfoSync() {

    JsonBuilder debugResult = new JsonBuilder(0);
    // The extras come from the intent of the activity that hosts this object's page.
    BaseBundle extras = this.getPage().getActivity().getIntent().getExtras();

    if (extras != null) {
      Set<String> keys = extras.keySet();
      if (keys != null) {
        for (String key : keys) {
          try {
            // String.valueOf turns a null extra into the text "null". A key whose read throws is
            // left out, and the remaining keys are still added.
            debugResult.putString(key, String.valueOf(extras.get(key)));
          } catch (Throwable e) {
            // a failing extra is skipped
            ResultKt.createFailure(e);
          }
        }
      }
    }

    // With no extras, the builder is returned with no entries.
    return debugResult;
  }
}
