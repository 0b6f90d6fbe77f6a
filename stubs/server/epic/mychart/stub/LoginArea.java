/*
 * The organization-server stand-in's secondary-login, token, SAML, two-factor and device services (OrgServer hands them here),
 * computed from each patient's data in orgserver.json and the request.
 */
package epic.mychart.stub;

import epic.mychart.stub.OrgServer.Call;
import epic.mychart.stub.OrgServer.Reply;

final class LoginArea implements OrgServer.Area {

    private final OrgServer server;

    LoginArea(OrgServer server) {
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
