package com.brivitra.patientengagement.core.component;

import android.content.Context;

import androidx.fragment.app.Fragment;

import com.brivitra.patientengagement.core.mychartweb.MyChartWebArgs;
import com.brivitra.patientengagement.core.mychartweb.Parameter;
import com.brivitra.patientengagement.core.session.EncounterContext;
import com.brivitra.patientengagement.core.session.PatientContext;

import java.util.ArrayList;

/**
 * Interface to interact with Questionnaires component
 */
public interface IQuestionnairesComponentAPI extends IComponentAPI {

    /**
     * Get instance of Questionnaires Fragment
     *
     * @param patientContext The current Patient Context
     * @param context The context
     * @return Returns a new instance of the Questionnaires Fragment
     */
    Fragment getQuestionnairesFragment(PatientContext patientContext, Context context);

    /**
     * Get arguments for loading the given questionnaire list within myChartWeb.
     *
     * @param patientContext The current Patient Context
     * @param ids            The IDs of the questionnaires
     * @return Returns a MyChartWebArgs object with the arguments
     */
    MyChartWebArgs getQuestionnaireListArgs(PatientContext patientContext, ArrayList<Parameter> ids);

    /**
     * Get instance of the individual Questionnaires Fragment
     *
     * @param encounterContext The current Encounter Context
     * @param context          The context
     * @param questionnaireId  The id to create fragment for
     * @return Returns a new instance of the Questionnaires Fragment
     */
    Fragment getEncounterQuestionnaireFragment(EncounterContext encounterContext, Context context, String questionnaireId);

    /**
     * Get instance of Questionnaires Detail Fragment
     *
     * @param patientContext  The current Patient Context
     * @param context         The context
     * @param questionnaireId The id to create the view of Questionnaires for
     * @return Returns a new instance of the Questionnaires Fragment
     */
    Fragment getQuestionnaireDetailFragment(PatientContext patientContext, Context context, String questionnaireId);

    /**
     * Get arguments for loading the given questionnaire within myChartWeb.
     *
     * @param patientContext The current Patient Context
     * @param ids            The IDs of the questionnaires
     * @return Returns a MyChartWebArgs object with the arguments
     */
    MyChartWebArgs getQuestionnaireArgs(PatientContext patientContext, ArrayList<Parameter> ids);

    /**
     * Notify if Questionnaires is enabled for the given PatientContext
     *
     * @param patientContext The current Patient Context
     * @return Access restriction results. If allowed is set `true`, Questionnaires is accessible
     */
    ComponentAccessResult getQuestionnaireAccess(PatientContext patientContext, String questionnaireId);

    /**
     * Notify if Questionnaires is enabled for encounter context
     *
     * @param encounterContext The current Encounter Context
     * @return Access restriction results. If allowed is set `true`, Questionnaires is accessible
     */
    ComponentAccessResult getEncounterQuestionnaireAccess(EncounterContext encounterContext);

    /**
     * Get Questionnaires status from patient context.
     *
     * @param patientContext The current Patient Context
     * @return Access restriction results.
     */
    ComponentAccessResult getQuestionnaireStatus(PatientContext patientContext);

    /**
     * Get Questionnaires visibility from patient context.
     *
     * @param patientContext The current Patient Context
     * @return Access restriction results.
     */
    ComponentAccessResult getQuestionnaireVisibility(PatientContext patientContext);

}
