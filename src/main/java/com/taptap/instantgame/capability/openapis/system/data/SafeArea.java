/*
 * Holds the edges and size of a rectangle as six nullable Integer fields with plain accessors.
 */
package com.taptap.instantgame.capability.openapis.system.data;

import org.jetbrains.annotations.Nullable;

import unnamed.ApiMarker;

/**
 * 安全区域
 */
@ApiMarker
public final class SafeArea {

    /**
     * Each field is set on its own, and nothing checks that width equals right minus left or that
     * height equals bottom minus top; for example, left 0, right 1080 and width 1000 are stored as
     * given.
     */
    @Nullable
    private Integer bottom;
    @Nullable
    private Integer height;
    @Nullable
    private Integer left;
    @Nullable
    private Integer right;
    @Nullable
    private Integer top;
    @Nullable
    private Integer width;


    /**
     * Returns null for any edge not yet set, so callers unboxing to int must check first.
     */
    @Nullable
    public final Integer getBottom() {
        return this.bottom;
    }

    public final void setBottom(@Nullable Integer bottom) {
        this.bottom = bottom;
    }

    @Nullable
    public final Integer getHeight() {
        return this.height;
    }

    public final void setHeight(@Nullable Integer height) {
        this.height = height;
    }

    @Nullable
    public final Integer getLeft() {
        return this.left;
    }

    public final void setLeft(@Nullable Integer left) {
        this.left = left;
    }

    @Nullable
    public final Integer getRight() {
        return this.right;
    }

    public final void setRight(@Nullable Integer right) {
        this.right = right;
    }

    @Nullable
    public final Integer getTop() {
        return this.top;
    }

    public final void setTop(@Nullable Integer top) {
        this.top = top;
    }

    @Nullable
    public final Integer getWidth() {
        return this.width;
    }

    public final void setWidth(@Nullable Integer width) {
        this.width = width;
    }
}
