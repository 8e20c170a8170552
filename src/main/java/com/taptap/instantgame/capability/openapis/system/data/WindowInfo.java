/*
 * Holds mutable window and screen metrics: pixel ratio, safe area, screen and window sizes, status
 * bar height and screen top. Each field has a plain getter and setter pair, with no validation or
 * derived values.
 */
package com.taptap.instantgame.capability.openapis.system.data;

import unnamed.ApiMarker;

@ApiMarker
public final class WindowInfo {

    /**
     * Every boxed field starts as null until its setter is called, so readers must treat each of
     * them as possibly absent.
     */
    private Float pixelRatio;
    private SafeArea safeArea;
    private Integer screenHeight;
    /**
     * Unlike the other metrics, this is a primitive int, so it defaults to 0 rather than null and
     * can never be reported as missing.
     */
    private int screenTop;
    private Integer screenWidth;
    private Integer statusBarHeight;
    private Integer windowHeight;
    private Integer windowWidth;

    public final Float getPixelRatio() {
        return this.pixelRatio;
    }

    public final SafeArea getSafeArea() {
        return this.safeArea;
    }

    public final Integer getScreenHeight() {
        return this.screenHeight;
    }

    public final int getScreenTop() {
        return this.screenTop;
    }

    public final Integer getScreenWidth() {
        return this.screenWidth;
    }

    public final Integer getStatusBarHeight() {
        return this.statusBarHeight;
    }

    public final Integer getWindowHeight() {
        return this.windowHeight;
    }

    public final Integer getWindowWidth() {
        return this.windowWidth;
    }

    public final void setPixelRatio(Float pixelRatio) {
        this.pixelRatio = pixelRatio;
    }

    public final void setSafeArea(SafeArea safeArea) {
        this.safeArea = safeArea;
    }

    public final void setScreenHeight(Integer screenHeight) {
        this.screenHeight = screenHeight;
    }

    public final void setScreenTop(int screenTop) {
        this.screenTop = screenTop;
    }

    public final void setScreenWidth(Integer screenWidth) {
        this.screenWidth = screenWidth;
    }

    public final void setStatusBarHeight(Integer statusBarHeight) {
        this.statusBarHeight = statusBarHeight;
    }

    public final void setWindowHeight(Integer windowHeight) {
        this.windowHeight = windowHeight;
    }

    public final void setWindowWidth(Integer windowWidth) {
        this.windowWidth = windowWidth;
    }
}
