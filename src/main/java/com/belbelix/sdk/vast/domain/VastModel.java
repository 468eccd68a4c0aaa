package com.belbelix.sdk.vast.domain;

import android.os.Parcel;
import android.os.Parcelable;
import android.support.annotation.Keep;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.annotation.VisibleForTesting;
import android.text.TextUtils;

import com.belbelix.sdk.vast.util.ParcelHelper;
import com.safedk.android.analytics.StartTimeStats;
import com.safedk.android.internal.DexBridge;
import com.safedk.android.utils.Logger;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Represents a whole VAST model.
 * The VastModel exposes its fields per picked media file,
 * companion, and icon attributes along with a single list of all tracking events
 */
@Keep
public class VastModel implements Parcelable {

    /**
     * Null when no media file was picked, or when a rebuilt media builder had no usable URL.
     */
    @Nullable
    public final VastMediaModel mediaModel;
    @Nullable
    public final CompanionModel companionAdModel;
    @Nullable
    public final IconModel iconModel;
    @NonNull
    public final List<Tracking> trackings;

    /**
     * Creator that rebuilds the model through the private parcel constructor.
     */
    private static class VastModelCreator implements Creator<VastModel> {

        @Override
        @NonNull
        public VastModel createFromParcel(@NonNull Parcel source) {
            return parseModel(source);
        }

        @Override
        @NonNull
        public VastModel[] newArray(int size) {
            return createArray(size);
        }

        @NonNull
        public VastModel parseModel(@NonNull Parcel source) {
            return new VastModel(source);
        }

        @NonNull
        public VastModel[] createArray(int size) {
            return new VastModel[size];
        }
    }

    /**
     * Assigned only by initCreator, which the static block calls whether or not the SDK is enabled.
     */
    @NonNull
    public static Creator<VastModel> CREATOR;

    // CREATOR is set either way; only while the SDK is enabled is its making timed
    static {
        Logger.d("Belbelix|SafeDK: Execution> Lcom/belbelix/sdk/vast/domain/VastModel;-><clinit>()V");
        if (DexBridge.isSDKEnabled("com.belbelix")) {
            StartTimeStats instance = StartTimeStats.getInstance();
            instance.startMeasure("com.belbelix", "Lcom/belbelix/sdk/vast/domain/VastModel;-><clinit>()V");
            initCreator();
            instance.stopMeasure("Lcom/belbelix/sdk/vast/domain/VastModel;-><clinit>()V");
        } else {
            initCreator();
        }
    }

    static void initCreator() {
        CREATOR = new VastModelCreator();
    }

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Use it to check whether the model contains companion ad model
     *
     * @return true in case the companionModel contains a companion ad model, otherwise false
     */
    public boolean hasCompanionAd() {
        return (companionAdModel != null);
    }

    /**
     * Use it to check whether the model contains media model
     *
     * @return true in case the model contains a media model, otherwise false
     */
    public boolean hasVideo() {
        return (mediaModel != null);
    }

    /**
     * Creates a new builder instance with this object attribute values,
     * that can function as a model setter (attributes are immutable)
     *
     * @return new {@link VastModel.Builder} instance with this model's initial values
     */
    @NonNull
    public Builder newBuilder() {
        return new Builder(this);
    }

    /**
     * Write order is media model, tracking list, companion, icon. The parcel constructor reads in
     * that order, so both must change together.
     */
    @Override
    public void writeToParcel(@NonNull Parcel dest, int flags) {
        ParcelHelper.writeNullableParcelable(dest, flags, mediaModel);
        dest.writeTypedList(trackings);
        ParcelHelper.writeNullableParcelable(dest, flags, companionAdModel);
        ParcelHelper.writeNullableParcelable(dest, flags, iconModel);
    }

    private VastModel(@NonNull Parcel source) {
        mediaModel = ParcelHelper.readNullableParcelable(source, VastMediaModel.CREATOR);
        // The unparcelled tracking list is wrapped read-only, matching the other constructor.
        trackings = Collections.unmodifiableList(source.createTypedArrayList(Tracking.CREATOR));
        companionAdModel = ParcelHelper.readNullableParcelable(source, CompanionModel.CREATOR);
        iconModel = ParcelHelper.readNullableParcelable(source, IconModel.CREATOR);
    }

    @VisibleForTesting
    /*package*/ VastModel(@Nullable VastMediaModel mediaModel, @NonNull List<Tracking> trackingEvents,
                          @Nullable CompanionModel companionAdModel, @Nullable IconModel iconModel) {
        this.mediaModel = mediaModel;
        // The caller's list is wrapped as a read-only view, not copied. Later changes the caller
        // makes to that list still show through.
        this.trackings = Collections.unmodifiableList(trackingEvents);
        this.companionAdModel = companionAdModel;
        this.iconModel = iconModel;
    }

    /**
     * A processor responsible to build the {@link VastModel} representation
     * out of a {@link Vast} model
     */
    @Keep
    public static final class Processor {

        private Processor() {
        }

        /**
         * Select the most eligible media file, icon and companion
         * and create the {@link Tracking} event list
         *
         * @param vast             the parsed Vast model result
         * @param comparator       the picker used to select the media file
         * @param iconPicker       the picker used to select the most suitable {@link Icon}
         * @param companionPicker  the picker used to select the most suitable {@link Companion}
         * @return the {@link VastModel} object with the selected media file, icon, companion and
         * complete tracking event list, otherwise null if there is neither a media url nor a companion
         */
        @Nullable
        public static VastModel prepare(@NonNull Vast vast, @Nullable MediaFiles.Picker comparator,
                                        @Nullable Icon.Picker iconPicker, @Nullable Companion.Picker companionPicker) {

            // chose the media file object
            MediaFile mediaFile = vast.pickMediaFile(comparator);

            // Each of these stays null unless its source is picked below.
            VastMediaModel mediaModel = null;
            CompanionModel companionAdModel = null;
            IconModel iconModel = null;

            // create tracking event list
            List<Tracking> trackingEvents = new ArrayList<Tracking>();

            // With no picked media file, no media model and no ad-level tracking events are
            // created. Only companion events can then be added.
            if (null != mediaFile) {
                // create the cache state
                CacheStatus cacheStatus = (mediaFile.delivery == MediaFile.Delivery.STREAMING) ?
                        new CacheStatus(CacheStatus.Status.STREAMING) : new CacheStatus(CacheStatus.Status.IS_LOADING);

                // create the mediaModel
                mediaModel = new VastMediaModel(mediaFile, cacheStatus);

                // Ad-level events are appended in this order: the broadcast creative-view entry,
                // the other creative-view URLs, impressions, then extensions. Icon and companion
                // events follow later.
                if (null != mediaFile.ad) { // there are extensions and tracking events

                    if (null != mediaFile.ad.creativeViewTrackings) {

                        // add broadcast creativeView view tracking events
                        if (null != mediaFile.ad.creativeViewTrackings.broadcastTracking) {
                            // The first argument is a type code passed through as is. This
                            // broadcast entry is the only one built here with the final flag set
                            // to true.
                            trackingEvents.add(new Tracking(1, mediaFile.ad.creativeViewTrackings.broadcastTracking.url, null, true));
                        }

                        // add regular creativeView view tracking events
                        for (TrackingUrl creativeEvent : mediaFile.ad.creativeViewTrackings.trackingUrls) {
                            trackingEvents.add(new Tracking(2, creativeEvent.url,
                                    null, false));
                        }
                    }

                    // add regular impression tracking events
                    if (null != mediaFile.ad.impressionList) {
                        // An impression list that is present but empty adds nothing.
                        for (Impression impression : mediaFile.ad.impressionList.impressions) {
                            trackingEvents.add(new Tracking(3,
                                    impression.url, null, false));
                        }
                    }

                    // add the extension tracking events
                    if (!mediaFile.ad.extensions.isEmpty()) {
                        for (Extension extension : mediaFile.ad.extensions) {
                            // Each extension becomes exactly one tracking entry, in list order.
                            trackingEvents.add(Tracking.fromExtension(extension));
                        }
                    }
                }
            }

            // extract the icon from the media file
            Icon icon = (null == mediaFile) ? null : mediaFile.pickIcon(iconPicker); // pick the most suitable icon
            // An icon is only considered when a media file was picked.
            if (null != icon) {
                iconModel = new IconModel(icon);
            }


            // pick the companion from the media file if present, otherwise from the vast
            Companion companion = (null == mediaFile) ? vast.pickCompanion(companionPicker) :
                    mediaFile.pickCompanion(companionPicker);

            // The companion comes from the media file when one was picked, otherwise from the vast
            // itself.
            if (null != companion) {
                companionAdModel = new CompanionModel(companion);
            }

            // add the icon/companion associated tracking event lists
            if (null != iconModel) {
                // create the icon view and click tracking events
                for (String iconViewTrackingUrl : iconModel.viewTrackingUrls) {
                    // Icon view events come before icon click events.
                    trackingEvents.add(new Tracking(4, iconViewTrackingUrl, null, false));
                }
                for (String iconClickTrackingUrl : iconModel.clickTrackingUrls) {
                    trackingEvents.add(new Tracking(5, iconClickTrackingUrl, null, false));
                }
            }
            if (null != companionAdModel) {
                // create the creativeView and the other companion tracking events
                for (String creativeView : companionAdModel.creativeViewTrackingUrls) {
                    // Companion creative-view events come before the remaining companion tracking
                    // URLs.
                    trackingEvents.add(new Tracking(19, creativeView, null, false));
                }
                for (String emptyTrackingUrl : companionAdModel.trackingUrls) {
                    trackingEvents.add(new Tracking(6, emptyTrackingUrl, null, false));
                }

            }

            // the model after the processor contains either a video or a companion ad model
            // we consider it faulty otherwise
            boolean isMediaValid = !TextUtils.isEmpty((mediaFile == null) ? null : mediaFile.url)
                    || null != companionAdModel;

            // The model is kept if the media URL is non-empty or a companion exists, otherwise
            // null is returned. For example, a vast with only a companion gives a model whose
            // media model is null.
            return (!isMediaValid) ? null :
                    new VastModel(mediaModel, trackingEvents,
                            companionAdModel, iconModel);
        }

    }

    /**
     * A builder to construct and modify {@link VastModel} object
     */
    public static class Builder {

        @Nullable
        private VastMediaModel.Builder mediaModelBuilder;
        @Nullable
        private List<Tracking> trackings;
        @Nullable
        private IconModel iconModel;
        @Nullable
        private CompanionModel companionAdModel;

        /**
         * The media model becomes its own builder so it can be modified. The tracking list and the
         * icon and companion models are shared with the existing model, not copied.
         */
        Builder(@NonNull VastModel existingModel) {
            if (null != existingModel.mediaModel) {
                this.mediaModelBuilder = existingModel.mediaModel.newBuilder();
            }
            this.trackings = existingModel.trackings;
            this.iconModel = existingModel.iconModel;
            this.companionAdModel = existingModel.companionAdModel;
        }

        public Builder() {
        }

        /**
         * Constructs the final built VastModel
         *
         * @return the built VastModel, null if no tracking list has been set
         */
        @Nullable
        public VastModel build() {
            // Only Builder(VastModel) assigns the tracking list, so a builder made with the
            // no-argument constructor always returns null here.
            if (null == trackings) {
                return null;
            }

            // The media builder may itself return null, for example when its URL is empty. The
            // result then has no media model.
            return new VastModel((null != mediaModelBuilder) ? mediaModelBuilder.build() : null,
                    trackings, companionAdModel, iconModel);
        }

        /**
         * Set the {@link VastMediaModel.Builder} use to modify an existing {@link VastMediaModel} field
         *
         * @param mediaModelBuilderSetter a setter for setting the {@link VastMediaModel.Builder} with its modifications
         * @return the current builder
         */
        @NonNull
        public Builder setVastMediaModel(@NonNull Setter<VastMediaModel.Builder> mediaModelBuilderSetter) {
            // An empty media builder is created on first use so the setter never receives null.
            if (null == mediaModelBuilder) {
                this.mediaModelBuilder = new VastMediaModel.Builder();
            }
            // The setter's return value replaces the stored builder. Returning null drops the
            // media model from the next build.
            this.mediaModelBuilder = mediaModelBuilderSetter.set(this.mediaModelBuilder);
            return this;
        }

    }

    /**
     * Callback that receives a builder and returns the builder to keep.
     */
    public interface Setter<T> {

        T set(@NonNull T builder);

    }

}
