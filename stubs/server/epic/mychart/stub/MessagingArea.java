/*
 * The organization-server stand-in's messages, campaigns, documents, to-do, share and workflow-step services (OrgServer hands them here),
 * computed from each patient's data in orgserver.json and the request.
 */
package epic.mychart.stub;

import epic.mychart.stub.OrgServer.Call;
import epic.mychart.stub.OrgServer.Reply;

final class MessagingArea implements OrgServer.Area {

    private final OrgServer server;

    MessagingArea(OrgServer server) {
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
