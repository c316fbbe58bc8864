// The app's start on Robolectric, its host here, as Android starts it: the launcher activity of the
// manifest from its launcher intent, with the translation stand-in running and the app's URL setting
// pointed at it. Run by itself (see README) it prints what the main screen shows; the tests start
// the app through launch() too.
package host;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.text.Editable;
import android.text.TextWatcher;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import portuguese.english.translator.R;

@RunWith(RobolectricTestRunner.class)
public class AppHost {

    /** The loading label's texts, in order, since the last launch. */
    public static final List<String> labels = new ArrayList<>();

    public static <T extends Activity> ActivityController<T> launch(TranslationServer server) throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        context.getSharedPreferences("mainactivity", Context.MODE_PRIVATE).edit()
                .putString("translateurl", server.url()).commit();
        Intent launcher = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
        @SuppressWarnings("unchecked")
        Class<T> activity = (Class<T>) Class.forName(launcher.getComponent().getClassName());
        labels.clear();
        ActivityController<T> controller = Robolectric.buildActivity(activity, launcher).create();
        TextView progress = controller.get().findViewById(R.id.myprogression);
        progress.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                labels.add(s.toString());
            }
        });
        return controller.start().postCreate(null).resume().visible();
    }

    /** Runs the main looper until the condition holds; fails after 20 s. */
    public static void waitUntil(BooleanSupplier condition) throws InterruptedException {
        long end = System.currentTimeMillis() + 20000;
        while (true) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.getAsBoolean()) {
                return;
            }
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("timed out");
            }
            Thread.sleep(20);
        }
    }

    /** Waits for the dictionary's first load, until its label is cleared. */
    public static void waitForDictionary() throws InterruptedException {
        waitUntil(() -> !labels.isEmpty() && labels.get(labels.size() - 1).isEmpty());
    }

    @Test
    public void start() throws Exception {
        TranslationServer server = new TranslationServer();
        Activity activity = launch(server).get();
        waitForDictionary();
        System.out.println("Title: " + ((Toolbar) activity.findViewById(R.id.toolbar)).getTitle());
        System.out.println("Loading label, as it changed: " + labels);
        for (int id : new int[] {R.id.targeta, R.id.btn1, R.id.btn2, R.id.targetb}) {
            TextView view = activity.findViewById(id);
            System.out.println(activity.getResources().getResourceEntryName(id) + ": "
                    + (view.getText().length() > 0 ? view.getText() : "[" + view.getHint() + "]"));
        }
        server.stop();
    }
}
