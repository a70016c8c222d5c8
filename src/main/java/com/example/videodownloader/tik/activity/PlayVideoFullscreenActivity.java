/*
 * Plays one downloaded video full screen from the VideoData passed in the launching intent, and
 * lets the user share it, delete it or leave. onCreate reads the parcel and hands a file URI to
 * the BetterVideoPlayer inside a posted runnable. It then wires the three buttons and schedules
 * the interstitial ad load one second later; that ad is shown on back press and destroyed in
 * onDestroy. Deletion runs on a worker thread, removes the file and its database row, and returns
 * to the UI thread to finish the activity.
 */
package com.example.videodownloader.tik.activity;

import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.PixelFormat;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.SurfaceHolder;
import android.view.View;
import android.view.Window;
import android.widget.ImageButton;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.FileProvider;

import com.example.videodownloader.tik.database.AppDatabase;
import com.example.videodownloader.tik.database.entity.VideoData;
import com.facebook.ads.Ad;
import com.facebook.ads.AdError;
import com.facebook.ads.InterstitialAd;
import com.facebook.ads.InterstitialAdListener;
import com.halilibo.bettervideoplayer.BetterVideoPlayer;
import com.mitronvideodownloader.videodownloaderformitron.R;

import java.io.File;
import java.util.ArrayList;

public class PlayVideoFullscreenActivity extends AppCompatActivity implements SurfaceHolder.Callback {
    ImageButton backButton, shareButton,deleteButton;
    BetterVideoPlayer videoPlayer;
    MediaPlayer mediaPlayer;
    /**
     * onCreate calls this right after setContentView, and the listeners it sets afterwards depend
     * on these fields being bound.
     */
    private void bindViews() {
        backButton = findViewById(R.id.imgBack);
        shareButton=findViewById(R.id.imgShare);
        deleteButton=findViewById(R.id.imgVideoDelete);
        videoPlayer=findViewById(R.id.betterVideoPlay);
    }
    /**
     * Starts as an empty VideoData so the field is non-null when the intent has no extras.
     * onCreate replaces it with the parcel, which is null if the key is absent, and the null
     * checks in onCreate and deleteVideo cover that case.
     */
    VideoData videoData = new VideoData();

    @Override
    public void onBackPressed() {
        // Any exception here is swallowed so super.onBackPressed still runs, including a press
        // during the first second, before loadInterstitialAd has created interstitialAd.
        try{
            // The ad is shown only once its load has finished, and the back press proceeds right
            // after show is called.
            if (interstitialAd.isAdLoaded()) {
                interstitialAd.show();
            }
            if (videoPlayer != null && videoPlayer.A()) {
                videoPlayer.C();
            }
        }catch (Exception e){

        }

        super.onBackPressed();
    }


    private InterstitialAd interstitialAd;
    /**
     * Called once, from the delayed runnable in onCreate. It creates the ad and starts an
     * asynchronous load whose listener only logs errors, so a failed load produces just a debug
     * log line.
     */
    void loadInterstitialAd() {
        // The placement id comes from a string resource specific to this screen.
        interstitialAd = new InterstitialAd(this, getResources().getString(R.string.fbInterstitial_playvideo));

        InterstitialAdListener interstitialAdListener=new InterstitialAdListener() {



            @Override
            public void onError(Ad ad, AdError adError) {
                int errorCode = adError.getErrorCode();
                String errorMessage = ":" + adError.getErrorMessage();
                Log.d("log--", "onError: " + errorCode + errorMessage);
            }

            @Override
            public void onAdLoaded(Ad ad) {

            }

            @Override
            public void onAdClicked(Ad ad) {

            }

            @Override
            public void onLoggingImpression(Ad ad) {

            }

            @Override
            public void onInterstitialDisplayed(Ad ad) {

            }

            @Override
            public void onInterstitialDismissed(Ad ad) {

            }
        };

        // The listener travels inside the load config, so it is attached before loadAd starts the
        // request.
        InterstitialAd.InterstitialLoadAdConfig loadAdConfig = interstitialAd.buildLoadAdConfig().withAdListener(interstitialAdListener).build();
        interstitialAd.loadAd(loadAdConfig);

    }


    /**
     * The stored path goes through Uri.parse and back out through getPath, which for a plain
     * absolute path gives the same path. onCreate attaches this to the share button.
     */
    public void shareVideo() {
        try {
            Uri uri = Uri.parse(videoData.getVideoPath());
            Intent share = new Intent();
            share.setAction(Intent.ACTION_SEND);
            // The read grant lets the receiving app open the content URI built on newer devices.
            share.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
            share.setType("video/*");
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                share.putExtra(Intent.EXTRA_STREAM, FileProvider.getUriForFile(this, getApplicationContext().getPackageName() + ".provider", new File(uri.getPath())));
            } else {
                share.putExtra(Intent.EXTRA_STREAM, Uri.fromFile(new File(uri.getPath())));
            }
            share.putExtra(Intent.EXTRA_TEXT, "\nshare via:-\n\nhttps://play.google.com/store/apps/details?id=" + getPackageName() + "\n\n");
            startActivity(share);

        } catch (Exception e) {
            e.printStackTrace();
        }
    }
    /**
     * Runs after the user confirms with Yes in the dialog. The database row is removed even when
     * every file delete failed, and in that case the activity stays open with no message.
     */
    public void deleteVideo() {
        if (videoData == null) {
            Toast.makeText(this, getString(R.string.something_went_woron_pls_try_again), Toast.LENGTH_SHORT).show();
            return;
        }
        new Thread(new Runnable() {
            @Override
            public void run() {
                ArrayList<File> stuffToDelete = new ArrayList<>();
                stuffToDelete.clear();
                stuffToDelete.add(new File(videoData.getVideoPath()));
                boolean wasItDeleted = false;
                for (int i = 0; i < stuffToDelete.size(); i++) {
                    // Either delete() succeeding shows the toast and closes the activity.
                    wasItDeleted = stuffToDelete.get(i).getAbsoluteFile().delete();
                    if (!wasItDeleted) {
                        // Retry once, then fall back to the app's private files
                        wasItDeleted = stuffToDelete.get(i).getAbsoluteFile().delete();
                        if (!wasItDeleted) {
                            // The result of deleteFile is not kept, so success here leaves
                            // wasItDeleted false and the activity open.
                            getApplicationContext().deleteFile(stuffToDelete.get(i).getName());
                        }
                    }
                }
                AppDatabase.getInstance(getApplicationContext()).videoDataDao().delete(videoData);
                if (wasItDeleted) {
                    // The toast and finish must run on the UI thread, so they are posted back from
                    // the worker.
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            Toast.makeText(getApplicationContext(), "Video Delete", Toast.LENGTH_SHORT).show();
                            finish();
                        }
                    });
                }
            }
        }).start();
    }

    @Override
    public void onCreate(Bundle sis) {

        super.onCreate(sis);
        // requestWindowFeature has to come before setContentView, which is why it precedes the
        // layout.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.activity_play_video_fullscreen);
        bindViews();
        try {
            Bundle bundle = getIntent().getExtras();
            if (bundle != null) {
                // The key is the vid_data string resource, the same key
                // VideoDownloadOptionsActivity uses when its Play button starts this screen.
                videoData = bundle.getParcelable(getResources().getString(R.string.vid_data));
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        if (videoData != null) {
            final File videoFile = new File(videoData.getVideoPath());
            // The existence check is only logged, so playback setup goes ahead even when the file
            // is missing.
            Log.d("log--", "onCreate: "+videoFile.exists());

            getWindow().setFormat(PixelFormat.UNKNOWN);
            // Posting defers the source setup until the player view's queue runs it, after
            // onCreate has returned.
            videoPlayer.post(new Runnable() {
                @Override public void run() {
                    videoPlayer.setSource(Uri.fromFile(videoFile));
                    videoPlayer.setAutoPlay(true);
                    videoPlayer.I();
                }
            });


            videoPlayer.setProgressCallback(new com.halilibo.bettervideoplayer.b_2() {
                @Override
                public void a(int position, int duration) {


                    // Only an exact position == duration report matches. A final report that stops
                    // short, for example 9980 of 10000, never reaches the inner call.
                    if (position == duration) {
                        if (videoPlayer.A()) {

                            videoPlayer.J();



                        }
                    }
                }
            });

        }
        // The delete button first asks for confirmation: Yes calls deleteVideo and No just closes
        // the dialog.
        deleteButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                DialogInterface.OnClickListener dialogClickListener = new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        if (which == DialogInterface.BUTTON_POSITIVE) {
                            deleteVideo();
                        } else if (which == DialogInterface.BUTTON_NEGATIVE) {
                            dialog.dismiss();
                        }
                    }
                };
                AlertDialog.Builder builder = new AlertDialog.Builder(PlayVideoFullscreenActivity.this);
                builder.setMessage("Are you sure want to delete?")
                        .setPositiveButton("Yes", dialogClickListener)
                        .setNegativeButton("No", dialogClickListener);
                builder.show();
            }
        });
        shareButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                shareVideo();
            }
        });
        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Skips a second finish when the button is tapped again while the activity is
                // already closing.
                if (!isFinishing()) {
                    finish();
                }
            }
        });
        // The ad load waits 1000 ms on the main looper and is skipped if the activity was
        // destroyed in that second, so no ad is created after onDestroy's cleanup.
        new Handler().postDelayed(new Runnable() {
            @Override public void run() {
                if (!isDestroyed()) {
                    loadInterstitialAd();
                }
            }
        },1000);
    }

    @Override
    public void onDestroy()
    {
        super.onDestroy();
        if (videoPlayer != null && videoPlayer.A()) {
            videoPlayer.C();
        }
        // interstitialAd is still null if the activity is destroyed within the first second, hence
        // the check.
        if (interstitialAd != null) {
            interstitialAd.destroy();
        }
    }
    /**
     * Of the SurfaceHolder callbacks, only this one acts: it attaches the new surface to
     * mediaPlayer.
     */
    @Override
    public void surfaceCreated(SurfaceHolder holder) {
        mediaPlayer.setDisplay(holder);

    }

    /**
     * Size and format changes of the surface are ignored.
     */
    @Override
    public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {

    }

    @Override
    public void surfaceDestroyed(SurfaceHolder holder) {

    }
}
