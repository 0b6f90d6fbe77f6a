/*
 * Builds the pop-over shown from the home header that lets a proxy user pick which person to view,
 * or pick a menu action when there is no one else to pick. The constructor first copies and sorts
 * the user context's person list, then gathers the menu features, then chooses a layout: with more
 * than one person, or when the selected person is not in the list, the features go into a bottom
 * tab bar and the persons into the list; otherwise the tab bar is hidden and the features fill the
 * list. Person taps, feature taps, tab taps and header taps are all reported through the supplied
 * ProxySelectionCallbacks. The two holder classes bind one inflated row each.
 */
package com.brivitra.patientengagement.homepage.header;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.brivitra.patientengagement.authentication.login.models.ValueDefaults;
import com.brivitra.patientengagement.core.component.ComponentAPIKey;
import com.brivitra.patientengagement.core.component.ComponentAPIProvider;
import com.brivitra.patientengagement.core.component.IApplicationComponentAPI;
import com.brivitra.patientengagement.core.component.IAuthenticationComponentAPI;
import com.brivitra.patientengagement.core.images.IImageDataSource;
import com.brivitra.patientengagement.core.session.ContextProvider;
import com.brivitra.patientengagement.core.session.IPEOrganization;
import com.brivitra.patientengagement.core.session.IPEPerson;
import com.brivitra.patientengagement.core.session.UserContext;
import com.brivitra.patientengagement.core.ui.BottomNavigationView;
import com.brivitra.patientengagement.core.ui.INavigationItemClickListener;
import com.brivitra.patientengagement.core.ui.ImageLoaderImageView;
import com.brivitra.patientengagement.core.ui.PersonImageView;
import com.brivitra.patientengagement.core.utilities.AccessibilityUtil;
import com.brivitra.patientengagement.core.utilities.UiUtil;
import com.brivitra.patientengagement.homepage.HeaderLayoutUtil;
import com.brivitra.patientengagement.homepage.MenuItemFactory;
import com.brivitra.patientengagement.homepage.R;
import com.brivitra.patientengagement.homepage.menu.MenuItem2;
import com.brivitra.patientengagement.homepage.menu.webservice.MenusLiveModel;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Objects;

/**
 * View that will contain the persons list, navigation menu, and the header bar.
 */
public class ProxySelectionWindow extends FrameLayout implements INavigationItemClickListener {

    /**
     * Feature id looked up in the menus model to place the proxy feature first among the features.
     */
    private static String proxyFeatureId = "32804";
    private IPEPerson selectedPerson;
    private View rootView;
    private TextView headerText;
    private BottomNavigationView tabBar;
    private LinearLayout listContent;
    /**
     * Holds only MenuItem2 entries, built by setFeatures; the index of each entry is also its tab
     * bar item index, which onNavigationItemClick relies on.
     */
    private List features;
    private UserContext userContext;
    private IPEPerson[] persons;
    /**
     * Set during initPersons when the selected person matches a list entry or the logged-in user;
     * together with the person count it decides both the header text and shouldShowList.
     */
    private boolean userInList = false;
    private ProxySelectionCallbacks callbacks;

    public ProxySelectionWindow(Context context,
                                UserContext userContext
            , IPEPerson selectedPerson, MenusLiveModel menusLiveModel, ProxySelectionCallbacks callbacks) {
        // Steps must stay in this order: headerText must be found before initPersons sets its
        // text, and both persons/userInList and features must be filled before setupContent reads
        // them.
        super(context);
        this.callbacks = callbacks;
        this.userContext = userContext;
        rootView = LayoutInflater.from(context).inflate(R.layout.wp_hmp_proxy_selection_window, null);
        this.addView(rootView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
        headerText = (TextView) rootView.findViewById(R.id.wp_menu_header_text);
        tabBar = rootView.findViewById(R.id.wp_tab_bar);
        listContent = (LinearLayout) rootView.findViewById(R.id.wp_list_content);
        initPersons(userContext, selectedPerson);
        setFeatures(menusLiveModel);
        setupContent(userContext);
        setBackgroundColor(getResources().getColor(R.color.wp_transparent_white));
    }

    private void sortPersons() {
        // An empty array never calls the comparator, so persons[0] is only read when there are at
        // least two entries.
        Arrays.sort(persons, ((o1, o2) -> comparePersons(o1, o2)));
    }

    private void setupContent(UserContext userContext) {
        // List mode off means zero or one person and the selected person was found, so the list
        // shows features instead of persons.
        if (!shouldShowList()) {
            tabBar.setVisibility(View.GONE);
            addFeatureItems(features, userContext);
        } else {
            List<BottomNavigationView.NavigationItem> items = new ArrayList<>();
            for (int i = 0; i < features.size(); i++) {
                // The index i passed here comes back in onNavigationItemClick and is used to look
                // up the same entry in features; the display text serves as both label and
                // description.
                items.add(new BottomNavigationView.NavigationItem(
                        i, ((MenuItem2) features.get(i)).getIcon(getContext()),
                        ((MenuItem2) features.get(i)).getDisplayText().toString(),
                        0, ((MenuItem2) features.get(i)).getDisplayText().toString()));
            }
            int userColor = userContext.getUser().getColor(getContext());
            // Tab icons and selection use the logged-in user's color for both color arguments,
            // with icons sized to 32dp converted to pixels for this screen's density.
            tabBar.populate(items, -1, userColor, userColor, false, true,
                    (int) UiUtil.dpToPx(getContext(), 32));
            tabBar.setListener(this);
            addPersonItems(persons, selectedPerson);
        }
    }

    /**
     * Orders the person that is first in the list ahead of all others, and the rest alphabetically by nickname,
     * ignoring case. Returns an integer corresponding to the comparison result.
     */
    private int comparePersons(IPEPerson o1, IPEPerson o2) {
        // Reads whatever element sits at index 0 of persons while Arrays.sort runs, and ranks a
        // person sharing its identifier ahead of the other argument.
        if (Objects.equals(o1.getIdentifier(), persons[0].getIdentifier())) {
            return -1;
        }
        if (Objects.equals(o2.getIdentifier(), persons[0].getIdentifier())) {
            return 1;
        }
        String name1 = o1.getNickname(getContext(), true);
        String name2 = o2.getNickname(getContext(), true);
        // A null nickname becomes an empty string, so it sorts before any named person; for
        // example "bob" and "Alice" order as "Alice", "bob" because case is ignored.
        name1 = (String) ValueDefaults.firstNonNull(name1, "");
        name2 = (String) ValueDefaults.firstNonNull(name2, "");
        return name1.compareToIgnoreCase(name2);
    }

    private void initPersons(UserContext userContext, IPEPerson selectedPerson) {
        // With no person list the array stays empty, shouldShowList then depends only on whether
        // the selected person is the logged-in user.
        if (userContext.getPersonList() != null) {
            persons = new IPEPerson[userContext.getPersonList().size()];
            for (int i = 0; i < userContext.getPersonList().size(); i++) {
                persons[i] = userContext.getPersonList().get(i);
                if (persons[i].getIdentifier().equals(selectedPerson.getIdentifier())) {
                    userInList = true;
                }
            }
        } else {
            persons = new IPEPerson[0];
        }

        sortPersons();

        this.selectedPerson = selectedPerson;
        IPEPerson currentUser = userContext.getUser();
        // The logged-in user counts as in the list even when absent from the person list, which is
        // how a user with no proxies avoids list mode.
        if (currentUser != null && Objects.equals(currentUser.getIdentifier(), selectedPerson.getIdentifier())) {
            userInList = true;
        }
        // Example: a list of one person who is the selected person gives the feature-options
        // prompt; two or more persons fall through to a patient or account prompt depending on
        // hasNoPatient.
        if (persons.length <= 1 && userInList) {
            headerText.setText(getResources().getString(R.string.wp_home_header_select_from_feature_options));
            headerText.setContentDescription(getResources().getString(R.string.wp_homepage_accessibility_select_option_or_cancel));
        } else if (!hasNoPatient()) {
            // Both the prompt and its spoken description come from the organization's custom
            // strings rather than app resources.
            String headerTextValue = ContextProvider.getInstance().getOrganizationContext().getOrganization().getCustomString(getContext(), IPEOrganization.OrganizationCustomString.SELECT_PATIENT_TO_VIEW);
            headerText.setText(headerTextValue);
            String headerAccessibilityText = ContextProvider.getInstance().getOrganizationContext().getOrganization().getCustomString(getContext(), IPEOrganization.OrganizationCustomString.SELECT_PATIENT_TO_VIEW_ACCESSIBILITY);
            headerText.setContentDescription(headerAccessibilityText);
        } else {
            headerText.setText(getResources().getString(R.string.wp_home_header_select_an_account));
            headerText.setContentDescription(getResources().getString(R.string.wp_homepage_accessibility_select_account_or_cancel));
        }
        headerText.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                callbacks.onHeaderClicked();
            }
        });
        AccessibilityUtil.setAccessibilityRole(headerText, AccessibilityUtil.Role.BUTTON);
    }

    private void addFeatureItems(List features, UserContext userContext) {
        // Clearing first means a repeated call replaces rows instead of appending duplicates.
        listContent.removeAllViews();
        int userColor = userContext.getUser().getColor(getContext());
        for (int i = 0; i < features.size(); i++) {
            MenuItem2 menuItem = (MenuItem2) features.get(i);
            LayoutInflater inflater = LayoutInflater.from(getContext());
            FeatureItemHolder itemHolder = new FeatureItemHolder(inflater.inflate(R.layout.wp_hmp_feature_selection_item, null, false));
            // The last row hides its bottom spacer, so rows are separated but the list has no
            // trailing gap.
            itemHolder.bind(menuItem, i == features.size() - 1, userColor);
            itemHolder.itemView.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The row's own context is passed, with null as the second argument.
                    callbacks.handleMenuAction(v.getContext(), null, menuItem);
                }
            });
            AccessibilityUtil.setAccessibilityRole(itemHolder.itemView, AccessibilityUtil.Role.BUTTON);
            listContent.addView(itemHolder.itemView, new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
        }
    }

    private void addPersonItems(IPEPerson[] persons, IPEPerson selectedPerson) {
        listContent.removeAllViews();
        for (int i = 0; i < persons.length; i++) {
            IPEPerson personItem = persons[i];
            LayoutInflater inflater = LayoutInflater.from(getContext());
            PersonItemHolder itemHolder = new PersonItemHolder(inflater.inflate(R.layout.wp_hmp_proxy_selection_item, null, false));
            // A row is marked selected by matching identifiers, not object identity, and the error
            // flag is set only for a FAILED feature load status.
            itemHolder.bind(personItem, personItem.getIdentifier().equals(selectedPerson.getIdentifier()), i == persons.length - 1
                    , personItem.getFeatureLoadStatus() == IAuthenticationComponentAPI.FeatureLoadStatus.FAILED);
            itemHolder.itemView.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    callbacks.onPersonSelected(personItem);
                }
            });
            AccessibilityUtil.setAccessibilityRole(itemHolder.itemView, AccessibilityUtil.Role.BUTTON);
            listContent.addView(itemHolder.itemView, new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
        }
    }

    private void setFeatures(MenusLiveModel menusLiveModel) {
        // Order added here is the order of rows or tabs: proxy feature, then switch organizations,
        // then logout; any may be missing, leaving the list empty.
        List<MenuItem2> menuItems = new ArrayList<>();
        if (menusLiveModel != null) {
            MenuItem2 menu = menusLiveModel.getFeature(proxyFeatureId, userContext.getUser());
            if (menu != null) {
                menuItems.add(menu);
            }
        }

        IApplicationComponentAPI applicationComponentAPI =
                ComponentAPIProvider.getDefaultInstance().getApi(ComponentAPIKey.Application, IApplicationComponentAPI.class);
        // Switch organizations is offered only when the application API exists and splash is not
        // skipped.
        if (applicationComponentAPI != null && !applicationComponentAPI.shouldSkipSplash()) {
            menuItems.add(MenuItemFactory.createSwitchOrganizationsItem(getContext()));
        }
        if (applicationComponentAPI != null && applicationComponentAPI.isLogoutEnabled()) {
            menuItems.add(MenuItemFactory.createLogoutItem(getContext()));
        }
        features = menuItems;
    }

    /**
     * Reads the logged-in user's patient, so a user with no patient gets the account-selection
     * header.
     */
    public boolean hasNoPatient() {
        return userContext.getUser().getPatient() == null;
    }

    public boolean shouldShowList() {
        // Example: persons of length 1 with userInList true returns false; length 1 with the
        // selected person not found returns true.
        return persons.length > 1 || !userInList;
    }

    @Override
    public void onNavigationItemClick(int itemIndex) {
        // Ignores indices outside the features list, for example a tab index arriving after
        // features were built with fewer entries.
        if (itemIndex >= features.size() || itemIndex < 0) {
            return;
        }
        MenuItem2 menuItem = (MenuItem2) features.get(itemIndex);
        callbacks.handleMenuAction(this.getContext(), null, menuItem);
    }

    public void focusHeader() {
        headerText.requestFocus();
    }

    public static class FeatureItemHolder {
        private View itemView;
        private ImageLoaderImageView iconView;
        private TextView textView;
        private View spacerView;

        public FeatureItemHolder(View itemView) {
            this.itemView = itemView;
            iconView = (ImageLoaderImageView) itemView.findViewById(R.id.wp_image);
            textView = (TextView) itemView.findViewById(R.id.wp_text);
            spacerView = itemView.findViewById(R.id.wp_bottom_spacer);
        }

        /**
         * The color is the logged-in user's color passed from addFeatureItems, applied as a filter
         * to the loaded icon bitmap.
         */
        public void bind(MenuItem2 item, boolean isLastItem, int color) {
            IImageDataSource icon = item.getIcon(itemView.getContext());
            if (icon == null) {
                // INVISIBLE rather than GONE keeps the icon's space so text in rows without icons
                // lines up with rows that have them.
                iconView.setVisibility(INVISIBLE);
            } else {
                iconView.setVisibility(View.VISIBLE);
                iconView.loadImage(icon, null, null, null, new ImageLoaderImageView.IImageProcessor() {
                    @Override
                    public Drawable process(BitmapDrawable drawable) {
                        UiUtil.applyColorFilter(drawable, color);
                        return drawable;
                    }
                });
            }
            textView.setText(item.getDisplayText());
            itemView.setContentDescription(item.getDisplayText());
            spacerView.setVisibility(isLastItem ? GONE : VISIBLE);
        }
    }


    public static class PersonItemHolder {
        private View itemView;
        private PersonImageView personImage;
        private TextView textView;
        private View spacerView;
        private ImageView errorIcon;

        public PersonItemHolder(View itemView) {
            this.itemView = itemView;
            personImage = (PersonImageView) itemView.findViewById(R.id.wp_person_view);
            textView = (TextView) itemView.findViewById(R.id.wp_text);
            spacerView = itemView.findViewById(R.id.wp_bottom_spacer);
            errorIcon = itemView.findViewById(R.id.wp_feature_error_imageview);
        }

        /**
         * Sets picture, nickname, background, text color, spoken description, spacer and error
         * icon on every call, so a reused row shows no state from a previous person.
         */
        public void bind(IPEPerson personItem, boolean isSelectedItem, boolean isLastItem, boolean isFeatureLoadError) {
            personImage.setPerson(personItem, HeaderLayoutUtil.getHeaderHeight(personImage.getContext()));
            textView.setText(personItem.getNickname(textView.getContext(), true));

            if (isSelectedItem) {
                // Tints the row with the person's color at alpha 40 of 255; for a pure red person
                // color this is argb(40, 255, 0, 0), a faint red wash.
                itemView.setBackgroundColor(android.graphics.Color.argb(40, Color.red(personItem.getColor(itemView.getContext()))
                        , Color.green(personItem.getColor(itemView.getContext())), Color.blue(personItem.getColor(itemView.getContext()))));
                textView.setTextColor(itemView.getResources().getColor(R.color.wp_general_dark_text_color));
                String isSelectedDescription;
                // The selected row's description names the person and adds a connection-error
                // variant when their feature load failed.
                if (personItem.getFeatureLoadStatus() == IAuthenticationComponentAPI.FeatureLoadStatus.FAILED) {
                    isSelectedDescription = textView.getResources()
                            .getString(R.string.wp_homepage_accessibility_proxy_selection_currently_selected_connection_error,
                                    personItem.getNickname(textView.getContext(), true));
                } else {
                    isSelectedDescription = textView.getResources()
                            .getString(R.string.wp_homepage_accessibility_proxy_selection_currently_selected,
                                    personItem.getNickname(textView.getContext(), true));
                }
                itemView.setContentDescription(isSelectedDescription);
            } else {
                // Unselected rows reset to a transparent background and tertiary text color.
                itemView.setBackgroundColor(android.graphics.Color.TRANSPARENT);
                textView.setTextColor(itemView.getResources().getColor(R.color.wp_text_tertiary));
                String notSelectedDescription;
                if (personItem.getFeatureLoadStatus() == IAuthenticationComponentAPI.FeatureLoadStatus.FAILED) {
                    notSelectedDescription = textView.getResources()
                            .getString(R.string.wp_homepage_accessibility_proxy_selection_connection_error,
                                    personItem.getNickname(textView.getContext(), true));
                } else {
                    // An unselected row with no load error is described by the nickname alone.
                    notSelectedDescription = personItem.getNickname(textView.getContext(), true);
                }
                itemView.setContentDescription(notSelectedDescription);
            }
            spacerView.setVisibility(isLastItem ? GONE : VISIBLE);
            // The error icon uses INVISIBLE, keeping its space so row layout does not shift
            // between persons with and without errors.
            errorIcon.setVisibility(isFeatureLoadError ? VISIBLE : INVISIBLE);
        }
    }
}
