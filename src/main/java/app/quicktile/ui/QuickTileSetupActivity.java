/*
 * Most methods here are helpers that read the context field set by the one-argument constructor
 * rather than the activity itself. Only onRequestPermissionsResult acts on this instance, through
 * setResult and finish. pickCalendar either shows the calendar dialog at once or requests
 * READ_CALENDAR with code 7 from the Activity held in context, and code 7 leads back into
 * pickCalendar. getThemeColor and pickCalendar read the same QT_THEME_PREF_STRING preference, use
 * the same 1 to 3 numbering and fall back to theme 1 in the same way. renderEmojiBitmap needs no
 * context and uses only a Paint and a Canvas, and runRootCheck is static and hands its work to the
 * root plugin.
 */
package app.quicktile.ui;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.Bitmap.Config;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Paint.Align;
import android.graphics.Rect;
import android.net.Uri;
import android.preference.PreferenceManager;
import android.provider.CalendarContract.Calendars;
import android.text.Html;
import android.util.Log;
import android.widget.Toast;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.FragmentActivity;

import com.norvato.quicktile.QuickTileRun_RootPlugin;
import com.norvato.quicktile.R;

import java.util.ArrayList;

/**
 * A FragmentActivity that is also used as a plain helper around a supplied Context. It renders
 * text into icon bitmaps, maps theme slots to colors, runs the root check and lets the user pick a
 * device calendar. Permission results for the calendar picker come back through
 * onRequestPermissionsResult.
 */
public final class QuickTileSetupActivity extends FragmentActivity {

	/**
	 * Runs the root plugin's ROOT_CHECK task, with code -100 when the flag is set and -101 otherwise.
	 */
	public static void runRootCheck(final Context contextLocal, Boolean bigToggle) {
		QuickTileRun_RootPlugin quickTileRun_RootPlugin = new QuickTileRun_RootPlugin();
		// bigToggle is unboxed here, so a null Boolean throws NullPointerException.
		// RootCommandTask is an inner class, so each call creates a new plugin instance to serve
		// as its outer object.
		if (bigToggle) {
			// Both branches pass the same task name "ROOT_CHECK" and differ only in the leading
			// code string, so a change to the name or the argument order has to be made in both.
			quickTileRun_RootPlugin.new RootCheckTask(contextLocal).execute(
					"-100", "ROOT_CHECK");
		} else {
			quickTileRun_RootPlugin.new RootCheckTask(contextLocal).execute(
					"-101", "ROOT_CHECK");
		}
	}
	/**
	 * Set only by pickCalendar, from the "Cal_id_pref" preference, with 1 when unset.
	 */
	public int calendarId;

	/**
	 * Set by the constructor and used for preferences, resources, the content resolver and
	 * dialogs. pickCalendar casts it to Activity.
	 */
	public Context context;

	// define here new icons and emoticons
	public static Integer[] iconResIds = { 
		R.drawable.quicktile_icon ,
		R.drawable.stat_sys_adb,
		R.drawable.ic_android_black_24dp,
		R.drawable.ic_3d_rotation_black_24dp,
		R.drawable.ic_ac_unit_black_24dp,
		R.drawable.ic_access_time_black_24dp,
		R.drawable.ic_accessibility_black_24dp,
		R.drawable.ic_accessible_black_24dp,
		R.drawable.ic_account_balance_black_24dp,
		R.drawable.ic_account_balance_wallet_black_24dp,
		R.drawable.ic_account_box_black_24dp,
		R.drawable.ic_account_circle_black_24dp,
		R.drawable.ic_adb_black_24dp,
		R.drawable.ic_add_a_photo_black_24dp,
		R.drawable.ic_add_alarm_black_24dp,
		R.drawable.ic_add_alert_black_24dp,
		R.drawable.ic_add_black_24dp,
		R.drawable.ic_add_box_black_24dp,
		R.drawable.ic_add_circle_black_24dp,
		R.drawable.ic_add_circle_outline_black_24dp,
		R.drawable.ic_add_location_black_24dp,
		R.drawable.ic_add_shopping_cart_black_24dp,
		R.drawable.ic_add_to_photos_black_24dp,
		R.drawable.ic_add_to_queue_black_24dp,
		R.drawable.ic_adjust_black_24dp,
		R.drawable.ic_airline_seat_flat_angled_black_24dp,
		R.drawable.ic_airline_seat_flat_black_24dp,
		R.drawable.ic_airline_seat_individual_suite_black_24dp,
		R.drawable.ic_airline_seat_legroom_extra_black_24dp,
		R.drawable.ic_airline_seat_legroom_normal_black_24dp,
		R.drawable.ic_airline_seat_legroom_reduced_black_24dp,
		R.drawable.ic_airline_seat_recline_extra_black_24dp,
		R.drawable.ic_airline_seat_recline_normal_black_24dp,
		R.drawable.ic_airplanemode_active_black_24dp,
		R.drawable.ic_airplanemode_inactive_black_24dp,
		R.drawable.ic_airplay_black_24dp,
		R.drawable.ic_airport_shuttle_black_24dp,
		R.drawable.ic_alarm_add_black_24dp,
		R.drawable.ic_alarm_black_24dp,
		R.drawable.ic_alarm_off_black_24dp,
		R.drawable.ic_alarm_on_black_24dp,
		R.drawable.ic_album_black_24dp,
		R.drawable.ic_all_inclusive_black_24dp,
		R.drawable.ic_all_out_black_24dp,
		R.drawable.ic_android_black_24dp,
		R.drawable.ic_announcement_black_24dp,
		R.drawable.ic_archive_black_24dp,
		R.drawable.ic_art_track_black_24dp,
		R.drawable.ic_aspect_ratio_black_24dp,
		R.drawable.ic_assessment_black_24dp,
		R.drawable.ic_assignment_black_24dp,
		R.drawable.ic_assignment_ind_black_24dp,
		R.drawable.ic_assignment_late_black_24dp,
		R.drawable.ic_assignment_return_black_24dp,
		R.drawable.ic_assignment_returned_black_24dp,
		R.drawable.ic_assignment_turned_in_black_24dp,
		R.drawable.ic_assistant_black_24dp,
		R.drawable.ic_assistant_photo_black_24dp,
		R.drawable.ic_attach_file_black_24dp,
		R.drawable.ic_attach_money_black_24dp,
		R.drawable.ic_attachment_black_24dp,
		R.drawable.ic_audiotrack_black_24dp,
		R.drawable.ic_autorenew_black_24dp,
		R.drawable.ic_av_timer_black_24dp,
		R.drawable.ic_backspace_black_24dp,
		R.drawable.ic_backup_black_24dp,
		R.drawable.ic_battery_20_black_24dp,
		R.drawable.ic_battery_30_black_24dp,
		R.drawable.ic_battery_50_black_24dp,
		R.drawable.ic_battery_60_black_24dp,
		R.drawable.ic_battery_80_black_24dp,
		R.drawable.ic_battery_90_black_24dp,
		R.drawable.ic_battery_alert_black_24dp,
		R.drawable.ic_battery_charging_20_black_24dp,
		R.drawable.ic_battery_charging_30_black_24dp,
		R.drawable.ic_battery_charging_50_black_24dp,
		R.drawable.ic_battery_charging_60_black_24dp,
		R.drawable.ic_battery_charging_80_black_24dp,
		R.drawable.ic_battery_charging_90_black_24dp,
		R.drawable.ic_battery_charging_full_black_24dp,
		R.drawable.ic_battery_full_black_24dp,
		R.drawable.ic_battery_unknown_black_24dp,
		R.drawable.ic_beach_access_black_24dp,
		R.drawable.ic_beenhere_black_24dp,
		R.drawable.ic_block_black_24dp,
		R.drawable.ic_bluetooth_audio_black_24dp,
		R.drawable.ic_bluetooth_black_24dp,
		R.drawable.ic_bluetooth_connected_black_24dp,
		R.drawable.ic_bluetooth_disabled_black_24dp,
		R.drawable.ic_bluetooth_searching_black_24dp,
		R.drawable.ic_blur_circular_black_24dp,
		R.drawable.ic_blur_linear_black_24dp,
		R.drawable.ic_blur_off_black_24dp,
		R.drawable.ic_blur_on_black_24dp,
		R.drawable.ic_book_black_24dp,
		R.drawable.ic_bookmark_black_24dp,
		R.drawable.ic_bookmark_border_black_24dp,
		R.drawable.ic_border_all_black_24dp,
		R.drawable.ic_border_bottom_black_24dp,
		R.drawable.ic_border_clear_black_24dp,
		R.drawable.ic_border_color_black_24dp,
		R.drawable.ic_border_horizontal_black_24dp,
		R.drawable.ic_border_inner_black_24dp,
		R.drawable.ic_border_left_black_24dp,
		R.drawable.ic_border_outer_black_24dp,
		R.drawable.ic_border_right_black_24dp,
		R.drawable.ic_border_style_black_24dp,
		R.drawable.ic_border_top_black_24dp,
		R.drawable.ic_border_vertical_black_24dp,
		R.drawable.ic_branding_watermark_black_24dp,
		R.drawable.ic_brightness_1_black_24dp,
		R.drawable.ic_brightness_2_black_24dp,
		R.drawable.ic_brightness_3_black_24dp,
		R.drawable.ic_brightness_4_black_24dp,
		R.drawable.ic_brightness_5_black_24dp,
		R.drawable.ic_brightness_6_black_24dp,
		R.drawable.ic_brightness_7_black_24dp,
		R.drawable.ic_brightness_auto_black_24dp,
		R.drawable.ic_brightness_low_black_24dp,
		R.drawable.ic_brightness_medium_black_24dp,
		R.drawable.ic_broken_image_black_24dp,
		R.drawable.ic_brush_black_24dp,
		R.drawable.ic_bubble_chart_black_24dp,
		R.drawable.ic_bug_report_black_24dp,
		R.drawable.ic_build_black_24dp,
		R.drawable.ic_burst_mode_black_24dp,
		R.drawable.ic_business_black_24dp,
		R.drawable.ic_business_center_black_24dp,
		R.drawable.ic_cached_black_24dp,
		R.drawable.ic_cake_black_24dp,
		R.drawable.ic_call_black_24dp,
		R.drawable.ic_call_end_black_24dp,
		R.drawable.ic_call_made_black_24dp,
		R.drawable.ic_call_merge_black_24dp,
		R.drawable.ic_call_missed_black_24dp,
		R.drawable.ic_call_missed_outgoing_black_24dp,
		R.drawable.ic_call_received_black_24dp,
		R.drawable.ic_call_split_black_24dp,
		R.drawable.ic_call_to_action_black_24dp,
		R.drawable.ic_camera_alt_black_24dp,
		R.drawable.ic_camera_black_24dp,
		R.drawable.ic_camera_enhance_black_24dp,
		R.drawable.ic_camera_front_black_24dp,
		R.drawable.ic_camera_rear_black_24dp,
		R.drawable.ic_camera_roll_black_24dp,
		R.drawable.ic_card_giftcard_black_24dp,
		R.drawable.ic_card_membership_black_24dp,
		R.drawable.ic_card_travel_black_24dp,
		R.drawable.ic_casino_black_24dp,
		R.drawable.ic_cast_black_24dp,
		R.drawable.ic_cast_connected_black_24dp,
		R.drawable.ic_center_focus_strong_black_24dp,
		R.drawable.ic_center_focus_weak_black_24dp,
		R.drawable.ic_change_history_black_24dp,
		R.drawable.ic_chat_black_24dp,
		R.drawable.ic_chat_bubble_black_24dp,
		R.drawable.ic_chat_bubble_outline_black_24dp,
		R.drawable.ic_check_box_black_24dp,
		R.drawable.ic_check_box_outline_blank_black_24dp,
		R.drawable.ic_check_circle_black_24dp,
		R.drawable.ic_child_care_black_24dp,
		R.drawable.ic_child_friendly_black_24dp,
		R.drawable.ic_chrome_reader_mode_black_24dp,
		R.drawable.ic_class_black_24dp,
		R.drawable.ic_clear_all_black_24dp,
		R.drawable.ic_clear_black_24dp,
		R.drawable.ic_closed_caption_black_24dp,
		R.drawable.ic_cloud_black_24dp,
		R.drawable.ic_cloud_circle_black_24dp,
		R.drawable.ic_cloud_done_black_24dp,
		R.drawable.ic_cloud_download_black_24dp,
		R.drawable.ic_cloud_off_black_24dp,
		R.drawable.ic_cloud_queue_black_24dp,
		R.drawable.ic_cloud_upload_black_24dp,
		R.drawable.ic_code_black_24dp,
		R.drawable.ic_collections_black_24dp,
		R.drawable.ic_collections_bookmark_black_24dp,
		R.drawable.ic_color_lens_black_24dp,
		R.drawable.ic_colorize_black_24dp,
		R.drawable.ic_comment_black_24dp,
		R.drawable.ic_compare_arrows_black_24dp,
		R.drawable.ic_compare_black_24dp,
		R.drawable.ic_computer_black_24dp,
		R.drawable.ic_confirmation_number_black_24dp,
		R.drawable.ic_contact_mail_black_24dp,
		R.drawable.ic_contact_phone_black_24dp,
		R.drawable.ic_contacts_black_24dp,
		R.drawable.ic_content_copy_black_24dp,
		R.drawable.ic_content_cut_black_24dp,
		R.drawable.ic_content_paste_black_24dp,
		R.drawable.ic_control_point_black_24dp,
		R.drawable.ic_control_point_duplicate_black_24dp,
		R.drawable.ic_copyright_black_24dp,
		R.drawable.ic_create_black_24dp,
		R.drawable.ic_create_new_folder_black_24dp,
		R.drawable.ic_credit_card_black_24dp,
		R.drawable.ic_crop_16_9_black_24dp,
		R.drawable.ic_crop_3_2_black_24dp,
		R.drawable.ic_crop_5_4_black_24dp,
		R.drawable.ic_crop_7_5_black_24dp,
		R.drawable.ic_crop_black_24dp,
		R.drawable.ic_crop_din_black_24dp,
		R.drawable.ic_crop_free_black_24dp,
		R.drawable.ic_crop_landscape_black_24dp,
		R.drawable.ic_crop_original_black_24dp,
		R.drawable.ic_crop_portrait_black_24dp,
		R.drawable.ic_crop_rotate_black_24dp,
		R.drawable.ic_crop_square_black_24dp,
		R.drawable.ic_dashboard_black_24dp,
		R.drawable.ic_data_usage_black_24dp,
		R.drawable.ic_date_range_black_24dp,
		R.drawable.ic_dehaze_black_24dp,
		R.drawable.ic_delete_black_24dp,
		R.drawable.ic_delete_forever_black_24dp,
		R.drawable.ic_delete_sweep_black_24dp,
		R.drawable.ic_description_black_24dp,
		R.drawable.ic_desktop_mac_black_24dp,
		R.drawable.ic_desktop_windows_black_24dp,
		R.drawable.ic_details_black_24dp,
		R.drawable.ic_developer_board_black_24dp,
		R.drawable.ic_developer_mode_black_24dp,
		R.drawable.ic_device_hub_black_24dp,
		R.drawable.ic_devices_black_24dp,
		R.drawable.ic_devices_other_black_24dp,
		R.drawable.ic_dialer_sip_black_24dp,
		R.drawable.ic_dialpad_black_24dp,
		R.drawable.ic_directions_bike_black_24dp,
		R.drawable.ic_directions_black_24dp,
		R.drawable.ic_directions_boat_black_24dp,
		R.drawable.ic_directions_bus_black_24dp,
		R.drawable.ic_directions_car_black_24dp,
		R.drawable.ic_directions_railway_black_24dp,
		R.drawable.ic_directions_run_black_24dp,
		R.drawable.ic_directions_subway_black_24dp,
		R.drawable.ic_directions_transit_black_24dp,
		R.drawable.ic_directions_walk_black_24dp,
		R.drawable.ic_disc_full_black_24dp,
		R.drawable.ic_dns_black_24dp,
		R.drawable.ic_do_not_disturb_alt_black_24dp,
		R.drawable.ic_do_not_disturb_black_24dp,
		R.drawable.ic_do_not_disturb_off_black_24dp,
		R.drawable.ic_do_not_disturb_on_black_24dp,
		R.drawable.ic_dock_black_24dp,
		R.drawable.ic_domain_black_24dp,
		R.drawable.ic_done_all_black_24dp,
		R.drawable.ic_done_black_24dp,
		R.drawable.ic_donut_large_black_24dp,
		R.drawable.ic_donut_small_black_24dp,
		R.drawable.ic_drafts_black_24dp,
		R.drawable.ic_drag_handle_black_24dp,
		R.drawable.ic_drive_eta_black_24dp,
		R.drawable.ic_dvr_black_24dp,
		R.drawable.ic_edit_black_24dp,
		R.drawable.ic_edit_location_black_24dp,
		R.drawable.ic_eject_black_24dp,
		R.drawable.ic_email_black_24dp,
		R.drawable.ic_enhanced_encryption_black_24dp,
		R.drawable.ic_equalizer_black_24dp,
		R.drawable.ic_error_black_24dp,
		R.drawable.ic_error_outline_black_24dp,
		R.drawable.ic_euro_symbol_black_24dp,
		R.drawable.ic_ev_station_black_24dp,
		R.drawable.ic_event_available_black_24dp,
		R.drawable.ic_event_black_24dp,
		R.drawable.ic_event_busy_black_24dp,
		R.drawable.ic_event_note_black_24dp,
		R.drawable.ic_event_seat_black_24dp,
		R.drawable.ic_exit_to_app_black_24dp,
		R.drawable.ic_explicit_black_24dp,
		R.drawable.ic_explore_black_24dp,
		R.drawable.ic_exposure_black_24dp,
		R.drawable.ic_exposure_neg_1_black_24dp,
		R.drawable.ic_exposure_neg_2_black_24dp,
		R.drawable.ic_exposure_plus_1_black_24dp,
		R.drawable.ic_exposure_plus_2_black_24dp,
		R.drawable.ic_exposure_zero_black_24dp,
		R.drawable.ic_extension_black_24dp,
		R.drawable.ic_face_black_24dp,
		R.drawable.ic_fast_forward_black_24dp,
		R.drawable.ic_fast_rewind_black_24dp,
		R.drawable.ic_favorite_black_24dp,
		R.drawable.ic_favorite_border_black_24dp,
		R.drawable.ic_featured_play_list_black_24dp,
		R.drawable.ic_featured_video_black_24dp,
		R.drawable.ic_feedback_black_24dp,
		R.drawable.ic_fiber_dvr_black_24dp,
		R.drawable.ic_fiber_manual_record_black_24dp,
		R.drawable.ic_fiber_new_black_24dp,
		R.drawable.ic_fiber_pin_black_24dp,
		R.drawable.ic_fiber_smart_record_black_24dp,
		R.drawable.ic_file_download_black_24dp,
		R.drawable.ic_file_upload_black_24dp,
		R.drawable.ic_filter_1_black_24dp,
		R.drawable.ic_filter_2_black_24dp,
		R.drawable.ic_filter_3_black_24dp,
		R.drawable.ic_filter_4_black_24dp,
		R.drawable.ic_filter_5_black_24dp,
		R.drawable.ic_filter_6_black_24dp,
		R.drawable.ic_filter_7_black_24dp,
		R.drawable.ic_filter_8_black_24dp,
		R.drawable.ic_filter_9_black_24dp,
		R.drawable.ic_filter_9_plus_black_24dp,
		R.drawable.ic_filter_b_and_w_black_24dp,
		R.drawable.ic_filter_black_24dp,
		R.drawable.ic_filter_center_focus_black_24dp,
		R.drawable.ic_filter_drama_black_24dp,
		R.drawable.ic_filter_frames_black_24dp,
		R.drawable.ic_filter_hdr_black_24dp,
		R.drawable.ic_filter_list_black_24dp,
		R.drawable.ic_filter_none_black_24dp,
		R.drawable.ic_filter_tilt_shift_black_24dp,
		R.drawable.ic_filter_vintage_black_24dp,
		R.drawable.ic_find_in_page_black_24dp,
		R.drawable.ic_find_replace_black_24dp,
		R.drawable.ic_fingerprint_black_24dp,
		R.drawable.ic_fitness_center_black_24dp,
		R.drawable.ic_flag_black_24dp,
		R.drawable.ic_flare_black_24dp,
		R.drawable.ic_flash_auto_black_24dp,
		R.drawable.ic_flash_off_black_24dp,
		R.drawable.ic_flash_on_black_24dp,
		R.drawable.ic_flight_black_24dp,
		R.drawable.ic_flight_land_black_24dp,
		R.drawable.ic_flight_takeoff_black_24dp,
		R.drawable.ic_flip_black_24dp,
		R.drawable.ic_flip_to_back_black_24dp,
		R.drawable.ic_flip_to_front_black_24dp,
		R.drawable.ic_folder_black_24dp,
		R.drawable.ic_folder_open_black_24dp,
		R.drawable.ic_folder_shared_black_24dp,
		R.drawable.ic_folder_special_black_24dp,
		R.drawable.ic_font_download_black_24dp,
		R.drawable.ic_format_align_center_black_24dp,
		R.drawable.ic_format_align_justify_black_24dp,
		R.drawable.ic_format_align_left_black_24dp,
		R.drawable.ic_format_align_right_black_24dp,
		R.drawable.ic_format_bold_black_24dp,
		R.drawable.ic_format_clear_black_24dp,
		R.drawable.ic_format_color_fill_black_24dp,
		R.drawable.ic_format_color_reset_black_24dp,
		R.drawable.ic_format_color_text_black_24dp,
		R.drawable.ic_format_indent_decrease_black_24dp,
		R.drawable.ic_format_indent_increase_black_24dp,
		R.drawable.ic_format_italic_black_24dp,
		R.drawable.ic_format_line_spacing_black_24dp,
		R.drawable.ic_format_list_bulleted_black_24dp,
		R.drawable.ic_format_list_numbered_black_24dp,
		R.drawable.ic_format_paint_black_24dp,
		R.drawable.ic_format_quote_black_24dp,
		R.drawable.ic_format_shapes_black_24dp,
		R.drawable.ic_format_size_black_24dp,
		R.drawable.ic_format_strikethrough_black_24dp,
		R.drawable.ic_format_textdirection_l_to_r_black_24dp,
		R.drawable.ic_format_textdirection_r_to_l_black_24dp,
		R.drawable.ic_format_underlined_black_24dp,
		R.drawable.ic_forum_black_24dp,
		R.drawable.ic_forward_10_black_24dp,
		R.drawable.ic_forward_30_black_24dp,
		R.drawable.ic_forward_5_black_24dp,
		R.drawable.ic_forward_black_24dp,
		R.drawable.ic_free_breakfast_black_24dp,
		R.drawable.ic_functions_black_24dp,
		R.drawable.ic_g_translate_black_24dp,
		R.drawable.ic_gamepad_black_24dp,
		R.drawable.ic_games_black_24dp,
		R.drawable.ic_gavel_black_24dp,
		R.drawable.ic_gesture_black_24dp,
		R.drawable.ic_get_app_black_24dp,
		R.drawable.ic_gif_black_24dp,
		R.drawable.ic_golf_course_black_24dp,
		R.drawable.ic_gps_fixed_black_24dp,
		R.drawable.ic_gps_not_fixed_black_24dp,
		R.drawable.ic_gps_off_black_24dp,
		R.drawable.ic_grade_black_24dp,
		R.drawable.ic_gradient_black_24dp,
		R.drawable.ic_grain_black_24dp,
		R.drawable.ic_graphic_eq_black_24dp,
		R.drawable.ic_grid_off_black_24dp,
		R.drawable.ic_grid_on_black_24dp,
		R.drawable.ic_group_add_black_24dp,
		R.drawable.ic_group_black_24dp,
		R.drawable.ic_group_work_black_24dp,
		R.drawable.ic_hd_black_24dp,
		R.drawable.ic_hdr_off_black_24dp,
		R.drawable.ic_hdr_on_black_24dp,
		R.drawable.ic_hdr_strong_black_24dp,
		R.drawable.ic_hdr_weak_black_24dp,
		R.drawable.ic_headset_black_24dp,
		R.drawable.ic_headset_mic_black_24dp,
		R.drawable.ic_healing_black_24dp,
		R.drawable.ic_hearing_black_24dp,
		R.drawable.ic_help_black_24dp,
		R.drawable.ic_help_outline_black_24dp,
		R.drawable.ic_high_quality_black_24dp,
		R.drawable.ic_highlight_black_24dp,
		R.drawable.ic_highlight_off_black_24dp,
		R.drawable.ic_history_black_24dp,
		R.drawable.ic_home_black_24dp,
		R.drawable.ic_hot_tub_black_24dp,
		R.drawable.ic_hotel_black_24dp,
		R.drawable.ic_hourglass_empty_black_24dp,
		R.drawable.ic_hourglass_full_black_24dp,
		R.drawable.ic_http_black_24dp,
		R.drawable.ic_https_black_24dp,
		R.drawable.ic_image_aspect_ratio_black_24dp,
		R.drawable.ic_image_black_24dp,
		R.drawable.ic_import_contacts_black_24dp,
		R.drawable.ic_import_export_black_24dp,
		R.drawable.ic_important_devices_black_24dp,
		R.drawable.ic_inbox_black_24dp,
		R.drawable.ic_indeterminate_check_box_black_24dp,
		R.drawable.ic_info_black_24dp,
		R.drawable.ic_info_outline_black_24dp,
		R.drawable.ic_input_black_24dp,
		R.drawable.ic_insert_chart_black_24dp,
		R.drawable.ic_insert_comment_black_24dp,
		R.drawable.ic_insert_drive_file_black_24dp,
		R.drawable.ic_insert_emoticon_black_24dp,
		R.drawable.ic_insert_invitation_black_24dp,
		R.drawable.ic_insert_link_black_24dp,
		R.drawable.ic_insert_photo_black_24dp,
		R.drawable.ic_invert_colors_black_24dp,
		R.drawable.ic_invert_colors_off_black_24dp,
		R.drawable.ic_iso_black_24dp,
		R.drawable.ic_keyboard_arrow_down_black_24dp,
		R.drawable.ic_keyboard_arrow_left_black_24dp,
		R.drawable.ic_keyboard_arrow_right_black_24dp,
		R.drawable.ic_keyboard_arrow_up_black_24dp,
		R.drawable.ic_keyboard_backspace_black_24dp,
		R.drawable.ic_keyboard_black_24dp,
		R.drawable.ic_keyboard_capslock_black_24dp,
		R.drawable.ic_keyboard_hide_black_24dp,
		R.drawable.ic_keyboard_return_black_24dp,
		R.drawable.ic_keyboard_tab_black_24dp,
		R.drawable.ic_keyboard_voice_black_24dp,
		R.drawable.ic_kitchen_black_24dp,
		R.drawable.ic_label_black_24dp,
		R.drawable.ic_label_outline_black_24dp,
		R.drawable.ic_landscape_black_24dp,
		R.drawable.ic_language_black_24dp,
		R.drawable.ic_laptop_black_24dp,
		R.drawable.ic_laptop_chromebook_black_24dp,
		R.drawable.ic_laptop_mac_black_24dp,
		R.drawable.ic_laptop_windows_black_24dp,
		R.drawable.ic_launch_black_24dp,
		R.drawable.ic_layers_black_24dp,
		R.drawable.ic_layers_clear_black_24dp,
		R.drawable.ic_leak_add_black_24dp,
		R.drawable.ic_leak_remove_black_24dp,
		R.drawable.ic_lens_black_24dp,
		R.drawable.ic_library_add_black_24dp,
		R.drawable.ic_library_books_black_24dp,
		R.drawable.ic_library_music_black_24dp,
		R.drawable.ic_lightbulb_outline_black_24dp,
		R.drawable.ic_line_style_black_24dp,
		R.drawable.ic_line_weight_black_24dp,
		R.drawable.ic_linear_scale_black_24dp,
		R.drawable.ic_link_black_24dp,
		R.drawable.ic_linked_camera_black_24dp,
		R.drawable.ic_list_black_24dp,
		R.drawable.ic_live_help_black_24dp,
		R.drawable.ic_live_tv_black_24dp,
		R.drawable.ic_local_activity_black_24dp,
		R.drawable.ic_local_airport_black_24dp,
		R.drawable.ic_local_atm_black_24dp,
		R.drawable.ic_local_bar_black_24dp,
		R.drawable.ic_local_cafe_black_24dp,
		R.drawable.ic_local_car_wash_black_24dp,
		R.drawable.ic_local_convenience_store_black_24dp,
		R.drawable.ic_local_dining_black_24dp,
		R.drawable.ic_local_drink_black_24dp,
		R.drawable.ic_local_florist_black_24dp,
		R.drawable.ic_local_gas_station_black_24dp,
		R.drawable.ic_local_grocery_store_black_24dp,
		R.drawable.ic_local_hospital_black_24dp,
		R.drawable.ic_local_hotel_black_24dp,
		R.drawable.ic_local_laundry_service_black_24dp,
		R.drawable.ic_local_library_black_24dp,
		R.drawable.ic_local_mall_black_24dp,
		R.drawable.ic_local_movies_black_24dp,
		R.drawable.ic_local_offer_black_24dp,
		R.drawable.ic_local_parking_black_24dp,
		R.drawable.ic_local_pharmacy_black_24dp,
		R.drawable.ic_local_phone_black_24dp,
		R.drawable.ic_local_pizza_black_24dp,
		R.drawable.ic_local_play_black_24dp,
		R.drawable.ic_local_post_office_black_24dp,
		R.drawable.ic_local_printshop_black_24dp,
		R.drawable.ic_local_see_black_24dp,
		R.drawable.ic_local_shipping_black_24dp,
		R.drawable.ic_local_taxi_black_24dp,
		R.drawable.ic_location_city_black_24dp,
		R.drawable.ic_location_disabled_black_24dp,
		R.drawable.ic_location_off_black_24dp,
		R.drawable.ic_location_on_black_24dp,
		R.drawable.ic_location_searching_black_24dp,
		R.drawable.ic_lock_black_24dp,
		R.drawable.ic_lock_open_black_24dp,
		R.drawable.ic_lock_outline_black_24dp,
		R.drawable.ic_looks_3_black_24dp,
		R.drawable.ic_looks_4_black_24dp,
		R.drawable.ic_looks_5_black_24dp,
		R.drawable.ic_looks_6_black_24dp,
		R.drawable.ic_looks_black_24dp,
		R.drawable.ic_looks_one_black_24dp,
		R.drawable.ic_looks_two_black_24dp,
		R.drawable.ic_loop_black_24dp,
		R.drawable.ic_loupe_black_24dp,
		R.drawable.ic_low_priority_black_24dp,
		R.drawable.ic_loyalty_black_24dp,
		R.drawable.ic_mail_black_24dp,
		R.drawable.ic_mail_outline_black_24dp,
		R.drawable.ic_map_black_24dp,
		R.drawable.ic_markunread_black_24dp,
		R.drawable.ic_markunread_mailbox_black_24dp,
		R.drawable.ic_memory_black_24dp,
		R.drawable.ic_merge_type_black_24dp,
		R.drawable.ic_message_black_24dp,
		R.drawable.ic_mic_black_24dp,
		R.drawable.ic_mic_none_black_24dp,
		R.drawable.ic_mic_off_black_24dp,
		R.drawable.ic_mms_black_24dp,
		R.drawable.ic_mode_comment_black_24dp,
		R.drawable.ic_mode_edit_black_24dp,
		R.drawable.ic_monetization_on_black_24dp,
		R.drawable.ic_money_off_black_24dp,
		R.drawable.ic_monochrome_photos_black_24dp,
		R.drawable.ic_mood_bad_black_24dp,
		R.drawable.ic_mood_black_24dp,
		R.drawable.ic_more_black_24dp,
		R.drawable.ic_motorcycle_black_24dp,
		R.drawable.ic_mouse_black_24dp,
		R.drawable.ic_move_to_inbox_black_24dp,
		R.drawable.ic_movie_black_24dp,
		R.drawable.ic_movie_creation_black_24dp,
		R.drawable.ic_movie_filter_black_24dp,
		R.drawable.ic_multiline_chart_black_24dp,
		R.drawable.ic_music_note_black_24dp,
		R.drawable.ic_music_video_black_24dp,
		R.drawable.ic_my_location_black_24dp,
		R.drawable.ic_nature_black_24dp,
		R.drawable.ic_nature_people_black_24dp,
		R.drawable.ic_navigate_before_black_24dp,
		R.drawable.ic_navigate_next_black_24dp,
		R.drawable.ic_navigation_black_24dp,
		R.drawable.ic_near_me_black_24dp,
		R.drawable.ic_network_cell_black_24dp,
		R.drawable.ic_network_check_black_24dp,
		R.drawable.ic_network_locked_black_24dp,
		R.drawable.ic_network_wifi_black_24dp,
		R.drawable.ic_new_releases_black_24dp,
		R.drawable.ic_next_week_black_24dp,
		R.drawable.ic_nfc_black_24dp,
		R.drawable.ic_no_encryption_black_24dp,
		R.drawable.ic_no_sim_black_24dp,
		R.drawable.ic_not_interested_black_24dp,
		R.drawable.ic_note_add_black_24dp,
		R.drawable.ic_note_black_24dp,
		R.drawable.ic_notifications_active_black_24dp,
		R.drawable.ic_notifications_black_24dp,
		R.drawable.ic_notifications_none_black_24dp,
		R.drawable.ic_notifications_off_black_24dp,
		R.drawable.ic_notifications_paused_black_24dp,
		R.drawable.ic_offline_pin_black_24dp,
		R.drawable.ic_ondemand_video_black_24dp,
		R.drawable.ic_opacity_black_24dp,
		R.drawable.ic_open_in_browser_black_24dp,
		R.drawable.ic_open_in_new_black_24dp,
		R.drawable.ic_open_with_black_24dp,
		R.drawable.ic_pages_black_24dp,
		R.drawable.ic_pageview_black_24dp,
		R.drawable.ic_palette_black_24dp,
		R.drawable.ic_pan_tool_black_24dp,
		R.drawable.ic_panorama_black_24dp,
		R.drawable.ic_panorama_fish_eye_black_24dp,
		R.drawable.ic_panorama_horizontal_black_24dp,
		R.drawable.ic_panorama_vertical_black_24dp,
		R.drawable.ic_panorama_wide_angle_black_24dp,
		R.drawable.ic_party_mode_black_24dp,
		R.drawable.ic_pause_black_24dp,
		R.drawable.ic_pause_circle_filled_black_24dp,
		R.drawable.ic_pause_circle_outline_black_24dp,
		R.drawable.ic_payment_black_24dp,
		R.drawable.ic_people_black_24dp,
		R.drawable.ic_people_outline_black_24dp,
		R.drawable.ic_perm_camera_mic_black_24dp,
		R.drawable.ic_perm_contact_calendar_black_24dp,
		R.drawable.ic_perm_data_setting_black_24dp,
		R.drawable.ic_perm_device_information_black_24dp,
		R.drawable.ic_perm_identity_black_24dp,
		R.drawable.ic_perm_media_black_24dp,
		R.drawable.ic_perm_phone_msg_black_24dp,
		R.drawable.ic_perm_scan_wifi_black_24dp,
		R.drawable.ic_person_add_black_24dp,
		R.drawable.ic_person_black_24dp,
		R.drawable.ic_person_outline_black_24dp,
		R.drawable.ic_person_pin_black_24dp,
		R.drawable.ic_person_pin_circle_black_24dp,
		R.drawable.ic_personal_video_black_24dp,
		R.drawable.ic_pets_black_24dp,
		R.drawable.ic_phone_android_black_24dp,
		R.drawable.ic_phone_black_24dp,
		R.drawable.ic_phone_bluetooth_speaker_black_24dp,
		R.drawable.ic_phone_forwarded_black_24dp,
		R.drawable.ic_phone_in_talk_black_24dp,
		R.drawable.ic_phone_iphone_black_24dp,
		R.drawable.ic_phone_locked_black_24dp,
		R.drawable.ic_phone_missed_black_24dp,
		R.drawable.ic_phone_paused_black_24dp,
		R.drawable.ic_phonelink_black_24dp,
		R.drawable.ic_phonelink_erase_black_24dp,
		R.drawable.ic_phonelink_lock_black_24dp,
		R.drawable.ic_phonelink_off_black_24dp,
		R.drawable.ic_phonelink_ring_black_24dp,
		R.drawable.ic_phonelink_setup_black_24dp,
		R.drawable.ic_photo_album_black_24dp,
		R.drawable.ic_photo_black_24dp,
		R.drawable.ic_photo_camera_black_24dp,
		R.drawable.ic_photo_filter_black_24dp,
		R.drawable.ic_photo_library_black_24dp,
		R.drawable.ic_photo_size_select_actual_black_24dp,
		R.drawable.ic_photo_size_select_large_black_24dp,
		R.drawable.ic_photo_size_select_small_black_24dp,
		R.drawable.ic_picture_as_pdf_black_24dp,
		R.drawable.ic_picture_in_picture_alt_black_24dp,
		R.drawable.ic_picture_in_picture_black_24dp,
		R.drawable.ic_pie_chart_black_24dp,
		R.drawable.ic_pie_chart_outlined_black_24dp,
		R.drawable.ic_pin_drop_black_24dp,
		R.drawable.ic_place_black_24dp,
		R.drawable.ic_play_arrow_black_24dp,
		R.drawable.ic_play_circle_filled_black_24dp,
		R.drawable.ic_play_circle_outline_black_24dp,
		R.drawable.ic_play_for_work_black_24dp,
		R.drawable.ic_playlist_add_black_24dp,
		R.drawable.ic_playlist_add_check_black_24dp,
		R.drawable.ic_playlist_play_black_24dp,
		R.drawable.ic_plus_one_black_24dp,
		R.drawable.ic_poll_black_24dp,
		R.drawable.ic_polymer_black_24dp,
		R.drawable.ic_pool_black_24dp,
		R.drawable.ic_portable_wifi_off_black_24dp,
		R.drawable.ic_portrait_black_24dp,
		R.drawable.ic_power_black_24dp,
		R.drawable.ic_power_input_black_24dp,
		R.drawable.ic_power_settings_new_black_24dp,
		R.drawable.ic_pregnant_woman_black_24dp,
		R.drawable.ic_present_to_all_black_24dp,
		R.drawable.ic_print_black_24dp,
		R.drawable.ic_priority_high_black_24dp,
		R.drawable.ic_public_black_24dp,
		R.drawable.ic_publish_black_24dp,
		R.drawable.ic_query_builder_black_24dp,
		R.drawable.ic_question_answer_black_24dp,
		R.drawable.ic_queue_black_24dp,
		R.drawable.ic_queue_music_black_24dp,
		R.drawable.ic_queue_play_next_black_24dp,
		R.drawable.ic_radio_black_24dp,
		R.drawable.ic_radio_button_checked_black_24dp,
		R.drawable.ic_radio_button_unchecked_black_24dp,
		R.drawable.ic_rate_review_black_24dp,
		R.drawable.ic_receipt_black_24dp,
		R.drawable.ic_recent_actors_black_24dp,
		R.drawable.ic_record_voice_over_black_24dp,
		R.drawable.ic_redeem_black_24dp,
		R.drawable.ic_redo_black_24dp,
		R.drawable.ic_remove_black_24dp,
		R.drawable.ic_remove_circle_black_24dp,
		R.drawable.ic_remove_circle_outline_black_24dp,
		R.drawable.ic_remove_from_queue_black_24dp,
		R.drawable.ic_remove_red_eye_black_24dp,
		R.drawable.ic_remove_shopping_cart_black_24dp,
		R.drawable.ic_reorder_black_24dp,
		R.drawable.ic_repeat_black_24dp,
		R.drawable.ic_repeat_one_black_24dp,
		R.drawable.ic_replay_10_black_24dp,
		R.drawable.ic_replay_30_black_24dp,
		R.drawable.ic_replay_5_black_24dp,
		R.drawable.ic_replay_black_24dp,
		R.drawable.ic_reply_all_black_24dp,
		R.drawable.ic_reply_black_24dp,
		R.drawable.ic_report_black_24dp,
		R.drawable.ic_report_problem_black_24dp,
		R.drawable.ic_restaurant_black_24dp,
		R.drawable.ic_restaurant_menu_black_24dp,
		R.drawable.ic_restore_black_24dp,
		R.drawable.ic_restore_page_black_24dp,
		R.drawable.ic_ring_volume_black_24dp,
		R.drawable.ic_room_black_24dp,
		R.drawable.ic_room_service_black_24dp,
		R.drawable.ic_rotate_90_degrees_ccw_black_24dp,
		R.drawable.ic_rotate_left_black_24dp,
		R.drawable.ic_rotate_right_black_24dp,
		R.drawable.ic_rounded_corner_black_24dp,
		R.drawable.ic_router_black_24dp,
		R.drawable.ic_rowing_black_24dp,
		R.drawable.ic_rss_feed_black_24dp,
		R.drawable.ic_rv_hookup_black_24dp,
		R.drawable.ic_satellite_black_24dp,
		R.drawable.ic_save_black_24dp,
		R.drawable.ic_scanner_black_24dp,
		R.drawable.ic_schedule_black_24dp,
		R.drawable.ic_school_black_24dp,
		R.drawable.ic_screen_lock_landscape_black_24dp,
		R.drawable.ic_screen_lock_portrait_black_24dp,
		R.drawable.ic_screen_lock_rotation_black_24dp,
		R.drawable.ic_screen_rotation_black_24dp,
		R.drawable.ic_screen_share_black_24dp,
		R.drawable.ic_sd_card_black_24dp,
		R.drawable.ic_sd_storage_black_24dp,
		R.drawable.ic_search_black_24dp,
		R.drawable.ic_security_black_24dp,
		R.drawable.ic_select_all_black_24dp,
		R.drawable.ic_send_black_24dp,
		R.drawable.ic_sentiment_dissatisfied_black_24dp,
		R.drawable.ic_sentiment_neutral_black_24dp,
		R.drawable.ic_sentiment_satisfied_black_24dp,
		R.drawable.ic_sentiment_very_dissatisfied_black_24dp,
		R.drawable.ic_sentiment_very_satisfied_black_24dp,
		R.drawable.ic_settings_applications_black_24dp,
		R.drawable.ic_settings_backup_restore_black_24dp,
		R.drawable.ic_settings_black_24dp,
		R.drawable.ic_settings_bluetooth_black_24dp,
		R.drawable.ic_settings_brightness_black_24dp,
		R.drawable.ic_settings_cell_black_24dp,
		R.drawable.ic_settings_ethernet_black_24dp,
		R.drawable.ic_settings_input_antenna_black_24dp,
		R.drawable.ic_settings_input_component_black_24dp,
		R.drawable.ic_settings_input_composite_black_24dp,
		R.drawable.ic_settings_input_hdmi_black_24dp,
		R.drawable.ic_settings_input_svideo_black_24dp,
		R.drawable.ic_settings_overscan_black_24dp,
		R.drawable.ic_settings_phone_black_24dp,
		R.drawable.ic_settings_power_black_24dp,
		R.drawable.ic_settings_remote_black_24dp,
		R.drawable.ic_settings_system_daydream_black_24dp,
		R.drawable.ic_settings_voice_black_24dp,
		R.drawable.ic_share_black_24dp,
		R.drawable.ic_shop_black_24dp,
		R.drawable.ic_shop_two_black_24dp,
		R.drawable.ic_shopping_basket_black_24dp,
		R.drawable.ic_shopping_cart_black_24dp,
		R.drawable.ic_short_text_black_24dp,
		R.drawable.ic_show_chart_black_24dp,
		R.drawable.ic_shuffle_black_24dp,
		R.drawable.ic_signal_cellular_0_bar_black_24dp,
		R.drawable.ic_signal_cellular_1_bar_black_24dp,
		R.drawable.ic_signal_cellular_2_bar_black_24dp,
		R.drawable.ic_signal_cellular_3_bar_black_24dp,
		R.drawable.ic_signal_cellular_4_bar_black_24dp,
		R.drawable.ic_signal_cellular_connected_no_internet_0_bar_black_24dp,
		R.drawable.ic_signal_cellular_connected_no_internet_1_bar_black_24dp,
		R.drawable.ic_signal_cellular_connected_no_internet_2_bar_black_24dp,
		R.drawable.ic_signal_cellular_connected_no_internet_3_bar_black_24dp,
		R.drawable.ic_signal_cellular_connected_no_internet_4_bar_black_24dp,
		R.drawable.ic_signal_cellular_no_sim_black_24dp,
		R.drawable.ic_signal_cellular_null_black_24dp,
		R.drawable.ic_signal_cellular_off_black_24dp,
		R.drawable.ic_signal_wifi_0_bar_black_24dp,
		R.drawable.ic_signal_wifi_1_bar_black_24dp,
		R.drawable.ic_signal_wifi_1_bar_lock_black_24dp,
		R.drawable.ic_signal_wifi_2_bar_black_24dp,
		R.drawable.ic_signal_wifi_2_bar_lock_black_24dp,
		R.drawable.ic_signal_wifi_3_bar_black_24dp,
		R.drawable.ic_signal_wifi_3_bar_lock_black_24dp,
		R.drawable.ic_signal_wifi_4_bar_black_24dp,
		R.drawable.ic_signal_wifi_4_bar_lock_black_24dp,
		R.drawable.ic_signal_wifi_off_black_24dp,
		R.drawable.ic_sim_card_alert_black_24dp,
		R.drawable.ic_sim_card_black_24dp,
		R.drawable.ic_skip_next_black_24dp,
		R.drawable.ic_skip_previous_black_24dp,
		R.drawable.ic_slideshow_black_24dp,
		R.drawable.ic_slow_motion_video_black_24dp,
		R.drawable.ic_smartphone_black_24dp,
		R.drawable.ic_smoke_free_black_24dp,
		R.drawable.ic_smoking_rooms_black_24dp,
		R.drawable.ic_sms_black_24dp,
		R.drawable.ic_sms_failed_black_24dp,
		R.drawable.ic_snooze_black_24dp,
		R.drawable.ic_sort_black_24dp,
		R.drawable.ic_sort_by_alpha_black_24dp,
		R.drawable.ic_spa_black_24dp,
		R.drawable.ic_space_bar_black_24dp,
		R.drawable.ic_speaker_black_24dp,
		R.drawable.ic_speaker_group_black_24dp,
		R.drawable.ic_speaker_notes_black_24dp,
		R.drawable.ic_speaker_notes_off_black_24dp,
		R.drawable.ic_speaker_phone_black_24dp,
		R.drawable.ic_spellcheck_black_24dp,
		R.drawable.ic_star_black_24dp,
		R.drawable.ic_star_border_black_24dp,
		R.drawable.ic_star_half_black_24dp,
		R.drawable.ic_stars_black_24dp,
		R.drawable.ic_stay_current_landscape_black_24dp,
		R.drawable.ic_stay_current_portrait_black_24dp,
		R.drawable.ic_stay_primary_landscape_black_24dp,
		R.drawable.ic_stay_primary_portrait_black_24dp,
		R.drawable.ic_stop_black_24dp,
		R.drawable.ic_stop_screen_share_black_24dp,
		R.drawable.ic_storage_black_24dp,
		R.drawable.ic_store_black_24dp,
		R.drawable.ic_store_mall_directory_black_24dp,
		R.drawable.ic_straighten_black_24dp,
		R.drawable.ic_streetview_black_24dp,
		R.drawable.ic_strikethrough_s_black_24dp,
		R.drawable.ic_style_black_24dp,
		R.drawable.ic_subject_black_24dp,
		R.drawable.ic_subscriptions_black_24dp,
		R.drawable.ic_subtitles_black_24dp,
		R.drawable.ic_subway_black_24dp,
		R.drawable.ic_supervisor_account_black_24dp,
		R.drawable.ic_surround_sound_black_24dp,
		R.drawable.ic_swap_calls_black_24dp,
		R.drawable.ic_swap_horiz_black_24dp,
		R.drawable.ic_swap_vert_black_24dp,
		R.drawable.ic_swap_vertical_circle_black_24dp,
		R.drawable.ic_switch_camera_black_24dp,
		R.drawable.ic_switch_video_black_24dp,
		R.drawable.ic_sync_black_24dp,
		R.drawable.ic_sync_disabled_black_24dp,
		R.drawable.ic_sync_problem_black_24dp,
		R.drawable.ic_system_update_alt_black_24dp,
		R.drawable.ic_system_update_black_24dp,
		R.drawable.ic_tab_black_24dp,
		R.drawable.ic_tab_unselected_black_24dp,
		R.drawable.ic_tablet_android_black_24dp,
		R.drawable.ic_tablet_black_24dp,
		R.drawable.ic_tablet_mac_black_24dp,
		R.drawable.ic_tag_faces_black_24dp,
		R.drawable.ic_tap_and_play_black_24dp,
		R.drawable.ic_terrain_black_24dp,
		R.drawable.ic_text_fields_black_24dp,
		R.drawable.ic_text_format_black_24dp,
		R.drawable.ic_textsms_black_24dp,
		R.drawable.ic_texture_black_24dp,
		R.drawable.ic_theaters_black_24dp,
		R.drawable.ic_thumb_down_black_24dp,
		R.drawable.ic_thumb_up_black_24dp,
		R.drawable.ic_thumbs_up_down_black_24dp,
		R.drawable.ic_time_to_leave_black_24dp,
		R.drawable.ic_timelapse_black_24dp,
		R.drawable.ic_timeline_black_24dp,
		R.drawable.ic_timer_10_black_24dp,
		R.drawable.ic_timer_3_black_24dp,
		R.drawable.ic_timer_black_24dp,
		R.drawable.ic_timer_off_black_24dp,
		R.drawable.ic_title_black_24dp,
		R.drawable.ic_toc_black_24dp,
		R.drawable.ic_today_black_24dp,
		R.drawable.ic_toll_black_24dp,
		R.drawable.ic_tonality_black_24dp,
		R.drawable.ic_touch_app_black_24dp,
		R.drawable.ic_toys_black_24dp,
		R.drawable.ic_track_changes_black_24dp,
		R.drawable.ic_traffic_black_24dp,
		R.drawable.ic_train_black_24dp,
		R.drawable.ic_tram_black_24dp,
		R.drawable.ic_transfer_within_a_station_black_24dp,
		R.drawable.ic_transform_black_24dp,
		R.drawable.ic_translate_black_24dp,
		R.drawable.ic_trending_down_black_24dp,
		R.drawable.ic_trending_flat_black_24dp,
		R.drawable.ic_trending_up_black_24dp,
		R.drawable.ic_tune_black_24dp,
		R.drawable.ic_turned_in_black_24dp,
		R.drawable.ic_turned_in_not_black_24dp,
		R.drawable.ic_tv_black_24dp,
		R.drawable.ic_unarchive_black_24dp,
		R.drawable.ic_undo_black_24dp,
		R.drawable.ic_update_black_24dp,
		R.drawable.ic_usb_black_24dp,
		R.drawable.ic_verified_user_black_24dp,
		R.drawable.ic_vertical_align_bottom_black_24dp,
		R.drawable.ic_vertical_align_center_black_24dp,
		R.drawable.ic_vertical_align_top_black_24dp,
		R.drawable.ic_vibration_black_24dp,
		R.drawable.ic_video_call_black_24dp,
		R.drawable.ic_video_label_black_24dp,
		R.drawable.ic_video_library_black_24dp,
		R.drawable.ic_videocam_black_24dp,
		R.drawable.ic_videocam_off_black_24dp,
		R.drawable.ic_videogame_asset_black_24dp,
		R.drawable.ic_view_agenda_black_24dp,
		R.drawable.ic_view_array_black_24dp,
		R.drawable.ic_view_carousel_black_24dp,
		R.drawable.ic_view_column_black_24dp,
		R.drawable.ic_view_comfy_black_24dp,
		R.drawable.ic_view_compact_black_24dp,
		R.drawable.ic_view_day_black_24dp,
		R.drawable.ic_view_headline_black_24dp,
		R.drawable.ic_view_list_black_24dp,
		R.drawable.ic_view_module_black_24dp,
		R.drawable.ic_view_quilt_black_24dp,
		R.drawable.ic_view_stream_black_24dp,
		R.drawable.ic_view_week_black_24dp,
		R.drawable.ic_vignette_black_24dp,
		R.drawable.ic_visibility_black_24dp,
		R.drawable.ic_visibility_off_black_24dp,
		R.drawable.ic_voice_chat_black_24dp,
		R.drawable.ic_voicemail_black_24dp,
		R.drawable.ic_volume_down_black_24dp,
		R.drawable.ic_volume_mute_black_24dp,
		R.drawable.ic_volume_off_black_24dp,
		R.drawable.ic_volume_up_black_24dp,
		R.drawable.ic_vpn_key_black_24dp,
		R.drawable.ic_vpn_lock_black_24dp,
		R.drawable.ic_wallpaper_black_24dp,
		R.drawable.ic_warning_black_24dp,
		R.drawable.ic_watch_black_24dp,
		R.drawable.ic_watch_later_black_24dp,
		R.drawable.ic_wb_auto_black_24dp,
		R.drawable.ic_wb_cloudy_black_24dp,
		R.drawable.ic_wb_incandescent_black_24dp,
		R.drawable.ic_wb_iridescent_black_24dp,
		R.drawable.ic_wb_sunny_black_24dp,
		R.drawable.ic_wc_black_24dp,
		R.drawable.ic_web_asset_black_24dp,
		R.drawable.ic_web_black_24dp,
		R.drawable.ic_weekend_black_24dp,
		R.drawable.ic_whatshot_black_24dp,
		R.drawable.ic_widgets_black_24dp,
		R.drawable.ic_wifi_black_24dp,
		R.drawable.ic_wifi_lock_black_24dp,
		R.drawable.ic_wifi_tethering_black_24dp,
		R.drawable.ic_work_black_24dp,
		R.drawable.ic_wrap_text_black_24dp,
		R.drawable.ic_youtube_searched_for_black_24dp,
		R.drawable.ic_zoom_in_black_24dp,
		R.drawable.ic_zoom_out_black_24dp,
		R.drawable.ic_zoom_out_map_black_24dp,
		R.drawable.data_saver ,
		R.drawable.data_saver_off ,
		R.drawable.quicktile_icon2 ,
		R.drawable.quicktile_icon3 ,
		R.drawable.quicktile_icon4 ,
		R.drawable.quicktile_icon5 ,
		R.drawable.quicktile_icon6 ,
		R.drawable.quicktile_icon7 ,
		R.drawable.quicktile_icon8 ,
		R.drawable.quicktile_icon9 ,
		R.drawable.quicktile_icon10 ,
		R.drawable.activity_group_lab ,
		R.drawable.activity_group_launch ,
		R.drawable.activity_group_misc ,
		R.drawable.activity_group_network ,
		R.drawable.activity_group_phone ,
		R.drawable.activity_group_settings ,
		R.drawable.activity_plugin ,
		R.drawable.event_battery ,
		R.drawable.event_boot ,
		R.drawable.event_broadcast,
		R.drawable.event_bt,
		R.drawable.event_dock ,
		R.drawable.event_nfc ,
		R.drawable.event_power ,
		R.drawable.event_powersaver ,
		R.drawable.event_widget ,
		R.drawable.event_time ,
		R.drawable.event_wifi ,
		R.drawable.icon_emo_cool };

	/**
	 * The tag for every Log.e call in this class, including routine traces of sizes and results.
	 * It is an instance field, so the static runRootCheck cannot use it.
	 */
	public String logTag = "QT_tools";

	/**
	 * Renders the given emoji or text centered on a 120x60 bitmap.
	 */
	public final Bitmap renderEmojiBitmap(String emoji) {
		// A working copy that is replaced by the selector-adjusted text when a glyph exists. Later
		// measuring and drawing use this copy, never the parameter.
		String emoji_2 = emoji;
		// One Paint serves both measuring and drawing. Its text size changes exactly once between
		// the two, so the bounds come from size 60 and the drawn text uses the fitted size, while
		// color, bold and alignment stay the same.
		Paint paint = new Paint();
		paint.setColor(Color.WHITE);
		paint.setAlpha(255);
		paint.setElegantTextHeight(true);
		paint.setTextAlign(Align.CENTER);
		paint.setFakeBoldText(true);
		// This size is only for measuring. The scaling below uses 60 in its constants, so changing
		// it here means changing 3600 and 7200 too.
		paint.setTextSize(60);
		// This call only logs the answer. The same test is evaluated again in the if below on the
		// same paint and text, so the log matches the branch taken.
		Log.e(logTag, "hasGlyph: " + paint.hasGlyph(emoji_2));

		// Text with no glyph in the default font is drawn exactly as given, with no selector
		// handling.
		if (paint.hasGlyph(emoji_2)) {
			final String source = Html.escapeHtml(emoji_2);
			Log.e(logTag, "html source: " + source);
			String htmlsource;
			// Html.escapeHtml writes every non-ASCII character as a numeric reference, so a
			// selector appears here as text. &#65039; is U+FE0F, the emoji-presentation selector,
			// and &#65038; is U+FE0E, the text-presentation selector. Swapping them asks for the
			// monochrome text form of the glyph, which the white paint can tint.
			htmlsource = source.replace("&#65039;", "&#65038;");
			// Only one selector is appended, after the whole string, not after each character. Any
			// text with a glyph passes through here, so plain "A" becomes "A&#65038;" and then "A"
			// followed by U+FE0E.
			if (!htmlsource.contains("&#65038;")) {
				htmlsource = htmlsource + "&#65038;";
			}
			Log.e(logTag, "html result: " + htmlsource);
			// fromHtml turns the references back into characters, and toString drops the spans.
			// The two-argument fromHtml overload needs API 24.
			emoji_2 = Html.fromHtml(htmlsource, Html.FROM_HTML_OPTION_USE_CSS_COLORS).toString();
		}
		// getTextBounds fills this Rect in place. Only its height and width drive the sizing
		// below; left and top are never used, because the draw position is fixed.
		Rect bounds = new Rect();

		// Bounds are taken from the final string, including any selector added above, because that
		// string is what gets drawn.
		paint.getTextBounds(emoji_2, 0, emoji_2.length(), bounds);
		// These seven lines only log the measured rectangle in different formats and leave bounds
		// unchanged.
		Log.e(logTag, "bounds: " + bounds.flattenToString());
		Log.e(logTag, "bounds: " + bounds.height());
		Log.e(logTag, "bounds: " + bounds.width());
		Log.e(logTag, "bounds: " + bounds.toShortString());
		Log.e(logTag, "bounds: " + bounds.toString());
		Log.e(logTag, "bounds: " + bounds.exactCenterX());
		Log.e(logTag, "bounds: " + bounds.exactCenterY());
		// Text was measured at size 60, so 3600 / height (60 × 60 / height) is the size at which
		// the text would be 60 px tall, and 7200 / width (60 × 120 / width) the size at which it
		// would be 120 px wide. The smaller of the two is kept so the text fits both ways.
		// Example: bounds 80 tall and 200 wide give 45 and 36, so 36 is used. Integer division
		// truncates. The text must produce non-empty bounds, because a zero height or width makes
		// these divisions throw ArithmeticException.
		int textsize = 3600 / bounds.height();
		// The same quotients are computed again here. A tie takes the height branch: bounds 60
		// tall and 120 wide give 60 and 60, so 60 is chosen and the cap below lowers it to 56.
		if ((3600 / bounds.height()) <= (7200 / bounds.width())) {
			textsize = 3600 / bounds.height();
		} else {
			textsize = 7200 / bounds.width();
		}
		// Small glyphs would otherwise scale up a lot. For example, bounds 30 tall and 40 wide
		// give 120 and 180, and the size is capped to 56.
		if (textsize > 56) {
			textsize = 56;
		}
		// Only the size changes after measuring, so the fitted text keeps the white color, fake
		// bold and centre alignment set before the measurement.
		paint.setTextSize(textsize);
		// These two sizes must stay in step with the 3600 and 7200 in the sizing step and with the
		// fixed baseline of 48. Changing one without the others makes the text overflow or sit
		// off-centre.
		final int height = 60;
		final int width = 120;
		// A new ARGB_8888 bitmap starts fully transparent, so only the glyph pixels are opaque.
		final Bitmap emoji_bitmap = Bitmap.createBitmap(width, height, Config.ARGB_8888);
		// The canvas draws straight into emoji_bitmap, so the bitmap already holds the text as
		// soon as drawText returns.
		final Canvas canvas = new Canvas(emoji_bitmap);
		Log.e(logTag, "text size: " + paint.getTextSize());
		// Align.CENTER makes x the horizontal centre, 60 of 120. The baseline is fixed at 48
		// whatever the bounds, which leaves 12 px of the 60 px bitmap below it for descent.
		canvas.drawText(emoji_2, (canvas.getWidth() / 2), 48, paint);
		// Every call creates a new bitmap and this class keeps no reference to it, so the caller
		// owns it and decides when to recycle it.
		return emoji_bitmap;
	}

	/**
	 * Handles the answer to a permission request. Only permissions[0] and grantResults[0] are
	 * read, so an empty array, which the platform can pass when a request is interrupted, makes
	 * these reads throw ArrayIndexOutOfBoundsException.
	 */
	@Override
	public final void onRequestPermissionsResult(final int requestCode, String[] permissions, int[] grantResults) {
		// Only the first entry is read, because pickCalendar requests a single permission.
		Log.e(logTag, "permission:" + permissions[0] + " " + grantResults[0]);
		if (grantResults[0] == PackageManager.PERMISSION_GRANTED) {
			Log.e(logTag, "permission result: OK");

			switch (requestCode) {
			// 7 is the request code pickCalendar passes to requestPermissions. A grant with this
			// code reruns pickCalendar and returns without finishing, leaving the activity open
			// for the dialog.
			case 7:
				pickCalendar();
				return;
			}

		} else {
			Log.e(logTag, "permission result: AAARGH");
		}
		// Reached on denial, and also on a grant with any other request code. Both end the
		// activity with RESULT_CANCELED.
		setResult(RESULT_CANCELED);
		// finish and setResult act on this activity instance, not on the context field, so they
		// close whichever activity received the callback.
		finish();
	}

	/**
	 * Every helper method reads the context supplied here, so an instance built this way works
	 * only through that context. pickCalendar additionally needs it to be an Activity.
	 */
	public QuickTileSetupActivity(final Context contextLocal) {
		context = contextLocal;
	}

	/**
	 * Returns the color resource of slot 1, 2 or 3 for the theme chosen in the preferences;
	 * black for any other slot.
	 */
	public final int getThemeColor(int type) {
		// The preferences are read again on every call and nothing is cached, so a theme change
		// applies to the next color lookup.
		SharedPreferences defaultValueManager = PreferenceManager.getDefaultSharedPreferences(context);
		// check for theme preference
		String theme2 = defaultValueManager.getString("QT_THEME_PREF_STRING", "1");
		// The theme is stored as a String preference. A non-numeric value makes Integer.valueOf
		// throw NumberFormatException. From here on, themecolor holds the theme number, and it is
		// then overwritten with a resource id.
		int themecolor = Integer.valueOf(theme2);
		// Example: theme "2" with type 3 gives main_color_two_dark_2. Theme "7" with type 2
		// reaches the default branch and gives main_color_two. Type 0 skips every case and gives
		// Color.BLACK.
		switch (type) {
		case 1:
			switch (themecolor) {
			case 1:
				themecolor = R.color.main_color_one;
				break;
			case 2:
				themecolor = R.color.main_color_one_2;
				break;
			case 3:
				themecolor = R.color.main_color_one_3;
				break;
			// Unknown theme numbers fall back to theme 1's colors. The same applies in the other
			// two slots and in the dialog style choice in pickCalendar.
			default:
				themecolor = R.color.main_color_one;
			}
			// Each slot returns from inside its own case. A break here would only leave the inner
			// switch, and case 1 would then fall through into case 2 and overwrite the result.
			return themecolor;
		case 2:
			switch (themecolor) {
			case 1:
				themecolor = R.color.main_color_two;
				break;
			case 2:
				themecolor = R.color.main_color_two_2;
				break;
			case 3:
				themecolor = R.color.main_color_two_3;
				break;
			default:
				themecolor = R.color.main_color_two;
			}
			return themecolor;
		case 3:
			switch (themecolor) {
			case 1:
				themecolor = R.color.main_color_two_dark;
				break;
			case 2:
				themecolor = R.color.main_color_two_dark_2;
				break;
			case 3:
				themecolor = R.color.main_color_two_dark_3;
				break;
			default:
				themecolor = R.color.main_color_two_dark;
			}
			return themecolor;
		}
		// Slots 1 to 3 return a color resource id that still has to be resolved through the
		// resources. Any other slot returns the ARGB value Color.BLACK itself.
		return Color.BLACK;
	}

	/**
	 * Shows a dialog listing the device calendars, asking for READ_CALENDAR first if it is not granted.
	 */
	public final void pickCalendar() {

		// context must be an Activity here and in requestPermissions below, otherwise the casts
		// throw ClassCastException. Note that the methods of this class read the context field,
		// not this.
		if (ContextCompat.checkSelfPermission((Activity) (context), Manifest.permission.READ_CALENDAR) == PackageManager.PERMISSION_GRANTED) {
			// namelist holds the labels shown to the user and idlist the matching calendar ids.
			// idlist is handed to the selection listener, so it lives on after this method
			// returns.
			ArrayList<CharSequence> namelist = new ArrayList<CharSequence>();
			final ArrayList<Integer> idlist = new ArrayList<Integer>();
			// The trailing comma in the initializer is legal Java and adds no element, so the
			// projection has exactly two columns, _ID and NAME.
			String[] CALENDAR_PROJECTION = new String[] { Calendars._ID, Calendars.NAME,
			};
			// This is the calendar provider's calendars table, the same URI as
			// Calendars.CONTENT_URI. Only _ID and NAME are projected.
			Uri calendarsuri = Uri.parse("content://com.android.calendar/calendars");
			// No selection, arguments or sort order are given, so every calendar row comes back in
			// the provider's default order, and the dialog lists them in that order. query may
			// return null, for example when the provider is not available, and the getCount call
			// below then throws NullPointerException.
			Cursor cur = context.getContentResolver().query(calendarsuri, CALENDAR_PROJECTION, null, null, null);
			// With no calendar rows, no dialog is shown and the method only closes the cursor.
			if (cur.getCount() > 0) {
				// moveToFirst fails only on an empty cursor, which the count check above has
				// already excluded. The do-while reads the first row before its first moveToNext.
				if (cur.moveToFirst()) {
					do {
						// Each label is "name (id: N)". namelist and idlist are filled in the same
						// order, so a position in the dialog's item list indexes the matching id
						// in idlist.
						namelist.add(cur.getString(cur.getColumnIndex(Calendars.NAME)) + " (id: " + cur.getInt(cur.getColumnIndex(Calendars._ID)) + ")");
						// Example: a row with NAME "Work" and _ID 4 adds the label "Work (id: 4)"
						// to namelist and 4 to idlist at the same position. getColumnIndex is
						// looked up again for each row.
						idlist.add(cur.getInt(cur.getColumnIndex(Calendars._ID)));
					} while (cur.moveToNext());
					// The names are copied into an array before the dialog is built, so closing
					// the cursor after show() does not affect the items shown.
					final CharSequence[] names = namelist.toArray(new CharSequence[namelist.size()]);
					// The default preferences of context. getThemeColor reads the same store, and
					// the selection listener receives it here.
					final SharedPreferences sharedPrefs = PreferenceManager.getDefaultSharedPreferences(context);
					// The stored calendar id, or 1 if none is stored. It is shown in the dialog
					// title and kept in calendarId.
					calendarId = sharedPrefs.getInt("Cal_id_pref", 1);
					// The annotation only silences the unused-value warning on this first builder.
					// The switch below always replaces the builder, and the annotation has no
					// effect at run time.
					@SuppressWarnings("unused")
					AlertDialog.Builder builder = new AlertDialog.Builder(context, R.style.QuickTile_AlertDialog_Tile);
					// Every branch replaces the builder created above, so the style actually used
					// depends only on the theme preference. Themes other than 2 and 3 get the
					// theme 1 style.
					switch (Integer.valueOf(sharedPrefs.getString("QT_THEME_PREF_STRING", "1"))) {
					case 1:
						builder = new AlertDialog.Builder(context, R.style.QuickTile_AlertDialog_Tile);
						break;
					case 2:
						builder = new AlertDialog.Builder(context, R.style.QuickTile_AlertDialog_Tile_2);
						break;
					case 3:
						builder = new AlertDialog.Builder(context, R.style.QuickTile_AlertDialog_Tile_3);
						break;
					default:
						builder = new AlertDialog.Builder(context, R.style.QuickTile_AlertDialog_Tile);
					}
					// Example: with no stored id, the title is the choose-calendar label followed
					// by " (1)". The label text comes from the string resources.
					builder.setTitle(context.getString(R.string.choose_calendar_current_) + " (" + calendarId + ")");
					// The listener gets idlist and the preferences. Positions in names line up
					// with idlist entries.
					builder.setItems(names, new CalendarSelectListener(idlist, sharedPrefs));

					// The dialog is shown and not kept. A choice is handled only by
					// CalendarSelectListener, so calendarId still holds the value read before the
					// dialog opened, even after the user picks another calendar.
					AlertDialog calendarDialog = builder.create();
					calendarDialog.show();
				}
			}
			// Reached whether or not rows were found, so the cursor is closed on both paths.
			cur.close();

		} else// read_calendar not permitted
		{
			// The result is delivered to the Activity passed in, with code 7, which is the value
			// onRequestPermissionsResult matches to retry. This call returns at once, so the toast
			// shows before the user has answered.
			ActivityCompat.requestPermissions((Activity) context, new String[] { android.Manifest.permission.READ_CALENDAR }, 7);
			Log.e(logTag, "permision started !!! ");
			// The toast uses the string-resource overload of makeText and is shown through
			// context, the same Activity that was asked for the permission.
			Toast toast = Toast.makeText(context, R.string.toast_calendar_permission, Toast.LENGTH_LONG);
			toast.show();
		}
	}
}
