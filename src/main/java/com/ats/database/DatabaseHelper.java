/*
 * Keeps a local SQLite store with two tables: like state and like count per numeric video id, and
 * one record per dubbed video file path naming the audio, category, sbsid and user behind it.
 * getInstance hands out one shared helper built on the application context, and SQLiteOpenHelper
 * calls onCreate when the database file is first made and onUpgrade when the schema version rises.
 * Each write runs in a transaction that is committed only if the insert or replace succeeds. Each
 * lookup fills a fixed-size array from the matching row and leaves its defaults in place when no
 * row matches.
 */
package com.ats.database;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

public class DatabaseHelper extends SQLiteOpenHelper {
    private static final int DATABASE_VERSION = 3;
    /**
     * videoID is the primary key, so each video has at most one row; recording a video again
     * replaces its row.
     */
    private static final String QUERY_TABLE_LIKES = "Create table VIDEO_LIKE_TABLE(videoID INTEGER PRIMARY KEY," +
            "noOfLikes INT,isLiked INT)";
    /**
     * videoPath is the primary key, so insertIntoTableDubVideos on a path that is already recorded
     * throws inside insertOrThrow, and the first record for that path stays as it was.
     */
    private static final String QUERY_TABLE_DUB_VIDEOS = "Create table DUB_VIDEOS_TABLE(videoPath VARCHAR PRIMARY KEY," +
            "audioID VARCHAR,audioPath VARCHAR,audioName VARCHAR,duration REAL,category VARCHAR,sbsid VARCHAR,userName VARCHAR)";


    // The Android's default system path of your application database.
    private static String DB_PATH = "/data/data/com.ats.dubshoot/databases/";
    private static String DB_NAME = "DUBSHOOT_PAHASE_3";
    /**
     * Set lazily by getInstance and reused for the life of the process.
     */
    public static DatabaseHelper sInstance;
    private SQLiteDatabase db;
    private final Context myContext;

    /**
     * Constructor
     * Takes and keeps a reference of the passed context.
     */
    public DatabaseHelper(Context context) {
        // The null is the cursor factory, so cursors come from SQLite's default factory; the name
        // and version decide whether onCreate or onUpgrade runs on first open.
        super(context, DB_NAME, null, DATABASE_VERSION);
        this.myContext = context;
        System.out.println("Constructor DBHelper");
    }

    /**
     * Synchronized so two threads calling at once cannot both see null and build two helpers on
     * the same file.
     */
    public static synchronized DatabaseHelper getInstance(Context context) {

        // Use the application context, which will ensure that you
        // don't accidentally leak an Activity's context.
        if (sInstance == null) {
            sInstance = new DatabaseHelper(context.getApplicationContext());
        }
        return sInstance;
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        System.out.println(" DB >>onCreate");
        // Runs only when the database file does not exist yet, so both tables appear together on a
        // fresh install.
        db.execSQL(QUERY_TABLE_LIKES);
        db.execSQL(QUERY_TABLE_DUB_VIDEOS);
    }

    @Override
    public void onUpgrade(SQLiteDatabase sqLiteDatabase, int i, int i1) {
        System.out.println(" DB >> on upgrade method called");

        // IF NOT EXISTS lets this run on a database that already has the dub table without
        // failing; VIDEO_LIKE_TABLE and its rows are left as they are.
        String newQUERY = "CREATE TABLE IF NOT EXISTS DUB_VIDEOS_TABLE(videoPath VARCHAR PRIMARY KEY," +
                "audioID VARCHAR,audioPath VARCHAR,audioName VARCHAR,duration REAL,category VARCHAR,sbsid VARCHAR," +
                "userName VARCHAR)";
        sqLiteDatabase.execSQL(newQUERY);
    }

    public void insertIntoTableVideoLikes(int videoId, int nooflikes, int isLiked) {
        System.out.println(" insert > " + nooflikes);
        SQLiteDatabase db = getWritableDatabase();
        // endTransaction without setTransactionSuccessful rolls back, so when replaceOrThrow
        // throws, the catch leaves nothing written. For example, (42, 7, 1) leaves row 42 holding
        // 7 likes and isLiked 1.
        db.beginTransaction();
        try {
            ContentValues contentValues = new ContentValues();
            contentValues.put("videoID", videoId);
            contentValues.put("noOfLikes", nooflikes);
            contentValues.put("isLiked", isLiked);
            // A video that already has a row gets the new like state and count in its place.
            db.replaceOrThrow("VIDEO_LIKE_TABLE", null, contentValues);
            db.setTransactionSuccessful();
        } catch (Exception e) {

        } finally {
            db.endTransaction();
        }

    }

    public int[] isLikedByVideoId(String videoId) {

        String QUERY_FOR_IS_LIKED = "Select * from " + "VIDEO_LIKE_TABLE Where videoID=?";
        // result[0] holds isLiked and result[1] holds noOfLikes; both stay 0 when the id has no
        // row, which reads the same as an unliked video with zero likes.
        int[] result = new int[2];

        System.out.println("GET Table video likes >>  >>" + QUERY_FOR_IS_LIKED);
        Cursor cursor = getReadableDatabase().rawQuery(QUERY_FOR_IS_LIKED, new String[]{String.valueOf(videoId)});
        try {
            // videoID is the primary key, so at most one row matches and the loop body runs at
            // most once.
            if (cursor.moveToFirst()) {
                do {
                    System.out.println("Video iD >> " + cursor.getInt(cursor.getColumnIndex("videoID")));
                    result[0] = cursor.getInt(cursor.getColumnIndex("isLiked"));
                    result[1] = cursor.getInt(cursor.getColumnIndex("noOfLikes"));


                } while (cursor.moveToNext());
            }
        } catch (Exception e) {
            System.out.println("getTableAllContentForUser >> " + e.getMessage());
        } finally {
            if (cursor != null && !cursor.isClosed()) {
                cursor.close();
            }
        }
        return result;
    }


    public void insertIntoTableDubVideos(String vidoePath, String audioID, String audioPath, String audioName,
                                         float duration, String category, String sbsid, String userName) {
        SQLiteDatabase db = getWritableDatabase();
        // Same commit rule as the likes insert: only a successful insertOrThrow reaches
        // setTransactionSuccessful.
        db.beginTransaction();
        try {
            ContentValues contentValues = new ContentValues();
            contentValues.put("videoPath", vidoePath);
            contentValues.put("audioID", audioID);
            contentValues.put("audioPath", audioPath);
            contentValues.put("audioName", audioName);
            contentValues.put("duration", duration);
            contentValues.put("category", category);
            contentValues.put("sbsid", sbsid);
            contentValues.put("userName", userName);
            db.insertOrThrow("DUB_VIDEOS_TABLE", null, contentValues);
            db.setTransactionSuccessful();
        } catch (Exception e) {

        } finally {
            db.endTransaction();
        }

    }

    public String[] isVideoPath(String path) {
        String QUERY_FOR_VIDEO_PATH = "Select * from " + "DUB_VIDEOS_TABLE where videoPath=?";
        // result holds audioName, category and sbsid in that order; all three stay null when the
        // path has no row.
        String[] result = new String[3];
        Cursor cursor = getReadableDatabase().rawQuery(QUERY_FOR_VIDEO_PATH, new String[]{String.valueOf(path)});
        System.out.println("GET Table video Dubs >>  >>" + cursor.getCount());
        try {
            if (cursor.moveToFirst()) {
                do {
                    result[0] = cursor.getString(cursor.getColumnIndex("audioName"));
                    result[1] = cursor.getString(cursor.getColumnIndex("category"));
                    result[2] = cursor.getString(cursor.getColumnIndex("sbsid"));
                } while (cursor.moveToNext());
            }
        } catch (Exception e) {
            System.out.println("getTableAllContentForUser >> " + e.getMessage());
        } finally {
            if (cursor != null && !cursor.isClosed()) {
                cursor.close();
            }
        }
        return result;
    }
}
