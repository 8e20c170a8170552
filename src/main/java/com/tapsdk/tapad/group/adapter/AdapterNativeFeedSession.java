package com.tapsdk.tapad.group.adapter;

import android.app.Activity;
import android.view.View;

import java.util.List;

/** A native feed ad whose parts the media lays out itself and then binds. */
public interface AdapterNativeFeedSession extends AdapterAdSession {
    void bind(Activity activity, AdapterNativeFeedBinding binding);

    String getTitle();

    String getDescription();

    String getIconUrl();

    List<AdapterNativeImage> getImages();

    int getImageMode();

    /** 1 for an app download, 0 for anything else. */
    int getInteractionType();

    View getMediaView();

    float getScore();

    String getApkSize();

    long getApkSizeBytes();

    AdapterAppComplianceInfo getComplianceInfo();

    void confirmDownload();

    void cancelDownload();
}
