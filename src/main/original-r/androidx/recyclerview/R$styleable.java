/*
 * Holds styleable resource id arrays and the index constants into them for this package. Each
 * array field stays null until the static block fills it, on first use of the class. The
 * RecyclerView_* ints are positions within the RecyclerView array, so each one names one slot of
 * that array. They are not resource ids themselves.
 */
package androidx.recyclerview;

public abstract class R$styleable {
    /**
     * Non-final and unassigned here, so any read before class initialization finishes would see
     * null.
     */
    public static int[] ColorStateListItem;
    public static int[] FontFamily;
    public static int[] FontFamilyFont;
    public static int[] GradientColor;
    public static int[] GradientColorItem;
    public static int[] RecyclerView;
    public static int RecyclerView_android_clipToPadding;
    public static int RecyclerView_android_descendantFocusability;
    public static int RecyclerView_android_orientation;
    public static int RecyclerView_fastScrollEnabled;
    public static int RecyclerView_fastScrollHorizontalThumbDrawable;
    public static int RecyclerView_fastScrollHorizontalTrackDrawable;
    public static int RecyclerView_fastScrollVerticalThumbDrawable;
    public static int RecyclerView_fastScrollVerticalTrackDrawable;
    public static int RecyclerView_layoutManager;
    public static int RecyclerView_reverseLayout;
    public static int RecyclerView_spanCount;
    public static int RecyclerView_stackFromEnd;

    static {
        R$styleable.ColorStateListItem = new int[]{16843173, 16843551, 16844359, 2130903090, 2130903668};
        R$styleable.FontFamily = new int[]{2130903563, 2130903564, 2130903565, 2130903566, 2130903567, 2130903568,
                2130903569, 2130903570};
        R$styleable.FontFamilyFont = new int[]{16844082, 16844083, 16844095, 16844143, 16844144, 2130903561,
                2130903571, 2130903572, 2130903573, 2130904268};
        R$styleable.GradientColor = new int[]{16843165, 16843166, 16843169, 16843170, 16843171, 16843172, 16843265,
                16843275, 16844048, 16844049, 16844050, 16844051};
        R$styleable.GradientColorItem = new int[]{16843173, 16844052};
        // Twelve entries, one for each RecyclerView_* index from 0 through 11.
        R$styleable.RecyclerView = new int[]{16842948, 16842987, 16842993, 2130903519, 2130903520, 2130903521,
                2130903522, 2130903523, 2130903682, 2130903982, 2130904046, 2130904056};
        // For example, RecyclerView_spanCount is 10, so it selects the eleventh element,
        // 2130904046. Reordering this array without renumbering these constants would shift every
        // lookup.
        R$styleable.RecyclerView_android_orientation = 0;
        R$styleable.RecyclerView_android_clipToPadding = 1;
        R$styleable.RecyclerView_android_descendantFocusability = 2;
        R$styleable.RecyclerView_fastScrollEnabled = 3;
        R$styleable.RecyclerView_fastScrollHorizontalThumbDrawable = 4;
        R$styleable.RecyclerView_fastScrollHorizontalTrackDrawable = 5;
        R$styleable.RecyclerView_fastScrollVerticalThumbDrawable = 6;
        R$styleable.RecyclerView_fastScrollVerticalTrackDrawable = 7;
        R$styleable.RecyclerView_layoutManager = 8;
        R$styleable.RecyclerView_reverseLayout = 9;
        R$styleable.RecyclerView_spanCount = 10;
        // The highest index, 11, is the array length minus one, so every slot has a named
        // constant.
        R$styleable.RecyclerView_stackFromEnd = 11;
    }
}
