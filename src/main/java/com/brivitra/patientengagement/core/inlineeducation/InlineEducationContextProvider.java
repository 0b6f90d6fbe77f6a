package com.brivitra.patientengagement.core.inlineeducation;

import com.brivitra.patientengagement.core.session.IPEPatient;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Tracks which inline education types are enabled and whether a patient may access a given type.
 * Be sure to call the method to set the enabled inline education sources first.
 */
public class InlineEducationContextProvider {
    /**
     * The different inline education types
     */
    public enum InlineEducationType {
        /**
         * Values are not unique, as ORP_PROCEDURES and EAP_PROCEDURES both use 3, so getEnum(3)
         * always returns ORP_PROCEDURES, the first declared.
         */
        DIAGNOSES       ("LPL",     1),
        MEDICATIONS     ("ORD",     2),
        ORP_PROCEDURES  ("ORP",     3),
        EAP_PROCEDURES  ("EAP",     3),
        LAB_RESULTS     ("ORD",     4),
        ALLERGIES       ("LPL",     5),
        IMMUNIZATIONS   ("LIM",     6),
        KEYWORD_DIAGNOSES("LPL",    7),
        KEYWORD_LAB_RESULTS("ORD",  8);
        private final String _ini;
        private int _value;
        InlineEducationType(String ini, int value) {
            _ini = ini;
            _value = value;
        }

        /**
         * Returns null for a value no constant uses.
         */
        public static InlineEducationType getEnum (int value) {
            for (InlineEducationType type : InlineEducationType.values()) {
                if (type.getValue() == value) {
                    return type;
                }
            }
            return null;
        }
        /**
         * @return The IET ini section used to translate token to the ini key
         */
        public String getINI() {
            return _ini;
        }
        /**
         * @return The value of the inline education type as a string
         */
        public String getStringValue() {
            return String.valueOf(_value);
        }

        /**
         * @return The integer value of the inline education type
         */
        public int getValue() {
            return _value;
        }
    }

    // Security points for inline education
    private static final String ALLERGY_CONTENT_SECURITY_POINT = "ALLERGYCONTENT";
    private static final String ICD_DETAILS_SECURITY_POINT = "ICDDETAILS";
    private static final String IMMUNIZATION_CONTENT_SECURITY_POINT = "IMMUNIZATIONCONTENT";
    private static final String LAB_CPT_DETAIL_SECURITY_POINT = "LABCPTDETAILS";
    private static final String KEYWORD_SEARCH_SECURITY_POINT = "KEYWORDSEARCH";

    /**
     * Returns if the given inline education type will be accessible with the given patient.
     * @param type The inline education type to be checked.
     * @param patient The given patient that will be querying Inline Education
     * @return If the inline education type will be accessible; false when there is no patient
     */
    public static boolean isTypeAccessible(InlineEducationType type, IPEPatient patient){
        if (patient == null) {
            return false;
        }
        // Medications and both procedure types need no security point; KEYWORD_LAB_RESULTS needs
        // both the keyword and lab points.
        switch (type) {
            case ALLERGIES:
                return patient!=null && patient.hasSecurityPoint(ALLERGY_CONTENT_SECURITY_POINT);
            case DIAGNOSES:
                return patient!=null && patient.hasSecurityPoint(ICD_DETAILS_SECURITY_POINT);
            case IMMUNIZATIONS:
                return patient!=null && patient.hasSecurityPoint(IMMUNIZATION_CONTENT_SECURITY_POINT);
            case LAB_RESULTS:
                return patient!=null && patient.hasSecurityPoint(LAB_CPT_DETAIL_SECURITY_POINT);
            case MEDICATIONS:
                return true;
            case ORP_PROCEDURES:
                return true;
            case EAP_PROCEDURES:
                return true;
            case KEYWORD_DIAGNOSES:
                return patient!=null && patient.hasSecurityPoint(KEYWORD_SEARCH_SECURITY_POINT);
            case KEYWORD_LAB_RESULTS:
                return patient!=null && patient.hasSecurityPoint(KEYWORD_SEARCH_SECURITY_POINT) && patient.hasSecurityPoint(LAB_CPT_DETAIL_SECURITY_POINT);
            default:
                return true;
        }
    }

    private static InlineEducationContextProvider instance = null;

    /**
     * Returns (and optionally instantiates) the instance of the inline education context provider
     */
    public static InlineEducationContextProvider getInstance() {
        // Lazy initialization without synchronization.
        if (instance == null) {
            instance = new InlineEducationContextProvider();
        }

        return instance;
    }

    /**
     * Resets the instance of the inline education context provider to be null
     */
    public static void resetInstance(){
        if (instance!=null){
            instance = null;
        }
    }

    /**
     * Keys are the numeric strings from setEnabledTypes, such as "2", so lookups must use
     * getStringValue().
     */
    private Map typeMap = new HashMap();

    /**
     * Hide constructor
     */
    private InlineEducationContextProvider() {

    }

    /**
     * Check if an inline education type is enabled
     * @param type The inline education type being checked
     * @return Whether or not the given inline education type is currently enabled
     */
    public boolean isTypeEnabled(InlineEducationType type){
        return typeMap.size()>0 && typeMap.containsKey(type.getStringValue());
    }

    /**
     * Sets the enabled inline education sources based off of the list of inline education sources passed.
     */
    public void setEnabledTypes(List sources){
        // Each call replaces the previous set rather than merging; a null list leaves nothing
        // enabled.
        typeMap.clear();
        if (sources == null ){
            return;
        }
        for (String name : (List<String>)sources){
            // Integer.valueOf throws NumberFormatException on a non-numeric name; unknown numbers
            // are skipped.
            InlineEducationType inlineEducationType = InlineEducationType.getEnum(Integer.valueOf(name));
            if (inlineEducationType!=null){
                typeMap.put(name, inlineEducationType);
            }
        }
    }
}
