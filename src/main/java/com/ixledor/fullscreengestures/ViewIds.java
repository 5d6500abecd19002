/*
 * Gives each view id that the fragments and tests look up a plain int constant with one name,
 * grouped by the layout that holds the view. The edge pages follow one naming pattern: each
 * gesture row is a Layout id paired with a Text or ActionText id that shows its action, and the
 * tests check these pairs against the stored preferences.
 */
package com.ixledor.fullscreengestures;

/**
 * View ids used by the fragments, one per name. Each is the R.id of the view with the same name
 * in its layout, except adContainer, which is fragment_home's homeAdContainer (activity_main has
 * its own R.id.adContainer in the same window).
 */
public final class ViewIds {
    /**
     * Private, so nothing outside the class can build an instance; it only holds constants.
     */
    private ViewIds() {
    }

    // fragment_home
    public static final int leftLayout = R.id.leftLayout;
    /**
     * In the tests, a click on leftLayout, rightLayout or bottomLayout opens that edge's page,
     * titled Left edge, Right edge or Bottom edge.
     */
    public static final int rightLayout = R.id.rightLayout;
    public static final int bottomLayout = R.id.bottomLayout;
    public static final int leftSwitch = R.id.leftSwitch;
    public static final int rightSwitch = R.id.rightSwitch;
    public static final int bottomSwitch = R.id.bottomSwitch;
    public static final int displayLayout = R.id.displayLayout;
    public static final int behaviorLayout = R.id.behaviorLayout;
    public static final int languageLayout = R.id.languageLayout;
    public static final int aboutLayout = R.id.aboutLayout;
    public static final int moreLayout = R.id.moreLayout;
    public static final int feedbackLayout = R.id.feedbackLayout;
    public static final int focusAppLayout = R.id.focusAppLayout;
    public static final int autoClickerLayout = R.id.autoClickerLayout;
    public static final int dataUsageLayout = R.id.dataUsageLayout;
    public static final int qrScannerLayout = R.id.qrScannerLayout;
    public static final int unseenChatLayout = R.id.unseenChatLayout;
    public static final int adSection = R.id.adSection;
    /**
     * Points at homeAdContainer because findViewById on the window returns the first view with a
     * given id, and that could be activity_main's adContainer instead.
     */
    public static final int adContainer = R.id.homeAdContainer;

    // fragment_welcome
    public static final int wcLeftView = R.id.wcLeftView;
    public static final int wcRightView = R.id.wcRightView;
    public static final int accessibilityRow = R.id.accessibilityRow;
    public static final int accessibilityIcon = R.id.accessibilityIcon;
    public static final int overlayRow = R.id.overlayRow;
    public static final int overlayIcon = R.id.overlayIcon;
    public static final int guideText = R.id.guideText;

    // fragment_about
    public static final int versionText = R.id.versionText;
    public static final int navigationRow = R.id.navigationRow;
    public static final int rateRow = R.id.rateRow;
    public static final int shareRow = R.id.shareRow;
    public static final int feedbackRow = R.id.feedbackRow;
    public static final int privacyPolicyRow = R.id.privacyPolicyRow;

    // fragment_action, fragment_app
    public static final int recyclerView = R.id.recyclerView;
    /**
     * One id serves both picker lists, so ActionPickerTest looks it up inside a single child
     * fragment's view rather than in the whole activity.
     */
    public static final int progressBar = R.id.progressBar;

    // fragment_gestures
    public static final int tabLayout = R.id.tabLayout;
    public static final int viewPager = R.id.viewPager;

    // fragment_behavior
    public static final int vibrationSeekBar = R.id.vibrationSeekBar;
    public static final int vibrationText = R.id.vibrationText;
    public static final int pauseKeyboardRow = R.id.pauseKeyboardRow;
    public static final int pauseKeyboardSwitch = R.id.pauseKeyboardSwitch;

    // fragment_display
    public static final int bottomWidthSeekBar = R.id.bottomWidthSeekBar;
    public static final int bottomWidthText = R.id.bottomWidthText;
    public static final int peakHeightSeekBar = R.id.peakHeightSeekBar;
    public static final int peakHeightText = R.id.peakHeightText;
    public static final int bgColorRow = R.id.bgColorRow;
    public static final int bgColorPreview = R.id.bgColorPreview;
    public static final int iconColorRow = R.id.iconColorRow;
    public static final int iconColorPreview = R.id.iconColorPreview;

    // fragment_language
    public static final int languageList = R.id.languageList;

    // fragment_left and fragment_bottom
    public static final int gestureBar = R.id.gestureBar;
    /**
     * Both the left and bottom pages use this id. Its value moves in steps of 10, and each step
     * adds one bar_size_offset to the bar's thickness: 30 on the left page gives the standard
     * width plus 3 offsets.
     */
    public static final int seekBarSize = R.id.seekBarSize;

    // fragment_left
    public static final int leftThresholdLine = R.id.leftThresholdLine;
    /**
     * seekBarSize is stored as SEN_LEFT and seekBarHeight as SIZE_LEFT; a height of 70 gives the
     * bar the standard height plus 7 offsets.
     */
    public static final int seekBarHeight = R.id.seekBarHeight;
    /**
     * Threshold steps are 20 wide; at 40, the line's left margin is 0.75 of the screen width.
     */
    public static final int seekBarThresholdLeft = R.id.seekBarThresholdLeft;
    public static final int leftSwipeLayout = R.id.leftSwipeLayout;
    public static final int leftSwipeText = R.id.leftSwipeText;
    public static final int leftHoldLayout = R.id.leftHoldLayout;
    public static final int leftHoldText = R.id.leftHoldText;

    // fragment_right
    public static final int rightBarPreview = R.id.rightBarPreview;
    public static final int rightThresholdView = R.id.rightThresholdView;
    /**
     * The right page has its own ids for the same three bars, stored as SEN_RIGHT, SIZE_RIGHT and
     * THRESHOLD_RIGHT. A threshold of 60 puts the line's right margin at 0.875 of the width.
     */
    public static final int rightSizeSeekBar = R.id.rightSizeSeekBar;
    public static final int rightHeightSeekBar = R.id.rightHeightSeekBar;
    public static final int rightThresholdSeekBar = R.id.rightThresholdSeekBar;
    public static final int rightSwipeLayout = R.id.rightSwipeLayout;
    /**
     * An action label shows the stored action's name, or Open followed by the stored app name when
     * the action is 100.
     */
    public static final int rightSwipeActionText = R.id.rightSwipeActionText;
    public static final int rightHoldLayout = R.id.rightHoldLayout;
    public static final int rightHoldActionText = R.id.rightHoldActionText;

    // fragment_bottom
    public static final int bottomThresholdLine = R.id.bottomThresholdLine;
    /**
     * Stored as THRESHOLD_BOTTOM; at 100, the line's bottom margin is 100/180 + 0.3, about 0.856,
     * of the screen height.
     */
    public static final int seekBarThresholdBottom = R.id.seekBarThresholdBottom;
    /**
     * Each of the six bottom rows opens the picker for the key spelled like its name, e.g.
     * bottomCenterHoldLayout for BOTTOM_CENTER_HOLD.
     */
    public static final int bottomLeftSwipeLayout = R.id.bottomLeftSwipeLayout;
    public static final int bottomLeftSwipeText = R.id.bottomLeftSwipeText;
    public static final int bottomLeftHoldLayout = R.id.bottomLeftHoldLayout;
    public static final int bottomLeftHoldText = R.id.bottomLeftHoldText;
    public static final int bottomCenterSwipeLayout = R.id.bottomCenterSwipeLayout;
    public static final int bottomCenterSwipeText = R.id.bottomCenterSwipeText;
    public static final int bottomCenterHoldLayout = R.id.bottomCenterHoldLayout;
    public static final int bottomCenterHoldText = R.id.bottomCenterHoldText;
    public static final int bottomRightSwipeLayout = R.id.bottomRightSwipeLayout;
    public static final int bottomRightSwipeText = R.id.bottomRightSwipeText;
    public static final int bottomRightHoldLayout = R.id.bottomRightHoldLayout;
    public static final int bottomRightHoldText = R.id.bottomRightHoldText;
}
