/*
 * Static wrappers that call newer framework APIs (rounded window corners, ContentInfo builders,
 * surface transactions, picture-in-picture parameters and media-metrics events), so those calls
 * live in one class.
 */
package app.dispatch;

import android.app.PictureInPictureParams;
import android.content.ClipData;
import android.media.metrics.PlaybackStateEvent;
import android.media.metrics.TrackChangeEvent;
import android.net.Uri;
import android.os.Bundle;
import android.view.AttachedSurfaceControl;
import android.view.ContentInfo;
import android.view.RoundedCorner;
import android.view.SurfaceControl;
import android.view.WindowInsets;

public abstract class PlatformApi {
    public static RoundedCorner getTopLeftCorner(WindowInsets windowInsets) {
        // Position 0 is RoundedCorner.POSITION_TOP_LEFT and position 1 is POSITION_TOP_RIGHT.
        return windowInsets.getRoundedCorner(0);
    }

    public static RoundedCorner getTopRightCorner(WindowInsets windowInsets) {
        return windowInsets.getRoundedCorner(1);
    }

    public static void setFlags(ContentInfo.Builder builder, int i) {
        builder.setFlags(i);
    }

    public static void setLinkUri(ContentInfo.Builder builder, Uri uri) {
        builder.setLinkUri(uri);
    }

    public static ContentInfo.Builder newContentInfoBuilder(ClipData clipData, int i) {
        return new ContentInfo.Builder(clipData, i);
    }

    public static void setExtras(ContentInfo.Builder builder, Bundle bundle) {
        builder.setExtras(bundle);
    }

    public static void applyTransactionOnDraw(AttachedSurfaceControl attachedSurfaceControl, SurfaceControl.Transaction transaction) {
        // The transaction is applied together with the next frame the attached surface draws.
        attachedSurfaceControl.applyTransactionOnDraw(transaction);
    }

    public static PictureInPictureParams.Builder setSeamlessResizeEnabled(PictureInPictureParams.Builder builder) {
        // Seamless resize is always turned on, and the builder is returned for chaining.
        // disableAutoEnter, below it, returns nothing.
        return builder.setSeamlessResizeEnabled(true);
    }

    public static void disableAutoEnter(PictureInPictureParams.Builder builder) {
        builder.setAutoEnterEnabled(false);
    }

    public static PlaybackStateEvent.Builder newPlaybackStateEventBuilder() {
        return new PlaybackStateEvent.Builder();
    }

    public static void setTrackState(TrackChangeEvent.Builder builder) {
        // The track state is always the fixed value 1, whatever the caller holds.
        builder.setTrackState(1);
    }

    public static void setTrackChangeReason(TrackChangeEvent.Builder builder, int i) {
        builder.setTrackChangeReason(i);
    }
}
