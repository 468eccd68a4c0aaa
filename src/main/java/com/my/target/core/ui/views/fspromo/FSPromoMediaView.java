/*
 * Shows a full-screen promo's media, either a video with a preview image and a centered play
 * button over it, or a single still image, and sizes itself to that media's aspect ratio. The
 * caller must call setupViews once to add the child views, then setBanner picks the video or image
 * path and records the width and height that onMeasure uses. playVideo, startVideo, stopVideo and
 * setPlaying switch which children are visible. A single click handler turns taps into play, pause
 * or resume callbacks on the listener given to setOnMediaClickListener.
 */
package com.my.target.core.ui.views.fspromo;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Bitmap;
import android.os.Build;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.my.target.core.models.banners.Banner2;
import com.my.target.core.resources.ImageResources;
import com.my.target.core.ui.views.CacheImageView;
import com.my.target.core.ui.views.controls.IconButton;
import com.my.target.core.ui.views.video.VideoTextureView;
import com.my.target.core.utils.DensityScaler;
import com.my.target.core.utils.VideoUtils;
import com.my.target.nativeads.models.ImageData;
import com.my.target.nativeads.models.VideoData;

@SuppressLint("ViewConstructor")
public class FSPromoMediaView extends RelativeLayout {

    /**
     * Created in the constructor but only attached by setupViews; videoView stays null below
     * ICE_CREAM_SANDWICH, so most methods check it before use.
     */
    private final CacheImageView imageView;
    private final IconButton actionButton;
    private final VideoTextureView videoView;

    private final boolean largeIcon;
    private final DensityScaler dpConverter;

    private VideoData videoData;
    private FSPromoView.OnMediaClickListener mediaClickListener;

    /**
     * Media size in pixels, set by setBanner or applyImageBanner; onMeasure collapses the view to
     * 0x0 while either is zero.
     */
    private int width;
    private int height;

    // Controls click listener
    private final OnClickListener clickListener = new OnClickListener() {
        @Override
        public final void onClick(final View v) {
            if (mediaClickListener == null) {
                return;
            }

            // Paused leads to resume, playing but not paused leads to pause, and any other state,
            // including having no video view, leads to play.
            if (isVideoPlaying() || isVideoPaused()) {
                if (!isVideoPaused()) {
                    mediaClickListener.onPauseClick();
                } else {
                    mediaClickListener.onResumeClick();
                }
            } else {
                mediaClickListener.onPlayClick();
            }
        }
    };

    public FSPromoMediaView(final Context context, final DensityScaler dpConverter,
            final boolean largeIcon) {
        super(context);

        this.dpConverter = dpConverter;
        this.largeIcon = largeIcon;

        imageView = new CacheImageView(context);
        actionButton = new IconButton(context);
        if (DensityScaler.isSdkAtLeast(Build.VERSION_CODES.ICE_CREAM_SANDWICH)) {
            videoView = new VideoTextureView(context);
        } else {
            videoView = null;
        }
    }

    final void setBanner(final Banner2 banner) {
        if (DensityScaler.isSdkAtLeast(Build.VERSION_CODES.ICE_CREAM_SANDWICH) && banner.getVideoBanner() != null) {
            // The chosen file's dimensions, not the preview image's, set the aspect ratio used
            // when measuring.
            videoData = VideoUtils.chooseVideo(banner.getVideoBanner().getMediaFiles(), 360);
            width = videoData.getWidth();
            height = videoData.getHeight();
            final ImageData previewImage = banner.getVideoBanner().getPreview();
            // The video preview bitmap is preferred; the banner's main image is used only when the
            // preview or its bitmap is missing.
            if (previewImage != null && previewImage.getData() != null) {
                imageView.setImageBitmap(previewImage.getData());
            } else {
                final ImageData imageData = banner.getImage();
                if (imageData != null && imageData.getData() != null) {
                    imageView.setImageBitmap(imageData.getData());
                }
            }

            // For style 1 the play button gets no layout params or bitmap here.
            if (banner.getStyle() != 1) {
                final LayoutParams actionParams = new LayoutParams(
                        LayoutParams.WRAP_CONTENT,
                        LayoutParams.WRAP_CONTENT);
                actionParams.addRule(CENTER_IN_PARENT);
                actionButton.setLayoutParams(actionParams);

                final ImageData actionButtonImage = banner.getPlayButtonImage();
                if (actionButtonImage != null && actionButtonImage.getData() != null) {
                    actionButton.setBitmap(actionButtonImage.getData(), true);
                } else {
                    // When the banner has no play button bitmap, one is drawn in code at 140 dp
                    // for large icons or 96 dp otherwise.
                    final int buttonSize = largeIcon ? dpConverter.dpToPx(140) : dpConverter.dpToPx(96);
                    final Bitmap bitmap = ImageResources.createPlayIcon(buttonSize);
                    actionButton.setBitmap(bitmap, false);
                }
            }
        } else {
            applyImageBanner(banner);
        }
    }

    public final void showImageBanner(final Banner2 banner) {
        applyImageBanner(banner);
    }

    /**
     * Unlike startVideo, this leaves the image view visible and does not check videoData.
     */
    public final void playVideo() {
        if (videoView != null) {
            videoView.play(videoData, true);
        }
        actionButton.setVisibility(GONE);
    }

    public final void pauseVideo() {
        videoView.pause();
    }

    /**
     * Stops without clearing the image view's state and brings the play button back so the user
     * can start again.
     */
    public final void stopVideo() {
        if (videoView != null) {
            videoView.stop(false);
        }
        actionButton.setVisibility(VISIBLE);
    }

    /**
     * Pauses playback and shows the preview image again over the video.
     */
    final void setPlaying(final boolean isVideoPlaying) {
        if (videoView != null) {
            videoView.pause();
        }

        imageView.setVisibility(VISIBLE);

        // With false, all three click listeners are removed, so taps do nothing until
        // setOnMediaClickListener is called again.
        if (isVideoPlaying) {
            actionButton.setVisibility(VISIBLE);
        } else {
            // clear click listeners
            imageView.setOnClickListener(null);
            actionButton.setOnClickListener(null);
            setOnClickListener(null);
        }
    }

    /**
     * Both overlays are hidden so the video view underneath them can be seen.
     */
    final void startVideo() {
        actionButton.setVisibility(GONE);
        imageView.setVisibility(GONE);

        if (videoData != null && videoView != null) {
            videoView.play(videoData, true);
        }
    }

    public final boolean isVideoPlaying() {
        // True only when a video view exists and it reports state 3; isVideoPaused checks state 4
        // the same way.
        return videoView != null && videoView.getState() == 3;
    }

    public final boolean isVideoPaused() {
        return videoView != null && videoView.getState() == 4;
    }

    /**
     * Must run once before the view is shown; calling it twice would add the same children again.
     */
    public final void setupViews() {
        actionButton.setContentDescription("fsmpb");

        // setup imageView
        final LayoutParams imageParams = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
        imageView.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
        imageView.setAdjustViewBounds(true);
        imageView.setLayoutParams(imageParams);

        // setup videoView
        if (videoView != null) {
            final LayoutParams videoParams = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
            videoView.setLayoutParams(videoParams);
        }

        // Children are added in drawing order, so the video is at the bottom, the image covers it,
        // and the button sits on top.
        if (videoView != null) {
            addView(videoView);
        }
        if (imageView != null) {
            addView(imageView);
        }
        if (actionButton != null) {
            addView(actionButton);
        }
    }

    /**
     * If video cannot be played then show full image banner.
     */
    private void applyImageBanner(final Banner2 banner) {
        // Only this layout's own listener is cleared here; listeners set on the image and button
        // by setOnMediaClickListener remain.
        setOnClickListener(null);
        // The button is hidden only once it has a parent, that is after setupViews has added it.
        if (actionButton != null && actionButton.getParent() != null) {
            actionButton.setVisibility(GONE);
        }
        // get image data and set to image view
        if (banner.getImage() != null && banner.getImage().getData() != null) {
            width = banner.getImage().getWidth();
            height = banner.getImage().getHeight();
            // fix for banners without width and height params
            if (width == 0 || height == 0) {
                width = banner.getImage().getData().getWidth();
                height = banner.getImage().getData().getHeight();
            }
            imageView.setImageBitmap(banner.getImage().getData());
            imageView.setClickable(false);
        }
    }

    @Override
    protected void onMeasure(final int widthMeasureSpec, final int heightMeasureSpec) {
        int measuredWidth;
        int measuredHeight;
        final float stubAspectRatio;
        int widthSpecMode = MeasureSpec.getMode(widthMeasureSpec);
        final int widthSpecSize = MeasureSpec.getSize(widthMeasureSpec);
        int heightSpecMode = MeasureSpec.getMode(heightMeasureSpec);
        final int heightSpecSize = MeasureSpec.getSize(heightMeasureSpec);

        // unspecified modes are measured as at most
        if (widthSpecMode == MeasureSpec.UNSPECIFIED) {
            widthSpecMode = MeasureSpec.AT_MOST;
        }

        if (heightSpecMode == MeasureSpec.UNSPECIFIED) {
            heightSpecMode = MeasureSpec.AT_MOST;
        }

        if (height != 0 && width != 0) {
            final float aspectRatio = (float) width / (float) height;
            // A zero height spec gives a ratio of 0, so the positive media ratio is never smaller
            // and the width-driven branch runs.
            if (heightSpecSize == 0) {
                stubAspectRatio = 0.0f;
            } else {
                stubAspectRatio = (float) widthSpecSize / (float) heightSpecSize;
            }

            if (widthSpecMode == MeasureSpec.EXACTLY && heightSpecMode == MeasureSpec.EXACTLY) {
                measuredWidth = widthSpecSize;
                measuredHeight = heightSpecSize;
            } else if (widthSpecMode == MeasureSpec.AT_MOST && heightSpecMode == MeasureSpec.AT_MOST) {
                // Height-driven fit: media 1000x500 (ratio 2.0) in an AT_MOST 800x300 spec gives a
                // spec ratio of about 2.67, so height is 300 and width is 600, within 800.
                if (aspectRatio < stubAspectRatio) {
                    measuredWidth = Math.round((float) heightSpecSize * aspectRatio);
                    measuredHeight = heightSpecSize;
                    if (widthSpecSize > 0 && measuredWidth > widthSpecSize) {
                        measuredWidth = widthSpecSize;
                        measuredHeight = Math.round((float) measuredWidth / aspectRatio);
                    }
                } else {
                    // Width-driven fit: the same media in 800x1200 gives width 800 and height 400;
                    // if that height went past the spec, it would be capped and the width derived
                    // from it again.
                    measuredWidth = widthSpecSize;
                    measuredHeight = Math.round((float) measuredWidth / aspectRatio);
                    if (heightSpecSize > 0 && measuredHeight > heightSpecSize) {
                        measuredHeight = heightSpecSize;
                        measuredWidth = Math.round((float) measuredHeight * aspectRatio);
                    }
                }

            } else if (widthSpecMode == MeasureSpec.AT_MOST && heightSpecMode == MeasureSpec.EXACTLY) {
                measuredHeight = heightSpecSize;
                measuredWidth = Math.round((float) measuredHeight * aspectRatio);

                if (widthSpecSize > 0 && measuredWidth > widthSpecSize) {
                    measuredWidth = widthSpecSize;
                    measuredHeight = Math.round((float) measuredWidth / aspectRatio);
                }
            } else if (widthSpecMode == MeasureSpec.EXACTLY && heightSpecMode == MeasureSpec.AT_MOST) {
                // With an exact width of 800 and ratio 2.0, height becomes 400 unless the AT_MOST
                // height is smaller, in which case that height wins and width is derived from it.
                measuredWidth = widthSpecSize;
                measuredHeight = Math.round((float) measuredWidth / aspectRatio);

                if (heightSpecSize > 0 && measuredHeight > heightSpecSize) {
                    measuredHeight = heightSpecSize;
                    measuredWidth = Math.round((float) measuredHeight * aspectRatio);
                }
            } else {
                measuredWidth = 0;
                measuredHeight = 0;
            }

            // Children are then measured against the computed size as EXACTLY specs.
            super.onMeasure(MeasureSpec.makeMeasureSpec(measuredWidth, MeasureSpec.EXACTLY), MeasureSpec.makeMeasureSpec(measuredHeight, MeasureSpec.EXACTLY));
        } else {
            super.onMeasure(MeasureSpec.makeMeasureSpec(0, MeasureSpec.EXACTLY), MeasureSpec.makeMeasureSpec(0, MeasureSpec.EXACTLY));
        }
    }

    /**
     * Sets the same handler on the image, the button and this layout, so a tap anywhere on the
     * media sends one callback.
     */
    public void setOnMediaClickListener(final FSPromoView.OnMediaClickListener mediaClickListener) {
        this.mediaClickListener = mediaClickListener;

        imageView.setOnClickListener(clickListener);
        actionButton.setOnClickListener(clickListener);
        setOnClickListener(clickListener);
    }

    public void setVideoListener(final VideoTextureView.VideoListener listener) {
        if (videoView != null) {
            videoView.setVideoListener(listener);
        }
    }

    /**
     * 1 enables the video view, 0 disables it, and any other value restores its default state;
     * without a video view nothing happens.
     */
    public final void setVideoState(final int videoState) {
        if (videoView == null) {
            return;
        }
        if (videoState == 1) {
            videoView.setEnabledState();
        } else if (videoState == 0) {
            videoView.setDisabledState();
        } else {
            videoView.setDefaultState();
        }
    }
}
