package com.brivitra.patientengagement.messaging;

/**
 * Class containing static references to bools defined in an xml file. Bool ids are generated at build time.
 * This file should not be manually modified.
 */
public final class R$bool {
    /**
     * Bool identifiers use the 0x04 type block; the first listed value, 2131034131, is 0x7F040013,
     * so indexes below 0x13 in this block are not named here. Values come from the build and must
     * stay unedited.
     */
    private R$bool() {
    }
    /**A resource identifier where resource id.value = R.bool.value "abc_action_bar_embed_tabs". */
    public static int abc_action_bar_embed_tabs = 2131034131;
    /**A resource identifier where resource id.value = R.bool.value "abc_config_actionMenuItemAllCaps". */
    public static int abc_config_actionMenuItemAllCaps = 2131034132;
    /**A resource identifier where resource id.value = R.bool.value "config_materialPreferenceIconSpaceReserved". */
    public static int config_materialPreferenceIconSpaceReserved = 2131034133;
    /**A resource identifier where resource id.value = R.bool.value "mtrl_btn_textappearance_all_caps". */
    public static int mtrl_btn_textappearance_all_caps = 2131034134;
    /**A resource identifier where resource id.value = R.bool.value "wp_is_right_to_left". */
    public static int wp_is_right_to_left = 2131034135;
}
