/*
 * Maps each layout name to an int resource id, with one public static field per layout. The names
 * include those the binding classes inflate through R.layout, such as accompanying_trees_fragment
 * and change_user_warning_activity. Values rise strictly from the first field to the last, in the
 * same order as the names sort, and no two fields share a value, so a value found here maps back
 * to exactly one layout name.
 */
package ch.elvinix.florapp;

/**
 * Being abstract, the class cannot be instantiated directly; every member is static and is read as
 * R$layout.name.
 */
public abstract class R$layout {
  /**
   * The fields are not final, so they are not compile-time constants: they cannot serve as case
   * labels in a switch, and callers read the current value at run time.
   */
  public static int accompanying_trees_fragment = 2131427356;

  public static int alert_list_item = 2131427357;

  /**
   * ChangeUserWarningActivityBinding inflates a layout of this name and needs cancel,
   * confirmation, finish and text under a RelativeLayout root.
   */
  public static int change_user_warning_activity = 2131427361;

  public static int coded_list_item = 2131427362;

  public static int datetime_picker = 2131427364;

  /**
   * DefaultProjectItemBinding does not read this field; it has no inflate method and only binds a
   * view handed to it.
   */
  public static int default_project_item = 2131427365;

  /**
   * DefaultProjectsActivityBinding inflates a layout of this name and then requires a ListView
   * with id list under its LinearLayout root.
   */
  public static int default_projects_activity = 2131427366;

  /**
   * DeleteAccountConfirmationDialogBinding inflates a layout of this name and requires a CheckBox
   * with id anonymize beneath a LinearLayout root.
   */
  public static int delete_account_confirmation_dialog = 2131427367;

  /**
   * DeleteObservationsActivityBinding inflates a layout under this name and then requires
   * confirmation, delete and text under a RelativeLayout root.
   */
  public static int delete_observations_activity = 2131427368;

  public static int dialog_list_item = 2131427384;

  public static int dialog_text = 2131427385;

  public static int dialog_title = 2131427386;

  public static int edit_height_and_cover = 2131427387;

  public static int edit_number = 2131427388;

  public static int edit_text = 2131427389;

  public static int edit_tracklog = 2131427390;

  public static int filter = 2131427392;

  public static int grid_radio = 2131427393;

  public static int habitat_analysis_activity = 2131427394;

  public static int habitat_analysis_information_activity = 2131427395;

  public static int habitat_analysis_list_item = 2131427396;

  public static int habitat_type_list_item = 2131427397;

  public static int header_view = 2131427398;

  public static int identification_activity = 2131427400;

  public static int identification_list_button = 2131427401;

  public static int identification_list_item = 2131427402;

  public static int information_activity = 2131427406;

  public static int layer_checkbox = 2131427407;

  public static int legend_activity = 2131427408;

  public static int legend_item = 2131427409;

  public static int legend_title = 2131427410;

  public static int list_item = 2131427411;

  public static int login = 2131427412;

  public static int login_activity = 2131427413;

  public static int main_activity = 2131427419;

  public static int map_activity = 2131427421;

  public static int map_location_editor_fragment = 2131427422;

  public static int map_mission_info_fragment = 2131427423;

  public static int map_occurrence_sector_info_fragment = 2131427424;

  public static int map_point_info_fragment = 2131427425;

  public static int map_toolbar_fragment = 2131427426;

  public static int mission_activity = 2131427442;

  public static int mission_filter_activity = 2131427443;

  public static int mission_filter_list_item = 2131427444;

  public static int mission_groups_fragment = 2131427445;

  public static int mission_groups_list_item = 2131427446;

  public static int mission_report_activity = 2131427447;

  public static int mission_report_item = 2131427448;

  public static int mission_topics_fragment = 2131427449;

  public static int missions_activity = 2131427450;

  public static int missions_fragment = 2131427451;

  public static int missions_list_item = 2131427452;

  public static int neophyte_occurrence_species_view = 2131427485;

  public static int neophyte_occurrence_view = 2131427486;

  public static int neophyte_report_details_item = 2131427487;

  public static int observation_activity = 2131427494;

  public static int observation_from_image_activity = 2131427495;

  public static int observations_activity = 2131427496;

  public static int observations_list_item = 2131427497;

  public static int original_species_activity = 2131427498;

  /**
   * The name picture also appears in R$menu with a different value, 2131558411 there against
   * 2131427499 here, so a name is unique only within its class.
   */
  public static int picture = 2131427499;

  public static int pictures_view = 2131427500;

  public static int progress_dialog = 2131427517;

  public static int projects_activity = 2131427518;

  public static int projects_list_item = 2131427519;

  public static int release_notes_activity = 2131427520;

  public static int sector_occurrences_activity = 2131427521;

  public static int sector_species_list_item = 2131427522;

  public static int sector_statistics_activity = 2131427523;

  public static int select_accompanying_tree_activity = 2131427524;

  public static int select_habitat_activity = 2131427528;

  public static int select_habitat_type_activity = 2131427529;

  public static int select_host_activity = 2131427530;

  public static int select_identification_book_activity = 2131427531;

  public static int select_landscape_structure_activity = 2131427532;

  public static int select_micro_habitat_activity = 2131427533;

  public static int select_mission_type_activity = 2131427534;

  public static int select_mission_type_list_item = 2131427535;

  public static int select_references_template = 2131427536;

  public static int select_references_template_radio_option = 2131427538;

  public static int select_references_template_title = 2131427539;

  public static int select_soil_type_activity = 2131427540;

  public static int select_species_activity = 2131427541;

  public static int select_species_groups_item = 2131427542;

  public static int select_substrate_activity = 2131427543;

  public static int select_topic_activity = 2131427544;

  public static int select_topic_list_item = 2131427545;

  public static int select_tree_activity = 2131427546;

  public static int settings_activity = 2131427547;

  public static int simple_list_item = 2131427548;

  public static int species_list_item = 2131427549;

  public static int substrate_fragment = 2131427550;

  public static int support_activity = 2131427551;

  public static int survey_activity = 2131427553;

  public static int survey_observation_activity = 2131427554;

  public static int survey_observations_activity = 2131427555;

  public static int survey_observations_list_item = 2131427556;

  public static int surveys_activity = 2131427557;

  public static int surveys_list_item = 2131427558;

  public static int synchronize_activity = 2131427559;

  public static int synchronize_mission_report_list_item = 2131427560;

  public static int synchronize_observation_list_item = 2131427561;

  public static int tracklogs_activity = 2131427562;

  public static int tracklogs_list_item = 2131427563;

  /**
   * This is the last and largest value in the class; every earlier field holds a smaller one, for
   * example tracklogs_list_item at 2131427563.
   */
  public static int value_view = 2131427564;
}
