package unnamed;

import android.os.Build;

import java.util.concurrent.ExecutorService;

/**
 * One class backing three callbacks. Each method casts its argument, so a wrong type throws
 * ClassCastException.
 */
public final class MediaCodecHelper implements Acceptor, ComparableFunction, CodecScorer {
    @Override
    public void accept(Object obj) {
        ((ExecutorService) obj).shutdown();
    }

    @Override
    public Object extractKey(Object obj) {
        return ((SampleTable) obj).sortKey;
    }

    @Override
    public int score(Object obj) {
        String name = ((CodecInfo) obj).name;
        // Software codecs are preferred; the raw MTK decoder is avoided before API 26.
        if (name.startsWith("OMX.google") || name.startsWith("c2.android")) {
            return 1;
        }
        // From API 26 on, this decoder scores 0 like any other.
        if (Build.VERSION.SDK_INT < 26 && name.equals("OMX.MTK.AUDIO.DECODER.RAW")) {
            return -1;
        }
        return 0;
    }
}
