/*
 * Describes one appointment procedure as an inline education source, which Gson decodes from
 * ProcedureID, Name and HasEducationSource.
 */
package com.brivitra.patientengagement.happeningsoon.inpatient.models;

import com.brivitra.patientengagement.core.inlineeducation.IInlineEducationSource;
import com.brivitra.patientengagement.core.inlineeducation.InlineEducationContextProvider;
import com.google.gson.annotations.SerializedName;

public class InpatientEventDetailsAppointmentProcedure implements IInlineEducationSource {

    @SerializedName("ProcedureID")
    private
    String _procedureID;

    @SerializedName("Name")
    private
    String _name;

    @SerializedName("HasEducationSource")
    private
    boolean _hasEducationSource;

    public String getName() {
        return _name;
    }

    /**
     * Procedures supply no description text.
     */
    @Override
    public String getDescription() {
        return "";
    }

    /**
     * Available when education for the EAP_PROCEDURES type is enabled in the shared
     * InlineEducationContextProvider, or when the server marked this procedure as having an
     * education source.
     */
    @Override
    public boolean isAvailable() {
        return InlineEducationContextProvider.getInstance().isTypeEnabled(getType()) || _hasEducationSource;
    }

    @Override
    public String getId() {
        return _procedureID;
    }

    @Override
    public InlineEducationContextProvider.InlineEducationType getType() {
        return InlineEducationContextProvider.InlineEducationType.EAP_PROCEDURES;
    }
}
