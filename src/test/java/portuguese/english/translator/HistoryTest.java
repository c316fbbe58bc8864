/*
 * Exercises the history screen over four favourites saved before each test: three in category 1
 * and "street" in category 2, with "bread" the only one in direction 2. The list is read back
 * through its adapter, and a hidden view shows as "-", so each check sees what the user sees in
 * the current view mode. Tests cover the title and count, search, taps in each view mode,
 * deletion, per-mode sorting, the reset and erase items and Up navigation. View modes are chosen
 * through the "choicehide" preference or cycled with the action_brain item.
 */
package portuguese.english.translator;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.SearchManager;
import android.content.ContentValues;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.SearchView;
import android.widget.TextView;

import androidx.core.app.NavUtils;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import data.HiddenTranslationCursorAdapter;
import data.PriorityCursorAdapter;
import data.TodoCursorAdapter;

public class HistoryTest extends TranslatorTest {

    @Before
    public void saveFavourites() {
        // The arguments are body, priority, direction and category; insertion gives _id 1 to 4,
        // and since the default order is newest first, the full list reads street, bread, apple,
        // cat.
        favourite(context, "cat", "gato", 1, 1);
        favourite(context, "apple", "maçã", 1, 1);
        favourite(context, "bread", "pão", 2, 1);
        favourite(context, "street", "rua", 1, 2);
    }

    private static ListView list(HistoryActivity history) {
        return history.findViewById(R.id.lvItems);
    }

    /**
     * Asking the adapter for a fresh view runs bindView on that cursor row, so visibility follows
     * the row's hidden flags as stored now.
     */
    private static View row(HistoryActivity history, int position) {
        return list(history).getAdapter().getView(position, null, list(history));
    }

    /** The visible texts of each row: body, then priority, "-" for a hidden one. */
    private static List<String> shown(HistoryActivity history) {
        // A row with both views visible reads "street/rua"; with its body hidden it reads "-/rua".
        List<String> shown = new ArrayList<>();
        for (int position = 0; position < list(history).getAdapter().getCount(); position++) {
            View row = row(history, position);
            StringBuilder texts = new StringBuilder();
            for (int id : new int[] {R.id.tvBody, R.id.tvPriority}) {
                TextView text = row.findViewById(id);
                texts.append(texts.length() == 0 ? "" : "/").append(text.getVisibility() == View.VISIBLE ? text.getText() : "-");
            }
            shown.add(texts.toString());
        }
        return shown;
    }

    /**
     * Depth-first walk of the view tree that returns the first SearchView found, or null when the
     * tree has none.
     */
    private static SearchView searchView(View view) {
        if (view instanceof SearchView) {
            return (SearchView) view;
        }
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            SearchView found = searchView(((ViewGroup) view).getChildAt(i));
            if (found != null) {
                return found;
            }
        }
        return null;
    }

    @Test
    public void listsTheCurrentCategoryUnderItsNameWithItsCount() throws Exception {
        // Category 1 limits the list to its three favourites; the inserted "Food" row takes _id 1
        // and so names the title, and a toast reports the count.
        prefs().edit().putInt("mycurrentcat", 1).commit();
        ContentValues food = new ContentValues();
        food.put("body", "Food");
        new data.CategoryDbHelper(context).getWritableDatabase().insert("todo_itemscat", null, food);
        HistoryActivity history = history();
        assertEquals("Food", history.getSupportActionBar().getTitle().toString());
        assertEquals("3 translations", ShadowToast.getTextOfLatestToast());
        assertEquals(Arrays.asList("bread/pão", "apple/maçã", "cat/gato"), shown(history));
        // The history screen's banner request is the second logged "AdView" line.
        assertTrue(ShadowLog.getLogsForTag("AdView").get(1).msg.startsWith("loadAd ca-app-pub"));

        // Category 0 lists all four favourites under the "Favourites" title.
        prefs().edit().putInt("mycurrentcat", 0).commit();
        history = history();
        assertEquals("Favourites", history.getSupportActionBar().getTitle().toString());
        assertEquals("4 translations", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void searchFiltersAsYouTypeOnTheShownSide() throws Exception {
        HistoryActivity history = history();
        SearchView search = searchView(history.getWindow().getDecorView());
        // In mode 1 the query matches bodies: "re" is found in street and bread, kept in
        // newest-first order.
        search.setQuery("re", false);
        assertEquals(Arrays.asList("street/rua", "bread/pão"), shown(history));

        // After switching to mode 2 the query matches priorities instead: "ã" is found in pão and
        // maçã.
        shadowOf(history).clickMenuItem(R.id.action_brain);
        search.setQuery("ã", false);
        assertEquals(Arrays.asList("bread/pão", "apple/maçã"), shown(history));

        // A search intent delivered to the running screen toasts its query.
        history.onNewIntent(new Intent(Intent.ACTION_SEARCH).putExtra(SearchManager.QUERY, "gato"));
        assertEquals("gato", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void tapSendsTheRowBackOrHidesAndRevealsOneSide() throws Exception {
        HistoryActivity history = history();
        // In mode 1, tapping position 1 (bread) sends the pair to the main screen with
        // FLAG_ACTIVITY_CLEAR_TOP and finishes the history; the main screen fills both boxes and
        // takes the row's direction 2.
        list(history).performItemClick(row(history, 1), 1, 0);
        Intent back = next(history, MainActivity.class);
        MainActivity main = start();
        assertTrue((back.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TOP) != 0);
        assertTrue(history.isFinishing());
        main.onNewIntent(back);
        assertEquals("bread pão", main.textInputA.getText() + " " + main.textInputB.getText());
        assertEquals(2, main.translateDirection);

        // In mode 2 a tap toggles the row's hidetransa: street's body is hidden once, and apple's
        // is hidden and then shown again, so only street stays hidden.
        prefs().edit().putInt("choicehide", 2).commit();
        history = history();
        list(history).performItemClick(row(history, 0), 0, 0);
        list(history).performItemClick(row(history, 2), 2, 0);
        list(history).performItemClick(row(history, 2), 2, 0);
        assertEquals(Arrays.asList("-/rua", "bread/pão", "apple/maçã", "cat/gato"), shown(history));

        // Mode 3 toggles hidetransb instead; tapping row 3 hides cat's priority, and the table
        // query confirms that both toggles were stored.
        prefs().edit().putInt("choicehide", 3).commit();
        history = history();
        list(history).performItemClick(row(history, 3), 3, 0);
        assertEquals(Arrays.asList("street/rua", "bread/pão", "apple/maçã", "cat/-"), shown(history));
        assertEquals(Arrays.asList("cat|0|1", "street|1|0"),
                rows(favourites(context), "SELECT body, hidetransa, hidetransb FROM todo_items WHERE hidetransa + hidetransb > 0"));
    }

    @Test
    public void longPressDeletesTheRowOnlyAfterYes() throws Exception {
        HistoryActivity history = history();
        ListView list = list(history);
        // A long press asks first: No keeps all four rows, while Yes removes the newest row,
        // street, from both the list and the table.
        list.getOnItemLongClickListener().onItemLongClick(list, row(history, 0), 0, 0);
        answer(AlertDialog.BUTTON_NEGATIVE);
        assertEquals(4, list.getAdapter().getCount());
        list.getOnItemLongClickListener().onItemLongClick(list, row(history, 0), 0, 0);
        answer(AlertDialog.BUTTON_POSITIVE);
        assertEquals(Arrays.asList("bread/pão", "apple/maçã", "cat/gato"), shown(history));
        assertEquals(3, rows(favourites(context), "SELECT * FROM todo_items").size());

        // in mode 2 the list keeps its own rows, search column and tap after a delete
        prefs().edit().putInt("choicehide", 2).commit();
        history = history();
        list = list(history);
        // The query leaves bread and apple; deleting row 0 (bread) and then tapping the new row 0
        // hides apple's body.
        searchView(history.getWindow().getDecorView()).setQuery("ã", false);
        list.getOnItemLongClickListener().onItemLongClick(list, row(history, 0), 0, 0);
        answer(AlertDialog.BUTTON_POSITIVE);
        list.performItemClick(row(history, 0), 0, 0);
        assertEquals(Arrays.asList("-/maçã"), shown(history));
    }

    @Test
    public void viewModesCycleAndEachKeepsItsOwnSort() throws Exception {
        HistoryActivity history = history();
        // A–Z by body puts apple first in mode 1; action_brain then moves to mode 2, where A–Z by
        // priority orders gato, maçã, pão, rua.
        shadowOf(history).clickMenuItem(R.id.action_sortatoz);
        assertEquals("apple/maçã", shown(history).get(0));
        shadowOf(history).clickMenuItem(R.id.action_brain);
        assertEquals(PriorityCursorAdapter.class, list(history).getAdapter().getClass());
        shadowOf(history).clickMenuItem(R.id.action_sortatozb);
        assertEquals(Arrays.asList("cat/gato", "apple/maçã", "bread/pão", "street/rua"), shown(history));
        shadowOf(history).clickMenuItem(R.id.action_brain);
        // Mode 3 still uses its own default order, newest first, and going back to mode 1 restores
        // its A–Z order.
        assertEquals(HiddenTranslationCursorAdapter.class, list(history).getAdapter().getClass());
        assertEquals("street/rua", shown(history).get(0));
        shadowOf(history).clickMenuItem(R.id.action_brain);
        assertEquals(TodoCursorAdapter.class, list(history).getAdapter().getClass());
        assertEquals("apple/maçã", shown(history).get(0));

        // Reopening in mode 2 restores its priority sort; newest-first then puts street first, and
        // the stored sort values are traced as 2 for mode 1 and 1 for mode 2.
        prefs().edit().putInt("choicehide", 2).commit();
        history = history();
        assertEquals("cat/gato", shown(history).get(0));
        shadowOf(history).clickMenuItem(R.id.action_sortnewtoold);
        assertEquals("street/rua", shown(history).get(0));
        assertEquals(Arrays.asList(2, 1), Arrays.asList(prefs().getInt("sortmode1", 0), prefs().getInt("sortmode2", 0)));
    }

    @Test
    public void resetItemsRevealTheCategoryAndEraseClearsIt() throws Exception {
        // Every row starts with both sides hidden while category 1 is current.
        ContentValues hidden = new ContentValues();
        hidden.put("hidetransa", 1);
        hidden.put("hidetransb", 1);
        favourites(context).update("todo_items", hidden, null, null);
        prefs().edit().putInt("mycurrentcat", 1).commit();
        HistoryActivity history = history();
        // Each reset item clears one flag only for the rows of the current category: sorthdengl
        // clears hidetransa on rows 1–3, sorthdtagal clears hidetransb, and street (_id 4,
        // category 2) keeps both.
        shadowOf(history).clickMenuItem(R.id.action_sorthdengl);
        assertEquals(Arrays.asList("0|1", "0|1", "0|1", "1|1"),
                rows(favourites(context), "SELECT hidetransa, hidetransb FROM todo_items ORDER BY _id"));
        shadowOf(history).clickMenuItem(R.id.action_sorthdtagal);
        assertEquals(Arrays.asList("0|0", "0|0", "0|0", "1|1"),
                rows(favourites(context), "SELECT hidetransa, hidetransb FROM todo_items ORDER BY _id"));

        // Erase with Yes empties only the current category, so street survives; with category 0 it
        // clears the whole table.
        shadowOf(history).clickMenuItem(R.id.action_erase);
        answer(AlertDialog.BUTTON_POSITIVE);
        assertEquals(0, list(history).getAdapter().getCount());
        assertEquals(Arrays.asList("street"), rows(favourites(context), "SELECT body FROM todo_items"));

        prefs().edit().putInt("mycurrentcat", 0).commit();
        history = history();
        shadowOf(history).clickMenuItem(R.id.action_erase);
        answer(AlertDialog.BUTTON_POSITIVE);
        assertTrue(rows(favourites(context), "SELECT body FROM todo_items").isEmpty());
    }

    @Test
    public void upGoesBackToMainAndARewardHidesTheBanner() throws Exception {
        // A reward stamped at the current time lies inside its window, so the history banner is
        // gone.
        prefs().edit().putBoolean("rewardeduserstatus", true).putLong("timereward", System.currentTimeMillis()).commit();
        HistoryActivity history = history();
        assertEquals(View.GONE, history.findViewById(R.id.adbannerview).getVisibility());
        // Up navigates to the parent that the manifest names; the host itself does the navigation
        assertTrue(shadowOf(history).clickMenuItem(android.R.id.home));
        assertEquals(MainActivity.class.getName(), NavUtils.getParentActivityIntent(history).getComponent().getClassName());
    }
}
