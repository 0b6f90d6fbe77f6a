/*
 * Hosts a three-page health wallet onboarding flow: the export introduction, the wallet-required
 * page and CovidWalletSelectionFragment2, which is the only page marked as last. newInstance packs
 * the patient context, the available health cards, the vaccine and test result organizations and
 * the COVID status into the arguments. onCreate reads them back into fields, and initAdapter uses
 * them to build the pages. Each page gets the host OnboardingView as its page listener, and the
 * list order is the page order. onComplete clears temporary files before handing completion to the
 * base host.
 */
package com.brivitra.patientengagement.infectioncontrol.fragments;

import android.os.Bundle;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;

import com.brivitra.patientengagement.core.model.PEOrganizationInfo;
import com.brivitra.patientengagement.core.onboarding.OnboardingHostFragment;
import com.brivitra.patientengagement.core.onboarding.OnboardingPageFragment;
import com.brivitra.patientengagement.core.onboarding.OnboardingView;
import com.brivitra.patientengagement.core.session.PatientContext;
import com.brivitra.patientengagement.core.utilities.file.FileUtil;
import com.brivitra.patientengagement.infectioncontrol.models.CovidStatus;

import java.util.ArrayList;
import java.util.HashSet;

public class CovidWalletSelectionFragment extends OnboardingHostFragment {
    /**
     * Kept as a raw set and passed unchanged to the final page.
     */
    private HashSet availableHealthCards;
    private PEOrganizationInfo vaccineOrg;
    private PEOrganizationInfo testResultOrg;
    private CovidStatus covidStatus;


    public static CovidWalletSelectionFragment newInstance(@NonNull PatientContext patientContext,
                                                           HashSet availableHealthCards,
                                                           PEOrganizationInfo vaccineOrg,
                                                           PEOrganizationInfo testResultOrg,
                                                           CovidStatus covidStatus)
    {
        CovidWalletSelectionFragment instance = new CovidWalletSelectionFragment();
        Bundle args = new Bundle();
        // The patient context goes under the base host's key rather than under this class's
        // prefixed keys.
        args.putParcelable("ONBOARDING.KEY_USER_CONTEXT", patientContext);
        args.putSerializable(".infectioncontrol."+CovidWalletSelectionFragment.class.getSimpleName()+".KEY_AVAILABLE_HEALTH_CARDS", availableHealthCards);
        args.putParcelable(".infectioncontrol."+CovidWalletSelectionFragment.class.getSimpleName()+".KEY_VACCINE_ORG", vaccineOrg);
        args.putParcelable(".infectioncontrol."+CovidWalletSelectionFragment.class.getSimpleName()+".KEY_TEST_RESULT_ORG", testResultOrg);
        args.putSerializable(".infectioncontrol."+CovidWalletSelectionFragment.class.getSimpleName()+".KEY_COVID_STATUS", covidStatus);
        instance.setArguments(args);

        return instance;
    }

    @Override
    public void onComplete(boolean isSkippedToCompletion)
    {
        // Clean up temporary files
        FileUtil.clearTemporaryFiles(getContext());

        super.onComplete(isSkippedToCompletion);
    }


    @Override
    protected void initAdapter(@NonNull OnboardingView host)
    {
        ArrayList<Fragment> list = new ArrayList<>();
        // The first two pages can go back and are not last, so their Next advances rather than
        // finishing. Only this export page also receives componentHost.
        OnboardingPageFragment exportFragment = CovidWalletExportFragment.newInstance((PatientContext)userContext, true, false);
        exportFragment.setPageListener(host);
        exportFragment.setComponentHost(componentHost);
        list.add(exportFragment);

        // The wallet link comes from the COVID status; if its name or URL is blank, that page
        // hides its link button.
        CovidWalletRequiredFragment requiredFragment = CovidWalletRequiredFragment.newInstance((PatientContext)userContext, true, false, covidStatus.getHealthWalletLink());
        requiredFragment.setPageListener(host);

        list.add(requiredFragment);

        // Marked as last, so Next on this page finishes the flow.
        CovidWalletSelectionFragment2 fragment2 = CovidWalletSelectionFragment2.newInstance((PatientContext) userContext, true, true, availableHealthCards, vaccineOrg, testResultOrg, covidStatus);
        fragment2.setPageListener(host);
        list.add(fragment2);

        host.setAdapterFragmentList(list);
    }

    @Override
    public boolean hasPendingChanges() {
        // When the base host reports no pending changes, the flow is closed here. Either way the
        // method returns true.
        if (!super.hasPendingChanges()) {
            // close the onboarding flow
            onboardingView.onFinish(false);
        }
        return true;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // All four values are read only when the vaccine-org key exists. newInstance always writes
        // that key, even with a null value, so a fragment built there always reads them.
        if (getArguments() != null && getArguments().containsKey(".infectioncontrol."+CovidWalletSelectionFragment.class.getSimpleName()+".KEY_VACCINE_ORG")) {
            vaccineOrg = getArguments().getParcelable(".infectioncontrol."+CovidWalletSelectionFragment.class.getSimpleName()+".KEY_VACCINE_ORG");
            testResultOrg = getArguments().getParcelable(".infectioncontrol."+CovidWalletSelectionFragment.class.getSimpleName()+".KEY_TEST_RESULT_ORG");
            covidStatus = (CovidStatus)getArguments().getSerializable(".infectioncontrol."+CovidWalletSelectionFragment.class.getSimpleName()+".KEY_COVID_STATUS");
            availableHealthCards = (HashSet)getArguments().getSerializable(".infectioncontrol."+CovidWalletSelectionFragment.class.getSimpleName()+".KEY_AVAILABLE_HEALTH_CARDS");
        }
    }
}
