/*
 * The organization-server stand-in's test-result, medication, health-summary, track-my-health, health-link, health-reminder and education services (OrgServer hands them here),
 * computed from each patient's data in orgserver.json and the request.
 */
package epic.mychart.stub;

import epic.mychart.stub.OrgServer.Call;
import epic.mychart.stub.OrgServer.Reply;

final class ClinicalArea implements OrgServer.Area {

    private final OrgServer server;

    ClinicalArea(OrgServer server) {
        this.server = server;
    }

    @Override
    public Reply answer(Call call) {
        switch (call.service) {
            default:
                return null;
        }
    }
}
