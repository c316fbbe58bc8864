package data;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

/**
 * Opens the favourites table todo_items: each saved or imported pair, with its direction, the two
 * hidden flags of the history screen and its category.
 */
public class LegacyConsentCleaner extends SQLiteOpenHelper {

    public LegacyConsentCleaner(final Context context) {
        super(context, "todo_items.db", null, 1);
    }

    @Override
    public void onCreate(final SQLiteDatabase db) {
        db.execSQL("CREATE TABLE todo_items (_id INTEGER PRIMARY KEY AUTOINCREMENT, body TEXT, priority TEXT,"
                + " direction INTEGER, hidetransa INTEGER, hidetransb INTEGER, idcat INTEGER)");
    }

    @Override
    public void onUpgrade(final SQLiteDatabase db, int oldVersion, int newVersion) {
        // only version 1 exists
    }
}
