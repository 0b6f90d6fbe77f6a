package com.brivitra.patientengagement.core.component;

import androidx.fragment.app.DialogFragment;

import java.util.List;

/**
 * Component for H2G org popup component.
 */
public interface IH2GOrgPopupComponentAPI extends IComponentAPI {


    /**
     * Open the org popup and show list of orgs to select
     *
     * @param orgList    List of org
     * @param errorTitle Title of Error
     * @param dismiss    allow popup to close
     * @return the Org Popup
     */
    DialogFragment showOrgPopup(List orgList, String errorTitle, boolean dismiss);

    /**
     * Open the org popup and show list of orgs to select
     *
     * @param orgList     List of org
     * @param currentOrgName Current Organization Name
     * @return the Org Popup
     */
    DialogFragment showOrgSelection(List orgList, String currentOrgName);
}
