/*
 * Receives player callbacks for a TTVideoScrollWebPageActivity. Four of the five callbacks do
 * nothing. k_ calls xi() on the activity's player h only when the activity's scroll view S exists
 * and its k() returns false.
 */
package unnamed;

import com.byazt.fc.TTScrollView;
import com.bytedance.sdk.openadsdk.core.activity.base.TTVideoScrollWebPageActivity;

public final class ScrollPageCallback implements com.byazt.cu.m.m_2 {
    public final TTVideoScrollWebPageActivity activity;


    @Override // com.byazt.cu.m.m_2
    public final void k(long current, long total) {
    }

    public ScrollPageCallback(TTVideoScrollWebPageActivity activity) {
        this.activity = activity;
    }

    @Override // com.byazt.cu.m.m_2
    public final void l_() {
    }

    @Override // com.byazt.cu.m.m_2
    public final void m_() {
    }

    @Override // com.byazt.cu.m.m_2
    public final void k_() {
        TTVideoScrollWebPageActivity page = this.activity;
        TTScrollView scrollView = page.S;
        // A null S or a null h makes this callback do nothing.
        if (scrollView != null && !scrollView.k()) {
            com.byazt.cu.m player = page.h;
            if (player != null) {
                player.xi();
            }
        }
    }

    @Override // com.byazt.cu.m.m_2
    public final void n_() {
    }
}
