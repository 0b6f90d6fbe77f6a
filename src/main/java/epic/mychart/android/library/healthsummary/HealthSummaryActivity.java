/*
 * Hosts the health summary screen: a tab strip above a locked view pager that holds one page for
 * each enabled HealthSummaryType, mirrored for right-to-left layouts. onCreate records the layout
 * direction and an optional "tab" query parameter. onInitialize builds the tabs first, then the
 * pager, which needs tabLayout for its page listener and uses the remembered tab to choose the
 * starting page, and then sets the title. Fragments that implement HealthSummaryRefreshListener
 * are told to refresh after a community connection broadcast, or when request code 1 returns
 * RESULT_OK. As a component host, it opens drill-down fragments in a new ComponentActivity and
 * follows app bar scrolling to keep the content margin in step.
 */
package epic.mychart.android.library.healthsummary;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.Pair;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.brivitra.patientengagement.core.component.IComponentHost;
import com.brivitra.patientengagement.core.component.NavigationType;
import com.brivitra.patientengagement.core.session.ContextProvider;
import com.brivitra.patientengagement.core.session.IPETheme;
import com.brivitra.patientengagement.core.utilities.UiUtil;
import com.brivitra.patientengagement.core.utilities.broadcast.BroadcastGlobalsKt;
import com.brivitra.patientengagement.core.utilities.broadcast.BroadcastManager;
import com.brivitra.patientengagement.core.webservice.WebServiceFailedException;
import com.google.android.material.appbar.AppBarLayout;
import com.google.android.material.tabs.TabLayout;

import epic.mychart.android.library.R;
import epic.mychart.android.library.components.ComponentActivity;
import epic.mychart.android.library.customactivities.TitledMyChartActivity;
import epic.mychart.android.library.customviews.LockingViewPager;
import epic.mychart.android.library.springboard.BaseFeatureType;
import epic.mychart.android.library.utilities.ActivityUtil;
import epic.mychart.android.library.utilities.ColorUtil2;
import epic.mychart.android.library.utilities.TextUtils2;
import epic.mychart.android.library.webapp.Parameter;

import java.util.List;

/**
 * Activity for health summary
 */
public class HealthSummaryActivity extends TitledMyChartActivity implements IComponentHost {

    private LockingViewPager viewPager;
    private TabLayout tabLayout;
    private HealthSummaryPagerAdapter pagerAdapter;
    /**
     * Read in onCreate from a resource. It decides the tab order and how the initial page index is
     * mirrored.
     */
    private boolean rightToLeft;

    /**
     * Null when the intent has no "tab" parameter or the last one does not match a type.
     */
    private HealthSummaryType selectedType;

    private LinearLayout container;


    /**
     * Registered in onCreate and unregistered in onDestroy. Only the community connection action
     * triggers a refresh.
     */
    private final BroadcastReceiver communityReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = BroadcastGlobalsKt.getBroadcastAction(intent);
            if ("epic.mychart.android.library.broadcast.IMyChartRefComponentAPI#ACTION_COMMUNITY_CONNECTION_UPDATE".equals(action)) {
                onCommunityConnectionUpdate();
            }
        }
    };

    @Override
    protected int getLayoutResId() {
        return R.layout.wp_hsu_health_summary;
    }

    @Override
    public void setProgressVisible(boolean isVisible) {
        // Returns early when there is no app bar, when the requested state already equals atTop,
        // or when suppressErrors is set.
        if (appBarLayout == null || isVisible == atTop || suppressErrors) {
            return;
        }
        // Once a call gets past the check above, suppressErrors is true, so later calls stop at
        // that check while it stays set.
        suppressErrors = true;

        // Ensure content is shown, so it can be seen
        setFullscreen(true);

        // Animate the app bar to the new state
        appBarLayout.setExpanded(isVisible, true);
    }

    @Override
    public void setLoading(boolean loading) {

    }

    @Override
    public void setFullscreen(boolean fullscreen) {
        if (appBarLayout != null) {
            if (fullscreen) {
                appBarLayout.setVisibility(View.VISIBLE);
            } else {
                appBarLayout.setVisibility(View.GONE);
            }
        }
    }

    @Override
    public void showMessage(String message) {
    }

    @Override
    public void showErrorCode(int errorCode) {

    }

    @Override
    protected Object getRetainedState() {
        return null;
    }

    @Override
    protected void onRestoreContent(Bundle bundle) {

    }

    @Override
    protected void onSaveContent(Bundle bundle) {

    }

    @Override
    protected void loadContent() {

    }

    @Override
    protected boolean isContentReady() {
        return false;
    }

    @Override
    protected boolean isRefreshEnabled() {
        return false;
    }

    @Override
    protected boolean onRetainedState(Object o) {
        return false;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Request code 1 with RESULT_OK refreshes the fragments instead of going to the
        // superclass. Every other result goes to super.
        if (requestCode == 1 && resultCode == RESULT_OK) {
            refreshFragments();
        } else {
            super.onActivityResult(requestCode, resultCode, data);
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        rightToLeft = getResources().getBoolean(R.bool.wp_is_right_to_left);

        // Every "tab" parameter overwrites selectedType, so the last one wins. For example,
        // tab=allergies followed by tab=foo leaves null, because getFromQueryParameter finds no
        // match for "foo".
        List<Parameter> params = getIntent().getParcelableArrayListExtra("queryparameters");
        if (params != null) {
            for (Parameter param : params) {
                if (param != null && "tab".equalsIgnoreCase(param.getName())) {
                    selectedType = HealthSummaryType.getFromQueryParameter(param.getValue());
                }
            }
        }

        // Paired with the unregister call in onDestroy, so the receiver lives only as long as this
        // activity.
        BroadcastManager.registerReceiver(this, communityReceiver, "epic.mychart.android.library.broadcast.IMyChartRefComponentAPI#ACTION_COMMUNITY_CONNECTION_UPDATE");
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();

        BroadcastManager.unregisterReceiver(this, communityReceiver);
    }

    @Override
    protected void onInitialize() {
        setupTabs();
        setupViewPager();

        container = findViewById(R.id.wp_health_summary_container);

        // Set title
        String title = BaseFeatureType.HEALTH_SUMMARY.getName(this);

        // If only one tab enabled, change title on nav bar to match tab
        if (pagerAdapter.getCount() == 1) {
            // With a single page, the tab strip is hidden. The title comes from the first enabled
            // type in declaration order, and the feature name is kept if that type's text is
            // empty.
            tabLayout.setVisibility(View.GONE);

            for (HealthSummaryType type : HealthSummaryType.values()) {
                if (!type.isEnabled()) {
                    continue;
                }

                String typeTitle = type.getText(this);
                if (!TextUtils2.isEmpty(typeTitle)) {
                    title = typeTitle;
                }
                break;
            }
        }

        setTitle(title);
    }

    @Override
    public void pushFragment(Fragment fragment, NavigationType navigationType) {
        // Only DRILLDOWN is handled. Any other navigation type is ignored.
        switch (navigationType) {
            case DRILLDOWN:
                startActivity(ComponentActivity.createIntent(this, fragment));
                break;
        }

    }

    @Override
    public void navigateTo(Fragment fragment, NavigationType navigationType, Pair[] components) {

    }

    @Override
    public boolean handleServiceFailure(WebServiceFailedException e) {
        return false;
    }

    @Override
    public boolean shouldRetryServiceError(WebServiceFailedException ex) {
        return false;
    }

    @Override
    public void onNoContent() {

    }

    @Override
    public void onOffsetChanged(AppBarLayout appBarLayout, int verticalOffset) {
        super.onOffsetChanged(appBarLayout, verticalOffset);

        // On scrolls, adjust the margins of the content container to adjust where the translucent menu meets the screen
        if (container != null && appBarLayout != null) {
            ViewGroup.MarginLayoutParams layoutParams = (ViewGroup.MarginLayoutParams) container.getLayoutParams();
            // The bottom margin is the app bar height plus its offset, which is 0 when fully
            // expanded and negative while collapsing. For example, a height of 200 and an offset
            // of -50 give a margin of 150.
            layoutParams.setMargins(0, 0, 0, appBarLayout.getMeasuredHeight() + verticalOffset);
            container.requestLayout();
        }
    }

    /**
     * Should be called when there is a community login status change
     */
    private void onCommunityConnectionUpdate() {
        refreshFragments();
    }

    /**
     * Gets the initial tab index. This is based on the context that launched the activity (the intent), or defaults to allergies, immunizations, then health issues
     *
     * @return
     */
    private int getInitialTabIndex() {
        // Returns the position of the chosen tab among enabled tabs in left-to-right order;
        // setupViewPager mirrors it for right-to-left. A requested tab is used only if it is
        // enabled; otherwise the first enabled of Allergies then Immunizations is used, else
        // HealthIssues.
        HealthSummaryType initialTab = (selectedType != null && selectedType.isEnabled() ? selectedType : null);
        // Default to allergies, then immunizations, then health issues
        if (initialTab == null) {
            if (HealthSummaryType.Allergies.isEnabled()) {
                initialTab = HealthSummaryType.Allergies;
            } else if (HealthSummaryType.Immunizations.isEnabled()) {
                initialTab = HealthSummaryType.Immunizations;
            } else {
                initialTab = HealthSummaryType.HealthIssues;
            }
        }

        // Counts the enabled tabs before the chosen one. For example, with Allergies disabled and
        // a request for HealthIssues, only Immunizations comes first, giving 1. If nothing is
        // enabled, the fallback HealthIssues also gives 0.
        int result;
        if (initialTab == HealthSummaryType.Allergies) {
            result = 0;
        } else if (initialTab == HealthSummaryType.Immunizations) {
            result = (HealthSummaryType.Allergies.isEnabled() ? 1 : 0);
        } else {
            if (HealthSummaryType.Allergies.isEnabled()) {
                result = (HealthSummaryType.Immunizations.isEnabled() ? 2 : 1);
            } else {
                result = (HealthSummaryType.Immunizations.isEnabled() ? 1 : 0);
            }
        }
        return result;
    }

    /**
     * Refreshes all fragments currently attached to the activity
     */
    private void refreshFragments() {
        List<Fragment> fragments = getSupportFragmentManager().getFragments();
        if (fragments == null) {
            return;
        }

        for (Fragment fragment : fragments) {
            // Only fragments that implement the listener and are still attached to a context are
            // refreshed.
            if (fragment != null && fragment instanceof HealthSummaryRefreshListener && fragment.getContext() != null) {
                ((HealthSummaryRefreshListener) fragment).onRefresh();
            }
        }
    }

    /**
     * Setup tabs that correspond to immunizations, allergies, and health issues (or however many are enabled)
     */
    private void setupTabs() {
        // Default the txt and icon colors for the unselected tabs
        final int normalColor = ColorUtil2.getColor(this, R.color.wp_TabBarItemColor);
        // Replaced below by the theme's branded tab color when a theme is present.
        int selectedColor = ColorUtil2.getColor(this, R.color.wp_Black);

        // Apply themes (if applicable)
        IPETheme appTheme = ContextProvider.getCurrentTheme();
        if (appTheme != null) {
            selectedColor = appTheme.getBrandedColor(this, IPETheme.BrandedColor.TAB_BAR_SELECTED_ITEM_COLOR);
        }

        tabLayout = findViewById(R.id.wp_healthsummary_tab_layout);
        tabLayout.setBackground(ActivityUtil.getHeaderBackground(this));

        tabLayout.setSelectedTabIndicatorColor(selectedColor);

        // The type order is reversed for right-to-left, so the tabs read in the mirrored
        // direction.
        HealthSummaryType[] orderedValues = HealthSummaryType.getOrderedValues(rightToLeft);


        // The initially highlighted position starts at the first tab in reading order (0, or the
        // last index for right-to-left) and moves by one for each disabled tab met. For example,
        // in left-to-right with Allergies disabled, it becomes 1 and Immunizations is highlighted.
        int selectedTabIndex = rightToLeft ? orderedValues.length - 1 : 0;
        for (int i = 0; i < orderedValues.length; i++) {
            if (!orderedValues[i].isEnabled()) { // only show enabled tabs
                selectedTabIndex += rightToLeft ? -1 : 1;
                continue;
            }

            TabLayout.Tab tab = tabLayout.newTab();
            View tabView = LayoutInflater.from(this).inflate(R.layout.wp_hsu_tab_bar, null);
            TextView labelText = tabView.findViewById(R.id.wp_healthsumamry_tabbar_textview);
            ImageView iconImage = tabView.findViewById(R.id.wp_healthsumamry_tabbar_icon);

            labelText.setText(orderedValues[i].getText(this));
            iconImage.setImageResource(orderedValues[i].getIcon());

            tab.setCustomView(tabView);

            if (i == selectedTabIndex) { // Set the colors as "selected"
                UiUtil.applyColorFilter(iconImage.getDrawable(), selectedColor);
                labelText.setTextColor(selectedColor);
            } else { // Set the colors as "de-selected"
                UiUtil.applyColorFilter(iconImage.getDrawable(), normalColor);
                labelText.setTextColor(normalColor);
            }

            // Tabs are added only for enabled types. onTabSelected uses a tab's position directly
            // as the pager item, so the tab order and the pager's page order must stay the same.
            tabLayout.addTab(tab);
        }

        // Add a listener to update the selected tab to be the foreground colors whenever the tab is selected
        final int finalSelectedColor = selectedColor;
        // Recolors tabs as the selection changes and moves the pager to the selected tab. The
        // pager's own page listener keeps the tab selection in step going the other way.
        tabLayout.addOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {
            @Override
            public void onTabReselected(TabLayout.Tab tab) {
            }

            @Override
            public void onTabSelected(TabLayout.Tab tab) {
                View tabView = tab.getCustomView();
                ImageView icon = tabView.findViewById(R.id.wp_healthsumamry_tabbar_icon);
                TextView text = tabView.findViewById(R.id.wp_healthsumamry_tabbar_textview);

                UiUtil.applyColorFilter(icon.getDrawable(), finalSelectedColor);
                text.setTextColor(finalSelectedColor);

                int index = tab.getPosition();

                if (viewPager != null) {
                    viewPager.setCurrentItem(index);
                }
            }

            @Override
            public void onTabUnselected(TabLayout.Tab tab) {
                View tabView = tab.getCustomView();
                ImageView icon = tabView.findViewById(R.id.wp_healthsumamry_tabbar_icon);
                TextView text = tabView.findViewById(R.id.wp_healthsumamry_tabbar_textview);

                // Re-reads the same unselected color resource that setupTabs used.
                int normalColor = ColorUtil2.getColor(HealthSummaryActivity.this, R.color.wp_TabBarItemColor);
                UiUtil.applyColorFilter(icon.getDrawable(), normalColor);
                text.setTextColor(normalColor);
            }
        });
    }

    /**
     * Sets up the view pager that supplies the content to each tab
     */
    private void setupViewPager() {
        // Must run after setupTabs, because the page change listener below wraps tabLayout.
        pagerAdapter = new HealthSummaryPagerAdapter(this, getSupportFragmentManager(), rightToLeft);

        viewPager = findViewById(R.id.wp_healthsummary_pager);

        viewPager.setAdapter(pagerAdapter);
        viewPager.setOffscreenPageLimit(2); // 2 is one less than the number of tabs, so all tabs are loaded on the first launch
        viewPager.addOnPageChangeListener(new TabLayout.TabLayoutOnPageChangeListener(tabLayout));

        viewPager.setLocked(true);

        IPETheme appTheme = ContextProvider.getCurrentTheme();
        if (appTheme != null) {
            viewPager.setBackgroundColor(appTheme.getBrandedColor(this, IPETheme.BrandedColor.BACKGROUND_COLOR));
        }

        int index = getInitialTabIndex();
        // Mirrors the index for right-to-left. For example, with 3 pages, index 0 becomes page 2.
        viewPager.setCurrentItem(rightToLeft ? pagerAdapter.getCount() - 1 - index : index);
    }
}
