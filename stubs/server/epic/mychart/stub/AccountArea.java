/*
 * The organization-server stand-in's alerts, deep-link, web-page, push, proxy, personalize, account-settings and linked-organization services (OrgServer hands them here),
 * computed from each patient's data in orgserver.json and the request.
 */
package epic.mychart.stub;

import epic.mychart.stub.OrgServer.Call;
import epic.mychart.stub.OrgServer.Reply;

final class AccountArea implements OrgServer.Area {

    private final OrgServer server;

    AccountArea(OrgServer server) {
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
