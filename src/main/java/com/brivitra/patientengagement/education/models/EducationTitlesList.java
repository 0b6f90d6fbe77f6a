/*
 * Holds the titles that Gson reads from ChildEducationElements and finds one by its id.
 */
package com.brivitra.patientengagement.education.models;

import com.google.gson.annotations.SerializedName;

import java.util.List;

public class EducationTitlesList {

    @SerializedName("ChildEducationElements")
    private List<EducationTitle> _titles;

    public EducationTitle findTitleById(String titleId)
    {
        if (_titles != null)
        {
            for (EducationTitle title : (List<EducationTitle>)getTitles())
            {
                // Matches ids ignoring case; a null titleId throws here once the list is not
                // empty.
                if (titleId.equalsIgnoreCase(title.getElementId()))
                {
                    return title;
                }
            }
        }

        // Reached when the list is missing or no id matches.
        return null;
    }
    public List<EducationTitle> getTitles() {
        return _titles;
    }
}
