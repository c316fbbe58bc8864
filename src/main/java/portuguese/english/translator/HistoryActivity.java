package portuguese.english.translator;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.SearchManager;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Display;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.SearchView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.app.NavUtils;

import com.google.ads.mediation.admob.AdMobAdapter;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.MobileAds;
import com.google.android.gms.ads.initialization.InitializationStatus;
import com.google.android.gms.ads.initialization.OnInitializationCompleteListener;

import java.util.Date;

import data.CategoryDbHelper;
import data.HiddenTranslationCursorAdapter;
import data.LegacyConsentCleaner;
import data.PriorityCursorAdapter;
import data.TodoCursorAdapter;

public class HistoryActivity extends AppCompatActivity {

    /**
     * Opened in onCreate and reused by the search listener, which reopens it if it is null; every
     * other handler opens its own connection and closes it when done.
     */
    SQLiteDatabase todoDatabase;
    /**
     * Used only for the action-bar title lookup, and its helper is closed right after that lookup
     * in onCreate.
     */
    SQLiteDatabase categoryDatabase;
    ListView listView;

    Context context;
    /**
     * Loaded from "mycurrentcat". A positive id limits the list, the clear action and the
     * hide-flag reset to that category; 0 or less lists and clears every category and skips the
     * reset.
     */
    int currentCategoryId = 0;

    /**
     * Last text from the search box, stored raw there; the tap and long-tap refresh paths wrap it
     * in % signs in place before querying.
     */
    String searchText;
    /**
     * SQL condition on idcat, built once in onCreate and placed first in the WHERE of every later
     * list query, so it must be set before any handler or menu action runs.
     */
    String filterClause;
    /**
     * Cursor behind the current search results; the search listener closes it before it runs the
     * next search.
     */
    Cursor searchCursor;

    LegacyConsentCleaner todoDbHelper;
    CategoryDbHelper categoryDbHelper;

    TodoCursorAdapter todoAdapter = null;
    PriorityCursorAdapter priorityAdapter = null;
    HiddenTranslationCursorAdapter hiddenAdapter = null;

    /**
     * currentChoice and viewMode both start from the "choicehide" preference. currentChoice picks
     * the sort key and adapter and is read again from preferences before most queries; viewMode
     * decides what a tap does and changes only in cycleViewMode.
     */
    int currentChoice = 1;
    /**
     * Scratch value for cycleViewMode, which derives the following mode from the stored one to
     * pick that mode's sort key.
     */
    int nextChoice = 1;// choicehide
    int viewMode = 1;


    /**
     * Created in onCreate but given a size and an ad request only in loadAdBanner; while a reward
     * is active it gets neither.
     */
    private AdView adView;

    private FrameLayout adContainer;

    /**
     * When a reward is active the banner layout is hidden and listingLayout is given weight 1, so
     * the list fills the freed space.
     */
    LinearLayout adBannerView;
    LinearLayout listingLayout;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_history);

        adBannerView = findViewById(R.id.adbannerview);
        listingLayout = findViewById(R.id.historylisting);




                // The completion callback is empty, so the banner request made later in onCreate
                // does not wait for initialization to finish.
                MobileAds.initialize(this, new OnInitializationCompleteListener() {
                    @Override
                    public void onInitializationComplete(InitializationStatus initializationStatus) {
                    }
                });




             adContainer = findViewById(R.id.ad_view_container2);
             // The AdView is built in code and placed in its container here; loadAdBanner later
             // sets its size, which must happen before loadAd.
             adView = new AdView(this);
             adView.setAdUnitId(getString(R.string.adaptive_banner_ad_unit_id2));
             adContainer.addView(adView);




        // Kept so the anonymous listeners below can build dialogs, adapters and database helpers
        // from this activity.
        context = this;



        todoDbHelper = new LegacyConsentCleaner(this);
        todoDatabase = todoDbHelper.getWritableDatabase();

        categoryDbHelper = new CategoryDbHelper(this);
        categoryDatabase = categoryDbHelper.getWritableDatabase();


        ActionBar actionBar = getSupportActionBar();

        actionBar.setDisplayHomeAsUpEnabled(true);



        SharedPreferences sharedPreferences = getSharedPreferences("mainactivity", MODE_PRIVATE);
        currentChoice = sharedPreferences.getInt("choicehide", 1);
        viewMode = sharedPreferences.getInt("choicehide", 1);
        // mycurrentcat defaults to 0, which lists every category in the filter built below.
        currentCategoryId = sharedPreferences.getInt("mycurrentcat", 0);



        if(currentCategoryId>=0){


            Cursor categoryCursor;

            categoryCursor = categoryDatabase.rawQuery("SELECT body FROM todo_itemscat WHERE _id = ?", new String[] { String.valueOf(currentCategoryId) });
            // moveToFirst returns false when no category row has this id, leaving the cursor
            // before its first row.
            categoryCursor.moveToFirst();


            String categoryName;
            try
            {
                // With no matching row, reading the column throws, and the catch uses the favlist
                // string as the title instead.
                categoryName = categoryCursor.getString( categoryCursor.getColumnIndex("body") );

            }
            catch (Exception ee) {

                categoryName = getResources().getString(R.string.favlist);
            }
            categoryCursor.close();



            actionBar.setTitle(categoryName);


        }else {

            actionBar.setTitle(R.string.favlist);
        }
        // The category data is needed only for the title, so its helper is closed here and
        // categoryDatabase is not queried again.
        categoryDbHelper.close();


        actionBar.setDisplayShowHomeEnabled(true);




        // Empty until the search box reports text; the refresh paths wrap whatever is stored here.
        searchText="";

        // Example: category 4 gives " idcat=4"; category 0 gives " idcat>-1", which keeps every
        // row whose idcat is 0 or more.
        if(currentCategoryId>0){// one category
            Log.v("mycurrentcata",  String.valueOf(currentCategoryId));
            filterClause = " idcat=" + String.valueOf(currentCategoryId);
        }else{ // no category selected, so all are shown
            Log.v("mycurrentcatb",  String.valueOf(currentCategoryId));
            filterClause = " idcat>" + String.valueOf(-1);
        }



        Cursor listCursor;
        // The three branches build the same query. Each picks the sort key of the stored mode: 1
        // reads sortmode1, 2 reads sortmode2, 3 reads sortmode3, and anything else reads sortmode.
        if (currentChoice == 1){

            int sortmode = 0;
            SharedPreferences shrdp = getSharedPreferences("mainactivity", MODE_PRIVATE);
            if (currentChoice == 1){
                sortmode = shrdp.getInt("sortmode1", 0);
                Log.v("modesort", "1");
            }
            else if (currentChoice == 2){
                sortmode = shrdp.getInt("sortmode2", 0);
                Log.v("modesort", "2");
            }
            else if (currentChoice == 3){
                sortmode = shrdp.getInt("sortmode3", 0);
                Log.v("modesort", "3");
            }else {
                sortmode = shrdp.getInt("sortmode", 0);
                Log.v("modesort", "4");
            }

            // Order code 1, or any value not handled, including the default 0, keeps newest first
            // by _id; 2 sorts by body and 3 by priority, both ascending.
            String strsort = " order by _id DESC ";
            if (sortmode == 1){
                strsort = " order by _id DESC ";

            }else if (sortmode == 2){
                strsort = " order by body ASC ";

            }else if (sortmode == 3){
                strsort = " order by priority ASC ";

            }


            // No search condition is applied here, so the first list shows every row that passes
            // the category filter.
            listCursor = todoDatabase.rawQuery("SELECT  * FROM todo_items WHERE "+filterClause+" "+strsort, null);

        }else if(currentChoice==2){

            int sortmode = 0;
            SharedPreferences shrdp = getSharedPreferences("mainactivity", MODE_PRIVATE);
            if (currentChoice == 1){
                sortmode = shrdp.getInt("sortmode1", 0);
                Log.v("modesort", "1");
            }
            else if (currentChoice == 2){
                sortmode = shrdp.getInt("sortmode2", 0);
                Log.v("modesort", "2");
            }
            else if (currentChoice == 3){
                sortmode = shrdp.getInt("sortmode3", 0);
                Log.v("modesort", "3");
            }else {
                sortmode = shrdp.getInt("sortmode", 0);
                Log.v("modesort", "4");
            }

            String strsort = " order by _id DESC ";
            if (sortmode == 1){
                strsort = " order by _id DESC ";

            }else if (sortmode == 2){
                strsort = " order by body ASC ";

            }else if (sortmode == 3){
                strsort = " order by priority ASC ";

            }

            listCursor = todoDatabase.rawQuery("SELECT  * FROM todo_items WHERE "+filterClause+" "+strsort, null);

        }else {

            int sortmode = 0;
            SharedPreferences shrdp = getSharedPreferences("mainactivity", MODE_PRIVATE);
            if (currentChoice == 1){
                sortmode = shrdp.getInt("sortmode1", 0);
                Log.v("modesort", "1");
            }
            else if (currentChoice == 2){
                sortmode = shrdp.getInt("sortmode2", 0);
                Log.v("modesort", "2");
            }
            else if (currentChoice == 3){
                sortmode = shrdp.getInt("sortmode3", 0);
                Log.v("modesort", "3");
            }else {
                sortmode = shrdp.getInt("sortmode", 0);
                Log.v("modesort", "4");
            }

            String strsort = " order by _id DESC ";
            if (sortmode == 1){
                strsort = " order by _id DESC ";

            }else if (sortmode == 2){
                strsort = " order by body ASC ";

            }else if (sortmode == 3){
                strsort = " order by priority ASC ";

            }

            listCursor = todoDatabase.rawQuery("SELECT  * FROM todo_items WHERE "+filterClause+" "+strsort, null);

        }

        // Reports the row count before any search, e.g. "12" followed by the traductions string.
        Toast.makeText(context, String.valueOf(listCursor.getCount())+" "+getResources().getText(R.string.traductions), Toast.LENGTH_SHORT).show();

        // The ad check runs only when rows exist; with an empty list the banner is neither hidden
        // nor loaded.
        if (listCursor.getCount()>0) {

            // timereward defaults to 0, so with no recorded reward the difference below is the
            // whole current epoch time and exceeds 24 hours.
            long lastTime = sharedPreferences.getLong("timereward", 0);

            boolean status = sharedPreferences.getBoolean("rewardeduserstatus", false);


            Date now = new Date(System.currentTimeMillis());


            //Check if last reward is older than 24 hours
            long diffTime = now.getTime() - lastTime;



            // 86400000 ms is 24 hours. Example: a reward stored at time T, with now at T plus
            // 90000000 ms, is over the limit, so the flag is cleared; at T plus 3600000 ms it
            // stays set.
            if (diffTime > 86400000 && status) {  // out of 24 hours
                SharedPreferences.Editor editor = getSharedPreferences("mainactivity", MODE_PRIVATE).edit();

                editor.putBoolean("rewardeduserstatus", false); // reset NO
                editor.commit();
            }
            // Read again so a flag cleared just above is seen here and the banner is loaded.
            status = sharedPreferences.getBoolean("rewardeduserstatus", false);


            if (status) { // rewarded users get no banner


                adBannerView.setVisibility(View.GONE);

                // Height 0 with weight 1 lets the list take all the height the hidden banner
                // leaves.
                LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 0);
                params.weight = 1.0f;
                listingLayout.setLayoutParams(params);


            } else {
                loadAdBanner();
            }
        }

        // The adapter is chosen from currentChoice; a stored value outside 1 to 3 leaves the list
        // without an adapter.
        listView = findViewById(R.id.lvItems);

        if(currentChoice==1){

            if (todoAdapter == null){todoAdapter = new TodoCursorAdapter(this, listCursor);}
            listView.setAdapter(todoAdapter);


        }else if(currentChoice==2){

            if (priorityAdapter == null){priorityAdapter = new PriorityCursorAdapter(this, listCursor);}
            listView.setAdapter(priorityAdapter);


        }else if(currentChoice==3){

            if (hiddenAdapter == null){hiddenAdapter = new HiddenTranslationCursorAdapter(this, listCursor);}
            listView.setAdapter(hiddenAdapter);

        }




        // A long tap asks for confirmation, deletes the row, then reloads the list with the stored
        // mode, its sort and the last search text.
        listView.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {


            @Override
            public boolean onItemLongClick(AdapterView<?> adapter, final View v, int position, long id) {

                AlertDialog.Builder alert = new AlertDialog.Builder(context);
                alert.setTitle(getResources().getString(R.string.removetranslation));
                alert.setIcon(android.R.drawable.ic_dialog_alert);

                alert.setPositiveButton(getResources().getString(R.string.yes), new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface dialogInterface, int i) {


                        // The row id is read from the myidtr text view in the row layout, not from
                        // the id argument passed to this callback.
                        TextView idView = v.findViewById(R.id.myidtr);// id of the translation row
                        Log.v("helpme17", String.valueOf(idView.getText().toString()));

                        int rowId = 0;
                        try {
                            // Text that is not a number leaves rowId at 0, and only positive
                            // ids reach the delete below.
                            rowId = Integer.valueOf( idView.getText().toString() );
                        }
                        catch (Exception ee) {
                    }


                        if(rowId>0) {

                            // A fresh connection is opened for the delete and is closed only after
                            // the list is reloaded.
                            SQLiteDatabase mDatabase = new LegacyConsentCleaner(context).getWritableDatabase(); mDatabase.delete("todo_items", "_id=?", new String[]{String.valueOf(rowId)});

                            SharedPreferences sharedPreferences = getSharedPreferences("mainactivity", MODE_PRIVATE);
                            // Read again because cycleViewMode may have changed the stored mode
                            // since onCreate.
                            currentChoice = sharedPreferences.getInt("choicehide", 1);
                            int sortmode = 0;
                            SharedPreferences shrdp = getSharedPreferences("mainactivity", MODE_PRIVATE);
                            if (currentChoice == 1){
                                sortmode = shrdp.getInt("sortmode1", 0);
                                Log.v("modesort", "1");
                            }
                            else if (currentChoice == 2){
                                sortmode = shrdp.getInt("sortmode2", 0);
                                Log.v("modesort", "2");
                            }
                            else if (currentChoice == 3){
                                sortmode = shrdp.getInt("sortmode3", 0);
                                Log.v("modesort", "3");
                            }else {
                                sortmode = shrdp.getInt("sortmode", 0);
                                Log.v("modesort", "4");
                            }

                            String strsort = " order by _id DESC ";
                            if (sortmode == 1){
                                strsort = " order by _id DESC ";

                            }else if (sortmode == 2){
                                strsort = " order by body ASC ";

                            }else if (sortmode == 3){
                                strsort = " order by priority ASC ";

                            }

                            String selectQuery;

                            try {
                                // searchText is wrapped in place. "ab" becomes "%ab%", and on the
                                // next refresh "%%ab%%". Repeated % still matches any run of
                                // characters, so the filter stays the same. From the initial ""
                                // the pattern "%%" matches every non-null body, or priority in
                                // mode 2, which searches that column as the search box does.
                                searchText = "%" + searchText + "%";
                                // Mode 2 filters the priority column and the other modes filter
                                // body, matching the columns the search box uses for each mode.
                                selectQuery = "SELECT * FROM todo_items  WHERE "+filterClause+" and "+(currentChoice==2 ? "priority" : "body")+" like ?  "+strsort;
                                Cursor cursor = mDatabase.rawQuery(selectQuery, new String[]{searchText});


                                if (currentChoice == 2) {
                                    priorityAdapter = new PriorityCursorAdapter(context, cursor);
                                    listView.setAdapter(priorityAdapter);
                                } else if (currentChoice == 3) {
                                    hiddenAdapter = new HiddenTranslationCursorAdapter(context, cursor);
                                    listView.setAdapter(hiddenAdapter);
                                } else {
                                    TodoCursorAdapter listAdapter = new TodoCursorAdapter(context, cursor);
                                    listView.setAdapter(listAdapter);
                                }

                            }
                            catch (Exception eee) {
                            }

                            mDatabase.close();

                        }



                        // Shown whenever Yes is pressed, including when no valid id was found and
                        // nothing was deleted.
                        Toast.makeText(getApplicationContext(), "OK", Toast.LENGTH_LONG).show();

                    }

                });
                // No only shows a toast; the table and list stay as they are.
                alert.setNegativeButton(getResources().getString(R.string.no), new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface dialog, int id) {

                        Toast.makeText(getApplicationContext(), "cancel", Toast.LENGTH_LONG).show();

                    }

                });
                AlertDialog alertDialog = alert.create();
                alertDialog.show();

                return  true;

            }

        });




        // Behaviour follows the viewMode field: 1 opens the row in MainActivity, 2 flips
        // hidetransa, 3 flips hidetransb, and any other value does nothing.
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            public void onItemClick(AdapterView<?> parent, final View itemClicked, int position, long id) {

                Log.v("test", String.valueOf(viewMode));
                if(viewMode ==1) { // show in app

                    // Uses the texts already shown in the row's views instead of querying the
                    // table.
                    TextView bodyView = itemClicked.findViewById(R.id.tvBody);
                    TextView priorityView = itemClicked.findViewById(R.id.tvPriority);
                    TextView directionView = itemClicked.findViewById(R.id.direction);
                    String bodyText = bodyView.getText().toString();
                    String priorityText = priorityView.getText().toString();
                    String directionText = directionView.getText().toString();


                    Log.v("helpme17a", "test" + directionText);
                    Intent goBack = new Intent(getApplicationContext(), MainActivity.class);


                    // With CLEAR_TOP, an existing MainActivity in this task has the activities
                    // above it removed, and finish() below removes this one as well.
                    goBack.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);

                    // MainActivity receives the body, priority and direction texts under the keys
                    // msga, msgb and msgc.
                    goBack.putExtra("msga", bodyText);
                    goBack.putExtra("msgb", priorityText);
                    goBack.putExtra("msgc", directionText);
                    startActivity(goBack);

                    finish();
                }
                if(viewMode ==2) {//hide

                        TextView idView = itemClicked.findViewById(R.id.myidtr);// id of the translation row
                        Log.v("helpme17", String.valueOf(idView.getText().toString()));

                    int rowId = 0;
                    try {
                        rowId = Integer.valueOf( idView.getText().toString() );
                    }
                    catch (Exception e) {
                    }


                    if(rowId>0) {

                        SQLiteDatabase mDatabase = new LegacyConsentCleaner(context).getWritableDatabase();

                        // Reads the current flag for this id so it can be inverted below.
                        Cursor hideCursor = mDatabase.rawQuery("SELECT hidetransa FROM todo_items WHERE _id = ?", new String[]{String.valueOf(rowId)});
                        hideCursor.moveToFirst();
                        int hideValue = hideCursor.getInt(hideCursor.getColumnIndex("hidetransa"));
                        hideCursor.close();


                        ContentValues values = new ContentValues();

                        // Toggle: 1 becomes 0, and any other stored value becomes 1.
                        if(hideValue ==1) {
                            values.put("hidetransa", "0");
                        }else{
                            values.put("hidetransa", "1");
                        }



                        // The flag is written before the reload, so the refreshed cursor already
                        // shows the new value.
                        mDatabase.update("todo_items", values, "_id=?", new String[]{String.valueOf(rowId)});


                        try {

                            SharedPreferences sharedPreferences = getSharedPreferences("mainactivity", MODE_PRIVATE);
                            // Read again so the sort key matches the stored mode.
                            currentChoice = sharedPreferences.getInt("choicehide", 1);


                            int sortmode = 0;
                            SharedPreferences shrdp = getSharedPreferences("mainactivity", MODE_PRIVATE);
                            if (currentChoice == 1){
                                sortmode = shrdp.getInt("sortmode1", 0);
                                Log.v("modesort", "1");
                            }
                            else if (currentChoice == 2){
                                sortmode = shrdp.getInt("sortmode2", 0);
                                Log.v("modesort", "2");
                            }
                            else if (currentChoice == 3){
                                sortmode = shrdp.getInt("sortmode3", 0);
                                Log.v("modesort", "3");
                            }else {
                                sortmode = shrdp.getInt("sortmode", 0);
                                Log.v("modesort", "4");
                            }

                            String strsort = " order by _id DESC ";
                            if (sortmode == 1){
                                strsort = " order by _id DESC ";

                            }else if (sortmode == 2){
                                strsort = " order by body ASC ";

                            }else if (sortmode == 3){
                                strsort = " order by priority ASC ";

                            }


                            searchText = "%" + searchText + "%";
                            // This path always filters on priority, as the search box does in mode
                            // 2.
                            String selectQuery = "SELECT * FROM todo_items  WHERE "+filterClause+" and  priority like ? "+strsort;
                            Cursor cursor = mDatabase.rawQuery(selectQuery, new String[]{searchText});


                            // The priority adapter is created once and then handed each new
                            // cursor; changeCursor closes the cursor it replaces.
                            if(priorityAdapter==null){
                                priorityAdapter = new PriorityCursorAdapter(context, cursor);
                            }


                            // When the list already has an adapter, only priorityAdapter's cursor
                            // is swapped, and the list is not given a new adapter.
                            if (listView.getAdapter() == null) {
                                listView.setAdapter(priorityAdapter);
                            }
                            else {
                                priorityAdapter.changeCursor(cursor);
                                priorityAdapter.notifyDataSetChanged(); // force data change, which triggers complete re-drawing of ListView

                            }

                        }
                        catch (Exception e) {
                        }
                        mDatabase.close();

                    }

                }

                // Same steps as mode 2, applied to the hidetransb flag, filtering on body and
                // refreshing hiddenAdapter.
                if(viewMode ==3) {//hideb


                    TextView idView = itemClicked.findViewById(R.id.myidtr);// id of the translation row
                    Log.v("helpme17", String.valueOf(idView.getText().toString()));

                    int rowId = 0;
                    try {
                        rowId = Integer.valueOf( idView.getText().toString() );
                    }
                    catch (Exception e) {
                    }


                    if(rowId>0) {

                        SQLiteDatabase mDatabase = new LegacyConsentCleaner(context).getWritableDatabase();

                        // Reads the current hidetransb value so the toggle below can invert it: 1
                        // becomes 0, anything else becomes 1.
                        Cursor hideCursor = mDatabase.rawQuery("SELECT hidetransb FROM todo_items WHERE _id = ?", new String[]{String.valueOf(rowId)});
                        hideCursor.moveToFirst();
                        int hideValue = hideCursor.getInt(hideCursor.getColumnIndex("hidetransb"));
                        hideCursor.close();


                        ContentValues values = new ContentValues();

                        if(hideValue ==1) {
                            values.put("hidetransb", "0");
                        }else{
                            values.put("hidetransb", "1");
                        }



                        mDatabase.update("todo_items", values, "_id=?", new String[]{String.valueOf(rowId)});


                        SharedPreferences sharedPreferences = getSharedPreferences("mainactivity", MODE_PRIVATE);
                        currentChoice = sharedPreferences.getInt("choicehide", 1);


                        int sortmode = 0;
                        SharedPreferences shrdp = getSharedPreferences("mainactivity", MODE_PRIVATE);
                        if (currentChoice == 1){
                            sortmode = shrdp.getInt("sortmode1", 0);
                            Log.v("modesort", "1");
                        }
                        else if (currentChoice == 2){
                            sortmode = shrdp.getInt("sortmode2", 0);
                            Log.v("modesort", "2");
                        }
                        else if (currentChoice == 3){
                            sortmode = shrdp.getInt("sortmode3", 0);
                            Log.v("modesort", "3");
                        }else {
                            sortmode = shrdp.getInt("sortmode", 0);
                            Log.v("modesort", "4");
                        }

                        String strsort = " order by _id DESC ";
                        if (sortmode == 1){
                            strsort = " order by _id DESC ";

                        }else if (sortmode == 2){
                            strsort = " order by body ASC ";

                        }else if (sortmode == 3){
                            strsort = " order by priority ASC ";

                        }

                        try {

                            searchText = "%" + searchText + "%";
                            String selectQuery = "SELECT * FROM todo_items  WHERE "+filterClause+" and body like ?  "+strsort;
                            Cursor cursor = mDatabase.rawQuery(selectQuery, new String[]{searchText});


                            if(hiddenAdapter==null){
                                hiddenAdapter = new HiddenTranslationCursorAdapter(context, cursor);
                            }


                            if (listView.getAdapter() == null) {
                                listView.setAdapter(hiddenAdapter);
                            }
                            else {
                                hiddenAdapter.changeCursor(cursor);
                                hiddenAdapter.notifyDataSetChanged(); // force data change, which triggers complete re-drawing of ListView

                            }

                        }
                        catch (Exception e) {
                        }
                        mDatabase.close();

                    }

                }
            }
        });


        }




    /**
     * Inflates main2 and wires its SearchView so that every change to the text reruns the list
     * query.
     */
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.main2, menu);

        MenuItem searchMenuItem = menu.findItem( R.id.action_search );


        // The search item's action view must be a SearchView in the menu resource, or this cast
        // throws.
        SearchView searchView = (SearchView) searchMenuItem.getActionView();


        searchView.setQueryHint(getResources().getString(R.string.search_hint));

        searchView.setOnQueryTextListener(new SearchView.OnQueryTextListener() {
            // Returning true marks the submit as handled, so the SearchView runs no default search
            // action and only the keyboard is hidden.
            @Override
            public boolean onQueryTextSubmit(String query) {
                hideKeyboard(HistoryActivity.this);
                return true;
            }

            @Override
            public boolean onQueryTextChange(final String query) {



                // Opens the helper and the database only if either field is null, then reuses them
                // for every keystroke.
                if (todoDbHelper == null) {
                    todoDbHelper = new LegacyConsentCleaner(context);
                }
                if (todoDatabase == null) { todoDatabase = todoDbHelper.getWritableDatabase(); }
                // The list gets a new cursor below, so the previous search's one is done with.
                if (searchCursor != null) { searchCursor.close(); }


                SharedPreferences sharedPreferences = getSharedPreferences("mainactivity", MODE_PRIVATE);
                currentChoice = sharedPreferences.getInt("choicehide", 1);


                int sortmode = 0;
                SharedPreferences shrdp = getSharedPreferences("mainactivity", MODE_PRIVATE);
                if (currentChoice == 1){
                    sortmode = shrdp.getInt("sortmode1", 0);
                    Log.v("modesort", "1");
                }
                else if (currentChoice == 2){
                    sortmode = shrdp.getInt("sortmode2", 0);
                    Log.v("modesort", "2");
                }
                else if (currentChoice == 3){
                    sortmode = shrdp.getInt("sortmode3", 0);
                    Log.v("modesort", "3");
                }else {
                    sortmode = shrdp.getInt("sortmode", 0);
                    Log.v("modesort", "4");
                }

                String strsort = " order by _id DESC ";
                if (sortmode == 1){
                    strsort = " order by _id DESC ";

                }else if (sortmode == 2){
                    strsort = " order by body ASC ";

                }else if (sortmode == 3){
                    strsort = " order by priority ASC ";

                }



                // The raw text is kept for the tap and long-tap refresh paths, while the pattern
                // below wraps it for LIKE.
                searchText = query ;

				// Example: "casa" becomes "%casa%", matching any value that contains it; a % or _
				// typed by the user also acts as a LIKE wildcard.
				String searchPattern = "%" + query + "%";

                String selectQuery;
                // Modes 1 and 3 search body and mode 2 searches priority; a mode outside 1 to 3
                // leaves the list showing its current adapter.
                if(currentChoice==1) {

                    selectQuery = "SELECT * FROM todo_items  WHERE "+filterClause+" and body like ? " + strsort;
                    searchCursor = todoDatabase.rawQuery(selectQuery, new String[]{searchPattern});

                    todoAdapter = new TodoCursorAdapter(context, searchCursor);
                    listView.setAdapter(todoAdapter);
                }else if(currentChoice==2) {


                    selectQuery = "SELECT * FROM todo_items  WHERE "+filterClause+" and priority like ?  " + strsort;
                    searchCursor = todoDatabase.rawQuery(selectQuery, new String[]{searchPattern});

                    priorityAdapter = new PriorityCursorAdapter(context, searchCursor);
                    listView.setAdapter(priorityAdapter);
                }
                else if(currentChoice==3) {


                    selectQuery = "SELECT * FROM todo_items  WHERE "+filterClause+" and  body like ? " + strsort;
                    searchCursor = todoDatabase.rawQuery(selectQuery, new String[]{searchPattern});

                    hiddenAdapter = new HiddenTranslationCursorAdapter(context, searchCursor);
                    listView.setAdapter(hiddenAdapter);

                }



                // Returning true tells the SearchView the text change was handled.
                return true;


            }
        });
        return true;
    }



    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        handleSearchIntent(intent);
    }



    /**
     * Only ACTION_SEARCH intents are acted on, and only by showing the query in a toast; the list
     * is not filtered here.
     */
    private void handleSearchIntent(Intent intent) {

        if (Intent.ACTION_SEARCH.equals(intent.getAction())) {
            String query = intent.getStringExtra(SearchManager.QUERY);
            Toast.makeText(getApplicationContext(), query, Toast.LENGTH_LONG).show();
        }

    }


    /**
     * Maps each menu item to an action. The three sort items pass order codes 1 to 3, the same
     * codes every query reads: 1 newest first, 2 body ascending, 3 priority ascending.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        int id = item.getItemId();
        switch (id) {

            // Returns true with no work, because the item's SearchView handles the input itself.
            case R.id.action_search:

                return true;
            case R.id.action_brain:

                cycleViewMode();
                return true;
            case R.id.action_sorthdengl:

                // Code 1 clears hidetransa and code 2 clears hidetransb in resetHiddenAndSort.
                resetHiddenAndSort(1);
                return true;
            case R.id.action_sorthdtagal:

                resetHiddenAndSort(2);
                return true;
            case R.id.action_sortnewtoold:

                sortBy(1);
                return true;
            case R.id.action_sortatoz:

                sortBy(2);
                return true;
            case R.id.action_sortatozb:

                sortBy(3);
                return true;

            case R.id.action_erase:

                showClearDialog();
                return true;
            case android.R.id.home:
                // This ID represents the Home or Up button.
                NavUtils.navigateUpFromSameTask(this);
                return true;
        }

        return super.onOptionsItemSelected(item);
    }


    private AdSize computeAdSize() {
        // Determine the screen width (less decorations) to use for the ad width.
        Display display = getWindowManager().getDefaultDisplay();
        DisplayMetrics outMetrics = new DisplayMetrics();
        display.getMetrics(outMetrics);

        float widthPixels = outMetrics.widthPixels;
        float density = outMetrics.density;

        // Converts pixels to dp by dividing by density. Example: 1080 pixels at density 2.625
        // gives 411 dp after truncation, the width passed to the adaptive banner size.
        int adWidth = (int) (widthPixels / density);

        // Get adaptive ad size and return for setting on the ad view.
        return AdSize.getCurrentOrientationAnchoredAdaptiveBannerAdSize(this, adWidth);
    }



    /**
     * Static, so any Activity can call it to hide the soft keyboard.
     */
    public static void hideKeyboard(Activity activity) {
        InputMethodManager imm = (InputMethodManager) activity.getSystemService(Activity.INPUT_METHOD_SERVICE);
        //Find the currently focused view, so we can grab the correct window token from it.
        View view = activity.getCurrentFocus();
        //If no view currently has focus, create a new one, just so we can grab a window token from it
        if (view == null) {
            view = new View(activity);
        }
        imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
    }



    /**
     * Builds an ad request from the stored consent flag and loads it into adView, which onCreate
     * must already have created and added to its container.
     */
    private void loadAdBanner() {

        AdRequest adRequest;
        //Get shared Preferences
        SharedPreferences sharedPreferences = getSharedPreferences("mainactivity", Context.MODE_PRIVATE);
        // Defaults to true, so with no stored answer a plain request without extras is sent.
        boolean personalizedAds = sharedPreferences.getBoolean("personaliazedadsaccept", true);

        Bundle extras;

        if(!personalizedAds) { // request non-personalized ads
            extras = new Bundle();
            extras.putString("npa", "1");


            adRequest = new AdRequest.Builder()
                    .addNetworkExtrasBundle(AdMobAdapter.class, extras)
                    .build();

        } else {
            adRequest = new AdRequest.Builder()
                    .build();
        }


        // The size must be set before loadAd; computeAdSize reads the current display width each
        // time.
        AdSize adSize = computeAdSize();
        adView.setAdSize(adSize);
        adView.loadAd(adRequest);

    }




    /**
     * Advances the view mode from 1 to 2 to 3 and back to 1, stores it under choicehide, and shows
     * the whole filtered list with the new mode's adapter and sort.
     */
    public void cycleViewMode() {


        SharedPreferences sharedPreferences = getSharedPreferences("mainactivity", MODE_PRIVATE);
        // Example: a stored 2 gives nextChoice 3, so sortmode3 picks the order; any stored value
        // other than 1 or 2 gives 1.
        nextChoice = sharedPreferences.getInt("choicehide", 1);
        if(nextChoice == 1 || nextChoice == 2){
            nextChoice = nextChoice +1;
        }
        else{
            nextChoice = 1;
        }

        int choice = nextChoice;
        int sortmode = 0;
        SharedPreferences shrdp = getSharedPreferences("mainactivity", MODE_PRIVATE);
        if (choice == 1){
            sortmode = shrdp.getInt("sortmode1", 0);
            Log.v("modesort", "1");
        }
        else if (choice == 2){
            sortmode = shrdp.getInt("sortmode2", 0);
            Log.v("modesort", "2");
        }
        else if (choice == 3){
            sortmode = shrdp.getInt("sortmode3", 0);
            Log.v("modesort", "3");
        }else {
            sortmode = shrdp.getInt("sortmode", 0);
            Log.v("modesort", "4");
        }

        String strsort = " order by _id DESC ";
        if (sortmode == 1){
            strsort = " order by _id DESC ";

        }else if (sortmode == 2){
            strsort = " order by body ASC ";

        }else if (sortmode == 3){
            strsort = " order by priority ASC ";

        }

        // Local names shadow the fields, so this uses a separate connection that is closed at the
        // end, and the activity's own connection stays open.
        LegacyConsentCleaner todoDbHelper = new LegacyConsentCleaner(context);
        SQLiteDatabase todoDatabase = todoDbHelper.getWritableDatabase();
        // The query ignores searchText, so switching modes drops any search filter.
        Cursor cursor = todoDatabase.rawQuery("SELECT  * FROM todo_items WHERE "+filterClause+" "+strsort, null);


        // The new mode comes from the viewMode field, not from nextChoice; the field is written
        // back to choicehide in each branch. currentChoice keeps its old value, and the handlers
        // that need it read choicehide again first. If viewMode is outside 1 to 3, nothing is
        // stored and the list is unchanged.
        if (viewMode == 1) {
            viewMode = viewMode + 1;


            SharedPreferences shrd = getSharedPreferences("mainactivity", MODE_PRIVATE);
            SharedPreferences.Editor ed = shrd.edit();
            ed.putInt("choicehide", viewMode);// send choice mode, sortby value
            ed.commit();

            priorityAdapter = new PriorityCursorAdapter(context, cursor);
            listView.setAdapter(priorityAdapter);

        }else if (viewMode == 2) {
            viewMode = viewMode + 1;

            SharedPreferences shrd = getSharedPreferences("mainactivity", MODE_PRIVATE);
            SharedPreferences.Editor ed = shrd.edit();
            ed.putInt("choicehide", viewMode);// send choice mode, sortby value
            ed.commit();

            hiddenAdapter = new HiddenTranslationCursorAdapter(context, cursor);
            listView.setAdapter(hiddenAdapter);

        } else if (viewMode == 3) {
            viewMode = 1;

            SharedPreferences shrd = getSharedPreferences("mainactivity", MODE_PRIVATE);
            SharedPreferences.Editor ed = shrd.edit();
            ed.putInt("choicehide", viewMode);// send choice mode, sortby value
            ed.commit();

            listView.setAdapter(new TodoCursorAdapter(context, cursor));

        }
        todoDatabase.close();

    }




    /**
     * Stores the chosen order code under the current mode's key, then reloads the full filtered
     * list in that order without the search filter.
     */
    public void sortBy(int sortBy) {


        SharedPreferences shrd = getSharedPreferences("mainactivity", MODE_PRIVATE);
        SharedPreferences.Editor ed = shrd.edit();

        SharedPreferences sharedPreferencesA = getSharedPreferences("mainactivity", MODE_PRIVATE);
        // Example: in mode 2, sortBy(3) writes sortmode2 = 3, so later queries in mode 2 order by
        // priority.
        currentChoice = sharedPreferencesA.getInt("choicehide", 1);// sortby value
        if (currentChoice==1){
            ed.putInt("sortmode1", sortBy);// send choice mode, sortby value
            Log.v("modesort", "1");
        }
        else if (currentChoice==2){
            ed.putInt("sortmode2", sortBy);// send choice mode, sortby value
            Log.v("modesort", "2");
        }
        else if (currentChoice==3){
            ed.putInt("sortmode3", sortBy);// send choice mode, sortby value
            Log.v("modesort", "3");
        }else {
            // Modes outside 1 to 3 use the shared "sortmode" key, the same key the readers fall
            // back to for such modes.
            ed.putInt("sortmode", sortBy);// send choice mode, sortby value
            Log.v("modesort", "0");
        }
        ed.commit();


        String strsort = " order by _id DESC ";
        if (sortBy == 1){
            strsort = " order by _id DESC ";

        }else if (sortBy == 2){
            strsort = " order by body ASC ";

        }else if (sortBy == 3){
            strsort = " order by priority ASC ";

        }

        // Another connection local to this method; it is closed after the new adapter is set.
        LegacyConsentCleaner todoDbHelper = new LegacyConsentCleaner(context);
        SQLiteDatabase todoDatabase = todoDbHelper.getWritableDatabase();
        Cursor cursor = todoDatabase.rawQuery("SELECT  * FROM todo_items WHERE "+filterClause+" "+strsort, null);

        if (currentChoice == 1) {
            todoAdapter = new TodoCursorAdapter(this, cursor);
            listView.setAdapter(todoAdapter);
        }else if (currentChoice == 2) {
            priorityAdapter = new PriorityCursorAdapter(this, cursor);
            listView.setAdapter(priorityAdapter);
        } else if (currentChoice == 3) {
            hiddenAdapter = new HiddenTranslationCursorAdapter(this, cursor);
            listView.setAdapter(hiddenAdapter);
        }
        todoDatabase.close();

    }




    /**
     * Clears one hide flag on every row of the current category, then reloads the list with the
     * stored mode and sort.
     */
    public void resetHiddenAndSort(int itemId){

            SharedPreferences sharedPreferencesA = getSharedPreferences("mainactivity", MODE_PRIVATE);
            currentChoice = sharedPreferencesA.getInt("choicehide", 1);// sortby value

            int sortmode = 0;
            SharedPreferences shrdp = getSharedPreferences("mainactivity", MODE_PRIVATE);
            if (currentChoice == 1){
                sortmode = shrdp.getInt("sortmode1", 0);
                Log.v("modesort", "1");
            }
            else if (currentChoice == 2){
                sortmode = shrdp.getInt("sortmode2", 0);
                Log.v("modesort", "2");
            }
            else if (currentChoice == 3){
                sortmode = shrdp.getInt("sortmode3", 0);
                Log.v("modesort", "3");
            }else {
                sortmode = shrdp.getInt("sortmode", 0);
                Log.v("modesort", "4");
            }

            String strsort = " order by _id DESC ";
            if (sortmode == 1){
                strsort = " order by _id DESC ";

            }else if (sortmode == 2){
                strsort = " order by body ASC ";

            }else if (sortmode == 3){
                strsort = " order by priority ASC ";

            }




        // Opened for both the update and the reload below, and closed at the end.
        SQLiteDatabase mDatabase = new LegacyConsentCleaner(context).getWritableDatabase();


        // With no category selected (0 or less), no row is updated and the list is only reloaded.
        if(currentCategoryId>0) {



            ContentValues values = new ContentValues();

            // itemId 2 clears hidetransb; any other value clears hidetransa.
            if(itemId != 2) {


                values.put("hidetransa", "0");



            }else {


                values.put("hidetransb", "0");

            }

            // Applies to every row of the category, not just the rows visible after a search.
            mDatabase.update("todo_items", values, "idcat=?", new String[]{String.valueOf(currentCategoryId)});



        }


        Cursor cursor = mDatabase.rawQuery("SELECT  * FROM todo_items WHERE "+filterClause+" "+strsort, null);



        if (currentChoice == 1) {
            todoAdapter = new TodoCursorAdapter(this, cursor);
            listView.setAdapter(todoAdapter);
        }else if (currentChoice == 2) {
            priorityAdapter = new PriorityCursorAdapter(this, cursor);
            listView.setAdapter(priorityAdapter);
        } else if (currentChoice == 3) {
            hiddenAdapter = new HiddenTranslationCursorAdapter(this, cursor);
            listView.setAdapter(hiddenAdapter);
        }
        mDatabase.close();

    }


    /**
     * Asks for confirmation, then deletes the current category's rows, or every row when no
     * category is selected, and reloads the list. No closes the dialog without changes.
     */
    public void showClearDialog(){
        new AlertDialog.Builder(HistoryActivity.this, android.R.style.Theme_Material_Light_Dialog_Alert)
                .setTitle("Clear")
                .setMessage(getResources().getText(R.string.deletetranslations))
                .setIcon(android.R.drawable.ic_dialog_alert)
                .setPositiveButton(android.R.string.yes, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int whichButton) {


                        SQLiteDatabase mDatabase = new LegacyConsentCleaner(context).getWritableDatabase();


                        if(currentCategoryId>0) {
                            mDatabase.delete("todo_items", "idcat=?", new String[]{String.valueOf(currentCategoryId)});
                        }else {
                            mDatabase.delete("todo_items", null, null);
                        }

                        Cursor todoCursor;
                        todoCursor = mDatabase.rawQuery( "SELECT  * FROM todo_items WHERE "+filterClause+" order by _id DESC", null);
                        TodoCursorAdapter todoAdapter = new TodoCursorAdapter(context, todoCursor);
                        listView.setAdapter(todoAdapter);


                        mDatabase.close();
                    }})
                .setNegativeButton(android.R.string.no, null).show();
    }
}
