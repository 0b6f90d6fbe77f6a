/*
 * Gson target whose CommunityUpdateStatuses JSON array becomes a list of CommunityUpdateStatus
 * entries. The getter returns that list, which is null when the key is absent.
 */
package epic.mychart.android.library.community;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.List;

/**
 * Response content holding the community update statuses
 */
public class GetCommunityUpdateStatusResponse implements Serializable {

    @SerializedName("CommunityUpdateStatuses")
    private List<CommunityUpdateStatus> _communityUpdateStatuses;

    public List getCommunityUpdateStatuses() { return _communityUpdateStatuses; }
}
