/*
 * Runs a swipeable onboarding flow made of a header, a ViewPager of caller-supplied fragments and
 * a row of dot indicators, and reports completion or skipping to registered listeners. Callers set
 * the fragment list and then call initialize or initializeWithFragmentManager, which stores the
 * user context, creates the listener list and wires up the subviews, theme, adapter and dots. In
 * right-to-left locales the fragment list is reversed, so the first step sits at the highest pager
 * index. currentPage always holds the pager index, and the navigation and indicator code mirrors
 * it back to a logical step. Page changes reported by the pager update the dots, the accessibility
 * label and header focus.
 */
package com.brivitra.patientengagement.core.onboarding;

import android.content.Context;
import android.content.res.Configuration;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.viewpager.widget.ViewPager;

import com.brivitra.patientengagement.core.R;
import com.brivitra.patientengagement.core.component.IComponentHost;
import com.brivitra.patientengagement.core.session.IPETheme;
import com.brivitra.patientengagement.core.session.OrganizationContext;
import com.brivitra.patientengagement.core.session.UserContext;
import com.brivitra.patientengagement.core.utilities.LocaleUtil;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * View which displays the onboarding experience.
 */
public class OnboardingView extends RelativeLayout implements ViewPager.OnPageChangeListener,IOnboardingHeaderListener, IOnboardingPageFragmentListener {

    private OnboardingHeaderView headerView;
    private ViewPager viewPager;
    protected OnboardingAdapter adapter;
    private ViewGroup dotContainer;
    /**
     * Created only in initialize, so addListener and onFinish must not run before it.
     */
    private List<IOnboardingListener> listeners;
    /**
     * Must be set before initialize. In right-to-left locales the caller's own list is reversed in
     * place during the first setup.
     */
    private List<? extends Fragment> fragmentList;
    /**
     * Pager index of the shown page, not the logical step. In right-to-left it starts at the last
     * index.
     */
    private int currentPage = 0;
    protected IComponentHost componentHost;
    protected UserContext userContext;
    /**
     * Optional manager for the pager's fragments. When null, the support manager of the hosting
     * AppCompatActivity is used.
     */
    protected FragmentManager fragmentManager;

    public OnboardingView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setComponentHost(context);
    }

    public OnboardingView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        setComponentHost(context);
    }

    /**
     * Call this to pass in a list of fragments to be used as the adapter's fragments.
     */
    public void setAdapterFragmentList(List<? extends Fragment> adapterFragmentList) {
        fragmentList = adapterFragmentList;
    }

    /**
     * componentHost stays null when the context does not implement IComponentHost.
     */
    private void setComponentHost(Context context) {
        if (context instanceof IComponentHost) {
            componentHost = (IComponentHost)context;
        }
    }

    /**
     * Without a supplied manager this casts the view's context to AppCompatActivity, so the view
     * must then live in one. A fresh adapter is built on every call, which is how
     * onConfigurationChanged rebuilds the pages.
     */
    private void setUpAdapter(boolean shouldReverseFragments) {
        FragmentManager fragmentManager;
        if (this.fragmentManager == null) {
            AppCompatActivity activity = (AppCompatActivity) getContext();
            fragmentManager = activity.getSupportFragmentManager();
        } else {
            fragmentManager = this.fragmentManager;
        }
        adapter = new OnboardingAdapter(fragmentManager);
        addFragmentsToAdapter(shouldReverseFragments);
        viewPager.setAdapter(adapter);
    }

    private void addFragmentsToAdapter(boolean shouldReverseFragments) {
        // The reversal happens in place and only on the first setup. onConfigurationChanged passes
        // false, because reversing the already reversed list would restore left-to-right order.
        if(LocaleUtil.isRightToLeft(getContext()) && shouldReverseFragments) {
            Collections.reverse(fragmentList);
        }
        for (Fragment fragment : fragmentList) {
            adapter.addFragment(fragment);
        }
    }

    /**
     * Applies theme-specific branding to the view
     */
    private void applyTheme() {
        // A missing user context, organization or theme leaves the default background.
        if (userContext == null || userContext.getOrganization() == null) {
            return;
        }

        IPETheme theme = userContext.getOrganization().getTheme();
        if (theme == null) {
            return;
        }

        setBackgroundColor(theme.getBrandedColor(getContext(), IPETheme.BrandedColor.HEADER_BACKGROUND_COLOR));
    }

    /**
     * Updates page indicators (dots, screen reader labels) to reflect the current page
     */
    private void updatePageIndicators() {
        // The announced page is the logical step + 1, so in RTL the pager index is mirrored. For
        // example, with 3 pages and currentPage 2 it reads page 1 of 3.
        dotContainer.setContentDescription(getResources().getString(R.string.wp_core_accessibility_onboarding_page_control,
                Integer.toString(LocaleUtil.isRightToLeft(getContext()) ? adapter.getCount() - currentPage : currentPage + 1),
                Integer.toString(adapter.getCount())));

        // The accessibility label above is set even without a theme, but tinting the dots needs
        // one.
        if (userContext == null || userContext.getOrganization() == null) {
            return;
        }

        IPETheme theme = userContext.getOrganization().getTheme();
        if (theme == null) {
            return;
        }

        for (int i = 0; i < adapter.getCount(); i++) {
            ImageView dotView = (ImageView) dotContainer.getChildAt(i);
            // In right-to-left, dot i stands for pager index count - 1 - i. With 4 pages and
            // currentPage 1, dot 2 is tinted dark gray. In left-to-right, dot i matches index i.
            if(LocaleUtil.isRightToLeft(getContext())) {
                if (i == adapter.getCount() - 1 - currentPage) {
                    dotView.setColorFilter(Color.DKGRAY);
                } else {
                    dotView.setColorFilter(Color.GRAY);
                }
            } else {
                if (i == currentPage) {
                    dotView.setColorFilter(Color.DKGRAY);
                } else {
                    dotView.setColorFilter(Color.GRAY);
                }
            }
        }
    }

    /**
     * Finds/associates the subviews with their view objects
     */
    private void initViews() {
        // The later steps in this method all use these three views, so the layout must provide
        // these ids.
        headerView = findViewById(R.id.wp_onboarding_header);
        viewPager = findViewById(R.id.wp_onboarding_pager);
        dotContainer = findViewById(R.id.wp_dot_container);

        // Order matters here. The adapter must exist before the right-to-left jump and before the
        // dots read its count, and currentPage must point at the last index before the dots are
        // drawn so the correct dot is filled.
        applyTheme();
        setUpAdapter(true);

        if(LocaleUtil.isRightToLeft(getContext())){
            // In right-to-left the first step is the last pager index. The page listener is added
            // only afterwards, so this jump does not reach onPageSelected.
            viewPager.setCurrentItem(adapter.getCount() - 1);
            currentPage = adapter.getCount() -1;
        }
        createDotIndicators();
        viewPager.addOnPageChangeListener(this);

        headerView.setVisibility(View.VISIBLE);
        // Without a user context the header is shown but not bound to this view's callbacks.
        if(userContext!=null){
            headerView.bind(userContext, this);
        }

    }

    private void createDotIndicators() {
        // With a single page no dots are added. The child lookups in onPageSelected check for
        // null, so the missing dots are handled there.
        if (adapter.getCount() == 1) {
            // No need to indicate to user there are other pages
            return;
        }

        // Clearing first keeps repeated calls from stacking extra dots.
        dotContainer.removeAllViews();
        dotContainer.setVisibility(View.VISIBLE);
        // The density is truncated before doubling, so a density of 2.75 gives 4 pixels of padding
        // on each side.
        int dotPadding = (int)getResources().getDisplayMetrics().density * 2;

        for (int i = 0; i < adapter.getCount(); i++) {
            ImageView dotView = new ImageView(getContext());

            if (LocaleUtil.isRightToLeft(getContext())) {
                if (i == adapter.getCount() - 1 - currentPage) {
                    dotView.setImageResource(R.drawable.wp_dot_indicator_full);
                } else {
                    dotView.setImageResource(R.drawable.wp_dot_indicator_empty);
                }
            } else {
                if (i == currentPage) {
                    dotView.setImageResource(R.drawable.wp_dot_indicator_full);
                } else {
                    dotView.setImageResource(R.drawable.wp_dot_indicator_empty);
                }
            }
            dotView.setPadding(dotPadding, dotPadding, dotPadding, dotPadding);
            dotContainer.addView(dotView);
        }

        updatePageIndicators();
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

    }

    @Override
    public void onPageSelected(int position) {

        // Reselecting the current page is ignored. Dots are swapped by mapping pager indexes to
        // dot indexes: in right-to-left with 4 pages, moving from index 3 to index 2 empties dot 0
        // and fills dot 1.
        if (position != currentPage) {
            // Read before currentPage changes, so this is the page being left. getCurrentPosition
            // also clamps it to the adapter's last index.
            int old = getCurrentPosition();
            if(LocaleUtil.isRightToLeft(getContext())) {
                int invertedPosition = adapter.getCount() - 1 - old;
                old = invertedPosition;
            }

            ImageView currentDot = (ImageView) dotContainer.getChildAt(old);
            if(currentDot!=null) {
                currentDot.setImageResource(R.drawable.wp_dot_indicator_empty);
            }
            currentPage = position;

            int newDot = getCurrentPosition();
            if(LocaleUtil.isRightToLeft(getContext())) {
                int invertedPosition = adapter.getCount() - 1 - newDot;
                newDot = invertedPosition;
            }
            ImageView newSelected = (ImageView) dotContainer.getChildAt(newDot);
            if(newSelected!=null) {
                newSelected.setImageResource(R.drawable.wp_dot_indicator_full);
            }

            updatePageIndicators();
            headerView.requestSkipFocus();
        }
    }

    @Override
    public void onPageScrollStateChanged(int state) {

    }

    @Override
    public void onSkip() {
        // Immediately trigger a finish with incomplete status
        onFinish(false);
    }

    @Override
    public void next() {
        // Moving forward one logical step means a lower pager index in right-to-left.
        if(LocaleUtil.isRightToLeft(getContext())){
            viewPager.setCurrentItem(currentPage - 1);
        }
        else{
            viewPager.setCurrentItem(currentPage + 1);
        }
    }

    @Override
    public void onBack() {
        // At the logical first step (index 0 in left-to-right, the last index in right-to-left),
        // going back ends onboarding as not complete. Otherwise it moves one logical step back.
        if(!LocaleUtil.isRightToLeft(getContext()) && viewPager.getCurrentItem() == 0) {
            onFinish(false);
        }else if(LocaleUtil.isRightToLeft(getContext()) && viewPager.getCurrentItem() == viewPager.getAdapter().getCount()-1){
            onFinish(false);
        }else{
            if(LocaleUtil.isRightToLeft(getContext())) {
                viewPager.setCurrentItem(currentPage + 1);
            }else {
                viewPager.setCurrentItem(currentPage - 1);
            }
        }
    }

    @Override
    public void onFinish(boolean isComplete) {
        // Each listener receives the same flag. onSkip and the finishing branch of onBack both
        // pass false.
        if (!listeners.isEmpty()) {
            // Notify listeners of onboarding view finished
            for (IOnboardingListener listener : listeners) {
                listener.onComplete(isComplete);
            }
        }
    }

    /**
     * @return the current page position
     */
    public int getCurrentPosition(){
        // Clamps a stale index and stores the clamped value. For example, currentPage 5 with 3
        // pages becomes 2.
        if (currentPage >= adapter.getCount()) {
            currentPage = adapter.getCount() - 1;
        }
        return currentPage;
    }

    /**
     * @return the header view of the onboarding view
     */
    public OnboardingHeaderView getHeaderView() {
        return headerView;
    }

    /**
     * Add a listener to the view
     * @param listener  The new listener to add
     */
    public void addListener(IOnboardingListener listener) {
        listeners.add(listener);
    }

    /**
     * Handles a back press by moving to the previous page.
     *
     * @return boolean indicating if the OnboardingView handled the back.
     */
    public boolean handleBackPressed() {
        //Is the pager set up
        if (viewPager == null) {
            return false;
        }

        // Returning false at the logical first step leaves the back press to the caller, so the
        // finishing branch of onBack is never reached from here.
        if(LocaleUtil.isRightToLeft(getContext())) {
            if (viewPager.getCurrentItem() == adapter.getCount() - 1) {
                return false;
            }
        }else if (viewPager.getCurrentItem() == 0) {
            return false;
        }
        onBack();
        return true;
    }

    /**
     * Initialize the view. This creates all the subviews that display the OnboardingPage views.
     *
     * @param listener Listener notified when onboarding finishes
     */
    public void initialize(@NonNull UserContext userContext, @NonNull IOnboardingListener listener) {
        this.userContext = userContext;

        // Calling initialize again replaces any earlier listeners with just this one.
        listeners = new ArrayList<>();
        listeners.add((IOnboardingListener) listener);

        initViews();
    }

    /**
     * Initialize the view with both a UserContext and a FragmentManager. This creates all the subviews
     * that display the OnboardingPage views.
     *
     * @param listener Listener notified when onboarding finishes
     * @param fragmentManager Fragment Manager of child Pager Fragments
     */
    public void initializeWithFragmentManager(@NonNull UserContext userContext, @NonNull IOnboardingListener listener, FragmentManager fragmentManager) {
        // Stored before initialize so that setUpAdapter uses it instead of the activity's manager.
        this.fragmentManager=fragmentManager;
        initialize(userContext, listener);
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        // Rebuilds the adapter without reversing the list again, then returns the pager to the
        // page shown before the change.
        setUpAdapter(false);
        viewPager.setCurrentItem(currentPage);
    }
}
