package portuguese.english.translator;

import android.content.Context;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.widget.Button;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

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

    /** Types the text into box A, taps the button and returns box B once the button is back. */
    static String translate(MainActivity activity, int button, String text) throws Exception {
        activity.textInputA.setText(text);
        Button translate = activity.findViewById(button);
        translate.performClick();
        AppHost.waitUntil(translate::isEnabled);
        return activity.textInputB.getText().toString();
    }
}
