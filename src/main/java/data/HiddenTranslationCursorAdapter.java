package data;

import android.content.Context;
import android.database.Cursor;
import android.view.View;

import portuguese.english.translator.R;

/**
 * View mode 3 of the history list: the body is shown, and the priority is hidden while the row's
 * hidetransb is 1.
 */
public class HiddenTranslationCursorAdapter extends TodoCursorAdapter {

    public HiddenTranslationCursorAdapter(final Context context, final Cursor cursor) {
        super(context, cursor);
    }

    @Override
    public void bindView(final View view, final Context context, final Cursor cursor) {
        super.bindView(view, context, cursor);
        hideWhileFlagged(view, R.id.tvPriority, cursor, "hidetransb");
    }
}
