/*
 * Holds integer IDs for raw resource files, one public static int each, which code elsewhere reads
 * and typically passes to Resources.openRawResource to get a stream of the file's bytes. The
 * values share the upper half 0x7f12, which differs from the 0x7f11 used by the plurals holder, so
 * IDs from the two classes never collide. They count up from 0x7f120000 to 0x7f120019, giving 26
 * entries in name order.
 */
package epic.mychart.android;

/**
 * Final, with a private constructor, so it is a static holder only, and its fields, not being
 * final, cannot serve as switch case labels.
 */
public final class R$raw {
    private R$raw() {}

    public static int care_team_tutorial = 0x7f120000;
    public static int checklist_tutorial = 0x7f120001;
    public static int companion_day_complete_animation_intro = 0x7f120002;
    public static int companion_day_complete_animation_loop = 0x7f120003;
    public static int companion_footer_feature_animation = 0x7f120004;
    public static int companion_midday_header_base_animation = 0x7f120005;
    public static int companion_midday_header_feature_animation = 0x7f120006;
    public static int companion_morning_header_base_animation = 0x7f120007;
    public static int companion_morning_header_feature_animation = 0x7f120008;
    public static int companion_night_header_base_animation = 0x7f120009;
    public static int companion_night_header_feature_animation = 0x7f12000a;
    public static int continuingcare_tutorial = 0x7f12000b;
    public static int education_tutorial = 0x7f12000c;
    public static int firebase_common_keep = 0x7f12000d;
    public static int friendsandfamilyupdates_tutorial = 0x7f12000e;
    public static int inpatient_header_animation_afternoon = 0x7f12000f;
    public static int inpatient_header_animation_evening = 0x7f120010;
    public static int inpatient_header_animation_morning = 0x7f120011;
    public static int inpatient_welcome_header_reveal_animation = 0x7f120012;
    public static int messages_tutorial = 0x7f120013;
    public static int mydocuments_tutorial = 0x7f120014;
    public static int questionnaires_tutorial = 0x7f120015;
    public static int requests_tutorial = 0x7f120016;
    public static int wp_two_factor_icon_animated_failure = 0x7f120017;
    public static int wp_two_factor_icon_animated_success = 0x7f120018;
    public static int wp_two_factor_icon_initial_state = 0x7f120019;
}
