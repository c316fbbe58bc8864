package portuguese.english.translator;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Looper;
import android.widget.Button;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

import java.util.ArrayList;
import java.util.List;

import data.LegacyConsentCleaner;
import host.AppHost;
import host.TranslationServer;

/** Starts the app as its host does, with the translation stand-in running. */
@RunWith(RobolectricTestRunner.class)
public abstract class TranslatorTest {

    final Context context = RuntimeEnvironment.getApplication();
    TranslationServer server;
    private boolean loaded;

    @Before
    public void startService() throws Exception {
        server = new TranslationServer();
    }

    @After
    public void stopService() {
        server.stop();
    }

    /** Launches MainActivity; the first launch of a test waits for the dictionary to load. */
    MainActivity start() throws Exception {
        MainActivity activity = AppHost.<MainActivity>launch(server).get();
        if (!loaded) {
            AppHost.waitForDictionary();
            loaded = true;
        }
        return activity;
    }

    SharedPreferences prefs() {
        return context.getSharedPreferences("mainactivity", Context.MODE_PRIVATE);
    }

    static SQLiteDatabase favourites(Context context) {
        return new LegacyConsentCleaner(context).getWritableDatabase();
    }

    /** Each row of the query as its columns joined by '|'. */
    static List<String> rows(SQLiteDatabase db, String sql) {
        List<String> rows = new ArrayList<>();
        try (Cursor cursor = db.rawQuery(sql, null)) {
            while (cursor.moveToNext()) {
                StringBuilder row = new StringBuilder();
                for (int i = 0; i < cursor.getColumnCount(); i++) {
                    row.append(i == 0 ? "" : "|").append(cursor.getString(i));
                }
                rows.add(row.toString());
            }
        }
        return rows;
    }

    /** The latest started intent for the target class, or null. */
    static Intent next(Activity activity, Class<? extends Activity> target) {
        Intent intent;
        do {
            intent = shadowOf(activity).getNextStartedActivity();
        } while (intent != null && (intent.getComponent() == null
                || !intent.getComponent().getClassName().equals(target.getName())));
        return intent;
    }

    /** Opens the history screen from MainActivity's menu. */
    HistoryActivity history() throws Exception {
        MainActivity main = start();
        shadowOf(main).clickMenuItem(R.id.action_history);
        return Robolectric.buildActivity(HistoryActivity.class, next(main, HistoryActivity.class)).setup().get();
    }

    static void favourite(Context context, String body, String priority, int direction, int category) {
        ContentValues values = new ContentValues();
        values.put("body", body);
        values.put("priority", priority);
        values.put("direction", direction);
        values.put("hidetransa", 0);
        values.put("hidetransb", 0);
        values.put("idcat", category);
        favourites(context).insert("todo_items", null, values);
    }

    /** Clicks a button of the latest dialog and lets it act. */
    static void answer(int button) {
        ShadowAlertDialog.getLatestAlertDialog().getButton(button).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Types the text into box A, taps the button and returns box B once the button is back. */
    static String translate(MainActivity activity, int button, String text) throws Exception {
        activity.textInputA.setText(text);
        Button translate = activity.findViewById(button);
        translate.performClick();
        AppHost.waitUntil(translate::isEnabled);
        return activity.textInputB.getText().toString();
    }
}
