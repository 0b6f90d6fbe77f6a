package epic.mychart.android.library.trackmyhealth;

import android.content.Context;
import android.view.View;

import epic.mychart.android.library.customobjects.ServerResponse;
import epic.mychart.android.library.healthlinks.ExternalAccountInfo;
import epic.mychart.android.library.healthlinks.ExternalAccountService;

/**
 * An external account info callback class to be used by responses to loadExternalAccountInfo.
 */
class ExternalAccountCallback implements ExternalAccountService.InfoCallback {
    final FlowsheetListFragment fragment;
    final FlowsheetReadingExternalSource source;
    final Context context;
    /**
     * Carries connectHealthLinks' invokeListener value: true means open the single active
     * flowsheet rather than show the list.
     */
    final boolean invokeListener;

    /**
     * Creates a new external account info callback.
     *
     * @param fragment the associated flowsheet list fragment.
     * @param source the associated external source.
     * @param context the associated context.
     * @param invokeListener whether to open the single active flowsheet instead of showing the list.
     */
    ExternalAccountCallback(FlowsheetListFragment fragment, FlowsheetReadingExternalSource source, Context context, boolean invokeListener) {
        this.fragment = fragment;
        this.source = source;
        this.context = context;
        this.invokeListener = invokeListener;
    }

    @Override
    public void onError(ServerResponse response) {
        // When the lookup fails, the flow goes on without account info, just as it does for an
        // unlinked account.
        if (invokeListener) {
            fragment.getListener().onFlowsheetReady(fragment.getActiveFlowsheets().get(0), fragment.isTrySignIn());
        } else {
            fragment.getLoadingView().setVisibility(View.GONE);
            fragment.getRecyclerView().setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void onInfoLoaded(ExternalAccountInfo externalAccountInfo) {
        // This is stored before reconciling, so getHealthLinksButtonText and onActivityResult see
        // the new info.
        ExternalAccountInfo.setCurrent(externalAccountInfo);

        fragment.getConnectionHelper().unlinkDevice();

        fragment.getConnectionHelper().reconcileRows(externalAccountInfo,
                fragment,
                fragment.getLauncher());

        if (externalAccountInfo.isLinked()) {
            // When the account is linked for this source, the relink dialog appears first, and the
            // flow resumes in RelinkDialogListener.onDismiss.
            if (fragment.getConnectionHelper().isLinkedFor(source)) {
                TrackMyHealthUtils.showRelinkDialog(context, source, new RelinkDialogListener(this));
            } else {
                fragment.onConnectionChecked(invokeListener);
            }
        } else {
            if (invokeListener) {
                fragment.getListener().onFlowsheetReady(fragment.getActiveFlowsheets().get(0), fragment.isTrySignIn());
            } else {
                fragment.getLoadingView().setVisibility(View.GONE);
                fragment.getRecyclerView().setVisibility(View.VISIBLE);
            }
        }
    }
}
