// Stand-in for the CSJ (Pangle) ads SDK, which no registry serves: the view of a landing page's
// native video; only its controller, which NetworkChangeReceiver reads.
package com.byazt.jwd;

public interface NativeVideoTsView {
    com.byazt.cu.m getNativeVideoController();
}
