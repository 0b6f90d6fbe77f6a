/*
 * Turns a DummyAlert into a questionnaire reminder and keeps the encounter CSN from its options.
 * getIntent asks the Questionnaires component API for a screen. It tries the encounter
 * questionnaire for that CSN first, then falls back to the patient's questionnaire list, and wraps
 * the result in ComponentActivity. If neither path is allowed, it shows an unsupported dialog and
 * returns null. Visibility depends separately on whether LoginTokenHelper reports mobile-optimized
 * web as available.
 */
package epic.mychart.android.library.alerts.models;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;

import com.brivitra.patientengagement.core.component.ComponentAPIKey;
import com.brivitra.patientengagement.core.component.ComponentAPIProvider;
import com.brivitra.patientengagement.core.component.ComponentAccessResult;
import com.brivitra.patientengagement.core.component.IQuestionnairesComponentAPI;
import com.brivitra.patientengagement.core.session.BedsideContext;
import com.brivitra.patientengagement.core.session.ContextProvider;
import com.brivitra.patientengagement.core.session.PatientContext;

import epic.mychart.android.library.R;
import epic.mychart.android.library.alerts.AlertInfo;
import epic.mychart.android.library.api.alerts.IWPQuestionnaireRemindersAlert;
import epic.mychart.android.library.components.ComponentActivity;
import epic.mychart.android.library.dialogs.AlertDialogs;
import epic.mychart.android.library.springboard.BaseFeatureType;
import epic.mychart.android.library.utilities.Session;
import epic.mychart.android.library.utilities.TextUtils2;
import epic.mychart.android.library.utilities.TextViewUtil;
import epic.mychart.android.library.webapp.LoginTokenHelper;

/**
 * This is the implementation of the IWPQuestionnaireRemindersAlert for Mobile
 */
public class QuestionnaireRemindersAlert extends BaseAlert implements IWPQuestionnaireRemindersAlert {

    /**
     * Read once from the NOW_ENCOUNTER_CSN option. When it is null or empty, getIntent skips the
     * encounter path and goes straight to the patient-level questionnaires.
     */
    private final String encounterCsn;
    public QuestionnaireRemindersAlert(DummyAlert alert) {
        super(alert);
        encounterCsn = alert.getOptions().get(AlertInfo.AlertInfoKey.NOW_ENCOUNTER_CSN);
    }

    @Override
    public Intent getIntent(Context context) {
        // When this lookup gives null, both questionnaire paths are skipped, and the method ends
        // at the unsupported dialog with a null result.
        IQuestionnairesComponentAPI api = (IQuestionnairesComponentAPI) ComponentAPIProvider.getDefaultInstance().getApi(ComponentAPIKey.Questionnaires, IQuestionnairesComponentAPI.class);
        Intent intent = null;
        if (api != null) {
            // Prefer the encounter questionnaires when an encounter CSN is present, then fall back to the
            // patient-context based questionnaires
            if (!TextUtils2.isEmpty(encounterCsn)) {
                BedsideContext bedsideContext = ContextProvider.getInstance().createBedsideContextForEncounterId(Session.getServer(), Session.getAuthenticateResponse(), getPatient(), encounterCsn);
                // Two things are needed: a bedside context that was actually created, and
                // ACCESS_ALLOWED. Any other access result leaves intent null, so the patient-level
                // path below is tried instead.
                if (bedsideContext != null && api.getEncounterQuestionnaireAccess(bedsideContext) == ComponentAccessResult.ACCESS_ALLOWED) {
                    intent = ComponentActivity.createIntent(context, api.getEncounterQuestionnaireFragment(bedsideContext, context, ""));
                }
            }
            // Runs when there is no CSN or the encounter path was refused. For example, a CSN
            // whose encounter access is denied still opens the patient's questionnaire list if
            // that list's visibility is ACCESS_ALLOWED.
            if (intent == null) {
                PatientContext patientContext = ContextProvider.getInstance().createPatientContext(Session.getServer(), Session.getAuthenticateResponse(), getPatient());
                if (patientContext != null && api.getQuestionnaireVisibility(patientContext) == ComponentAccessResult.ACCESS_ALLOWED) {
                    intent = ComponentActivity.createIntent(context, api.getQuestionnairesFragment(patientContext, context));
                }
            }
        }
        // Reached when there is no API, a context could not be created, or access was not allowed
        // on every path tried. The dialog is only a side effect, so callers still receive null and
        // must handle it.
        if (intent == null) {
            // Show not supported dialog if the component is not available
            AlertDialogs.showTitledMessageText(context, context.getString(R.string.wp_messagebody_unavailable_alert_title), context.getString(R.string.wp_deeplink_notsupported));
        }
        return intent;
    }

    @Override
    public Bitmap getBitmap() {
        return BaseFeatureType.QUESTIONNAIRES.getBitmap();
    }

    @Override
    public int getIconResId() {
        return R.drawable.branding_springboard_questionnaires;
    }

    @Override
    public boolean isActionable() {
        return true;
    }

    @Override
    public String getDisplayString(Context context) {
        int count = getCount();
        // When the patient name is shown, the nickname comes before the count as a format
        // argument. In both branches, count also picks the plural form.
        if (TextViewUtil.shouldShowPatientName(getPatient())) {
            return context.getResources().getQuantityString(R.plurals.wp_alert_questionnaire_pt, count,
                    getPatient().getNickname(), count);
        }
        return context.getResources().getQuantityString(R.plurals.wp_alert_questionnaire, count, count);
    }

    @Override
    protected boolean isHiddenByPolicy() {
        // This check uses LoginTokenHelper, not the component API that getIntent relies on. So an
        // alert can be visible and still end at the unsupported dialog when tapped.
        return !LoginTokenHelper.isMobileOptimizedWebAvailable();
    }

    @Override
    public boolean isBillingAlert() {
        return false;
    }
}
