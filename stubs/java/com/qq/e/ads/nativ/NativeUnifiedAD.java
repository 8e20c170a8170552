// Stand-in for the Tencent GDT ads SDK (no registry serves it): loadData hands back placeholder
// material (a title and description, no image).
package com.qq.e.ads.nativ;

import android.content.Context;
import android.view.View;
import android.widget.FrameLayout;

import com.qq.e.comm.PlaceholderAd;
import com.qq.e.comm.constants.LoadAdParams;
import com.qq.e.comm.util.AdError;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class NativeUnifiedAD {
    private final String posId;
    private final NativeADUnifiedListener listener;

    public NativeUnifiedAD(Context context, String posId, NativeADUnifiedListener listener) {
        this.posId = posId;
        this.listener = listener;
    }

    public void loadData(int count) {
        // The LoadAdParams are ignored here.
        loadData(count, null);
    }

    public void loadData(int count, LoadAdParams params) {
        PlaceholderAd.post(() -> {
            if (count <= 0) {
                listener.onNoAD(new AdError(5004, "no ad"));
                return;
            }
            List<NativeUnifiedADData> list = new ArrayList<>();
            for (int i = 0; i < count; i++) {
                list.add(new Data(posId));
            }
            listener.onADLoaded(list);
        });
    }

    public void sendLossNotification(Map<String, Object> map) {
    }

    private static final class Data implements NativeUnifiedADData {
        @Override
        public int getVideoDuration() {
            // Placeholders are image ads.
            return 0;
        }

        private final String posId;
        private boolean destroyed;

        Data(String posId) {
            this.posId = posId;
        }

        @Override
        public String getTitle() {
            return "Ad " + posId;
        }

        @Override
        public String getDesc() {
            return "";
        }

        /**
         * Always empty, so the placeholder material has no image, while the SDK gives the ad's
         * image URL.
         */
        @Override
        public String getImgUrl() {
            return "";
        }

        @Override
        public int getECPM() {
            return PlaceholderAd.ECPM;
        }

        @Override
        public Map<String, Object> getExtraInfo() {
            return PlaceholderAd.extraInfo(posId);
        }

        @Override
        public boolean isValid() {
            return !destroyed;
        }

        @Override
        public void destroy() {
            destroyed = true;
        }

        @Override
        public int getAdPatternType() {
            return 0;
        }

        /**
         * The container and logo parameters are ignored: nothing is added to the container and no
         * ad logo is placed. Exposure is posted at once rather than when the container becomes
         * visible, as the SDK reports it.
         */
        @Override
        public void bindAdToView(Context context, FrameLayout container, FrameLayout.LayoutParams logoParams,
                                 List<View> clickViews, NativeADEventListener listener) {
            if (clickViews != null) {
                for (View view : clickViews) {
                    view.setOnClickListener(v -> listener.onADClicked());
                }
            }
            PlaceholderAd.post(() -> {
                if (!destroyed) {
                    listener.onADExposed();
                }
            });
        }

        @Override
        public void sendWinNotification(Map<String, Object> map) {
        }

        @Override
        public void sendLossNotification(Map<String, Object> map) {
        }
    }
}
