/*
 * Gson target for a server reply that carries a list of per-person preference updates under
 * PersonalPreferencesList.
 */
package epic.mychart.android.library.personalize;

import com.google.gson.annotations.SerializedName;

import java.util.List;

public class GetPersonalPreferencesResponse
{
    @SerializedName("PersonalPreferencesList")
    private List<UpdatedPreferences> _personalPreferences;

    public List getPersonalPreferences()
    {
        return _personalPreferences;
    }
}
