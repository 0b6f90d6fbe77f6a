package epic.mychart.android.library.api.alerts;

import com.brivitra.patientengagement.core.alerts.IPEAlert;
import com.brivitra.patientengagement.core.alerts.IPEEncounterAlert;

/**
 * Combines the MyChart alert contract with the core encounter alert contract, so one object serves
 * both APIs.
 */
public interface IWPInpatientLabsAlert extends IWPAlert, IPEEncounterAlert {
    /**
     * Redeclared from IPEEncounterAlert so that the encounter count sits beside the lab fields.
     */
    @Override
    int getEncounterAlertCount();

    @Override
    IPEAlert.PEAlertType getType();

    /**
     * The encounter CSN
     * @return The encounter CSN
     */
    String getEncounterCSN();

    /**
     * The inpatient lab id
     * @return The lab id
     */
    String getLabId();

    /**
     * The inpatient lab name
     * @return The lab name
     */
    String getLabName();

    /**
     * The inpatient lab date
     * @return The lab date
     */
    IWPFormattedDate getLabDate();
}
