/*
 * Holds three Android boolean resource identifiers as mutable static ints in a non-instantiable
 * class.
 */
package com.brivitra.patientengagement.pdfviewer;

public final class R$bool {
    private R$bool() {
    }

    public static int abc_action_bar_embed_tabs = 2131034131;
    public static int abc_config_actionMenuItemAllCaps = 2131034132;
    public static int mtrl_btn_textappearance_all_caps = 2131034134;
}
