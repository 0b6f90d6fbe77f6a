package com.brivitra.patientengagement.core.component;

import android.content.Context;
import android.view.View;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import com.brivitra.patientengagement.core.model.LiveModel;
import com.brivitra.patientengagement.core.session.IPETheme;
import com.brivitra.patientengagement.core.session.PatientContext;

/**
 * Interface to interact with Infection Control component
 */
public interface IInfectionControlComponentAPI extends IComponentAPI {

    /**
     * Get Access for Infection Control
     *
     * @param patientContext The current Patient Context
     * @return Access restriction results. If allowed is set `true`, Infection Control is accessible
     */
    ComponentAccessResult getInfectionControlAccess(PatientContext patientContext);

    /**
     * Get Status for Infection Control
     *
     * @param patientContext The current Patient Context
     * @return Any status result from Infection Control
     */
    ComponentAccessResult getInfectionControlStatus(PatientContext patientContext);

    /**
     * Get an instance of the InfectionControlFragment for the given patient.
     *
     * @param patientContext The current patient context
     * @return A fragment instance
     */
    Fragment getInfectionControlFragment(PatientContext patientContext);

    /**
     * Create a new view that can be used to show the InfectionControl response page to the user.
     *
     * @param context          The current Activity context
     * @param callbackFragment A callback Fragment in case your view needs to be embedded in a Fragment rather than an Activity
     * @param phoneBookEntry   An entry from the hospital phone book
     * @return Returns a new instance of the view
     */
    View createInfectionControlView(Context context, Fragment callbackFragment, IAuthenticationComponentAPI.IPhonebookEntry phoneBookEntry,
                                    IPETheme theme, LiveModel liveModel);

    /**
     * Create a new view that can be used to show the InfectionControl response page to the user.
     *
     * @param context          The current Activity context
     * @param callbackActivity A callback Activity in case your view needs to be embedded in a Activity rather than an Fragment
     * @param phoneBookEntry   An entry from the hospital phone book
     * @return Returns a new instance of the view
     */
    View createInfectionControlActivityView(Context context, FragmentActivity callbackActivity, IAuthenticationComponentAPI.IPhonebookEntry phoneBookEntry,
                                            IPETheme theme, LiveModel liveModel);

    /**
     * Get an instance of the InfectionControlDetailFragment for given patient and deep link.
     *
     * @param patientContext The current patient context
     * @return A fragment instance
     */
    Fragment getInfectionControlDetail(PatientContext patientContext, String deepLink);
}
