package data;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

/**
 * Opens the category table todo_itemscat. A favourite's idcat is the _id of its category.
 */
public class CategoryDbHelper extends SQLiteOpenHelper {

    public CategoryDbHelper(final Context context) {
        super(context, "todo_itemscat.db", null, 1);
    }

    @Override
    public void onCreate(final SQLiteDatabase db) {
        db.execSQL("CREATE TABLE todo_itemscat (_id INTEGER PRIMARY KEY AUTOINCREMENT, body TEXT, priority TEXT,"
                + " hidetransa INTEGER)");
    }

    @Override
    public void onUpgrade(final SQLiteDatabase db, int oldVersion, int newVersion) {
        // only version 1 exists
    }
}
