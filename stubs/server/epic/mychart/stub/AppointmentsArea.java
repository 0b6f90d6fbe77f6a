/*
 * The organization-server stand-in's visits, wait-list, scheduling, arrival, video-visit and visit-summary services (OrgServer hands them here),
 * computed from each patient's data in orgserver.json and the request.
 */
package epic.mychart.stub;

import epic.mychart.stub.OrgServer.Call;
import epic.mychart.stub.OrgServer.Reply;

final class AppointmentsArea implements OrgServer.Area {

    private final OrgServer server;

    AppointmentsArea(OrgServer server) {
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
