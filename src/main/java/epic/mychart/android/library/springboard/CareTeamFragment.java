/*
 * Builds a horizontally scrolling row of the patient's care-team providers, each with a photo, a
 * name and, for external providers, an organization badge. newInstance copies the providers and
 * failed organizations into the arguments bundle, onCreate moves them into the two list fields
 * while dropping hidden providers, and onCreateView builds the row from those fields. Tapping a
 * provider opens a detail dialog. A "manage all" view pushes a full provider list through the
 * component host, which is looked up on the parent fragment first and then on the context. When
 * the H2G feature is on and some organizations failed to load, an error icon opens a popup that
 * lists them.
 */
package epic.mychart.android.library.springboard;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.AnimationUtils;
import android.view.animation.OvershootInterpolator;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.brivitra.patientengagement.careteam.fragments.ProviderListFragment;
import com.brivitra.patientengagement.core.component.IComponentHost;
import com.brivitra.patientengagement.core.component.NavigationType;
import com.brivitra.patientengagement.core.session.ContextProvider;
import com.brivitra.patientengagement.core.session.IPETheme;
import com.brivitra.patientengagement.core.session.PatientContext;

import epic.mychart.android.library.R;
import epic.mychart.android.library.customviews.ProviderImageView;
import epic.mychart.android.library.fragments.HostedFragment;
import epic.mychart.android.library.general.AuthenticateResponse;
import epic.mychart.android.library.sharedcontrol.CommunityDataSourceDialogFragment;
import epic.mychart.android.library.sharedmodel.OrganizationInfo;
import epic.mychart.android.library.sharedmodel.Provider;
import epic.mychart.android.library.utilities.ActivityUtil;
import epic.mychart.android.library.utilities.CommunityUtil;
import epic.mychart.android.library.utilities.Session;
import epic.mychart.android.library.utilities.TextViewUtil;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

/**
 * {@link HostedFragment} subclass that displays the patient's care team.
 * Create it with {@link #newInstance(Collection, List)}, passing in the providers.
 */
public class CareTeamFragment extends HostedFragment {
    /**
     * Argument keys for the two lists; the third key is the fragment tag under which the provider
     * detail dialog is shown.
     */
    private static final String _CARETEAM_KEY = ".springboard.WPPatientCareTeamFragment#_careTeam";
    private static final String _FAILEDORGS_KEY = ".springboard.WPPatientCareTeamFragment#_failedOrgs";
    private static final String _PROVIDERDETAIL_FRAG_KEY = ".springboard.WPPatientCareTeamFragment#providerDetailFragment";

    /**
     * Holds only non-hidden providers. It starts empty, and onCreate fills it from the arguments
     * only while it is still empty.
     */
    private final ArrayList<Provider> providers;
    /**
     * Organizations whose providers failed to load. A non-empty list makes the error icon visible
     * and clickable.
     */
    private final List failedOrgs;

    /**
     * Returns the {@link IComponentHost} regardless of whether it was the {@link #getParentFragment() parent fragment}
     * or the {@link #getContext() parent activity}.
     */
    private IComponentHost getComponentHost() {
        // A parent fragment that implements the interface takes precedence over the activity
        // context.
        Object parentFrag = getParentFragment();

        if (parentFrag instanceof IComponentHost) {
            return (IComponentHost) parentFrag;
        } else {
            Object obj = getContext();
            if (obj instanceof IComponentHost) {
                return (IComponentHost) obj;
            }
        }

        // Reached when neither the parent fragment nor the context is a host; the manage-all click
        // handler checks for this case and then does nothing.
        return null;
    }

    /**
     * Both lists are created empty here; onCreate fills them from the arguments set by
     * newInstance.
     */
    public CareTeamFragment() {
        this.providers = new ArrayList<>(4);
        this.failedOrgs = new ArrayList<>();
    }

    private void showProviderDetail(Provider provider, View view) {
        // The dialog receives the current host, which may be null, and is shown under the provider
        // detail tag.
        ProviderDetailFragment fragment = ProviderDetailFragment.newInstanceWithHost(provider, getComponentHost());

        fragment.show(getFragmentManager(), _PROVIDERDETAIL_FRAG_KEY);
    }

    private void showFailedOrgsPopup(View view) {
        String title = getString(R.string.wp_community_ct_popup_title);
        // Uses the activity's support fragment manager, so the fragment must be attached when the
        // error icon is clicked.
        CommunityDataSourceDialogFragment.newInstance(failedOrgs, title).show(getActivity().getSupportFragmentManager(), "OrganizationInfoPopup");
    }

    /**
     * Create a new instance of the {@link CareTeamFragment} with the specified contents.
     *
     * @param providers  The {@code Collection<Provider>} of providers.
     * @param failedOrgs The organizations whose providers failed to load.
     * @return A new instance of the {@link CareTeamFragment} fragment.
     */
    public static CareTeamFragment newInstance(Collection<Provider> providers, List failedOrgs) {
        CareTeamFragment fragment = new CareTeamFragment();
        Bundle args = new Bundle();

        // Both collections are copied into ArrayLists because putParcelableArrayList accepts only
        // ArrayList. Neither argument may be null, since the ArrayList copy constructor throws on
        // null.
        ArrayList<Provider> providerList = new ArrayList<>(providers);
        ArrayList failedOrgList = new ArrayList<>(failedOrgs);

        args.putParcelableArrayList(_CARETEAM_KEY, providerList);
        args.putParcelableArrayList(_FAILEDORGS_KEY, failedOrgList);
        fragment.setArguments(args);
        return fragment;
    }

    // Shows an error icon that lists the organizations whose providers failed to load.
    private void setupErrorIcon(View fragmentView) {
        ImageView errorIcon = (ImageView) fragmentView.findViewById(R.id.wp_pt_providers_h2g_error_icon);

        // tint brand color
        IPETheme theme = ContextProvider.getCurrentTheme();
        if (theme != null) {
            errorIcon.setColorFilter(theme.getBrandedColor(getContext(), IPETheme.BrandedColor.HEADER_TEXT_COLOR));
        }

        // When no organization failed, no click listener is attached and the icon keeps the
        // visibility set in the layout.
        if (failedOrgs.size() > 0) {
            errorIcon.setVisibility(View.VISIBLE);
            errorIcon.setOnClickListener(v -> showFailedOrgsPopup(v));
        }
    }
    // region Fragment methods

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The arguments are read only while the provider list is still empty, so the same instance
        // does not add them twice.
        if (this.providers.isEmpty()) {
            Bundle args = getArguments();

            if (args != null) {
                // Assumes the fragment came from newInstance; if the key were missing, this list
                // would be null and the loop below would throw.
                Collection<Provider> providerList = args.getParcelableArrayList(_CARETEAM_KEY);

                List failedOrgList = args.getParcelableArrayList(_FAILEDORGS_KEY);

                for (Provider provider1 : providerList) {
                    // Hidden providers are left out here, so they get no tile and do not count
                    // toward the item width.
                    if (!provider1.isHidden()) {
                        this.providers.add(provider1);
                    }
                }

                // Cleared before copying, and the copy runs only when the stored list exists and
                // is non-empty.
                this.failedOrgs.clear();
                if (failedOrgList != null && failedOrgList.size() > 0) {
                    this.failedOrgs.addAll(failedOrgList);
                }
            }
        }
    }

    /**
     * Returns no view when the feature is off. Otherwise it inflates the layout, applies theme
     * colors, adds one tile per provider with a staggered entry animation, and wires the
     * manage-all view.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        if (!TextViewUtil.isFeatureEnabled()) {
            return null;
        }

        View fragmentView = inflater.inflate(R.layout.wp_spr_patient_providers_fragment, container, false);
        LinearLayout itemGrid = (LinearLayout)fragmentView.findViewById(R.id.wp_fragment_pt_providers_root);
        HorizontalScrollView scroll = (HorizontalScrollView)fragmentView.findViewById(R.id.wp_fragment_pt_providers_scroll);
        TextView titleLabel = fragmentView.findViewById(R.id.wp_fragment_pt_providers_title);

        IPETheme theme = ContextProvider.getCurrentTheme();
        if (theme != null) {
            titleLabel.setTextColor(theme.getBrandedColor(getContext(), IPETheme.BrandedColor.HEADER_TEXT_COLOR));
            titleLabel.setBackgroundColor(theme.getBrandedColor(getContext(), IPETheme.BrandedColor.BACKGROUND_COLOR));
        }

        // If H2G is enabled, we check provider grid for error icon.
        if (Session.hasFeatures2017(AuthenticateResponse.Available2017Features.H2G_ENABLED)) {
            setupErrorIcon(fragmentView);
        }

        // The item width comes from the screen width, a minimum width resource and the provider
        // count, rounded to whole pixels for the layout params.
        int screenWidth = getResources().getDisplayMetrics().widthPixels;
        float minWidth = getResources().getDimension(R.dimen.wp_fragment_careteam_itemminwidth);
        float displayWidth = ActivityUtil.calculateItemWidth(screenWidth, minWidth, providers.size(), false);
        int itemWidth = Math.round(displayWidth);

        // Counts tiles so each one's animations can start later than the previous tile's.
        int i = 0;
        for (final Provider provider : providers) {
            LinearLayout provItem = (LinearLayout)inflater.inflate(R.layout.wp_spr_patient_providers_item_fragment, itemGrid, false);
            // Layout params exist here because the item was inflated against itemGrid without
            // being attached to it.
            provItem.getLayoutParams().width = itemWidth;
            ProviderImageView photo = (ProviderImageView)provItem.findViewById(R.id.wp_fragment_pt_providers_photo);
            photo.setProvider(provider, provider.getName());
            TextView name = (TextView)provItem.findViewById(R.id.wp_fragment_pt_providers_name);
            name.setText(provider.getName());

            // Show a badge on providers from external organizations.
            ImageView externalDataBadge = (ImageView)provItem.findViewById(R.id.wp_fragment_provider_external_data_badge);
            // Only external providers get a badge. The badge is made visible even when no logo is
            // loaded into it.
            if (provider.isExternal()) {
                List providerFailedOrgs = provider.getOrganizations();

                if (providerFailedOrgs != null && CommunityUtil.shouldUseOrgLogo(ContextProvider.getInstance().getOrganizationContext())) {
                    // With exactly one organization, that organization's logo is loaded; with
                    // several, an empty OrganizationInfo is passed instead.
                    OrganizationInfo organizationInfo = providerFailedOrgs.size() == 1 ? provider.getOrganization() : new OrganizationInfo();
                    CommunityUtil.loadOrganizationLogo(getContext(), organizationInfo, externalDataBadge);
                }
                externalDataBadge.setVisibility(View.VISIBLE);
            }

            /* Animations */
            // Duration of how long the animation will last
            long duration = getResources().getInteger(R.integer.wp_main_animationduration);
            // Load the boop animation, which will bounce the images.
            Animation boop = AnimationUtils.loadAnimation(getContext(), R.anim.wp_boop);
            // The offset grows by 50 ms per tile: the first tile starts at 0 ms and the fourth at
            // 150 ms. The cast to long happens before the multiply.
            boop.setStartOffset((long) i * 50);
            // A tension of 2 makes the bounce overshoot its target before it settles.
            boop.setInterpolator(new OvershootInterpolator(2));
            // Load the fade animation
            Animation fade = AnimationUtils.loadAnimation(getContext(), R.anim.wp_fade_in);
            fade.setStartOffset((long) i * 50);
            // Fade and appear take the configured duration, while boop keeps the duration from its
            // own resource.
            fade.setDuration(duration);
            // Load the appear animation, which will zoom/fade in the labels
            Animation appear = AnimationUtils.loadAnimation(getContext(), R.anim.wp_appear);
            appear.setDuration(duration);
            appear.setStartOffset((long) i * 50);
            // Group the animations
            AnimationSet animationSet = new AnimationSet(false);
            // Passing false lets each animation in the set keep its own interpolator, so the
            // overshoot applies only to boop.
            animationSet.addAnimation(boop);
            animationSet.addAnimation(fade);
            // Apply the animations
            photo.setAnimation(animationSet);
            name.setAnimation(appear);

            // Each listener captures its own provider, so a tap opens the detail dialog for that
            // tile's provider.
            provItem.setOnClickListener(v -> showProviderDetail(provider, v));
            itemGrid.addView(provItem);
            i++;
        }

        // With no visible providers, the empty-team label is shown and the row stays empty.
        if (providers.size() == 0) {
            TextView noMemberLabel = (TextView) fragmentView.findViewById(R.id.wp_careteam_widget_no_member_label);
            noMemberLabel.setVisibility(View.VISIBLE);
        }

        // The manage-all view may be absent from the layout; in that case no tinting or click
        // handling is set up.
        View manageAllView = fragmentView.findViewById(R.id.wp_careteam_widget_manage_all_view);
        if (manageAllView != null) {
            if (theme != null) {
                int brandColor = theme.getBrandedColor(getContext(), IPETheme.BrandedColor.TINT_COLOR);

                ImageView manageAllIconImgView = (ImageView) fragmentView.findViewById(R.id.wp_careteam_widget_manage_all_icon);
                manageAllIconImgView.setColorFilter(brandColor);

                TextView manageAllLabel = (TextView) fragmentView.findViewById(R.id.wp_careteam_widget_manage_all_label);
                manageAllLabel.setTextColor(brandColor);
            }

            manageAllView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    PatientContext patientContext = Session.getPatientContext();
                    // The host is looked up again at click time. Nothing happens when there is no
                    // patient context or no host.
                    if (patientContext != null && getComponentHost() != null) {
                        ProviderListFragment providerListFragment = ProviderListFragment.newInstance(patientContext, false,
                                getString(com.brivitra.patientengagement.careteam.R.string.wp_care_team_activity_title));
                        // The full provider list is pushed as a new workflow, titled with the care
                        // team activity string.
                        getComponentHost().pushFragment(providerListFragment, NavigationType.NEW_WORKFLOW);
                    }
                }
            });
        }
        return fragmentView;
    }
    // endregion
}
