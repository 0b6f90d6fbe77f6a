/*
 * Builds a full-screen menu panel with a title, a search field, a clear button, a cancel button
 * and a sectioned list of menu groups. The constructor keeps only groups that have items, inflates
 * the layout and colors it from the selected person and the organization theme. It then sets up
 * the list before the search field. Typed text goes to MenuSearchWatcher, which calls back
 * onSearchResults: null restores the grouped list, and a list replaces it with one search section.
 * A scroll is audited at most once per burst. The panel consumes every touch that reaches it.
 */
package com.brivitra.patientengagement.homepage.menu;

import android.content.Context;
import android.graphics.Outline;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewOutlineProvider;
import android.view.accessibility.AccessibilityEvent;
import android.view.inputmethod.InputMethodManager;
import android.widget.EdgeEffect;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.brivitra.patientengagement.core.session.IPEPerson;
import com.brivitra.patientengagement.core.session.IPETheme;
import com.brivitra.patientengagement.core.session.UserContext;
import com.brivitra.patientengagement.core.utilities.StringUtils;
import com.brivitra.patientengagement.core.utilities.UiUtil;
import com.brivitra.patientengagement.homepage.HeaderLayoutUtil;
import com.brivitra.patientengagement.homepage.R;
import com.brivitra.patientengagement.homepage.audit.HomePageMenuAuditEvent;
import com.brivitra.patientengagement.homepage.audit.HomePageMenuAuditEventUtils;
import com.brivitra.patientengagement.homepage.menu.webservice.items.MenuGroup;

import java.util.ArrayList;
import java.util.List;

/***
 * A MenuView contains a search bar and a list of menu items.
 * Selecting one of the menu items passes it on to the contained callbacks instance.
 */
public class MenuView
        extends FrameLayout
        implements MenuSearchWatcher.SearchResultsListener,
        View.OnTouchListener
{
    /**
     * Milliseconds without scroll callbacks before the next scroll may be logged again.
     */
    private static int scrollIdleDelay = 1000;
    private MenuListener menuCallbacks;
    private FrameLayout rootView;
    private LinearLayout mainContainer;
    private EditText searchBar;
    private RecyclerView recyclerView;
    /**
     * Raw list holding only MenuGroups with at least one item. The adapter and the search watcher
     * both use it as the unfiltered source.
     */
    private List menuGroups;
    private ImageView clearSearchButton;
    private StickyMenuRecyclerAdapter menuAdapter;
    private IPEPerson selectedPerson;
    private ImageView searchIcon;
    private TextView titleView;
    /**
     * Used only by the scroll listener, so clearing all its callbacks there touches nothing else.
     */
    private Handler handler = new Handler();
    /**
     * True when the next vertical scroll should produce an audit event.
     */
    private boolean canLogScroll = true;

    private MenuSearchWatcher searchWatcher = new MenuSearchWatcher();
    private UserContext userContext;

    /**
     * menuGroups and selectedPerson must be non-null: the loop iterates the array and the person's
     * colors are read directly.
     */
    public MenuView(Context context, UserContext userContext, IPEPerson selectedPerson, MenuGroup[] menuGroups, String title, MenuListener callbackDelegate) {
        super(context);
        this.userContext = userContext;
        this.selectedPerson = selectedPerson;
        this.menuCallbacks = callbackDelegate;
        this.setOnTouchListener(this);

        this.menuGroups = new ArrayList<>();
        for (MenuGroup menuGroup : menuGroups) {
            // Example: [A with 3 items, null, B with 0 items] keeps only A, so no empty group
            // reaches the adapter or the search.
            if (menuGroup != null && menuGroup.getMenuItems() != null && menuGroup.getMenuItems().length > 0) {
                this.menuGroups.add(menuGroup);
            }
        }

        // Inflated with no parent, which drops the root's XML layout params. MATCH_PARENT is
        // therefore given explicitly when adding.
        rootView = (FrameLayout)LayoutInflater.from(context).inflate(R.layout.wp_hmp_menu_view, null);
        addView(rootView, new FrameLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));

        titleView = (TextView)rootView.findViewById(R.id.wp_menu_title);
        titleView.setText(title);
        titleView.setTextColor(selectedPerson.getTextColor(getContext()));

        searchBar = (EditText)rootView.findViewById(R.id.wp_menu_search_bar);
        searchBar.setHint(getResources().getString(R.string.wp_home_menu_search_the_menu));

        Drawable searchDrawable = getResources().getDrawable(R.drawable.wp_ic_search);
        // The icon takes the person's color, while the title above uses the person's text color.
        int searchTextColor = getSelectedPerson().getColor(getContext());
        UiUtil.applyColorFilter(searchDrawable, searchTextColor);
        searchIcon = (ImageView)rootView.findViewById(R.id.wp_search_icon);
        searchIcon.setImageDrawable(searchDrawable);

        recyclerView = (RecyclerView)rootView.findViewById(R.id.wp_menu_recycler_view);
        TextView cancelButton = (TextView)rootView.findViewById(R.id.wp_menu_cancel_button);
        // Cancel is tinted with the organization's branded color, not the person's.
        cancelButton.setTextColor(userContext.getOrganization().getTheme().getBrandedColor(getContext(), IPETheme.BrandedColor.TINT_COLOR));

        // The list, and so menuAdapter, is created before the search watcher is attached.
        // onSearchResults can therefore always use the adapter.
        setupRecyclerView();
        setupSearchBar();

        cancelButton.setOnClickListener(new OnClickListener()
        {
            @Override
            public void onClick(View v) {
                // The view does not remove itself; closing is left to the listener.
                MenuView.this.menuCallbacks.collapseMenu();
            }
        });

        //Allows the first scroll after the menu opens to be logged
        canLogScroll = true;
    }

    private void setupRecyclerView() {
        // Recolors the overscroll glow grey for both edges.
        recyclerView.setEdgeEffectFactory(new RecyclerView.EdgeEffectFactory() {
            @Override
            protected EdgeEffect createEdgeEffect(RecyclerView view, int direction) {
                EdgeEffect edgeEffect = super.createEdgeEffect(view, direction);
                edgeEffect.setColor(MenuView.this.getContext().getResources().getColor(R.color.wp_Grey));
                return edgeEffect;
            }
        });

        mainContainer = (LinearLayout)rootView.findViewById(R.id.wp_main_container);
        // Tall screens get rounded corners by clipping to an outline. Other screens get a white
        // background and a top margin that places the container below the toolbar.
        if (HeaderLayoutUtil.isTallScreen()) {
            mainContainer.setOutlineProvider(new ViewOutlineProvider() {
                @Override
                public void getOutline(View view, Outline outline) {
                    float borderRadius = MenuView.this.getContext().getResources().getDimension(R.dimen.wp_general_margin);
                    outline.setRoundRect(0, 0, view.getWidth(), view.getHeight(), borderRadius);
                }
            });
            mainContainer.setClipToOutline(true);
        }
        else {
            mainContainer.setBackgroundColor(getResources().getColor(R.color.wp_White));
            // The cast requires the container's parent in the layout to be a FrameLayout.
            FrameLayout.LayoutParams params = (FrameLayout.LayoutParams)mainContainer.getLayoutParams();
            params.setMargins(0, HeaderLayoutUtil.getToolbarOffset(getContext()), 0, 0);
            mainContainer.setLayoutParams(params);
        }

        recyclerView.setLayoutManager(new LinearLayoutManager(getContext()));
        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
                // Each callback cancels the pending re-arm, so the timer restarts and fires only
                // once scrolling stops.
                handler.removeCallbacksAndMessages(null);
                // Example: a fling lasting 600 ms logs one MENU_SCROLLED event, with the current
                // search text, on its first callback. Logging resumes 1000 ms after the last
                // callback. dy == 0 callbacks never log.
                if (dy != 0 && canLogScroll) {
                    HomePageMenuAuditEventUtils.INSTANCE.logEvent(new HomePageMenuAuditEvent(HomePageMenuAuditEvent.MenuActionType.MENU_SCROLLED, searchBar.getText().toString()));
                    canLogScroll = false;
                }
                // Reposts the re-arm cancelled above for as long as logging is disabled.
                if (!canLogScroll) {
                    handler.postDelayed(() -> {
                        enableLogScroll();
                    }, scrollIdleDelay);
                }
            }

            private void enableLogScroll() {
                canLogScroll = true;
            }
        });
        // The adapter gets menuCallbacks as its action handler, so row taps go straight to the
        // listener.
        menuAdapter = new StickyMenuRecyclerAdapter(getContext(), menuCallbacks, selectedPerson);

        recyclerView.setAdapter(menuAdapter);
        menuAdapter.buildSections(menuGroups);
    }

    private void setupSearchBar() {
        // The watcher searches the same filtered groups the list shows.
        searchWatcher.setMenuGroups(menuGroups);
        searchWatcher.setResultsListener(this);
        // The watcher reports back through onSearchResults.
        searchBar.addTextChangedListener(searchWatcher);


        //Hide the keyboard when the search or enter key is pressed
        searchBar.setOnKeyListener(new OnKeyListener() {

            // getKeyCode matches both the press and the release of search or enter. Both are
            // consumed, so the field receives neither, and the keyboard is hidden on each. Other
            // keys return false and are handled normally.
            @Override public boolean onKey(View v, int keyCode, KeyEvent event) {
                if ((event.getKeyCode() == KeyEvent.KEYCODE_SEARCH) || (event.getKeyCode() == KeyEvent.KEYCODE_ENTER)) {
                    InputMethodManager imm = (InputMethodManager)getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
                    imm.hideSoftInputFromWindow(searchBar.getApplicationWindowToken(), 0);
                    return true;
                }
                return false;
            }

        });

        clearSearchButton = (ImageView)rootView.findViewById(R.id.wp_menu_clear_search); //this view starts invisible
        // GONE, not INVISIBLE, so the button takes no layout space until text exists.
        clearSearchButton.setVisibility(View.GONE);
        searchBar.addTextChangedListener(new TextWatcher(){
            @Override
            public void afterTextChanged(Editable s) {}
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {}
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Any text, even spaces only, shows the button, although getSearch treats blank
                // text as empty.
                if (searchBar.getText().length() > 0) {
                    clearSearchButton.setVisibility(View.VISIBLE);
                }
                else{
                    clearSearchButton.setVisibility(View.GONE);
                }
            }
        });

        //create color filter for the clear_search button
        Drawable clearDrawable = getResources().getDrawable(R.drawable.action_x);
        UiUtil.applyColorFilter(clearDrawable, getResources().getColor(R.color.wp_VeryLightGrey));
        clearSearchButton.setImageDrawable(clearDrawable);
        clearSearchButton.setOnClickListener(new OnClickListener(){
            @Override
            public void onClick(View v) {
                // A user tap passes false, so the watcher still audits the change.
                clearSearch(false);
            }
        });
    }

    @Override
    public void onSearchResults(List items) {
        // null means no active query and restores the grouped list. An empty list instead shows a
        // no-results header.
        if(items == null) {
            menuAdapter.buildSections(menuGroups);
        } else {
            menuAdapter.showSearchResults(getContext(), items, searchBar.getText().toString());
        }
    }

    public String getSearch() {
        // Whitespace-only text yields "".
        if (searchBar != null && searchBar.getText() != null && !StringUtils.isBlank(searchBar.getText().toString())) {
            return searchBar.getText().toString();
        }
        return "";
    }

    public IPEPerson getSelectedPerson() {
        return selectedPerson;
    }

    /**
     * The suppression must come before setText, because setText notifies the watcher right away.
     * Passing true makes the watcher skip auditing that change.
     */
    public void clearSearch(boolean supressSetAuditEvent) {
        if(supressSetAuditEvent)
            searchWatcher.suppressNextAudit();
        searchBar.setText("");
    }

    // Refreshes the title, search icon and list colors for the selected person
    public void refreshColors(){
        titleView.setTextColor(selectedPerson.getTextColor(getContext()));

        // Re-tints the current drawable in place instead of loading a new one.
        Drawable searchDrawable = searchIcon.getDrawable();
        int searchTextColor = selectedPerson.getColor(getContext());
        UiUtil.applyColorFilter(searchDrawable, searchTextColor);
        searchIcon.setImageDrawable(searchDrawable);
        if (menuAdapter != null) {
            // Rebinds all headers and rows, which bind with the person.
            menuAdapter.notifyDataSetChanged();
        }
    }

    public void onShown() {
        // A local handler, so the scroll listener's removeCallbacksAndMessages cannot cancel this
        // post.
        Handler handler = new Handler();
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                // After 50 ms, announces the title as focused so accessibility services start
                // there.
                titleView.sendAccessibilityEvent(AccessibilityEvent.TYPE_VIEW_FOCUSED);
            }
        }, 50);
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        // Consuming every touch on the panel keeps taps from passing through to views beneath it.
        return true;
    }
}
