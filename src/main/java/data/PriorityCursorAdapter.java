package data;

import android.content.Context;
import android.database.Cursor;
import android.view.View;

import portuguese.english.translator.R;

/**
 * View mode 2 of the history list: the priority is shown, and the body is hidden while the row's
 * hidetransa is 1.
 */
public class PriorityCursorAdapter extends TodoCursorAdapter {

    public PriorityCursorAdapter(final Context context, final Cursor cursor) {
        super(context, cursor);
    }

    @Override
    public void bindView(final View view, final Context context, final Cursor cursor) {
        super.bindView(view, context, cursor);
        hideWhileFlagged(view, R.id.tvBody, cursor, "hidetransa");
    }
}
