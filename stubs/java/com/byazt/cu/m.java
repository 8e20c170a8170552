// Stand-in for the CSJ (Pangle) ads SDK, which no registry serves: a landing page's video player,
// with only the calls the page's listeners make on it.
package com.byazt.cu;

public interface m {
    /** The player's state, or null while it has none. */
    State y();

    void wv();

    void g();

    void xi();

    boolean o();

    interface State {
        boolean e();
    }

    /** The player's callbacks a scrolling landing page takes (ScrollPageCallback). */
    interface m_2 {
        void k(long current, long total);

        void l_();

        void m_();

        void k_();

        void n_();
    }
}
