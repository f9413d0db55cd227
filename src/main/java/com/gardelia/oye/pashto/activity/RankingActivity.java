/*
 * Unlock list screen. It shows the stored Oye count, and tapping a row stores a selection index in
 * the selectedOye preference when the count is high enough. Every successful pick stores position
 * + 1 and closes the screen. A row that is still locked leaves the screen open.
 */
package com.gardelia.oye.pashto.activity;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Typeface;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.gardelia.oye.pashto.R;
import com.gardelia.oye.pashto.model.ListViewUnlockAdapter;

public class RankingActivity extends Activity {
    int selectedOye;
    int OyeCount;
    TextView textViewOyeCount, textViewBack;
    ListView listView;
    ListViewUnlockAdapter listViewUnlockAdapter;
    Context context;
    SharedPreferences sharedprefrences;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_ranking);
        context = RankingActivity.this;

        Typeface typeface = Typeface.createFromAsset(getAssets(), "fonts/RobotoCondensed-Bold.ttf");

        sharedprefrences = getSharedPreferences("OyeCount", Context.MODE_PRIVATE);
        // A missing count reads as 0, the field's default, which unlocks only the first row.
        OyeCount = sharedprefrences.getInt("OyeCount", OyeCount);
        textViewOyeCount = (TextView) findViewById(R.id.textViewOyes);
        textViewOyeCount.setTypeface(typeface);
        listView = (ListView) findViewById(R.id.listViewUnlock);
        // Show Total OyeCount
        textViewOyeCount.setText(getString(R.string.total_oye) + "= " + OyeCount);
        listViewUnlockAdapter = new ListViewUnlockAdapter(this);
        listView.setAdapter(listViewUnlockAdapter);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Unlock thresholds by position: 0 is free, then 1→20, 2→50, 3→100, 4→150, 5→200
                // and 6→250. A count of 75 unlocks positions 0 to 2. Tapping position 3 with that
                // count stores nothing and finishes nothing.
                if (position == 0) {
                    context.getSharedPreferences("selectedOye", Context.MODE_PRIVATE).edit().putInt("selectedOye", 1).commit();
                    finish();

                }
                if (position == 1 && OyeCount >= 20) {
                    context.getSharedPreferences("selectedOye", Context.MODE_PRIVATE).edit().putInt("selectedOye", 2).commit();
                    finish();
                }
                if (position == 2 && OyeCount >= 50) {
                    context.getSharedPreferences("selectedOye", Context.MODE_PRIVATE).edit().putInt("selectedOye", 3).commit();
                    finish();
                }
                if (position == 3 && OyeCount >= 100) {
                    context.getSharedPreferences("selectedOye", Context.MODE_PRIVATE).edit().putInt("selectedOye", 4).commit();
                    finish();
                }
                if (position == 4 && OyeCount >= 150) {
                    context.getSharedPreferences("selectedOye", Context.MODE_PRIVATE).edit().putInt("selectedOye", 5).commit();
                    finish();
                }
                if (position == 5 && OyeCount >= 200) {
                    context.getSharedPreferences("selectedOye", Context.MODE_PRIVATE).edit().putInt("selectedOye", 6).commit();
                    finish();
                }
                if (position == 6 && OyeCount >= 250) {
                    context.getSharedPreferences("selectedOye", Context.MODE_PRIVATE).edit().putInt("selectedOye", 7).commit();
                    finish();
                }
                // Runs after every tap, including taps that called finish(). It sets the same
                // adapter again so the list redraws.
                listView = (ListView) findViewById(R.id.listViewUnlock);
                listView.setAdapter(listViewUnlockAdapter);


            }
        });
        textViewBack = (TextView) findViewById(R.id.textViewBack);
        textViewBack.setTypeface(typeface);
        textViewBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }

    @Override
    protected void onResume() {
        super.onResume();
    }
}
