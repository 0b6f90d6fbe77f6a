package com.brivitra.patientengagement.messaging;

/**
 * Class containing static references to animators defined in an xml file. Animator ids are generated at build time.
 * This file should not be manually modified.
 */
public final class R$animator {
    /**
     * The private constructor keeps this holder from being instantiated. Animator identifiers sit
     * in their own type block, beginning at 2130837504, which is 0x7F020000, so the type byte here
     * is 0x02, one above the anim block. Within this class the values run contiguously from that
     * start up to 2130837537, one per entry in name order, but that ordering is a product of the
     * build and must not be relied on to derive identifiers arithmetically. The fields are mutable
     * statics, so they are read at run time and are not compiled into callers as constants.
     * Editing a value by hand would point it at a different entry in the packaged resource table.
     * Entries whose names match one another across prefixes, such as the fab motion specs, are
     * still distinct resources with distinct identifiers, and swapping one for another changes
     * which animator is loaded.
     */
    private R$animator() {
    }
    /**A resource identifier where resource id.value = R.animator.value "design_appbar_state_list_animator". */
    public static int design_appbar_state_list_animator = 2130837504;
    /**A resource identifier where resource id.value = R.animator.value "design_fab_hide_motion_spec". */
    public static int design_fab_hide_motion_spec = 2130837505;
    /**A resource identifier where resource id.value = R.animator.value "design_fab_show_motion_spec". */
    public static int design_fab_show_motion_spec = 2130837506;
    /**A resource identifier where resource id.value = R.animator.value "fragment_close_enter". */
    public static int fragment_close_enter = 2130837507;
    /**A resource identifier where resource id.value = R.animator.value "fragment_close_exit". */
    public static int fragment_close_exit = 2130837508;
    /**A resource identifier where resource id.value = R.animator.value "fragment_fade_enter". */
    public static int fragment_fade_enter = 2130837509;
    /**A resource identifier where resource id.value = R.animator.value "fragment_fade_exit". */
    public static int fragment_fade_exit = 2130837510;
    /**A resource identifier where resource id.value = R.animator.value "fragment_open_enter". */
    public static int fragment_open_enter = 2130837511;
    /**A resource identifier where resource id.value = R.animator.value "fragment_open_exit". */
    public static int fragment_open_exit = 2130837512;
    /**A resource identifier where resource id.value = R.animator.value "m3_appbar_state_list_animator". */
    public static int m3_appbar_state_list_animator = 2130837513;
    /**A resource identifier where resource id.value = R.animator.value "m3_btn_elevated_btn_state_list_anim". */
    public static int m3_btn_elevated_btn_state_list_anim = 2130837514;
    /**A resource identifier where resource id.value = R.animator.value "m3_btn_state_list_anim". */
    public static int m3_btn_state_list_anim = 2130837515;
    /**A resource identifier where resource id.value = R.animator.value "m3_card_elevated_state_list_anim". */
    public static int m3_card_elevated_state_list_anim = 2130837516;
    /**A resource identifier where resource id.value = R.animator.value "m3_card_state_list_anim". */
    public static int m3_card_state_list_anim = 2130837517;
    /**A resource identifier where resource id.value = R.animator.value "m3_chip_state_list_anim". */
    public static int m3_chip_state_list_anim = 2130837518;
    /**A resource identifier where resource id.value = R.animator.value "m3_elevated_chip_state_list_anim". */
    public static int m3_elevated_chip_state_list_anim = 2130837519;
    /**A resource identifier where resource id.value = R.animator.value "m3_extended_fab_change_size_collapse_motion_spec". */
    public static int m3_extended_fab_change_size_collapse_motion_spec = 2130837520;
    /**A resource identifier where resource id.value = R.animator.value "m3_extended_fab_change_size_expand_motion_spec". */
    public static int m3_extended_fab_change_size_expand_motion_spec = 2130837521;
    /**A resource identifier where resource id.value = R.animator.value "m3_extended_fab_hide_motion_spec". */
    public static int m3_extended_fab_hide_motion_spec = 2130837522;
    /**A resource identifier where resource id.value = R.animator.value "m3_extended_fab_show_motion_spec". */
    public static int m3_extended_fab_show_motion_spec = 2130837523;
    /**A resource identifier where resource id.value = R.animator.value "m3_extended_fab_state_list_animator". */
    public static int m3_extended_fab_state_list_animator = 2130837524;
    /**A resource identifier where resource id.value = R.animator.value "mtrl_btn_state_list_anim". */
    public static int mtrl_btn_state_list_anim = 2130837525;
    /**A resource identifier where resource id.value = R.animator.value "mtrl_btn_unelevated_state_list_anim". */
    public static int mtrl_btn_unelevated_state_list_anim = 2130837526;
    /**A resource identifier where resource id.value = R.animator.value "mtrl_card_state_list_anim". */
    public static int mtrl_card_state_list_anim = 2130837527;
    /**A resource identifier where resource id.value = R.animator.value "mtrl_chip_state_list_anim". */
    public static int mtrl_chip_state_list_anim = 2130837528;
    /**A resource identifier where resource id.value = R.animator.value "mtrl_extended_fab_change_size_collapse_motion_spec". */
    public static int mtrl_extended_fab_change_size_collapse_motion_spec = 2130837529;
    /**A resource identifier where resource id.value = R.animator.value "mtrl_extended_fab_change_size_expand_motion_spec". */
    public static int mtrl_extended_fab_change_size_expand_motion_spec = 2130837530;
    /**A resource identifier where resource id.value = R.animator.value "mtrl_extended_fab_hide_motion_spec". */
    public static int mtrl_extended_fab_hide_motion_spec = 2130837531;
    /**A resource identifier where resource id.value = R.animator.value "mtrl_extended_fab_show_motion_spec". */
    public static int mtrl_extended_fab_show_motion_spec = 2130837532;
    /**A resource identifier where resource id.value = R.animator.value "mtrl_extended_fab_state_list_animator". */
    public static int mtrl_extended_fab_state_list_animator = 2130837533;
    /**A resource identifier where resource id.value = R.animator.value "mtrl_fab_hide_motion_spec". */
    public static int mtrl_fab_hide_motion_spec = 2130837534;
    /**A resource identifier where resource id.value = R.animator.value "mtrl_fab_show_motion_spec". */
    public static int mtrl_fab_show_motion_spec = 2130837535;
    /**A resource identifier where resource id.value = R.animator.value "mtrl_fab_transformation_sheet_collapse_spec". */
    public static int mtrl_fab_transformation_sheet_collapse_spec = 2130837536;
    /**A resource identifier where resource id.value = R.animator.value "mtrl_fab_transformation_sheet_expand_spec". */
    public static int mtrl_fab_transformation_sheet_expand_spec = 2130837537;
}
