/*
 * Passes player, surface-size, overlay and click callbacks on to the single PlayerView it wraps,
 * which then updates its views. Most player callbacks end in the same pattern: PlayerView state
 * methods run first, then either the control view's g() or the view's e(false). onEvents keeps
 * state across calls in lastPeriodUid, and it reuses the period buffer when it looks up periods in
 * the current Timeline.
 */
package app.dispatch;

import android.os.Build;
import android.os.Handler;
import android.view.SurfaceView;
import android.view.View;
import android.widget.ImageView;

import androidx.media3.ui.PlayerView;
import androidx.media3.ui.SubtitleView;

import exoplayer.ExoPlayerImpl;

import media.Events;
import media.Period;
import media.Player;
import media.PlayerListener;
import media.PositionInfo;
import media.Timeline;
import media.Tracks;

import surface.SurfaceSyncHelper;

import text.CueGroup;

public final class PlayerViewListener implements PlayerListener, View.OnClickListener, SurfaceSizeListener, OverlayListener {

    public final PlayerView playerView;
    /**
     * A scratch Period that timeline.f fills on each lookup, so one instance is reused across
     * events.
     */
    public final Period period;
    /**
     * The uid of the period recorded by onEvents. It is cleared when the timeline is empty, or
     * when the stored uid no longer resolves or no longer matches g().
     */
    public Object lastPeriodUid;

    public PlayerViewListener(PlayerView playerView) {
        this.playerView = playerView;
        this.period = new Period();
    }

    @Override
    public void onSurfaceSizeChanged(int width, int height) {
        PlayerView playerView = this.playerView;
        View surfaceView = playerView.v;
        // Work is posted only on SDK 34, when the video view is a SurfaceView and a0 is set. It
        // runs later on handler G rather than inside this callback.
        if (Build.VERSION.SDK_INT == 34 && (surfaceView instanceof SurfaceView) && playerView.a0) {
            SurfaceSyncHelper syncHelper = playerView.x;
            // getClass() is a null check, so a missing sync helper throws NullPointerException
            // before anything is posted.
            syncHelper.getClass();
            Handler handler = playerView.G;
            SurfaceView surface = (SurfaceView) surfaceView;
            CategoryAdapter categoryAdapter = new CategoryAdapter(2, playerView);
            handler.post(new SurfaceSyncRunnable(syncHelper, surface, categoryAdapter, 0));
        }
    }

    @Override // media.PlayerListener
    public void onPositionDiscontinuity(int reason, PositionInfo oldPosition, PositionInfo newPosition) {
        int i = PlayerView.b0;
        PlayerView playerView = this.playerView;
        if (playerView.d() && playerView.V) {
            PlayerControlView controlView = playerView.D;
            if (controlView != null) {
                controlView.g();
            }
        }
    }

    @Override // media.PlayerListener
    public void onTracksChanged(Tracks tracks) {
        PlayerView playerView = this.playerView;
        Player player = playerView.K;
        // Nothing happens for tracks equal to Tracks.d, when no player is attached, or when n()
        // returns 1.
        if (tracks.equals(Tracks.d) || player == null || ((ExoPlayerImpl) player).n() == 1) {
            return;
        }
        playerView.j();
    }

    @Override // media.PlayerListener
    public void onEvents(Events events) {
        PlayerView playerView = this.playerView;
        Player player = playerView.K;
        player.getClass();
        ExoPlayerImpl exoPlayer = (ExoPlayerImpl) player;
        // The player's timeline is read only when q(17) is true; otherwise the Timeline.a constant
        // stands in.
        Timeline timeline = exoPlayer.q(17) ? exoPlayer.j() : Timeline.a;
        if (timeline.p()) {
            this.lastPeriodUid = null;
        } else if (!exoPlayer.q(30) || exoPlayer.k().a.isEmpty()) {
            Object periodUid = this.lastPeriodUid;
            if (periodUid != null) {
                int periodIndex = timeline.b(periodUid);
                if (periodIndex != -1) {
                    if (exoPlayer.g() == timeline.f(periodIndex, this.period, false).c) {
                        return;
                    }
                }
                this.lastPeriodUid = null;
            }
        } else {
            exoPlayer.Q();
            // The uid comes from index 0 if i0.a.p() is true, otherwise from a lookup of i0.b.a. f
            // is called with true before its b field is read as the uid.
            this.lastPeriodUid = timeline.f(exoPlayer.i0.a.p() ? 0 : exoPlayer.i0.a.b(exoPlayer.i0.b.a), this.period, true).b;
        }
        // Every path reaches this call except the early return above.
        playerView.n(false);
    }

    @Override
    public void onRenderedFirstFrame() {
        PlayerView playerView = this.playerView;
        View view = playerView.u;
        if (view != null) {
            // Visibility 4 is View.INVISIBLE. The view is hidden rather than removed, so its
            // layout space stays in place.
            view.setVisibility(4);
            // If b() holds, the image view y is hidden as well. Otherwise c() runs instead.
            if (playerView.b()) {
                ImageView imageView = playerView.y;
                if (imageView != null) {
                    imageView.setVisibility(4);
                    return;
                }
            } else {
                playerView.c();
            }
        }
    }

    @Override
    public void onCues(CueGroup cueGroup) {
        SubtitleView subtitleView = this.playerView.A;
        if (subtitleView != null) {
            subtitleView.setCues(cueGroup.a);
        }
    }

    @Override
    public void onClick(View view) {
        int i = PlayerView.b0;
        this.playerView.i();
    }

    @Override // media.PlayerListener
    public void onPlayWhenReadyChanged(int reason, boolean playWhenReady) {
        int i = PlayerView.b0;
        PlayerView playerView = this.playerView;
        // k() always runs first. g() on the control view is called only when d() and V both hold;
        // otherwise e(false) runs.
        playerView.k();
        if (playerView.d() && playerView.V) {
            PlayerControlView controlView = playerView.D;
            if (controlView != null) {
                controlView.g();
                return;
            }
            return;
        }
        playerView.e(false);
    }

    @Override // media.PlayerListener
    public void onPlaybackStateChanged(int state) {
        int i = PlayerView.b0;
        PlayerView playerView = this.playerView;
        playerView.k();
        // This differs from onPlayWhenReadyChanged only by the extra m() call before the same
        // branch.
        playerView.m();
        if (playerView.d() && playerView.V) {
            PlayerControlView controlView = playerView.D;
            if (controlView != null) {
                controlView.g();
                return;
            }
            return;
        }
        playerView.e(false);
    }
}
