/*
 * Shows a provider's details in an alert dialog and carries out the message and schedule actions
 * its view reports. newInstance stores the provider in the arguments, and onCreate reads it back
 * before onCreateDialog builds a ProviderDetailView with both buttons allowed and this fragment as
 * its listener. Messaging either opens a compose screen or pushes a web message fragment through
 * the host; scheduling opens a scheduling deep link. Each action dismisses the dialog afterwards.
 */
package epic.mychart.android.library.springboard;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.DialogFragment;

import com.brivitra.patientengagement.careteam.R;
import com.brivitra.patientengagement.core.component.ComponentAPIKey;
import com.brivitra.patientengagement.core.component.ComponentAPIProvider;
import com.brivitra.patientengagement.core.component.IComponentHost;
import com.brivitra.patientengagement.core.component.IMessagingComponentAPI;
import com.brivitra.patientengagement.core.component.NavigationType;
import com.brivitra.patientengagement.core.deeplink.DeepLinkFeatureIdentifier;
import com.brivitra.patientengagement.core.mychartweb.MyChartWebViewFragment;
import com.brivitra.patientengagement.core.session.PatientContext;
import com.brivitra.patientengagement.core.utilities.StringUtils;

import epic.mychart.android.library.general.DeepLinkManager;
import epic.mychart.android.library.messages.ComposeActivity;
import epic.mychart.android.library.sharedmodel.OrganizationInfo;
import epic.mychart.android.library.sharedmodel.Provider;
import epic.mychart.android.library.utilities.Session;

import java.util.HashMap;
import java.util.Map;

/**
 * A fragment used for displaying a provider's detail information
 */
public class ProviderDetailFragment extends DialogFragment implements ProviderDetailView.ProviderActionListener{
    /**
     * Bundle key for the parcelable provider.
     */
    private static final String ARG_PROVIDER = ".springboard.WPProviderDetailFragment#ARG_PROVIDER";

    /**
     * Read from the arguments in onCreate; stays null if no arguments were set.
     */
    private Provider provider;
    /**
     * Held only in this field, not in the arguments, so only newInstanceWithHost sets it; when it
     * is null the web message fragment is built but not pushed.
     */
    private IComponentHost host;

    /**
     * Gets a new instance of the ProviderDetailFragment with the given {@link Provider}.
     * @param provider the provider whose details you wish to display
     * @return a new instance of the fragment
     */
    public static ProviderDetailFragment newInstance(Provider provider) {
        ProviderDetailFragment fragment = new ProviderDetailFragment();

        Bundle args = new Bundle();
        args.putParcelable(ARG_PROVIDER, provider);
        fragment.setArguments(args);

        return fragment;
    }

    /**
     * Same as newInstance plus a host, which the web messaging path needs in order to show
     * anything.
     */
    public static ProviderDetailFragment newInstanceWithHost(Provider provider, IComponentHost host) {
        ProviderDetailFragment fragment = newInstance(provider);
        fragment.host = host;
        return fragment;
    }

    public ProviderDetailFragment() {
        // Required empty public constructor
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
    }

    /**
     * Begins a message to the provider
     * @param provider the provider to message
     */
    @Override
    public void onMessageProvider(Provider provider) {
        ////
        // Either start a compose activity or push a Send Message webview fragment
        ////
        if (!provider.usesWebMessaging()) {
            // Providers without web messaging get the native compose screen, addressed to the
            // provider's message recipient.
            startActivity(ComposeActivity.createProviderMessageIntent(getContext(), provider.getMessageRecipient()));
        } else {
            PatientContext patientContext = Session.getPatientContext();
            IMessagingComponentAPI messagingComponentAPI =
                    ComponentAPIProvider.getDefaultInstance().getApi(
                            ComponentAPIKey.Messages, IMessagingComponentAPI.class);
            // If no messaging component is registered under the Messages key, nothing is opened,
            // yet the dialog is still dismissed below.
            if(messagingComponentAPI!=null) {
                MyChartWebViewFragment fragment = messagingComponentAPI.getProviderMessageWebFragment(
                        patientContext, getContext(), provider.getMessageRecipient());
                if(host!=null){
                    host.pushFragment(fragment, NavigationType.NEW_WORKFLOW);
                }
            }
        }
        // Runs after both paths, so the dialog closes once the action has started.
        dismiss();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        Bundle args = getArguments();
        if (args != null) {
            provider = args.getParcelable(ARG_PROVIDER);
        }
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        // Both button flags are true here; ProviderDetailView still hides each button when the
        // provider or session rules rule it out.
        final ProviderDetailView view = new ProviderDetailView(getContext(), provider, true, true);
        view.setListener(this);
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        // The OK button only closes the dialog.
        builder.setPositiveButton(R.string.wp_generic_ok, new DialogInterface.OnClickListener() {
             @Override
             public void onClick(DialogInterface dialog, int which) {
                 dialog.dismiss();
             }
        });
        builder.setView(view.getView());
        return builder.create();
    }

    @Override
    public void onDetach() {
        super.onDetach();
    }

    /**
     * Opens scheduling for provider.getSchedulingProvider(), not for the tapped provider, and then
     * dismisses. For example, a scheduling provider that can direct schedule and belongs to an
     * external organization with a non-blank ID yields the prov, canDirectSchedule=1 and
     * h2g_org_id parameters; a provider meeting neither condition sends only prov.
     * canDirectSchedule is left out rather than set to 0 when false.
     */
    @Override
    public void onScheduleProvider(Provider provider) {
        // Scheduling information, including the id in the "prov" parameter below, comes from the
        // scheduling provider.
        Provider schedulingProvider = provider.getSchedulingProvider();
        //an external provider's organization is passed along with the link
        OrganizationInfo org = schedulingProvider.getOrganization();
        Map<String, String> linkParameters = new HashMap<>();
        linkParameters.put("prov", schedulingProvider.getId());
        if (schedulingProvider.canDirectSchedule()) {
            linkParameters.put("canDirectSchedule", "1");
        }
        if (org != null && org.isExternal() &&
                !StringUtils.isBlank(org.getOrganizationID())) {
            linkParameters.put("h2g_org_id",
                    org.getOrganizationID());
        }
        String link = DeepLinkManager.buildDeepLink("epichttp://",
                DeepLinkFeatureIdentifier.SCHEDULING,linkParameters);
        DeepLinkManager.openDeepLink(getContext(), link);

        dismiss();
    }
}
