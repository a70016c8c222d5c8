/*
 * Room generates the insert and delete code for VideoData rows from this interface.
 */
package com.example.videodownloader.tik.database.dao;

import androidx.room.Dao;
import androidx.room.Delete;
import androidx.room.Insert;

import com.example.videodownloader.tik.database.entity.VideoData;

@Dao
public interface VideoDataDao {
    /**
     * With Room's default ABORT strategy, inserting an existing videoPath fails.
     */
    @Insert
    void insert(VideoData videoData);

    /**
     * Matches rows by the videoPath key alone.
     */
    @Delete
    void delete(VideoData videoData);
}
