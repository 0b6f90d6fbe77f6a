/*
 * Holds three menu resource ids, all starting 0x7f0f, each read by field name.
 */
package com.brivitra.patientengagement.homepage;

public final class R$menu {
    public static int wp_mychart_close = 0x7f0f0009;
    public static int wp_mychart_finishlater = 0x7f0f000a;
    public static int wp_mychart_print = 0x7f0f000c;

    private R$menu() {
    }
}
