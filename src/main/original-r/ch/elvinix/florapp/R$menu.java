/*
 * Maps each menu name to an int id through public static, non-final fields of an abstract class.
 * Values run consecutively from 2131558400 for habitat_analysis to 2131558421 for tracklogs, one
 * step per field in name order, so the twenty-two menus hold twenty-two distinct ids.
 */
package ch.elvinix.florapp;

public abstract class R$menu {
  public static int habitat_analysis = 2131558400;

  public static int main = 2131558401;

  public static int map = 2131558402;

  public static int mission = 2131558403;

  public static int mission_filter = 2131558404;

  public static int mission_report = 2131558405;

  public static int mission_report_item = 2131558406;

  public static int missions = 2131558407;

  public static int observation = 2131558408;

  public static int observation_from_image = 2131558409;

  public static int observations = 2131558410;

  public static int picture = 2131558411;

  public static int projects = 2131558412;

  public static int sector_species = 2131558413;

  public static int select_species = 2131558414;

  public static int select_substrate = 2131558415;

  public static int survey = 2131558416;

  public static int survey_observation = 2131558417;

  public static int survey_observations = 2131558418;

  public static int surveys = 2131558419;

  public static int synchronize = 2131558420;

  public static int tracklogs = 2131558421;
}
