/*
 * Decides whether an encounter may open the workflow step and builds the step's fragment only when
 * access is allowed. getWorkflowStepFragment relies on checkWorkflowStepAccess, so both follow the
 * same access rules.
 */
package com.brivitra.patientengagement.workflowstep

import androidx.fragment.app.Fragment
import com.brivitra.patientengagement.core.component.ComponentAccessResult
import com.brivitra.patientengagement.core.component.IWorkflowStepComponentAPI
import com.brivitra.patientengagement.core.session.EncounterContext
import com.brivitra.patientengagement.core.session.IPEOrganization
import com.brivitra.patientengagement.core.session.IPEPatient
import com.brivitra.patientengagement.workflowstep.fragments.WorkflowStepFragment

class WorkflowStepComponentAPI : IWorkflowStepComponentAPI {
    /**
     * A missing patient and a missing organization both give NOT_AUTHENTICATED. A proxy user
     * without the BEDSIDEWORKFLOWSTEP security point gets MISSING_SECURITY. For example, a
     * non-proxy patient with an organization is allowed even without that point.
     */
    override fun checkWorkflowStepAccess(encounterContext: EncounterContext): ComponentAccessResult {
        encounterContext?.let {
            val patient: IPEPatient? = encounterContext.patient;
            val organization: IPEOrganization? = encounterContext.organization

            if (patient == null) {
                return ComponentAccessResult.NOT_AUTHENTICATED
            } else if (organization == null) {
                return ComponentAccessResult.NOT_AUTHENTICATED;
            } else if (encounterContext.isPatientProxy && !patient.hasSecurityPoint("BEDSIDEWORKFLOWSTEP")) {
                return ComponentAccessResult.MISSING_SECURITY;
            } else {
                return ComponentAccessResult.ACCESS_ALLOWED;
            }
        }.let {
            return ComponentAccessResult.UNKNOWN_ERROR;
        }
    }

    /**
     * Returns null for every result other than ACCESS_ALLOWED, so callers must handle a missing
     * fragment.
     */
    override fun getWorkflowStepFragment(encounterContext: EncounterContext): Fragment? {
        return if (checkWorkflowStepAccess(encounterContext) == ComponentAccessResult.ACCESS_ALLOWED) WorkflowStepFragment.newInstance(encounterContext) else null
    }
}
