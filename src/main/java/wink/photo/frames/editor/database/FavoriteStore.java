/*
 * Keeps the favourite frames in one SQLite table in favorites.db, with an autoincrement id, a text
 * position and a unique frame key. add skips a key that is already stored. removeFavorite and
 * isFavorite look rows up by key. getAllFavorites returns every row in id order, which is the
 * order they were inserted. Every call opens the database through the helper, which creates the
 * table the first time it is used.
 */
package wink.photo.frames.editor.database;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import java.util.ArrayList;
import java.util.List;

/**
 * SQLite table of the favourite frames, by frame key, in the order they were added.
 */
public class FavoriteStore extends SQLiteOpenHelper {
    private static final String DATABASE_NAME = "favorites.db";
    private static final String TABLE = "favorites";
    private static final String COLUMN_ID = "id";
    private static final String COLUMN_POSITION = "position";
    private static final String COLUMN_KEY = "frame_key";

    public FavoriteStore(Context context) {
        // Schema version 1; onCreate runs only when the database file does not exist yet.
        super(context, DATABASE_NAME, null, 1);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        // The UNIQUE constraint on the key is what lets add skip duplicates without looking the
        // key up first.
        db.execSQL("CREATE TABLE " + TABLE + " (" + COLUMN_ID + " INTEGER PRIMARY KEY AUTOINCREMENT, "
                + COLUMN_POSITION + " TEXT, " + COLUMN_KEY + " TEXT UNIQUE)");
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
    }

    public void add(FavoriteEntry entry) {
        ContentValues values = new ContentValues();
        values.put(COLUMN_POSITION, entry.getPosition());
        values.put(COLUMN_KEY, entry.getFrameKey());
        // CONFLICT_IGNORE drops the insert when the key already exists, so adding a favourite
        // again keeps its first position and its place in the order.
        getWritableDatabase().insertWithOnConflict(TABLE, null, values, SQLiteDatabase.CONFLICT_IGNORE);
    }

    public void removeFavorite(String frameKey) {
        getWritableDatabase().delete(TABLE, COLUMN_KEY + " = ?", new String[]{frameKey});
    }

    public boolean isFavorite(String frameKey) {
        Cursor cursor = getReadableDatabase().query(TABLE, new String[]{COLUMN_ID}, COLUMN_KEY + " = ?",
                new String[]{frameKey}, null, null, null);
        try {
            // moveToFirst is true only when a row matched, so no count is needed.
            return cursor.moveToFirst();
        } finally {
            cursor.close();
        }
    }

    public List<FavoriteEntry> getAllFavorites() {
        List<FavoriteEntry> favorites = new ArrayList<>();
        // Ordering by the autoincrement id lists the oldest favourites first.
        Cursor cursor = getReadableDatabase().query(TABLE, new String[]{COLUMN_POSITION, COLUMN_KEY}, null,
                null, null, null, COLUMN_ID);
        try {
            while (cursor.moveToNext()) {
                FavoriteEntry entry = new FavoriteEntry();
                // The column indexes follow the projection above: 0 is the position and 1 is the
                // key.
                entry.setPosition(cursor.getString(0));
                entry.setFrameKey(cursor.getString(1));
                favorites.add(entry);
            }
        } finally {
            cursor.close();
        }
        return favorites;
    }
}
