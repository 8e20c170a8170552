/*
 * Holds an immutable record of seven values describing a recommended game (two ids, an icon URL
 * and colour, a title, a labels string and a score) and lets it cross Android Parcels. Values are
 * stored only through the seven-argument constructor, which rejects null strings. The masked and
 * no-argument constructors fill in defaults, and the Parcel constructor turns null strings into
 * empty ones before passing them on. writeToParcel and the Parcel constructor must keep the same
 * field order, because a Parcel carries no field names.
 */
package com.taptap.instantgame.capability;

import android.os.Parcel;
import android.os.Parcelable;

import kotlin.jvm.internal.DefaultConstructorMarker;
import kotlin.jvm.internal.Intrinsics;

public final class RecommendGameInfo implements Parcelable {
    /**
     * Android looks up the static field named CREATOR to rebuild instances from a Parcel; the null
     * argument only selects the marker constructor.
     */
    public static final CREATOR CREATOR = new CREATOR(null);

    private final String tapAppId;
    private final String miniAppId;

    private final String gameIconUrl;
    private final int gameIconColor;

    private final String title;

    private final String labelsInfo;
    private final String score;

    /**
     * Mask 127 is binary 1111111, which sets all seven bits, so every field takes its default:
     * empty strings and a colour of 0. The null arguments are therefore never checked.
     */
    public RecommendGameInfo() {
        this(null, null, null, 0, null, null, null, 127, null);
    }

    public final int getGameIconColor() {
        return gameIconColor;
    }

    public final String getGameIconUrl() {
        return gameIconUrl;
    }

    public final String getLabelsInfo() {
        return labelsInfo;
    }

    public final String getMiniAppId() {
        return miniAppId;
    }

    public final String getScore() {
        return score;
    }

    public final String getTapAppId() {
        return tapAppId;
    }

    public final String getTitle() {
        return title;
    }

    @Override
    public int describeContents() {
      return 0;
    }

    @Override
    public void writeToParcel(Parcel parcel, int flags) {
        Intrinsics.checkNotNullParameter(parcel, "parcel");
        parcel.writeString(tapAppId);
        parcel.writeString(miniAppId);
        parcel.writeString(gameIconUrl);
        parcel.writeInt(gameIconColor);
        parcel.writeString(title);
        parcel.writeString(labelsInfo);
        parcel.writeString(score);
      }

    public RecommendGameInfo(
        String tapAppId,
        String miniAppId,
        String gameIconUrl,
        int gameIconColor,
        String title,
        String labelsInfo,
        String score) {
        // A null string fails here with an exception naming the parameter, so every getter returns
        // a non-null string.
        Intrinsics.checkNotNullParameter(tapAppId, "tapAppId");
        Intrinsics.checkNotNullParameter(miniAppId, "miniAppId");
        Intrinsics.checkNotNullParameter(gameIconUrl, "gameIconUrl");
        Intrinsics.checkNotNullParameter(title, "title");
        Intrinsics.checkNotNullParameter(labelsInfo, "labelsInfo");
        Intrinsics.checkNotNullParameter(score, "score");
        this.tapAppId = tapAppId;
        this.miniAppId = miniAppId;
        this.gameIconUrl = gameIconUrl;
        this.gameIconColor = gameIconColor;
        this.title = title;
        this.labelsInfo = labelsInfo;
        this.score = score;
      }

    // Each set bit in mask replaces the matching argument with its default value
    public RecommendGameInfo(
        String tapAppId,
        String miniAppId,
        String gameIconUrl,
        int gameIconColor,
        String title,
        String labelsInfo,
        String score,
        int mask,
        DefaultConstructorMarker defaultConstructorMarker) {
        // For example, mask 5 (bits 1 and 4) replaces tapAppId and gameIconUrl with empty strings
        // and keeps the other five arguments.
        this((mask & 1) != 0 ? "" : tapAppId, (mask & 2) != 0 ? "" : miniAppId, (mask & 4) != 0 ? "" : gameIconUrl, (mask & 8) != 0 ? 0 : gameIconColor, (mask & 16) != 0 ? "" : title, (mask & 32) != 0 ? "" : labelsInfo, (mask & 64) != 0 ? "" : score);
      }

    public RecommendGameInfo(Parcel parcel) {
        // Arguments are evaluated left to right, so the reads follow the write order; a null
        // string from the Parcel becomes empty instead of failing the null check.
        this(nullToEmpty(parcel.readString()), nullToEmpty(parcel.readString()), nullToEmpty(parcel.readString()), parcel.readInt(), nullToEmpty(parcel.readString()), nullToEmpty(parcel.readString()), nullToEmpty(parcel.readString()));
        Intrinsics.checkNotNullParameter(parcel, "parcel");
      }

    public static final class CREATOR implements Parcelable.Creator<RecommendGameInfo> {
        private CREATOR() {
        }

        public /* synthetic */ CREATOR(DefaultConstructorMarker defaultConstructorMarker) {
          this();
        }

        @Override
        public RecommendGameInfo createFromParcel(Parcel parcel) {
            Intrinsics.checkNotNullParameter(parcel, "parcel");
            return new RecommendGameInfo(parcel);
          }

        @Override
        public RecommendGameInfo[] newArray(int size) {
            // Returns an array of nulls of the given length for the Parcel framework to fill.
            return new RecommendGameInfo[size];
          }
      }

    private static String nullToEmpty(String str) { return str == null ? "" : str;
      }
  }
