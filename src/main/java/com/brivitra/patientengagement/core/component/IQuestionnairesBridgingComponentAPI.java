package com.brivitra.patientengagement.core.component;

import android.content.Context;
import android.content.Intent;

import com.brivitra.patientengagement.core.session.PatientContext;

/**
 * Interface to interact with Questionnaires bridging component for webview integration
 */
public interface IQuestionnairesBridgingComponentAPI extends IComponentAPI {

    /**
     * Get the appropriate intent to open a single questionnaire
     *
     * @param patientContext The current Patient Context
     * @param context The Context
     * @param questionnaireURL The URL key for the specific questionnaire
     * @param urlPatientContextIdentifier The string identifier for the patient context
     * @param urlIdentifierType The type of the identifier
     * @return The intent to open a specific questionnaire
     */
    Intent getQuestionnaireIntent(PatientContext patientContext, Context context, String questionnaireURL, String urlPatientContextIdentifier, String urlIdentifierType);
}
