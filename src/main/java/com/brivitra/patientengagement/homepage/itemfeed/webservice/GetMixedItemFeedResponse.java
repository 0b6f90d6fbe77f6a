/*
 * Gson response holding the Subjects list; getSubjects returns the deserialized list directly,
 * which is null if the key was absent.
 */
package com.brivitra.patientengagement.homepage.itemfeed.webservice;

import com.google.gson.annotations.SerializedName;

import java.util.List;

public class GetMixedItemFeedResponse {
    @SerializedName("Subjects")
    private List<Subject> _subjects;

    public List<Subject> getSubjects() {
        return _subjects;
    }
}
