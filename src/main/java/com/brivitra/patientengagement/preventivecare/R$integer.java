/*
 * Maps names to numeric identifiers for integer-valued Android resources in this package, one
 * public static int field per resource. Code elsewhere reads a field and passes its value to the
 * resource system, which returns the configured integer. The class holds no logic and no instance
 * state, and nothing here needs to be called in a set order.
 */
package com.brivitra.patientengagement.preventivecare;

/**
 * Declared final with a private constructor, so it serves only as a holder of static fields and
 * cannot be subclassed or created.
 */
public final class R$integer {
    /**
     * Each value follows the Android resource ID layout of package byte, type byte and a 16-bit
     * entry index. Here that is 0x7F, then 0x0B, then entry 0x0000, and each later field adds one
     * to the entry.
     */
    public static int abc_config_activityDefaultDur = 0x7F0B0000;
    public static int abc_config_activityShortDur = 0x7F0B0001;
    public static int app_bar_elevation_anim_duration = 0x7F0B0002;
    public static int bottom_sheet_slide_duration = 0x7F0B0003;
    public static int cancel_button_image_alpha = 0x7F0B0004;
    public static int config_tooltipAnimTime = 0x7F0B0005;
    public static int design_snackbar_text_max_lines = 0x7F0B0006;
    public static int design_tab_indicator_anim_duration_ms = 0x7F0B0007;
    /**
     * Holds only the identifier, not the version number itself, so the integer behind it must be
     * read through the resource system at run time.
     */
    public static int google_play_services_version = 0x7F0B0008;
    public static int hide_password_duration = 0x7F0B0009;
    public static int m3_badge_max_number = 0x7F0B000A;
    public static int m3_btn_anim_delay_ms = 0x7F0B000B;
    public static int m3_btn_anim_duration_ms = 0x7F0B000C;
    public static int m3_card_anim_delay_ms = 0x7F0B000D;
    public static int m3_card_anim_duration_ms = 0x7F0B000E;
    public static int m3_chip_anim_duration = 0x7F0B000F;
    /**
     * The fields are not final, so they are not compile-time constants and the Java compiler does
     * not inline them into other classes. Every use reads the field as it stands when the code
     * runs.
     */
    public static int m3_sys_motion_duration_extra_long1 = 0x7F0B0010;
    public static int m3_sys_motion_duration_extra_long2 = 0x7F0B0011;
    public static int m3_sys_motion_duration_extra_long3 = 0x7F0B0012;
    public static int m3_sys_motion_duration_extra_long4 = 0x7F0B0013;
    public static int m3_sys_motion_duration_long1 = 0x7F0B0014;
    public static int m3_sys_motion_duration_long2 = 0x7F0B0015;
    public static int m3_sys_motion_duration_long3 = 0x7F0B0016;
    public static int m3_sys_motion_duration_long4 = 0x7F0B0017;
    public static int m3_sys_motion_duration_medium1 = 0x7F0B0018;
    public static int m3_sys_motion_duration_medium2 = 0x7F0B0019;
    public static int m3_sys_motion_duration_medium3 = 0x7F0B001A;
    public static int m3_sys_motion_duration_medium4 = 0x7F0B001B;
    public static int m3_sys_motion_duration_short1 = 0x7F0B001C;
    public static int m3_sys_motion_duration_short2 = 0x7F0B001D;
    public static int m3_sys_motion_duration_short3 = 0x7F0B001E;
    public static int m3_sys_motion_duration_short4 = 0x7F0B001F;
    public static int m3_sys_motion_path = 0x7F0B0020;
    /**
     * Several entries whose names suggest families or orientations are still stored as plain int
     * identifiers. This class only numbers them, and what each integer means is decided by the
     * code that reads it.
     */
    public static int m3_sys_shape_corner_extra_large_corner_family = 0x7F0B0021;
    public static int m3_sys_shape_corner_extra_small_corner_family = 0x7F0B0022;
    public static int m3_sys_shape_corner_full_corner_family = 0x7F0B0023;
    public static int m3_sys_shape_corner_large_corner_family = 0x7F0B0024;
    public static int m3_sys_shape_corner_medium_corner_family = 0x7F0B0025;
    public static int m3_sys_shape_corner_small_corner_family = 0x7F0B0026;
    public static int material_motion_duration_long_1 = 0x7F0B0027;
    public static int material_motion_duration_long_2 = 0x7F0B0028;
    public static int material_motion_duration_medium_1 = 0x7F0B0029;
    public static int material_motion_duration_medium_2 = 0x7F0B002A;
    public static int material_motion_duration_short_1 = 0x7F0B002B;
    public static int material_motion_duration_short_2 = 0x7F0B002C;
    public static int material_motion_path = 0x7F0B002D;
    public static int mtrl_badge_max_character_count = 0x7F0B002E;
    public static int mtrl_btn_anim_delay_ms = 0x7F0B002F;
    public static int mtrl_btn_anim_duration_ms = 0x7F0B0030;
    public static int mtrl_calendar_header_orientation = 0x7F0B0031;
    public static int mtrl_calendar_selection_text_lines = 0x7F0B0032;
    public static int mtrl_calendar_year_selector_span = 0x7F0B0033;
    public static int mtrl_card_anim_delay_ms = 0x7F0B0034;
    public static int mtrl_card_anim_duration_ms = 0x7F0B0035;
    public static int mtrl_chip_anim_duration = 0x7F0B0036;
    public static int mtrl_switch_thumb_motion_duration = 0x7F0B0037;
    public static int mtrl_switch_thumb_post_morphing_duration = 0x7F0B0038;
    public static int mtrl_switch_thumb_pre_morphing_duration = 0x7F0B0039;
    public static int mtrl_switch_thumb_pressed_duration = 0x7F0B003A;
    public static int mtrl_switch_thumb_viewport_center_coordinate = 0x7F0B003B;
    public static int mtrl_switch_thumb_viewport_size = 0x7F0B003C;
    public static int mtrl_switch_track_viewport_height = 0x7F0B003D;
    public static int mtrl_switch_track_viewport_width = 0x7F0B003E;
    public static int mtrl_tab_indicator_anim_duration_ms = 0x7F0B003F;
    /**
     * These three entries take consecutive indexes 0x40, 0x41 and 0x42, following the alphabetical
     * order of their names like the rest of the run.
     */
    public static int mtrl_view_gone = 0x7F0B0040;
    public static int mtrl_view_invisible = 0x7F0B0041;
    public static int mtrl_view_visible = 0x7F0B0042;
    public static int show_password_duration = 0x7F0B0043;
    public static int status_bar_notification_info_maxnum = 0x7F0B0044;
    /**
     * The index jumps from 0x0044 to 0x0052 here. Identifiers only have to be unique, so code
     * should refer to the field name and never rely on any numeric spacing between entries.
     */
    public static int wp_pdf_max_scale = 0x7F0B0052;
    public static int wp_pdf_min_scale = 0x7F0B0053;

    /**
     * Private and empty, so no code outside this class can create an instance.
     */
    private R$integer() {
    }
}
