/*
 * Immutable value object describing one recommended game: its ids, icon URL and colour, title,
 * labels text and score. It has no validation, so any string field may be null and the colour
 * defaults to 0. A mask-taking constructor fills in defaults for omitted arguments, and the
 * no-argument constructor uses it to leave every field at its default.
 */
package com.taptap.instantgame.capability.dependency.beforeexit;

import unnamed.CodeUtils;
import kotlin.jvm.internal.DefaultConstructorMarker;
import unnamed.MiscUtils;

public final class RecommendGameInfoBean {
    private final String tapAppId;
    private final String miniAppId;
    private final String gameIconUrl;
    private final int gameIconColor;
    private final String title;
    private final String labelsInfo;
    private final String score;

    public final int getGameIconColor() {
        return this.gameIconColor;
    }

    public final String getGameIconUrl() {
        return this.gameIconUrl;
    }

    public final String getLabelsInfo() {
        return this.labelsInfo;
    }

    public final String getMiniAppId() {
        return this.miniAppId;
    }

    public final String getScore() {
        return this.score;
    }

    public final String getTapAppId() {
        return this.tapAppId;
    }

    public final String getTitle() {
        return this.title;
    }

    /**
     * Only tapAppId, miniAppId, gameIconUrl, gameIconColor and title are passed in, with the title
     * last; labelsInfo and score are left out of the text.
     */
    @Override
    public String toString() {
        String appId = this.tapAppId;
        String miniId = this.miniAppId;
        String iconUrl = this.gameIconUrl;
        int iconColor = this.gameIconColor;
        String gameTitle = this.title;
        StringBuilder builder = MiscUtils.newBuilderFive("RecommendGameInfoBean: tapAppId=", appId, ", miniAppId=", miniId, ", gameIconUrl=");
        CodeUtils.appendQuad(builder, iconUrl, ", gameIconColor=", iconColor, ", title=");
        return builder.append(gameTitle).toString();
    }

    /**
     * Mask 127 sets bits 1 through 64, so all seven fields take their defaults: null strings and
     * colour 0.
     */
    public RecommendGameInfoBean() {
        this((String)null, (String)null, (String)null, 0, (String)null, (String)null, (String)null, 127, (DefaultConstructorMarker)null);
    }

    public RecommendGameInfoBean(String tapAppId, String miniAppId, String gameIconUrl, int gameIconColor, String title, String labelsInfo, String score) {
        this.tapAppId = tapAppId;
        this.miniAppId = miniAppId;
        this.gameIconUrl = gameIconUrl;
        this.gameIconColor = gameIconColor;
        this.title = title;
        this.labelsInfo = labelsInfo;
        this.score = score;
    }

    /**
     * Each mask bit, in parameter order from 1 up to 64, replaces one argument with its default.
     * For example, mask 72 (8 + 64) resets gameIconColor to 0 and score to null and keeps the
     * other five values.
     */
    public RecommendGameInfoBean(String tapAppId, String miniAppId, String gameIconUrl, int gameIconColor, String title, String labelsInfo, String score, int $mask, DefaultConstructorMarker $constructor_marker) {
        if(($mask & 1) != 0) {
            tapAppId = null;
        }

        if(($mask & 2) != 0) {
            miniAppId = null;
        }

        if(($mask & 4) != 0) {
            gameIconUrl = null;
        }

        if(($mask & 8) != 0) {
            gameIconColor = 0;
        }

        if(($mask & 16) != 0) {
            title = null;
        }

        if(($mask & 32) != 0) {
            labelsInfo = null;
        }

        if(($mask & 64) != 0) {
            score = null;
        }

        this.tapAppId = tapAppId;
        this.miniAppId = miniAppId;
        this.gameIconUrl = gameIconUrl;
        this.gameIconColor = gameIconColor;
        this.title = title;
        this.labelsInfo = labelsInfo;
        this.score = score;
    }
}
