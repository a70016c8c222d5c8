// Stand-in for the video player view (stubs/): plays through android.media.MediaPlayer, draws nothing.
package com.halilibo.bettervideoplayer;

/** Told the playback position and duration, in milliseconds, while the video plays. */
public interface b_2 {
    void a(int position, int duration);
}
