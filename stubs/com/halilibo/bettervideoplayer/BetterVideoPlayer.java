// Stand-in for the video player view (stubs/): plays through android.media.MediaPlayer, draws nothing.
package com.halilibo.bettervideoplayer;

import android.content.Context;
import android.media.MediaPlayer;
import android.net.Uri;
import android.util.AttributeSet;
import android.util.Log;
import android.view.View;

import java.io.IOException;

/**
 * A player view: setSource prepares the video, I() plays it, A() tells whether it plays, C()
 * pauses, J() stops. While it plays, the progress callback is told every 100 ms.
 */
public class BetterVideoPlayer extends View {
    private final MediaPlayer player = new MediaPlayer();
    private boolean autoPlay;
    private b_2 progressCallback;
    private final Runnable reportProgress = new Runnable() {
        @Override
        public void run() {
            if (A()) {
                if (progressCallback != null) {
                    progressCallback.a(player.getCurrentPosition(), player.getDuration());
                }
                postDelayed(this, 100);
            }
        }
    };

    public BetterVideoPlayer(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setSource(Uri source) {
        try {
            player.reset();
            player.setDataSource(getContext(), source);
            player.prepare();
            if (autoPlay) {
                I();
            }
        } catch (IOException e) {
            Log.e("BetterVideoPlayer", "cannot open " + source, e);
        }
    }

    public void setAutoPlay(boolean autoPlay) {
        this.autoPlay = autoPlay;
    }

    public void setProgressCallback(b_2 callback) {
        progressCallback = callback;
    }

    public void I() {
        if (!A()) {
            player.start();
            post(reportProgress);
        }
    }

    public boolean A() {
        return player.isPlaying();
    }

    public void C() {
        player.pause();
    }

    public void J() {
        player.stop();
    }
}
