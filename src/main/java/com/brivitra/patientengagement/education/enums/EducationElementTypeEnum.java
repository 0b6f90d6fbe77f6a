/*
 * Classifies an education element by how many caret-separated parts its element key has.
 */
package com.brivitra.patientengagement.education.enums;

import com.brivitra.patientengagement.education.models.EducationElement;

public enum EducationElementTypeEnum {
    Title, Topic, Point, Unknown;

    public static EducationElementTypeEnum fromElement(EducationElement element) {
        String key = element.getElementKey();
        int numElementsInKey = key != null ? key.split("\\^").length : 0;
        EducationElementTypeEnum retVal;

        // For example, key "a^b^c" splits into 3 parts and gives Point, while a null key counts as
        // 0 and gives Title.
        if (numElementsInKey > 2)
            retVal =  Point;
        else if (numElementsInKey > 1)
            retVal = Topic;
        else
            retVal = Title;

        return retVal;
    }
}
