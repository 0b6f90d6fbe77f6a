/*
 * Narrows the messaging component's message-provider contract to this library's provider type.
 * Each getter is restated with @Override: id, name, out-of-contact end date, organization for
 * messaging, PCP type and photo URL, along with flags for encrypted ids and PCP status.
 */
package epic.mychart.android.library.api.interfaces;

import com.brivitra.patientengagement.core.component.IMessagingComponentAPI;
import com.brivitra.patientengagement.core.model.PEOrganizationInfo;

import java.util.Date;

public interface IWPProvider extends IMessagingComponentAPI.IMessageProvider {
    @Override
    String getId();

    @Override
    String getName();

    @Override
    Date getOutOfContactEndDate();

    @Override
    PEOrganizationInfo getPEOrganizationForMessage();

    @Override
    String getPcpType();

    @Override
    String getPhotoUrl();

    @Override
    boolean isIdEncrypted();

    @Override
    boolean isPcp();
}
