package com.brivitra.patientengagement.core.ui.tutorials;

import java.util.HashMap;

/**
 * Host of the tutorials shown through the PETutorialController. It decides which tutorials may be shown, records
 * which tutorials were shown, tracks whether a tutorial is active and supplies the tutorial values used to modify
 * the text of a tutorial.
 */
public interface IPETutorialHost
{
    /**
     * Notifies the host whether a tutorial is currently active
     * @param isTutorialActive True if a tutorial is active, false otherwise
     */
    void setTutorialActive(boolean isTutorialActive);

    /**
     * Records that the given tutorial was completed by the user.
     * @param tutorialId The tutorialId of the tutorial that has completed
     */
    void markTutorialShown(String tutorialId);

    /**
     * Method to check if the given tutorial was already shown
     * @param tutorialId The tutorialId of the tutorial in question
     * @return True if the tutorial was already shown, false if not
     */
    boolean wasTutorialShown(String tutorialId);

    /**
     * Method to check if the host currently allows tutorials to be shown
     * @return True if tutorials may be shown, false if not
     */
    boolean isTutorialAllowed();

    /**
     * Method to get the values used to modify the tutorials
     * @return The tutorial values
     */
    HashMap getTutorialValues();
}
