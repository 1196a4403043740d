/*
 * Builds a horizontal row of course items from the CourseProfile extra, one view per CourseFile
 * showing its description and its icon from the SD card icon folder, and keeps a page label in
 * step with the selected item. Selection lives on the views' own selected flags, while
 * selectedIndex records which item the keys move from. D-pad right and left walk the row with
 * wrap-around, up and down switch between the row and the back button, and center acts as a click.
 * Clicking an item, by touch or by the center key, opens CoursePlayListActivity for that file.
 */
package com.valtetro.ets.wikidue.course;

import android.content.Context;
import android.content.Intent;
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

import com.valtetro.ets.wikidue.R;
import com.valtetro.ets.wikidue.data.CourseFile;
import com.valtetro.ets.wikidue.data.CourseProfile;
import com.valtetro.ets.wikidue.ui.WikidueTextView;
import com.valtetro.ets.wikidue.utility.LogUtils;
import com.valtetro.ets.wikidue.utility.ServiceConstants;
import com.valtetro.ets.wikidue.utility.Utility;

import java.io.File;
import java.util.ArrayList;

// List the files (sub courses) of the course chosen in CourseCategoryActivity
public class CourseListActivity extends CourseBaseActivity {
    /**
     * Shows the CourseFiles of one CourseProfile, four a page, and opens the playlist of the
     * chosen one.
     */
    private final String TAG = "CourseListActivity";
    /**
     * Read from the intent in onCreate; when the extra is absent it stays null and init builds no
     * items.
     */
    private CourseProfile courseProfile;
    /**
     * Item view i in the row stands for courseFilesList.get(i), and the click handlers index into
     * this list by that position.
     */
    private ArrayList<CourseFile> courseFilesList = new ArrayList<CourseFile>();

    /**
     * Kept in a field so the visibility listener can re-apply the flags on the same view.
     */
    private View decorView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // full screen immersive mode
        decorView = this.getWindow().getDecorView();
        // Hide both the navigation bar and the status bar.
        decorView.setSystemUiVisibility(
            View.SYSTEM_UI_FLAG_FULLSCREEN
                | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION // hide nav bar
                | View.SYSTEM_UI_FLAG_LOW_PROFILE
                | View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY
                | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION // hide navigation bar
                | View.SYSTEM_UI_FLAG_LAYOUT_STABLE
                | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
        );

        // Hide the system bars again whenever they become visible.
        decorView.setOnSystemUiVisibilityChangeListener(new View.OnSystemUiVisibilityChangeListener() {
            @Override
            public void onSystemUiVisibilityChange(int visibility) {
                // The fullscreen bit is cleared when the system bars come back, for example after
                // a swipe from the screen edge, and the flags are then set again.
                if ((visibility & View.SYSTEM_UI_FLAG_FULLSCREEN) == 0) {
                    decorView.setSystemUiVisibility(
                        View.SYSTEM_UI_FLAG_FULLSCREEN
                            | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION
                            | View.SYSTEM_UI_FLAG_LOW_PROFILE
                            | View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY
                            | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION
                            | View.SYSTEM_UI_FLAG_LAYOUT_STABLE
                            | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN);
                }
            }
        });

        // The layout is set first so the find calls below can locate their views.
        setContentView(R.layout.activity_course_list);
        initCourseListTitleBar();
        itemHorizontalScrollView = findItemHorizontalScrollView();
        itemLinearLayout = findItemLinearLayout();
        backButtonRelativeLayout = findBackButtonRelativeLayout();
        pageTextView = findPageTextView();

        // CourseCategoryActivity puts the chosen course as a Serializable extra.
        courseProfile = (CourseProfile) getIntent().getSerializableExtra("courseProfile");

        // init needs both the found views and courseProfile, so it runs after them.
        init();

        // add back button
        backButtonRelativeLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Log.d(TAG, "backButtonRelativeLayout onClick");
                // The center key also reaches this through performClick when the back button is
                // selected.
                finish();
            }
        });
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Saved before selectedIndex moves, so the old item can still be deselected after the
        // index changes.
        int lastSelectedIndex = selectedIndex;
        if (keyCode == KeyEvent.KEYCODE_DPAD_RIGHT) {
            if (backButtonRelativeLayout.isSelected()) {
                backButtonRelativeLayout.setSelected(false);
            } else {
                // With no item selected, the first press only restores the selection at
                // selectedIndex, using 0 when it is -1, meaning no item has been chosen yet.
                if (!isCourseListItemSelected()) {
                    if (selectedIndex == -1) selectedIndex = 0;
                    View selectedView = selectCourseListItem(selectedIndex);
                    smoothScrollToCourseListItem(selectedView);
                } else if (isCourseListItemSelected()) {
                    selectedIndex++;
                    // Wraps past the end: with 5 items, index 4 becomes 5, equal to the child
                    // count, so it goes back to 0.
                    if (selectedIndex == itemLinearLayout.getChildCount()) {
                        selectedIndex = 0;
                    }
                    deselectCourseListItem(lastSelectedIndex);
                    View selectedView = selectCourseListItem(selectedIndex);
                    smoothScrollToCourseListItem(selectedView);
                }
            }
        } else if (keyCode == KeyEvent.KEYCODE_DPAD_LEFT) {
            if (backButtonRelativeLayout.isSelected()) {
                backButtonRelativeLayout.setSelected(false);
            } else {
                if (!isCourseListItemSelected()) {
                    if (selectedIndex == -1) selectedIndex = 0;
                    View selectedView = selectCourseListItem(selectedIndex);
                    smoothScrollToCourseListItem(selectedView);
                } else if (isCourseListItemSelected()) {
                    selectedIndex--;
                    // Wraps before the start: with 5 items, index 0 becomes -1 and goes to 4.
                    if (selectedIndex < 0) {
                        selectedIndex = itemLinearLayout.getChildCount() - 1;
                    }
                    deselectCourseListItem(lastSelectedIndex);
                    View selectedView = selectCourseListItem(selectedIndex);
                    smoothScrollToCourseListItem(selectedView);
                }
            }
        } else if (keyCode == KeyEvent.KEYCODE_DPAD_DOWN || keyCode == KeyEvent.KEYCODE_DPAD_UP) {
            // Up and down act alike: each moves the selection between the back button and the item
            // row.
            if (backButtonRelativeLayout.isSelected()) {
                backButtonRelativeLayout.setSelected(false);
                // Leaving the back button reselects the item chosen last, so the position in the
                // row is kept.
                if (selectedIndex == -1) selectedIndex = 0;
                selectCourseListItem(selectedIndex);
            } else {
                if (!isCourseListItemSelected()) {
                    backButtonRelativeLayout.setSelected(true);
                } else if (isCourseListItemSelected()) {
                    // The item is deselected but selectedIndex is kept, so coming back down
                    // returns to it.
                    deselectCourseListItem(selectedIndex);
                    backButtonRelativeLayout.setSelected(true);
                }
            }
        } else if (keyCode == KeyEvent.KEYCODE_DPAD_CENTER) {
            // Center on the back button runs its click listener; on a selected item it runs that
            // item's click listener.
            if (backButtonRelativeLayout.isSelected()) {
                backButtonRelativeLayout.performClick();
            } else {
                if (isCourseListItemSelected()) {
                    performCourseListItemClick(selectedIndex);
                }
            }
        }

        // Every key, handled here or not, is also passed to the superclass, and its result is
        // returned.
        return super.onKeyDown(keyCode, event);
    }

    @Override
    protected void init() {
        // Without a profile or a file list, courseFilesList stays empty, so no items are built and
        // nothing is selected.
        if (courseProfile != null && courseProfile.getCourseFiles() != null) {
            courseFilesList.addAll(courseProfile.getCourseFiles());
            LogUtils.d(TAG, "course= " + courseProfile.getCourse_name() + ", Permission: " + courseProfile.getCourse_permission());
        }
        LogUtils.d(TAG, "courseFilesList.size = " + courseFilesList.size());

        // Items must exist before the page count is computed and before selectCourseListItem
        // reads the children.
        initCourseListItemLayout();
        calculatePageCount();
        // The label starts on page 1 of pageCount; when pageCount is 0 the text is cleared.
        updatePageTextView(0, pageCount);

        // The first item is selected when the screen opens, so the d-pad works at once and the
        // label matches it.
        if (courseFilesList.size() > 0) {
            if (!isCourseListItemSelected()) {
                if (selectedIndex == -1) selectedIndex = 0;
                View selectedView = selectCourseListItem(selectedIndex);
                smoothScrollToCourseListItem(selectedView);
            }
        }
    }

    private void calculatePageCount() {
        Log.d(TAG, "calculatePageCount");
        // Five files give ceil(5 / 4.0) = ceil(1.25) = 2 pages; with no files pageCount is left as
        // it was.
        if (courseFilesList.size() > 0) {
            // four course items per page
            pageCount = (int) Math.ceil(courseFilesList.size() / 4.0);
        }
        Log.d(TAG, "pageCount: " + String.valueOf(pageCount));
    }

    private void updatePageTextView(int currentIndex, int totalPage) {
        // Item index to page: index 3 gives ceil(4 / 4.0) = 1, index 4 gives ceil(5 / 4.0) = 2.
        int currentPage = (int) Math.ceil((currentIndex + 1) / 4.0);
        pageTextView.setText((totalPage != 0) ? getString(R.string.page_format_title, String.valueOf(currentPage), String.valueOf(totalPage)) : null);
    }

    private void initCourseListItemLayout() {
        // Four or fewer items fit on one page, so the row is centered inside its frame instead of
        // starting at the left.
        if (courseFilesList.size() <= 4) {
            FrameLayout.LayoutParams layoutParams = (FrameLayout.LayoutParams) itemLinearLayout.getLayoutParams();
            layoutParams.gravity = Gravity.CENTER_HORIZONTAL;
        }
        LayoutInflater inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);

        for (int i = 0; i < courseFilesList.size(); i++) {
            // Passing the row as parent with attachToRoot false gives the item LinearLayout params
            // from its XML, which the cast below needs; the view is added to the row at the end of
            // the loop.
            final View courseItemView = inflater.inflate(R.layout.course_list_item_layout, itemLinearLayout, false);
            final int index = i;
            LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) courseItemView.getLayoutParams();
            // Each gap is a single 3 margin, as in CourseCategoryActivity.
            if (i == 0)
                layoutParams.setMarginEnd(3);
            else if (i == courseFilesList.size() - 1) {
                // The first item gets only an end margin, middle items only a start margin, and
                // the last both; a single item takes the i == 0 branch.
                layoutParams.setMarginStart(3);
                layoutParams.setMarginEnd(3);
            } else
                layoutParams.setMarginStart(3);

            WikidueTextView courseNameTextView = courseItemView.findViewById(R.id.course_list_item_layout_main_item_course_name_wikiduetextview);
            ImageView coverImageView = courseItemView.findViewById(R.id.course_list_item_layout_main_item_cover_imageview);
            CourseFile courseFile = courseFilesList.get(i);
            String iconName = courseFile.getFile_icon();
            // The icon is looked up by its file name in the icon folder under the SD card's
            // wikiduebox root.
            Uri uri = Uri.fromFile(new File(ServiceConstants.getSDCardCourseIconPath(getApplicationContext()) + iconName));
            courseNameTextView.setText(courseFile.getFile_desc());
            LogUtils.d(TAG, uri + " , iconName: " + iconName + ", filePath: " + courseFile.getFile_path());
            Utility.loadImage(getApplicationContext(), coverImageView, uri);

            courseItemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Log.d(TAG, "Course Item " + String.valueOf(index) + " courseItemView onClick");
                    // Keeping selectedIndex in step lets the d-pad continue from an item that was
                    // touched.
                    selectedIndex = index;
                    backButtonRelativeLayout.setSelected(false);
                    // Every item and the back button are cleared first, so only this item stays
                    // selected.
                    for (int i = 0; i < itemLinearLayout.getChildCount(); i++)
                        deselectCourseListItem(i);
                    courseItemView.setSelected(true);

                    CourseFile courseFile = courseFilesList.get(index);
                    // The extras carry the icon name, the course's permission and the file path to
                    // CoursePlayListActivity.
                    Intent intent = new Intent(CourseListActivity.this, CoursePlayListActivity.class);
                    intent.putExtra(ServiceConstants.COURSE_ICON_FILE_NAME, courseFile.getFile_icon());
                    intent.putExtra(ServiceConstants.COURSE_PERMISSION, courseProfile.getCourse_permission());
                    intent.putExtra(ServiceConstants.COURSE_CHILD, courseFile.getFile_path());
                    startActivity(intent);
                }
            });

            itemLinearLayout.addView(courseItemView);
        }
    }

    private boolean isCourseListItemSelected() {
        boolean isSelected = false;
        // True as soon as any child is selected; the views' flags, not selectedIndex, decide
        // whether an item counts as selected.
        for (int i = 0; i < itemLinearLayout.getChildCount(); i++) {
            if (itemLinearLayout.getChildAt(i).isSelected()) {
                isSelected = true;
                break;
            }
        }

        return isSelected;
    }

    private View selectCourseListItem(int index) {
        Log.d(TAG, "selectCourseListItem index: " + String.valueOf(index));
        // index must be a valid child position, 0 to getChildCount() - 1.
        View view = itemLinearLayout.getChildAt(index);
        view.setSelected(true);
        return view;
    }

    private void deselectCourseListItem(int index) {
        Log.d(TAG, "deselectCourseListItem index: " + String.valueOf(index));
        View view = itemLinearLayout.getChildAt(index);
        view.setSelected(false);
    }

    private void smoothScrollToCourseListItem(View view) {
        // Scrolls only when the helper reports the item as not fully visible; the page label below
        // is updated either way.
        if (!Utility.isViewFullyVisibleInHorizontalScrollView(itemHorizontalScrollView, view)) {
            // move is the space kept to the left of the item: with a 1200 px scroll view, 200 px
            // items and a start margin of 3, move = 600 - 400 - 15 = 185.
            int move = (int) ((double) itemHorizontalScrollView.getWidth() / 2 - view.getWidth() * 2.0 - ((LinearLayout.LayoutParams) view.getLayoutParams()).getMarginStart() * 5);
            // The first item scrolls to the very start; any other scrolls so its left edge sits
            // move pixels in, e.g. an item at x 1030 with move 185 scrolls to 845.
            itemHorizontalScrollView.smoothScrollTo((selectedIndex == 0) ? 0 : (int) view.getX() - move, 0);
        }

        updatePageTextView(selectedIndex, pageCount);
    }

    private void performCourseListItemClick(int index) {
        // Runs the same click listener as a touch, opening the playlist.
        View view = itemLinearLayout.getChildAt(index);
        view.performClick();
    }
}
