package data;

import android.content.Context;
import android.database.Cursor;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CursorAdapter;
import android.widget.TextView;

import portuguese.english.translator.R;

/**
 * View mode 1 of the history list: a todo_items row shows its body and priority. The direction and
 * the row's _id stand in hidden views, where the click handlers read them.
 */
public class TodoCursorAdapter extends CursorAdapter {

    public TodoCursorAdapter(final Context context, final Cursor cursor) {
        super(context, cursor, 0);
    }

    @Override
    public View newView(final Context context, final Cursor cursor, final ViewGroup parent) {
        return LayoutInflater.from(context).inflate(R.layout.item_todo, parent, false);
    }

    @Override
    public void bindView(final View view, final Context context, final Cursor cursor) {
        ((TextView) view.findViewById(R.id.tvBody)).setText(cursor.getString(cursor.getColumnIndexOrThrow("body")));
        ((TextView) view.findViewById(R.id.tvPriority)).setText(cursor.getString(cursor.getColumnIndexOrThrow("priority")));
        ((TextView) view.findViewById(R.id.direction)).setText(cursor.getString(cursor.getColumnIndexOrThrow("direction")));
        ((TextView) view.findViewById(R.id.myidtr)).setText(cursor.getString(cursor.getColumnIndexOrThrow("_id")));
    }

    /** Hides the row's view while the row's flag column is 1, and shows it otherwise. */
    static void hideWhileFlagged(final View view, final int viewId, final Cursor cursor, final String flag) {
        boolean hidden = cursor.getInt(cursor.getColumnIndexOrThrow(flag)) == 1;
        view.findViewById(viewId).setVisibility(hidden ? View.INVISIBLE : View.VISIBLE);
    }
}
