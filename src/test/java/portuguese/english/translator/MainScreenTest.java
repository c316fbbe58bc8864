/*
 * Starts the main screen with server answering online translation requests, then checks the
 * labels, the loading of the four-table dictionary, translation in both directions, saved
 * favourites that win over the service, phrase-table and word-by-word fallback, and pairs passed
 * in by intent. Results are read back from the boxes, the preferences, the favourites table and
 * toasts.
 */
package portuguese.english.translator;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.database.sqlite.SQLiteDatabase;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

import java.util.Arrays;
import java.util.HashSet;

import host.AppHost;

public class MainScreenTest extends TranslatorTest {

    @Test
    public void startShowsTheScreenLoadsTheDictionaryAndRestoresTheDirection() throws Exception {
        // A stored translatediretion of 2 is restored into translateDirection at start.
        prefs().edit().putInt("translatediretion", 2).commit();
        MainActivity activity = start();

        assertEquals("Translator", ((Toolbar) activity.findViewById(R.id.toolbar)).getTitle().toString());
        assertEquals("To Portuguese", ((TextView) activity.findViewById(R.id.btn1)).getText().toString());
        assertEquals("To English", ((TextView) activity.findViewById(R.id.btn2)).getText().toString());
        // The next-to-last label recorded by AppHost is the final loading progress, and the
        // progress view is then cleared.
        assertEquals("(Loading 100%)", AppHost.labels.get(AppHost.labels.size() - 2));
        assertEquals("", ((TextView) activity.findViewById(R.id.myprogression)).getText().toString());
        // The dictionary holds four full-text tables, with 43, 15, 15 and 43 rows.
        SQLiteDatabase dictionary = context.openOrCreateDatabase("DICTIONARY", 0, null);
        assertEquals(Arrays.asList("43", "15", "15", "43"), rows(dictionary, "SELECT (SELECT count(*) FROM FTSA),"
                + " (SELECT count(*) FROM FTSB), (SELECT count(*) FROM FTSC), (SELECT count(*) FROM FTSD)").stream()
                .flatMap(row -> Arrays.stream(row.split("\\|"))).toList());
        assertEquals(2, activity.translateDirection);

        // a load that the app's end cut short is done again on the next start
        dictionary.delete("FTSA", "rowid > 5", null);
        prefs().edit().putInt("checkcorrupteddba", 1).commit();
        AppHost.launch(server);
        AppHost.waitForDictionary();
        assertEquals(Arrays.asList("43"), rows(context.openOrCreateDatabase("DICTIONARY", 0, null), "SELECT count(*) FROM FTSA"));
        assertEquals(2, prefs().getInt("checkcorrupteddba", 0));
    }

    @Test
    public void translatesBothDirectionsThroughTheOnlineService() throws Exception {
        MainActivity activity = start();

        // btn1 translates to Portuguese and btn2 to English; the last one used, direction 2, is
        // saved.
        assertEquals("o gato vermelho", translate(activity, R.id.btn1, "the cat red"));
        assertEquals("To Portuguese", ((TextView) activity.findViewById(R.id.btn1)).getText().toString());
        assertEquals("the dog blue", translate(activity, R.id.btn2, "o cão azul"));
        assertEquals(2, prefs().getInt("translatediretion", 0));
    }

    @Test
    public void savedFavouriteComesFirstInBothDirections() throws Exception {
        // Category 4 is written into the idcat column of each favourite saved while it is current.
        prefs().edit().putInt("mycurrentcat", 4).commit();
        MainActivity activity = start();

        assertEquals("olá, mundo", translate(activity, R.id.btn1, "hello, world"));
        // Box B is edited before saving, so the edited text is stored, and the same source in any
        // letter case then returns it ahead of the service.
        activity.textInputB.setText("olá, meu mundo");
        activity.findViewById(R.id.imgfavoritetargetb).performClick();
        assertEquals("Added to your favourites", ShadowToast.getTextOfLatestToast());
        activity.textInputB.setText("");
        assertEquals("olá, meu mundo", translate(activity, R.id.btn1, "HELLO, WORLD"));

        assertEquals("good morning", translate(activity, R.id.btn2, "bom dia"));
        activity.textInputB.setText("a good morning");
        activity.findViewById(R.id.imgfavoritetargetb).performClick();
        assertEquals("a good morning", translate(activity, R.id.btn2, "bom dia"));
        // The body column holds the English side and priority the Portuguese side in both
        // directions, with direction recording which one was the source.
        assertEquals(Arrays.asList("hello, world|olá, meu mundo|1|0|0|4", "a good morning|bom dia|2|0|0|4"),
                rows(favourites(context), "SELECT body, priority, direction, hidetransa, hidetransb, idcat FROM todo_items"));

        // With box B empty the save is refused with a toast and no row is added.
        activity.textInputB.setText("");
        activity.findViewById(R.id.imgfavoritetargetb).performClick();
        assertEquals("No translation to save", ShadowToast.getTextOfLatestToast());
        assertEquals(2, rows(favourites(context), "SELECT * FROM todo_items").size());
    }

    @Test
    public void phraseTablesAnswerWhenTheServiceCannot() throws Exception {
        MainActivity activity = start();

        // Extra and trailing spaces and capitals still match the phrase "good morning".
        assertEquals("bom dia", translate(activity, R.id.btn1, "Good  morning "));
        assertEquals("good night", translate(activity, R.id.btn2, "boa noite"));
        // a word with several meanings lists each of them once
        assertEquals(new HashSet<>(Arrays.asList("você", "tu")),
                new HashSet<>(Arrays.asList(translate(activity, R.id.btn1, "you").split("\n"))));
        // Compared as sets, so the order of the meanings does not matter.
        assertEquals(new HashSet<>(Arrays.asList("mango", "sleeve")),
                new HashSet<>(Arrays.asList(translate(activity, R.id.btn2, "manga").split("\n"))));

        // With the service stopped, the phrase table still answers.
        server.stop();
        assertEquals("bom dia", translate(activity, R.id.btn1, "good morning"));
    }

    @Test
    public void unknownPhrasesGoWordByWordKeepingPunctuation() throws Exception {
        MainActivity activity = start();

        // Each known word is translated on its own, while punctuation and the unknown word "zzz"
        // are kept in place.
        assertEquals("olá, meu velho amigo... zzz!", translate(activity, R.id.btn1, "Hello, my old friend... zzz!"));
        assertEquals("hello, my friend?", translate(activity, R.id.btn2, "olá, meu amigo?"));
        assertTrue(activity.hasTranslation);
    }

    @Test
    public void pairFromTheHistoryScreenFillsBothBoxes() throws Exception {
        MainActivity activity = start();

        // The extras msga and msgb fill the two boxes, and msgc "2" sets and saves the direction.
        activity.onNewIntent(new Intent(context, MainActivity.class)
                .putExtra("msga", "good night").putExtra("msgb", "boa noite").putExtra("msgc", "2"));
        assertEquals("good night", activity.textInputA.getText().toString());
        assertEquals("boa noite", activity.textInputB.getText().toString());
        assertEquals(2, prefs().getInt("translatediretion", 0));

        // An empty msga and a non-numeric msgc leave both the boxes and the direction as they
        // were.
        activity.onNewIntent(new Intent(context, MainActivity.class).putExtra("msga", "").putExtra("msgc", "x"));
        assertEquals("good night", activity.textInputA.getText().toString());
        assertEquals(2, activity.translateDirection);
    }
}
