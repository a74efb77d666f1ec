/*
 * Maps six style names, AlertDialogTheme through NumberPickerStyle, to int ids in ascending name
 * order.
 */
package ch.elvinix.florapp;

public abstract class R$style {
  public static int AlertDialogTheme = 2131886083;

  public static int AppTheme = 2131886093;

  public static int ExpandableSectionHeader = 2131886386;

  public static int Group = 2131886389;

  public static int Header = 2131886392;

  public static int NumberPickerStyle = 2131886426;
}
