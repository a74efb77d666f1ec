/*
 * Describes attribute sets named after views such as HeaderView and ValueView. Each int array
 * lists attribute ids, and each Name_attr field gives the position of that attribute within the
 * array of the same prefix, running from zero to the array length less one. An index stays valid
 * only while its array keeps this exact order, so reordering or inserting entries requires
 * renumbering the matching index fields.
 */
package ch.elvinix.florapp;

public abstract class R$styleable {
  public static int[] CollapsibleGroup = { 2130903271, 2130904218 };

  public static int CollapsibleGroup_collapsed = 0x00000000;

  public static int CollapsibleGroup_title = 0x00000001;

  public static int[] HeaderView = { 2130904085, 2130904218 };

  public static int HeaderView_subtitle = 0x00000000;

  public static int HeaderView_title = 0x00000001;

  public static int[] IdentificationScoreView = { 2130903988 };

  public static int IdentificationScoreView_score = 0x00000000;

  public static int[] MaxHeightScrollView = { 2130903830 };

  public static int MaxHeightScrollView_maxHeight = 0x00000000;

  public static int[] RelativeLayoutEx = { 2130903830, 2130903835 };

  public static int RelativeLayoutEx_maxHeight = 0x00000000;

  public static int RelativeLayoutEx_maxWidth = 0x00000001;

  /**
   * One value can appear in several arrays: 2130904218 is index 1 of CollapsibleGroup and of
   * HeaderView, and index 4 here, where ValueView_title reads it.
   */
  public static int[] ValueView = { 2130903093, 2130903193, 2130903480, 2130904085, 2130904218, 2130904283 };

  public static int ValueView_altValue = 0x00000000;

  public static int ValueView_buttonSrc = 0x00000001;

  public static int ValueView_error = 0x00000002;

  public static int ValueView_subtitle = 0x00000003;

  public static int ValueView_title = 0x00000004;

  public static int ValueView_value = 0x00000005;

  public static int[] WrapLayout = { 2130903603, 2130904287 };

  public static int WrapLayout_horizontalSpacing = 0x00000000;

  public static int WrapLayout_verticalSpacing = 0x00000001;
}
