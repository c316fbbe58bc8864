package portuguese.english.translator;

import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.Switch;

import androidx.appcompat.app.AppCompatActivity;

/**
 * A switch for each "mainactivity" preference that the app reads: the reminder on leaving, the
 * screen kept on, and personalised ads. A change of the last is also written, inverted, as
 * "optoutpers" to the default preferences, which MainActivity listens to.
 */
public class SettingsActivity extends AppCompatActivity {

    @Override
    protected void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        LinearLayout layout = new LinearLayout(this);
        layout.setOrientation(LinearLayout.VERTICAL);
        addSwitch(layout, "yesnotification", R.string.yesnotification, true);
        addSwitch(layout, "yesscreenon", R.string.yesscreenon, false);
        addSwitch(layout, "personaliazedadsaccept", R.string.personaliazedadsaccept, true);
        setContentView(layout);
    }

    private void addSwitch(final LinearLayout layout, final String key, final int title, final boolean byDefault) {
        final SharedPreferences preferences = getSharedPreferences("mainactivity", MODE_PRIVATE);
        Switch toggle = new Switch(this);
        toggle.setText(title);
        toggle.setChecked(preferences.getBoolean(key, byDefault));
        toggle.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton button, boolean isChecked) {
                preferences.edit().putBoolean(key, isChecked).commit();
                if (key.equals("personaliazedadsaccept")) {
                    PreferenceManager.getDefaultSharedPreferences(SettingsActivity.this).edit()
                            .putBoolean("optoutpers", !isChecked).commit();
                }
            }
        });
        layout.addView(toggle);
    }
}
