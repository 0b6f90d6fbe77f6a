/*
 * Renders one campaign card in a host list and handles its three interactions: dismissing the
 * card, opening its info link and following its action link. createInstance stores the card as a
 * parcelable argument, onCreate reads it back, and onCreateView finds each child view and calls
 * one setup method per region; each setup method either fills its view or hides it with GONE.
 * Clicks go to confirmCardRemoval, openInfoLink or executeCampaign. These report back through the
 * CampaignCardListener resolved in onAttach, call CampaignsService to audit or dismiss, and after
 * a successful action send a local refresh broadcast. Whether the removal dialog is open is kept
 * in saved state across recreation.
 */
package epic.mychart.android.library.campaigns;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.Rect;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.Nullable;

import com.brivitra.patientengagement.core.deeplink.DeepLinkFeatureIdentifier;
import com.brivitra.patientengagement.core.session.ContextProvider;
import com.brivitra.patientengagement.core.session.IPETheme;
import com.brivitra.patientengagement.core.utilities.IntentUtil;
import com.brivitra.patientengagement.core.utilities.UiUtil;
import com.brivitra.patientengagement.core.utilities.broadcast.BroadcastManager;
import com.google.android.material.snackbar.BaseTransientBottomBar;
import com.google.android.material.snackbar.Snackbar;

import epic.mychart.android.library.R;
import epic.mychart.android.library.api.enums.WPAPIDeepLinkExecuteResult;
import epic.mychart.android.library.appointments.Services.AppointmentService;
import epic.mychart.android.library.dialogs.AlertDialogs;
import epic.mychart.android.library.fragments.HostedFragment;
import epic.mychart.android.library.general.DeepLinkManager;
import epic.mychart.android.library.general.PatientAccess;
import epic.mychart.android.library.images.ImageLoadListener;
import epic.mychart.android.library.images.ImageSource;
import epic.mychart.android.library.images.ImageLoader2;
import epic.mychart.android.library.utilities.DateUtil;
import epic.mychart.android.library.utilities.SessionState;
import epic.mychart.android.library.utilities.StringValidator;

import java.util.HashMap;
import java.util.Optional;

public class PatientCampaignFragment extends HostedFragment {

    //region Fields

    private boolean dismissDialogVisible;

    //Listeners
    private CampaignCardListener listener;

    //Other class data
    private CampaignCard campaignCard;
    /**
     * These view references are assigned in onCreateView, each just before the setup method that
     * reads it, so a setup method must not run before its views are found.
     */
    private ImageView image;
    private ImageView dismissButton;
    private TextView bodyText;
    private TextView infoLinkText;
    private RelativeLayout actionStatusLayout;
    private ImageView actionStatusIcon;
    private TextView actionStatusText;
    private View actionSeparator;
    private RelativeLayout actionLayout;
    private ImageView actionLinkIcon;
    private TextView actionLinkText;
    private TextView lastVisitedText;
    //endregion

    //region Getters

    /**
     * Returns the campaign card that this fragment corresponds to.
     */
    public CampaignCard getCampaignCard()
    {
        return campaignCard;
    }
    //endregion

    //region Listener Interfaces
    public interface CampaignCardListener
    {
        //when a card is closed or completed
        void dismissCard(PatientCampaignFragment card);

        //when the campaign should be closed
        void close();
    }
    //endregion

    //region Events

    /**
     * Determines if the current fragment instance is in the current view.
     * @return true if part of this fragment's view is visible on screen
     */
    public boolean isInViewport() {
        // getGlobalVisibleRect returns false when no part of the view is on screen. Only that
        // boolean is used; the filled rect is discarded. A fragment with no view yet, or a
        // destroyed one, also counts as not visible.
        Rect scrollBounds = new Rect();
        View v = getView();
        return (v != null) && v.getGlobalVisibleRect(scrollBounds);
    }

    /**
     * Called when a fragment is attached to an activity.
     */
    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // The host activity is checked first, then the parent fragment. If neither implements the
        // listener, attaching fails with an exception, so listener is non-null for as long as the
        // fragment is attached.
        if(context instanceof CampaignCardListener) {
            listener = (CampaignCardListener)context;
        } else if (getParentFragment() instanceof CampaignCardListener) {
            listener = (CampaignCardListener)getParentFragment();
        } else {
            throw new IllegalArgumentException();
        }
    }

    /**
     * Called when this Fragment is detached from its host.
     * This method is called immediately after {@link #onDestroy()}
     */
    @Override
    public void onDetach() {
        super.onDetach();
        // Cleared so the detached fragment keeps no reference to its host activity or parent
        // fragment.
        listener = null;
    }

    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);

        Bundle arguments = getArguments();
        if(arguments != null) {
            // The key must match the one createInstance writes. If there are no arguments,
            // campaignCard keeps its previous value.
            campaignCard = arguments.getParcelable(".springboard.WPPatientCampaignFragment#ARG_CAMPAIGN");
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        if(outState != null) {
            // Saves whether the removal dialog is showing, so onActivityCreated can show it again
            // after the fragment is recreated.
            outState.putBoolean(".springboard.WPPatientCampaignFragment#DISMISS_DIALOG_VISIBLE", dismissDialogVisible);
        }
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        if(savedInstanceState != null){
            // Calling confirmCardRemoval again rebuilds the dialog from the current card. If the
            // card no longer qualifies for a dialog, that same call dismisses the card at once
            // instead.
            dismissDialogVisible = savedInstanceState.getBoolean(".springboard.WPPatientCampaignFragment#DISMISS_DIALOG_VISIBLE");
            if(dismissDialogVisible) {
                confirmCardRemoval(campaignCard);
            }
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // attachToRoot is false because the fragment machinery adds the returned view to the
        // container itself.
        View view = inflater.inflate(R.layout.wp_spr_patient_campaigns_item_fragment, container, false);

        final TextView title = view.findViewById(R.id.wp_campaigncardlistitem_title);
        // Relies on onCreate having already set campaignCard from the arguments.
        title.setText(campaignCard.getTitle());
        image = view.findViewById(R.id.wp_campaigncardlistitem_image);
        // image must be assigned before loadImage runs, because both of its load callbacks write
        // to that field.
        loadImage();

        dismissButton = view.findViewById(R.id.wp_campaigncardlistitem_dismiss);
        setupDismissButton();

        bodyText = view.findViewById(R.id.wp_campaigncardlistitem_text);
        setupBodyText();

        infoLinkText = view.findViewById(R.id.wp_campaigncardlistitem_infoLink);
        setupInfoLink();

        actionStatusLayout = view.findViewById(R.id.wp_campaigncardlistitem_actionStatus);
        actionStatusIcon = view.findViewById(R.id.wp_campaigncardlistitem_actionStatusIcon);
        actionStatusText = view.findViewById(R.id.wp_campaigncardlistitem_actionStatusText);
        setupActionLabel();

        actionSeparator = view.findViewById(R.id.wp_campaigncardlistitem_action_separator);
        actionLayout = view.findViewById(R.id.wp_campaigncardlistitem_action_link);
        actionLinkIcon = view.findViewById(R.id.wp_campaigncardlistitem_action_link_icon);
        actionLinkText = view.findViewById(R.id.wp_campaigncardlistitem_action_link_text);
        setupActionLink();

        lastVisitedText = view.findViewById(R.id.wp_campaigncardlistitem_action_link_last_visited_text);
        setupLastVisitedText();

        return view;
    }
    //endregion
    //region Public methods

    /**
     * Creates a new instance of {@link PatientCampaignFragment}
     * @param campaignCard the campaign that this card will represent.
     * @return a new instance of {@link PatientCampaignFragment}.
     */
    public static PatientCampaignFragment createInstance(CampaignCard campaignCard) {
        PatientCampaignFragment campaignFragment = new PatientCampaignFragment();
        Bundle args = new Bundle();
        args.putParcelable(".springboard.WPPatientCampaignFragment#ARG_CAMPAIGN", campaignCard);

        campaignFragment.setArguments(args);
        return campaignFragment;
    }
    //endregion
    //region Private methods
    private void setupDismissButton() {
        // Tints the close icon gray through a color filter on its drawable.
        UiUtil.applyColorFilter(dismissButton.getDrawable(), Color.GRAY);
        dismissButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The click does not remove the card directly; confirmCardRemoval decides between
                // showing a yes/no dialog and dismissing at once.
                confirmCardRemoval(campaignCard);
            }
        });
    }

    private void setupBodyText() {
        String bodyStr = campaignCard.getText();
        // getText must be non-null because isEmpty is called on it directly. Empty text collapses
        // the body with GONE, so it takes no space in the card.
        if (!bodyStr.isEmpty()) {
            bodyText.setText(bodyStr);
        } else {
            bodyText.setVisibility(View.GONE);
        }
    }
    private void setupInfoLink() {
        CampaignButton infoLinkButton = campaignCard.getInfoButton();
        if(infoLinkButton != null) {
            // Visibility is set explicitly in both branches, so the view's state depends only on
            // whether the card has an info button.
            infoLinkText.setVisibility(View.VISIBLE);
            infoLinkText.setText(infoLinkButton.getLabel());
            IPETheme theme = ContextProvider.getTheme();
            if(theme != null) {
                // The branded tint is applied only when a theme is available; otherwise the text
                // color from the layout stays.
                infoLinkText.setTextColor(theme.getBrandedColor(getContext(), IPETheme.BrandedColor.TINT_COLOR));
            }
            infoLinkText.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    openInfoLink(campaignCard);
                }
            });
        } else {
            infoLinkText.setVisibility(View.GONE);
        }
    }

    private void setupActionLabel() {
        // Scheduled wins over requested, so a card with both flags shows the scheduled string. If
        // neither flag is set the text stays empty, and the whole status row is hidden.
        String text = "";
        if(campaignCard.isWasScheduled()) {
            text = getContext().getString(R.string.wp_campaign_action_status_scheduled);
        }
        else if(campaignCard.isWasRequested()) {
            text = getContext().getString(R.string.wp_campaign_action_status_requested);
        }
        boolean textIsNotEmpty = !text.isEmpty();
        if(textIsNotEmpty) {
            actionStatusLayout.setVisibility(View.VISIBLE);
            actionStatusIcon.setImageResource(R.drawable.wp_icon_prep_step_complete);
            actionStatusText.setText(text);
        } else {
            actionStatusLayout.setVisibility(View.GONE);
        }
    }

    private void hideActionLink(){
        actionSeparator.setVisibility(View.GONE);
        actionLayout.setVisibility(View.GONE);
    }

    private void setupActionLink() {
        // When scheduling is available, the action row is hidden before the action button is even
        // read.
        if(campaignCard.isSchedulingAvailable()) {
            hideActionLink();
            return;
        }
        CampaignButton actionLinkButton = campaignCard.getActionButton();
        if(actionLinkButton != null) {
            actionSeparator.setVisibility(View.VISIBLE);
            actionLayout.setVisibility(View.VISIBLE);
            IPETheme theme = ContextProvider.getTheme();
            if(theme != null) {
                actionLinkText.setTextColor(theme.getBrandedColor(getContext(), IPETheme.BrandedColor.TINT_COLOR));
            }
            actionLinkText.setText(actionLinkButton.getLabel());
            // HYPERLINK shows the open-URL icon. SCHEDULING shows the schedule icon only while
            // AppointmentService reports scheduling as enabled, and otherwise hides the row. Any
            // other type also hides the row.
            switch(actionLinkButton.getActionType())
            {
                case HYPERLINK:
                    actionLinkIcon.setImageResource(R.drawable.wp_icon_openurl);
                    break;
                case SCHEDULING:
                    if(AppointmentService.isSchedulingEnabled())
                    {
                        actionLinkIcon.setImageResource(R.drawable.wp_icon_action_schedule);
                    }
                    else
                    {
                        hideActionLink();
                    }
                    break;
                default:
                    hideActionLink();
                    break;
            }
            // The switch may have just hidden the row, so visibility is read again here and the
            // icon is tinted only if the row is still visible.
            if(actionLayout.getVisibility() == View.VISIBLE) {
                UiUtil.tintWithThemeColor(getContext(), actionLinkIcon.getDrawable());
            }
            // The click listener is attached even when the row was hidden; a view that is GONE
            // receives no clicks, so the listener only matters for visible rows.
            actionLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    executeCampaign(campaignCard);
                }
            });
        } else {
            hideActionLink();
        }
    }

    private void loadImage() {
        // If the card has no image, the view is hidden immediately. Otherwise the loader's
        // listener either sets the bitmap or hides the view when loading fails.
        if (ImageLoader2.hasImage(campaignCard)) {
            ImageLoader2.loadImage(getActivity(), campaignCard, new ImageLoadListener() {
                @Override
                public void onLoaded(BitmapDrawable bitmapDrawable, ImageSource source) {
                    image.setImageDrawable(bitmapDrawable);
                }

                @Override
                public void onFailed(ImageSource source) {
                    image.setVisibility(View.GONE);
                }
            });
        } else {
            image.setVisibility(View.GONE);
        }

    }

    /**
     *  When the dismissButton is clicked, the Campaign will be hidden.
     */
    private void dismissCampaign() {
        // The listener is notified first, which in the host starts the removal animation. The
        // service is then told to dismiss the campaign by its id.
        listener.dismissCard(this);
        CampaignsService.dismissCampaign(campaignCard.getCampaignId());
    }

    /**
     *  When the actionButton is clicked, the appropriate behavior will be performed based on the type of CampaignButton.
     */
    private void executeCampaign(final CampaignCard campaignCard)
    {
        Integer patientIndex;
        try
        {
            // The method does nothing when there is no card or the fragment has no context.
            if (campaignCard != null && getContext() != null)
            {
                CampaignButton actionButton = campaignCard.getActionButton();
                // A missing action button throws inside the try, so it ends in the generic error
                // snackbar below.
                switch (actionButton.getActionType()) {
                    case HYPERLINK:
                        // If openHyperlink rejects the link, the method returns early, so there is
                        // no audit, no close and no refresh broadcast.
                        if (!openHyperlink(StringValidator.normalizeUrl(actionButton.getDestinationUrl()))) {
                            return;
                        }
                        break;
                    case SCHEDULING:
                        // campaignID is always added, while workflow and rfvId are added only when
                        // non-empty. For example, an empty workflow with reason-for-visit "R1"
                        // gives the map {campaignID, rfvId}.
                        HashMap<String, String> deepLinkArguments = new HashMap<>();
                        deepLinkArguments.put("campaignID", campaignCard.getCampaignId());
                        String workflow = campaignCard.getActionButton().getSchedulingWorkflow();
                        if(!StringValidator.isNullOrEmpty(workflow))
                        {
                            deepLinkArguments.put("workflow", campaignCard.getActionButton().getSchedulingWorkflow());
                        }
                        String encounterId = campaignCard.getActionButton().getReasonForVisit();
                        if(!StringValidator.isNullOrEmpty(encounterId))
                        {
                            deepLinkArguments.put("rfvId", campaignCard.getActionButton().getReasonForVisit());
                        }
                        String deepLink = DeepLinkManager.buildDeepLink("epichttp://", DeepLinkFeatureIdentifier.SCHEDULING, deepLinkArguments);
                        // Any result other than ExecuteSuccess returns early and skips the audit
                        // and close steps below.
                        WPAPIDeepLinkExecuteResult result = DeepLinkManager.executeDeepLink(getContext(), deepLink);
                        if(result != WPAPIDeepLinkExecuteResult.ExecuteSuccess)
                        {
                            return;
                        }
                        break;
                    default:
                        // Any other action type does nothing and is not audited.
                        return;
                }
                // Reached only after a successful hyperlink or scheduling action. The click is
                // audited first, then the host is asked to close the whole campaign list, and then
                // a refresh is broadcast.
                CampaignsService.auditCampaign(campaignCard.getCampaignId(), CampaignsService.CampaignAuditAction.ACTIONLINKCLICK);
                listener.close();

                Intent refreshBroadcast = new Intent("epic.mychart.android.library.broadcast.SpringboardBroadcastReceiver#ACTION_PATIENT_CAMPAIGNS_REFRESH");
                // The patient index comes from the session. If there is no patient, or the patient
                // has no index, the broadcast goes out without the patient-index extra.
                patientIndex = Optional.ofNullable(SessionState.getPatient())
                        .map(PatientAccess::getPatientIndex)
                        .orElse(null);
                if(patientIndex != null)
                {
                    addPatientIndexToReceiverBroadcast(refreshBroadcast, patientIndex);
                }
                BroadcastManager.sendLocalBroadcast(getContext(), refreshBroadcast);
            }
        }
        catch (Exception ex)
        {
            // Any exception raised while handling the action becomes a short generic error
            // snackbar, shown only while the fragment still has a view.
            View rootView = getView();
            if(rootView != null) {
                Snackbar.make(rootView, getString(R.string.wp_generic_servererror), BaseTransientBottomBar.LENGTH_SHORT).show();
            }
        }
    }

    private static void addPatientIndexToReceiverBroadcast(Intent intent, Integer patientIndex) {
        // The extra key must match the one the refresh receiver reads.
        intent.putExtra("SpringboardBroadcastReceiver#EXTRA_PATIENT_INDEX", patientIndex);
    }

    /**
     * When the infoLink is clicked, the appropriate behavior will be performed based on the type of ActionLink.
     */
    private void openInfoLink(CampaignCard campaignCard) {
        if (campaignCard != null) {
            try {
                CampaignButton infoLink = campaignCard.getInfoButton();
                // HYPERLINK opens the URL. POPUP starts CampaignDetailActivity for a result with
                // request code 0, but only if createIntent returns an intent. Any other type
                // returns without an audit.
                switch (infoLink.getInfoType()) {
                    case HYPERLINK:
                        if (!openHyperlink(StringValidator.normalizeUrl(infoLink.getDestinationUrl()))) {
                            return;
                        }
                        break;
                    case POPUP:
                        Intent intent = CampaignDetailActivity.createIntent(getContext(), campaignCard);
                        if (intent != null) {
                            startActivityForResult(intent, 0);
                        }
                        break;
                    default:
                        return;
                }
                // The popup branch is audited even when no intent was created. The hyperlink
                // branch is audited only when openHyperlink returned true.
                CampaignsService.auditCampaign(campaignCard.getCampaignId(), CampaignsService.CampaignAuditAction.INFOLINKCLICK);
            } catch(Exception ex) {
                View rootView = getView();
                if(rootView != null) {
                    Snackbar.make(rootView, getString(R.string.wp_generic_servererror), BaseTransientBottomBar.LENGTH_SHORT).show();
                }
            }
        }
    }

    private void setupLastVisitedText() {
        // Shown only when a hyperlink is available. The last-clicked date is formatted by DateUtil
        // and placed into the string resource through String.format, with the array passed as its
        // varargs.
        if(campaignCard.isHyperlinkAvailable()) {
            lastVisitedText.setVisibility(View.VISIBLE);
            Object[] args = new Object[] {DateUtil.formatDate(getContext(), campaignCard.getActionLinkLastClickedDate())};
            lastVisitedText.setText(String.format(getContext().getString(R.string.wp_campaign_action_last_visited), args));
        } else {
            lastVisitedText.setVisibility(View.GONE);
        }
    }

    private void confirmCardRemoval(final CampaignCard campaignCard) {
        // The dialog is shown only when neither scheduling nor a hyperlink is available and the
        // card has an action button; every other case dismisses the card at once. For example,
        // with scheduling available this value is true, so the else branch calls dismissCampaign
        // without asking.
        final Boolean displayConfirmation = campaignCard.isSchedulingAvailable() || campaignCard.isHyperlinkAvailable();
        CampaignButton actionButton = campaignCard.getActionButton();
        if(!displayConfirmation && actionButton != null) {
            String title = campaignCard.getTitle();
            // For an action type other than SCHEDULING or HYPERLINK the message stays empty, and
            // the dialog shows only the title.
            String message = "";
            if(actionButton.getActionType() == CampaignButton.ActionButtonType.SCHEDULING){
                message = getString(R.string.wp_schedcampaign_removal_confirm_msg);
            } else if(actionButton.getActionType() == CampaignButton.ActionButtonType.HYPERLINK) {
                message = getString(R.string.wp_hyperlinkcampaign_removal_confirm_msg);
            }

            // Every callback clears dismissDialogVisible, so the flag drops whether the user
            // confirms, cancels or closes the dialog. Only the positive button dismisses the card.
            AlertDialogs.showYesNoDialog(getContext(), title, message,
                    getString(R.string.wp_campaign_removal_confirm_action),
                    getString(R.string.wp_campaign_removal_cancel_action),
                    new AlertDialogs.TwoButtonCallback() {
                        @Override
                        public void onNegativeClick(DialogInterface mDialog, int which) {
                            dismissDialogVisible = false;
                        }

                        @Override
                        public void onPositiveClick(DialogInterface mDialog, int which) {
                            dismissCampaign();
                            dismissDialogVisible = false;
                        }

                        @Override
                        public void onDismiss(DialogInterface dialog) {
                            dismissDialogVisible = false;
                        }
                    });
            // Set right after the dialog is shown, so onSaveInstanceState records true while it is
            // open.
            dismissDialogVisible = true;
        } else {
            // Delete card
            dismissCampaign();
        }
    }

    /**
     * Validates the provided URL is in a format that we can properly open and if so, opens it
     * either as a deep link or through an intent.
     * @param strHyperlink The URL to open.
     * @return Whether or not the link was opened.
     */
    private boolean openHyperlink(String strHyperlink) {
        String hyperlink = strHyperlink;
        // A relative URL parses with no scheme. It gets an error toast and a false result, so the
        // caller skips its audit.
        Uri uri = Uri.parse(hyperlink);
        if (StringValidator.isNullOrEmpty(uri.getScheme())) {
            Toast.makeText(getContext(), getString(R.string.wp_campaign_relative_url_error), Toast.LENGTH_SHORT).show();
            return false;
        }
        // Deep links are routed inside the app. A failed route returns false only when it has a
        // non-empty error message; a failure with no message still returns true, and the caller
        // goes on to audit.
        if (DeepLinkManager.isDeepLink(hyperlink)) {
            WPAPIDeepLinkExecuteResult routeResult = DeepLinkManager.executeDeepLink(getContext(), hyperlink);
            if (routeResult != WPAPIDeepLinkExecuteResult.ExecuteSuccess) {
                String errMsg = routeResult.getErrorMessage(getContext());
                if (!StringValidator.isNullOrEmpty(errMsg)) {
                    Toast.makeText(getContext(), errMsg, Toast.LENGTH_SHORT).show();
                    return false;
                }
            }
            return true;
        }
        // Any other URL is opened through a view intent. The method returns true even when no
        // intent could be built.
        Intent intent = IntentUtil.createViewIntentFromString(hyperlink);
        if (intent != null) {
            startActivityForResult(intent, 0);
        }
        return true;
    }

    //endregion

}
