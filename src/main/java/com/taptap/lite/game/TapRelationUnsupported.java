/*
 * Unsupported bridge whose error messages name the feature "relation".
 */
package com.taptap.lite.game;

public final class TapRelationUnsupported extends UnsupportedBridge {
    public TapRelationUnsupported() {
        super("relation");
    }
}
