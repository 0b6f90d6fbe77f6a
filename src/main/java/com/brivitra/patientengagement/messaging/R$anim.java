package com.brivitra.patientengagement.messaging;

/**
 * Class containing static references to anims defined in an xml file. Anim ids are generated at build time.
 * This file should not be manually modified.
 */
public final class R$anim {
    private R$anim() {
    }
    /**A resource identifier where resource id.value = R.anim.value "abc_fade_in". */
    public static int abc_fade_in = 2130771968;
    /**A resource identifier where resource id.value = R.anim.value "abc_fade_out". */
    public static int abc_fade_out = 2130771969;
    /**A resource identifier where resource id.value = R.anim.value "abc_grow_fade_in_from_bottom". */
    public static int abc_grow_fade_in_from_bottom = 2130771970;
    /**A resource identifier where resource id.value = R.anim.value "abc_popup_enter". */
    public static int abc_popup_enter = 2130771971;
    /**A resource identifier where resource id.value = R.anim.value "abc_popup_exit". */
    public static int abc_popup_exit = 2130771972;
    /**A resource identifier where resource id.value = R.anim.value "abc_shrink_fade_out_from_bottom". */
    public static int abc_shrink_fade_out_from_bottom = 2130771973;
    /**A resource identifier where resource id.value = R.anim.value "abc_slide_in_bottom". */
    public static int abc_slide_in_bottom = 2130771974;
    /**A resource identifier where resource id.value = R.anim.value "abc_slide_in_top". */
    public static int abc_slide_in_top = 2130771975;
    /**A resource identifier where resource id.value = R.anim.value "abc_slide_out_bottom". */
    public static int abc_slide_out_bottom = 2130771976;
    /**A resource identifier where resource id.value = R.anim.value "abc_slide_out_top". */
    public static int abc_slide_out_top = 2130771977;
    /**A resource identifier where resource id.value = R.anim.value "abc_tooltip_enter". */
    public static int abc_tooltip_enter = 2130771978;
    /**A resource identifier where resource id.value = R.anim.value "abc_tooltip_exit". */
    public static int abc_tooltip_exit = 2130771979;
    /**A resource identifier where resource id.value = R.anim.value "btn_checkbox_to_checked_box_inner_merged_animation". */
    public static int btn_checkbox_to_checked_box_inner_merged_animation = 2130771980;
    /**A resource identifier where resource id.value = R.anim.value "btn_checkbox_to_checked_box_outer_merged_animation". */
    public static int btn_checkbox_to_checked_box_outer_merged_animation = 2130771981;
    /**A resource identifier where resource id.value = R.anim.value "btn_checkbox_to_checked_icon_null_animation". */
    public static int btn_checkbox_to_checked_icon_null_animation = 2130771982;
    /**A resource identifier where resource id.value = R.anim.value "btn_checkbox_to_unchecked_box_inner_merged_animation". */
    public static int btn_checkbox_to_unchecked_box_inner_merged_animation = 2130771983;
    /**A resource identifier where resource id.value = R.anim.value "btn_checkbox_to_unchecked_check_path_merged_animation". */
    public static int btn_checkbox_to_unchecked_check_path_merged_animation = 2130771984;
    /**A resource identifier where resource id.value = R.anim.value "btn_checkbox_to_unchecked_icon_null_animation". */
    public static int btn_checkbox_to_unchecked_icon_null_animation = 2130771985;
    /**A resource identifier where resource id.value = R.anim.value "btn_radio_to_off_mtrl_dot_group_animation". */
    public static int btn_radio_to_off_mtrl_dot_group_animation = 2130771986;
    /**A resource identifier where resource id.value = R.anim.value "btn_radio_to_off_mtrl_ring_outer_animation". */
    public static int btn_radio_to_off_mtrl_ring_outer_animation = 2130771987;
    /**A resource identifier where resource id.value = R.anim.value "btn_radio_to_off_mtrl_ring_outer_path_animation". */
    public static int btn_radio_to_off_mtrl_ring_outer_path_animation = 2130771988;
    /**A resource identifier where resource id.value = R.anim.value "btn_radio_to_on_mtrl_dot_group_animation". */
    public static int btn_radio_to_on_mtrl_dot_group_animation = 2130771989;
    /**A resource identifier where resource id.value = R.anim.value "btn_radio_to_on_mtrl_ring_outer_animation". */
    public static int btn_radio_to_on_mtrl_ring_outer_animation = 2130771990;
    /**A resource identifier where resource id.value = R.anim.value "btn_radio_to_on_mtrl_ring_outer_path_animation". */
    public static int btn_radio_to_on_mtrl_ring_outer_path_animation = 2130771991;
    /**A resource identifier where resource id.value = R.anim.value "design_bottom_sheet_slide_in". */
    public static int design_bottom_sheet_slide_in = 2130771992;
    /**A resource identifier where resource id.value = R.anim.value "design_bottom_sheet_slide_out". */
    public static int design_bottom_sheet_slide_out = 2130771993;
    /**A resource identifier where resource id.value = R.anim.value "design_snackbar_in". */
    public static int design_snackbar_in = 2130771994;
    /**A resource identifier where resource id.value = R.anim.value "design_snackbar_out". */
    public static int design_snackbar_out = 2130771995;
    /**A resource identifier where resource id.value = R.anim.value "fragment_fast_out_extra_slow_in". */
    public static int fragment_fast_out_extra_slow_in = 2130771996;
    /**A resource identifier where resource id.value = R.anim.value "linear_indeterminate_line1_head_interpolator". */
    public static int linear_indeterminate_line1_head_interpolator = 2130771997;
    /**A resource identifier where resource id.value = R.anim.value "linear_indeterminate_line1_tail_interpolator". */
    public static int linear_indeterminate_line1_tail_interpolator = 2130771998;
    /**A resource identifier where resource id.value = R.anim.value "linear_indeterminate_line2_head_interpolator". */
    public static int linear_indeterminate_line2_head_interpolator = 2130771999;
    /**A resource identifier where resource id.value = R.anim.value "linear_indeterminate_line2_tail_interpolator". */
    public static int linear_indeterminate_line2_tail_interpolator = 2130772000;
    /**A resource identifier where resource id.value = R.anim.value "m3_bottom_sheet_slide_in". */
    public static int m3_bottom_sheet_slide_in = 2130772001;
    /**A resource identifier where resource id.value = R.anim.value "m3_bottom_sheet_slide_out". */
    public static int m3_bottom_sheet_slide_out = 2130772002;
    /**A resource identifier where resource id.value = R.anim.value "m3_motion_fade_enter". */
    public static int m3_motion_fade_enter = 2130772003;
    /**A resource identifier where resource id.value = R.anim.value "m3_motion_fade_exit". */
    public static int m3_motion_fade_exit = 2130772004;
    /**A resource identifier where resource id.value = R.anim.value "m3_side_sheet_enter_from_left". */
    public static int m3_side_sheet_enter_from_left = 2130772005;
    /**A resource identifier where resource id.value = R.anim.value "m3_side_sheet_enter_from_right". */
    public static int m3_side_sheet_enter_from_right = 2130772006;
    /**A resource identifier where resource id.value = R.anim.value "m3_side_sheet_exit_to_left". */
    public static int m3_side_sheet_exit_to_left = 2130772007;
    /**A resource identifier where resource id.value = R.anim.value "m3_side_sheet_exit_to_right". */
    public static int m3_side_sheet_exit_to_right = 2130772008;
    /**A resource identifier where resource id.value = R.anim.value "mtrl_bottom_sheet_slide_in". */
    public static int mtrl_bottom_sheet_slide_in = 2130772009;
    /**A resource identifier where resource id.value = R.anim.value "mtrl_bottom_sheet_slide_out". */
    public static int mtrl_bottom_sheet_slide_out = 2130772010;
    /**A resource identifier where resource id.value = R.anim.value "mtrl_card_lowers_interpolator". */
    public static int mtrl_card_lowers_interpolator = 2130772011;
    /**A resource identifier where resource id.value = R.anim.value "wp_appear". */
    public static int wp_appear = 2130772016;
    /**A resource identifier where resource id.value = R.anim.value "wp_bounce_overshoot_interpolator". */
    public static int wp_bounce_overshoot_interpolator = 2130772018;
    /**A resource identifier where resource id.value = R.anim.value "wp_disappear". */
    public static int wp_disappear = 2130772020;
    /**A resource identifier where resource id.value = R.anim.value "wp_down_in". */
    public static int wp_down_in = 2130772022;
    /**A resource identifier where resource id.value = R.anim.value "wp_list_layout_bottom_controller". */
    public static int wp_list_layout_bottom_controller = 2130772030;
}
