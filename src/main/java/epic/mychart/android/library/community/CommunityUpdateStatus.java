/*
 * Holds one organization's update result as deserialized by Gson from the JSON keys DxoId,
 * OrganizationName, Success and FocusWPR. It has no setters, so values come only from
 * deserialization.
 */
package epic.mychart.android.library.community;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

/**
 * Update status for one organization
 */
public class CommunityUpdateStatus implements Serializable {
    @SerializedName("DxoId")
    private String _dxoId;

    @SerializedName("OrganizationName")
    private String _orgName;

    @SerializedName("Success")
    private int _success;

    @SerializedName("FocusWPR")
    private String _focusWPR;

    public String getDxoId() { return _dxoId; }

    public String getFocusWPR() { return _focusWPR; }

    public String getOrgName() { return _orgName; }

    public int getSuccess() { return _success; }
}
