/*
 * Holds the picked media file's URL, optional click-through URL and cache status as an immutable
 * Parcelable. Writing goes through writeToParcel, and reading goes through the private creator,
 * which feeds the parcel into a Builder and calls build. newBuilder copies an existing model into
 * a Builder so that a changed copy can be made. build yields null when the media URL is empty and
 * falls back to a STREAMING cache status when none is set, so reading from a parcel can also
 * produce null.
 */
package com.belbelix.sdk.vast.domain;

import android.os.Parcel;
import android.os.Parcelable;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.annotation.VisibleForTesting;
import android.text.TextUtils;

import com.belbelix.sdk.vast.util.ParcelHelper;
import com.safedk.android.analytics.StartTimeStats;
import com.safedk.android.internal.DexBridge;
import com.safedk.android.utils.Logger;

/**
 * Represents the media file picked out of the MediaFiles list
 * and the associated VideoClickThrough uri
 * to be used during video ad material render
 */
public class VastMediaModel implements Parcelable {

    @NonNull
    public final String mediaUrl;
    @Nullable
    public final String videoClickThroughUrl;
    @NonNull
    public final CacheStatus cacheStatus;

    /**
     * Takes both URLs from the media file; the caller supplies the cache status.
     */
    VastMediaModel(@NonNull MediaFile mediaFile, @NonNull CacheStatus cacheStatus) {
        this(mediaFile.url, mediaFile.getClickThroughUrl(), cacheStatus);
    }

    @VisibleForTesting
    /*package*/ VastMediaModel(@NonNull String mediaUrl, @Nullable String videoClickThroughUrl, @NonNull CacheStatus cacheStatus) {
        this.mediaUrl = mediaUrl;
        this.videoClickThroughUrl = videoClickThroughUrl;
        this.cacheStatus = cacheStatus;
    }

    /**
     * Rebuilds a model through Builder, so a parcel whose media URL is null or empty gives null
     * rather than a model.
     */
    private static class MediaModelCreator implements Creator<VastMediaModel> {

        @Override
        public VastMediaModel createFromParcel(Parcel source) {
            return parseModel(source);
        }

        @Override
        public VastMediaModel[] newArray(int size) {
            return createArray(size);
        }

        public VastMediaModel parseModel(Parcel source) {
            return new Builder(source).build();
        }

        public VastMediaModel[] createArray(int size) {
            return new VastMediaModel[size];
        }
    }

    /**
     * Assigned only by initCreator, which the static block calls whether or not the SDK is enabled.
     */
    @NonNull
    public static Creator<VastMediaModel> CREATOR;

    // CREATOR is set either way; only while the SDK is enabled is its making timed
    static {
        Logger.d("Belbelix|SafeDK: Execution> Lcom/belbelix/sdk/vast/domain/VastMediaModel;-><clinit>()V");
        if (DexBridge.isSDKEnabled("com.belbelix")) {
            StartTimeStats instance = StartTimeStats.getInstance();
            instance.startMeasure("com.belbelix", "Lcom/belbelix/sdk/vast/domain/VastMediaModel;-><clinit>()V");
            initCreator();
            instance.stopMeasure("Lcom/belbelix/sdk/vast/domain/VastMediaModel;-><clinit>()V");
        } else {
            initCreator();
        }
    }

    static void initCreator() {
        CREATOR = new MediaModelCreator();
    }

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * True only when the status is neither STREAMING nor LOADED; for example, IS_LOADING gives
     * true and STREAMING gives false.
     */
    public boolean isVastEventSubscriberRequired() {
        return (cacheStatus.status != CacheStatus.Status.STREAMING)
                && (cacheStatus.status != CacheStatus.Status.LOADED);
    }

    /**
     * The returned builder starts with this model's three values, so only the setters called on it
     * change the next build.
     */
    public Builder newBuilder() {
        return new Builder(this);
    }

    /**
     * The write order (media URL, click-through URL, cache status) must match the reads in
     * Builder(Parcel); reordering either side puts values into the wrong fields.
     */
    @Override
    public void writeToParcel(@NonNull Parcel dest, int flags) {
        dest.writeString(mediaUrl);
        ParcelHelper.writeNullableString(dest, videoClickThroughUrl);
        ParcelHelper.writeNullableParcelable(dest, flags, cacheStatus);
    }

    /**
     * A builder to construct the {@link VastMediaModel} object
     */
    public static class Builder {

        @Nullable
        private String mediaUrl;
        @Nullable
        private String clickThroughUrl;
        @Nullable
        private CacheStatus cacheStatus;

        /**
         * Reads in the same order that writeToParcel writes, using the ParcelHelper read methods
         * that pair with its write methods for the two nullable values.
         */
        private Builder(@NonNull Parcel source) {
            this.mediaUrl = source.readString();
            this.clickThroughUrl = ParcelHelper.readNullableString(source);
            this.cacheStatus = ParcelHelper.readNullableParcelable(source, CacheStatus.CREATOR);
        }

        Builder(@NonNull VastMediaModel mediaModel) {
            this.mediaUrl = mediaModel.mediaUrl;
            this.clickThroughUrl = mediaModel.videoClickThroughUrl;
            this.cacheStatus = mediaModel.cacheStatus;
        }

        /**
         * Starts with every field null, so build returns null until setMediaUrl is given a
         * non-empty URL.
         */
        Builder() {
        }

        /**
         * Returns null when mediaUrl is null or empty. A missing cacheStatus is replaced by a
         * STREAMING status and stored in the builder, so later builds reuse that same object.
         */
        @Nullable
        public VastMediaModel build() {
            if (TextUtils.isEmpty(mediaUrl)) {
                return null;
            }

            if (cacheStatus == null) {
                cacheStatus = new CacheStatus(CacheStatus.Status.STREAMING);
            }

            return new VastMediaModel(mediaUrl, clickThroughUrl, cacheStatus);
        }

        @NonNull
        public Builder setCacheStatus(@NonNull CacheStatus cacheStatus) {
            this.cacheStatus = cacheStatus;
            return this;
        }

        @NonNull
        public Builder setMediaUrl(@NonNull String mediaUrl) {
            this.mediaUrl = mediaUrl;
            return this;
        }

        @NonNull
        public Builder setVideoClickThroughUrl(@NonNull String videoClickThroughUrl) {
            this.clickThroughUrl = videoClickThroughUrl;
            return this;
        }

    }

}
