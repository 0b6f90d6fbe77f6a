/*
 * Lets every details row be filled through one call that passes both the task's details and the
 * event's encounter context.
 */
package com.brivitra.patientengagement.happeningsoon.inpatient.interfaces;

import com.brivitra.patientengagement.core.session.EncounterContext;
import com.brivitra.patientengagement.happeningsoon.inpatient.models.InpatientTaskEventDetails;

/**
 * A task details row that shows part of an inpatient task's details.
 */
public interface TaskEventBindable {
    void bindDetails(InpatientTaskEventDetails inpatientTaskEventDetails, EncounterContext eventEncounterContext);
}
