/*
 * Builds the list of contextual feature rows for an appointment and publishes it in
 * contextualFeatures. load draws from the session's upcoming-appointment link map and keeps
 * features whose keys appear in the appointment's additional actions. loadFeatures takes the
 * appointment's own contextual feature details instead. Every path publishes a new list, which is
 * empty when a check fails. Each row gets this object as its selection callback, and
 * onFeatureSelected forwards the choice to the FeatureListListener if one has been set.
 */
package epic.mychart.android.library.appointments.ViewModels;

import com.brivitra.patientengagement.core.mvvmObserver.PEChangeObservable;
import com.brivitra.patientengagement.core.utilities.StringUtils;

import epic.mychart.android.library.appointments.Models.Appointment;
import epic.mychart.android.library.general.AuthenticateResponse;
import epic.mychart.android.library.springboard.CustomFeature;
import epic.mychart.android.library.springboard.FeatureParameter;
import epic.mychart.android.library.utilities.Session;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class ContextualFeatureListViewModel implements GetReadyItemViewModel, ContextualFeatureHost, ContextualFeatureViewModel.FeatureSelectionCallback {
    /**
     * Set only through setListener; while it is null, selections are dropped.
     */
    private FeatureListListener listener;

    public final PEChangeObservable<List<ContextualFeatureViewModel>> contextualFeatures = new PEChangeObservable<>(new ArrayList<ContextualFeatureViewModel>());

    /**
     * Returns null when either the CSN or the appointment key is blank. Otherwise it returns two
     * parameters carrying the CSN and the appointment key, in that order.
     */
    static List<FeatureParameter> buildDataParams(Appointment appointment) {
        if (StringUtils.isBlank(appointment.getCsn()) || StringUtils.isBlank(appointment.getAppointmentKey())) {
            return null;
        }

        List<FeatureParameter> parameterList = new ArrayList<>(2);
        parameterList.add(new FeatureParameter("1", "CSN", appointment.getCsn()));
        parameterList.add(new FeatureParameter("1", "DAT", appointment.getAppointmentKey()));
        return parameterList;
    }

    /**
     * Checks, in order, that the appointment is not from an external organization, that the
     * session has the FDI links feature, that the link map is non-empty and that the appointment
     * has additional actions. It returns true at the first action that has a mapped feature and
     * differs from the appointment's FDI id.
     */
    public static boolean hasFdiLinks(GetReadyViewModel model) {
        if (model.appointment.isExternalOrganization()) {
            return false;
        }

        if (!Session.hasFeatures2017(AuthenticateResponse.Available2017Features.APPOINTMENT_FDI_LINKS)) {
            return false;
        }

        HashMap<String, CustomFeature> linksMap = Session.getUpcomingApptLinks();
        if (linksMap == null || linksMap.size() == 0) {
            return false;
        }

        List<String> actions = model.appointment.getAdditionalActions();
        if (actions.size() == 0) {
            return false;
        }

        String fdiId = model.appointment.getFdiId();
        for (String action : actions) {
            CustomFeature feature = linksMap.get(action);
            if (feature != null && !fdiId.equals(action)) {
                return true;
            }
        }

        return false;
    }

    /**
     * External-organization appointments never have features; for any other appointment, a single
     * contextual feature detail is enough.
     */
    public static boolean hasAnyFeatures(AppointmentSummaryViewModel model) {
        if (model.appointment.isExternalOrganization()) {
            return false;
        }

        List<CustomFeature> dedupedActions = model.appointment.getContextualFeatureDetails();
        return dedupedActions.size() != 0;
    }

    @Override
    public void setListener(Object obj) {
        if (obj instanceof FeatureListListener) {
            listener = (FeatureListListener) obj;
        }
    }

    @Override
    public void load(GetReadyViewModel model) {
        Appointment appointment = model.appointment;

        // The map and the actions are fetched again after hasFdiLinks. An empty list is published
        // on each failed check, so earlier rows are cleared.
        if (!hasFdiLinks(model)) {
            contextualFeatures.setValue(new ArrayList<ContextualFeatureViewModel>());
            return;
        }

        HashMap<String, CustomFeature> linksMap = Session.getUpcomingApptLinks();
        if (linksMap == null || linksMap.size() == 0) {
            contextualFeatures.setValue(new ArrayList<ContextualFeatureViewModel>());
            return;
        }

        List<String> actions = appointment.getAdditionalActions();
        if (actions.size() == 0) {
            contextualFeatures.setValue(new ArrayList<ContextualFeatureViewModel>());
            return;
        }

        ArrayList<ContextualFeatureViewModel> features = new ArrayList<>();
        // Example: actions A, B and C, a map holding A and C, and FDI id C yield one row, for A. B
        // has no feature, and C is the appointment's own FDI id.
        String fdiId = appointment.getFdiId();
        for (String action : actions) {
            CustomFeature feature = linksMap.get(action);
            if (feature != null && !action.equals(fdiId)) {
                // Each matched feature is set to the contextual FDI type before it is wrapped;
                // rows from this path are never marked unread.
                feature.setFeatureType(CustomFeature.WPFeatureType.CONTEXTUAL_FDI);
                features.add(new ContextualFeatureViewModel(appointment, feature, this, false));
            }
        }

        contextualFeatures.setValue(features);
    }

    @Override
    public void loadFeatures(AppointmentSummaryViewModel model) {
        Appointment appointment = model.appointment;

        if (!hasAnyFeatures(model)) {
            contextualFeatures.setValue(new ArrayList<ContextualFeatureViewModel>());
            return;
        }

        ArrayList<ContextualFeatureViewModel> features = new ArrayList<>();

        List<CustomFeature> details = appointment.getContextualFeatureDetails();
        for (CustomFeature feature : details) {
            // A row is marked unread for any image key other than this exact string; getImageKey
            // must be non-null, because equals is called on its result.
            boolean unread = !feature.getImageKey().equals("_emblem_circlewitharrow");
            features.add(new ContextualFeatureViewModel(appointment, feature, this, unread));
        }

        contextualFeatures.setValue(features);

    }

    @Override
    public void onFeatureSelected(CustomFeature feature, List<FeatureParameter> parameters) {
        // Selections from rows are passed on only when a listener has been set.
        if (listener != null) {
            listener.onFeatureSelected(feature, parameters);
        }
    }

    public interface FeatureListListener {
        void onFeatureSelected(CustomFeature feature, List<FeatureParameter> parameters);
    }
}
