/*
 * Drives MainActivity's toolbar, menu, back and volume-key tools through Robolectric and checks
 * what each one produces: speech and its rate, clipboard contents, erase confirmations, share and
 * speech-recognition intents, file imports into the favourites table, categories, the exit
 * reminder and the rating prompt. Each test launches the app with start() from TranslatorTest,
 * acts on views or menu items, and then answers any dialog with answer(). Asynchronous work, such
 * as imports or translations, is awaited with AppHost.waitUntil before anything is asserted.
 */
package portuguese.english.translator;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.ClipboardManager;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.media.AudioManager;
import android.net.Uri;
import android.os.Bundle;
import android.os.Looper;
import android.speech.RecognizerIntent;
import android.speech.tts.TextToSpeech;
import android.view.Gravity;
import android.view.KeyEvent;
import android.widget.EditText;

import androidx.drawerlayout.widget.DrawerLayout;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.nio.file.Files;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Locale;

import data.CategoryDbHelper;
import host.AppHost;

public class MainToolsTest extends TranslatorTest {

    /**
     * Box A speaks in English and box B in Brazilian Portuguese; repeated taps on the same text
     * step the rate down by 25 and wrap back to 100 after 25.
     */
    @Test
    public void speaksEachBoxInItsLanguageSlowerOnEveryTap() throws Exception {
        MainActivity activity = start();
        activity.findViewById(R.id.imgspeakertargeta).performClick();
        // Both boxes are still empty, so the tap only shows a toast.
        assertEquals("No text to speech...", ShadowToast.getTextOfLatestToast());

        // Replying with CHECK_VOICE_DATA_PASS to the TTS data check that the activity started is
        // what lets the later taps reach the engine.
        ShadowActivity.IntentForResult check = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(TextToSpeech.Engine.ACTION_CHECK_TTS_DATA, check.intent.getAction());
        shadowOf(activity).receiveResult(check.intent, TextToSpeech.Engine.CHECK_VOICE_DATA_PASS, null);
        activity.textInputA.setText("good morning");
        List<Integer> rates = new ArrayList<>();
        for (int tap = 0; tap < 5; tap++) {
            activity.findViewById(R.id.imgspeakertargeta).performClick();
            // The rate sits in the engine's private params bundle, so it is read by reflection
            // after each tap.
            rates.add(((Bundle) ReflectionHelpers.getField(activity.tts, "mParams")).getInt("rate"));
        }
        // Five taps on one text give 100, 75, 50, 25 and then 100 again.
        assertEquals(Arrays.asList(100, 75, 50, 25, 100), rates);
        assertEquals("good morning", shadowOf(activity.tts).getLastSpokenText());
        assertEquals(Locale.ENGLISH, shadowOf(activity.tts).getCurrentLanguage());

        // Changing the text starts the cycle again at 100, although the last tap had left it at
        // 100 anyway.
        activity.textInputA.setText("good night");
        activity.findViewById(R.id.imgspeakertargeta).performClick();
        assertEquals(100, ((Bundle) ReflectionHelpers.getField(activity.tts, "mParams")).getInt("rate"));

        activity.textInputB.setText("boa noite");
        activity.findViewById(R.id.imgspeakertargetb).performClick();
        assertEquals("boa noite", shadowOf(activity.tts).getLastSpokenText());
        assertEquals(new Locale("pt", "BR"), shadowOf(activity.tts).getCurrentLanguage());
    }

    /**
     * Copy puts one box's text on the clipboard, and each erase asks first: negative keeps the
     * text, positive clears it.
     */
    @Test
    public void copiesAndErasesTheBoxes() throws Exception {
        MainActivity activity = start();
        ClipboardManager clipboard = context.getSystemService(ClipboardManager.class);
        activity.findViewById(R.id.imgcopytargetb).performClick();
        assertEquals("No text to copy...", ShadowToast.getTextOfLatestToast());
        // Erasing an empty box shows a toast rather than a dialog.
        activity.findViewById(R.id.erasea).performClick();
        assertEquals("No text to erase...", ShadowToast.getTextOfLatestToast());

        activity.textInputA.setText("hello");
        activity.textInputB.setText("olá");
        activity.findViewById(R.id.imgcopytargeta).performClick();
        assertEquals("hello", clipboard.getPrimaryClip().getItemAt(0).getText().toString());
        activity.findViewById(R.id.imgcopytargetb).performClick();
        assertEquals("olá", clipboard.getPrimaryClip().getItemAt(0).getText().toString());

        activity.findViewById(R.id.eraseb).performClick();
        answer(DialogInterface.BUTTON_NEGATIVE);
        assertEquals("olá", activity.textInputB.getText().toString());
        activity.findViewById(R.id.eraseb).performClick();
        answer(DialogInterface.BUTTON_POSITIVE);
        assertEquals("", activity.textInputB.getText().toString());
        activity.findViewById(R.id.erasea).performClick();
        answer(DialogInterface.BUTTON_POSITIVE);
        assertEquals("", activity.textInputA.getText().toString());

        activity.textInputA.setText("hello");
        activity.textInputB.setText("olá");
        shadowOf(activity).clickMenuItem(R.id.action_erase);
        answer(DialogInterface.BUTTON_POSITIVE);
        // Joining both boxes checks in one assertion that the menu erase emptied each of them.
        assertEquals("", activity.textInputA.getText().toString() + activity.textInputB.getText());
    }

    @Test
    public void sharesBoxBAndWritesSpeechIntoBoxA() throws Exception {
        MainActivity activity = start();
        activity.textInputB.setText("bom dia");
        shadowOf(activity).clickMenuItem(R.id.action_share);
        // Sharing wraps an ACTION_SEND of box B's text in a chooser intent.
        Intent chooser = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT, Intent.class);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        assertEquals("bom dia", send.getStringExtra(Intent.EXTRA_TEXT));

        shadowOf(activity).clickMenuItem(R.id.action_speechtowrite);
        ShadowActivity.IntentForResult speech = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(RecognizerIntent.ACTION_RECOGNIZE_SPEECH, speech.intent.getAction());
        // The speech request goes out under request code 23, and a result only counts when its
        // code matches.
        assertEquals(23, speech.requestCode);
        // The recognizer returns two candidates, and only the first, "good night", is written into
        // box A.
        shadowOf(activity).receiveResult(speech.intent, Activity.RESULT_OK, new Intent().putStringArrayListExtra(
                RecognizerIntent.EXTRA_RESULTS, new ArrayList<>(Arrays.asList("good night", "good light"))));
        assertEquals("good night", activity.textInputA.getText().toString());
    }

    /**
     * Each file is read line by line, and the nth English line is paired with the nth Portuguese
     * line as a row of the current category.
     */
    @Test
    public void importsTwoFilesAsPairsOfTheCurrentCategory() throws Exception {
        File english = File.createTempFile("english", ".txt");
        File portuguese = File.createTempFile("portuguese", ".txt");
        Files.writeString(english.toPath(), "cat\nblack dog\n");
        Files.writeString(portuguese.toPath(), "gato\ncão preto\n");
        // This stores 3 as the current category, so both rows are expected with idcat 3.
        prefs().edit().putInt("mycurrentcat", 3).commit();
        MainActivity activity = start();

        shadowOf(activity).clickMenuItem(R.id.action_importa);
        // Without the storage permission, the first import asks for it under code 967, and the
        // test answers with a grant through the callback.
        assertEquals(967, shadowOf(activity).getLastRequestedPermission().requestCode);
        activity.onRequestPermissionsResult(967, new String[] {Manifest.permission.READ_EXTERNAL_STORAGE},
                new int[] {PackageManager.PERMISSION_GRANTED});
        pick(activity, 11, english);
        // The first file alone writes nothing; "howmanytra" ends at 2, one for each line.
        AppHost.waitUntil(() -> prefs().getInt("howmanytra", 0) == 2);
        assertTrue(rows(favourites(context), "SELECT * FROM todo_items").isEmpty());

        // Granting the permission up front lets the second import go straight to its picker.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE);
        shadowOf(activity).clickMenuItem(R.id.action_importb);
        pick(activity, 12, portuguese);
        AppHost.waitUntil(() -> rows(favourites(context), "SELECT * FROM todo_items").size() == 2);
        // rows joins the columns with '|', so "cat|gato|1|3" reads as body, priority, direction 1
        // and idcat 3.
        assertEquals(Arrays.asList("cat|gato|1|3", "black dog|cão preto|1|3"),
                rows(favourites(context), "SELECT body, priority, direction, idcat FROM todo_items"));
        // Once the pairs are stored, the line count is set back to 0.
        assertEquals(0, prefs().getInt("howmanytra", -1));
    }

    /**
     * Answers the file chooser opened under requestCode with the file's URI; earlier pending
     * requests, such as the TTS data check, are passed over until that code turns up.
     */
    private static void pick(MainActivity activity, int requestCode, File file) {
        ShadowActivity.IntentForResult picker = shadowOf(activity).getNextStartedActivityForResult();
        while (picker.requestCode != requestCode) {
            picker = shadowOf(activity).getNextStartedActivityForResult();
        }
        assertEquals(Intent.ACTION_CHOOSER, picker.intent.getAction());
        shadowOf(activity).receiveResult(picker.intent, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(file)));
    }

    /**
     * The dialog's EditText gives the name; "Travel" is stored, while the empty name adds no row.
     */
    @Test
    public void addsANamedCategoryOnly() throws Exception {
        MainActivity activity = start();
        for (String name : new String[] {"Travel", ""}) {
            shadowOf(activity).clickMenuItem(R.id.action_addcategorie);
            ((EditText) shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getView()).setText(name);
            answer(AlertDialog.BUTTON_POSITIVE);
        }
        assertEquals(Arrays.asList("Travel"),
                rows(new CategoryDbHelper(context).getReadableDatabase(), "SELECT body FROM todo_itemscat"));
    }

    /**
     * The first back press only closes an open drawer, and the second finishes the activity and
     * posts a reminder. After a translation, back shows a rating prompt instead, which appears
     * only while "rateit" is 0.
     */
    @Test
    public void leavingClosesTheDrawerThenRemindsAndAsksToRateOnce() throws Exception {
        MainActivity activity = start();
        DrawerLayout drawer = activity.findViewById(R.id.drawer_layout);
        drawer.openDrawer(Gravity.START, false);
        activity.onBackPressed();
        for (int frame = 0; frame < 20; frame++) { // the drawer slides frame by frame
            // Twenty 50 ms steps give the drawer about one second of simulated time to finish
            // closing.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            drawer.computeScroll();
        }
        assertFalse(drawer.isDrawerOpen(Gravity.START));
        assertFalse(activity.isFinishing());

        activity.onBackPressed();
        assertTrue(activity.isFinishing());
        // Notification id 8745, on channel "a", opens MainActivity when tapped.
        Notification reminder = shadowOf(context.getSystemService(NotificationManager.class)).getNotification(8745);
        assertEquals("a", reminder.getChannelId());
        assertEquals(MainActivity.class.getName(),
                shadowOf(reminder.contentIntent).getSavedIntent().getComponent().getClassName());

        activity = start();
        translate(activity, R.id.btn1, "hello");
        activity.onBackPressed();
        answer(AlertDialog.BUTTON_NEGATIVE);
        assertTrue(activity.isFinishing());
        // Negative leaves "rateit" at 0, so the prompt can come back later.
        assertEquals(0, prefs().getInt("rateit", 0));

        activity = start();
        translate(activity, R.id.btn1, "hello");
        activity.onBackPressed();
        answer(AlertDialog.BUTTON_NEUTRAL);
        assertTrue(activity.isFinishing());
        // Neutral also finishes, but sets "rateit" to 1.
        assertEquals(1, prefs().getInt("rateit", 0));

        // This resets "rateit" to 0 so the prompt shows again for the positive button.
        prefs().edit().putInt("rateit", 0).commit();
        activity = start();
        translate(activity, R.id.btn1, "hello");
        activity.onBackPressed();
        answer(AlertDialog.BUTTON_POSITIVE);
        // Positive keeps the activity open and starts the store link for the package, recording 1
        // as well.
        assertFalse(activity.isFinishing());
        assertEquals("market://details?id=portuguese.english.translator",
                shadowOf(activity).getNextStartedActivity().getDataString());
        assertEquals(1, prefs().getInt("rateit", 0));

        // Clearing the latest dialog lets the null check below prove that, with "rateit" at 1, no
        // prompt was shown.
        ShadowAlertDialog.reset();
        activity = start();
        translate(activity, R.id.btn1, "hello");
        activity.onBackPressed();
        assertNull(ShadowAlertDialog.getLatestAlertDialog());
        assertTrue(activity.isFinishing());
    }

    /**
     * Volume keys are consumed by the activity and change STREAM_MUSIC by one step each.
     */
    @Test
    public void volumeKeysAdjustTheSpeechStream() throws Exception {
        MainActivity activity = start();
        AudioManager audio = context.getSystemService(AudioManager.class);
        // Starting at 5 leaves room to go up one step and come back down.
        audio.setStreamVolume(AudioManager.STREAM_MUSIC, 5, 0);
        int volume = audio.getStreamVolume(AudioManager.STREAM_MUSIC);
        assertTrue(activity.onKeyDown(KeyEvent.KEYCODE_VOLUME_UP, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_VOLUME_UP)));
        assertEquals(volume + 1, audio.getStreamVolume(AudioManager.STREAM_MUSIC));
        assertTrue(activity.onKeyDown(KeyEvent.KEYCODE_VOLUME_DOWN, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_VOLUME_DOWN)));
        assertEquals(volume, audio.getStreamVolume(AudioManager.STREAM_MUSIC));
    }
}
