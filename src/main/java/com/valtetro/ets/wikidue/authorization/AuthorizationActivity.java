/*
 * Shows a full-screen horizontal row with one item for each course whose permission appears in the
 * stored authorization list, giving its name, icon and expiry date; the D-pad moves between these
 * items and a back button. onCreate hides the system bars, finds the inherited views and then
 * calls init. init reads semicolon-separated permission and end-time strings from shared
 * preferences, parses the course XML into CourseProfile entries, pairs the two, builds the item
 * views and counts pages of four. Key handling and item clicks share the inherited selectedIndex
 * and the selected flags of the back button and the items.
 */
package com.valtetro.ets.wikidue.authorization;

import android.app.AlertDialog;
import android.content.Context;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.valtetro.ets.wikidue.R;
import com.valtetro.ets.wikidue.course.CourseBaseActivity;
import com.valtetro.ets.wikidue.data.CourseProfile;
import com.valtetro.ets.wikidue.parser.CourseXMLParsingHandler;
import com.valtetro.ets.wikidue.parser.SimpleXMLParser;
import com.valtetro.ets.wikidue.ui.WikidueTextView;
import com.valtetro.ets.wikidue.utility.LogUtils;
import com.valtetro.ets.wikidue.utility.ServiceConstants;
import com.valtetro.ets.wikidue.utility.SharedPreferencesUtils;
import com.valtetro.ets.wikidue.utility.Utility;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;

import javax.xml.parsers.ParserConfigurationException;

import org.xml.sax.SAXException;

public class AuthorizationActivity extends CourseBaseActivity {

    private final String TAG = AuthorizationActivity.class.getSimpleName();

    /**
     * Each entry is {permission id, end time}, added in course-XML order for every stored
     * permission that equals a course's permission, so a permission listed twice in preferences
     * gives two entries.
     */
    private ArrayList<String[]> coursesAuthInfo;

    /**
     * Holds the permission ids and the end times as semicolon-separated lists; index j in one list
     * belongs with index j in the other.
     */
    private String strCourseAuth;
    private String strCoursesEndTime;
    /**
     * Stays null when the XML file cannot be opened or parsed, and init then shows a toast.
     */
    private CourseProfile[] courses;
    private View decorView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // These are immersive flags that hide the navigation and status bars while letting content
        // lay out beneath them.
        int uiOptions = View.SYSTEM_UI_FLAG_LOW_PROFILE
                | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION
                | View.SYSTEM_UI_FLAG_FULLSCREEN
                | View.SYSTEM_UI_FLAG_LAYOUT_STABLE
                | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION
                | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
                | View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY;
        decorView = getWindow().getDecorView();
        decorView.setSystemUiVisibility(uiOptions);
        decorView.setOnSystemUiVisibilityChangeListener(new View.OnSystemUiVisibilityChangeListener() {
            @Override
            public void onSystemUiVisibilityChange(int i) {
                // When the reported flags lack the fullscreen bit, the bars have come back, so the
                // same flags are set again to hide them.
                if ((i & View.SYSTEM_UI_FLAG_FULLSCREEN) == 0) {
                    decorView.setSystemUiVisibility(uiOptions);
                }
            }
        });
        setContentView(R.layout.authorization_info_list);

        initCourseTitleBar();

        // These lookups have to run before init(), because init adds children to itemLinearLayout
        // and writes to pageTextView.
        itemHorizontalScrollView = findItemHorizontalScrollView();
        itemLinearLayout = findItemLinearLayout();
        backButtonRelativeLayout = findBackButtonRelativeLayout();
        pageTextView = findPageTextView();

        init();

        backButtonRelativeLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Log.d(TAG, "backButtonRelativeLayout onClick");
                finish();
            }
        });
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Only the list is emptied here and the item views stay in the layout; the list is filled
        // again only when init runs, which happens from onCreate.
        coursesAuthInfo.clear();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {

        // The old index is kept so that the item it points to can be deselected after
        // selectedIndex has moved.
        int previousSelectedIndex = selectedIndex;

        // Right first drops the back button's selection if it has it. When no item is selected, it
        // selects the current item, or the first item if there is none yet. Otherwise it moves one
        // item right.
        if (keyCode == KeyEvent.KEYCODE_DPAD_RIGHT) {
            if (backButtonRelativeLayout.isSelected()) {
                backButtonRelativeLayout.setSelected(false);
            } else {
                if (!isCategoryItemSelected()) {
                    if (selectedIndex == -1) {
                        selectedIndex = 0;
                    }
                    smoothScrollToCategoryListItem(selectCategoryItem(selectedIndex));
                } else if (isCategoryItemSelected()) {
                    selectedIndex++;
                    // Moving past the last item wraps to the first; with 5 items, index 4 becomes
                    // 5 and then 0.
                    if (selectedIndex == itemLinearLayout.getChildCount()) {
                        selectedIndex = 0;
                    }
                    deselectCategoryItem(previousSelectedIndex);
                    smoothScrollToCategoryListItem(selectCategoryItem(selectedIndex));
                }
            }
        } else if (keyCode == KeyEvent.KEYCODE_DPAD_LEFT) {
            if (backButtonRelativeLayout.isSelected()) {
                backButtonRelativeLayout.setSelected(false);
            } else {
                if (!isCategoryItemSelected()) {
                    if (selectedIndex == -1) {
                        selectedIndex = 0;
                    }
                    smoothScrollToCategoryListItem(selectCategoryItem(selectedIndex));
                } else if (isCategoryItemSelected()) {
                    // Moving left from index 0 gives -1, which wraps to the last child, for
                    // example 4 when there are 5 items.
                    selectedIndex--;
                    if (selectedIndex < 0) {
                        selectedIndex = itemLinearLayout.getChildCount() - 1;
                    }
                    deselectCategoryItem(previousSelectedIndex);
                    smoothScrollToCategoryListItem(selectCategoryItem(selectedIndex));
                }
            }
        } else if (keyCode == KeyEvent.KEYCODE_DPAD_DOWN) {
            // Down and Up do the same thing: they move the selection between the back button and
            // the current item, and clear the flag on one before setting it on the other.
            if (backButtonRelativeLayout.isSelected()) {
                backButtonRelativeLayout.setSelected(false);
                if (selectedIndex == -1) {
                    selectedIndex = 0;
                }
                selectCategoryItem(selectedIndex);
            } else {
                if (!isCategoryItemSelected()) {
                    backButtonRelativeLayout.setSelected(true);
                } else if (isCategoryItemSelected()) {
                    deselectCategoryItem(selectedIndex);
                    backButtonRelativeLayout.setSelected(true);
                }
            }
        } else if (keyCode == KeyEvent.KEYCODE_DPAD_UP) {
            if (backButtonRelativeLayout.isSelected()) {
                backButtonRelativeLayout.setSelected(false);
                if (selectedIndex == -1) {
                    selectedIndex = 0;
                }
                selectCategoryItem(selectedIndex);
            } else {
                if (!isCategoryItemSelected()) {
                    backButtonRelativeLayout.setSelected(true);
                } else if (isCategoryItemSelected()) {
                    deselectCategoryItem(selectedIndex);
                    backButtonRelativeLayout.setSelected(true);
                }
            }
        } else if (keyCode == KeyEvent.KEYCODE_DPAD_CENTER) {
            // Center clicks the back button, which finishes the activity, or it clicks the
            // selected item and runs that item's click listener.
            if (backButtonRelativeLayout.isSelected()) {
                backButtonRelativeLayout.performClick();
            } else if (isCategoryItemSelected()) {
                performCategoryItemClick(selectedIndex);
            }
        } else {
            if (keyCode == KeyEvent.KEYCODE_BACK) {
                return super.onKeyDown(keyCode, event);
            }
        }

        // Every key, whether it was handled above or not, is also passed on to the superclass.
        return super.onKeyDown(keyCode, event);
    }

    @Override
    protected void init() {
        coursesAuthInfo = new ArrayList<>();

        // Both values are split on ';' below, and endTime is indexed with the same j as authInfo,
        // so it needs at least as many entries as any matched position.
        strCourseAuth = SharedPreferencesUtils.getString(this, ServiceConstants.LOGIN_COURSES_AUTH);
        strCoursesEndTime = SharedPreferencesUtils.getString(this, ServiceConstants.LOGIN_COURSES_END_TIME);
        InputStream is = null;

        try {
            LogUtils.d(TAG, "parse course xml, path is " + ServiceConstants.getSDCardCourseRootPath(getApplicationContext()) + ServiceConstants.COURSE_XML);
            is = new FileInputStream(ServiceConstants.getSDCardCourseRootPath(getApplicationContext()) + ServiceConstants.COURSE_XML);
            // getCourseList returns null on any parse failure or unexpected result, and that null
            // leads to the toast below.
            courses = getCourseList(is);
            is.close();
            if (courses != null) {
                LogUtils.d(TAG, courses.length + "");
                for (CourseProfile course : courses) {
                    Log.d(TAG, "init: course name= " + course.getCourse_name() + " " + course.getCourse_permission());
                }
            } else {
                Toast.makeText(this, R.string.can_not_get_course_data, Toast.LENGTH_LONG).show();
            }
        } catch (IOException e) {
            e.printStackTrace();
            Toast.makeText(this, R.string.can_not_get_course_data,
                    Toast.LENGTH_LONG).show();
        }

        String[] authInfo = strCourseAuth.split(";");
        String[] endTime = strCoursesEndTime.split(";");

        if (courses != null) {
            // Example: courses with permissions A and B, stored permissions "B;A" and end times
            // "t1;t2" give [A, t2] followed by [B, t1].
            for (int i = 0; i < courses.length; i++) {

                for (int j = 0; j < authInfo.length; j++) {
                    if (courses[i].getCourse_permission().equals(authInfo[j])) {
                        coursesAuthInfo.add(new String[]{authInfo[j], endTime[j]});
                    }
                }
            }
        }
        if (coursesAuthInfo != null) {
            for (int i = 0; i < coursesAuthInfo.size(); i++) {
                LogUtils.d(TAG, "show courses Auth: " + coursesAuthInfo.get(i)[0] + " / " + coursesAuthInfo.get(i)[1]);
            }
            // Views are built first so the page text and the default selection have children to
            // work on.
            initCategoryItemLayout();
            calculatePageCount();
            // Index 0 makes the label read page 1 of pageCount.
            updatePageTextView(0, pageCount);

            // With at least one item, the first item is selected and scrolled into view; with
            // none, a dialog says no course is authorized.
            if (coursesAuthInfo.size() > 0) {
                // Select the first category item by default
                if (!isCategoryItemSelected()) {
                    if (selectedIndex == -1) {
                        selectedIndex = 0;
                    }
                    smoothScrollToCategoryListItem(selectCategoryItem(selectedIndex));
                }
            } else {
                new AlertDialog.Builder(this)
                        .setIcon(R.mipmap.icon)
                        .setTitle(R.string.authorization_title)
                        .setMessage(R.string.no_permission_course_confirm_from_admini)
                        .setPositiveButton(R.string.confirm, null)
                        .show();
            }
        }
    }

    /**
     * The parser returns an Object array whose first element has to be a CourseProfile[]; any
     * other type, a null result or a parse exception gives null.
     */
    private CourseProfile[] getCourseList(InputStream is) {
        if (is == null) {
            return null;
        }

        try {
            SimpleXMLParser parser = new SimpleXMLParser(new CourseXMLParsingHandler());
            Object[] results = parser.getData(is);
            if (results == null)
                return null;
            else if (results[0] instanceof CourseProfile[]) {
                return (CourseProfile[]) (results[0]);
            }
        } catch (SAXException e) {
            Log.d(TAG, e + "");
            System.out.println("SAXException");
            e.printStackTrace();
        } catch (IOException e) {
            Log.d(TAG, e + "");
            System.out.println("IOException");
            e.printStackTrace();
        } catch (ParserConfigurationException e) {
            Log.d(TAG, e + "");
            System.out.println("ParserConfigurationException");
            e.printStackTrace();
        }
        return null;
    }

    /**
     * Uses four items per page, so 9 entries give ceil(2.25) = 3. When the list is empty,
     * pageCount keeps its earlier value.
     */
    private void calculatePageCount() {
        Log.d(TAG, "calculatePageCount");
        if (coursesAuthInfo.size() > 0) {
            pageCount = (int) Math.ceil(coursesAuthInfo.size() / 4.0);
        }
        Log.d(TAG, "pageCount: " + String.valueOf(pageCount));
    }

    /**
     * The page number comes from the item index: index 5 gives ceil(6 / 4.0) = 2. A size of 0
     * clears the text.
     */
    private void updatePageTextView(int index, int size) {
        int pageNum = (int) Math.ceil((index + 1) / 4.0);
        pageTextView.setText(size != 0 ? getString(R.string.page_format_title, String.valueOf(pageNum), String.valueOf(size))
                : null);
    }

    /**
     * Four items or fewer are centred in the row. The first item gets only an end margin of 3,
     * middle items only a start margin, and the last item both; a single item counts as the first.
     */
    private void initCategoryItemLayout() {
        if (coursesAuthInfo.size() <= 4) {
            ((FrameLayout.LayoutParams) itemLinearLayout.getLayoutParams()).gravity = Gravity.CENTER_HORIZONTAL;
        }
        LayoutInflater inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        for (int i = 0; i < coursesAuthInfo.size(); i++) {
            final int index = i;
            final View categoryListItemLayout = inflater.inflate(R.layout.course_list_item_layout, itemLinearLayout, false);
            LinearLayout.LayoutParams lp = (LinearLayout.LayoutParams) categoryListItemLayout.getLayoutParams();
            if (i == 0) { // First item
                lp.setMarginEnd(3);
            } else if (i == coursesAuthInfo.size() - 1) { // Last item
                lp.setMarginStart(3);
                lp.setMarginEnd(3);
            } else {
                lp.setMarginStart(3);
            }
            final WikidueTextView courseNameWikidueTextView = categoryListItemLayout.findViewById(R.id.course_list_item_layout_main_item_course_name_wikiduetextview);
            final WikidueTextView statusWikidueTextView = categoryListItemLayout.findViewById(R.id.course_list_item_layout_main_item_status_wikiduetextview);
            final ImageView coverImageView = categoryListItemLayout.findViewById(R.id.course_list_item_layout_main_item_cover_imageview);

            FrameLayout statusFrameLayout = categoryListItemLayout.findViewById(R.id.course_list_item_layout_main_item_status_framelayout);
            statusFrameLayout.setVisibility(View.VISIBLE);

            // car.png is the fallback icon for when no course permission matches authId.
            Uri iconUri = Uri.fromFile(new File(ServiceConstants.getSDCardCourseIconPath(getApplicationContext()) + "car.png"));
            String iconName = "car.png";

            String authId = coursesAuthInfo.get(index)[0];
            String endDate = coursesAuthInfo.get(index)[1];
            // Every course is checked, so if several courses share a permission, the last one sets
            // the name and icon.
            for (int j = 0; j < courses.length; j++) {
                if (authId.equals(courses[j].getCourse_permission())) {
                    courseNameWikidueTextView.setText(courses[j].getCourse_name());
                    iconName = courses[j].getCourse_icon();
                    iconUri = Uri.fromFile(new File(ServiceConstants.getSDCardCourseIconPath(getApplicationContext()) + courses[j].getCourse_icon()));
                }
            }
            // Any end time that contains "forever" shows the localized forever text. Any other
            // value has to be at least ten characters long, and only its first ten characters are
            // shown.
            CharSequence formattedEndDate = coursesAuthInfo.get(index)[1].contains("forever") ? getString(R.string.forever) : endDate.substring(0, 10);
            statusWikidueTextView.setText(getString(R.string.expiry_date) + " : " + formattedEndDate.toString());

            LogUtils.d(TAG, iconUri + " , coursePermission " + authId);
            LogUtils.d(TAG, iconUri + " , iconName " + iconName);

            Utility.loadImage(getApplicationContext(), coverImageView, iconUri);

            // A tap moves the selection to this item without scrolling and without updating the
            // page label.
            categoryListItemLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    deselectCategoryItem(selectedIndex);
                    selectedIndex = index;
                    backButtonRelativeLayout.setSelected(false);
                    categoryListItemLayout.setSelected(true);
                }

            });
            itemLinearLayout.addView(categoryListItemLayout);
        }
    }

    /**
     * Does a linear scan that stops at the first child with its selected flag set.
     */
    private boolean isCategoryItemSelected() {
        boolean selected = false;

        for (int i = 0; i < itemLinearLayout.getChildCount(); i++) {
            if (itemLinearLayout.getChildAt(i).isSelected()) {
                selected = true;
                break;
            }
        }
        return selected;
    }

    /**
     * Returns the view so the caller can scroll to it; index has to fall within the current child
     * count.
     */
    private View selectCategoryItem(int index) {
        Log.d(TAG, "selectCategoryItem index: " + String.valueOf(index));
        View view = itemLinearLayout.getChildAt(index);
        view.setSelected(true);
        return view;
    }

    private void deselectCategoryItem(int index) {
        Log.d(TAG, "deselectCategoryItem index: " + String.valueOf(index));
        itemLinearLayout.getChildAt(index).setSelected(false);
    }

    /**
     * Scrolls only when the item is not fully visible, placing it at an offset from the left edge.
     * Example: parent 1000, child 200 and margin 3 give x = 500 - 400 - 15 = 85, so the scroll
     * goes to view.getX() - 85. Index 0 always scrolls to 0. The page label is updated whether or
     * not a scroll happens.
     */
    private void smoothScrollToCategoryListItem(View view) {
        if (!Utility.isViewFullyVisibleInHorizontalScrollView(itemHorizontalScrollView, view)) {
            int parentWidth = itemHorizontalScrollView.getWidth();
            int childWidth = view.getWidth();
            int childMargin = ((LinearLayout.LayoutParams) view.getLayoutParams()).getMarginStart();
            int x = (int) (parentWidth / 2.0 - childWidth * 2.0 - childMargin * 5);

            itemHorizontalScrollView.smoothScrollTo(selectedIndex == 0 ? 0 : (int) view.getX() - x, 0);
        }
        updatePageTextView(selectedIndex, pageCount);
    }

    /**
     * Clicks through the view, so the item's own listener handles the selection.
     */
    private void performCategoryItemClick(int index) {
        View view = itemLinearLayout.getChildAt(index);
        view.performClick();
    }

}
