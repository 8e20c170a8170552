/*
 * Callback receiving a named achievement event and its ResultObject.
 */
package com.zaldetia.sdkbridge.achievement;

import com.zaldetia.sdkbridge.ResultObject;

public interface IOnAchievement {
    void onAchievement(String name, ResultObject result);
}
