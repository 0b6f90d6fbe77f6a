package com.brivitra.patientengagement.core.inlineeducation;

/**
 * Interface for models that are sources for inline education.
 */
public interface IInlineEducationSource {
    /**
     * @return Whether or not this source can be used as a single source to get a single code
     */
    boolean isAvailable();

    /**
     * @return The ID that represents this inline education source
     */
    String getId();

    /**
     * @return The IET that represents this inline education source
     */
    InlineEducationContextProvider.InlineEducationType getType();

    /**
     * @return A description of the source that can be displayed for a user
     */
    String getDescription();
}
