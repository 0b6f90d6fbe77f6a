/*
 * Carries one page of test results together with per-organization loading trackers and a next-page
 * link, filled by Gson from the serialized names or rebuilt from a parcel. The four serialized
 * fields round-trip through the parcel in a fixed order that reader and writer share. resultList
 * and the flag behind isDxrLinked and setDxrLinked are in-memory state set after construction;
 * neither is parceled, so a copy rebuilt from a parcel has a null resultList and a false flag.
 */
package com.brivitra.patientengagement.testresults.models;

import android.os.Parcel;
import android.os.Parcelable;

import com.brivitra.patientengagement.core.model.PEOrganizationInfo;
import com.brivitra.patientengagement.core.webservice.IH2GEnabledWebResponse;
import com.google.gson.annotations.SerializedName;

import java.util.List;

/**
 * Response holding a list of test results and the state for loading more.
 */
public class TestResultListResponse implements Parcelable, IH2GEnabledWebResponse<PEOrganizationInfo> {

    /**
     * getTestResults hands out this array itself, so changes made by callers show up here.
     */
    @SerializedName("TestList")
    private final TestResult[] _testResults;

    /**
     * One tracker per organization, telling where loading of that organization's results stopped
     * and whether it is done.
     */
    @SerializedName("nextLabMap")
    private final IncrementalLoadingTracker[] _nextLabMap;

    @SerializedName("NextLabLink")
    private final String _nextLabLink;

    @SerializedName("ResultVisibility")
    private final String _resultVisibility;

    public TestResultListResponse(TestResult[] testResults, IncrementalLoadingTracker[] nextLabMap, String nextLabLink, String resultVisibility) {
        _testResults = testResults;
        _nextLabMap = nextLabMap;
        _nextLabLink = nextLabLink;
        _resultVisibility = resultVisibility;
    }

    private TestResultListResponse(Parcel in) {
        // Reads in the same order writeToParcel writes: results, trackers, next link, then
        // visibility.
        _testResults = in.createTypedArray(TestResult.CREATOR);
        _nextLabMap = in.createTypedArray(IncrementalLoadingTracker.CREATOR);
        _nextLabLink = in.readString();
        _resultVisibility = in.readString();
    }
    /**
     * A raw List with no element type, so callers must know what setResultList stored.
     */
    private List resultList;
    /**
     * Defaults to false and is only changed through setDxrLinked. It is neither parceled nor read
     * from JSON.
     */
    private boolean hasMore = false;

    public List getResultList() { return resultList; }

    /**
     * NextLabLink
     * Returns string.
     */
    public String getNextLabLink() {
        return _nextLabLink;
    }

    /**
     * NextLabMap
     * Returns array.
     */
    public IncrementalLoadingTracker[] getNextLabMap() {
        return _nextLabMap;
    }

    /**
     * TestList
     * Returns the TestList values.
     */
    public TestResult[] getTestResults() {
        return _testResults;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Reports the hasMore field, the same flag setDxrLinked writes.
     */
    public boolean isDxrLinked() {
        return hasMore;
    }

    public void setResultList(List resultList) { this.resultList = resultList; }

    public void setDxrLinked(boolean dxrLinked) {  this.hasMore = dxrLinked; }

    @Override
    public void writeToParcel(Parcel parcel, int i) {
        // Each array element is written through its own writeToParcel, matching createTypedArray
        // with that type's CREATOR on the read side.
        parcel.writeTypedArray(_testResults, i);
        parcel.writeTypedArray(_nextLabMap, i);
        parcel.writeString(_nextLabLink);
        parcel.writeString(_resultVisibility);
    }

    public static final Creator<TestResultListResponse> CREATOR = new Creator<TestResultListResponse>() {
        @Override
        public TestResultListResponse createFromParcel(Parcel in) {
            return new TestResultListResponse(in);
        }

        @Override
        public TestResultListResponse[] newArray(int size) {
            return new TestResultListResponse[size];
        }
    };
}
