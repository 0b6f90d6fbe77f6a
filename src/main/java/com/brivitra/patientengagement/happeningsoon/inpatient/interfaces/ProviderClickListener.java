/*
 * Reports a tap on a provider in the event details; TaskDetailsFragment responds by opening a care
 * team popover.
 */
package com.brivitra.patientengagement.happeningsoon.inpatient.interfaces;

import com.brivitra.patientengagement.happeningsoon.inpatient.models.InpatientEventDetailsProvider;

public interface ProviderClickListener {
    void onProviderSelected(InpatientEventDetailsProvider provider);
}
