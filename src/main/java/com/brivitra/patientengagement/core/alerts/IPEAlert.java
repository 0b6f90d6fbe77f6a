/*
 * Describes a patient alert by type and count, and sums those counts into badge numbers for a
 * chosen set of types.
 */
package com.brivitra.patientengagement.core.alerts;

import java.util.List;

/**
 * An alert of a patient: its kind and the number of items it counts.
 */
public interface IPEAlert {

    PEAlertType getType();

    int getCount();

    enum PEAlertType {
        ALERT_TYPE_UNKNOWN,
        ALERT_TYPE_TASK,
        ALERT_TYPE_TASK_CHANGES,
        ALERT_TYPE_HEALTH_REMINDER,
        ALERT_TYPE_NEW_OUTPATIENT_LAB,
        ALERT_TYPE_NEW_INPATIENT_LAB;

        /**
         * @return The sum of the counts of the alerts whose type is one of the given types.
         */
        public static int getBadgeCountForAlertTypes(List<?> alerts, List<PEAlertType> alertTypes) {
            // Null lists give 0, and elements that are not IPEAlert are skipped. Example: a TASK
            // alert counting 2 and a HEALTH_REMINDER alert counting 3, with types [TASK], give 2.
            int count = 0;
            if (alerts == null || alertTypes == null) {
                return count;
            }
            for (Object alert : alerts) {
                if (alert instanceof IPEAlert && alertTypes.contains(((IPEAlert) alert).getType())) {
                    count += ((IPEAlert) alert).getCount();
                }
            }
            return count;
        }

        /**
         * @return The sum of the encounter counts of the encounter alerts whose type is one of the given types.
         */
        public static int getEncounterBadgeCountForAlertTypes(List<?> encounterAlerts, List<PEAlertType> alertTypes) {
            // Same rules as above, but only IPEEncounterAlert elements count and their encounter
            // count is summed, so a plain IPEAlert of a listed type adds nothing.
            int count = 0;
            if (encounterAlerts == null || alertTypes == null) {
                return count;
            }
            for (Object alert : encounterAlerts) {
                if (alert instanceof IPEEncounterAlert && alertTypes.contains(((IPEEncounterAlert) alert).getType())) {
                    count += ((IPEEncounterAlert) alert).getEncounterAlertCount();
                }
            }
            return count;
        }
    }
}
