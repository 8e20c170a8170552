/*
 * Wraps the text content of a file read in one final field; the constructor throws on null data,
 * so getData never returns null.
 */
package com.taptap.instantgame.capability.openapis.file;

import unnamed.ApiMarker;
import kotlin.jvm.internal.Intrinsics;

/*
    "data": "", // 文本内容
*/
@ApiMarker
public final class ReadFileResult {
    private final String data;

    public final String getData() {
        return this.data;
    }

    public ReadFileResult(String data) {
        Intrinsics.checkNotNullParameter(data, "data");
        this.data = data;
    }
}
