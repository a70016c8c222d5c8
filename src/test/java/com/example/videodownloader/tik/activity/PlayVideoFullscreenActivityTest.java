/*
 * Runs Robolectric tests of the full-screen player screen. The setup creates a real temp video
 * file and inserts its row with raw SQL. It makes every media source report a 60000 ms duration
 * and captures the shadow of the player the activity creates. It then opens the activity with the
 * video as a VideoData extra. The share and delete tests reuse the checks in
 * VideoDownloadOptionsActivityTest. Each test also runs them against an activity opened without
 * any video.
 */
package com.example.videodownloader.tik.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;

import androidx.appcompat.app.AlertDialog;

import com.example.videodownloader.tik.database.AppDatabase;
import com.example.videodownloader.tik.database.entity.VideoData;
import com.mitronvideodownloader.videodownloaderformitron.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
public class PlayVideoFullscreenActivityTest {
    File video;
    ShadowMediaPlayer player;
    ActivityController<PlayVideoFullscreenActivity> controller;

    @Before
    public void open() throws Exception {
        // Puts external storage at the filesystem root so that temp files fall inside it. The
        // shared share check relies on this to build its expected content Uri from the full file
        // path.
        ShadowEnvironment.setExternalStorageDirectory(Paths.get("/"));
        // A real file lets the delete test prove that the file is removed.
        video = Files.createTempFile("clip", ".mp4").toFile();
        VideoData videoData = new VideoData();
        videoData.setVideoPath(video.getPath());
        // Writes the row through the open helper with raw SQL, bypassing the DAO. The row gives
        // the delete check something to remove. Because each temp file gets a new path, calling
        // open() again does not clash on the key.
        AppDatabase.getInstance(RuntimeEnvironment.getApplication()).getOpenHelper().getWritableDatabase()
                .execSQL("INSERT INTO VideoData (videoPath, thumbPath) VALUES (?, ?)", new Object[]{video.getPath(), "t.jpg"});
        // Gives every source a duration of 60000 ms and a preparation delay of 0, so prepare
        // completes at once.
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(60000, 0));
        // Keeps the shadow of the most recently created player. The assertions read its state
        // through this field.
        ShadowMediaPlayer.setCreateListener((mediaPlayer, shadow) -> player = shadow);
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), PlayVideoFullscreenActivity.class);
        // The key is the vid_data string resource. VideoDownloadOptionsActivityTest checks its
        // play intent for the same key.
        intent.putExtra(RuntimeEnvironment.getApplication().getString(R.string.vid_data), videoData);
        controller = Robolectric.buildActivity(PlayVideoFullscreenActivity.class, intent).setup();
        // Runs the work posted during startup, such as the first progress report, before any test
        // begins.
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void playsTheSavedVideoAndStopsAtItsEnd() {
        assertEquals(Uri.fromFile(video), player.getSourceUri());
        assertTrue(player.isReallyPlaying());
        // Lets playback run for a while before the position is moved.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(300));
        // the next report, 100 ms on, tells a position equal to the duration
        player.setCurrentPosition(60000 - 100 - player.getCurrentPositionRaw());
        // After 50 ms the next report has not yet arrived, so the player should still be STARTED.
        // After another 50 ms, the report at the full duration has arrived and the player must be
        // STOPPED.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
        assertEquals(ShadowMediaPlayer.State.STARTED, player.getState());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
        assertEquals(ShadowMediaPlayer.State.STOPPED, player.getState());
    }

    /**
     * Opens the screen with only a "from" extra and no VideoData, so share and delete have no file
     * to act on.
     */
    PlayVideoFullscreenActivity openWithoutTheVideo() {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), PlayVideoFullscreenActivity.class).putExtra("from", "list");
        return Robolectric.buildActivity(PlayVideoFullscreenActivity.class, intent).setup().get();
    }

    @Test
    public void sharesTheVideoThroughTheFileProvider() {
        PlayVideoFullscreenActivity bare = openWithoutTheVideo();
        bare.findViewById(R.id.imgShare).performClick();
        // With no video, sharing must start no activity.
        assertEquals(null, shadowOf(bare).getNextStartedActivity());

        VideoDownloadOptionsActivityTest.assertShares(controller.get(), controller.get().findViewById(R.id.imgShare), video);
    }

    @Test
    public void deletesTheVideoAndItsRowOnlyWhenConfirmed() throws Exception {
        PlayVideoFullscreenActivity bare = openWithoutTheVideo();
        bare.findViewById(R.id.imgVideoDelete).performClick();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(bare.getString(R.string.something_went_woron_pls_try_again), ShadowToast.getTextOfLatestToast());
        assertFalse(bare.isFinishing());

        // The shared check cancels once and confirms once. It then expects the file and its row to
        // be gone, the "Video Delete" toast, and the screen finishing.
        VideoDownloadOptionsActivityTest.assertDeletesWhenConfirmed(controller.get(), controller.get().findViewById(R.id.imgVideoDelete), video);
    }

    @Test
    public void backButtonAndBackKeyCloseTheScreen() throws Exception {
        controller.get().findViewById(R.id.imgBack).performClick();
        assertTrue(controller.get().isFinishing());

        // The first activity is already finishing, so this builds a fresh one with a new temp
        // file, row and captured player.
        open();
        // Lets the video play for a second so that the back key below meets a running player.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        controller.get().onBackPressed();
        // Back must pause the video rather than stop it.
        assertEquals(ShadowMediaPlayer.State.PAUSED, player.getState());
        assertTrue(controller.get().isFinishing());
    }

    @Test
    public void closingTheScreenPausesTheVideo() {
        // Runs the full teardown. The player is expected to end PAUSED, not STOPPED.
        controller.pause().stop().destroy();
        assertEquals(ShadowMediaPlayer.State.PAUSED, player.getState());
    }

    @Test
    public void logsTheAdLoadErrorOneSecondAfterOpening() {
        // Pins the ad error to between 900 and 1000 ms after setup. At 900 ms there is no onError
        // line under tag "log--". After 100 ms more, one starting with "onError: " must be
        // present.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(900));
        assertTrue(ShadowLog.getLogsForTag("log--").stream().noneMatch(log -> log.msg.startsWith("onError")));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        assertTrue(ShadowLog.getLogsForTag("log--").stream().anyMatch(log -> log.msg.startsWith("onError: ")));
    }
}
