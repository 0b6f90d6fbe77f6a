/*
 * Hosts the campaign cards for one patient by adding one PatientCampaignFragment per card as a
 * child fragment, and records which cards have been audited as seen. newInstance stores the cards
 * and the patient as arguments, and onCreate reads them back. onViewCreated adds each missing
 * child under a tag built from the patient index and campaign id, and auditViewedCampaigns looks
 * children up by that same tag. Children call back through CampaignCardListener: dismissCard
 * animates and removes one card and updates the shared campaigns and viewedCampaignIds lists,
 * while close removes this whole fragment. The viewed ids survive a configuration change through
 * saved state and are reset on any other resume.
 */
package epic.mychart.android.library.campaigns;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.brivitra.patientengagement.core.session.ContextProvider;
import com.brivitra.patientengagement.core.session.IPETheme;

import epic.mychart.android.library.R;
import epic.mychart.android.library.fragments.HostedFragment;
import epic.mychart.android.library.general.PatientAccess;

import java.util.ArrayList;
import java.util.Collection;

/**
 * UI for Campaigns
 */
public class PatientCampaignsFragment extends HostedFragment implements PatientCampaignFragment.CampaignCardListener {
    //region Fields
    //Listeners
    private CampaignsDismissListener dismissListener;

    //Other Data
    private PatientAccess patientAccess;
    /**
     * Kept so onResume can register a layout listener on the inflated view.
     */
    private View rootView;
    /**
     * The cards currently listed. auditViewedCampaigns compares its size with viewedCampaignIds,
     * so dismissCard removes entries from both lists.
     */
    private ArrayList<CampaignCard> campaigns = new ArrayList<>();
    /**
     * Ids already audited as seen, so each visible card is audited at most once between resets.
     */
    private ArrayList<String> viewedCampaignIds = new ArrayList<>();
    /**
     * Set in onPause only when the activity is changing configuration. It tells onResume to keep
     * the viewed ids instead of clearing them.
     */
    private boolean preserveViewedCampaigns = false;
    //endregion

    //region Listener Interfaces
    public interface CampaignsDismissListener {
        /**
         * Called once the last remaining card has been dismissed.
         */
        void onAllCampaignsDismissed();
    }
    //endregion

    //region Events

    /**
     * Called when this Fragment is attached to its context.
     */
    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
    }

    /**
     * Called when this Fragment is detached from its host.
     * This method is called immediately after {@link #onDestroy()}
     */
    @Override
    public void onDetach() {
        super.onDetach();
        dismissListener = null;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        Bundle arguments = getArguments();
        // Cards are copied from the arguments only while the list is empty, so they are never
        // added twice to this instance.
        if (campaigns.isEmpty() && arguments != null) {
            ArrayList<CampaignCard> campaignCards = arguments.getParcelableArrayList(".springboard.WPPatientCampaignsFragment#campaigns");
            campaigns.addAll(campaignCards);
        }
        // The patient index is part of every child fragment tag.
        patientAccess = arguments.getParcelable(".springboard.WPPatientFragment#_patient");
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        if (savedInstanceState != null) {
            preserveViewedCampaigns = savedInstanceState.getBoolean(".springboard.WPPatientFragment#PRESERVE_CAMPAIGNS_ALREADY_VIEWED");
            // The saved list replaces the current one, keeping the audit history across
            // recreation.
            viewedCampaignIds = savedInstanceState.getStringArrayList(".springboard.WPPatientFragment#CAMPAIGNS_ALREADY_VIEWED");
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.wp_spr_patient_campaigns_fragment, container, false);
        return rootView;
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        //Configure UI
        TextView title = view.findViewById(R.id.wp_fragment_patient_campaigns_title);
        IPETheme campaignsTheme = ContextProvider.getTheme();
        if (campaignsTheme != null) {
            title.setTextColor(campaignsTheme.getBrandedColor(getContext(), IPETheme.BrandedColor.HEADER_TEXT_COLOR));
            title.setBackgroundColor(campaignsTheme.getBrandedColor(getContext(), IPETheme.BrandedColor.BACKGROUND_COLOR));
        }

        FragmentManager fragmentManager = getChildFragmentManager();
        FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();

        for (CampaignCard card : campaigns) {
            // The tag is the prefix, then the patient index, then the campaign id; index 2 and id
            // "C7" give the prefix followed by "2C7". It must match the tag built in
            // auditViewedCampaigns.
            String tag = ".springboard.WPPatientFragment#_campaignFragment" + patientAccess.getPatientIndex() + card.getCampaignId();
            // A child the FragmentManager restored under the same tag is reused rather than
            // created again.
            Fragment fragment = (PatientCampaignFragment) fragmentManager.findFragmentByTag(tag);
            if (fragment == null) {
                fragment = PatientCampaignFragment.createInstance(card);
            }
            if (!fragment.isAdded()) {
                fragmentTransaction.add(R.id.wp_fragment_pt_campaigns_list, fragment, tag);
            }
        }
        // Commits only when at least one card was added.
        if (!fragmentTransaction.isEmpty()) {
            fragmentTransaction.commit();
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        // A configuration change keeps the viewed ids. Any other pause makes the next onResume
        // clear them, so the cards are audited as seen again when the user returns.
        if (getActivity().isChangingConfigurations()) {
            preserveViewedCampaigns = true;
        } else {
            preserveViewedCampaigns = false;
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        if (!preserveViewedCampaigns) {
            viewedCampaignIds = new ArrayList<>();
        }
        // One-shot listener: auditing waits until after layout, so isInViewport reflects real
        // positions, and the listener then removes itself so later layout passes don't audit
        // again.
        rootView.getViewTreeObserver().addOnGlobalLayoutListener(
                new ViewTreeObserver.OnGlobalLayoutListener() {
                    @Override
                    public void onGlobalLayout() {
                        // gets called after layout has been done but before display
                        auditViewedCampaigns();
                        rootView.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                    }
                }
        );
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);

        if (outState != null) {
            outState.putBoolean(".springboard.WPPatientFragment#PRESERVE_CAMPAIGNS_ALREADY_VIEWED", preserveViewedCampaigns);
            outState.putStringArrayList(".springboard.WPPatientFragment#CAMPAIGNS_ALREADY_VIEWED", viewedCampaignIds);
        }
    }
    //endregion

    //region CampaignCardListener Events

    /**
     * Tells the Fragment to remove this PatientCampaign from the list
     * @param fragment The fragment to remove.
     */
    @Override
    public void dismissCard(final PatientCampaignFragment fragment) {
        if (fragment == null) {
            return;
        } else {
            Animation animation = AnimationUtils.loadAnimation(getContext(), R.anim.wp_disappear);
            animation.setAnimationListener(new Animation.AnimationListener() {
                @Override
                public void onAnimationStart(Animation animation) {
                }

                @Override
                public void onAnimationEnd(Animation animation) {
                    FragmentManager fragmentManager = getChildFragmentManager();
                    // Counted before the removal; a count of one means this card was the last
                    // child.
                    final boolean noMoreCampaigns = fragmentManager.getFragments().size() == 1;

                    FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
                    fragmentTransaction.remove(fragment);
                    fragmentTransaction.commit();

                    CampaignCard campaignCard = fragment.getCampaignCard();
                    // Also removed from the arguments, so rebuilding from them does not bring the
                    // card back.
                    getArguments().getParcelableArrayList(".springboard.WPPatientCampaignsFragment#campaigns").remove(campaignCard);
                    campaigns.remove(campaignCard);
                    // The id is dropped from the viewed list too, keeping its size comparable with
                    // campaigns in auditViewedCampaigns.
                    if (viewedCampaignIds.contains(campaignCard.getCampaignId())) {
                        viewedCampaignIds.remove(campaignCard.getCampaignId());
                    }
                    if (noMoreCampaigns) {
                        // Needs setDismissListener to have been called beforehand.
                        dismissListener.onAllCampaignsDismissed();
                    }
                    //Re-check which of the remaining campaigns are now visible.
                    new Handler().postDelayed(new Runnable() {
                        public void run() {
                            if (!noMoreCampaigns) {
                                auditViewedCampaigns();
                            }
                        }
                    }, 100);
                }

                @Override
                public void onAnimationRepeat(Animation animation) {
                }
            });
            // Runs on the child's view; the child is actually removed when the animation ends.
            fragment.getView().startAnimation(animation);
        }
    }

    /**
     * Tells the Fragment to close this view.
     */
    @Override
    public void close() {
        // Removes this fragment from its manager, which takes all child cards with it.
        getFragmentManager().beginTransaction().remove(this).commit();
    }
    //endregion

    //region Public methods

    /**
     * Public static method for creating a new instance of this fragment.
     * @param patient the patient the campaigns belong to
     * @param campaignsToAdd the campaigns to show
     * @return a new instance of {@link PatientCampaignsFragment}
     */
    public static PatientCampaignsFragment newInstance(PatientAccess patient, Collection<CampaignCard> campaignsToAdd) {
        PatientCampaignsFragment patientCampaignListFragment = new PatientCampaignsFragment();
        Bundle bundle = new Bundle();

        //ArrayList is needed, not a Collection
        bundle.putParcelableArrayList(".springboard.WPPatientCampaignsFragment#campaigns", new ArrayList<>(campaignsToAdd));
        // The patient is stored so onCreate can read it back and build the child tags.
        bundle.putParcelable(".springboard.WPPatientFragment#_patient", patient);
        patientCampaignListFragment.setArguments(bundle);
        return patientCampaignListFragment;
    }

    /**
     * Audits as seen every campaign not yet viewed whose card is currently visible on screen.
     */
    public void auditViewedCampaigns() {
        // Equal sizes mean every listed card has already been audited; for example, 3 cards and 3
        // viewed ids means there is nothing to check.
        if (viewedCampaignIds.size() == campaigns.size()) {
            return;
        } else {
            FragmentManager fragmentManager = getChildFragmentManager();
            for (CampaignCard card : campaigns) {
                if (!viewedCampaignIds.contains(card.getCampaignId())) {
                    String tag = ".springboard.WPPatientFragment#_campaignFragment" + patientAccess.getPatientIndex() + card.getCampaignId();
                    PatientCampaignFragment fragment = (PatientCampaignFragment) fragmentManager.findFragmentByTag(tag);
                    // Only a card that is found and at least partly on screen is audited. Its id
                    // is recorded straight away so it is not audited again.
                    if (fragment != null && fragment.isInViewport()) {
                        Log.i("MyChart", "Auditing Campaign " + card.getTitle() + " [" + card.getCampaignId() + "] as viewed.");
                        CampaignsService.auditCampaign(card.getCampaignId(), CampaignsService.CampaignAuditAction.CARDSEEN);
                        viewedCampaignIds.add(card.getCampaignId());
                    }
                }
            }
        }
    }

    /**
     * Setter for the CampaignsDismissListener.
     * @param dismissListener the listener notified when all campaigns are dismissed
     */
    public void setDismissListener(CampaignsDismissListener dismissListener) {
        this.dismissListener = dismissListener;
    }
    //endregion
}
