/*
 * Keeps one Room database with a single VideoData table and hands out its DAO. getInstance builds
 * the database on the first call and returns that same object on every later call.
 */
package com.example.videodownloader.tik.database;

import android.content.Context;

import androidx.room.Database;
import androidx.room.Room;
import androidx.room.RoomDatabase;

import com.example.videodownloader.tik.database.dao.VideoDataDao;
import com.example.videodownloader.tik.database.entity.VideoData;

/** The app's database of downloaded videos, built once and shared. */
@Database(entities = {VideoData.class}, version = 1, exportSchema = false)
public abstract class AppDatabase extends RoomDatabase {
    // Null until the first getInstance call. It is read and written only inside the synchronized
    // method.
    private static AppDatabase instance;

    public abstract VideoDataDao videoDataDao();

    // Synchronized so that two threads calling at once cannot both see null and build two
    // databases on the same file.
    public static synchronized AppDatabase getInstance(Context context) {
        if (instance == null) {
            // Uses the application context so the singleton does not keep an activity alive.
            // Version 1 has no migrations. Without allowMainThreadQueries, Room rejects DAO calls
            // made on the main thread.
            instance = Room.databaseBuilder(context.getApplicationContext(), AppDatabase.class, "video_downloader.db").build();
        }
        return instance;
    }
}
