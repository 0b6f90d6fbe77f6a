/*
 * Maps each MyChart Now encounter context to the resources and strings the screens show for it.
 * Every constant holds a server ID plus title, noun, icon, colour and animation resource IDs. The
 * methods return those IDs, format strings from the title or noun, or return shared resources that
 * are the same for every context. Several strings switch to proxy wording through getProxyName,
 * which yields a name only when the user acts as a proxy for a patient with a non-blank nickname.
 * getValueFromString and getStringFromValue convert to and from the server ID.
 */
package com.brivitra.patientengagement.mychartnow.models;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.drawable.Drawable;
import android.text.format.DateUtils;

import com.brivitra.patientengagement.core.session.IPEPerson;
import com.brivitra.patientengagement.core.session.PatientContext;
import com.brivitra.patientengagement.core.utilities.StringUtils;
import com.brivitra.patientengagement.mychartnow.R;
import com.google.gson.annotations.SerializedName;

import java.util.Date;
import java.util.List;

/**
 * The kind of encounter a patient is in while MyChart Now is active. The server sends it as the
 * string ID ("1", "2"); each context brings its own wording, icon, colour and header animation.
 * None stands for the patient's own context and has no ID.
 */
public enum NowContextID {
    /**
     * None has no ID and an icon of 0, so getIcon and getHeaderIcon return 0 for it, while
     * getTabIcon substitutes an icon of its own. Without a SerializedName, Gson reads and writes
     * None by its constant name.
     */
    None(null, R.string.wp_now_context_title_none, R.string.wp_now_context_noun_none, 0, R.color.wp_now_header_none, R.raw.wp_now_header_animation_none),
    @SerializedName("1")
    Inpatient("1", R.string.wp_now_context_title_inpatient, R.string.wp_now_context_noun_inpatient, R.drawable.hospital_bed, R.color.wp_now_header_inpatient, R.raw.wp_now_header_animation_inpatient),
    @SerializedName("2")
    EmergencyDepartment("2", R.string.wp_now_context_title_ed, R.string.wp_now_context_noun_ed, R.drawable.medical_bag, R.color.wp_now_header_ed, R.raw.wp_now_header_animation_ed);

    /**
     * Server ID matched by getValueFromString; null only for None.
     */
    private final String id;
    /**
     * These and the fields below are resource IDs, resolved against a Context only by the methods
     * that take one.
     */
    private final int titleRes;
    private final int nounRes;
    private final int iconRes;
    private final int colorRes;
    private final int animationRes;

    NowContextID(String id, int titleRes, int nounRes, int iconRes, int colorRes, int animationRes) {
        this.id = id;
        this.titleRes = titleRes;
        this.nounRes = nounRes;
        this.iconRes = iconRes;
        this.colorRes = colorRes;
        this.animationRes = animationRes;
    }

    /**
     * The context for a server ID, or null for a blank or unknown one.
     */
    public static NowContextID getValueFromString(String value) {
        if (StringUtils.isBlank(value)) {
            return null;
        }
        // Compares against each constant's ID, so "1" returns Inpatient. None is never returned,
        // since value is non-blank here and None's ID is null.
        for (NowContextID contextID : values()) {
            if (value.equals(contextID.id)) {
                return contextID;
            }
        }
        return null;
    }

    public static String getStringFromValue(NowContextID value) {
        // Inverse of getValueFromString; both None and null give null.
        return value == null ? null : value.id;
    }

    public String uniqueIdentifier() {
        return id;
    }

    public int getIcon() {
        return iconRes;
    }

    public int getHeaderIcon() {
        return iconRes;
    }

    public int getTabIcon(MyChartNowFeatureType featureType) {
        // None carries no icon of its own (0), so the tab shows the proxy access icon instead.
        return this == None ? R.drawable.wp_now_icon_proxyaccess : iconRes;
    }

    public int getTabName(MyChartNowFeatureType featureType) {
        return titleRes;
    }

    public CharSequence getOtherActivityListTitle(Context context) {
        return context.getString(R.string.wp_now_other_activities_title, context.getString(titleRes));
    }

    public int getGenericErrorMessage() {
        return R.string.wp_now_generic_error;
    }

    /**
     * Returns the patient's nickname only when the user is a proxy and the nickname is not blank,
     * and null otherwise. Callers treat null as the cue for non-proxy wording.
     */
    private static String getProxyName(PatientContext patientContext) {
        if (patientContext == null || !patientContext.isPatientProxy()) {
            return null;
        }
        IPEPerson patient = patientContext.getPatient();
        return patient == null || StringUtils.isBlank(patient.getNickname()) ? null : patient.getNickname();
    }

    public CharSequence getShortDescription(Context context, PatientContext patientContext) {
        String proxyName = getProxyName(patientContext);
        if (proxyName != null) {
            // Proxy wording takes the patient's name first and the context noun second, and goes
            // through StringUtils.getStringEscaped rather than getString.
            return StringUtils.getStringEscaped(context, R.string.wp_now_context_description_proxy, proxyName, context.getString(nounRes));
        }
        return context.getString(titleRes);
    }

    public CharSequence getActivityHeader(Context context, PatientContext patientContext) {
        String proxyName = getProxyName(patientContext);
        if (proxyName != null) {
            return StringUtils.getStringEscaped(context, R.string.wp_now_activity_header_proxy, proxyName, context.getString(nounRes));
        }
        return context.getString(R.string.wp_now_activity_header, context.getString(nounRes));
    }

    public String getEncounterCloseButtonDescription(Context context, PatientContext patientContext) {
        return context.getString(R.string.wp_now_close_button_description, context.getString(nounRes));
    }

    public String getVisitEndedTitleText(Context context) {
        return context.getString(R.string.wp_now_visit_ended_title, context.getString(titleRes));
    }

    public String getVisitEndedDetailsText(Context context) {
        return context.getString(R.string.wp_now_visit_ended_details, context.getString(nounRes));
    }

    public CharSequence getWelcomeHeader(Context context, PatientContext patientContext, NowEncounter encounter) {
        // Builds on getShortDescription, so the header inherits its proxy or title wording.
        return context.getString(R.string.wp_now_welcome_header, getShortDescription(context, patientContext));
    }

    public CharSequence getWelcomeGreeting(Context context, PatientContext patientContext, NowEncounter encounter) {
        // Unlike getProxyName, this uses the nickname whether or not the user is a proxy; a
        // missing patient or a blank nickname falls back to the nameless greeting.
        IPEPerson patient = patientContext == null ? null : patientContext.getPatient();
        if (patient == null || StringUtils.isBlank(patient.getNickname())) {
            return context.getString(R.string.wp_now_welcome_greeting_no_name);
        }
        return StringUtils.getStringEscaped(context, R.string.wp_now_welcome_greeting, patient.getNickname());
    }

    public String getOnboardingVideoKey() {
        // Built from the constant name, e.g. "MyChartNow_Onboarding_Inpatient", so renaming a
        // constant changes the key.
        return "MyChartNow_Onboarding_" + name();
    }

    private static CharSequence formatDate(Context context, Date date) {
        // date must be non-null. Start and end strings share this format of abbreviated month,
        // date and time.
        return DateUtils.formatDateTime(context, date.getTime(),
                DateUtils.FORMAT_SHOW_DATE | DateUtils.FORMAT_SHOW_TIME | DateUtils.FORMAT_ABBREV_MONTH);
    }

    public CharSequence getStartDateString(Context context, Date date) {
        return formatDate(context, date);
    }

    public CharSequence getEndDateString(Context context, Date date) {
        return formatDate(context, date);
    }

    /**
     * The short label is shown; the accessible one names the context and serves as content
     * description.
     */
    public CharSequence getStartDateLabel(Context context, boolean accessible) {
        return accessible ? context.getString(R.string.wp_now_start_date_label_acc, context.getString(nounRes))
                : context.getString(R.string.wp_now_start_date_label);
    }

    public CharSequence getEndDateLabel(Context context, boolean accessible) {
        return accessible ? context.getString(R.string.wp_now_end_date_label_acc, context.getString(nounRes))
                : context.getString(R.string.wp_now_end_date_label);
    }

    public int getStartDateIcon() {
        return R.drawable.wp_calendar;
    }

    public int getEndDateIcon() {
        return R.drawable.door;
    }

    public int getItemFeedLocationIcon() {
        return R.drawable.location_pin;
    }

    public int getHeaderBackgroundAnimation() {
        return animationRes;
    }

    public int getWelcomeHeaderAnimation() {
        return animationRes;
    }

    public int getHeaderBackgroundColor(Context context) {
        // Resolves colorRes through Context.getColor, so this returns an ARGB colour value, not a
        // resource ID like most getters here.
        return context.getColor(colorRes);
    }

    public int getItemFeedHeaderTextColor(Context context) {
        return context.getColor(R.color.wp_now_header_text);
    }

    /**
     * The headers are dark, so the status bar keeps light icons (no light-bar flag).
     */
    public int getStatusBarIconColor() {
        return 0;
    }

    public Drawable getItemFeedHeaderBackgroundImage(Context context) {
        // Returns a Drawable, not a resource ID, and the same hospital-building image for every
        // context.
        return context.getDrawable(R.drawable.hospital_building);
    }

    public int getItemFeedStartBackgroundImage() {
        return R.drawable.wp_now_feed_start_image;
    }

    public int getItemFeedEndBackgroundImage() {
        return R.drawable.wp_now_feed_end_image;
    }

    public int getFooterImageLeft() {
        return R.drawable.wp_now_feed_start_image;
    }

    public int getFooterImageRight() {
        return R.drawable.wp_now_feed_end_image;
    }

    public boolean shouldShowProblemsLearnMoreButtonInHeader(int problemCount) {
        // True for any positive count; zero or a negative count hides the button.
        return problemCount > 0;
    }

    /**
     * 0 keeps the generic button label; the emergency department names its own.
     */
    public int getProblemButtonTitle() {
        return this == EmergencyDepartment ? R.string.wp_now_ed_activity_name_problems : 0;
    }

    /**
     * Names the principal reason, else the first one, in the proxy wording when the user is a proxy
     * with a named patient.
     */
    public String getPrimaryProblemText(List problems, Context context, PatientContext patientContext) {
        // Null or empty lists give an empty string, not a label.
        if (problems == null || problems.isEmpty()) {
            return "";
        }
        String name = null;
        // The list is raw, so only EncounterReason entries can be picked as principal; the first
        // principal one wins.
        for (Object problem : problems) {
            if (problem instanceof EncounterReason && ((EncounterReason) problem).isPrincipal()) {
                name = ((EncounterReason) problem).getName();
                break;
            }
        }
        String proxyName = getProxyName(patientContext);
        // With no principal reason, this falls back to the first element's toString. A non-proxy
        // user gets the nonprincipal label, while a proxy gets the same proxy label as for a
        // principal reason. E.g. two non-principal reasons and no proxy put the first one's text
        // into wp_now_problem_label_one_problem_nonprincipal_name.
        if (name == null) {
            name = problems.get(0).toString();
            if (proxyName == null) {
                return context.getString(R.string.wp_now_problem_label_one_problem_nonprincipal_name, name);
            }
        }
        if (proxyName == null) {
            return context.getString(R.string.wp_now_problem_label_one_problem_name, name);
        }
        return StringUtils.getStringEscaped(context, R.string.wp_now_problem_label_one_problem_name_proxy, proxyName, name);
    }

    /**
     * Counts the reasons that the primary line leaves unnamed; blank for one reason.
     */
    public String getSecondaryProblemText(List problems, Context context, Resources resources) {
        if (problems == null || problems.size() <= 1) {
            return "";
        }
        // The primary line names one reason, so the rest are counted: 3 reasons give others = 2,
        // used both as the plural quantity and as the string argument.
        int others = problems.size() - 1;
        return resources.getQuantityString(R.plurals.wp_now_problem_label_multiple_problems, others, Integer.toString(others));
    }

    public String getProblemButtonAccessibilityHint(Context context, PatientContext patientContext) {
        String proxyName = getProxyName(patientContext);
        // The proxy hint is used only when getProxyName finds a named proxied patient.
        return proxyName == null ? context.getString(R.string.wp_now_problem_button_acc_hint)
                : context.getString(R.string.wp_now_problem_button_acc_hint_proxy, proxyName);
    }
}
