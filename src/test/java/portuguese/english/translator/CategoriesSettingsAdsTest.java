package portuguese.english.translator;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.NotificationManager;
import android.content.ContentValues;
import android.preference.PreferenceManager;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.Switch;

import androidx.appcompat.widget.Toolbar;

import com.google.android.gms.ads.rewarded.RewardedAd;
import com.google.android.ump.ConsentInformation;
import com.google.android.ump.UserMessagingPlatform;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLog;

import java.util.Arrays;
import java.util.List;
import java.util.stream.Collectors;

import data.CategoryDbHelper;

public class CategoriesSettingsAdsTest extends TranslatorTest {

    /**
     * The reward window in milliseconds: 24 × 60 × 60 × 1000 = 86,400,000.
     */
    private static final long DAY = 86400000L;

    /**
     * Messages of the "AdView" log lines in order; the size counts banner requests so far, and the
     * last entry holds the extras of the latest request.
     */
    private static List<String> bannerRequests() {
        return ShadowLog.getLogsForTag("AdView").stream().map(log -> log.msg).collect(Collectors.toList());
    }

    @Test
    public void chosenCategoryTakesNewFavouritesAndTitlesTheHistory() throws Exception {
        // On an empty table the two categories take _id 1 and 2, matching their list positions 1
        // and 2 after the all-categories entry at 0.
        for (String name : new String[] {"Food", "Travel"}) {
            ContentValues values = new ContentValues();
            values.put("body", name);
            new CategoryDbHelper(context).getWritableDatabase().insert("todo_itemscat", null, values);
        }
        MainActivity main = start();
        // Choice 2 picks "Travel" with _id 2, and choice 0 picks the all-categories entry, stored
        // as 0; each pass then saves one favourite, so idcat records the category chosen just
        // before that save.
        for (int choice : new int[] {2, 0}) {
            shadowOf(main).clickMenuItem(R.id.action_seecategories);
            CatActivity categories = Robolectric.buildActivity(CatActivity.class, next(main, CatActivity.class)).setup().get();
            // CatActivity sets a bare ListView as its content, so it is the first child of the
            // content frame.
            ListView list = (ListView) ((ViewGroup) categories.findViewById(android.R.id.content)).getChildAt(0);
            assertEquals(Arrays.asList("All categories", "Food", "Travel"),
                    Arrays.asList(list.getAdapter().getItem(0), list.getAdapter().getItem(1), list.getAdapter().getItem(2)));
            shadowOf(list).performItemClick(choice);
            assertTrue(categories.isFinishing());
            main.textInputA.setText("cat " + choice);
            main.textInputB.setText("gato");
            main.findViewById(R.id.imgfavoritetargetb).performClick();
            // For category 0 the history title falls back to "Favourites"; otherwise it is the
            // chosen category's body.
            assertEquals(choice == 2 ? "Travel" : "Favourites", history().getSupportActionBar().getTitle().toString());
        }
        assertEquals(Arrays.asList("cat 2|2", "cat 0|0"), rows(favourites(context), "SELECT body, idcat FROM todo_items"));
    }

    @Test
    public void settingsTurnOffTheReminderKeepTheScreenOnAndDepersonaliseAds() throws Exception {
        MainActivity main = start();
        assertEquals(0, main.getWindow().getAttributes().flags & WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        shadowOf(main).clickMenuItem(R.id.action_settings);
        SettingsActivity settings = Robolectric.buildActivity(SettingsActivity.class, next(main, SettingsActivity.class)).setup().get();
        LinearLayout switches = (LinearLayout) ((ViewGroup) settings.findViewById(android.R.id.content)).getChildAt(0);
        // One click flips each switch from its default, in the order addSwitch adds them: the
        // reminder from on to off, screen-on from off to on, personalised ads from on to off.
        for (int i = 0; i < 3; i++) {
            ((Switch) switches.getChildAt(i)).performClick();
        }
        assertFalse(prefs().getBoolean("yesnotification", true));
        assertTrue(prefs().getBoolean("yesscreenon", false));
        assertFalse(prefs().getBoolean("personaliazedadsaccept", true));
        assertTrue(PreferenceManager.getDefaultSharedPreferences(context).getBoolean("optoutpers", false));
        assertEquals(2, bannerRequests().size()); // MainActivity heard it and asked for its banner again

        // With the reminder off, leaving by Back posts no notification under the id the test
        // checks.
        main.onBackPressed();
        assertTrue(main.isFinishing());
        assertNull(shadowOf(context.getSystemService(NotificationManager.class)).getNotification(8745));
        // Only a fresh start reads yesscreenon, which now sets the keep-screen-on flag.
        main = start();
        assertTrue((main.getWindow().getAttributes().flags & WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON) != 0);
        favourite(context, "cat", "gato", 1, 0);
        history();
        List<String> requests = bannerRequests();
        // The history screen's banner request, the latest one, carries npa=1 now that personalised
        // ads are off.
        assertTrue(requests.get(requests.size() - 1).endsWith("extras Bundle[{npa=1}]"));
    }

    @Test
    public void rewardedAdRemovesTheBannerFor24Hours() throws Exception {
        MainActivity activity = start();
        assertNull(((Toolbar) activity.findViewById(R.id.toolbar)).getMenu().findItem(R.id.action_gift));

        // Once a rewarded ad is available, a new start adds the gift item to the toolbar.
        RewardedAd.makeAvailable(1, "noads");
        activity = start();
        assertNotNull(((Toolbar) activity.findViewById(R.id.toolbar)).getMenu().findItem(R.id.action_gift));
        shadowOf(activity).clickMenuItem(R.id.action_gift);
        // Accepting the reward hides the banner, gives each translation box a weight of 0.45, and
        // records rewardeduserstatus.
        answer(AlertDialog.BUTTON_POSITIVE);
        assertEquals(View.GONE, activity.findViewById(R.id.adbannerview).getVisibility());
        for (int box : new int[] {R.id.transboxa, R.id.transboxb}) {
            assertEquals(0.45f, ((LinearLayout.LayoutParams) activity.findViewById(box).getLayoutParams()).weight, 0);
        }
        assertTrue(prefs().getBoolean("rewardeduserstatus", false));

        // A reward one minute inside the 24-hour window keeps the banner hidden; one minute past
        // it, the start shows the banner, clears the status and makes exactly one new banner
        // request.
        prefs().edit().putLong("timereward", System.currentTimeMillis() - DAY + 60000).commit();
        assertEquals(View.GONE, start().findViewById(R.id.adbannerview).getVisibility());
        prefs().edit().putLong("timereward", System.currentTimeMillis() - DAY - 60000).commit();
        int requests = bannerRequests().size();
        assertEquals(View.VISIBLE, start().findViewById(R.id.adbannerview).getVisibility());
        assertFalse(prefs().getBoolean("rewardeduserstatus", true));
        assertEquals(requests + 1, bannerRequests().size());
    }

    @Test
    public void consentFormShowsWhileRequiredUntilConsentIsGiven() throws Exception {
        start();
        assertNull(ShadowAlertDialog.getLatestAlertDialog());

        // Once consent is required, the start shows the "Consent" form; accepting it sets status
        // 3, and a later start shows no new form, so the latest dialog stays the same one.
        ConsentInformation.requireConsent(context);
        start();
        AlertDialog form = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("Consent", shadowOf(form).getTitle().toString());
        answer(AlertDialog.BUTTON_POSITIVE);
        assertEquals(3, UserMessagingPlatform.getConsentInformation(context).getConsentStatus());
        assertSame(form, ShadowAlertDialog.getLatestAlertDialog());
        start();
        assertSame(form, ShadowAlertDialog.getLatestAlertDialog());
    }
}
