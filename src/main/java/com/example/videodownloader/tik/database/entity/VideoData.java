package com.example.videodownloader.tik.database.entity;

import android.os.Parcel;
import android.os.Parcelable;

import androidx.annotation.NonNull;
import androidx.room.Entity;
import androidx.room.PrimaryKey;

/**
 * A downloaded video: the saved video file and its thumbnail. The video path is the key, so the
 * object built after a download and a parcelled copy of it both delete the same row.
 */
@Entity
public class VideoData implements Parcelable {
    @PrimaryKey
    @NonNull
    private String videoPath = "";
    private String thumbPath;

    public VideoData() {
    }

    @NonNull
    public String getVideoPath() {
        return videoPath;
    }

    public void setVideoPath(@NonNull String videoPath) {
        this.videoPath = videoPath;
    }

    public String getThumbPath() {
        return thumbPath;
    }

    public void setThumbPath(String thumbPath) {
        this.thumbPath = thumbPath;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(videoPath);
        dest.writeString(thumbPath);
    }

    public static final Creator<VideoData> CREATOR = new Creator<VideoData>() {
        @Override
        public VideoData createFromParcel(Parcel in) {
            VideoData videoData = new VideoData();
            videoData.setVideoPath(in.readString());
            videoData.setThumbPath(in.readString());
            return videoData;
        }

        @Override
        public VideoData[] newArray(int size) {
            return new VideoData[size];
        }
    };
}
