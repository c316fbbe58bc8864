package portuguese.english.translator;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.ActivityNotFoundException;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.database.sqlite.SQLiteQueryBuilder;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.media.AudioManager;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.preference.PreferenceManager;
import android.speech.RecognizerIntent;
import android.speech.tts.TextToSpeech;
import android.text.Editable;
import android.text.InputType;
import android.text.TextWatcher;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.ContextMenu;
import android.view.Display;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.ActionBarDrawerToggle;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.core.app.NotificationCompat;
import androidx.core.app.NotificationManagerCompat;
import androidx.drawerlayout.widget.DrawerLayout;

import com.google.android.ump.FormError;
import com.google.android.ump.UserMessagingPlatform;

import com.google.android.material.navigation.NavigationView;

import com.google.android.gms.common.GooglePlayServicesNotAvailableException;
import com.google.android.gms.common.GooglePlayServicesUtil;

import com.google.android.gms.ads.OnUserEarnedRewardListener;

import java.io.BufferedOutputStream;
import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Date;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;

import data.CategoryDbHelper;
import data.LegacyConsentCleaner;
import helpers.SettingsTracker;

/**
 * Two direction fields work side by side: currentDirection is set only by translateOnline just
 * before it starts a TranslateTask, and that task's callbacks read it, while translateDirection is
 * loaded from preferences in onCreate and rewritten by every translation route, onNewIntent and
 * the import pairing. Most other state goes through the "mainactivity" preferences file: reward
 * time and status, the rating choice, import line counts, the current category and the dictionary
 * load flags.
 */
public class MainActivity extends AppCompatActivity implements NavigationView.OnNavigationItemSelectedListener, TextToSpeech.OnInitListener {

    /**
     * Refreshed from the "personaliazedadsaccept" preference each time loadBannerAd runs; true
     * when that key was never written.
     */
    boolean personalizedAds=true;
    /**
     * Performs one online request per instance, because an AsyncTask can be executed only once;
     * translateOnline builds a new one each time. args[0] is the endpoint URL and args[1] the
     * form-encoded body. When the server gives no text, the task turns to the local phrase
     * dictionary, and when that is also empty its onPostExecute hands over to translateOffline.
     */
    public class TranslateTask extends AsyncTask<String, String, String> {
        URL url;
        /**
         * Starts empty for every new task; the fallback checks below depend on this, because they
         * run only while nothing has been read.
         */
        String result="";
        @Override
        protected String doInBackground(final String... args) {

            String urlString=args[0]; // URL to call
            String data = args[1]; //data to post

            try {
                url = new URL(urlString );
                HttpURLConnection conn = (HttpURLConnection) url.openConnection();
                // 15000 ms gives 15 seconds each for connecting and for waiting on data; a timeout
                // throws and lands in the catch block, which runs the dictionary fallback.
                conn.setReadTimeout(15000);
                conn.setConnectTimeout(15000);
                conn.setRequestMethod("POST");
                conn.setDoInput(true);
                conn.setDoOutput(true);
                conn.setUseCaches(false);

                // The body is written and the stream closed before getResponseCode, so the full
                // request has been sent by the time the status is read.
                OutputStream os = new BufferedOutputStream(conn.getOutputStream());
                BufferedWriter writer = new BufferedWriter(new OutputStreamWriter(os, "UTF-8"));
                writer.write(data);
                writer.flush();
                writer.close();
                os.close();
                String line;
                // Only HTTP 200 counts as an answer; any other status is treated like an empty
                // reply and goes on to the dictionary lookup.
                int responseCode=conn.getResponseCode();

                if (responseCode == HttpURLConnection.HTTP_OK) {
                    BufferedReader br=new BufferedReader(new InputStreamReader(conn.getInputStream()));
                    // readLine drops line breaks, so a reply that spans lines is joined with no
                    // separator: "bom\ndia" arrives as "bomdia".
                    while ((line=br.readLine()) != null) {
                        result+=line;
                    }
                }
                else {
                    result="";
                }
                // An empty reply is answered from the local phrase tables: direction 1 uses
                // lookupPhraseA (FTSA for one word, FTSB otherwise), any other value uses
                // lookupPhraseB (FTSD or FTSC). The text is read from field A at this moment, not
                // taken from the posted body.
                if(result.isEmpty()){
                    Log.v("25022","here");
                    if(currentDirection==1){
                        result=dictionary.lookupPhraseA(textInputA.getText().toString(),null,currentDirection);
                    }
                    else{
                        result=dictionary.lookupPhraseB(textInputA.getText().toString(),null,currentDirection);
                    }
                }
            } catch(Exception e){
                // The dictionary is asked only if the exception came before any reply text was
                // read; if part of a reply had been read, that partial text is returned as it
                // stands.
                if(result.isEmpty()){
                    if(currentDirection==1){
                        result=dictionary.lookupPhraseA(textInputA.getText().toString(),null,currentDirection);
                    }
                    else{
                        result=dictionary.lookupPhraseB(textInputA.getText().toString(),null,currentDirection);
                    }
                    Log.v("25022",result);
                }

            }
            // Can still be empty, for example when the phrase is not in the tables or has more
            // than 20 words, since the phrase lookups return "" in both cases.
            return result;
        }
        @Override
        protected void onPreExecute() {
            // The button whose click started the request shows the "translating" label;
            // currentDirection must already hold that direction, which translateOnline ensures by
            // setting it before execute.
            if(currentDirection==1){ translateButtonA.setText(getResources().getString(R.string.translating)); }
            if(currentDirection==2){ translateButtonB.setText(getResources().getString(R.string.translating)); }
            super.onPreExecute();
        }

        @Override
        public void onPostExecute(final String result) {
            // An empty result passes to the word-by-word route, which restores the button label
            // and enabled state itself, so this branch leaves the button alone.
            if(result.isEmpty()){
                translateOffline(currentDirection);
            }
            else{
                textInputB.setText(result);
                if(!result.isEmpty()){ hasTranslation=true; }

                // The click handlers disable the button; it is enabled again only here or in the
                // other routes' onPostExecute, so every path that ends a translation must do the
                // same.
                if(currentDirection==1){ translateButtonA.setText(getResources().getString(R.string.tospanish)); translateButtonA.setEnabled(true); }
                if(currentDirection==2){ translateButtonB.setText(getResources().getString(R.string.toenglish)); translateButtonB.setEnabled(true); }
            }


        }



    }

    /**
     * Returns false instead of throwing when no installed app accepts the intent, so the caller
     * can try a second URI, as the rate dialog does with the store links.
     */
    private boolean tryStartActivity(Intent intent){
        try {
            startActivity(intent);
            return true;
        } catch (ActivityNotFoundException e) {
            return false;
        }
    }

    /**
     * Shows the loaded rewarded ad. On a reward it saves the reward time and sets
     * "rewardeduserstatus", then hides the banner at once. refreshRewardState and
     * onCreateOptionsMenu later compare that time with rewardIntervalMillis to end the ad-free
     * period and to offer the gift item again.
     */
    private void showRewardedAd(final Context context){

        // rewardedAd is assigned only by the load callback in onCreate, so it stays null until
        // that load completes; in that case only a log line is written.
        if (rewardedAd != null) {
            rewardedAd.show(MainActivity.this, new OnUserEarnedRewardListener() {
                @Override
                public void onUserEarnedReward(com.google.android.gms.ads.rewarded.RewardItem rewardItem) {
                    // Handle the reward.
                    int rewardAmount = rewardItem.getAmount();
                    String rewardType = rewardItem.getType();

                    // Milliseconds since the epoch; refreshRewardState and onCreateOptionsMenu
                    // subtract this from the current time.
                    Date now = new Date(System.currentTimeMillis());
                    // Convert Date to Long
                    long rewardTime = now.getTime();

                    // apply() puts the reward time in memory right away and writes it to disk in
                    // the background; the commit() that follows writes the status flag
                    // synchronously. Both values can therefore be read back at once, as the log
                    // line below does.
                    SharedPreferences.Editor editor = getSharedPreferences("mainactivity", MODE_PRIVATE).edit();
                    editor.putLong("timereward",rewardTime).apply();
                    editor.putBoolean("rewardeduserstatus",true);
                    editor.commit();

                    Log.v("rewarduser", "The user earned the reward. "+String.valueOf(rewardAmount)+";"+rewardType);

                    SharedPreferences sharedPref = getSharedPreferences("mainactivity", Context.MODE_PRIVATE);
                    Log.v("rewarduser", "The user earned the reward on "+new Date(sharedPref.getLong("timereward", 0)).toString());

                    // Same layout change as the premium branch of refreshRewardState: the banner
                    // row is removed, and both translation boxes get height 0 with weight 0.45, so
                    // they split the freed space equally.
                    adBannerView.setVisibility(View.GONE);

                    // adjust layout scaling
                    LinearLayout.LayoutParams param = new LinearLayout.LayoutParams(
                            LinearLayout.LayoutParams.MATCH_PARENT, 0);
                    param.weight = 0.45f;

                    transBoxA.setLayoutParams(param);
                    transBoxB.setLayoutParams(param);
                }
            });
        } else {
            Log.v("rewarduser", "The rewarded ad wasn't ready yet.");
        }
    }

    /**
     * Column indexes found on the favorites cursors in translateFromDatabase; they are looked up
     * again for every query rather than cached between calls.
     */
    int priorityColumn=0;
    int bodyColumn=0;

    private FrameLayout adContainer;
    private com.google.android.gms.ads.AdView bannerAd;


    private com.google.android.ump.ConsentInformation consentInformation;
    private com.google.android.ump.ConsentForm consentForm;
    private com.google.android.gms.ads.rewarded.RewardedAd rewardedAd;

    boolean notificationsEnabled;
    boolean keepScreenOn;

    /**
     * One day: 24 × 60 × 60 × 1000 = 86,400,000 ms. A reward older than this expires in
     * refreshRewardState, and the gift menu item returns in onCreateOptionsMenu.
     */
    long rewardIntervalMillis=86400000L;

    /**
     * Expected row counts for the four dictionary tables. Their sum, 116, is the denominator of
     * the load percentage, so they decide when dictionaryReady turns true.
     */
    double dictionaryTotalA=43.0;
    double dictionaryTotalB=43.0;
    double phrasesTotalA=15.0;
    double phrasesTotalB=15.0;

    /**
     * Combined with countryCode in onCreate to build localeB, the locale that speakText uses for
     * sound 2.
     */
    String languageCode="pt";
    String countryCode="BR";

    /**
     * Favorites database opened by translateFromDatabase. Inside DictionaryDbHelper a private
     * field with the same name hides this one, so the dictionary loaders never touch it.
     */
    SQLiteDatabase database;
    /**
     * Replaced on every translateFromDatabase call and closed at the end of that call's background
     * work.
     */
    LegacyConsentCleaner favoritesHelper;

    EditText textInputA;
    EditText textInputB;
    Button translateButtonA;
    Button translateButtonB;
    ImageView copyButtonA;
    ImageView copyButtonB;
    ImageView eraseButtonA;
    ImageView eraseButtonB;
    ImageView speakButtonA;
    ImageView speakButtonB;
    ImageView favoriteTargetB;
    /**
     * Shows the dictionary load percentage that the progress thread in DictionaryDbHelper posts.
     */
    TextView progressView;

    /**
     * Loaded from "mycurrentcat" right before each favorite or import insert and stored in the
     * row's idcat column.
     */
    int currentCategory=0;

    Locale localeB; // portuguese by default
    /**
     * Locale used for sound 1 in speakText; the speaker buttons choose sound from
     * translateDirection.
     */
    Locale localeA= Locale.ENGLISH;
    LinearLayout adBannerView;
    LinearLayout transBoxA;
    LinearLayout transBoxB;

    Context selfContext;

    private String newCategoryName="";
    /**
     * Starts true, is set to false when the progress thread begins and true again when the
     * percentage reaches 100. Both translate buttons read it to choose the route, so a tap before
     * the progress thread starts still goes to translateFromDatabase.
     */
    boolean dictionaryReady =true;

    /**
     * Records which menu resource onCreateOptionsMenu inflated last.
     */
    boolean giftMenuShown=false;


    private AudioManager audioManager;

    Bitmap thumbnail;

    String todayDate;

    /**
     * Lets only the first speech request in this activity instance show the volume panel.
     */
    boolean firstSpeak=true;

    /**
     * Stays null until the voice-data check started in onCreate passes in onActivityResult;
     * speakText quietly does nothing while it is null.
     */
    TextToSpeech tts=null;

    /**
     * Request code for the TTS data check, matched in onActivityResult.
     */
    private final int ttsCheckRequestCode =1000;

    private final String logTag = MainActivity.class.getSimpleName();

    LinearLayout[] layoutSlots = new LinearLayout[10];

    /**
     * Holds the most recent online request task; translateOnline replaces it on each call.
     */
    TranslateTask translateTask;

    /**
     * Built in onCreate; building it opens the dictionary database, which on a first run or after
     * an interrupted load starts the loader threads.
     */
    DictionaryLookup dictionary;

    /**
     * Speaks text with the locale and speed step picked by sound: 1 uses selectedLocaleA with
     * speedStepA, 2 uses selectedLocaleB with speedStepB. type 1 queues after any speech in
     * progress; any other type cuts it off. Any exception becomes a toast.
     */
    private void speakText(String text, int type, int sound, Locale selectedLocaleA, Locale selectedLocaleB){

        int result=0;
        try{
            if(tts!=null){
                // The first call adjusts the music stream by ADJUST_SAME with FLAG_SHOW_UI, which shows
                // the volume panel once without changing the volume.
                if(firstSpeak){
                    // The AudioManager is fetched locally here, and any failure is ignored, so
                    // speech goes ahead even if the volume panel cannot be shown.
                    try {
                        AudioManager audioManager = (AudioManager) getSystemService(Context.AUDIO_SERVICE);
                        audioManager.adjustStreamVolume(AudioManager.STREAM_MUSIC, AudioManager.ADJUST_SAME, AudioManager.FLAG_SHOW_UI);
                    }
                    catch(Exception e){

                    }
                    firstSpeak=false;
                }
                // each tap on the same text speaks slower, then starts again at normal speed
                if(sound==1){
                    // Worked cycle for repeated taps on unchanged text: 1.0, 0.75, 0.5, 0.25, then
                    // back to 1.0 with the step set to 1, so the next tap is 0.75 again. Only the
                    // text watchers in onCreate reset the step to 0.
                    if(speedStepA==0){
                        tts.setSpeechRate(1);
                        speedStepA++;
                    }
                    else if(speedStepA==1){
                        tts.setSpeechRate(0.75f);
                        speedStepA++;
                    }
                    else if(speedStepA==2){
                        tts.setSpeechRate(0.5f);
                        speedStepA++;
                    }
                    else if(speedStepA==3){
                        tts.setSpeechRate(0.25f);
                        speedStepA++;
                    }
                    else {
                        tts.setSpeechRate(1);
                        speedStepA=1;
                    }

                    // setLanguage returns a status code that is checked below. For a sound other
                    // than 1 or 2, result stays 0 and the language and rate stay as they were.
                    result = tts.setLanguage(selectedLocaleA);
                }
                else if(sound==2){
                    if(speedStepB==0){
                        tts.setSpeechRate(1);
                        speedStepB++;
                    }
                    else if(speedStepB==1){
                        tts.setSpeechRate(0.75f);
                        speedStepB++;
                    }
                    else if(speedStepB==2){
                        tts.setSpeechRate(0.5f);
                        speedStepB++;
                    }
                    else if(speedStepB==3){
                        tts.setSpeechRate(0.25f);
                        speedStepB++;
                    }
                    else {
                        tts.setSpeechRate(1);
                        speedStepB=1;
                    }

                    result = tts.setLanguage(selectedLocaleB);
                }

                // Only warns; the speak call below still runs with whatever language the engine
                // ends up with.
                if (result == TextToSpeech.LANG_MISSING_DATA || result == TextToSpeech.LANG_NOT_SUPPORTED) {
                    Toast.makeText(this,"TTS language is not supported", Toast.LENGTH_LONG).show();
                }
            }

            if(tts!=null){
                // Both speaker buttons pass type 1, so quick taps are queued one after another
                // instead of cutting each other off.
                if(type==1){
                    tts.speak(text, TextToSpeech.QUEUE_ADD, null);
                }
                else{
                    tts.speak(text, TextToSpeech.QUEUE_FLUSH, null);
                }
            }
        } catch(Exception e){
            Toast.makeText(this, "TTS is not supported",Toast.LENGTH_LONG).show();
        }
    }

    /**
     * Speed steps run from 0 to 4, one per text field; their meaning is traced in speakText.
     */
    int speedStepA=0;
    int speedStepB=0;
    ImageView poweredByGoogleView;

    /**
     * showPoweredBy makes the attribution image visible in onCreate. The other two flags hide or
     * show it around the offline and favorites lookups.
     */
    boolean showPoweredBy=false;
    boolean hidePoweredBy=false;
    boolean hidePoweredByWhileLoading=false;

    /**
     * The activity itself, set twice in onCreate; used as the Context for database helpers,
     * intents and the rewarded-ad call.
     */
    Context appContext;


    private int lastStatus=1;

    /**
     * Indexed by import slot, 1 or 2, so index 0 is never filled. The text of the first file read
     * stays here until the second file arrives.
     */
    StringBuilder[] textBuffers = new StringBuilder[3];

    public void readImportedFile(final Uri filePath, final int slot){

        new AsyncTask<String, Integer, String>() {
            String result="";

            @Override
            protected String doInBackground(String... params) {

                Log.e("main", "read start");
                // A new buffer for every read, so importing a slot again discards its earlier
                // text.
                textBuffers[slot] = new StringBuilder();
                Log.e("main", "read start b");
                try {
                    Log.e("main", "read start c");


                    InputStream inputStream = getContentResolver().openInputStream(filePath);

                    BufferedReader br = new BufferedReader(new InputStreamReader(inputStream));
                    String line;
                    int numberOfLines=0;
                    // Every line gets a "\n" so the later split gives the lines back;
                    // numberOfLines counts them.
                    while ((line = br.readLine()) != null) {
                        textBuffers[slot].append(line);
                        textBuffers[slot].append("\n");
                        numberOfLines++;
                    }

                    SharedPreferences.Editor editor;
                    // Slot 1 stores its count under "howmanytra", any other slot under
                    // "howmanytrb"; each read checks the other key next.
                    if(slot==1){
                        editor = getSharedPreferences("mainactivity", MODE_PRIVATE).edit();
                        editor.putInt("howmanytra", numberOfLines);
                    }
                    else{
                        editor = getSharedPreferences("mainactivity", MODE_PRIVATE).edit();
                        editor.putInt("howmanytrb", numberOfLines);
                    }
                    // Committed synchronously, so the count is on disk before the other key is
                    // read below.
                    editor.commit();
                    // line count of the other file, once both files were read
                    int howMany;
                    if(slot==1){
                        // The other slot's count, 0 while that file has not been read or after a
                        // finished pairing.
                        howMany=getSharedPreferences("mainactivity", MODE_PRIVATE).getInt("howmanytrb", 0);
                    }
                    else{
                        howMany=getSharedPreferences("mainactivity", MODE_PRIVATE).getInt("howmanytra", 0);
                    }

                    // Both counts must be positive. A first file, or an empty file, only leaves
                    // its count behind and returns without inserting.
                    if((howMany>0) && (numberOfLines>0)){
                        editor = getSharedPreferences("mainactivity", MODE_PRIVATE).edit();
                        // Both counts go back to 0 so the next pair of imports starts over.
                        editor.putInt("howmanytrb", 0);
                        editor.putInt("howmanytra", 0);
                        editor.commit();


                        Log.e("main"," read text 1 is " + textBuffers[1].length());
                        Log.e("main","\n read text 2 is " + textBuffers[2].length());
                        // Array length is the longer file's line count plus 50 spare slots.
                        wordsA = new String[Math.max(howMany, numberOfLines)+50];
                        wordsB = new String[Math.max(howMany, numberOfLines)+50];
                        // split("\n") drops trailing empty strings but keeps blank lines between
                        // text lines as "", so line numbers in the two files stay aligned.
                        linesA = textBuffers[1].toString().split("\n");
                        int numberOfWordsAdded=0;
                        for (final String myline: linesA) {
                            wordsA[numberOfWordsAdded]=myline;
                            numberOfWordsAdded++;
                        }

                        linesB = textBuffers[2].toString().split("\n");
                        numberOfWordsAdded=0;
                        for (final String myline: linesB) {
                            wordsB[numberOfWordsAdded]=myline;
                            numberOfWordsAdded++;
                        }

                        // Same favorites database and table the star button writes to, so imported
                        // pairs are found by translateFromDatabase like saved favorites.
                        LegacyConsentCleaner favoritesHelper = new LegacyConsentCleaner(appContext);
                        SQLiteDatabase db = favoritesHelper.getWritableDatabase();

                        ContentValues values = new ContentValues();

                        for (int i = 0; i < howMany; i++) {
                            Log.e("main"," new translations " + wordsA[i] + ";" + wordsB[i] +"\n");
                            // A blank line in the first slot's file skips that pair, and its
                            // partner line is not stored.
                            if(wordsA[i].isEmpty()==false){
                                // Same column mapping as the favorite button: direction 1 puts
                                // slot 1 text in body and slot 2 text in priority, direction 2
                                // swaps them, and any other value behaves like 1.
                                // translateFromDatabase reads body→priority for direction 1 and
                                // priority→body for direction 2.
                                if(translateDirection==1){
                                    values.put("body", wordsA[i]);
                                    values.put("priority", wordsB[i]);
                                }
                                else if(translateDirection==2){
                                    values.put("priority", wordsA[i]);
                                    values.put("body", wordsB[i]);
                                }
                                else{
                                    values.put("body", wordsA[i]);
                                    values.put("priority", wordsB[i]);
                                }

                                values.put("direction", translateDirection);
                                values.put("hidetransa", 0);
                                values.put("hidetransb", 0);

                                SharedPreferences sharedPref = getSharedPreferences("mainactivity", Context.MODE_PRIVATE);
                                // Category is read again for every row, so all rows of one import
                                // get the category chosen when the pairing runs.
                                currentCategory=sharedPref.getInt("mycurrentcat", 0);
                                values.put("idcat", currentCategory);

                                // insert returns -1 on failure, and that value is ignored, so a
                                // rejected row is skipped without notice.
                                db.insert("todo_items", null, values);

                            }

                        }
                    }


                    br.close();

                } catch (Exception e) {
                    // Any failure, including a null buffer for the other slot, is only logged;
                    // rows inserted before it stay in the table.
                    Log.e("main"," error is "+e.toString());
                }

                Log.e("main"," read text is " + textBuffers[slot].length());

                Log.e("main","all object set to null");

                // The working arrays are cleared after each run, whether or not a pairing
                // happened, so they only carry data inside this method.
                wordsA = null;
                linesA = null;
                linesB = null;
                wordsB =null;

                result="done";
                return result;

            }

            @Override
            protected void onPreExecute() {
                super.onPreExecute();

            }

            @Override
            protected void onProgressUpdate(Integer... values) {
            }

            @Override
            protected void onPostExecute(String result) {


            }
        }.execute("");

    }

    int counter=0;
    int mode=1;
    boolean isOffline=false;
    String[] wordsA;
    String[] wordsB;


    String[] linesA;
    String[] linesB;
    double rateScore=0;

    /**
     * Decides what happens when the user leaves via back. The reminder notification is posted
     * first when "yesnotification" is on. A rate prompt follows only if a translation was shown in
     * this instance and "rateit" is still 0; otherwise the activity finishes at once. myNeed is
     * not read.
     */
    public void showRateDialogOnExit(final boolean myNeed){

        // Posted before the rating check, so every exit path leaves the notification when the
        // setting is on, which defaults to true.
        if(getSharedPreferences("mainactivity", MODE_PRIVATE).getBoolean("yesnotification",true)){
            showTranslateNotification(this);
        }


        // hasTranslation is set only when a route writes non-empty output, so a session with no
        // result never prompts.
        if(hasTranslation){
            if(getSharedPreferences("mainactivity", MODE_PRIVATE).getInt("rateit",0)==0){
                // ask to rate

                AlertDialog.Builder builder;
                // activityContext is this activity, the window the dialog needs.
                builder = new AlertDialog.Builder(activityContext,android.R.style.Theme_Material_Light_Dialog_Alert);

                try {
                    builder.setIcon(R.drawable.ic_launcher_round)
                            .setTitle(getResources().getString(R.string.rateitnow))
                            .setPositiveButton(getResources().getString(R.string.yes), new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {

                                    SharedPreferences.Editor editor = getSharedPreferences("mainactivity", MODE_PRIVATE).edit();
                                    editor.putInt("rateit",1);
                                    editor.commit();
                                    // Tries the store app's market URI first and the web page
                                    // second. The activity is not finished on this button, so the
                                    // user comes back to the translator.
                                    Intent intent = new Intent(Intent.ACTION_VIEW);
                                    intent.setData(Uri.parse("market://details?id=" + getPackageName()));
                                    if (!tryStartActivity(intent)) {
                                        intent.setData(Uri.parse("https://play.google.com/store/apps/details?id=" + getPackageName()));
                                        tryStartActivity(intent);
                                    }
                                }
                            })
                            .setNegativeButton(getResources().getString(R.string.later), new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int whichButton) {
                                    // Calls the superclass's onBackPressed directly, skipping this
                                    // class's override, which would otherwise show the dialog
                                    // again.
                                    finishActivity();
                                    MainActivity.super.onBackPressed();


                                }
                            })
                            .setNeutralButton(getResources().getString(R.string.never), new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {

                                    SharedPreferences.Editor editor = getSharedPreferences("mainactivity", MODE_PRIVATE).edit();
                                    editor.putInt("rateit",1);
                                    editor.commit();

                                    finishActivity();
                                    MainActivity.super.onBackPressed();

                                }
                            })
                            .show();
                } catch (Exception e) {
                    // If the dialog cannot be built or shown, the activity exits without asking.
                    finishActivity();
                    super.onBackPressed();
                }

            }
            else{
                finishActivity();
            }


        }
        else{
            finishActivity();
        }

    }


    /**
     * Below API 23 the permission comes with the install. Request code 967 is answered in
     * onRequestPermissionsResult, which opens the picker once granted; a denial does nothing more.
     */
    public void importFromFileA(){
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            boolean permissionGranted = androidx.core.content.ContextCompat.checkSelfPermission(this, "android.permission.READ_EXTERNAL_STORAGE") == PackageManager.PERMISSION_GRANTED;
            if (permissionGranted) {
                openFilePickerA();
            } else {
                String[] store = new String[1];
                store[0] = "android.permission.READ_EXTERNAL_STORAGE";
                androidx.core.app.ActivityCompat.requestPermissions(this, store, 967);
            }
        }
        else{
            openFilePickerA();
        }
    }

    /**
     * Same flow as importFromFileA, with request code 968 and the slot 2 picker.
     */
    public void importFromFileB(){
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            boolean permissionGranted = androidx.core.content.ContextCompat.checkSelfPermission(this, "android.permission.READ_EXTERNAL_STORAGE") == PackageManager.PERMISSION_GRANTED;
            if (permissionGranted) {
                openFilePickerB();
            } else {
                String[] store = new String[1];
                store[0] = "android.permission.READ_EXTERNAL_STORAGE";
                androidx.core.app.ActivityCompat.requestPermissions(this, store, 968);
            }
        }
        else{
            openFilePickerB();
        }

    }

    /**
     * The chooser result comes back under ENGLISH_PICK_FILE_RESULT_CODE (11), and onActivityResult
     * reads the file into slot 1.
     */
    private void openFilePickerA() {
        Intent intent=new Intent(Intent.ACTION_GET_CONTENT);
        // Filter to only show results that can be "opened", such as
        // a file (as opposed to a list of contacts or timezones)
        intent.setType("*/*");
        intent.addCategory(Intent.CATEGORY_OPENABLE);
        try {
            // If no picker can be opened, the exception is swallowed and nothing happens.
            startActivityForResult(Intent.createChooser(intent, "Select a File to Upload"), ENGLISH_PICK_FILE_RESULT_CODE);
        } catch(Exception ex){
        }
    }

    /**
     * Returns under MAIN_PICK_FILE_RESULT_CODE (12), which onActivityResult maps to slot 2.
     */
    private void openFilePickerB() {
        Intent intent=new Intent(Intent.ACTION_GET_CONTENT);
        // Filter to only show results that can be "opened", such as
        // a file (as opposed to a list of contacts or timezones)
        intent.setType("*/*");
        intent.addCategory(Intent.CATEGORY_OPENABLE);
        try {
            startActivityForResult(Intent.createChooser(intent, "Select a File to Upload"), MAIN_PICK_FILE_RESULT_CODE);
        } catch(Exception ex){
        }
    }


    private static final int MAIN_PICK_FILE_RESULT_CODE = 12;
    private static final int ENGLISH_PICK_FILE_RESULT_CODE = 11;
    /**
     * 0 only until onCreate loads it. From then on it holds 1 or 2, unless an intent extra in
     * onNewIntent carries another number.
     */
    int translateDirection=0;


    /**
     * Opens the dictionary database and, when it is created or upgraded, fills its four word and
     * phrase tables from raw resource files. Each loader runs on its own thread, writes through
     * the database object passed to onCreate and marks its table as finished in preferences. The
     * constructor reads those marks, deletes the file if any table was left at 1, and opens the
     * database right away so creation and loading start during construction.
     */
    private class DictionaryDbHelper extends SQLiteOpenHelper {


        boolean needsReload=false;
        boolean needsReloadC=false;
        boolean needsReloadD=false;

        /**
         * Mirror the "checkcorrupteddba" … "checkcorrupteddbd" values at construction: 0 when
         * never written, 1 while a load is open, 2 when done.
         */
        int checkCountA=0;
        int checkCountB=0;
        int checkCountC=0;
        int checkCountD=0;

        public static final String DATABASE_NAME = "DICTIONARY";


        private final Context context;
        SQLiteDatabase readDb;
        DictionaryDbHelper(final Context context) {
            // Version 143: a database file with another stored version goes through onUpgrade,
            // which drops and rebuilds every table.
            super(context, DATABASE_NAME, null, 143);

            this.context = context;

            // Load state per table lives in preferences. onCreate sets "checkcorrupteddba" to
            // "checkcorrupteddbd" to 1, and each loader sets its own key to 2 when it finishes.
            SharedPreferences sharedPref = getSharedPreferences("mainactivity", Context.MODE_PRIVATE);
            checkCountA=sharedPref.getInt("checkcorrupteddba", 0);
            checkCountB=sharedPref.getInt("checkcorrupteddbb", 0);
            checkCountC=sharedPref.getInt("checkcorrupteddbc", 0);
            checkCountD=sharedPref.getInt("checkcorrupteddbd", 0);

            if(checkCountC==1) { needsReloadC =true; }
            if(checkCountD==1) { needsReloadD =true; }

            // if 1 = needs reset  if 2 = yes all ok
            if(checkCountA==1) { needsReload =true; }
            if(checkCountB==1) { needsReload =true; }


            // A load that never finished is started again: without its file, the open below
            // calls onCreate as on first run.
            if(needsReload || needsReloadC || needsReloadD){
                needsReload=false;
                // Deleting the file makes the open below find no database, so onCreate runs again
                // and reloads all four tables, not just the unfinished one.
                context.deleteDatabase(DATABASE_NAME);
            }

            try {
                // Opening here makes SQLiteOpenHelper run onCreate or onUpgrade on the
                // constructing thread, which starts the loader threads. A failure is swallowed and
                // leaves readDb null.
                readDb=this.getReadableDatabase();
            } catch(Exception e){

            }

            Log.v("2405","step2");
        }

        @Override
        public void onCreate(final SQLiteDatabase db) {

            // All four flags are set to 1 before any table exists. If the process dies mid-load,
            // the next construction sees a 1 and starts the build over.
            SharedPreferences.Editor editor = getSharedPreferences("mainactivity", MODE_PRIVATE).edit();
            editor.putInt("checkcorrupteddba", 1);
            editor.putInt("checkcorrupteddbb", 1);
            editor.putInt("checkcorrupteddbc", 1);
            editor.putInt("checkcorrupteddbd", 1);
            editor.commit();

            // Keeps the database for the loader threads, which keep writing to it after onCreate
            // has returned.
            database=db;
            Log.v("0407","step3");

            // Columns have no declared types. Lookups read DEFINITION by position 1, so WORD must
            // stay first and DEFINITION second.
            database.execSQL("CREATE TABLE FTSA " +
                    " (WORD, DEFINITION)");

            database.execSQL("CREATE " +
                    " TABLE FTSB" +
                    "(WORD, DEFINITION)");


            database.execSQL("CREATE " +
                    " TABLE FTSC" +
                    " (WORD, DEFINITION)");


            database.execSQL("CREATE " +
                    " TABLE FTSD " +
                    " (WORD, DEFINITION)");

            database.execSQL("CREATE " +
                    " TABLE FTSEE " +
                    " (WORD, DEFINITION, DIRECTION)");


            // One index per table on WORD, the column every lookup filters on with WORD = ?.
            database.execSQL("CREATE INDEX myindexa on FTSA (WORD)");
            database.execSQL("CREATE INDEX myindexb on FTSB (WORD)");
            database.execSQL("CREATE INDEX myindexc on FTSC (WORD)");
            database.execSQL("CREATE INDEX myindexd on FTSD (WORD)");
            database.execSQL("CREATE INDEX myindexe on FTSEE (WORD)");

            // Four threads, one table each: FTSA and FTSD hold single words, FTSB and FTSC
            // phrases. Only loadWordsA also starts the progress thread that sets dictionaryReady.
            startLoadWordsA();
            // english phrases
            startLoadPhrasesA();
            // spanish phrasesb
            startLoadPhrasesB();
            // spanishb
            startLoadWordsB();
        }

        @Override
        public void onUpgrade(final SQLiteDatabase database, int version_old,
                              int current_version) {
            Log.v("2405","step4");
            Log.w("DictionaryDatabase",
                    "Upgrading database from version " + version_old + " to "
                            + current_version + ", which will destroy all old data");
            database.execSQL("DROP TABLE IF EXISTS FTSA");
            database.execSQL("DROP TABLE IF EXISTS FTSB");
            database.execSQL("DROP TABLE IF EXISTS FTSC");
            database.execSQL("DROP TABLE IF EXISTS FTSD");
            database.execSQL("DROP TABLE IF EXISTS FTSEE");
            onCreate(database);
        }

        /**
         * The checked IOException is rethrown unchecked, so it leaves the thread as an uncaught
         * exception.
         */
        private void startLoadWordsA() {
            new Thread(new Runnable() {
                @Override
                public void run() {
                    try {
                        loadWordsA();
                    } catch (IOException e) {
                        throw new RuntimeException(e);
                    }
                }
            }).start();
        }

        private void startLoadPhrasesA() {
            new Thread(new Runnable() {
                @Override
                public void run() {
                    try {
                        loadPhrasesA();
                    } catch (IOException e) {
                        throw new RuntimeException(e);
                    }
                }
            }).start();
        }


        private void startLoadPhrasesB() {
            new Thread(new Runnable() {
                @Override
                public void run() {
                    try {
                        loadPhrasesB();
                    } catch (IOException e) {
                        throw new RuntimeException(e);
                    }
                }
            }).start();
        }

        private void startLoadWordsB() {
            new Thread(new Runnable() {
                @Override
                public void run() {
                    try {
                        loadWordsB();
                    } catch (IOException e) {
                        throw new RuntimeException(e);
                    }
                }
            }).start();
        }

        /**
         * Fills FTSA from two raw files read in step: line i of R.raw.english becomes WORD and
         * line i of R.raw.spanish its DEFINITION. lookupWordsA and the one-word case of
         * lookupPhraseA read this table.
         */
        private void loadWordsA() throws IOException {
            final Resources resources = context.getResources();
            final InputStream inputStream = resources.openRawResource(R.raw.english);
            final InputStream inputStream2 = resources.openRawResource(R.raw.spanish);


            final BufferedReader reader = new BufferedReader(new InputStreamReader(inputStream));
            final BufferedReader reader2 = new BufferedReader(new InputStreamReader(inputStream2));
            Log.v("0407","step7");

            try {

                // shows the loading progress of all four tables until it reaches 100%
                new Thread(new Runnable() {
                    @Override
                    public void run() {
                        // This thread flips the activity's dictionaryReady, so every translate tap
                        // takes the online route until the load reaches 100%.
                        dictionaryReady =false;

                        int loaded=1;
                        while(loaded==1){


                            // The percentage covers all four tables against fixed totals: 43 + 43 +
                            // 15 + 15 = 116 rows, so 58 loaded rows show 50%. The
                            // loop ends only when percent reaches 100. These totals must therefore
                            // not exceed the line pairs the raw files really hold, or
                            // dictionaryReady stays false and every translation goes online.
                            percentDone = (loadedA + loadedD + loadedC + loadedB) / (dictionaryTotalB+dictionaryTotalA+phrasesTotalB+phrasesTotalA) * 100;
                            // The cast truncates: 115 of 116 rows gives 99.14, shown as 99. The
                            // loop ends only when the last row is counted.
                            percent=(int)percentDone;

                            // progressHandler belongs to the thread that built the helper, the
                            // main thread through the activity's onCreate, so these posts may
                            // touch the view. Text appears only while translateDirection is 1 or 2.
                            progressHandler.post(new Runnable() {
                                @Override
                                public void run() {
                                    Log.v("22102018",String.valueOf(percentDone));

                                    // Progress text is shown only when translateDirection is 1 or
                                    // 2, so it depends on onCreate reading the saved direction
                                    // before building the dictionary.
                                    if(translateDirection==1){
                                        progressView.setText("("+getResources().getString(R.string.loading)+" "+String.valueOf(percent)+"%)");
                                    }
                                    if(translateDirection==2){
                                        progressView.setText("("+getResources().getString(R.string.loading)+" "+String.valueOf(percent)+"%)");
                                    }

                                }
                            });
                            // make code sleep so its not using up all resources during the process
                            try {
                                // About five updates per second.
                                Thread.sleep(200);
                            } catch (InterruptedException e) {
                                e.printStackTrace();
                            }

                            // At 100% or more the dictionary is marked ready, the progress text is
                            // cleared and the loop ends; this thread writes no more after that.
                            if(percent>=100){
                                dictionaryReady =true;
                                progressHandler.post(new Runnable() {
                                    @Override
                                    public void run() {
                                        if(translateDirection==1){
                                            progressView.setText("");
                                        }
                                        if(translateDirection==2){
                                            progressView.setText("");
                                        }
                                        Log.v("22102018",String.valueOf(percentDone));

                                    }
                                });
                                loaded=0;

                            }
                        }

                    }
                }).start();

                // All rows of this file go in one transaction, so they are committed together at
                // the end instead of one by one.
                database.beginTransaction();

                for (String line;(line = reader.readLine()) != null;){

                    String line2=null;

                    // When the second file runs out first, the remaining lines of the first are
                    // read and skipped. Example: 45 lines against 43 inserts 43 rows, and loadedA
                    // stops at 43.
                    if((line2=reader2.readLine())!=null){

                    }
                    else{
                        continue;
                    }

                    insertIntoFtsA(line, line2);
                    loadedA++;
                    Log.v("22102018b",String.valueOf(loadedA));

                }
            } finally {
                // Runs even if reading stopped with an exception: rows inserted so far are
                // committed and the flag is still set to 2, so the next start treats the table as
                // complete.
                database.setTransactionSuccessful();
                database.endTransaction();

                SharedPreferences.Editor editor = getSharedPreferences("mainactivity", MODE_PRIVATE).edit();

                editor.putInt("checkcorrupteddba", 2);
                editor.commit();

                reader.close();
                reader2.close();
            }

        }

        /**
         * Fills FTSB: R.raw.englishphrases lines become WORD and R.raw.spanishphrases lines
         * DEFINITION. lookupPhraseA uses this table for inputs of two or more words.
         */
        private void loadPhrasesA() throws IOException {
            final Resources resources = context.getResources();
            final InputStream inputStream = resources.openRawResource(R.raw.englishphrases);
            final InputStream inputStream2 = resources.openRawResource(R.raw.spanishphrases);


            final BufferedReader reader = new BufferedReader(new InputStreamReader(inputStream));
            final BufferedReader reader2 = new BufferedReader(new InputStreamReader(inputStream2));


            try {

                database.beginTransaction();

                for (String line;(line = reader.readLine()) != null;){

                    String line2=null;

                    if((line2=reader2.readLine())!=null){

                    }
                    else{
                        continue;
                    }

                    long idAdded=insertIntoFtsB(line, line2);
                    loadedB++;
                    Log.v("0407","loadb "+String.valueOf(idAdded)+": "+line+";"+line2);

                }
            } finally {
                database.setTransactionSuccessful();
                database.endTransaction();

                SharedPreferences.Editor editor = getSharedPreferences("mainactivity", MODE_PRIVATE).edit();

                editor.putInt("checkcorrupteddbb", 2);
                editor.commit();

                reader.close();
                reader2.close();

            }

        }

        /**
         * Fills FTSC with R.raw.spanishphrasesb as WORD and R.raw.englishphrasesb as DEFINITION.
         * lookupPhraseB uses it for inputs of two or more words.
         */
        private void loadPhrasesB() throws IOException {
            final Resources resources = context.getResources();
            final InputStream inputStream = resources.openRawResource(R.raw.spanishphrasesb);
            final InputStream inputStream2 = resources.openRawResource(R.raw.englishphrasesb);


            final BufferedReader reader = new BufferedReader(new InputStreamReader(inputStream));
            final BufferedReader reader2 = new BufferedReader(new InputStreamReader(inputStream2));


            try {

                database.beginTransaction();

                for (String line;(line = reader.readLine()) != null;){

                    String line2=null;

                    if((line2=reader2.readLine())!=null){

                    }
                    else{
                        continue;
                    }

                    long idAdded=insertIntoFtsC(line, line2);
                    loadedC++;
                    Log.v("0407","loadb "+String.valueOf(idAdded)+": "+line+";"+line2);

                }
            } finally {
                database.setTransactionSuccessful();
                database.endTransaction();


                SharedPreferences.Editor editor = getSharedPreferences("mainactivity", MODE_PRIVATE).edit();

                editor.putInt("checkcorrupteddbc", 2);
                editor.commit();

                reader.close();
                reader2.close();

            }

        }

        /**
         * Fills FTSD with R.raw.spanishb as WORD and R.raw.englishb as DEFINITION. lookupWordsB
         * and the one-word case of lookupPhraseB read it.
         */
        private void loadWordsB() throws IOException {
            final Resources resources = context.getResources();
            final InputStream inputStream = resources.openRawResource(R.raw.spanishb);
            final InputStream inputStream2 = resources.openRawResource(R.raw.englishb);


            final BufferedReader reader = new BufferedReader(new InputStreamReader(inputStream));
            final BufferedReader reader2 = new BufferedReader(new InputStreamReader(inputStream2));
            Log.v("0407","step7");


            try {

                database.beginTransaction();

                for (String line;(line = reader.readLine()) != null;){

                    String line2=null;

                    if((line2=reader2.readLine())!=null){

                    }
                    else{
                        continue;
                    }


                    insertIntoFtsD(line, line2);
                    loadedD++;

                }
            } finally {
                database.setTransactionSuccessful();
                database.endTransaction();

                SharedPreferences.Editor editor = getSharedPreferences("mainactivity", MODE_PRIVATE).edit();

                editor.putInt("checkcorrupteddbd", 2);
                editor.commit();


                reader.close();
                reader2.close();

            }

        }


        /**
         * The database object handed to onCreate and shared by all four loaders; it hides the
         * activity field with the same name.
         */
        private SQLiteDatabase database;
        /**
         * Created while the helper is being built, so it posts to that thread's looper, which the
         * progress text relies on.
         */
        private Handler progressHandler = new Handler();
        double percentDone=0;
        /**
         * The row counters are doubles so the percentage division in the progress thread is done
         * in floating point rather than integer math.
         */
        double loadedA=0;
        int percent=0;
        double loadedC=0;
        double loadedB=0;
        double loadedD=0;

        /*
         * Add a new word in the dictionary.
         */
        public long insertIntoFtsA(final String word, final String definition) {
            final ContentValues initialValues = new ContentValues();
            initialValues.put("WORD", word);
            initialValues.put("DEFINITION", definition);

            // SQLiteDatabase.insert returns the new row id, or -1 when the row is rejected;
            // loadWordsA ignores the value.
            return database.insert("FTSA", null, initialValues);
        }

        /*
         * Add a new phrase in the dictionary.
         */
        public long insertIntoFtsB(final String word, final String definition) {
            final ContentValues initialValues = new ContentValues();
            initialValues.put("WORD", word);
            initialValues.put("DEFINITION", definition);

            return database.insert("FTSB", null, initialValues);
        }

        /*
         * Add a new phrase in the dictionary.
         */
        public long insertIntoFtsC(final String word, final String definition) {
            final ContentValues initialValues = new ContentValues();
            initialValues.put("WORD", word);
            initialValues.put("DEFINITION", definition);

            return database.insert("FTSC", null, initialValues);
        }

        /*
         * Add a new word in the dictionary.
         */
        public long insertIntoFtsD(final String word, final String definition) {
            final ContentValues initialValues = new ContentValues();
            initialValues.put("WORD", word);
            initialValues.put("DEFINITION", definition);

            return database.insert("FTSD", null, initialValues);
        }
    }


    /**
     * Answers dictionary lookups for the activity. It builds DictionaryDbHelper on construction
     * and keeps one query builder and one readable database per table. The lookup methods return
     * cleaned-up strings and also leave them in the result fields below.
     */
    public class DictionaryLookup {

        private final DictionaryDbHelper helper;

        public DictionaryLookup(final Context context)
        {
            Log.v("0406","step1");
            helper =new DictionaryDbHelper(context);
        }
        /**
         * Hold the last lookup's result and current token; each public lookup clears its own pair
         * before it starts.
         */
        String resultWords="";
        String currentWord="";

        String resultPhrase="";
        String fallbackPhrase="";
        int wordCountA =0;

        String resultPhraseB="";
        String fallbackPhraseB="";
        int wordCountB =0;


        String resultWordsB="";
        String currentWordB="";

        SQLiteQueryBuilder sqLiteQueryBuilderFtsA=null;
        SQLiteDatabase databaseFtsA=null;
        Cursor cursorFtsA;

        // builder and database for the FTSEE table, not queried here
        SQLiteQueryBuilder sqLiteQueryBuilderFtsE=null;
        SQLiteDatabase databaseFtsE=null;

        /**
         * Returns a cursor already moved to its first row, or null when nothing matched; an empty
         * cursor is closed before returning. The caller owns a returned cursor and must close it.
         */
        private Cursor queryFtsA(final String selection, final String[] selectionArgs, final String[] columns) {
            if (sqLiteQueryBuilderFtsA == null) {
                sqLiteQueryBuilderFtsA = new SQLiteQueryBuilder();
                sqLiteQueryBuilderFtsA.setTables("FTSA");
            }


            if (sqLiteQueryBuilderFtsA != null) {
                // Opened once and then reused for every FTSA query; this class never closes it.
                if(databaseFtsA==null) {
                    databaseFtsA = helper.getReadableDatabase();
                    Log.v("2705c",String.valueOf(databaseFtsA));
                }

                cursorFtsA=(sqLiteQueryBuilderFtsA.query(databaseFtsA,
                        columns,
                        selection,
                        selectionArgs,
                        null /* no grouping */,
                        null /* no filtering */,
                        null /* sort order */));
                Log.v("2705b","3");
            }


            if (cursorFtsA == null) {
                return null;
            } else if (!cursorFtsA.moveToFirst()) {
                cursorFtsA.close();
                return null;
            }

            return cursorFtsA;
        }

        SQLiteQueryBuilder sqLiteQueryBuilderFtsB=null;
        SQLiteDatabase databaseFtsB=null;
        Cursor cursorFtsB;

        private Cursor queryFtsB(final String selection, final String[] selectionArgs, final String[] columns) {
            if (sqLiteQueryBuilderFtsB == null) {
                sqLiteQueryBuilderFtsB = new SQLiteQueryBuilder();
                sqLiteQueryBuilderFtsB.setTables("FTSB");
            }


            if (sqLiteQueryBuilderFtsB != null) {
                if(databaseFtsB==null) {
                    databaseFtsB = helper.getReadableDatabase();
                    Log.v("2705c",String.valueOf(databaseFtsB));
                }

                cursorFtsB=(sqLiteQueryBuilderFtsB.query(databaseFtsB,
                        columns,
                        selection,
                        selectionArgs,
                        null /* no grouping */,
                        null /* no filtering */,
                        null /* sort order */));
                Log.v("2705b","3");
            }


            if (cursorFtsB == null) {
                return null;
            } else if (!cursorFtsB.moveToFirst()) {
                cursorFtsB.close();
                return null;
            }

            return cursorFtsB;
        }

        SQLiteQueryBuilder sqLiteQueryBuilderFtsC=null;
        SQLiteDatabase databaseFtsC=null;
        Cursor cursorFtsC;

        private Cursor queryFtsC(final String selection, final String[] selectionArgs, final String[] columns) {
            if (sqLiteQueryBuilderFtsC == null) {
                sqLiteQueryBuilderFtsC = new SQLiteQueryBuilder();
                sqLiteQueryBuilderFtsC.setTables("FTSC");
            }


            if (sqLiteQueryBuilderFtsC != null) {
                if(databaseFtsC==null) {
                    databaseFtsC = helper.getReadableDatabase();
                    Log.v("2705c",String.valueOf(databaseFtsB));
                }

                cursorFtsC=(sqLiteQueryBuilderFtsC.query(databaseFtsC,
                        columns,
                        selection,
                        selectionArgs,
                        null /* no grouping */,
                        null /* no filtering */,
                        null /* sort order */));
                Log.v("2705b","3");
            }


            if (cursorFtsC == null) {
                return null;
            } else if (!cursorFtsC.moveToFirst()) {
                cursorFtsC.close();
                return null;
            }

            return cursorFtsC;
        }

        SQLiteQueryBuilder sqLiteQueryBuilderFtsD=null;
        SQLiteDatabase databaseFtsD=null;
        Cursor cursorFtsD;

        private Cursor queryFtsD(final String selection, final String[] selectionArgs, final String[] columns) {
            if (sqLiteQueryBuilderFtsD == null) {
                sqLiteQueryBuilderFtsD = new SQLiteQueryBuilder();
                sqLiteQueryBuilderFtsD.setTables("FTSD");
            }


            if (sqLiteQueryBuilderFtsD != null) {
                if(databaseFtsD==null) {
                    databaseFtsD = helper.getReadableDatabase();
                    Log.v("2705c",String.valueOf(databaseFtsB));
                }

                cursorFtsD=(sqLiteQueryBuilderFtsD.query(databaseFtsD,
                        columns,
                        selection,
                        selectionArgs,
                        null /* no grouping */,
                        null /* no filtering */,
                        null /* sort order */));
                Log.v("2705b","3");
            }


            if (cursorFtsD == null) {
                return null;
            } else if (!cursorFtsD.moveToFirst()) {
                cursorFtsD.close();
                return null;
            }

            return cursorFtsD;
        }

        Cursor cursorE;

        Cursor cursorC;

        Cursor cursorB;

        Cursor cursorA;

        /**
         * Translates word by word through FTSA. Punctuation is first split off into its own
         * tokens, each token is replaced by its DEFINITION when an exact case-insensitive match
         * exists, and the padding spaces are then removed. Tokens with no match are kept
         * unchanged.
         */
        public String lookupWordsA(final String myString, final String[] columns, final int level){

            Log.v("1609b","1");

            // space before " ! ; : ? , ... after apart of a word and clear spaces
            String change1=myString.replace("¡", "¡ ");
            String change2=change1.replace("!", " !");
            String change3=change2.replace(".", " .");
            String change4=change3.replace(",", " ,");
            String change6=change4.replace("?", " ?");
            String change7=change6.replace(":", " :");
            String change8=change7.replace(";", " ;");
            String change9=change8.replace("...", " ...");
            // Runs of two or more whitespace characters, created by the padding above, shrink to
            // one space before the split.
            String change10=change9.replaceAll("\\s{2,}", " ");
            String change11=change10.trim();

            String formatedString=change11;
            Log.v("2705","2");

            List<String> list = Arrays.asList(formatedString.split("\\s+"));


            resultWords="";
            currentWord="";

            Log.v("2705","3");
            for (String wordToSearch : list) {
                currentWord=wordToSearch;
                Log.v("2405b",wordToSearch);
                Log.v("whichmatch","1");

                String whereArgs[] = {"" + wordToSearch};
                Log.v("exact",wordToSearch);

                try {
                    // "WORD = ? COLLATE NOCASE" with a bound argument matches the whole token
                    // ignoring case, so "Casa" matches a stored "casa".
                    cursorA = queryFtsA("WORD = ? COLLATE NOCASE", whereArgs, columns /* columns */);
                }
                catch (Exception e) {
                    cursorA = null;
                }

                Log.v("2705","5");
                if (cursorA != null) {

                    // Only levels 1 and 2 append a definition. With any other level a found word
                    // adds nothing, so it disappears from the result. translateOffline passes
                    // direction 1 here.
                    if(level==1){
                        // Index 1 is DEFINITION only while columns is null and the table keeps the
                        // order WORD, DEFINITION; passing a column list changes what this reads.
                        resultWords=resultWords+" "+cursorA.getString(1)+" ";
                        Log.v("1609","1");
                    }
                    else if(level==2){
                        Log.v("1609","2");
                        resultWords=resultWords+" "+cursorA.getString(1)+" ";
                    }
                    cursorA.close();

                }
                else{
                    resultWords=resultWords+" "+currentWord+" ";
                }
                Log.v("2705","6");
            }

            Log.v("2705","7");
            // Worked example: "Olá, mundo!" was padded to "Olá , mundo !". If only "mundo"
            // matches, say to "world", this becomes " Olá  ,  world  ! ". Collapsing and trimming
            // gives "Olá , world !", and the replacements below give "Olá, world!".
            String change1y=resultWords.replaceAll("\\s{2,}", " ");
            String change2y=change1y.trim();
            // clear the spaces added before the punctuation
            String change3y=change2y.replace("¡ ", "¡");
            String change4y=change3y.replace(" !", "!");
            String change5y=change4y.replace(" .", ".");
            String change6y=change5y.replace(" ,", ",");
            String change7y=change6y.replace(" ?", "?");
            String change8y=change7y.replace(" :", ":");
            String change9y=change8y.replace(" ;", ";");
            String change10y=change9y.replace(" ...", "...");
            resultWords=change10y;

            return resultWords;



        }

        /**
         * Looks up the whole input as one entry. One word goes to FTSA, anything else to FTSB. A
         * single match returns its definition, several matches return their distinct definitions
         * one per line, and no match or more than 20 words returns "".
         */
        public String lookupPhraseA(final String myString, final String[] columns, final int level){

            Log.v("1609b","2");


            // countWords returns 0 for text longer than 250 characters, so such text passes the
            // limit below and is searched in FTSB as one string.
            wordCountA=MainActivity.this.countWords(myString);

            // only phrases of up to 20 words are looked up
            if(wordCountA<=20){
                Log.v("2705","1");

                String formatedString=myString.replaceAll("\\s{2,}", " ");
                String trimmedString=formatedString.trim();
                Log.v("2705","2");

                resultPhrase="";
                fallbackPhrase="";

                Log.v("2705","3");

                Log.v("whichmatch","2");

                String whereArgs[] = {"" + trimmedString};
                Log.v("exact",trimmedString);

                Log.v("2705","4b");
                try {
                    // Single words are looked up in the word table FTSA; multi-word input, and the
                    // 0-word case above, in the phrase table FTSB.
                    if(wordCountA==1){
                        Log.v("2705","4c");
                        cursorB = queryFtsA("WORD = ? COLLATE NOCASE", whereArgs, columns /* columns */);
                    }
                    else{
                        Log.v("2705","4d");
                        cursorB = queryFtsB("WORD = ? COLLATE NOCASE", whereArgs, columns /* columns */);
                    }

                }
                catch (Exception e) {
                    cursorB = null;
                }

                if (cursorB != null) {
                    // Exactly one matching row: its definition is the whole result.
                    if(cursorB.getCount()==1){
                        Log.v("2110","2b "+cursorB.getCount());
                        resultPhrase=resultPhrase+" "+cursorB.getString(1)+" ";

                    }
                    else{
                        // query again to list every match, one per row
                        if(wordCountA==1){
                            Log.v("2705","4c");
                            cursorB = queryFtsA("WORD = ? COLLATE NOCASE", whereArgs, columns /* columns */);
                        }
                        else{
                            Log.v("2705","4d");
                            cursorB = queryFtsB("WORD = ? COLLATE NOCASE", whereArgs, columns /* columns */);
                        }
                        // Several rows: the table is queried again and every definition is
                        // collected, skipping any that equals the input exactly (case-sensitive),
                        // so an entry that maps to itself adds nothing.
                        Log.v("2110b","2c "+cursorB.getCount());
                        cursorB.moveToPosition(-1);
                        List<String> listB = new ArrayList<>();
                        while (cursorB.moveToNext()) {
                            if(trimmedString.equals(cursorB.getString(1))) { continue; }
                            listB.add(cursorB.getString(1));
                        }

                        // remove duplicates
                        Set<String> set = new HashSet<>();
                        set.addAll(listB);

                        listB.clear();

                        listB.addAll(set);
                        StringBuilder mOutput = new StringBuilder();
                        for (Object listChild : listB){
                            mOutput.append(listChild.toString()).append("\n");
                        }
                        resultPhrase=mOutput.toString();

                    }


                }
                else{
                    // fallbackPhrase is always "" here, so no match gives an empty result, which
                    // tells TranslateTask to return empty.
                    resultPhrase=resultPhrase+" "+fallbackPhrase+" ";
                }

                // Only runs of two or more whitespace characters shrink, so in a multi-line result
                // "a\nb\n" the trim removes the last newline and "a\nb" keeps one definition per
                // line.
                String change1y=resultPhrase.replaceAll("\\s{2,}", " ");
                String change2y=change1y.trim();
                // clear the spaces added before the punctuation
                String change3y=change2y.replace("¡ ", "¡");
                String change4y=change3y.replace(" !", "!");
                String change5y=change4y.replace(" .", ".");
                String change6y=change5y.replace(" ,", ",");
                String change7y=change6y.replace(" ?", "?");
                String change8y=change7y.replace(" :", ":");
                String change9y=change8y.replace(" ;", ";");
                String change10y=change9y.replace(" ...", "...");
                resultPhrase=change10y;

            }
            else{
                resultPhrase="";
            }

            return resultPhrase;



        }

        /**
         * Same word-by-word steps as lookupWordsA against FTSD, except that a found word is always
         * added: level is not read here.
         */
        public String lookupWordsB(final String myString, final String[] columns, final int level){

            Log.v("1609b","4");

            // space before " ! ; : ? , ... after apart of a word and clear spaces
            String change1=myString.replace("¡", "¡ ");
            String change2=change1.replace("!", " !");
            String change3=change2.replace(".", " .");
            String change4=change3.replace(",", " ,");
            String change6=change4.replace("?", " ?");
            String change7=change6.replace(":", " :");
            String change8=change7.replace(";", " ;");
            String change9=change8.replace("...", " ...");
            String change10=change9.replaceAll("\\s{2,}", " ");
            String change11=change10.trim();

            String formatedString=change11;

            List<String> list = Arrays.asList(formatedString.split("\\s+"));


            resultWordsB="";
            currentWordB="";


            for (String wordToSearch : list) {
                currentWordB=wordToSearch;
                Log.v("2405b",wordToSearch);
                Log.v("whichmatch","4");

                String whereArgs[] = {"" + wordToSearch};
                Log.v("exact",wordToSearch);

                try {
                    cursorE = queryFtsD("WORD = ? COLLATE NOCASE", whereArgs, columns /* columns */);
                }
                catch (Exception e) {
                    cursorE = null;
                }

                Log.v("2705","5");
                if (cursorE != null) {
                    resultWordsB=resultWordsB+" "+cursorE.getString(1)+" ";
                    cursorE.close();
                }
                else{
                    resultWordsB=resultWordsB+" "+currentWordB+" ";
                }
                Log.v("2705","6");
            }

            Log.v("2705","7");
            String change1y=resultWordsB.replaceAll("\\s{2,}", " ");
            String change2y=change1y.trim();
            // clear the spaces added before the punctuation
            String change3y=change2y.replace("¡ ", "¡");
            String change4y=change3y.replace(" !", "!");
            String change5y=change4y.replace(" .", ".");
            String change6y=change5y.replace(" ,", ",");
            String change7y=change6y.replace(" ?", "?");
            String change8y=change7y.replace(" :", ":");
            String change9y=change8y.replace(" ;", ";");
            String change10y=change9y.replace(" ...", "...");
            resultWordsB=change10y;

            return resultWordsB;



        }

        /**
         * Mirror of lookupPhraseA for direction 2: one word uses FTSD, anything else FTSC, with
         * the same 20-word limit and output format. For several matches the existing cursor is
         * rewound rather than queried again.
         */
        public String lookupPhraseB(final String myString, final String[] columns, final int level){

            Log.v("1609b","3");


            wordCountB=MainActivity.this.countWords(myString);

            // only phrases of up to 20 words are looked up
            if(wordCountB<=20){
                Log.v("2705","1");

                String formatedString=myString.replaceAll("\\s{2,}", " ");
                String trimmedString=formatedString.trim();
                Log.v("2705","2");

                resultPhraseB="";
                fallbackPhraseB="";

                Log.v("whichmatch","3");

                String whereArgs[] = {"" + trimmedString};
                Log.v("exact",trimmedString);

                try {
                    if(wordCountB==1){
                        Log.v("1609d","queryd");
                        cursorC = queryFtsD("WORD = ? COLLATE NOCASE", whereArgs, columns /* columns */);
                    }
                    else{
                        Log.v("1609d","queryc");
                        cursorC = queryFtsC("WORD = ? COLLATE NOCASE", whereArgs, columns /* columns */);
                    }

                }
                catch (Exception e) {
                    cursorC = null;
                }

                if (cursorC != null) {
                    if(cursorC.getCount()==1){
                        Log.v("2110b","2b "+cursorC.getCount());
                        resultPhraseB=resultPhraseB+" "+cursorC.getString(1)+" ";
                    }
                    else{
                        Log.v("2110b","2c "+cursorC.getCount());
                        // several matches, one per row
                        cursorC.moveToPosition(-1);
                        List<String> listB = new ArrayList<>();
                        while (cursorC.moveToNext()) {
                            if(trimmedString.equals(cursorC.getString(1))) { continue; }
                            listB.add(cursorC.getString(1));
                        }

                        // remove duplicates
                        Set<String> set = new HashSet<>();
                        set.addAll(listB);

                        listB.clear();

                        listB.addAll(set);
                        StringBuilder mOutput = new StringBuilder();
                        for (Object listChild : listB){
                            mOutput.append(listChild.toString()).append("\n");
                        }
                        resultPhraseB=mOutput.toString();

                    }


                }
                else{
                    resultPhraseB=resultPhraseB+" "+fallbackPhraseB+" ";
                }

                String change1y2=resultPhraseB.replaceAll("\\s{2,}", " ");
                String change2y2=change1y2.trim();
                // clear the spaces added before the punctuation
                String change3y2=change2y2.replace("¡ ", "¡");
                String change4y2=change3y2.replace(" !", "!");
                String change5y2=change4y2.replace(" .", ".");
                String change6y2=change5y2.replace(" ,", ",");
                String change7y2=change6y2.replace(" ?", "?");
                String change8y2=change7y2.replace(" :", ":");
                String change9y2=change8y2.replace(" ;", ";");
                String change10y2=change9y2.replace(" ...", "...");
                resultPhraseB=change10y2;

            }
            else{
                resultPhraseB="";
            }

            return resultPhraseB;



        }


    }



    /**
     * Routes results by request code: 12 and 11 hand the chosen file to readImportedFile as slot 2
     * or 1, 23 puts recognized speech into field A, and 1000 either creates the TTS engine or
     * opens the voice-data installer. Codes such as the 0 used for the history and category
     * screens fall through to default.
     */
    @Override
    protected void onActivityResult(final int requestCode, final int resultCode, final Intent resultData) {

        super.onActivityResult(requestCode, resultCode, resultData);


        switch (requestCode) {
            case MAIN_PICK_FILE_RESULT_CODE:
                if (resultCode == RESULT_OK) {
                    try {
                        Log.e("main"," here b ");
                        // Any failure, including a result with no data, is swallowed, so the
                        // import just does not start.
                        readImportedFile(resultData.getData(),2);
                    } catch (Exception e) {

                    }
                }
                break;

            case ENGLISH_PICK_FILE_RESULT_CODE:
                if (resultCode == RESULT_OK) {
                    Log.e("main"," here a ");
                    try {
                        readImportedFile(resultData.getData(),1);
                    } catch (Exception e) {

                    }

                }
                break;
            case 23:
                if (resultCode == RESULT_OK && null != resultData) {
                    ArrayList<String> result = resultData.getStringArrayListExtra(RecognizerIntent.EXTRA_RESULTS);
                    String text = "";

                    // only the first result is used
                    for (String r : result) {
                        // Only the first recognition result is taken, because of the break; the
                        // tab is then removed by trim.
                        text = text + r + "\t";
                        break;
                    }

                    text=text.trim();

                    textInputA.setText(text);
                    // Moves the cursor to the end of the new text.
                    textInputA.setSelection(textInputA.getText().length());


                }
                break;
            case ttsCheckRequestCode:
                if (resultCode == TextToSpeech.Engine.CHECK_VOICE_DATA_PASS) {
                    // The activity is the init listener, so onInit runs when the engine is ready.
                    // Until then tts is already non-null but may not speak yet.
                    tts = new TextToSpeech(this,  this);
                }
                else {
                    //install the missing data...
                    PackageManager pm = getPackageManager();
                    Intent installTTSIntent = new Intent();
                    installTTSIntent.setAction(TextToSpeech.Engine.ACTION_INSTALL_TTS_DATA);

                    // The installer is started only if some app resolves the intent. Otherwise tts
                    // stays null and the speaker buttons do nothing.
                    if (pm.resolveActivity(installTTSIntent, PackageManager.MATCH_DEFAULT_ONLY) != null) {
                        try {
                            startActivity(installTTSIntent);

                        } catch(Exception e){

                        }
                    }

                }
                break;
            default:
                break;
        }


    }

    boolean ttsFailed=false;


    /**
     * On success the engine starts with US English; speakText sets the locale again before each
     * speech, so this is only the starting value.
     */
    @Override
    public void onInit(int status) {
        if (status == TextToSpeech.SUCCESS) {
            if (tts != null) {
                // Set language to US English
                tts.setLanguage(Locale.US);
            }
        } else {
            Toast.makeText(this, "TTS initialization failed", Toast.LENGTH_LONG).show();
        }
    }

    @Override
    protected void onDestroy() {
        // Stopping and shutting down releases the engine, which otherwise stays bound to this
        // activity.
        if (tts != null) {
            tts.stop();
            tts.shutdown();
        }
        super.onDestroy();
    }

    /**
     * Takes text and direction from an intent delivered to the running activity. "msga" fills
     * field A, "msgb" fills field B and "msgc" is parsed as the direction and saved. Empty or
     * absent values leave the fields unchanged.
     */
    @Override
    protected void onNewIntent(final Intent intent) {
        super.onNewIntent(intent);


        Bundle extras;
        extras = intent.getExtras();


        String valuea="";
        String valueb="";

        // The fields are looked up again here, so this works with the views of the current layout.
        textInputA = findViewById(R.id.targeta);
        textInputB = findViewById(R.id.targetb);


        // FETCH EXTRAS
        if (extras != null) {

            valuea = extras.getString("msga");
            valueb = extras.getString("msgb");
            try{
                // "msgc" must be a numeric string. A missing or non-numeric value throws, is
                // caught, and the previous direction stays.
                translateDirection = Integer.valueOf(extras.getString("msgc"));
            } catch (Exception e){

            }
            Log.v("helpme17b","test"+translateDirection);
            // Saved even when parsing failed, so the stored value then just repeats the current
            // direction.
            SharedPreferences.Editor editor = getSharedPreferences("mainactivity", MODE_PRIVATE).edit();
            editor.putInt("translatediretion", translateDirection);
            editor.commit();


        }

        // SET THE NEW VALUES
        if((valuea!=null)&&(valuea.isEmpty()==false)){
            // The cursor is moved after the inserted text so typing continues at the end.
            textInputA.setText(valuea);
            textInputA.setSelection(textInputA.getText().length());
        }

        if((valueb!=null)&&(valueb.isEmpty()==false)){
            textInputB.setText(valueb);
        }
    }


    @Override
    public boolean onCreateOptionsMenu(final Menu menu) {

        // Inflate the menu; this adds items to the action bar if it is present.
        SharedPreferences sharedPref = getSharedPreferences("mainactivity", Context.MODE_PRIVATE);
        long rewardTime = sharedPref.getLong("timereward", 0);

        Date now=new Date(System.currentTimeMillis());
        // the gift menu appears once the reward interval has passed and a rewarded ad exists
        if( now.getTime()-rewardTime>rewardIntervalMillis && rewardedAd!=null ){
            // Worked example: a reward at time T checked at T + 25 h gives 90,000,000 ms, above
            // 86,400,000, so the gift menu is used if an ad is loaded. With no saved reward,
            // timereward is 0 and the gap is always large. The menu is inflated when the menu is
            // created, so an ad that loads later shows the gift item only after the menu is built
            // again.
            getMenuInflater().inflate(R.menu.mainwithgift, menu);
            Log.v("menufgift","yes");
            giftMenuShown=true;
        }
        else{
            getMenuInflater().inflate(R.menu.main, menu);
            Log.v("menufgift","no");
            giftMenuShown=false;
        }
        return true;
    }


    @Override
    public boolean onNavigationItemSelected(MenuItem menuItem) {
        // The drawer is locked closed in onCreate; selecting an item only closes it and does
        // nothing else.
        DrawerLayout drawer = findViewById(R.id.drawer_layout);
        drawer.closeDrawer(Gravity.START);
        return true;
    }

    @Override
    public void onBackPressed() {
        DrawerLayout drawer = findViewById(R.id.drawer_layout);
        // An open drawer absorbs the back press. Otherwise the exit flow in showRateDialogOnExit
        // decides whether to prompt or finish.
        if (drawer.isDrawerOpen(Gravity.START)) {
            drawer.closeDrawer(Gravity.START);
        }
        else {
            showRateDialogOnExit(true);
        }
    }

    public void finishActivity(){
        finish();
    }

    @Override
    public boolean onContextItemSelected(final MenuItem item) {


        return super.onContextItemSelected(item);
    }


    /**
     * Empties both fields and enables both translate buttons, so a button left disabled by an
     * unfinished translation can be used again.
     */
    public void clearFields(){
        textInputB.setText("");
        textInputA.setText("");
        translateButtonA.setEnabled(true);
        translateButtonB.setEnabled(true);
    }

    public boolean forceOnline=false;
    public boolean offlineprogress=false;
    public String lastMessage="";


    /**
     * Set by any route that writes a non-empty result into field B; showRateDialogOnExit reads it
     * to decide whether to offer the rating prompt.
     */
    boolean hasTranslation=false;

    /**
     * Direction of the latest online request: set by translateOnline and read by TranslateTask's
     * callbacks.
     */
    int currentDirection=0;

    /**
     * Counts whitespace-separated words. Text over 250 characters counts as 0, as does text that
     * is empty after trimming. Example: "  bom   dia " trims to "bom   dia", which splits on \s+
     * into 2 words.
     */
    public int countWords(final String s){
        if(s.length()>250){ return 0; }
        else{
            String trim = s.trim();
            if (trim.isEmpty())
                return 0;
            return trim.split("\\s+").length; // separate string around spaces
        }
    }


    /**
     * The activity itself, captured when the instance is built; used as the dialog context in
     * showRateDialogOnExit.
     */
    final Context activityContext =this;

    boolean isSwitched=true;
    boolean canTranslate=true;
    boolean canSpeak=true;


    /**
     * Posts a notification with id 8745 that reopens this activity when tapped. onCreate cancels
     * the same id, so it disappears once the app is opened again.
     */
    public void showTranslateNotification(final Context context){


        // NEW_TASK with CLEAR_TASK starts MainActivity in a fresh task, replacing whatever was in
        // it.
        Intent notificationIntent = new Intent(context, MainActivity.class);
        notificationIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK |
                Intent.FLAG_ACTIVITY_CLEAR_TASK);

        PendingIntent intent = null;
        // From API 23 the PendingIntent is immutable, which newer Android versions require; older
        // versions use UPDATE_CURRENT.
        if ( Build.VERSION.SDK_INT >= Build.VERSION_CODES.M ) {
            intent = PendingIntent.getActivity(this, 0, notificationIntent, PendingIntent.FLAG_IMMUTABLE);
        } else {
            intent = PendingIntent.getActivity(this, 0, notificationIntent, PendingIntent.FLAG_UPDATE_CURRENT);

        }

        thumbnail = BitmapFactory.decodeResource(getResources(), R.drawable.ic_launcher_round);
        NotificationCompat.Builder mBuilder =
                new NotificationCompat.Builder(this,"a");

        if ( Build.VERSION.SDK_INT >= Build.VERSION_CODES.O ) {
            NotificationManager mNotificationManager =
                    (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);

// The id of the channel.
            String id = "a";

// The user-visible name of the channel.
            CharSequence name = "ExampleTranslatorChannel";

            int importance = NotificationManager.IMPORTANCE_LOW;
            // Channel id "a" must match the id passed to the builder above. On API 26 and later a
            // notification posted to a channel that does not exist is not shown; creating an
            // existing channel again is harmless.
            NotificationChannel mChannel = new NotificationChannel(id, name, importance);

            mNotificationManager.createNotificationChannel(mChannel);

        }

        if ( Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP ) {
            // From API 21 a separate status-bar icon and accent color are used; older versions use
            // the launcher icon.
            mBuilder.setLargeIcon(thumbnail);
            mBuilder.setSmallIcon(R.drawable.ic_stat_name);
            mBuilder.setColor(getResources().getColor(R.color.colorPrimary));
        }
        else{
            mBuilder.setSmallIcon(R.drawable.ic_launcher_round);
        }

        mBuilder.setContentTitle(getResources().getString(R.string.app_name));

        mBuilder.setContentText(getResources().getString(R.string.taphere));
        mBuilder.setPriority(NotificationCompat.PRIORITY_DEFAULT);
        mBuilder.setContentIntent(intent);

        // The notification stays after a tap; it is removed when onCreate cancels id 8745.
        mBuilder.setAutoCancel(false);

        NotificationManagerCompat notificationManager = NotificationManagerCompat.from(this);
        notificationManager.notify(8745, mBuilder.build());

    }

    /**
     * Asks Google Play services to update the device's security provider, used for the HTTPS
     * calls. A repairable failure shows Play services' own error dialog, and a missing Play
     * services is only logged. onCreate calls it only below API 21.
     */
    private void initSecurityProvider(Activity activity) {
        try {
            com.google.android.gms.security.ProviderInstaller.installIfNeeded(this);
        } catch (com.google.android.gms.common.GooglePlayServicesRepairableException e) {
            // Recoverable exception (user should resolve the issue).
            int errorCode = e.getConnectionStatusCode();
            GooglePlayServicesUtil.showErrorDialogFragment(errorCode, activity, 0);
        } catch (GooglePlayServicesNotAvailableException e) {
            // A non-recoverable error.
            Log.e("SecurityException", "Google Play Services not available.");
        }
    }

    @Override
    public void onCreateContextMenu(final ContextMenu menu, final View view,
                                    final ContextMenu.ContextMenuInfo menuInfo) {
        super.onCreateContextMenu(menu, view, menuInfo);


    }

    /**
     * Builds a BCP 47 style tag. From API 21 Locale.toLanguageTag does it; before that it is
     * assembled by hand with the same rules. onCreate compares the tag with fixed strings such as
     * "pt-BR" to choose button flags.
     */
    public static String formatLocaleTag(Locale locale) {

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            return locale.toLanguageTag();
        }
        else{
            final String language = locale.getLanguage();
            final String country = locale.getCountry();
            final String variant = locale.getVariant();

            // Special case for no/NO/NY
            if (language.equals("no") && country.equals("NO") && variant.equals("NY")) {
                // Old Norwegian Nynorsk locale no_NO_NY maps to the tag "nn-NO".
                return "nn-NO";
            }

            // A language that is empty or not 2 to 8 letters becomes "und".
            String result = language.isEmpty() || !language.matches("\\p{Alpha}{2,8}")
                    ? "und"       // Follow the Locale#toLanguageTag() implementation
                    : language;
            // Old ISO codes that Java still keeps in Locale are mapped to their current codes:
            // iw→he, in→id, ji→yi.
            if (result.equals("iw")) {
                result="he";
            }
            else if (result.equals("in")) {
                result="id";
            }
            else if (result.equals("ji")) {
                result="yi";
            }
            // Normalize region
            result += !country.isEmpty() && country.matches("\\p{Alpha}{2}|\\p{Digit}{3}")
                    ? "-" + country
                    : "";
            // Variant
            result += !variant.isEmpty() && variant.matches("\\p{Alnum}{5,8}|\\p{Digit}\\p{Alnum}{3}")
                    ? "-" + variant
                    : "";
            // Worked example: Locale("pt","BR") gives "pt" + "-BR" = "pt-BR". A variant is added
            // only when it has 5 to 8 alphanumerics or a digit plus 3 alphanumerics, so a 2-letter
            // variant is dropped.
            return result;
        }
    }

    @Override
    protected void onCreate(final Bundle savedInstanceState) {
        // Sets up the screen in an order that later steps depend on. Consent is requested first.
        // Ad views and layout boxes are found before refreshRewardState changes their layout, and
        // progressView and translateDirection are ready before the dictionary is built. After that
        // the listeners are attached and the old notification is cancelled.
        super.onCreate(savedInstanceState);

        appContext=this;
        com.google.android.ump.ConsentRequestParameters consentRequestParameters = new com.google.android.ump.ConsentRequestParameters.Builder().build();
        consentInformation = UserMessagingPlatform.getConsentInformation(this);
        // Runs asynchronously. When consent information shows a form is available, loadConsentForm
        // loads it and shows it if consent is still required; a failure is ignored.
        consentInformation.requestConsentInfoUpdate(this, consentRequestParameters,
                new com.google.android.ump.ConsentInformation.OnConsentInfoUpdateSuccessListener() {
                    @Override
                    public void onConsentInfoUpdateSuccess() {
                        // The consent information state was updated.
                        Log.v("consentstatus", String.valueOf(consentInformation.getConsentStatus()));
                        Log.v("consentstatusb", String.valueOf(consentInformation.isConsentFormAvailable()));
                        if (consentInformation.isConsentFormAvailable()) {
                            loadConsentForm();
                        }
                    }
                },
                new com.google.android.ump.ConsentInformation.OnConsentInfoUpdateFailureListener() {
                    @Override
                    public void onConsentInfoUpdateFailure(FormError e) {
                    }
                });

        // Gives "pt-BR" with the default field values; speakText uses it for sound 2.
        localeB=new Locale(languageCode,countryCode);


        if ( Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
            initSecurityProvider(this);
        }

        setContentView(R.layout.activity_main);
        // Initialize the Mobile Ads SDK.
        com.google.android.gms.ads.MobileAds.initialize(this, new com.google.android.gms.ads.initialization.OnInitializationCompleteListener() {
            @Override
            public void onInitializationComplete(com.google.android.gms.ads.initialization.InitializationStatus initializationStatus) {}
        });


        adBannerView=findViewById(R.id.adbannerview);
        transBoxA=findViewById(R.id.transboxa);
        transBoxB=findViewById(R.id.transboxb);



        adContainer = findViewById(R.id.ad_view_container);
        // The banner view is created in code and put in ad_view_container. It gets a size and a
        // request only in loadBannerAd, and only when the user has no active reward.
        bannerAd = new com.google.android.gms.ads.AdView(this);
        bannerAd.setAdUnitId(getString(R.string.adaptive_banner_ad_unit_id));
        adContainer.addView(bannerAd);
        // Loading is asynchronous. rewardedAd stays null until onAdLoaded runs, and both
        // showRewardedAd and the gift menu check for that.
        com.google.android.gms.ads.rewarded.RewardedAd.load(this, getString(R.string.rewarded_ad_unit_id), new com.google.android.gms.ads.AdRequest.Builder().build(), new com.google.android.gms.ads.rewarded.RewardedAdLoadCallback() {
            @Override
            public void onAdLoaded(com.google.android.gms.ads.rewarded.RewardedAd ad) { rewardedAd = ad; }
        });



        // Must run after adBannerView, transBoxA, transBoxB and bannerAd are set above: the reward
        // branch changes those views, and the other branch loads into bannerAd.
        refreshRewardState();

        poweredByGoogleView=findViewById(R.id.trpoweredbyg);

        audioManager = (AudioManager) getSystemService(Context.AUDIO_SERVICE);
        progressView=findViewById(R.id.myprogression);

        // enable or disable google powered by icon
        if(showPoweredBy){
            // showPoweredBy is false unless changed, so the attribution image keeps its layout
            // visibility.
            poweredByGoogleView.setVisibility(View.VISIBLE);
        }

        SharedPreferences sharedPref = getSharedPreferences("mainactivity", Context.MODE_PRIVATE);

        String current = java.util.Locale.getDefault().getDisplayLanguage();
        Log.v("langwhich",current);

        int which=1;

        // Chooses the default direction from the device's display language: 2 when it equals the
        // lgseconddirection string (case-insensitive), otherwise 1.
        if(current.equalsIgnoreCase(getResources().getString(R.string.lgseconddirection))){
            which=2;
            Log.v("defaultdirection","2");
        }
        else  {
            Log.v("defaultdirection","1");
            which=1;
        }

        // A saved direction always wins over the default computed above.
        translateDirection=sharedPref.getInt("translatediretion", which);
        notificationsEnabled = sharedPref.getBoolean("yesnotification", true);
        keepScreenOn = sharedPref.getBoolean("yesscreenon", false);

        // Kept in a field because SharedPreferences holds its listeners only weakly. Any change to
        // "optoutpers" makes the reward state and banner be checked again.
        prefListener =
                new SharedPreferences.OnSharedPreferenceChangeListener() {
                    @Override
                    public void onSharedPreferenceChanged(SharedPreferences prefs, String key) {
                        if(key.equals("optoutpers")){
                            refreshRewardState();
                        }

                    }
                };


        // Registered on the default preferences file, not on "mainactivity". Only changes made
        // there, such as from the settings screen, reach this listener.
        PreferenceManager.getDefaultSharedPreferences(this)
                .registerOnSharedPreferenceChangeListener(prefListener);

        String screenontoo;
        if(keepScreenOn){
            // With "yesscreenon" set, the window keeps the display awake while this activity is
            // visible.
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
            screenontoo="yes";
        }
        else{
            screenontoo="no";
        }

        Log.v("screenon",screenontoo);

        // Building the dictionary here can start the four loaders and the progress thread. It must
        // come after progressView and translateDirection are set, because the progress posts use
        // both.
        dictionary=new DictionaryLookup(this);
        translateButtonA=findViewById(R.id.btn1);
        translateButtonB=findViewById(R.id.btn2);
        translateButtonA.setEnabled(true);
        translateButtonB.setEnabled(true);

        // Each matching tag picks a flag pair for the translate buttons; any other tag keeps the
        // drawables set in the layout.
        String currentTag=formatLocaleTag(Locale.getDefault());
        Log.v("trackct",currentTag);

        // flags on the translate buttons depend on the device locale
        if(currentTag.equals("en-GB")){
            translateButtonB.setCompoundDrawablesWithIntrinsicBounds(0,0,R.drawable.ukflagmargin,0);
            translateButtonA.setCompoundDrawablesWithIntrinsicBounds(0,0,R.drawable.ptflagmargin,0);
            Log.v("trackct","should draw this");
        }

        if(currentTag.equals("en-US")){
            translateButtonB.setCompoundDrawablesWithIntrinsicBounds(0,0,R.drawable.usflagmargin,0);
            translateButtonA.setCompoundDrawablesWithIntrinsicBounds(0,0,R.drawable.brazilflagmargin,0);
            Log.v("trackct","should draw this");
        }

        if(currentTag.equals("pt-PT")){
            translateButtonB.setCompoundDrawablesWithIntrinsicBounds(0,0,R.drawable.ukflagmargin,0);
            translateButtonA.setCompoundDrawablesWithIntrinsicBounds(0,0,R.drawable.ptflagmargin,0);
            Log.v("trackct","should draw this");

        }

        if(currentTag.equals("pt-BR")){
            translateButtonB.setCompoundDrawablesWithIntrinsicBounds(0,0,R.drawable.usflagmargin,0);
            translateButtonA.setCompoundDrawablesWithIntrinsicBounds(0,0,R.drawable.brazilflagmargin,0);
            Log.v("trackct","should draw this");

        }

        if(currentTag.equals("fr-FR")){
            translateButtonB.setCompoundDrawablesWithIntrinsicBounds(0,0,R.drawable.ukflagmargin,0);
            translateButtonA.setCompoundDrawablesWithIntrinsicBounds(0,0,R.drawable.ptflagmargin,0);
        }

        textInputA = findViewById(R.id.targeta);
        textInputB = findViewById(R.id.targetb);

        textInputA.addTextChangedListener(new TextWatcher() {

            @Override
            public void afterTextChanged(Editable s) {
                // new text resets the speech speed
                if(s.length()!=0){
                    // Changing the text to something non-empty puts the speed cycle back to 1.0
                    // for the next tap; clearing the field leaves the step as it was.
                    if(speedStepA!=0){
                        speedStepA=0;
                    }

                }
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start,
                                          int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start,
                                      int before, int count) {
            }
        });

        textInputB.addTextChangedListener(new TextWatcher() {

            @Override
            public void afterTextChanged(Editable s) {
                // new text resets the speech speed
                if(s.length()!=0){
                    if(speedStepB!=0){
                        speedStepB=0;
                    }

                }
            }


            @Override
            public void beforeTextChanged(CharSequence s, int start,
                                          int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start,
                                      int before, int count) {
            }
        });

        copyButtonA=findViewById(R.id.imgcopytargeta);
        copyButtonB=findViewById(R.id.imgcopytargetb);
        eraseButtonA=findViewById(R.id.erasea);
        eraseButtonB=findViewById(R.id.eraseb);
        speakButtonA=findViewById(R.id.imgspeakertargeta);
        speakButtonB=findViewById(R.id.imgspeakertargetb);
        favoriteTargetB=findViewById(R.id.imgfavoritetargetb);

        try {
            Intent checkTTSIntent = new Intent();
            checkTTSIntent.setAction(TextToSpeech.Engine.ACTION_CHECK_TTS_DATA);
            // Starts the engine's voice-data check; the answer arrives in onActivityResult under
            // code 1000, and only a pass creates tts.
            startActivityForResult(checkTTSIntent, ttsCheckRequestCode);

        } catch(Exception e){
        }


        speakButtonA.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(final View v)
            {
                String text = textInputA.getText().toString();
                if(!text.isEmpty()){
                    int sound=1;
                    // With direction 1 field A speaks with localeA; with any other direction it
                    // speaks with localeB. Speaker B does the opposite.
                    if(translateDirection==1){ sound=1; }
                    else{ sound=2; }

                    text=text.trim();
                    speakText(text,1,sound, localeA,localeB);
                }
                else{
                    Toast.makeText(MainActivity.this,"No text to speech...",Toast.LENGTH_LONG).show();
                }

            }
        });


        favoriteTargetB.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(final View v)
            {
                String text = textInputA.getText().toString();
                String texta = textInputB.getText().toString();
                // Saves the pair shown in fields A and B as a favorite. Field B must be non-empty,
                // field A may be empty.
                if(!texta.isEmpty()){
                    LegacyConsentCleaner favoritesHelper = new LegacyConsentCleaner(appContext);
                    SQLiteDatabase db = favoritesHelper.getWritableDatabase();

                    ContentValues values = new ContentValues();


                    Log.v("helpme16","test"+String.valueOf(translateDirection));
                    // Worked round trip: saving "cat" → "gato" in direction 1 stores body "cat"
                    // and priority "gato". In direction 1, translating "Cat" matches body without
                    // case and returns "gato"; in direction 2, translating "gato" matches priority
                    // and returns "cat".
                    if (translateDirection == 1) {
                        values.put("body", text);
                        values.put("priority", texta);
                    } else if (translateDirection == 2) {
                        values.put("priority", text);
                        values.put("body", texta);

                    } else {
                        values.put("body", text);
                        values.put("priority", texta);
                    }

                    values.put("direction", translateDirection);

                    values.put("hidetransa", 0);
                    values.put("hidetransb", 0);

                    SharedPreferences sharedPref = getSharedPreferences("mainactivity", Context.MODE_PRIVATE);
                    currentCategory=sharedPref.getInt("mycurrentcat", 0);
                    values.put("idcat", currentCategory);
                    Log.v("helpme17a0","test"+translateDirection);

                    // The row carries the current category id; translateFromDatabase finds it on
                    // later translations whatever that category is.
                    db.insert("todo_items", null, values);
                    Toast.makeText(MainActivity .this,getResources().getText(R.string.addedtofav),Toast.LENGTH_LONG).show();

                }
                else{
                    Toast.makeText(MainActivity.this,getResources().getText(R.string.notextav),Toast.LENGTH_LONG).show();
                }

            }
        });

        speakButtonB.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(final View v)
            {
                String text = textInputB.getText().toString();
                if(!text.isEmpty()){
                    int sound=2;
                    if(translateDirection==1){ sound=2; }
                    else{ sound=1; }

                    text=text.trim();
                    speakText(text,1,sound, localeA,localeB);
                }
                else{
                    Toast.makeText(MainActivity.this,"No text to speech...",Toast.LENGTH_LONG).show();
                }

            }
        });

        eraseButtonA.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(final View v)
            {
                String text = textInputA.getText().toString();
                if(!text.isEmpty()){

                    try {
                        // Tries the Material-themed dialog first, then a default-themed one, and
                        // as a last resort clears the field without asking.
                        new AlertDialog.Builder(MainActivity.this, android.R.style.Theme_Material_Light_Dialog_Alert)
                                .setTitle("Clear").setMessage(getResources().getText(R.string.deletetranslation))
                                .setIcon(android.R.drawable.ic_dialog_alert)
                                .setPositiveButton(android.R.string.yes, new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {
                                        // Continue with delete operation
                                        textInputA.setText("");
                                    }
                                })

                                // A null listener allows the button to dismiss the dialog and take no further action.
                                .setNegativeButton(android.R.string.no, null)
                                .show();
                    } catch(Exception e){
                        try {
                            new AlertDialog.Builder(MainActivity.this)
                                    .setTitle("Clear").setMessage(getResources().getText(R.string.deletetranslation))
                                    .setIcon(android.R.drawable.ic_dialog_alert)
                                    .setPositiveButton(android.R.string.yes, new DialogInterface.OnClickListener() {
                                        @Override
                                        public void onClick(DialogInterface dialog, int which) {
                                            // Continue with delete operation
                                            textInputA.setText("");
                                        }
                                    })

                                    // A null listener allows the button to dismiss the dialog and take no further action.
                                    .setNegativeButton(android.R.string.no, null)
                                    .show();
                        } catch(Exception ee){
                            textInputA.setText("");
                        }
                    }


                }
                else{
                    Toast.makeText(MainActivity.this,"No text to erase...",Toast.LENGTH_LONG).show();
                }

            }
        });

        eraseButtonB.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(final View v)
            {
                String text = textInputB.getText().toString();
                if(!text.isEmpty()){
                    try {
                        new AlertDialog.Builder(MainActivity.this, android.R.style.Theme_Material_Light_Dialog_Alert)
                                .setTitle("Clear").setMessage(getResources().getText(R.string.deletetranslation))
                                .setIcon(android.R.drawable.ic_dialog_alert)
                                .setPositiveButton(android.R.string.yes, new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {
                                        // Continue with delete operation
                                        textInputB.setText("");
                                    }
                                })

                                // A null listener allows the button to dismiss the dialog and take no further action.
                                .setNegativeButton(android.R.string.no, null)
                                .show();
                    } catch(Exception e){
                        try {
                            new AlertDialog.Builder(MainActivity.this)
                                    .setTitle("Clear").setMessage(getResources().getText(R.string.deletetranslation))
                                    .setIcon(android.R.drawable.ic_dialog_alert)
                                    .setPositiveButton(android.R.string.yes, new DialogInterface.OnClickListener() {
                                        @Override
                                        public void onClick(DialogInterface dialog, int which) {
                                            // Continue with delete operation
                                            textInputB.setText("");
                                        }
                                    })

                                    // A null listener allows the button to dismiss the dialog and take no further action.
                                    .setNegativeButton(android.R.string.no, null)
                                    .show();
                        } catch(Exception ee){
                            textInputB.setText("");
                        }
                    }

                }
                else{
                    Toast.makeText(MainActivity.this,"No text to erase...",Toast.LENGTH_LONG).show();
                }

            }
        });

        copyButtonA.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(final View v) {
                String text = textInputA.getText().toString();
                if(!text.isEmpty()){
                    // The copy buttons copy the raw field text, with clip labels "1" and "2"; an
                    // empty field only shows a toast.
                    Toast.makeText(MainActivity.this,"Text Copied",Toast.LENGTH_LONG).show();
                    ClipboardManager clipboard = (ClipboardManager) getSystemService(CLIPBOARD_SERVICE);
                    clipboard.setPrimaryClip(ClipData.newPlainText("1", text));

                }
                else{
                    Toast.makeText(MainActivity.this,"No text to copy...",Toast.LENGTH_LONG).show();
                }

            }
        });

        copyButtonB.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(final View v)
            {
                String text = textInputB.getText().toString();
                if(!text.isEmpty()){
                    Toast.makeText(MainActivity.this,"Text Copied",Toast.LENGTH_LONG).show();
                    ClipboardManager clipboard = (ClipboardManager) getSystemService(CLIPBOARD_SERVICE);
                    clipboard.setPrimaryClip(ClipData.newPlainText("2", text));
                }
                else{
                    Toast.makeText(MainActivity.this,"No text to copy...",Toast.LENGTH_LONG).show();
                }
            }
        });



        selfContext=this;
        translateButtonA.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Disabled so a second tap cannot start a parallel translation. Every route
                // restores it when it writes a result; clearFields also enables it.
                translateButtonA.setEnabled(false);
                InputMethodManager imm = (InputMethodManager)getSystemService(Context.INPUT_METHOD_SERVICE);
                // Hides the keyboard so the result field is not covered.
                imm.hideSoftInputFromWindow(v.getWindowToken(), 0);


                // dictionaryReady stays false while the dictionary loads; those taps go straight
                // online, and the online task's dictionary fallback may find tables still filling.
                if(dictionaryReady){
                    Log.v("whichmode7","1");
                    translateFromDatabase(1);

                }

                else{
                    Log.v("whichmode7","2");
                    translateOnline(1);
                }

            }
        });

        translateButtonB.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(final View v) {
                translateButtonB.setEnabled(false);

                InputMethodManager imm = (InputMethodManager)getSystemService(Context.INPUT_METHOD_SERVICE);
                imm.hideSoftInputFromWindow(v.getWindowToken(), 0);

                String whichmode="";
                if(dictionaryReady){
                    translateFromDatabase(2);
                    whichmode="1";
                }
                else{
                    translateOnline(2);
                    whichmode="2";
                }
                Log.v("whichmode7",whichmode);

            }
        });


        Calendar cal = Calendar.getInstance();
        System.out.println("Current time => " + cal.getTime());

        SimpleDateFormat df = new SimpleDateFormat("MM-dd-yyyy");

// Get today's date using Calendar object.
        Date today = cal.getTime();
        // Today's date as text, such as "07-04-2025" for 4 July 2025 in MM-dd-yyyy form.
        todayDate = df.format(today);


        try {
            NotificationManager notificationManager =
                    (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
            // Removes the notification that showRateDialogOnExit posted on the last exit, since
            // the app is open again.
            notificationManager.cancel(8745); // Cancels the notification with ID id
        }
        catch(Exception e){

        }


        appContext = this;

        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);

        DrawerLayout drawer = findViewById(R.id.drawer_layout);

        // The drawer cannot be swiped open, and with the indicator disabled below the toolbar
        // shows no button for it either.
        drawer.setDrawerLockMode(DrawerLayout.LOCK_MODE_LOCKED_CLOSED);

        ActionBarDrawerToggle toggle = new ActionBarDrawerToggle(
                this, drawer, toolbar, R.string.navigation_drawer_open, R.string.navigation_drawer_close);
        toggle.setDrawerIndicatorEnabled(false);

        getSupportActionBar().setTitle(R.string.app_name_title);
        getSupportActionBar().setIcon(R.drawable.ic_launcher_round);
        getSupportActionBar().setDisplayShowHomeEnabled(false);
        getSupportActionBar().setDisplayHomeAsUpEnabled(false);

        drawer.setDrawerListener(toggle);
        toggle.syncState();

        NavigationView navigationView = findViewById(R.id.nav_view);
        navigationView.setNavigationItemSelectedListener(this);
    }


    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            // Back keys go to the superclass so onBackPressed runs and the exit flow in
            // showRateDialogOnExit is kept.
            return super.onKeyDown(keyCode, event);
        }
        if (keyCode == KeyEvent.KEYCODE_VOLUME_UP) {
            // Volume keys adjust the music stream, which TextToSpeech uses by default, with the
            // system panel shown; returning true stops the default handling.
            audioManager.adjustStreamVolume(AudioManager.STREAM_MUSIC, AudioManager.ADJUST_RAISE, AudioManager.FLAG_SHOW_UI);
            return true;
        }
        if (keyCode == KeyEvent.KEYCODE_VOLUME_DOWN) {
            audioManager.adjustStreamVolume(AudioManager.STREAM_MUSIC, AudioManager.ADJUST_LOWER, AudioManager.FLAG_SHOW_UI);
            return true;
        }
        // Any other key is reported as not handled, and the superclass's onKeyDown is not called
        // for it.
        return false;
    }


    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Handles the menu items. Most items open a dialog or screen and return true; items not
        // matched go to the superclass.
        int id = item.getItemId();

        if (id == R.id.action_settings) {
            SettingsTracker.getInstance().track(this);
            startActivity(new Intent(this, SettingsActivity.class));
            return true;
        }

        if (id == R.id.action_gift) {
            try {
                new AlertDialog.Builder(this, android.R.style.Theme_Material_Light_Dialog_Alert)
                        .setTitle(getResources().getText(R.string.removeads))
                        .setMessage(getResources().getText(R.string.deleteads))
                        .setIcon(R.drawable.ic_giftbox)
                        .setPositiveButton(getResources().getText(R.string.watchvideo), new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                // Shows the rewarded ad only after the user confirms.
                                // showRewardedAd checks on its own whether an ad is loaded.
                                showRewardedAd(appContext);
                            }
                        })
                        .setNegativeButton(R.string.no, null)
                        .show();
            } catch(Exception e){
                try {
                    new AlertDialog.Builder(this)
                            .setTitle(getResources().getText(R.string.removeads))
                            .setMessage(getResources().getText(R.string.deleteads))
                            .setPositiveButton(getResources().getText(R.string.watchvideo), new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    showRewardedAd(appContext);
                                }
                            })
                            .setNegativeButton(android.R.string.no, null)
                            .show();
                } catch(Exception ee){

                }
            }
            return true;
        }

        if (id == R.id.action_erase) {
            try {
                new AlertDialog.Builder(this, android.R.style.Theme_Material_Light_Dialog_Alert)
                        .setTitle("Clear").setMessage(getResources().getText(R.string.deletefields))
                        .setIcon(android.R.drawable.ic_dialog_alert)
                        .setPositiveButton(android.R.string.yes, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                clearFields();
                            }
                        })
                        .setNegativeButton(android.R.string.no, null)
                        .show();
            } catch(Exception e){
                try {
                    new AlertDialog.Builder(this)
                            .setTitle("Clear").setMessage(getResources().getText(R.string.deletefields))
                            .setIcon(android.R.drawable.ic_dialog_alert)
                            .setPositiveButton(android.R.string.yes, new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    clearFields();
                                }
                            })
                            .setNegativeButton(android.R.string.no, null)
                            .show();
                } catch(Exception ee){
                    clearFields();
                }
            }
            return true;
        }

        if (id == R.id.action_history) {
            // Request code 0 is not handled in onActivityResult, so returning from history
            // triggers nothing here.
            startActivityForResult(new Intent(appContext, HistoryActivity.class), 0);
            return true;
        }

        if (id == R.id.action_importa) {
            importFromFileA();
            return true;
        }

        if (id == R.id.action_importb) {
            importFromFileB();
            return true;
        }

        if (id == R.id.action_seecategories) {
            startActivityForResult(new Intent(appContext, CatActivity.class), 0);
            return true;
        }

        if (id == R.id.action_addcategorie) {
            AlertDialog.Builder builder = new AlertDialog.Builder(this, android.R.style.Theme_Material_Light_Dialog_Alert);
            builder.setTitle(getResources().getString(R.string.addcattrans));

            final EditText input = new EditText(this);
            input.setTextColor(Color.BLACK);
            input.setInputType(InputType.TYPE_CLASS_TEXT);
            input.requestFocus();
            InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
            imm.showSoftInput(input, InputMethodManager.SHOW_IMPLICIT);
            builder.setView(input);

            builder.setPositiveButton(getResources().getString(R.string.iaddnow), new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    newCategoryName = input.getText().toString();
                    // An empty name adds nothing. A new category row has an empty priority and
                    // hidetransa 0.
                    if(!newCategoryName.isEmpty()){
                        SQLiteDatabase db = new CategoryDbHelper(appContext).getWritableDatabase();
                        ContentValues values = new ContentValues();
                        values.put("body", newCategoryName);
                        values.put("priority", "");
                        values.put("hidetransa", 0);
                        db.insert("todo_itemscat", null, values);
                        Toast.makeText(getApplicationContext(), getResources().getString(R.string.categorieadded), Toast.LENGTH_SHORT).show();
                    }
                }
            });
            builder.setNegativeButton(getResources().getString(R.string.icancelnow), new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    dialog.cancel();
                }
            });

            builder.show();
            return true;
        }

        if (id == R.id.action_speechtowrite) {
            Intent intent = new Intent(RecognizerIntent.ACTION_RECOGNIZE_SPEECH);
            try {
                // Recognized text comes back in onActivityResult under code 23 and replaces field
                // A.
                startActivityForResult(intent, 23);
            } catch (ActivityNotFoundException a) {
                Toast.makeText(getApplicationContext(), "Opps! Your device doesn\u2019t support Speech to Text", Toast.LENGTH_SHORT).show();
            }
            return true;
        }

        if (id == R.id.action_share) {
            try {
                // Shares field B's current text as plain text through the system chooser; an empty
                // field shares an empty string.
                String text = textInputB.getText().toString();
                String shareText = (text != null && text.isEmpty()) ? "" : text;
                Intent sendIntent = new Intent();
                sendIntent.setAction(Intent.ACTION_SEND);
                sendIntent.putExtra(Intent.EXTRA_TEXT, shareText);
                sendIntent.setType("text/plain");
                startActivity(Intent.createChooser(sendIntent, getResources().getText(R.string.sendto)));
            } catch (Exception a) {
                Toast.makeText(getApplicationContext(), "Opps! Your device doesn\u2019t support this share feature", Toast.LENGTH_SHORT).show();
            }
            return true;
        }

        return super.onOptionsItemSelected(item);
    }


    @Override
    public void onPause() {
        super.onPause();
    }


    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // Reopens the matching picker once access is granted: 967 for slot 1 and 968 for slot 2. A
        // denial leaves nothing further to do.
        if (requestCode == 967 && grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
            openFilePickerA();
        }
        if (requestCode == 968 && grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
            openFilePickerB();
        }
    }


    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
    }


    /**
     * Builds the form body, starts a new TranslateTask and saves the direction. currentDirection
     * is set before execute because the task's callbacks read it to choose the button and the
     * dictionary fallback.
     */
    public void translateOnline(final int direction){
        Map<String, Object> params = new LinkedHashMap<>();

        // LinkedHashMap keeps insertion order, so the body always lists direction before message.
        params.put("direction", direction);
        params.put("message", textInputA.getText().toString());
        StringBuilder postData = new StringBuilder();
        translateTask=new TranslateTask();
        try {



            for (Map.Entry<String, Object> param : params.entrySet()) {
                if (postData.length() != 0) postData.append('&');
                postData.append(URLEncoder.encode(param.getKey(), "UTF-8"));
                postData.append('=');
                // Worked encoding: direction 1 with "olá mundo" gives
                // "direction=1&message=ol%C3%A1+mundo", since URLEncoder writes a space as "+" and
                // "á" as its UTF-8 bytes %C3%A1.
                postData.append(URLEncoder.encode(String.valueOf(param.getValue()), "UTF-8"));
            }

            String data = postData.toString();

            // A "translateurl" preference overrides the built-in endpoint.
            String urlString=getSharedPreferences("mainactivity", MODE_PRIVATE).getString("translateurl", "https://api.translator.example/translator/englishportugese.php"); // URL to call
            currentDirection=direction;
            // Runs on AsyncTask's background executor. If creating or starting the request throws,
            // the catch below swallows it and the button stays disabled.
            translateTask.execute(urlString, data);

            SharedPreferences.Editor editor = getSharedPreferences("mainactivity", MODE_PRIVATE).edit();
            translateDirection=currentDirection;
            editor.putInt("translatediretion", translateDirection);
            editor.commit();

        } catch(Exception e){

        }

    }

    boolean showBanner=true;
    // Held here because the preferences keep their listeners only weakly.
    SharedPreferences.OnSharedPreferenceChangeListener prefListener;

    public void loadBannerAd(){
        // Reads the stored ad preference into personalizedAds before a request is built.
        personalizedAds=getSharedPreferences("mainactivity", MODE_PRIVATE).getBoolean("personaliazedadsaccept",true);
        com.google.android.gms.ads.AdRequest adRequest=
                new com.google.android.gms.ads.AdRequest.Builder()
                        .build();

        if(bannerAd!=null){
            try {
                if(showBanner){

                    // The adaptive size depends on screen width, so it is worked out right before
                    // each load.
                    com.google.android.gms.ads.AdSize adSize = getAdSize();
                    bannerAd.setAdSize(adSize);
                    bannerAd.loadAd(adRequest);
                }
            } catch(Exception e) {

            }
        }

    }





    /**
     * Ends an expired reward, then shows either the banner or the ad-free layout. Called from
     * onCreate and whenever "optoutpers" changes in the default preferences.
     */
    public void refreshRewardState(){
        SharedPreferences sharedPref = getSharedPreferences("mainactivity", Context.MODE_PRIVATE);

        long rewardTime=sharedPref.getLong("timereward", 0);
        boolean isPremiumUser = sharedPref.getBoolean("rewardeduserstatus", false);

        // the reward expires once the reward interval has passed
        Date now = new Date(System.currentTimeMillis());
        // Worked example: a reward 30 hours old gives 108,000,000 ms, above 86,400,000, so the
        // status is cleared and the banner loads again. At 10 hours the status stays and the
        // banner stays hidden.
        long elapsedMillis =now.getTime()-rewardTime;
        if(elapsedMillis>rewardIntervalMillis && isPremiumUser){
            SharedPreferences.Editor editor = getSharedPreferences("mainactivity", MODE_PRIVATE).edit();
            editor.putBoolean("rewardeduserstatus",false);
            editor.commit();
        }

        //SHOW IF NOT PREMIUM
        if(!getSharedPreferences("mainactivity", MODE_PRIVATE).getBoolean("rewardeduserstatus",false)){
            // The status is read again after the possible reset above, so an expired reward loads
            // the banner in the same call.
            loadBannerAd();
        }
        else{
            adBannerView.setVisibility(View.GONE);

            // adjust layout scaling
            LinearLayout.LayoutParams param = new LinearLayout.LayoutParams(
                    LinearLayout.LayoutParams.MATCH_PARENT, 0);
            param.weight = 0.45f;

            transBoxA.setLayoutParams(param);
            transBoxB.setLayoutParams(param);

        }

    }

    /**
     * Turns the screen width in pixels into density-independent pixels for an anchored adaptive
     * banner in the current orientation.
     */
    private com.google.android.gms.ads.AdSize getAdSize() {
        // Determine the screen width to use for the ad width.
        Display display = getWindowManager().getDefaultDisplay();
        DisplayMetrics outMetrics = new DisplayMetrics();
        display.getMetrics(outMetrics);

        float widthPixels = outMetrics.widthPixels;
        float density = outMetrics.density;

        // Worked example: 1080 px at density 2.75 gives 392.7, cast down to 392 dp.
        int adWidth = (int) (widthPixels / density);

        // Get the adaptive ad size for that width.
        return com.google.android.gms.ads.AdSize.getCurrentOrientationAnchoredAdaptiveBannerAdSize(this, adWidth);
    }





    /**
     * Loads the consent form and shows it while consent is still required; after it is closed the
     * form is loaded again, so it reappears until the status changes. A load failure is ignored.
     */
    public void loadConsentForm() {
        UserMessagingPlatform.loadConsentForm(
                this,
                new UserMessagingPlatform.OnConsentFormLoadSuccessListener() {
                    @Override
                    public void onConsentFormLoadSuccess(com.google.android.ump.ConsentForm ConsentForm) {
                        consentForm = ConsentForm;
                        // 2 is the UMP ConsentStatus value REQUIRED; for any other status the form
                        // is loaded but not shown.
                        if (consentInformation.getConsentStatus() == 2) {
                            consentForm.show(MainActivity.this, new com.google.android.ump.ConsentForm.OnConsentFormDismissedListener() {
                                @Override
                                public void onConsentFormDismissed(FormError e) {
                                    loadConsentForm();
                                }
                            });
                        }
                    }
                },
                new UserMessagingPlatform.OnConsentFormLoadFailureListener(){
                    @Override
                    public void onConsentFormLoadFailure(FormError formError) {
                    }
                }
        );
    }

    /**
     * Last route in the chain: a word-by-word translation of field A. Direction 1 goes through
     * lookupWordsA on FTSA, any other value through lookupWordsB on FTSD. The result replaces
     * field B even when it is empty, and the button is restored.
     */
    public void translateOffline(final int direction){
        new AsyncTask<String, Integer, String>() {
            String result="";
            @Override
            protected String doInBackground(String... params) {
                Log.v("1609c", "traslateoffline");
                if(direction==1){
                    // direction is passed as the level argument, so for direction 1 each found
                    // word adds its definition.
                    result=dictionary.lookupWordsA(textInputA.getText().toString(),null,direction);

                }
                else{
                    result=dictionary.lookupWordsB(textInputA.getText().toString(),null,direction);
                }


                return result;
            }

            @Override
            protected void onPostExecute(String result) {

                // Saves the direction so the next launch and the speaker buttons follow the last
                // translation.
                SharedPreferences.Editor editor = getSharedPreferences("mainactivity", MODE_PRIVATE).edit();
                translateDirection=direction;
                editor.putInt("translatediretion", translateDirection);
                editor.commit();


                if(direction==1){
                    translateButtonA.setText(getResources().getString(R.string.tospanish));
                    translateButtonA.setEnabled(true);
                }
                if(direction==2){
                    translateButtonB.setText(getResources().getString(R.string.toenglish));
                    translateButtonB.setEnabled(true);
                }

                // hasTranslation becomes true only for a non-empty result, so an empty
                // word-by-word result does not enable the rate prompt.
                if(result!=null){
                    if(!result.isEmpty() ){ hasTranslation=true; }
                }

                textInputB.setText(result);



            }

            @Override
            protected void onProgressUpdate(Integer... values) {
                if(direction==1){
                    translateButtonA.setText(getResources().getString(R.string.translating));
                }
                if(direction==2){
                    translateButtonB.setText(getResources().getString(R.string.translating));
                }
            }


            @Override
            protected void onPreExecute() {
                if(hidePoweredByWhileLoading){
                    if(poweredByGoogleView!=null){
                        try {
                            poweredByGoogleView.setVisibility(View.GONE);
                        }catch(Exception e){

                        }
                    }
                }
                if(hidePoweredBy){
                    if(poweredByGoogleView!=null){
                        try {
                            poweredByGoogleView.setVisibility(View.GONE);
                        } catch(Exception e){

                        }
                    }
                }

                if(direction==1){
                    translateButtonA.setText(getResources().getString(R.string.translating));
                }
                if(direction==2){
                    translateButtonB.setText(getResources().getString(R.string.translating));
                }
                super.onPreExecute();
            }

        }.execute("");
    }


    public void translateFromDatabase(final int direction){

        new AsyncTask<String, Integer, String>() {
            String result="";
            @Override
            protected String doInBackground(String... params) {

                // saved favorites are looked up before the dictionary or the online service
                favoritesHelper = new LegacyConsentCleaner(appContext);
                // Sets the activity's database field, which readImportedFile and the star button
                // do not use; they open their own.
                database = favoritesHelper.getWritableDatabase();

                if(direction==1){
                    // Direction 1 matches field A against body and returns priority; the mapping
                    // is traced at the favorite button.
                    Cursor mycursora = database.rawQuery("SELECT priority FROM todo_items WHERE body = ? COLLATE NOCASE", new String[]{textInputA.getText().toString()});
                    // With no matching row moveToFirst returns false and the getString below
                    // throws. The catch then sets "", which sends the request online.
                    mycursora.moveToFirst();
                    try{
                        priorityColumn = mycursora.getColumnIndex("priority");
                        result = mycursora.getString(priorityColumn);
                    }
                    catch(Exception e){
                        result="";
                    }
                    mycursora.close();
                }
                else{
                    Cursor mycursorb = database.rawQuery("SELECT body FROM todo_items WHERE priority = ? COLLATE NOCASE", new String[]{textInputA.getText().toString()});
                    mycursorb.moveToFirst();
                    try{
                        bodyColumn = mycursorb.getColumnIndex("body");
                        result = mycursorb.getString(bodyColumn);
                    }
                    catch(Exception e){
                        result="";
                    }
                    mycursorb.close();

                }
                if(result.isEmpty()){
                    Log.v("1609c", "getWordMatchesspanishphrasebenglishphrasesb empty");
                }
                // The helper is closed after every lookup, together with the database it opened.
                favoritesHelper.close();

                return result;
            }

            @Override
            protected void onPreExecute() {
                if(hidePoweredBy){
                    if(poweredByGoogleView!=null){
                        try {
                            poweredByGoogleView.setVisibility(View.GONE);
                        } catch(Exception e){

                        }
                    }
                }
                if(hidePoweredByWhileLoading){
                    if(poweredByGoogleView!=null){
                        try {
                            poweredByGoogleView.setVisibility(View.VISIBLE);
                        } catch(Exception e){

                        }
                    }
                }

                // The direction is saved before the lookup starts, so it is stored even if the
                // chain later ends in another route.
                SharedPreferences.Editor editor = getSharedPreferences("mainactivity", MODE_PRIVATE).edit();
                translateDirection=direction;
                editor.putInt("translatediretion", translateDirection);
                editor.commit();

                if(direction==1){
                    translateButtonA.setText(getResources().getString(R.string.translating));
                }
                if(direction==2){
                    translateButtonB.setText(getResources().getString(R.string.translating));
                }

                super.onPreExecute();
            }

            @Override
            protected void onProgressUpdate(Integer... values) {

            }


            @Override
            protected void onPostExecute(String result) {

                // An empty result starts the online route, which restores the button when it
                // finishes; that is why the button is not restored in this branch.
                if(result.isEmpty()){
                    if(hidePoweredBy){
                        if(poweredByGoogleView!=null){
                            try {
                                poweredByGoogleView.setVisibility(View.VISIBLE);
                            } catch(Exception e){

                            }
                        }
                    }

                    translateOnline(direction);
                }
                else{

                    textInputB.setText(result);

                    // A favorite match counts as a translation for the rate prompt, the same as
                    // the other routes.
                    if(!result.isEmpty() ){ hasTranslation=true; }

                    if(direction==1){
                        translateButtonA.setText(getResources().getString(R.string.tospanish));
                        translateButtonA.setEnabled(true);
                    }
                    if(direction==2){
                        translateButtonB.setText(getResources().getString(R.string.toenglish));
                        translateButtonB.setEnabled(true);
                    }

                }



            }
        }.execute("");

    }
}
