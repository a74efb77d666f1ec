/*
 * Maps each raw resource name to an int id, ascending in the order the names sort as text. Besides
 * data sets such as species, habitats and trees, it lists schema and numbered patch entries from
 * patch2 to patch20.
 */
package ch.elvinix.florapp;

public abstract class R$raw {
  public static int accompanying_trees = 2131755008;

  public static int fertilities = 2131755009;

  public static int habitat_statistics = 2131755012;

  public static int habitat_types = 2131755013;

  public static int habitats = 2131755014;

  public static int hints = 2131755015;

  public static int hosts = 2131755016;

  public static int identification_books = 2131755017;

  public static int landscape_structures = 2131755019;

  public static int micro_habitats = 2131755020;

  public static int occurrence_sectors = 2131755021;

  /**
   * Text sorting puts patch10 through patch19 ahead of patch2, so values do not follow the numbers
   * in the names: patch19 is 2131755031, patch2 comes next at 2131755032, and patch20 follows at
   * 2131755033.
   */
  public static int patch10 = 2131755022;

  public static int patch11 = 2131755023;

  public static int patch12 = 2131755024;

  public static int patch13 = 2131755025;

  public static int patch14 = 2131755026;

  public static int patch15 = 2131755027;

  public static int patch16 = 2131755028;

  public static int patch17 = 2131755029;

  public static int patch18 = 2131755030;

  public static int patch19 = 2131755031;

  public static int patch2 = 2131755032;

  public static int patch20 = 2131755033;

  public static int patch3 = 2131755034;

  public static int patch4 = 2131755035;

  public static int patch5 = 2131755036;

  public static int patch6 = 2131755037;

  public static int patch7 = 2131755038;

  public static int patch8 = 2131755039;

  public static int patch9 = 2131755040;

  public static int references = 2131755041;

  public static int schema = 2131755042;

  public static int soil_types = 2131755043;

  public static int special_locations = 2131755044;

  public static int species = 2131755045;

  public static int species_groups = 2131755046;

  public static int status = 2131755047;

  public static int substrates = 2131755048;

  public static int trees = 2131755049;

  public static int urls = 2131755050;

  public static int wood_degradations = 2131755051;

  public static int wood_qualities = 2131755052;
}
