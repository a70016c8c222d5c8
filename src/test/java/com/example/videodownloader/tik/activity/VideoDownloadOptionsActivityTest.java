/*
 * Runs Robolectric tests of the download-options screen against a local HTTP server. The server
 * sends the video in two halves and holds the second half until a latch is released, which lets a
 * test observe the 50% progress state. The helpers waitFor, storedThumb, assertShares and
 * assertDeletesWhenConfirmed are static so that PlayVideoFullscreenActivityTest can reuse them.
 * Teardown releases the latch, stops the server and deletes the saved-files folder.
 */
package com.example.videodownloader.tik.activity;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Looper;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import com.example.videodownloader.tik.database.AppDatabase;
import com.example.videodownloader.tik.database.entity.VideoData;
import com.example.videodownloader.tik.utils.DownloadObject;
import com.mitronvideodownloader.videodownloaderformitron.R;
import com.sun.net.httpserver.HttpServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.Comparator;
import java.util.concurrent.CountDownLatch;
import java.util.function.BooleanSupplier;
import java.util.stream.Stream;

@RunWith(RobolectricTestRunner.class)
public class VideoDownloadOptionsActivityTest {
    /**
     * Holds 1000 bytes, all zero except the last one, which serve() sets.
     */
    static final byte[] VIDEO = new byte[1000];
    static final byte[] THUMB = {1, 2, 3};
    /**
     * JUnit builds a new test instance per test, so each test gets a fresh, unreleased latch.
     */
    final CountDownLatch secondHalf = new CountDownLatch(1);
    HttpServer server;
    String base;

    @Before
    public void serve() throws Exception {
        // Uses the same root mapping as the player test. Saved files therefore land under
        // /<app_name>, which stop() deletes.
        ShadowEnvironment.setExternalStorageDirectory(Paths.get("/"));
        // A non-zero last byte means a truncated file, or one padded with zeros, fails the byte
        // comparison in downloadSavesVideoThumbnailAndRow.
        VIDEO[999] = 9;
        // Port 0 lets the system pick a free port. A backlog of 0 means the system default.
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        // No executor is set, so the server handles one exchange at a time on its own thread.
        // While the video response waits on the latch, any other request, such as for the
        // thumbnail, queues behind it.
        server.createContext("/", exchange -> {
            try (OutputStream out = exchange.getResponseBody()) {
                if (exchange.getRequestURI().getPath().equals("/video.mp4")) {
                    // Declares the full 1000-byte length up front, so the client knows the total
                    // and can show 50% after the first 500 bytes.
                    exchange.sendResponseHeaders(200, VIDEO.length);
                    out.write(VIDEO, 0, 500);
                    // Flushes so the first half actually reaches the client before the handler
                    // blocks.
                    out.flush();
                    secondHalf.await();
                    out.write(VIDEO, 500, 500);
                } else if (exchange.getRequestURI().getPath().equals("/thumb.jpg")) {
                    exchange.sendResponseHeaders(200, THUMB.length);
                    out.write(THUMB);
                } else {
                    // A length of -1 means no body. The client sees status 404, and the
                    // failed-download test looks for that number in the toast.
                    exchange.sendResponseHeaders(404, -1);
                }
            } catch (InterruptedException e) {
                throw new RuntimeException(e);
            }
        });
        server.start();
        // Built from the port actually bound, which is only known after start().
        base = "http://127.0.0.1:" + server.getAddress().getPort();
    }

    @After
    public void stop() throws Exception {
        // Releases the latch before stopping so a handler still blocked on it can finish. stop(0)
        // does not wait for running exchanges.
        secondHalf.countDown();
        server.stop(0);
        // Robolectric maps the public storage folder to /<app_name> on this machine
        File saved = new File("/" + RuntimeEnvironment.getApplication().getString(R.string.app_name));
        if (saved.exists()) {
            try (Stream<Path> files = Files.walk(saved.toPath())) {
                // Reverse order deletes files before the folders that hold them, because
                // File.delete fails on a non-empty folder.
                files.sorted(Comparator.reverseOrder()).forEach(path -> path.toFile().delete());
            }
        }
    }

    /**
     * Polls up to 500 times at 20 ms each, about 10 s in all. Each round idles the main looper so
     * callbacks posted from download threads get to run. The final assert fails the test if the
     * condition never became true.
     */
    static void waitFor(BooleanSupplier condition) throws InterruptedException {
        for (int i = 0; i < 500 && !condition.getAsBoolean(); i++) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertTrue(condition.getAsBoolean());
    }

    /**
     * Reads the row directly rather than through the DAO. Returns null when no row has this
     * videoPath, and also when the row's thumbPath is null.
     */
    static String storedThumb(String videoPath) {
        try (Cursor c = AppDatabase.getInstance(RuntimeEnvironment.getApplication()).getOpenHelper()
                .getReadableDatabase().query("SELECT thumbPath FROM VideoData WHERE videoPath = ?", new Object[]{videoPath})) {
            return c.moveToFirst() ? c.getString(0) : null;
        }
    }

    static void assertShares(Activity activity, View shareButton, File video) {
        shareButton.performClick();
        Intent share = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_SEND, share.getAction());
        assertEquals("video/*", share.getType());
        Uri stream = share.getParcelableExtra(Intent.EXTRA_STREAM);
        assertEquals("content://" + activity.getPackageName() + ".provider/external_files" + video.getPath(), stream.toString());
    }

    /**
     * Cancels first, then confirms, so one call proves both that cancelling keeps the file and
     * that confirming removes it.
     */
    static void assertDeletesWhenConfirmed(Activity activity, View deleteButton, File video) throws Exception {
        deleteButton.performClick();
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        dialog.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(dialog.isShowing());
        assertTrue(video.exists());

        deleteButton.performClick();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Deletion finishes asynchronously, so the test waits until the activity is finishing
        // before checking the file and row.
        waitFor(activity::isFinishing);
        assertFalse(video.exists());
        assertEquals(null, storedThumb(video.getPath()));
        assertEquals("Video Delete", ShadowToast.getTextOfLatestToast());
    }

    /**
     * Passes the DownloadObject under the "DownloadObject" key. Its thumbnail URL always points at
     * /thumb.jpg on the local server, and the video path varies per test.
     */
    VideoDownloadOptionsActivity open(String videoUrl) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), VideoDownloadOptionsActivity.class);
        intent.putExtra("DownloadObject", new DownloadObject("anna", "a clip", base + "/thumb.jpg", base + videoUrl));
        return Robolectric.buildActivity(VideoDownloadOptionsActivity.class, intent).setup().get();
    }

    VideoDownloadOptionsActivity download() throws Exception {
        VideoDownloadOptionsActivity activity = open("/video.mp4");
        activity.findViewById(R.id.idBtnDownloadVideoNoWatermark).performClick();
        TextView counter = activity.findViewById(R.id.idTvDownloadCounter);
        // The counter reads 50% once 500 of the 1000 bytes have arrived. The server then holds the
        // rest until the latch below is released.
        waitFor(() -> counter.getText().toString().equals(activity.getString(R.string.downloading, "50%")));
        secondHalf.countDown();
        // Waits for the stored row rather than the toast, so callers know the database write has
        // completed.
        waitFor(() -> activity.videoData != null && storedThumb(activity.videoData.getVideoPath()) != null);
        return activity;
    }

    @Test
    public void showsTheVideoInfoOrAToastWithoutIt() throws Exception {
        VideoDownloadOptionsActivity activity = open("/video.mp4");
        assertEquals("anna", ((TextView) activity.findViewById(R.id.username)).getText().toString());
        assertEquals("a clip", ((TextView) activity.findViewById(R.id.comment)).getText().toString());
        waitFor(() -> ((ImageView) activity.findViewById(R.id.thumbnail)).getDrawable() != null);

        // Opening with no extra at all must show the generic error toast.
        Robolectric.buildActivity(VideoDownloadOptionsActivity.class).setup();
        assertEquals("Something went wrong. Please try again.", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void downloadSavesVideoThumbnailAndRow() throws Exception {
        VideoDownloadOptionsActivity activity = download();
        File video = new File(activity.videoData.getVideoPath());
        File thumb = new File(activity.videoData.getThumbPath());
        assertEquals(new File("/" + activity.getString(R.string.app_name) + "/Videos"), video.getParentFile());
        // The file name is built from the username "anna" plus digits. The thumbnail goes to a
        // hidden .thumb folder under Videos.
        assertTrue(video.getName().matches("anna_VIDEO_\\d+\\.mp4"));
        assertTrue(thumb.getPath(), thumb.getPath().matches("/.+/Videos/\\.thumb/anna_IMG_\\d+\\.jpg"));
        assertArrayEquals(VIDEO, Files.readAllBytes(video.toPath()));
        assertArrayEquals(THUMB, Files.readAllBytes(thumb.toPath()));
        assertEquals(thumb.getPath(), storedThumb(video.getPath()));
        assertEquals("Downloading Completed", ShadowToast.getTextOfLatestToast());
        assertEquals(activity.getString(R.string.video_file_download_complete),
                ((TextView) activity.findViewById(R.id.idTvDownloadCounter)).getText().toString());
        assertEquals(video.getName(), ((TextView) activity.findViewById(R.id.idTvFileName)).getText().toString());
        assertEquals(View.GONE, activity.findViewById(R.id.progressCount).getVisibility());
        assertEquals(View.VISIBLE, activity.findViewById(R.id.idLlMediaControls).getVisibility());
        for (int id : new int[]{R.id.idBtnDownloadVideoNoWatermark, R.id.idBtnDownloadVideoHDNoWatermark,
                R.id.idBtnDownloadVideoWatermark, R.id.idBtnSaveImageJPG}) {
            assertEquals(View.GONE, activity.findViewById(id).getVisibility());
        }
        // The first broadcast the app sends must carry the saved file's Uri.
        assertEquals(Uri.fromFile(video), shadowOf(activity.getApplication()).getBroadcastIntents().get(0).getData());
    }

    @Test
    public void failedDownloadShowsTheErrorAndKeepsTheButtons() throws Exception {
        // /missing.mp4 is answered with 404, so the download fails and the error text reaches the
        // toast.
        VideoDownloadOptionsActivity activity = open("/missing.mp4");
        activity.findViewById(R.id.idBtnDownloadVideoNoWatermark).performClick();
        waitFor(() -> ShadowToast.getTextOfLatestToast() != null);
        assertTrue(ShadowToast.getTextOfLatestToast().contains("404"));
        assertEquals(View.VISIBLE, activity.findViewById(R.id.idBtnDownloadVideoNoWatermark).getVisibility());
        assertEquals(View.GONE, activity.findViewById(R.id.idLlMediaControls).getVisibility());
    }

    @Test
    public void otherButtonsShowTheProgressViews() {
        for (int id : new int[]{R.id.idBtnDownloadVideoHDNoWatermark, R.id.idBtnDownloadVideoWatermark,
                R.id.idBtnSaveImageJPG, R.id.idBtnCancelDownload}) {
            // Each button gets a fresh activity so that one click's view changes do not carry over
            // to the next.
            VideoDownloadOptionsActivity activity = open("/video.mp4");
            activity.findViewById(id).performClick();
            assertEquals(View.VISIBLE, activity.findViewById(R.id.idTvDownloadCounter).getVisibility());
            assertEquals(View.VISIBLE, activity.findViewById(R.id.progressCount).getVisibility());
        }
    }

    @Test
    public void playShareAndDeleteNeedADownload() {
        VideoDownloadOptionsActivity activity = open("/video.mp4");
        for (int id : new int[]{R.id.idBtnPlay, R.id.idBtnShare, R.id.idBtnDelete}) {
            // Resets toasts so each button's own toast is checked, not one left over from the
            // previous button.
            ShadowToast.reset();
            activity.findViewById(id).performClick();
            assertEquals(activity.getString(R.string.something_went_woron_pls_try_again), ShadowToast.getTextOfLatestToast());
        }
        // None of the three buttons may start an activity before a download exists.
        assertEquals(null, shadowOf(activity).getNextStartedActivity());
    }

    @Test
    public void playShareAndDeleteTheDownloadedVideo() throws Exception {
        VideoDownloadOptionsActivity activity = download();
        File video = new File(activity.videoData.getVideoPath());

        activity.findViewById(R.id.idBtnPlay).performClick();
        Intent play = shadowOf(activity).getNextStartedActivity();
        assertEquals(PlayVideoFullscreenActivity.class.getName(), play.getComponent().getClassName());
        // The play intent must carry the downloaded video as a VideoData parcel under the vid_data
        // key.
        VideoData extra = play.getParcelableExtra(activity.getString(R.string.vid_data));
        assertEquals(video.getPath(), extra.getVideoPath());

        assertShares(activity, activity.findViewById(R.id.idBtnShare), video);

        // Runs last because it deletes the file and finishes the activity.
        assertDeletesWhenConfirmed(activity, activity.findViewById(R.id.idBtnDelete), video);
    }
}
