/*
 * Shared base for the course screens. It holds the scroll row, card row, back button and page
 * label, which subclasses bind through the find helpers. It also keeps the selection index and
 * page count that subclasses update. Subclasses override init().
 * requestWriteExternalStoragePermissions calls init() at once when Utility returns true. Otherwise
 * the permission result arrives with request code 3, and init() runs if it was granted or the
 * activity finishes if not. The three title bar helpers show one, two or three breadcrumb levels,
 * and getTitle() always fills the last one.
 */
package com.valtetro.ets.wikidue.course;

import android.app.Activity;
import android.content.pm.PackageManager;
import android.util.Log;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.valtetro.ets.wikidue.R;
import com.valtetro.ets.wikidue.ui.WikidueHorizontalScrollView;
import com.valtetro.ets.wikidue.ui.WikidueTextView;
import com.valtetro.ets.wikidue.utility.Utility;

public class CourseBaseActivity extends Activity {
    private final String TAG="CourseBaseActivity";
    protected WikidueHorizontalScrollView itemHorizontalScrollView;
    protected LinearLayout itemLinearLayout;
    protected RelativeLayout backButtonRelativeLayout;
    protected WikidueTextView pageTextView;
    /**
     * -1 means no card has been chosen yet, and subclasses turn -1 into 0 before selecting a card.
     */
    protected int selectedIndex=-1;
    /**
     * Stays 0 until a subclass computes it, and a total of 0 makes the page label blank.
     */
    protected int pageCount=0;

    @Override
    public void onRequestPermissionsResult(final int requestCode, final String[] permissions, final int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);

        Log.d(TAG,"onRequestPermissionsResult requestCode: "+ String.valueOf(requestCode));

        // Code 3 matches the code passed to Utility in requestWriteExternalStoragePermissions, and
        // any other code is ignored here.
        switch(requestCode) {
            // storage permission request
            case 3: {
                // If request is cancelled, the result arrays are empty.
                if (grantResults.length > 0
                    && grantResults[0] == PackageManager.PERMISSION_GRANTED) {

                    init();
                } else {
                    // A denial or an empty result closes the screen without ever calling init().
                    finish();
                }
            }
        }
    }

    /**
     * Each find helper looks its id up in the current content view, so it must run after
     * setContentView or it returns null.
     */
    protected WikidueHorizontalScrollView findItemHorizontalScrollView() {
        return findViewById(R.id.item_horizontalscrollview_layout);
    }

    protected LinearLayout findItemLinearLayout() {
        return findViewById(R.id.item_linearlayout);
    }

    protected RelativeLayout findBackButtonRelativeLayout(){
        return findViewById(R.id.back_button_layout);
    }

    protected WikidueTextView findPageTextView() {
        return findViewById(R.id.page_textview_layout);
    }

    /**
     * One-level breadcrumb: only the symbol and the sub view are shown; the subsub view is fetched
     * but left untouched.
     */
    protected void initCourseTitleBar(){
        WikidueTextView titleSymbolTextView = findViewById(R.id.title_bar_title_symbol_wikiduetextview);
        WikidueTextView titleSubTextView = findViewById(R.id.title_bar_title_sub_wikiduetextview);
        WikidueTextView titleSubSubTextView = findViewById(R.id.title_bar_title_subsub_wikiduetextview);

        titleSymbolTextView.setVisibility(View.VISIBLE);
        titleSubTextView.setVisibility(View.VISIBLE);
        titleSubTextView.setText(getTitle());
    }

    /**
     * Two-level breadcrumb: the fixed category title, then this activity's title.
     */
    protected void initCourseListTitleBar(){
        WikidueTextView titleSymbolTextView = findViewById(R.id.title_bar_title_symbol_wikiduetextview);
        WikidueTextView titleSubTextView = findViewById(R.id.title_bar_title_sub_wikiduetextview);
        WikidueTextView titleSymbolSubTextView = findViewById(R.id.title_bar_title_symbolsub_wikiduetextview);
        WikidueTextView titleSubSubTextView = findViewById(R.id.title_bar_title_subsub_wikiduetextview);

        titleSymbolTextView.setVisibility(View.VISIBLE);
        titleSubTextView.setVisibility(View.VISIBLE);
        titleSymbolSubTextView.setVisibility(View.VISIBLE);
        titleSubSubTextView.setVisibility(View.VISIBLE);
        titleSubTextView.setText(R.string.course_category_activity_title);
        titleSubSubTextView.setText(getTitle());
    }

    /**
     * Three-level breadcrumb: category title, course list title, then this activity's title.
     */
    protected void initCoursePlayListTitleBar(){
        WikidueTextView titleSymbolTextView = findViewById(R.id.title_bar_title_symbol_wikiduetextview);
        WikidueTextView titleSubTextView = findViewById(R.id.title_bar_title_sub_wikiduetextview);
        WikidueTextView titleSymbolSubTextView = findViewById(R.id.title_bar_title_symbolsub_wikiduetextview);
        WikidueTextView titleSubSubTextView = findViewById(R.id.title_bar_title_subsub_wikiduetextview);
        WikidueTextView titleSymbolSubSubTextView = findViewById(R.id.title_bar_title_symbolsubsub_wikiduetextview);
        WikidueTextView titleSubSub2TextView = findViewById(R.id.title_bar_title_subsub2_wikiduetextview);

        titleSymbolTextView.setVisibility(View.VISIBLE);
        titleSubTextView.setVisibility(View.VISIBLE);
        titleSymbolSubTextView.setVisibility(View.VISIBLE);
        titleSubSubTextView.setVisibility(View.VISIBLE);
        titleSymbolSubSubTextView.setVisibility(View.VISIBLE);
        titleSubSub2TextView.setVisibility(View.VISIBLE);
        titleSubTextView.setText(R.string.course_category_activity_title);
        titleSubSubTextView.setText(R.string.course_list_activity_title);
        titleSubSub2TextView.setText(getTitle());
    }

    /**
     * A false result means the answer comes later through onRequestPermissionsResult with code 3.
     */
    protected void requestWriteExternalStoragePermissions(){
        // Request write external storage permission
        if(Utility.requestWriteExternalStoragePermissions(CourseBaseActivity.this,3)){
            init();
        }
    }


    /**
     * Empty hook that subclasses override to load their data and build their rows.
     */
    protected void init(){}
}
