/*
 * Describes one surgical procedure as an inline education source that Gson decodes; it matches the
 * appointment procedure model except for its education type.
 */
package com.brivitra.patientengagement.happeningsoon.inpatient.models;

import com.brivitra.patientengagement.core.inlineeducation.IInlineEducationSource;
import com.brivitra.patientengagement.core.inlineeducation.InlineEducationContextProvider;
import com.google.gson.annotations.SerializedName;

public class InpatientEventDetailsSurgicalProcedure implements IInlineEducationSource {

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
     * Available when ORP_PROCEDURES education is enabled through InlineEducationContextProvider,
     * or when the server flagged an education source for this procedure.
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
        return InlineEducationContextProvider.InlineEducationType.ORP_PROCEDURES;
    }
}
