package portuguese.english.translator;

import android.database.Cursor;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import androidx.appcompat.app.AppCompatActivity;

import java.util.ArrayList;
import java.util.List;

import data.CategoryDbHelper;

/**
 * Lists an entry for all categories, then each category of todo_itemscat. A tap stores the chosen
 * _id under "mycurrentcat" (0 for all), where new favourites, imports and the history screen read
 * it, and closes.
 */
public class CatActivity extends AppCompatActivity {

    @Override
    protected void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        final List<String> names = new ArrayList<>();
        final List<Integer> ids = new ArrayList<>();
        names.add(getString(R.string.allcategories));
        ids.add(0);
        Cursor cursor = new CategoryDbHelper(this).getReadableDatabase().rawQuery("SELECT _id, body FROM todo_itemscat", null);
        while (cursor.moveToNext()) {
            ids.add(cursor.getInt(0));
            names.add(cursor.getString(1));
        }
        cursor.close();

        ListView listView = new ListView(this);
        listView.setAdapter(new ArrayAdapter<>(this, android.R.layout.simple_list_item_1, names));
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                getSharedPreferences("mainactivity", MODE_PRIVATE).edit().putInt("mycurrentcat", ids.get(position)).commit();
                finish();
            }
        });
        setContentView(listView);
    }
}
