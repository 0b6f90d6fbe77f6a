/*
 * Holds one node of an education tree that Gson fills from keys such as ChildEducationElements and
 * StatusList. Its kind (title, topic or point) is derived from the element key on every call, not
 * stored. Its current status is the last entry of its status history. Completion is decided
 * recursively over its children, and getProgress turns it into the share of direct point children
 * that are done.
 */
package com.brivitra.patientengagement.education.models;

import com.brivitra.patientengagement.education.enums.EducationElementTypeEnum;
import com.brivitra.patientengagement.education.enums.EducationStatusEnum;
import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;
import java.util.List;

public class EducationElement {
    //Child Elements
    @SerializedName("ChildEducationElements")
    private List<EducationElement> childEducationElements;
    //Element Id
    @SerializedName("ElementId")
    private String elementId = "";
    @SerializedName("EncryptedElementId")
    private String encryptedElementId = "";

    //Display Name
    @SerializedName("DisplayName")
    private String displayName = "";

    /**
     * Starts empty, which getStatus reads as Unread, or as Done for a completed title.
     */
    @SerializedName("StatusList")
    private List<EducationStatus> statusList = new ArrayList<>();

    /**
     * Completion flag read directly for Title elements instead of looking at their children.
     */
    @SerializedName("IsTitleComplete")
    private boolean isTitleComplete;

    @SerializedName("ElementKey")
    private String elementKey;

    EducationElement()
    {

    }

    /**
     * Builds a grouping element with a name but no key, so getType reports it as a Title.
     */
    EducationElement(String displayName)
    {
        this.displayName = displayName;
    }

    /**
     * A point is complete when its latest status is Done, and a title when the flag is set. Any
     * other type without children falls back to its own status; with children it is complete only
     * when every child is, recursing down the tree.
     */
    private boolean isComplete() {
        switch (this.getType()) {
            case Point:
                return this.getStatus() == EducationStatusEnum.Done;
            case Title:
                return isTitleComplete;
            default:
                // without children the element's own status decides
                if (childEducationElements == null || childEducationElements.size() == 0) {
                    return this.getStatus() == EducationStatusEnum.Done;
                }
                for (EducationElement element : childEducationElements) {
                    if (!element.isComplete())
                        return false;
                }
                return true;
        }
    }

    /**
     * Looks only at direct children, so points sitting under topics one level down are not counted
     * here.
     */
    private int countCompletedPoints() {
        int count = 0;
        if (childEducationElements != null && childEducationElements.size() != 0) {
            for (EducationElement child : childEducationElements) {
                if (child.getType() == EducationElementTypeEnum.Point && child.isComplete())
                    count++;
            }
        }
        return count;
    }

    private int countPoints()
    {
        int count = 0;
        if (childEducationElements != null && childEducationElements.size() != 0) {
            for (EducationElement child : childEducationElements) {
                if (child.getType() == EducationElementTypeEnum.Point)
                    count++;
            }
        }
        return count;
    }

    boolean hasChildren()
    {
        return childEducationElements != null && childEducationElements.size() > 0;
    }

    public float getProgress()
    {
        int numPoints = countPoints();
        // Returns 0 when no direct child is a point, which avoids dividing by zero; otherwise 3
        // done points out of 4 gives 0.75.
        if (numPoints == 0) {
            return 0.0f;
        }
        return countCompletedPoints() / (float) numPoints;
    }

    /**
     * The child list has no initializer, so it is created on the first add.
     */
    void addChild(EducationElement child)
    {
        if (childEducationElements == null)
        {
            childEducationElements = new ArrayList<>();
        }
        childEducationElements.add(child);
    }
    public List<EducationElement> getChildEducationElements() {
        return childEducationElements;
    }

    public String getDisplayName() {
        return displayName;
    }

    public String getElementId()
    {
        return elementId;
    }

    public String getElementKey() { return elementKey; }

    public EducationElementTypeEnum getType()
    {
        return EducationElementTypeEnum.fromElement(this);
    }

    public EducationStatusEnum getStatus() {
        if (statusList.size() == 0) {
            // a completed title without status history counts as done
            if (getType() == EducationElementTypeEnum.Title && isTitleComplete) {
                return EducationStatusEnum.Done;
            }
            // otherwise no status history means unread
            return EducationStatusEnum.Unread;
        }
        // The last entry is the current status; for example, a history of Unread, Read, Done gives
        // Done.
        return statusList.get(statusList.size() - 1).getStatus();
    }

    public List<EducationStatus> getStatusList() {
        return statusList;
    }
}
