/*
 * Shows the courses the logged-in account may open as a horizontal row of cards, which can be used
 * with D-pad keys or touch. onCreate sets immersive full screen, binds the shared views and calls
 * init(). init() parses the course XML from the course root path and keeps each course whose
 * permission matches an entry in the saved auth string. It then builds one card per kept course,
 * computes pages of four and selects the first card. Key handling moves the selection between
 * cards, wrapping at both ends, and to and from the back button, while scrolling the row and
 * updating the page label. A center press or a tap on a card opens CourseListActivity with that
 * course.
 */
package com.valtetro.ets.wikidue.course;

import android.app.AlertDialog;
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
import android.widget.Toast;

import com.valtetro.ets.wikidue.R;
import com.valtetro.ets.wikidue.data.CourseFile;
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

// Manage all courses that login account has permission
public class CourseCategoryActivity extends CourseBaseActivity {
    private final String TAG="CourseCategoryActivity";
    /**
     * Every parsed course, or null when the file could not be read or parsed.
     */
    private CourseProfile[] courses;
    /**
     * The permitted courses in XML order; index i here is card i in itemLinearLayout and
     * selectedIndex i.
     */
    private ArrayList<CourseProfile> validCoursesList;

    /**
     * Kept in a field so the visibility listener can reapply the flags to the same view.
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
                | View.SYSTEM_UI_FLAG_FULLSCREEN // hide status bar 此設定也會讓ActionBar隱藏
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
                // A cleared fullscreen bit means the system bars came back, so the same flags are
                // set again.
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

        // The layout must be set before the find helpers and init() run, or their lookups return
        // null.
        setContentView(R.layout.activity_course_category);
        initCourseTitleBar();
        itemHorizontalScrollView=findItemHorizontalScrollView();
        itemLinearLayout =findItemLinearLayout();
        backButtonRelativeLayout=findBackButtonRelativeLayout();
        pageTextView=findPageTextView();

        // init() is called directly here, not through requestWriteExternalStoragePermissions.
        init();

        // add back button
        backButtonRelativeLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }

    /**
     * Returns null for a null stream, for any of the three caught parse exceptions, for a null
     * result, or when objects[0] is not a CourseProfile[]; objects[1] and objects[2] are only
     * logged.
     */
    private CourseProfile[] getCourseList(InputStream in) {
        if(in==null) return null;

        try {
            SimpleXMLParser parser=new SimpleXMLParser(new CourseXMLParsingHandler());
            Object[] objects = parser.getData(in);

            if(objects!=null) {
                if(objects[0] instanceof CourseProfile[]) {
                    Log.d(TAG,"getCourseList: courseVersion == "+objects[1]);
                    Log.d(TAG,"getCourseList: apkVersion == "+objects[2]);
                    return ((CourseProfile[])objects[0]);
                }
            }

        }catch (SAXException ex){
            Log.d(TAG,""+ex);
            System.out.println("SAXException");
            ex.printStackTrace();
        }catch (IOException ex){
            Log.d(TAG,""+ex);
            System.out.println("IOException");
            ex.printStackTrace();
        }catch (ParserConfigurationException ex){
            Log.d(TAG,""+ex);
            System.out.println("ParserConfigurationException");
            ex.printStackTrace();
        }

        return null;
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // The old index is saved so the previous card can be deselected after selectedIndex moves.
        int lastSelectedIndex= selectedIndex;
        // When the back button is selected, RIGHT only clears it and selects no card. When no card
        // is selected, the first press selects the current card, or card 0, without moving. Later
        // presses advance with wrap: with 5 cards, index 4 becomes 5, which equals the child
        // count, so it resets to 0.
        if (keyCode == KeyEvent.KEYCODE_DPAD_RIGHT){
            if(backButtonRelativeLayout.isSelected()){
                backButtonRelativeLayout.setSelected(false);
            }else {
                if(!isCategoryItemSelected()){
                    if(selectedIndex==-1) selectedIndex=0;
                    View selectedView=selectCategoryItem(selectedIndex);
                    smoothScrollToCategoryListItem(selectedView);
                }else if(isCategoryItemSelected()){
                    selectedIndex++;
                    if(selectedIndex==itemLinearLayout.getChildCount()) {
                        selectedIndex=0;
                    }
                    deselectCategoryItem(lastSelectedIndex);
                    View selectedView=selectCategoryItem(selectedIndex);
                    smoothScrollToCategoryListItem(selectedView);
                }
            }
        }else if (keyCode == KeyEvent.KEYCODE_DPAD_LEFT) {
            if(backButtonRelativeLayout.isSelected()){
                backButtonRelativeLayout.setSelected(false);
            }else {
                if(!isCategoryItemSelected()){
                    if(selectedIndex==-1) selectedIndex=0;
                    View selectedView=selectCategoryItem(selectedIndex);
                    smoothScrollToCategoryListItem(selectedView);
                }else if(isCategoryItemSelected()){
                    selectedIndex--;
                    // Left wraps the other way: with 5 cards, index 0 becomes -1 and is reset to
                    // 4.
                    if(selectedIndex<0) {
                        selectedIndex=itemLinearLayout.getChildCount()-1;
                    }
                    deselectCategoryItem(lastSelectedIndex);
                    View selectedView=selectCategoryItem(selectedIndex);
                    smoothScrollToCategoryListItem(selectedView);
                }
            }
        } else if (keyCode == KeyEvent.KEYCODE_DPAD_DOWN) {
            // DOWN and UP act the same way: they toggle between the back button and the card row.
            // Leaving the row deselects the card but keeps selectedIndex, so coming back reselects
            // the same card.
            if(backButtonRelativeLayout.isSelected()){
                backButtonRelativeLayout.setSelected(false);
                if(selectedIndex==-1) selectedIndex=0;
                selectCategoryItem(selectedIndex);
            }else {
                if(!isCategoryItemSelected()){
                    backButtonRelativeLayout.setSelected(true);
                }else if(isCategoryItemSelected()){
                    deselectCategoryItem(selectedIndex);
                    backButtonRelativeLayout.setSelected(true);
                }
            }
        } else if (keyCode == KeyEvent.KEYCODE_DPAD_UP) {
            if(backButtonRelativeLayout.isSelected()){
                backButtonRelativeLayout.setSelected(false);
                if(selectedIndex==-1) selectedIndex=0;
                selectCategoryItem(selectedIndex);
            }else {
                if(!isCategoryItemSelected()){
                    backButtonRelativeLayout.setSelected(true);
                }else if(isCategoryItemSelected()){
                    deselectCategoryItem(selectedIndex);
                    backButtonRelativeLayout.setSelected(true);
                }
            }
        }  else if (keyCode == KeyEvent.KEYCODE_DPAD_CENTER) {
            // Center clicks the back button, which finishes the activity, or the selected card; it
            // does nothing when neither is selected.
            if(backButtonRelativeLayout.isSelected()){
                backButtonRelativeLayout.performClick();
            }else {
                if(isCategoryItemSelected()){
                    performCategoryItemClick(selectedIndex);
                }
            }
        }

        // Every key, handled or not, still goes to the default handling, so BACK and other keys
        // keep their usual behaviour.
        return super.onKeyDown(keyCode, event);
    }

    @Override
    protected void init(){
        // read courses xml
        try {
            LogUtils.d(TAG,"parse course xml, path is "+ ServiceConstants.getSDCardCourseRootPath(getApplicationContext()) +ServiceConstants.COURSE_XML);
            // The file path is the course root path concatenated with COURSE_XML; a missing file
            // throws FileNotFoundException, which is caught below.
            InputStream is= new FileInputStream(ServiceConstants.getSDCardCourseRootPath(getApplicationContext()) +ServiceConstants.COURSE_XML);
            courses = getCourseList(is);
            is.close();
            if(courses==null) {
                Toast.makeText(this, R.string.can_not_get_course_data, Toast.LENGTH_LONG).show();
            }
        }catch (IOException ex){
            ex.printStackTrace();
            Toast.makeText(this, R.string.can_not_get_course_data, Toast.LENGTH_LONG).show();
        }

        // A new list is made on every init() call; existing cards in itemLinearLayout are not
        // removed.
        validCoursesList=new ArrayList<CourseProfile>();

        // filter all correct permission courses when entering activity
        String auth =SharedPreferencesUtils.getString(CourseCategoryActivity.this, ServiceConstants.LOGIN_COURSES_AUTH);
        // Example: auth "A;B" splits into ["A","B"], so a course with permission "B" is kept. A
        // course matching two equal entries is added once per match.
        String[] auths=auth.split(";");
        if(courses!=null){
            for (CourseProfile course:courses) {
                String course_permission=course.getCourse_permission();
                for(int j=0;j<auths.length;j++){
                    String p=auths[j];
                    if(course_permission.equals(p))
                        validCoursesList.add(course);
                }

                // log every course and its files
                Log.d(TAG,"init: course= "+course.getCourse_name()+", Permission: "+course.getCourse_permission()+" ,Expire: "+course.getExpire());
                for (CourseFile file:course.getCourseFiles()) {
                    LogUtils.d(TAG,"file getFile_desc=== " + file.getFile_desc());
                }
            }
            LogUtils.d(TAG,"courses.length = "+courses.length+"");
            LogUtils.d(TAG,"validCoursesList.size = "+validCoursesList.size()+"");

            // Cards are built before the page count, and the label starts at index 0, i.e. page 1.
            initCategoryItemLayout();
            calculatePageCount();
            updatePageTextView(0,pageCount);

            // With no permitted course, the row stays empty, pageCount stays 0 so the label is
            // blank, and a dialog explains the lack of permission.
            if(validCoursesList.size()>0) {
                if (!isCategoryItemSelected()) {
                    if(selectedIndex==-1) selectedIndex=0;
                    View selectedView = selectCategoryItem(selectedIndex);
                    smoothScrollToCategoryListItem(selectedView);
                }
            }else{
                new AlertDialog.Builder(this)
                    .setIcon(R.mipmap.icon)
                    .setTitle(R.string.course_category_activity_title)
                    .setMessage(R.string.no_permission_course_confirm_from_admini)
                    .setPositiveButton(R.string.confirm, null)
                    .show();
            }

        }
    }

    /**
     * Example: 5 courses gives ceil(5 / 4.0) = ceil(1.25) = 2 pages. An empty list leaves
     * pageCount unchanged.
     */
    private void calculatePageCount(){
        Log.d(TAG,"calculatePageCount");
        if(validCoursesList.size()>0) {
            // four category items per page
            pageCount= (int)Math.ceil(validCoursesList.size() / 4.0);
        }
        Log.d(TAG,"pageCount: "+String.valueOf(pageCount));
    }

    private void updatePageTextView(int currentIndex,int totalPage){
        // Index 0 to 3 gives page 1 and index 4 gives page 2, since ceil(5 / 4.0) = 2. A total of
        // 0 clears the text.
        int currentPage= (int)Math.ceil((currentIndex+1) / 4.0);
        pageTextView.setText((totalPage != 0) ? getString(R.string.page_format_title, String.valueOf(currentPage), String.valueOf(totalPage)) : null);
    }

    private void initCategoryItemLayout(){
        boolean isCourseIconAssetsLost = false;

        // Four or fewer cards are centred; the cast requires the row's parent to be a FrameLayout.
        if(validCoursesList.size()<= 4){
            FrameLayout.LayoutParams layoutParams=(FrameLayout.LayoutParams)itemLinearLayout.getLayoutParams();
            layoutParams.gravity= Gravity.CENTER_HORIZONTAL;
        }
        LayoutInflater inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);

        for(int i=0;i<validCoursesList.size();i++){
            // Inflating with the row as parent but not attached yields LinearLayout params that
            // can be adjusted before addView.
            final View categoryItemView = inflater.inflate(R.layout.course_category_item_layout, itemLinearLayout, false);
            final int index=i;
            LinearLayout.LayoutParams layoutParams=(LinearLayout.LayoutParams)categoryItemView.getLayoutParams();
            // The first card gets an end margin of 3, middle cards a start margin of 3, and the
            // last card both. A single card matches i==0, so it gets only the end margin.
            if(i==0)
                layoutParams.setMarginEnd(3);
            else if(i==validCoursesList.size()-1){
                layoutParams.setMarginStart(3);
                layoutParams.setMarginEnd(3);
            }
            else
                layoutParams.setMarginStart(3);

            WikidueTextView categoryNameTextView=categoryItemView.findViewById(R.id.course_category_item_layout_main_item_category_name_wikiduetextview);
            ImageView coverImageView=categoryItemView.findViewById(R.id.course_category_item_layout_main_item_cover_imageview);
            String coursePermission=validCoursesList.get(i).getCourse_permission();
            String iconName=validCoursesList.get(i).getCourse_icon();
            File courseFolder = new File(ServiceConstants.getSDCardCourseRootPath(getApplicationContext()) + coursePermission);
            File iconFile = new File(ServiceConstants.getSDCardCourseIconPath(getApplicationContext()) +iconName);

            // A missing course folder or icon file sets the flag. The image load is still
            // attempted, and one dialog is shown after the loop.
            if (!courseFolder.exists() || !iconFile.exists())
                isCourseIconAssetsLost = true;

            Uri uri = Uri.fromFile(iconFile);
            categoryNameTextView.setText(validCoursesList.get(i).getCourse_name());
            LogUtils.d(TAG,uri+" , iconName: "+iconName+", coursePermission: "+coursePermission);
            Utility.loadImage(getApplicationContext(),coverImageView,uri);

            categoryItemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Log.d(TAG,"Category Item "+String.valueOf(index)+" categoryItemView onClick");
                    // A tap syncs the key state: it sets selectedIndex, clears the back button and
                    // every card, and selects this card before opening the course list. index is a
                    // final copy of i for use in this listener.
                    selectedIndex=index;
                    backButtonRelativeLayout.setSelected(false);
                    for(int i=0;i<itemLinearLayout.getChildCount();i++)
                        deselectCategoryItem(i);
                    categoryItemView.setSelected(true);

                    CourseProfile courseProfile=validCoursesList.get(index);
                    Intent intent = new Intent(CourseCategoryActivity.this, CourseListActivity.class);
                    // The full CourseProfile travels as an extra under the key "courseProfile".
                    intent.putExtra("courseProfile",courseProfile);
                    startActivity(intent);
                }
            });

            itemLinearLayout.addView(categoryItemView);
        }

        if(isCourseIconAssetsLost){
            new AlertDialog.Builder(this)
                .setIcon(R.mipmap.icon)
                .setTitle(R.string.course_category_activity_title)
                .setMessage(R.string.course_lack_msg)
                .setPositiveButton(R.string.confirm, null)
                .show();
        }
    }

    /**
     * True as soon as any card is selected, and false for an empty row.
     */
    private boolean isCategoryItemSelected(){
        boolean isSelected=false;
        for(int i=0;i<itemLinearLayout.getChildCount();i++){
            if(itemLinearLayout.getChildAt(i).isSelected()){
                isSelected=true;
                break;
            }
        }

        return isSelected;
    }

    private View selectCategoryItem(int index){
        Log.d(TAG,"selectCategoryItem index: "+String.valueOf(index));
        // An empty row has no child to select, and null is returned.
        View view=itemLinearLayout.getChildAt(index);
        if(view!=null) view.setSelected(true);
        return view;
    }

    /**
     * index must be between 0 and the child count minus 1, because getChildAt returns null outside
     * that range and setSelected is then called on null.
     */
    private void deselectCategoryItem(int index){
        Log.d(TAG,"deselectCategoryItem index: "+String.valueOf(index));
        View view=itemLinearLayout.getChildAt(index);
        view.setSelected(false);
    }

    private void smoothScrollToCategoryListItem(View view){
        // Scroll only when there is an item and it is partly off screen.
        if(view!=null && !Utility.isViewFullyVisibleInHorizontalScrollView(itemHorizontalScrollView,view)) {
            // Example: a row width of 1000, a card width of 200 and a start margin of 3 give 500 -
            // 400 - 15 = 85, so the row scrolls to the card's x minus 85. Index 0 always scrolls
            // to 0.
            int move= (int) ((double)itemHorizontalScrollView.getWidth() / 2 - view.getWidth() *2.0 - ((LinearLayout.LayoutParams) view.getLayoutParams()).getMarginStart()*5);
            itemHorizontalScrollView.smoothScrollTo((selectedIndex==0) ? 0 : (int) view.getX() - move,0);
        }

        // The page label is updated even when no scroll was needed.
        updatePageTextView(selectedIndex,pageCount);
    }

    /**
     * Same index rule as deselectCategoryItem. The click runs the listener that opens
     * CourseListActivity.
     */
    private void performCategoryItemClick(int index){
        View view=itemLinearLayout.getChildAt(index);
        view.performClick();
    }
}
