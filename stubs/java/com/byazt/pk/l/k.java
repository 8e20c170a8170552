// Stand-in for the CSJ (Pangle) ads SDK, which no registry serves: the listener a landing-page
// activity gives its web page: k() once the page has loaded, l() and k(code, message, flag) when
// it failed (WebPageActivityListener, VideoWebPageListener).
package com.byazt.pk.l;

public interface k {
    void k();

    void l();

    void k(int code, String message, boolean flag);
}
