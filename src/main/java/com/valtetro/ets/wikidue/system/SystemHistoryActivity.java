/*
 * Shows the system history log as a scrolling list. onCreate forces immersive full-screen mode,
 * inflates the layout and wires the back button to finish. onResume reloads the log from
 * WikidueSystemLog each time the screen returns and installs a new HistoryAdapter, which reads its
 * rows from the shared logDataArrayList field.
 */
package com.valtetro.ets.wikidue.system;

import android.app.Activity;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.valtetro.ets.wikidue.R;

import java.util.ArrayList;

public class SystemHistoryActivity extends Activity {
    private static final String TAG = SystemHistoryActivity.class.getSimpleName();
    private ListView listView;
    /**
     * Each row is a String[] whose indexes 0, 1 and 2 are shown as id, description and time; the
     * field is package-private so the inner adapter reads the list installed by the latest
     * onResume.
     */
    ArrayList<String[]> logDataArrayList;
    private RelativeLayout backButtonRelativeLayout;
    private View decorView;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        decorView = getWindow().getDecorView();
        decorView.setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_STABLE
                | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION
                | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
                | View.SYSTEM_UI_FLAG_LOW_PROFILE
                | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION|View.SYSTEM_UI_FLAG_FULLSCREEN|View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY);
        // If anything clears the full-screen flag, for example the system bars being revealed, the
        // same flag set is applied again so the screen returns to immersive mode.
        decorView.setOnSystemUiVisibilityChangeListener(new View.OnSystemUiVisibilityChangeListener() {
            @Override
            public void onSystemUiVisibilityChange(int visibility) {
                if ((visibility & View.SYSTEM_UI_FLAG_FULLSCREEN) == 0) {
                    decorView.setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_STABLE
                            | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION
                            | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
                            | View.SYSTEM_UI_FLAG_LOW_PROFILE
                            | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION
                            | View.SYSTEM_UI_FLAG_FULLSCREEN
                            | View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY);
                }
            }
        });
        super.onCreate(savedInstanceState);

        setContentView(R.layout.system_info_history);

        listView = findViewById(R.id.listViewHistory);
        backButtonRelativeLayout = findViewById(R.id.back_button_layout);
        backButtonRelativeLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Log.d(TAG, "backButtonRelativeLayout onClick");
                finish();
            }
        });
    }

    @Override
    protected void onResume() {
        super.onResume();

        logDataArrayList = WikidueSystemLog.getInstance(this).getHistoryLog();
        // The first log entry is dropped before display: a log of 5 entries shows as 4 rows, and
        // an empty log stays empty.
        if (logDataArrayList.size()>0) logDataArrayList.remove(0);
        HistoryAdapter historyAdapter = new HistoryAdapter();

        listView.setAdapter(historyAdapter);
        // Jumps to the end of the list, for example row 3 when 4 rows are shown.
        listView.setSelection(historyAdapter.getCount()-1);

    }

    class HistoryAdapter extends BaseAdapter{

        @Override
        public int getCount() {
            return logDataArrayList.size();
        }

        /**
         * Returns the position itself, not the row data; getView reads logDataArrayList directly.
         */
        @Override
        public Object getItem(int position) {
            return position;
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {

            // Recycled row views are reused, and only a missing one is inflated.
            if ( convertView == null ) {
                convertView = getLayoutInflater().inflate(R.layout.system_history_row_item, null);
            }

            TextView idTextView = convertView.findViewById(R.id.id_textview);
            TextView descTextView = convertView.findViewById(R.id.decrip_textview);
            TextView timeTextView = convertView.findViewById(R.id.record_time_textview);
            idTextView.setText(logDataArrayList.get(position)[0]);
            descTextView.setText(logDataArrayList.get(position)[1]);
            timeTextView.setText(logDataArrayList.get(position)[2]);

            // Rows alternate light grey at even positions and white at odd ones; both branches set
            // a colour because a recycled view keeps the one from its earlier position.
            if (position % 2 == 0) {
                convertView.setBackgroundColor(0xFFEEEEEE);
            } else {
                convertView.setBackgroundColor(0xFFFFFFFF);
            }

            return convertView;
        }
    }

}
