/*
 * Gives five entries in the bool group each a distinct int through mutable public static fields
 * that callers read by name.
 */
package com.brivitra.patientengagement.medications;

public final class R$bool {
    public static int abc_action_bar_embed_tabs = 2131034131;
    public static int abc_config_actionMenuItemAllCaps = 2131034132;
    public static int config_materialPreferenceIconSpaceReserved = 2131034133;
    public static int mtrl_btn_textappearance_all_caps = 2131034134;
    public static int wp_is_right_to_left = 2131034135;
    
    /**
     * The private constructor blocks instances, since every member is static.
     */
    private R$bool() {
        super();
    }
}
