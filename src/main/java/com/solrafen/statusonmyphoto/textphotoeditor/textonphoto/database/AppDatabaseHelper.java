/*
 * Keeps a local SQLite cache of shayari and ideas content, the user's favourite shayaris and
 * images, and image paths grouped by category, with one table per kind of record. Each save method
 * first runs a matching private or public exists check and then either inserts a full row or
 * updates only the non-key columns, so callers get upsert behaviour without knowing whether the
 * row is already stored. Every method opens the helper's database, does its work and closes it
 * again, so no connection is held between calls. Read methods turn cursor rows into the imported
 * data objects, log any failure, and return whatever list they built. clearCache wipes the cached
 * tables but keeps both favourite tables.
 */
package com.solrafen.statusonmyphoto.textphotoeditor.textonphoto.database;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.android.objects.IdeasCategoryData;
import com.android.objects.ImageData;
import com.android.objects.ShayariCategoryData;
import com.android.objects.ShayariData;
import com.solrafen.statusonmyphoto.textphotoeditor.textonphoto.ads.Logger;
import com.google.gson.Gson;

import java.util.ArrayList;

/**
 * SQLiteOpenHelper calls onCreate when the database file does not exist yet, and onUpgrade when
 * the file was stored under a lower version than DATABASE_VERSION. All ids and category keys in
 * this class are handled as Strings and turned into SQL text before they reach SQLite.
 */
public class AppDatabaseHelper extends SQLiteOpenHelper {
    /**
     * Built from the runtime class, so a subclass would log under its own simple name; it is the
     * tag for every debug line written here.
     */
    private String logTag = getClass().getSimpleName();
    //database details
    private static final int DATABASE_VERSION = 1;
    /**
     * File name handed to SQLiteOpenHelper together with DATABASE_VERSION; both decide whether the
     * helper runs onCreate or onUpgrade on first open.
     */
    private static final String DATABASE_NAME = "Lanternworks";

    public AppDatabaseHelper(Context context) {
        // Passing a null CursorFactory gives the default cursor type. The file is not opened here
        // but on the first getWritableDatabase or getReadableDatabase call.
        super(context, DATABASE_NAME, null, DATABASE_VERSION);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        // The AUTOINCREMENT id is the only key, with no uniqueness on category_id and image_path.
        // Only the check in saveDirectoryWall keeps the same pair from being stored twice.
        db.execSQL("CREATE TABLE Directory_Walls(id INTEGER PRIMARY KEY AUTOINCREMENT,category_id TEXT,image_path TEXT)");
        //ideas tables
        db.execSQL("CREATE TABLE Ideas_Category(category_id INTEGER PRIMARY KEY,category_slug TEXT,category_name TEXT,category_image_url TEXT,total_count TEXT,parent_id TEXT)");
        // Keyed on id, category_id and parent_id together, so one image id can be cached once
        // under each category and parent pair; width and height are kept as TEXT.
        db.execSQL("CREATE TABLE Ideas_Images(id INTEGER,name TEXT,hash TEXT,category_id TEXT,parent_id TEXT,width TEXT,height TEXT,PRIMARY KEY(id,category_id,parent_id))");
        // INTEGER PRIMARY KEY makes id the rowid alias, so a favourite image is stored once
        // whatever category it came from. insert then returns that id, e.g. 57 for an image whose
        // id is "57".
        db.execSQL("CREATE TABLE Ideas_Favourite(id INTEGER PRIMARY KEY,name TEXT,hash TEXT,width TEXT,height TEXT)");
        //shayari tables
        db.execSQL("CREATE TABLE Shayari_Category(id INTEGER PRIMARY KEY,name TEXT,category_image_url TEXT,parent_id TEXT)");
        // Composite key like Ideas_Images: the same story_id may appear once under each category
        // and parent pair.
        db.execSQL("CREATE TABLE Shayari_Walls(story_id INTEGER,category_id TEXT,parent_id TEXT,title TEXT,image TEXT,short_description TEXT,description TEXT,shayari_category TEXT,PRIMARY KEY(story_id,category_id,parent_id))");
        // story_id alone is the key, so a shayari is a favourite once no matter which category
        // listed it.
        db.execSQL("CREATE TABLE Shayari_Favourite(story_id INTEGER PRIMARY KEY,title TEXT,image TEXT,short_description TEXT,description TEXT,shayari_category TEXT)");
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        Logger.logDebug(logTag, "onUpgrade:oldVersion:" + oldVersion);
        Logger.logDebug(logTag, "onUpgrade:newVersion:" + newVersion);
        // Starting from version 4 only the image favourites table is added, and the other tables
        // keep their rows.
        if (oldVersion == 4) {
            db.execSQL("CREATE TABLE Ideas_Favourite(id INTEGER PRIMARY KEY,name TEXT,hash TEXT,width TEXT,height TEXT)");
        } else {
            // Any other starting version drops all seven tables, the two favourite tables
            // included, and then rebuilds the empty schema through onCreate. IF EXISTS keeps a
            // drop from failing when that table was never created.
            db.execSQL("DROP TABLE IF EXISTS Ideas_Category");
            db.execSQL("DROP TABLE IF EXISTS Ideas_Images");
            db.execSQL("DROP TABLE IF EXISTS Ideas_Favourite");
            db.execSQL("DROP TABLE IF EXISTS Shayari_Favourite");
            db.execSQL("DROP TABLE IF EXISTS Shayari_Category");
            db.execSQL("DROP TABLE IF EXISTS Shayari_Walls");
            db.execSQL("DROP TABLE IF EXISTS Directory_Walls");
            // Create tables again
            onCreate(db);
        }
    }

    //shayari favourite table operations
    public boolean isShayariFavouriteExists(ShayariData shayariData) {
        // Stays false unless a matching row is found, so a failed query reads as "not a
        // favourite".
        boolean status = false;
        // The handle is opened outside the try, so a failure to open the file reaches the caller
        // instead of being logged.
        SQLiteDatabase db = this.getWritableDatabase();
        try {
            // sqlEscapeString wraps the id in single quotes and doubles any quote inside it. The
            // INTEGER column's affinity then lets a numeric string such as '42' compare equal to
            // the stored 42.
            String selectQuery = "SELECT story_id  FROM Shayari_Favourite where story_id="
                    + DatabaseUtils.sqlEscapeString(shayariData.story_id);
            Logger.logDebug(logTag, "isShayariFavouriteDataExists:" + selectQuery);
            Cursor cursor = db.rawQuery(selectQuery, null);
            // With story_id as the primary key the count is 0 or 1; any row at all means the
            // favourite exists.
            if (cursor != null && cursor.getCount() > 0) {
                status = true;
                Logger.logDebug(logTag, "isShayariFavouriteDataExists Count:" + cursor.getCount());
            }
            if (cursor != null) cursor.close();
        } catch (Exception e) {
            Logger.logException(e);
        }
        // The connection is closed before returning; saveShayariFavourite then calls
        // getWritableDatabase again, which reopens the helper's database once it has been closed.
        db.close(); // Closing database connection
        return status;
    }

    public void saveShayariFavourite(ShayariData shayariData) {
        // The Gson dump only feeds the debug log. The write below depends on the exists check,
        // which opens and closes its own connection before this method opens another.
        Logger.logDebug(logTag, "saveShayariFavouriteData::" + new Gson().toJson(shayariData, ShayariData.class));
        // A new story_id gets a full row. A known one keeps its key and has the four text columns
        // overwritten, so a null field in shayariData clears the stored value.
        if (!isShayariFavouriteExists(shayariData)) {
            try {
                SQLiteDatabase db = this.getWritableDatabase();
                // Creating content values
                ContentValues values = new ContentValues();
                // With INTEGER PRIMARY KEY a numeric string is stored as an integer and becomes
                // the row id, which insert returns below.
                values.put("story_id", shayariData.story_id);
                values.put("title", shayariData.title);
                values.put("image", shayariData.image);
                values.put("short_description", shayariData.short_description);
                values.put("description", shayariData.description);
                // Inserting shayari previews/rows
                long id = db.insert("Shayari_Favourite", null, values); // returns the row ID of the newly inserted row, or -1 if an error occurred
                // insert catches SQL errors and returns -1 rather than throwing, for example on a
                // duplicate key when the exists check had failed and returned false. The result is
                // only logged.
                if (id != -1L) {
                    Logger.logDebug(logTag, "saveShayariFavouriteData inserted");
                } else {
                    Logger.logDebug(logTag, "saveShayariFavouriteData failed to insert");
                }
                db.close(); // Closing database connection
            } catch (Exception e) {
                Logger.logException(e);
            }
        } else {
            try {
                // The update opens a fresh connection, because the one used by the exists check
                // was already closed.
                SQLiteDatabase db = this.getWritableDatabase();
                // Creating content values
                ContentValues values = new ContentValues();
                values.put("title", shayariData.title);
                values.put("image", shayariData.image);
                values.put("short_description", shayariData.short_description);
                values.put("description", shayariData.description);
                // updating row
                int count = db.update("Shayari_Favourite", values, "story_id = ?",
                        new String[]{String.valueOf(shayariData.story_id)});
                // A count of 0 means no row matched story_id when the update ran. It is only
                // logged and not retried.
                if (count != 0) {
                    Logger.logDebug(logTag, "saveShayariFavouriteData updated");
                } else {
                    Logger.logDebug(logTag, "saveShayariFavouriteData failed to update");
                }
                db.close(); // Closing database connection
            } catch (Exception e) {
                Logger.logException(e);
            }
        }
    }

    /**
     * Deleting a story_id that is not stored matches no row and changes nothing; other errors are
     * logged and not passed on.
     */
    public void removeShayariFavourite(ShayariData shayariData) {
        try {
            SQLiteDatabase db = this.getWritableDatabase();
            db.delete("Shayari_Favourite", "story_id = ?",
                    new String[]{String.valueOf(shayariData.story_id)});
            db.close(); // Closing database connection
        } catch (Exception e) {
            Logger.logException(e);
        }
    }

    public ArrayList<String> getShayariFavouriteIds() {
        // Select All Query
        ArrayList<String> shayariDataArrayList = new ArrayList<>();
        // Ids come back as strings, e.g. a stored integer 42 reads as "42", the same form
        // getShayariFavourites puts into story_id.
        try {
            SQLiteDatabase db = this.getWritableDatabase();
            String selectQuery = "SELECT  * FROM Shayari_Favourite";
            Cursor cursor = db.rawQuery(selectQuery, null);
            // looping through all rows and adding to list
            if (cursor.moveToFirst()) {
                // The do-while runs only after moveToFirst has found a row, so an empty table
                // gives an empty list without touching the cursor again.
                do {
                    shayariDataArrayList.add(cursor.getString(cursor.getColumnIndex("story_id")));
                } while (cursor.moveToNext());
            }
            cursor.close();
            db.close(); // Closing database connection
        } catch (Exception e) {
            // On failure the exception is logged and any ids already added are returned, so an
            // error looks the same as a short or empty list.
            Logger.logException(e);
        }
        return shayariDataArrayList;
    }

    public ArrayList<ShayariData> getShayariFavourites() {
        // Select All Query
        ArrayList<ShayariData> shayariDataArrayList = new ArrayList<>();
        // Without ORDER BY the row order is whatever SQLite returns, so callers must not rely on
        // it.
        try {
            SQLiteDatabase db = this.getWritableDatabase();
            String selectQuery = "SELECT  * FROM Shayari_Favourite";
            Cursor cursor = db.rawQuery(selectQuery, null);
            // looping through all rows and adding to list
            if (cursor.moveToFirst()) {
                do {
                    // One object per row, with columns looked up by name from SELECT *. title,
                    // image and both descriptions are copied as stored.
                    ShayariData shayariData = new ShayariData();
                    shayariData.story_id = cursor.getString(cursor.getColumnIndex("story_id"));
                    shayariData.title = cursor.getString(cursor.getColumnIndex("title"));
                    shayariData.image = cursor.getString(cursor.getColumnIndex("image"));
                    shayariData.short_description = cursor.getString(cursor.getColumnIndex("short_description"));
                    shayariData.description = cursor.getString(cursor.getColumnIndex("description"));
                    // Every row here comes from the favourites table, so the flag is set to true
                    // for each one.
                    shayariData.is_favourite = true;
                    shayariDataArrayList.add(shayariData);
                } while (cursor.moveToNext());
            }
            cursor.close();
            db.close(); // Closing database connection
        } catch (Exception e) {
            Logger.logException(e);
        }
        return shayariDataArrayList;
    }

    //shayari category table operations
    private boolean isShayariCategoryExists(ShayariCategoryData shayariCategoryData) {
        // Matches on id alone, so a category already saved under one parent counts as existing
        // when saved under another. saveShayariCategory then rewrites its parent_id.
        boolean status = false;
        SQLiteDatabase db = this.getWritableDatabase();
        try {
            // The id is escaped the same way as in the other checks, and integer affinity on id
            // lets '12' match a stored 12.
            String selectQuery = "SELECT id  FROM Shayari_Category where id=" + DatabaseUtils.sqlEscapeString(shayariCategoryData.id);
            Logger.logDebug(logTag, "isShayariCategoryDataExists:" + selectQuery);
            Cursor cursor = db.rawQuery(selectQuery, null);
            if (cursor != null && cursor.getCount() > 0) {
                status = true;
                Logger.logDebug(logTag, "isShayariCategoryDataExists Count:" + cursor.getCount());
            }
            if (cursor != null) cursor.close();
        } catch (Exception e) {
            Logger.logException(e);
        }
        db.close(); // Closing database connection
        return status;
    }

    /**
     * Upsert keyed on category id. A new row stores id, name and parent_id, and category_image_url
     * is left NULL.
     */
    public void saveShayariCategory(ShayariCategoryData shayariCategoryData, String parentId) {
        Logger.logDebug(logTag, "saveShayariCategoryData::" + new Gson().toJson(shayariCategoryData, ShayariCategoryData.class));
        if (!isShayariCategoryExists(shayariCategoryData)) {
            try {
                SQLiteDatabase db = this.getWritableDatabase();
                // Creating content values
                ContentValues values = new ContentValues();
                // The category id becomes the INTEGER PRIMARY KEY and so is also the row id that
                // insert returns.
                values.put("id", shayariCategoryData.id);
                values.put("name", shayariCategoryData.name);
                values.put("parent_id", parentId);
                //insert category rows
                long id = db.insert("Shayari_Category", null, values); // returns the row ID of the newly inserted row, or -1 if an error occurred
                if (id != -1L) {
                    Logger.logDebug(logTag, "saveShayariCategoryData inserted");
                } else {
                    Logger.logDebug(logTag, "saveShayariCategoryData failed to insert");
                }
                db.close(); // Closing database connection
            } catch (Exception e) {
                Logger.logException(e);
            }
        } else {
            try {
                // An existing category keeps its id while name and parent_id are overwritten, so
                // the last parentId passed in decides which parent lists it.
                SQLiteDatabase db = this.getWritableDatabase();
                // Creating content values
                ContentValues values = new ContentValues();
                values.put("name", shayariCategoryData.name);
                values.put("parent_id", parentId);
                // updating row
                int count = db.update("Shayari_Category", values,
                        "id = ?",
                        new String[]{String.valueOf(shayariCategoryData.id)});
                if (count != 0) {
                    Logger.logDebug(logTag, "saveShyariCategoryData updated");
                } else {
                    Logger.logDebug(logTag, "saveShyariCategoryData failed to update");
                }
                db.close(); // Closing database connection
            } catch (Exception e) {
                Logger.logException(e);
            }
        }
    }

    public ArrayList<ShayariCategoryData> getShayariCategories(String parentId) {
        // Select All Query
        ArrayList<ShayariCategoryData> shayariCategoryDataArrayList = new ArrayList<>();
        try {
            // Sorting by name uses SQLite's default BINARY collation, which is case-sensitive:
            // "Zebra" comes before "apple".
            String selectQuery = "SELECT  * FROM Shayari_Category where parent_id=" +
                    DatabaseUtils.sqlEscapeString(parentId) + " ORDER BY name ASC";
            SQLiteDatabase db = this.getWritableDatabase();
            // The empty array passes no bind arguments, the same as null, because the values are
            // already escaped into the SQL text.
            Cursor cursor = db.rawQuery(selectQuery, new String[]{});
            // looping through all rows and adding to list
            if (cursor.moveToFirst()) {
                do {
                    ShayariCategoryData shayariCategoryData = new ShayariCategoryData();
                    // id, name and parent_id are copied; category_image_url is not read into the
                    // object.
                    shayariCategoryData.id = cursor.getString(cursor.getColumnIndex("id"));
                    shayariCategoryData.name = cursor.getString(cursor.getColumnIndex("name"));
                    shayariCategoryData.parent_id = cursor.getString(cursor.getColumnIndex("parent_id"));
                    shayariCategoryDataArrayList.add(shayariCategoryData);
                } while (cursor.moveToNext());
            }
            cursor.close();
            db.close(); // Closing database connection
        } catch (Exception e) {
            Logger.logException(e);
        }
        return shayariCategoryDataArrayList;
    }

    //shayari table operations
    private boolean isShayariExists(ShayariData shayariData, String shayariCategoryId, String parentId) {
        // A row is matched on story_id, category id and parent id together, the table's full
        // composite key, so the same story under two categories counts as two separate rows.
        boolean status = false;
        SQLiteDatabase db = this.getWritableDatabase();
        try {
            // All three values go through sqlEscapeString, so a quote inside a category or parent
            // id cannot end the string literal early.
            String selectQuery = "SELECT story_id  FROM Shayari_Walls where story_id = " + DatabaseUtils.sqlEscapeString(shayariData.story_id)
                    + " AND category_id = " + DatabaseUtils.sqlEscapeString(shayariCategoryId) +
                    " AND parent_id = " + DatabaseUtils.sqlEscapeString(parentId);
            Logger.logDebug(logTag, "isShayariDataExists:" + selectQuery);
            Cursor cursor = db.rawQuery(selectQuery, new String[]{});
            if (cursor != null && cursor.getCount() > 0) {
                status = true;
                Logger.logDebug(logTag, "isShayariDataExists Count:" + cursor.getCount());
            }
            if (cursor != null) cursor.close();
        } catch (Exception e) {
            Logger.logException(e);
        }
        db.close(); // Closing database connection
        return status;
    }

    public void saveShayari(ShayariData shayariData, String shayariCategoryId, String parentId) {
        // Inserts a full row for a new story, category and parent triple; otherwise it rewrites
        // only title, image and the two descriptions on the existing row.
        Logger.logDebug(logTag, "saveShayariData::" + new Gson().toJson(shayariData, ShayariData.class));
        if (!isShayariExists(shayariData, shayariCategoryId, parentId)) {
            try {
                SQLiteDatabase db = this.getWritableDatabase();
                // Creating content values
                ContentValues values = new ContentValues();
                values.put("story_id", shayariData.story_id);
                values.put("title", shayariData.title);
                values.put("image", shayariData.image);
                values.put("short_description", shayariData.short_description);
                values.put("description", shayariData.description);
                // The category and parent ids come from the arguments, not from shayariData, and
                // form the rest of the key.
                values.put("category_id", shayariCategoryId);
                values.put("parent_id", parentId);
                // Inserting shayari previews/rows
                long id = db.insert("Shayari_Walls", null, values);
                if (id != -1L) {
                    Logger.logDebug(logTag, "saveShayariData inserted");
                } else {
                    Logger.logDebug(logTag, "saveShayariData failed to insert");
                }
                db.close(); // Closing database connection
            } catch (Exception e) {
                Logger.logException(e);
            }
        } else {
            try {
                // The update leaves the key columns alone, so a story can't be moved to another
                // category this way; saving it under a new category adds a second row.
                SQLiteDatabase db = this.getWritableDatabase();
                // Creating content values
                ContentValues values = new ContentValues();
                values.put("title", shayariData.title);
                values.put("image", shayariData.image);
                values.put("short_description", shayariData.short_description);
                values.put("description", shayariData.description);
                // updating row
                int count = db.update("Shayari_Walls", values,
                        "story_id = ? AND  category_id = ? AND parent_id = ?",
                        new String[]{String.valueOf(shayariData.story_id), shayariCategoryId, parentId});
                // The bound arguments follow the WHERE clause order: story_id, category id, parent
                // id. A count of 0 is only logged.
                if (count != 0) {
                    Logger.logDebug(logTag, "saveShayariData updated");
                } else {
                    Logger.logDebug(logTag, "saveShayariData failed to update");
                }
                db.close(); // Closing database connection
            } catch (Exception e) {
                Logger.logException(e);
            }
        }
    }

    public ArrayList<ShayariData> getShayaris(String shayariCategory, String parentId) {
        // Select All Query
        ArrayList<ShayariData> shayariDataArrayList = new ArrayList<>();
        try {
            // Selects the rows filed under one parent and category, ordered by title with the same
            // case-sensitive BINARY collation as the category lists.
            String selectQuery = "SELECT  * FROM Shayari_Walls where parent_id=" +
                    DatabaseUtils.sqlEscapeString(parentId) + " AND category_id = " +
                    DatabaseUtils.sqlEscapeString(shayariCategory) + " ORDER BY title ASC";
            Logger.logDebug(logTag, "selectQuery:" + selectQuery);
            SQLiteDatabase db = this.getWritableDatabase();
            Cursor cursor = db.rawQuery(selectQuery, new String[]{});
            Logger.logDebug(logTag, "cursor:" + cursor.getCount());
            // looping through all rows and adding to list
            if (cursor.moveToFirst()) {
                do {
                    // is_favourite is not set here, while getShayariFavourites sets it to true on
                    // every row it returns.
                    ShayariData shayariData = new ShayariData();
                    shayariData.story_id = cursor.getString(cursor.getColumnIndex("story_id"));
                    shayariData.title = cursor.getString(cursor.getColumnIndex("title"));
                    shayariData.image = cursor.getString(cursor.getColumnIndex("image"));
                    shayariData.short_description = cursor.getString(cursor.getColumnIndex("short_description"));
                    shayariData.description = cursor.getString(cursor.getColumnIndex("description"));
                    shayariDataArrayList.add(shayariData);
                } while (cursor.moveToNext());
            }
            cursor.close();
            db.close(); // Closing database connection
        } catch (Exception e) {
            Logger.logException(e);
        }
        // Logged after the loop, so it counts only the rows gathered before any caught failure.
        Logger.logDebug(logTag, "shayariDataArrayList:" + shayariDataArrayList.size());
        return shayariDataArrayList;
    }

    //ideas category table operations
    private boolean isIdeasCategoryExists(IdeasCategoryData ideasCategoryData) {
        // Matches on category_id alone, the table's primary key, so the parent plays no part in
        // deciding insert or update.
        boolean status = false;
        SQLiteDatabase db = this.getWritableDatabase();
        try {
            String selectQuery = "SELECT category_id  FROM Ideas_Category where category_id="
                    + DatabaseUtils.sqlEscapeString(ideasCategoryData.category_id);
            Logger.logDebug(logTag, "isIdeasCategoryDataExists:" + selectQuery);
            Cursor cursor = db.rawQuery(selectQuery, null);
            if (cursor != null && cursor.getCount() > 0) {
                status = true;
                Logger.logDebug(logTag, "isIdeasCategoryDataExists Count:" + cursor.getCount());
            }
            if (cursor != null) cursor.close();
        } catch (Exception e) {
            Logger.logException(e);
        }
        db.close(); // Closing database connection
        return status;
    }

    public void saveIdeasCategory(IdeasCategoryData ideasCategoryData, String parentId) {
        // Both branches write only slug, name and parent_id besides the key, so category_image_url
        // and total_count stay NULL for rows created here.
        Logger.logDebug(logTag, "saveIdeasCategoryData::" + new Gson().toJson(ideasCategoryData, IdeasCategoryData.class));
        if (!isIdeasCategoryExists(ideasCategoryData)) {
            try {
                SQLiteDatabase db = this.getWritableDatabase();
                // Creating content values
                ContentValues values = new ContentValues();
                // category_id is the INTEGER PRIMARY KEY and so is also the row id insert returns.
                values.put("category_id", ideasCategoryData.category_id);
                values.put("category_slug", ideasCategoryData.category_slug);
                values.put("category_name", ideasCategoryData.category_name);
                values.put("parent_id", parentId);
                // Inserting category previews/rows
                long id = db.insert("Ideas_Category", null, values); // returns the row ID of the newly inserted row, or -1 if an error occurred
                if (id != -1L) {
                    Logger.logDebug(logTag, "saveIdeasCategoryData inserted");
                } else {
                    Logger.logDebug(logTag, "saveIdeasCategoryData failed to insert");
                }
                db.close(); // Closing database connection
            } catch (Exception e) {
                Logger.logException(e);
            }
        } else {
            try {
                SQLiteDatabase db = this.getWritableDatabase();
                // Creating content values
                ContentValues values = new ContentValues();
                values.put("category_slug", ideasCategoryData.category_slug);
                values.put("category_name", ideasCategoryData.category_name);
                // Overwriting parent_id moves an existing category to the most recent parent it
                // was saved under.
                values.put("parent_id", parentId);
                // updating row
                int count = db.update("Ideas_Category", values, "category_id = ?",
                        new String[]{String.valueOf(ideasCategoryData.category_id)});
                if (count != 0) {
                    Logger.logDebug(logTag, "saveIdeasCategoryData updated");
                } else {
                    Logger.logDebug(logTag, "saveIdeasCategoryData failed to update");
                }
                db.close(); // Closing database connection
            } catch (Exception e) {
                Logger.logException(e);
            }
        }
    }

    public ArrayList<IdeasCategoryData> getIdeasCategories(String parentId) {
        // Select All Query
        ArrayList<IdeasCategoryData> ideasCategoryDataArrayList = new ArrayList<>();
        try {
            // Sorted by category_name with the default case-sensitive collation, so uppercase
            // names come before lowercase ones.
            String selectQuery = "SELECT  * FROM Ideas_Category where parent_id=" +
                    DatabaseUtils.sqlEscapeString(parentId) + " ORDER BY category_name ASC";
            SQLiteDatabase db = this.getWritableDatabase();
            Cursor cursor = db.rawQuery(selectQuery, new String[]{});
            // looping through all rows and adding to list
            if (cursor.moveToFirst()) {
                do {
                    IdeasCategoryData ideasCategoryData = new IdeasCategoryData();
                    // The objects carry id, slug and name; parent_id and the unwritten columns are
                    // not copied over.
                    ideasCategoryData.category_id = cursor.getString(cursor.getColumnIndex("category_id"));
                    ideasCategoryData.category_slug = cursor.getString(cursor.getColumnIndex("category_slug"));
                    ideasCategoryData.category_name = cursor.getString(cursor.getColumnIndex("category_name"));
                    ideasCategoryDataArrayList.add(ideasCategoryData);
                } while (cursor.moveToNext());
            }
            cursor.close();
            db.close(); // Closing database connection
        } catch (Exception e) {
            Logger.logException(e);
        }
        return ideasCategoryDataArrayList;
    }

    //ideas image table operations
    private boolean isIdeasImageExists(ImageData imageData, String categoryId, String parentId) {
        boolean status = false;
        SQLiteDatabase db = this.getWritableDatabase();
        try {
            // Matches the full composite key of id, category and parent, so the same image under
            // another category is treated as not yet stored.
            String selectQuery = "SELECT id  FROM Ideas_Images where id = " + DatabaseUtils.sqlEscapeString(imageData.id) +
                    " AND category_id = " + DatabaseUtils.sqlEscapeString(categoryId) +
                    " AND parent_id = " + DatabaseUtils.sqlEscapeString(parentId);
            Logger.logDebug(logTag, "isImageDataExists:" + selectQuery);
            Cursor cursor = db.rawQuery(selectQuery, new String[]{});
            if (cursor != null && cursor.getCount() > 0) {
                status = true;
                Logger.logDebug(logTag, "isImageDataExists Count:" + cursor.getCount());
            }
            if (cursor != null) cursor.close();
        } catch (Exception e) {
            Logger.logException(e);
        }
        db.close(); // Closing database connection
        return status;
    }

    public void saveIdeasImage(ImageData imageData, String categoryId, String parentId) {
        // Unlike the other save methods no Gson dump is logged here. A new triple gets a full row,
        // and an existing one has name, hash, width and height rewritten.
        if (!isIdeasImageExists(imageData, categoryId, parentId)) {
            try {
                SQLiteDatabase db = this.getWritableDatabase();
                // Creating content values
                ContentValues values = new ContentValues();
                values.put("id", imageData.id);
                values.put("name", imageData.name);
                values.put("hash", imageData.hash);
                values.put("width", imageData.width);
                values.put("height", imageData.height);
                // Category and parent ids come from the arguments and complete the composite key
                // together with the image id.
                values.put("category_id", categoryId);
                values.put("parent_id", parentId);
                // Inserting image previews/rows
                long id = db.insert("Ideas_Images", null, values);
                if (id != -1L) {
                    Logger.logDebug(logTag, "saveImageData inserted");
                } else {
                    Logger.logDebug(logTag, "saveImageData failed to insert");
                }
                db.close(); // Closing database connection
            } catch (Exception e) {
                Logger.logException(e);
            }
        } else {
            try {
                SQLiteDatabase db = this.getWritableDatabase();
                // Creating content values
                ContentValues values = new ContentValues();
                values.put("name", imageData.name);
                values.put("hash", imageData.hash);
                values.put("width", imageData.width);
                values.put("height", imageData.height);
                // updating row
                int count = db.update("Ideas_Images", values, "id = ? AND  category_id = ? AND parent_id = ?",
                        new String[]{String.valueOf(imageData.id), categoryId, parentId});
                // The bound arguments match the WHERE clause order of id, category, parent. A
                // count of 0 is only logged.
                if (count != 0) {
                    Logger.logDebug(logTag, "saveImageData updated");
                } else {
                    Logger.logDebug(logTag, "saveImageData failed to update");
                }
                db.close(); // Closing database connection
            } catch (Exception e) {
                Logger.logException(e);
            }
        }
    }

    //ideas favourite table operations
    public boolean isImageFavouriteExists(ImageData imageData) {
        boolean status = false;
        SQLiteDatabase db = this.getWritableDatabase();
        try {
            // Matches on id alone, so an image is a favourite regardless of the category it was
            // shown in.
            String selectQuery = "SELECT id  FROM Ideas_Favourite where id=" + DatabaseUtils.sqlEscapeString(imageData.id);
            Logger.logDebug(logTag, "isImageFavouriteDataExists:" + selectQuery);
            Cursor cursor = db.rawQuery(selectQuery, null);
            if (cursor != null && cursor.getCount() > 0) {
                status = true;
                Logger.logDebug(logTag, "isImageFavouriteDataExists Count:" + cursor.getCount());
            }
            if (cursor != null) cursor.close();
        } catch (Exception e) {
            Logger.logException(e);
        }
        db.close(); // Closing database connection
        return status;
    }

    public void saveImageFavourite(ImageData imageData) {
        // Upsert keyed on image id: a new id gets all five columns, and a known one has name,
        // hash, width and height replaced, with nulls clearing the stored values.
        Logger.logDebug(logTag, "saveImageFavouriteData::" + new Gson().toJson(imageData, ImageData.class));
        if (!isImageFavouriteExists(imageData)) {
            try {
                SQLiteDatabase db = this.getWritableDatabase();
                // Creating content values
                ContentValues values = new ContentValues();
                // id is the rowid alias of Ideas_Favourite, so a numeric id string is stored as an
                // integer.
                values.put("id", imageData.id);
                values.put("name", imageData.name);
                values.put("hash", imageData.hash);
                values.put("width", imageData.width);
                values.put("height", imageData.height);
                // Inserting favourite image rows
                long id = db.insert("Ideas_Favourite", null, values); // returns the row ID of the newly inserted row, or -1 if an error occurred
                if (id != -1L) {
                    Logger.logDebug(logTag, "saveImageFavouriteData inserted");
                } else {
                    Logger.logDebug(logTag, "saveImageFavouriteData failed to insert");
                }
                db.close(); // Closing database connection
            } catch (Exception e) {
                Logger.logException(e);
            }
        } else {
            try {
                SQLiteDatabase db = this.getWritableDatabase();
                // Creating content values
                ContentValues values = new ContentValues();
                values.put("name", imageData.name);
                values.put("hash", imageData.hash);
                values.put("width", imageData.width);
                values.put("height", imageData.height);
                // updating row
                int count = db.update("Ideas_Favourite", values, "id = ?",
                        new String[]{String.valueOf(imageData.id)});
                // A count of 0 means no favourite row matched the id when the update ran; it is
                // only logged.
                if (count != 0) {
                    Logger.logDebug(logTag, "saveImageFavouriteData updated");
                } else {
                    Logger.logDebug(logTag, "saveImageFavouriteData failed to update");
                }
                db.close(); // Closing database connection
            } catch (Exception e) {
                Logger.logException(e);
            }
        }
    }

    public void removeImageFavourite(ImageData imageData) {
        try {
            SQLiteDatabase db = this.getWritableDatabase();
            // Removing an id that is not a favourite matches no row and has no other effect;
            // errors are logged and not passed on.
            db.delete("Ideas_Favourite", "id = ?",
                    new String[]{String.valueOf(imageData.id)});
            db.close(); // Closing database connection
        } catch (Exception e) {
            Logger.logException(e);
        }
    }

    public ArrayList<String> getImageFavouriteIds() {
        // Select All Query
        ArrayList<String> imageArrayList = new ArrayList<>();
        try {
            // Ids come back as strings such as "57" for a stored 57, in the same form
            // getImageFavourites puts into id.
            String selectQuery = "SELECT  * FROM Ideas_Favourite";
            Logger.logDebug(logTag, "selectQuery:" + selectQuery);
            SQLiteDatabase db = this.getWritableDatabase();
            Cursor cursor = db.rawQuery(selectQuery, null);
            // looping through all rows and adding to list
            if (cursor.moveToFirst()) {
                do {
                    imageArrayList.add(cursor.getString(cursor.getColumnIndex("id")));
                } while (cursor.moveToNext());
            }
            cursor.close();
            db.close(); // Closing database connection
        } catch (Exception e) {
            Logger.logException(e);
        }
        return imageArrayList;
    }

    public ArrayList<ImageData> getImageFavourites() {
        // Select All Query
        ArrayList<ImageData> imageDataArrayList = new ArrayList<>();
        // No ORDER BY is given, so favourites come back in whatever order SQLite returns them.
        try {
            String selectQuery = "SELECT  * FROM Ideas_Favourite";
            Logger.logDebug(logTag, "selectQuery:" + selectQuery);
            SQLiteDatabase db = this.getWritableDatabase();
            Cursor cursor = db.rawQuery(selectQuery, null);
            // looping through all rows and adding to list
            if (cursor.moveToFirst()) {
                do {
                    ImageData imageData = new ImageData();
                    imageData.id = cursor.getString(cursor.getColumnIndex("id"));
                    imageData.name = cursor.getString(cursor.getColumnIndex("name"));
                    imageData.hash = cursor.getString(cursor.getColumnIndex("hash"));
                    imageData.width = cursor.getString(cursor.getColumnIndex("width"));
                    imageData.height = cursor.getString(cursor.getColumnIndex("height"));

                    // Every row comes from the favourites table, so each returned object is
                    // flagged as a favourite.
                    imageData.is_favourite=true;
                    imageDataArrayList.add(imageData);
                } while (cursor.moveToNext());
            }
            cursor.close();
            db.close(); // Closing database connection
        } catch (Exception e) {
            Logger.logException(e);
        }
        return imageDataArrayList;
    }

    public ArrayList<ImageData> getIdeasImages(String categoryId, String parentId) {
        // Select All Query
        ArrayList<ImageData> imageArrayList = new ArrayList<>();
        try {
            // Returns the images filed under one parent and category, ordered by name with
            // case-sensitive BINARY collation.
            String selectQuery = "SELECT  * FROM Ideas_Images" +
                    " where parent_id=" + DatabaseUtils.sqlEscapeString(parentId) +
                    " AND category_id = " + DatabaseUtils.sqlEscapeString(categoryId) +
                    " ORDER BY name ASC";
            Logger.logDebug(logTag, "selectQuery:" + selectQuery);
            SQLiteDatabase db = this.getWritableDatabase();
            Cursor cursor = db.rawQuery(selectQuery, new String[]{});
            // looping through all rows and adding to list
            if (cursor.moveToFirst()) {
                do {
                    // is_favourite is left unset here, whereas getImageFavourites sets it to true
                    // on every row.
                    ImageData imageData = new ImageData();
                    imageData.id = cursor.getString(cursor.getColumnIndex("id"));
                    imageData.name = cursor.getString(cursor.getColumnIndex("name"));
                    imageData.hash = cursor.getString(cursor.getColumnIndex("hash"));
                    imageData.width = cursor.getString(cursor.getColumnIndex("width"));
                    imageData.height = cursor.getString(cursor.getColumnIndex("height"));

                    imageArrayList.add(imageData);
                } while (cursor.moveToNext());
            }
            cursor.close();
            db.close(); // Closing database connection
        } catch (Exception e) {
            Logger.logException(e);
        }
        return imageArrayList;
    }

    public void clearCache() {
        // Deletes rows but keeps the tables, so later saves insert into empty tables.
        // Ideas_Favourite and Shayari_Favourite are left out, so favourites outlive a cache clear.
        // There is no try here, so a failed delete reaches the caller.
        SQLiteDatabase db = this.getReadableDatabase();
        db.delete("Ideas_Category", null, null);
        db.delete("Ideas_Images", null, null);
        db.delete("Shayari_Category", null, null);
        db.delete("Shayari_Walls", null, null);
        // AUTOINCREMENT keeps its counter in sqlite_sequence, so ids for new Directory_Walls rows
        // continue above the highest ever used instead of restarting at 1.
        db.delete("Directory_Walls", null, null);
        db.close(); // Closing database connection
    }

    //directory table operations
    private boolean isDirectoryWallExists(String category_id, String image_path) {
        // Stays false on any query failure, which makes saveDirectoryWall try the insert anyway.
        boolean status = false;
        SQLiteDatabase db = this.getWritableDatabase();
        try {
            // Both values must match exactly; TEXT comparison is case-sensitive, so "/a.jpg" and
            // "/A.jpg" count as different paths.
            String selectQuery = "SELECT  * FROM Directory_Walls where category_id=" +
                    DatabaseUtils.sqlEscapeString(category_id) + " AND image_path = " + DatabaseUtils.sqlEscapeString(image_path);
            Logger.logDebug(logTag, "isDirectoryDataExists:" + selectQuery);
            Cursor cursor = db.rawQuery(selectQuery, null);
            if (cursor != null && cursor.getCount() > 0) {
                status = true;
                Logger.logDebug(logTag, "isDirectoryDataExists Count:" + cursor.getCount());
            }
            if (cursor != null) cursor.close();
        } catch (Exception e) {
            Logger.logException(e);
        }
        db.close(); // Closing database connection
        return status;
    }

    public void saveDirectoryWall(String category_id, String image_path) {
        // Insert only: a pair already stored is skipped silently, because the row has no other
        // columns to refresh.
        Logger.logDebug(logTag, "category_id::" + category_id);
        Logger.logDebug(logTag, "image_path::" + image_path);
        if (!isDirectoryWallExists(category_id, image_path)) {
            try {
                SQLiteDatabase db = this.getWritableDatabase();
                // Creating content values
                ContentValues values = new ContentValues();
                // The id column is left out so SQLite assigns the next AUTOINCREMENT value.
                values.put("category_id", category_id);
                values.put("image_path", image_path);
                //insert image path rows
                long id = db.insert("Directory_Walls", null, values); // returns the row ID of the newly inserted row, or -1 if an error occurred
                if (id != -1L) {
                    Logger.logDebug(logTag, "saveDirectoryData inserted");
                } else {
                    Logger.logDebug(logTag, "saveDirectoryData failed to insert");
                }
                db.close(); // Closing database connection
            } catch (Exception e) {
                Logger.logException(e);
            }
        }
    }

    public ArrayList<String> getDirectoryWallPaths(String category_id) {
        // Select All Query
        ArrayList<String> directoryDataArrayList = new ArrayList<>();
        try {
            // Returns the paths for one category in table order, since no ORDER BY is given.
            String selectQuery = "SELECT  * FROM Directory_Walls where category_id" +
                    "=" + DatabaseUtils.sqlEscapeString(category_id);
            Logger.logDebug(logTag, "selectQuery:" + selectQuery);
            SQLiteDatabase db = this.getWritableDatabase();
            Cursor cursor = db.rawQuery(selectQuery, new String[]{});
            Logger.logDebug(logTag, "cursor:" + cursor.getCount());
            // looping through all rows and adding to list
            if (cursor.moveToFirst()) {
                do {
                    String imagePath = cursor.getString(cursor.getColumnIndex("image_path"));
                    // Null or empty paths are skipped, so the list can be shorter than the cursor
                    // count logged above.
                    if (imagePath != null && imagePath.length() != 0) {
                        directoryDataArrayList.add(imagePath);
                    }
                } while (cursor.moveToNext());
            }
            cursor.close();
            db.close(); // Closing database connection
        } catch (Exception e) {
            Logger.logException(e);
        }
        // Logs how many usable paths were collected, after any rows dropped for a null or empty
        // path.
        Logger.logDebug(logTag, "directoryDataArrayList:" + directoryDataArrayList.size());
        return directoryDataArrayList;
    }

}
