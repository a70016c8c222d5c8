/*
 * Carries four strings between screens in an Intent as a Parcelable. The constructor fixes the
 * values, and the getters are the only way to read them.
 */
package com.example.videodownloader.tik.utils;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * One video offered for download: who posted it, its description and the URLs of its thumbnail
 * and video.
 */
public class DownloadObject implements Parcelable {
    /**
     * Any of these may be null. Parcel's writeString and readString carry null across unchanged.
     */
    private final String username, description, thumbnailUrl, videoUrl;

    public DownloadObject(String username, String description, String thumbnailUrl, String videoUrl) {
        this.username = username;
        this.description = description;
        this.thumbnailUrl = thumbnailUrl;
        this.videoUrl = videoUrl;
    }

    public String getUsername() {
        return username;
    }

    public String getDescription() {
        return description;
    }

    public String getThumbnailUrl() {
        return thumbnailUrl;
    }

    public String getVideoUrl() {
        return videoUrl;
    }

    @Override
    public int describeContents() {
        // Returns 0 because no file descriptors are written.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The write order here is the contract with createFromParcel: username, description,
        // thumbnailUrl, videoUrl.
        dest.writeString(username);
        dest.writeString(description);
        dest.writeString(thumbnailUrl);
        dest.writeString(videoUrl);
    }

    public static final Creator<DownloadObject> CREATOR = new Creator<DownloadObject>() {
        @Override
        public DownloadObject createFromParcel(Parcel in) {
            // Java evaluates arguments left to right, so the four reads fill the constructor
            // parameters in the order writeToParcel wrote them. Reordering either side would
            // silently swap values, for example the thumbnail URL with the video URL.
            return new DownloadObject(in.readString(), in.readString(), in.readString(), in.readString());
        }

        @Override
        public DownloadObject[] newArray(int size) {
            return new DownloadObject[size];
        }
    };
}
