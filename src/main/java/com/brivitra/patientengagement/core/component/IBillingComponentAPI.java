/*
 * Declares billing entry points: access checks per patient, argument bundles for billing pages,
 * and ready-made web view fragments for billing, summaries and statements.
 */
package com.brivitra.patientengagement.core.component;

import android.content.Context;
import android.os.Bundle;

import com.brivitra.patientengagement.core.mychartweb.MyChartWebViewFragment;
import com.brivitra.patientengagement.core.session.PatientContext;

import java.util.List;

/**
 * Interface to interact with Billing
 */
public interface IBillingComponentAPI extends IComponentAPI {

    ComponentAccessResult checkBillingAccess(PatientContext patientContext);

    ComponentAccessResult checkPaymentAccess(PatientContext patientContext);

    ComponentAccessResult checkPatientEstimatesAccess(PatientContext patientContext);

    /**
     * Unlike buildBillingSummaryArgs, this takes a PatientContext; both take an untyped List of
     * flags.
     */
    Bundle buildBillingArgs(Context context, String title, PatientContext patientContext, List flags);

    Bundle buildBillingSummaryArgs(Context context, String title, List flags);

    /**
     * The first two fragment getters need only a Context, while the web and statement fragments
     * also take the patient.
     */
    MyChartWebViewFragment getBillingFragment(Context context);

    MyChartWebViewFragment getBillingSummaryFragment(Context context);

    MyChartWebViewFragment getBillingWebFragment(Context context, PatientContext patientContext);

    MyChartWebViewFragment getStatementFragment(Context context, PatientContext patientContext);
}
