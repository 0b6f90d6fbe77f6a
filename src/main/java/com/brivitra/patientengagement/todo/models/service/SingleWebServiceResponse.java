/*
 * Reads only the Success flag, which stays false when the JSON omits it.
 */
package com.brivitra.patientengagement.todo.models.service;

import com.google.gson.annotations.SerializedName;

public class SingleWebServiceResponse
{
    @SerializedName("Success")
    private boolean success;

    public boolean isSuccess()
    {
        return success;
    }
}
