package com.brivitra.patientengagement.core.component;

import androidx.fragment.app.Fragment;

import com.brivitra.patientengagement.core.session.EncounterContext;
import com.brivitra.patientengagement.core.session.PatientContext;

/**
 * Contract for the problem list component. Access is checked separately per patient and per
 * encounter. Both the list and the detail fragment are keyed by a problem id within an encounter
 * context.
 */
public interface IProblemListComponentAPI extends IComponentAPI {

    /**
     * Notify if Problem List is enabled from parent app
     *
     * @param patientContext The current Patient Context
     * @return Access restriction results. If allowed is set `true`, ProblemList is accessible
     */
    ComponentAccessResult getProblemListAccess(PatientContext patientContext);

    /**
     * Get instance of ProblemListFragment
     *
     * @param encounterContext The current Encounter Context
     * @param problemId The problem id to use for ProblemListFragment
     * @return Returns the Problem List Fragment
     */
    Fragment getProblemListFragment(EncounterContext encounterContext, String problemId);

    /**
     * Notify if Problem List is enabled for encounter context
     *
     * @param encounterContext The current Encounter Context
     * @return Access restriction results. If allowed is set `true`, Problem List is accessible
     */
    ComponentAccessResult getEncounterProblemListAccess(EncounterContext encounterContext);


    /**
     * Get instance of ProblemDetailFragment
     *
     * @param encounterContext The current Encounter Context
     * @param problemId        The problem id to use for ProblemDetailFragment.
     * @return the Problem Detail Fragment
     */
    Fragment getProblemDetailFragment(EncounterContext encounterContext, String problemId);
}
