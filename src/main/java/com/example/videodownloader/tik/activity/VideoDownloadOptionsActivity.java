/*
 * Shows the details of one item passed as a DownloadObject and downloads its video and thumbnail
 * into an app-named folder in public external storage. It then offers play, share and delete for
 * the saved file. onCreate binds the views and routes every button to onClick, where the
 * no-watermark button calls startDownload. startDownload's completion callback stores a VideoData
 * row on a worker thread, sets the videoData field, asks the media scanner to index the file and
 * swaps the download buttons for the media controls. Play, share and delete all read videoData and
 * show an error toast while it is null.
 */
package com.example.videodownloader.tik.activity;

import android.content.DialogInterface;
import android.content.Intent;
import android.media.MediaScannerConnection;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.AppCompatButton;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.core.content.FileProvider;

import b.b.a_2;
import b.b.c_2;
import b.b.d_2;
import b.b.f_2;
import b.b.g;
import b.b.i;

import com.bumptech.glide.Glide;
import com.example.videodownloader.tik.database.AppDatabase;
import com.example.videodownloader.tik.database.entity.VideoData;
import com.example.videodownloader.tik.utils.DownloadObject;
import com.mitronvideodownloader.videodownloaderformitron.R;

import java.io.File;
import java.util.ArrayList;

public class VideoDownloadOptionsActivity extends AppCompatActivity implements View.OnClickListener {
    private AppCompatImageView thumbnailImage;
    private AppCompatTextView comment, username, fileName, downloadCounter;
    private ProgressBar progressCount;
    private LinearLayout llMediaControls;
    private AppCompatButton btnDownloadVideoNoWatermark, btnDownloadVideoHDNoWatermark,btnDownloadVideoWatermark, btnSaveImage, btnCancel, btnPlay, btnShare, btnDelete;
    /**
     * Null until a download completes. The completion callback sets it from a worker thread, and
     * onClick, shareVideo and deleteVideo then read it on the main thread.
     */
    VideoData videoData;

    /**
     * Fills the header from the DownloadObject in onCreate; Glide loads the thumbnail URL
     * asynchronously into the image view.
     */
    public void showInfo(String username, String desc, String thumb) {
        this.username.setText(username);
        this.comment.setText(desc);
        Glide.with(this).load(thumb).into(this.thumbnailImage);
    }

    /**
     * Only reveals the counter and the bar. Every download button calls it, and so does the cancel
     * button.
     */
    public void showProgress() {
        downloadCounter.setVisibility(View.VISIBLE);
        progressCount.setVisibility(View.VISIBLE);
    }

    /**
     * Creates both target folders and names the files, then starts two separate requests through
     * g.a, one for the thumbnail and one for the video. Only the video request carries handlers
     * that update the UI and the database.
     */
    public void startDownload(final String filename, final String videoUrl, final String thumbUrl, boolean isNoWaterMark) {

        // The name passed as the type resolves to <storage root>/<app name>/Videos. The same
        // resource name is used again when the completion handler rebuilds the paths.
        final File videoDir = Environment.getExternalStoragePublicDirectory("/" + getResources().getString(R.string.app_name) + "/Videos/");
        if (!videoDir.isDirectory()) {
            videoDir.mkdirs();
        }
        final File thumbDir = Environment.getExternalStoragePublicDirectory("/" + getResources().getString(R.string.app_name) + "/Videos/.thumb");
        if (!thumbDir.isDirectory()) {
            thumbDir.mkdirs();
        }

        // Path separators in the user name are replaced so the name cannot create subfolders. For
        // example, "ann/b" becomes "ann_b" and the video is saved as "ann_b_VIDEO_<millis>.mp4". A
        // null name becomes the text "null".
        final String baseName = String.valueOf(filename).replace(File.separatorChar, '_');
        final String videoFileName = baseName + "_VIDEO_" + System.currentTimeMillis() + ".mp4";
        // The leading "/" is needed because the completion handler appends thumbFileName directly
        // after ".thumb". The two timestamps come from separate currentTimeMillis calls.
        final String thumbFileName = "/" + baseName + "_IMG_" + System.currentTimeMillis() + ".jpg";
        progressCount.setVisibility(View.VISIBLE);
        downloadCounter.setVisibility(View.VISIBLE);

        // Both callbacks of the thumbnail request are empty. Its outcome affects neither the video
        // request nor the stored row, which records thumbPath regardless.
        g.a(thumbUrl, thumbDir.getAbsolutePath(), thumbFileName).a().K(new c_2() {
            @Override
            public void a() {
                // Downloaded thumbnail successfully
            }

            @Override
            public void b(a_2 error) {

            }
        });

        // Several listeners are attached to the same request one after another; only the ones
        // given to E and K contain code.
        b.b.q.a_2 downloadRequest = g.a(videoUrl, videoDir.getAbsolutePath(), videoFileName)
                .a();
        downloadRequest.F(new f_2() {
            @Override
            public void a() {
            }
        });
        downloadRequest.D(new d_2() {
            @Override
            public void onPause() {

            }
        });
        downloadRequest.C(new b.b.b_2() {});
        downloadRequest.E(new b.b.e_2() {
            @Override
            public void a(i progress) {
                // Multiplying by 100 before dividing keeps the integer result useful. With a = 250
                // and b = 1000, 250 * 100 / 1000 gives 25 and the counter shows "25%", whereas
                // dividing first would give 0. The result is truncated, so 999 of 1000 shows 99.
                long progressPer = progress.a * 100 / progress.b;
                progressCount.setProgress((int) progressPer);
                // The percentage text is formatted into the downloading string resource as its
                // argument.
                downloadCounter.setText(getString(R.string.downloading, (int) progressPer + "%"));
            }
        });
        downloadRequest.K(new c_2() {
            @Override
            public void a() {
                // These rebuild the paths from the app-name folder instead of reusing videoDir and
                // thumbDir. The doubled slash is normalised by File, so they point at the same
                // places.
                final File videoFile = new File(Environment.getExternalStoragePublicDirectory("/" + getResources().getString(R.string.app_name) + "/") + "/Videos/" + videoFileName);
                final File thumbFile = new File(Environment.getExternalStoragePublicDirectory("/" + getResources().getString(R.string.app_name) + "/") + "/Videos/.thumb" + thumbFileName);

                // The insert runs off the main thread, and videoData is assigned only after it
                // returns. Tapping Play, Share or Delete right after completion can therefore
                // still see null and show the error toast.
                new Thread(new Runnable() {
                    @Override
                    public void run() {
                        VideoData data = new VideoData();
                        data.setVideoPath((String.valueOf(videoFile)));
                        data.setThumbPath((String.valueOf(thumbFile)));
                        AppDatabase.getInstance(getApplicationContext()).videoDataDao().insert(data);
                        videoData = data;
                    }
                }).start();
                // Two routes index the video for the gallery: scanFile with a no-op listener, and
                // the ACTION_MEDIA_SCANNER_SCAN_FILE broadcast below.
                MediaScannerConnection.scanFile(VideoDownloadOptionsActivity.this, new String[]
                                {
                                        videoFile.getPath()
                                },

                        null, new MediaScannerConnection.OnScanCompletedListener() {
                            @Override
                            public void onScanCompleted(String path, Uri uri) {

                            }
                        });
                Intent intent = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE);
                intent.setData(Uri.fromFile(videoFile));
                sendBroadcast(intent);
                Toast.makeText(VideoDownloadOptionsActivity.this, "Downloading Completed", Toast.LENGTH_SHORT).show();
                // After completion the download buttons are hidden and the play, share and delete
                // row appears, so a second download cannot be started from this screen.
                downloadCounter.setText(R.string.video_file_download_complete);
                progressCount.setVisibility(View.GONE);
                llMediaControls.setVisibility(View.VISIBLE);
                fileName.setVisibility(View.VISIBLE);
                fileName.setText(videoFile.getName());
                btnDownloadVideoNoWatermark.setVisibility(View.GONE);
                btnDownloadVideoHDNoWatermark.setVisibility(View.GONE);
                btnDownloadVideoWatermark.setVisibility(View.GONE);
                btnSaveImage.setVisibility(View.GONE);

            }

            @Override
            public void b(a_2 error) {
                // A failed video download only shows error.b() in a toast. The progress views stay
                // visible and the download buttons remain available.
                Toast.makeText(VideoDownloadOptionsActivity.this, error.b(), Toast.LENGTH_SHORT).show();
            }

        });
    }

    /**
     * Uses the same sharing steps as PlayVideoFullscreenActivity.shareVideo. Uri.parse sits
     * outside the try, so only building and starting the intent are covered by the catch.
     */
    public void shareVideo() {
        Uri uri = Uri.parse(videoData.getVideoPath());

        try {
            Intent share = new Intent();
            share.setAction(Intent.ACTION_SEND);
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
     * Deletes the thumbnail, then the video, then the database row, all on a worker thread.
     * onClick shows the confirmation dialog first, and only when videoData is set.
     */
    public void deleteVideo() {
        new Thread(new Runnable() {
            @Override
            public void run() {
                ArrayList<File> stuffToDelete = new ArrayList<>();
                stuffToDelete.clear();
                stuffToDelete.add(new File(videoData.getThumbPath()));
                stuffToDelete.add(new File(videoData.getVideoPath()));
                boolean wasItDeleted = false;
                for (int i = 0; i < stuffToDelete.size(); i++) {
                    // The video comes last, so its delete() results decide whether the toast is
                    // shown and the activity finishes.
                    wasItDeleted = stuffToDelete.get(i).getAbsoluteFile().delete();
                    if (!wasItDeleted) {
                        // Retry once, then fall back to the app's private files
                        wasItDeleted = stuffToDelete.get(i).getAbsoluteFile().delete();
                        if (!wasItDeleted) {
                            getApplicationContext().deleteFile(stuffToDelete.get(i).getName());
                        }
                    }
                }
                // The row is removed even if the files remain, so the entry leaves the database
                // whichever way the file deletion went.
                AppDatabase.getInstance(getApplicationContext()).videoDataDao()
                        .delete(videoData);
                if (wasItDeleted) {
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
    public void onClick(View view) {
        // Every button registered in onCreate arrives here. Only the no-watermark button starts a
        // download; the HD, watermark, save-image and cancel buttons only reveal the progress
        // views.
        switch (view.getId()) {
            case R.id.idBtnCancelDownload:
              showProgress();
                break;
            case R.id.idBtnDelete:
                if (videoData != null) {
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
                    AlertDialog.Builder builder = new AlertDialog.Builder(this);
                    builder.setMessage(getString(R.string.confirm_delete_video))
                            .setPositiveButton(getString(R.string.yes), dialogClickListener)
                            .setNegativeButton(getString(R.string.no), dialogClickListener);
                    builder.show();
                } else {
                    Toast.makeText(this, getString(R.string.something_went_woron_pls_try_again), Toast.LENGTH_SHORT).show();
                }
                break;
            case R.id.idBtnDownloadVideoNoWatermark:
                showProgress();
                // The username serves as the base file name. showProgress runs first, although
                // startDownload also makes the same views visible.
                startDownload(downloadObject.getUsername(), downloadObject.getVideoUrl(), downloadObject.getThumbnailUrl(), true);
                break;
            case R.id.idBtnDownloadVideoHDNoWatermark:
                showProgress();
                break;
            case R.id.idBtnSaveImageJPG:
                showProgress();
                break;
            case R.id.idBtnDownloadVideoWatermark:
                showProgress();
                break;

            case R.id.idBtnShare:
                if (videoData != null) {
                    shareVideo();

                } else {
                    Toast.makeText(this, getString(R.string.something_went_woron_pls_try_again), Toast.LENGTH_SHORT).show();
                }
                break;
            case R.id.idBtnPlay:
                if (videoData != null) {
                    Intent intent = new Intent(this, PlayVideoFullscreenActivity.class);
                    // The VideoData goes in as a Parcelable under the vid_data resource key, which
                    // PlayVideoFullscreenActivity reads back in its onCreate.
                    intent.putExtra(getResources().getString(R.string.vid_data), videoData);
                    startActivity(intent);
                } else {
                    Toast.makeText(this, getString(R.string.something_went_woron_pls_try_again), Toast.LENGTH_SHORT).show();
                }
                break;
        }
    }

    DownloadObject downloadObject;

    @Override
    public void onCreate(Bundle sis) {
        // The dialog-style theme must be applied before super.onCreate and setContentView for the
        // window to use it.
        setTheme(R.style.UserDialog);
        super.onCreate(sis);
        setContentView(R.layout.activity_info_download);
        // Touches outside the dialog window do not close it, so the activity stays open while a
        // download runs.
        setFinishOnTouchOutside(false);
        downloadObject = getIntent().getParcelableExtra("DownloadObject");
        // Without a DownloadObject the method returns before any view is looked up or any listener
        // is set, so the layout shows but no button responds.
        if (downloadObject == null) {
            Toast.makeText(this, "Something went wrong. Please try again.", Toast.LENGTH_SHORT).show();
            return;
        }

        System.out.println("" + downloadObject.getUsername());

        thumbnailImage = findViewById(R.id.thumbnail);
        comment = findViewById(R.id.comment);
        username = findViewById(R.id.username);
        downloadCounter = findViewById(R.id.idTvDownloadCounter);
        progressCount = findViewById(R.id.progressCount);
        fileName = findViewById(R.id.idTvFileName);
        llMediaControls = findViewById(R.id.idLlMediaControls);
        btnDownloadVideoNoWatermark = findViewById(R.id.idBtnDownloadVideoNoWatermark);
        btnDownloadVideoHDNoWatermark = findViewById(R.id.idBtnDownloadVideoHDNoWatermark);
        btnDownloadVideoWatermark = findViewById(R.id.idBtnDownloadVideoWatermark);
        btnSaveImage = findViewById(R.id.idBtnSaveImageJPG);
        btnCancel = findViewById(R.id.idBtnCancelDownload);
        btnPlay = findViewById(R.id.idBtnPlay);
        btnShare = findViewById(R.id.idBtnShare);
        btnDelete = findViewById(R.id.idBtnDelete);
        btnDownloadVideoNoWatermark.setOnClickListener(this);
        btnDownloadVideoHDNoWatermark.setOnClickListener(this);
        btnDownloadVideoWatermark.setOnClickListener(this);
        btnSaveImage.setOnClickListener(this);
        btnCancel.setOnClickListener(this);
        btnPlay.setOnClickListener(this);
        btnShare.setOnClickListener(this);
        btnDelete.setOnClickListener(this);
        // The header is filled last, after every view has been bound.
        showInfo(downloadObject.getUsername(), downloadObject.getDescription(), downloadObject.getThumbnailUrl());

    }

}
