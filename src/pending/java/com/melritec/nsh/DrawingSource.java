/*
 * Fills two roles with the same fields: as Pictures.Drawing, first is a ViewGroup and second a
 * View array, drawn by drawGroupViews for kind 0 and drawGroupViewsAlt otherwise.
 */
package com.melritec.nsh;

import android.graphics.Canvas;
import android.view.View;
import android.view.ViewGroup;

import unnamed.b90;
import unnamed.c90;

public final class DrawingSource implements Pictures.Drawing, b90 {
    public final int kind;
    public final Object first, second;

    public DrawingSource(final int kind, final Object first, final Object second){
        this.kind = kind;
        this.first = first;
        this.second = second;
    }

    @Override
    public void draw(final Canvas canvas) {
        switch(kind) {
            case 0:
                NavTransition.drawGroupViews((ViewGroup) first, (View[]) second, canvas);
                break;
            default:
                NavTransition.drawGroupViewsAlt((ViewGroup) first, (View[]) second, canvas);
                break;
        }
    }

    @Override
    public c90 createDataSource() {
        // Ignores kind, reading first as a b90 and second as a VideoMedia.PlaybackSession.
        return VideoMedia.wrapNetworkCounting((b90) first,
            (VideoMedia.PlaybackSession) second);
    }
}
