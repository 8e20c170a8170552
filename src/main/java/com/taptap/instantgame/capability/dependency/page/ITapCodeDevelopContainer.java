/*
 * A container that can be asked to handle a screenshot request, with no arguments and no result.
 */
package com.taptap.instantgame.capability.dependency.page;

public interface ITapCodeDevelopContainer {

    void onScreenshotRequested();
}
