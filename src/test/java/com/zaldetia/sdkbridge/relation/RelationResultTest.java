/*
 * Feeds RelationResultCallbackInner a ResultObject whose JSON holds an object dataJson. It then
 * checks that the wrapped callback gets onSuccess with getDataJson null, not onFailure.
 */
package com.zaldetia.sdkbridge.relation;

import static org.junit.Assert.assertEquals;

import com.zaldetia.sdkbridge.ResultObject;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** A relation call's success reaches the game's callback, whatever form its dataJson field takes. */
@RunWith(RobolectricTestRunner.class)
public class RelationResultTest {

    @Test
    public void successWhoseDataJsonIsAnObjectStillReachesTheCallback() {
        List<String> answers = new ArrayList<>();
        RelationResultCallbackInner inner = new RelationResultCallbackInner(new IRelationResultCallback() {
            @Override
            public void onFailure(long code, String message) {
                answers.add("failure " + code);
            }

            @Override
            public void onSuccess(RelationResult relationResult) {
                answers.add("success " + relationResult.getDataJson());
            }
        });
        // The payload is an array whose first element holds errMsg and dataJson. Here dataJson is
        // an object rather than a string, and RelationResult ends up with null for it.
        inner.onSuccess(new ResultObject(0L, "inviteGame", "[{\"errMsg\":\"inviteGame:ok\",\"dataJson\":{\"accepted\":true}}]"));
        assertEquals("[success null]", answers.toString());
    }
}
