/*
 * Shows a course's playlist as a horizontal row of item cards that can be driven by touch or by
 * D-pad keys. On creation it builds the playlist XML path from the course root plus the permission
 * and child extras, then decrypts and parses that file into coursePlayListItems. It inflates one
 * card per entry into the inherited item layout. Selection is kept in selectedIndex together with
 * each card's selected state and the back button's selected state; key handling moves between
 * them, wraps at both ends and scrolls the chosen card into view while updating a page counter of
 * four items per page. Clicking a card opens the video, slide or PDF activity for that entry's
 * file.
 */
package com.valtetro.ets.wikidue.course;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.valtetro.ets.wikidue.R;
import com.valtetro.ets.wikidue.data.WiKidueFile;
import com.valtetro.ets.wikidue.data.WiKidueMediaType;
import com.valtetro.ets.wikidue.parser.PlayerListXMLParsingHandler;
import com.valtetro.ets.wikidue.parser.SimpleXMLParser;
import com.valtetro.ets.wikidue.ui.WikidueTextView;
import com.valtetro.ets.wikidue.utility.AESUtils;
import com.valtetro.ets.wikidue.utility.LogUtils;
import com.valtetro.ets.wikidue.utility.ServiceConstants;
import com.valtetro.ets.wikidue.utility.Utility;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;

import javax.xml.parsers.ParserConfigurationException;

import org.xml.sax.SAXException;

public class CoursePlayListActivity extends CourseBaseActivity {
    private static final String TAG = CoursePlayListActivity.class.getSimpleName();

    // system UI
    private View decorView;

    /**
     * Starts as the icon extra, but each pass of the card-building loop overwrites it with that
     * entry's icon, so after layout it holds the last entry's icon.
     */
    private String iconName;
    /**
     * Together with courseChild, this names the folder under the course root that holds both the
     * playlist XML and the media files it lists.
     */
    private String coursePermission;
    private String courseChild;
    private String xmlFilePath;

    /**
     * Filled once by parseList; the position of each entry equals the child index of its card in
     * itemLinearLayout, and page counts and clicks rely on that.
     */
    private ArrayList<WiKidueFile> coursePlayListItems = new ArrayList<WiKidueFile>();
    /**
     * Passed as the mode to every select and click call, and never reassigned in this class, so
     * selection and clicks always go to the main item area of a card.
     */
    private int selectedMode = 0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // system UI
        decorView = getWindow().getDecorView();
        // Immersive sticky hides both the status bar and the navigation bar; uiOptions is captured
        // by the listener below, so it must stay effectively final.
        int uiOptions = View.SYSTEM_UI_FLAG_LAYOUT_STABLE | View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION | View.SYSTEM_UI_FLAG_FULLSCREEN | View.SYSTEM_UI_FLAG_LOW_PROFILE;
        decorView.setSystemUiVisibility(uiOptions);
        decorView.setOnSystemUiVisibilityChangeListener(new
            View.OnSystemUiVisibilityChangeListener() {
                @Override
                public void onSystemUiVisibilityChange(int visibility) {
                    // When the system brings the bars back, the fullscreen bit is cleared, and the
                    // same flags are applied again to re-hide them.
                    if ((visibility & View.SYSTEM_UI_FLAG_FULLSCREEN) == 0)
                        decorView.setSystemUiVisibility(uiOptions);
                }
            });

        setContentView(R.layout.activity_course_play_list);

        Bundle bundle = getIntent().getExtras();
        if (bundle != null) {
            iconName = bundle.getString(ServiceConstants.COURSE_ICON_FILE_NAME, "");
            coursePermission = bundle.getString(ServiceConstants.COURSE_PERMISSION, "");
            courseChild = bundle.getString(ServiceConstants.COURSE_CHILD, "");
        }
        xmlFilePath = ServiceConstants.getSDCardCourseRootPath(this.getApplicationContext())
                + coursePermission + File.separator + courseChild + File.separator + ServiceConstants.PLAYLIST_XML;
        // Views, listeners and init() are set up only when the playlist file exists. Otherwise
        // a toast is shown and the screen closes.
        if (new File(xmlFilePath).exists()) {
            // Parsing must come before init(), because init() sizes the card row and the page
            // count from coursePlayListItems.
            parseList();
            initCoursePlayListTitleBar();
            itemHorizontalScrollView = findItemHorizontalScrollView();
            itemLinearLayout = findItemLinearLayout();
            backButtonRelativeLayout = findBackButtonRelativeLayout();
            pageTextView = findPageTextView();
            backButtonRelativeLayout.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    Log.d(TAG, "backButtonRelativeLayout onClick");
                    finish();
                }
            });
            init();
        }
        else {
            Toast.makeText(this, R.string.playlist_can_not_find, Toast.LENGTH_SHORT).show();
            LogUtils.d(TAG, "xmlFilePath= " + xmlFilePath);
            finish();
        }
    }

    /**
     * Runs after the views are found: it inflates the cards, computes the page count, shows page 1
     * and highlights the first card unless a card is already selected; with an empty list,
     * selectCourseListItem returns null and the scroll step only updates the page text.
     */
    @Override
    protected void init() {
        LogUtils.d(TAG, "init CoursePlayListItemLayout");
        initCoursePlayListItemLayout();
        calculatePageCount();
        updatePageTextView(0, pageCount);
        if (!isCourseListItemSelected()) {// default selection
            if (selectedIndex == -1) { // selection not set yet
                selectedIndex = 0;
            }
            smoothScrollToCourseListItem(selectCourseListItem(selectedIndex, selectedMode));
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // The previous index is kept so the old card can be cleared after selectedIndex moves.
        int lastIndex = selectedIndex;
        if (keyCode == KeyEvent.KEYCODE_DPAD_RIGHT) {
            if (backButtonRelativeLayout.isSelected()) {
                backButtonRelativeLayout.setSelected(false);
            } else if (!isCourseListItemSelected()) { // default selection
                if (selectedIndex == -1) {
                    selectedIndex = 0;
                }
                View view = selectCourseListItem(selectedIndex, selectedMode);
                smoothScrollToCourseListItem(view);
            } else if (isCourseListItemSelected()) {
                ++selectedIndex;
                // Right moves wrap around: with 5 cards, index 4 goes to 5, which equals the child
                // count, so it resets to 0.
                if (selectedIndex == itemLinearLayout.getChildCount()) {
                    selectedIndex = 0;
                }
                deselectCourseListItem(lastIndex);
                View view = selectCourseListItem(selectedIndex, selectedMode);
                smoothScrollToCourseListItem(view);
            }
        } else if (keyCode == KeyEvent.KEYCODE_DPAD_LEFT) {
            if (backButtonRelativeLayout.isSelected()) {
                backButtonRelativeLayout.setSelected(false);
            } else if (!isCourseListItemSelected()) { // default selection
                if (selectedIndex == -1) {
                    selectedIndex = 0;
                }
                View view = selectCourseListItem(selectedIndex, selectedMode);
                smoothScrollToCourseListItem(view);
            } else if (isCourseListItemSelected()) {
                --selectedIndex;
                // Left moves wrap the other way: with 5 cards, index 0 goes to -1 and becomes 4.
                if (selectedIndex < 0) {
                    selectedIndex = itemLinearLayout.getChildCount() - 1;
                }
                deselectCourseListItem(lastIndex);
                View view = selectCourseListItem(selectedIndex, selectedMode);
                smoothScrollToCourseListItem(view);
            }
        } else if (keyCode == KeyEvent.KEYCODE_DPAD_DOWN) {
            // Down toggles focus: from the back button it goes back to the remembered card, and
            // from any card it moves to the back button, clearing that card first.
            if (backButtonRelativeLayout.isSelected()) {
                backButtonRelativeLayout.setSelected(false);
                if (selectedIndex == -1) {
                    selectedIndex = 0;
                }
                selectCourseListItem(selectedIndex, selectedMode);
            } else if (!isCourseListItemSelected()) { // default selection
                backButtonRelativeLayout.setSelected(true);
            } else if (isCourseListItemSelected()) {
                deselectCourseListItem(selectedIndex);
                backButtonRelativeLayout.setSelected(true);
            }
        } else if (keyCode == KeyEvent.KEYCODE_DPAD_UP) {
            // Unlike down, up does nothing when neither the back button nor a card is selected.
            if (backButtonRelativeLayout.isSelected()) {
                backButtonRelativeLayout.setSelected(false);
                if (selectedIndex == -1) {
                    selectedIndex = 0;
                }
                selectCourseListItem(selectedIndex, selectedMode);
            } else if (isCourseListItemSelected()) {
                backButtonRelativeLayout.setSelected(true);
                deselectCourseListItem(selectedIndex);
            }
        } else if (keyCode == KeyEvent.KEYCODE_DPAD_CENTER) {
            if (backButtonRelativeLayout.isSelected()) {
                backButtonRelativeLayout.performClick();
            } else if (isCourseListItemSelected()) {
                performCourseListItemClick(selectedIndex, selectedMode);
            }
        }

        // The event is still passed to the superclass for every key, so default handling such as
        // Back keeps working after the selection changes.
        return super.onKeyDown(keyCode, event);
    }

    /**
     * A card counts as selected only through its main item area's selected state, so this scans
     * every child rather than trusting selectedIndex.
     */
    private boolean isCourseListItemSelected() {
        for (int i = 0; i < itemLinearLayout.getChildCount(); ++i) {
            RelativeLayout mainItemRelativeLayout = itemLinearLayout.getChildAt(i)
                .findViewById(R.id.course_list_item_layout_main_item_relativelayout);
            if (mainItemRelativeLayout.isSelected()) {
                return true;
            }
        }
        return false;
    }

    private boolean isDeleteButtonVisible(int index) {
        View deleteButtonFrameLayout = itemLinearLayout.getChildAt(index)
            .findViewById(R.id.course_list_item_layout_delete_button_framelayout);
        return deleteButtonFrameLayout.getVisibility() == View.VISIBLE;
    }

    /**
     * Returns the card view so the caller can scroll to it; any mode other than 0 leaves the main
     * item unselected.
     */
    private View selectCourseListItem(int index, int mode) {
        Log.d(TAG, "selectCourseListItem index: " + index + " mode: " + mode);
        View v = itemLinearLayout.getChildAt(index);
        // an empty list has no item to select
        if (v == null) {
            return null;
        }
        RelativeLayout mainItemRelativeLayout = v
            .findViewById(R.id.course_list_item_layout_main_item_relativelayout);

        // only mode 0 highlights the main item
        mainItemRelativeLayout.setSelected(mode == 0);

        return v;
    }

    /**
     * No null check here, so index must be a valid child position.
     */
    private void deselectCourseListItem(int index) {
        Log.d(TAG, "deselectCourseListItem index: " + index);
        View v = itemLinearLayout.getChildAt(index);
        RelativeLayout mainItemRelativeLayout = v
            .findViewById(R.id.course_list_item_layout_main_item_relativelayout);
        mainItemRelativeLayout.setSelected(false);
    }

    /**
     * Scrolls only when the card is not already fully visible. Example: scroll view width 1200,
     * card width 200 and start margin 3 give an offset of 600 - 400 - 15 = 185, so a card at x
     * 1000 scrolls to 815. Index 0 always scrolls to the start. The page label is updated even
     * when no scroll happens.
     */
    private void smoothScrollToCourseListItem(View view) {
        if (view != null && !Utility.isViewFullyVisibleInHorizontalScrollView(itemHorizontalScrollView, view)) {
            int horizontalOffset = (int) (itemHorizontalScrollView.getWidth() / 2.0
                        - 2.0 * view.getWidth()
                        - 5 * ((LinearLayout.LayoutParams) view.getLayoutParams()).getMarginStart());
            int horizontalPosition = selectedIndex == 0 ? 0 :
                                    (int) view.getX() - horizontalOffset;
            itemHorizontalScrollView.smoothScrollTo(horizontalPosition, 0);
        }
        updatePageTextView(selectedIndex, pageCount);
    }

    /**
     * Mode picks which area of the card receives a click: 0 the main item, 1 the course button, 2
     * the delete button; any other value does nothing.
     */
    private void performCourseListItemClick(int index, int mode) {
        Log.d(TAG, "performCourseListItemClick index: " + index + " mode: " + mode);

        final View v = itemLinearLayout.getChildAt(index);
        if (mode == 0) { // main item
            View mainItemRelativeLayout =
                v.findViewById(R.id.course_list_item_layout_main_item_relativelayout);
            mainItemRelativeLayout.performClick();
        } else if (mode == 1) { // course button
            View outCourseButtonFrameLayout =
                v.findViewById(R.id.course_list_item_layout_course_button_framelayout);
            outCourseButtonFrameLayout.performClick();
        } else if (mode == 2) { // delete button
            View deleteButtonFrameLayout =
                v.findViewById(R.id.course_list_item_layout_delete_button_framelayout);
            deleteButtonFrameLayout.performClick();
        }
    }

    /**
     * Four cards make a page, so 9 entries give ceil(2.25) = 3 pages; an empty list leaves
     * pageCount unchanged.
     */
    private void calculatePageCount() {
        Log.d(TAG, "calculatePageCount courseListItems.size()= " + coursePlayListItems.size());
        if (coursePlayListItems.size() > 0) {
            pageCount = (int) Math.ceil(coursePlayListItems.size() / 4.0);
        }
        Log.d(TAG, "pageCount: " + pageCount);
    }

    private void updatePageTextView(int selectedIndex, int pageCount) {
        // The page is derived from the zero-based index, so index 5 gives ceil(6 / 4.0) = 2; a
        // page count of 0 clears the label instead.
        int currentPage = (int) Math.ceil((selectedIndex + 1) / 4.0);
        pageTextView.setText(pageCount == 0 ? null :
                             getString(R.string.page_format_title, String.valueOf(currentPage), String.valueOf(pageCount)));
    }

    private void initCoursePlayListItemLayout() {
        final LayoutInflater inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // add playlist items into itemLinearLayout
        for (int i = 0; i < coursePlayListItems.size(); ++i) {
            View view = inflater.inflate(R.layout.course_playlist_item_layout, itemLinearLayout, false);
            final LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) view.getLayoutParams();
            // Margins are 3 pixels. The first card gets only an end margin, the last gets both,
            // and the others get only a start margin; a single card takes the first-card branch.
            if (i == 0) { // first item
                params.setMarginEnd(3);
            } else if (i == coursePlayListItems.size() - 1) { // last item
                params.setMarginStart(3);
                params.setMarginEnd(3);
            } else { // normal item
                params.setMarginStart(3);
            }
            WikidueTextView courseNameTextView = view
                .findViewById(R.id.course_list_item_layout_main_item_course_name_wikiduetextview);
            final RelativeLayout mainItemRelativeLayout = view
                .findViewById(R.id.course_list_item_layout_main_item_relativelayout);
            ImageView coverImageView = view
                .findViewById(R.id.course_list_item_layout_main_item_cover_imageview);
            WikidueTextView courseDescriptionTextView = view
                .findViewById(R.id.course_list_item_layout_main_item_course_description_wikiduetextview);

            // put data into view
            iconName = coursePlayListItems.get(i).getFile_icon();
            // Icons are read from a shared icon folder under the course root, not from the
            // course's permission and child folder.
            String imageUrl = ServiceConstants.getSDCardCourseRootPath(this.getApplicationContext()) +
                            ServiceConstants.ICON_FOLDER + File.separator + iconName;
            Uri imageUri = Uri.fromFile(new File(imageUrl));
            LogUtils.d(TAG, "iconName = " + iconName + " ; " + imageUri);
            Utility.loadImage(this, coverImageView, imageUri);
            courseNameTextView.setText(coursePlayListItems.get(i).getFile_Desc());
            courseDescriptionTextView.setText(coursePlayListItems.get(i).getContent());
            LogUtils.d(TAG, coursePlayListItems.get(i).getFile_Desc());
            // A final copy of the loop index is needed so each listener remembers its own
            // position.
            final int index = i;

            mainItemRelativeLayout.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    // A click, whether by touch or by the D-pad center key, moves keyboard focus
                    // to this card: it drops the back button highlight and clears every card
                    // before selecting this one.
                    selectedIndex = index;
                    backButtonRelativeLayout.setSelected(false);
                    for (int i = 0; i < itemLinearLayout.getChildCount(); ++i) {
                        deselectCourseListItem(i);
                    }
                    mainItemRelativeLayout.setSelected(true);
                    LogUtils.d(TAG, coursePlayListItems.get(index).getFile_Desc());
                    String fileName = coursePlayListItems.get(index).getFile_name();
                    // Media files are resolved in the same folder as the playlist XML; an entry
                    // whose type is not video, PPT or PDF only changes the selection.
                    String filePath = ServiceConstants.getSDCardCourseRootPath(getApplicationContext())
                            + coursePermission + File.separator + courseChild + File.separator + fileName;
                    if (coursePlayListItems.get(index).getType() == WiKidueMediaType.VIDEO) {
                        goVideoPlayer(filePath);
                        LogUtils.d(TAG, "goVideoPlayer() = " + filePath);
                    }else if(coursePlayListItems.get(index).getType() == WiKidueMediaType.PPT){
                        goSlidePlayer(filePath);
                        LogUtils.d(TAG, "goSlidePlayer() = " + filePath);
                    }else if (coursePlayListItems.get(index).getType() == WiKidueMediaType.PDF){
                        goPdfFilePlayer(filePath);
                        LogUtils.d(TAG, "goPdfFilePlayer() = " + filePath);
                    }


                }
            });

            itemLinearLayout.addView(view);
        }
    }

	/**
	 * Returns null for a null stream, for any parser exception, or when the first parse result is
	 * not a WiKidueFile array; callers must handle null.
	 */
	private WiKidueFile[] getPlayList(InputStream inputStream) {
        if(inputStream == null){
            return null;
        }
        try {
            SimpleXMLParser parser = new SimpleXMLParser(new PlayerListXMLParsingHandler());
            Object[] results = parser.getData(inputStream);
            if (results != null && results[0] instanceof WiKidueFile[])
                return (WiKidueFile[]) results[0];
        } catch (SAXException e) {
            Log.d(TAG, "" + e);
            System.out.println("SAXException");
            e.printStackTrace();
        } catch (IOException e) {
            Log.d(TAG, "" + e);
            System.out.println("IOException");
            e.printStackTrace();
        } catch (ParserConfigurationException e) {
            Log.d(TAG, "" + e);
            System.out.println("ParserConfigurationException");
            e.printStackTrace();
        }
        return null;
	}

    private void parseList(){
        LogUtils.d(TAG, "parse PlayList XML Path: ");
        // Starts as an empty array, so a failure during decryption leaves the list empty rather
        // than null.
        WiKidueFile[] list = new WiKidueFile[0];
        // PlayList
        try{
            LogUtils.d(TAG, "parse PlayList XML Path: " + xmlFilePath);
            InputStream input = AESUtils.decryptFileToInputStream(new File(xmlFilePath));
            list = getPlayList(input);
            input.close();
        }catch (Exception e){
            e.printStackTrace();
        }
        // getPlayList may return null, and this check skips adding in that case.
        if (list != null) {
            for(WiKidueFile item : list){
                coursePlayListItems.add(item);
                LogUtils.d(TAG, "Name =" + item.getFile_name());
                LogUtils.d(TAG, "Desc =" + item.getFile_Desc());
                LogUtils.d(TAG, "Type =" + item.getType());
            }
        }
        LogUtils.d(TAG, "Play List size =" + coursePlayListItems.size());
    }

    /*Go to VideoPlayer*/
    private void goVideoPlayer(String filePath){
        Intent intent = new Intent(this, CourseVideoPlayerActivity.class);
        intent.putExtra(ServiceConstants.FILE_PATH, filePath);
        // Video and PDF players are told the file is not encrypted, while the slide player
        // receives only the path.
        intent.putExtra("encryptedFile", false);
        startActivity(intent);
    }

    /*Go to SlidePlayer*/
    private void goSlidePlayer(String filePath){
        Intent intent = new Intent(this, CourseSlidePlayerActivity.class);
        intent.putExtra(ServiceConstants.FILE_PATH, filePath);
        startActivity(intent);
    }
    /*Go to PDFFilePlayer*/
    private void goPdfFilePlayer(String filePath){
        Intent intent = new Intent(this, CoursePdfPlayerActivity.class);
        intent.putExtra(ServiceConstants.FILE_PATH, filePath);
        intent.putExtra("encryptedFile", false);
        startActivity(intent);
    }
}
