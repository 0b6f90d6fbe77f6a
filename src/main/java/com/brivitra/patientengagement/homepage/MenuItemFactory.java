package com.brivitra.patientengagement.homepage;

import android.content.Context;

import com.brivitra.patientengagement.core.images.IImageDataSource;
import com.brivitra.patientengagement.core.images.LocalImageDataSource;
import com.brivitra.patientengagement.homepage.menu.MenuItem2;

/**
 * A factory class for accessing static MenuItem instances.
 */
public class MenuItemFactory {
    /**
     *  This class is not meant to be instantiated
     */
    private MenuItemFactory() {
    }

    /**
     * Retrieves an example MenuItem.
     * @return an example MenuItem
     */
    public static MenuItem2 createButtonSandboxItem() {
        // The id and launch URI use the same token. Every factory call builds a new instance.
        return new MenuItem2() {
            @Override
            public String getId() {
                // The handler dispatches on this id and the launch URI, so both must stay stable.
                return "button_sandbox";
            }

            @Override
            public CharSequence getDisplayText() {
                // This text is fixed in English and not localized.
                return "Button Sandbox";
            }

            @Override
            public String getLaunchUri() {
                return "epichttp://button_sandbox";
            }

            @Override
            public IImageDataSource getIcon(Context context) {
                // A null icon means no image. Callers must allow for it.
                return null;
            }

            @Override
            public String[] getSynonyms() {
                return new String[0];
            }
        };
    }

    /**
     * Retrieves an item representing the "log out" function.
     * @param appContext the Context used to load the display text
     * @return The MenuItem instance
     */
    public static MenuItem2 createLogoutItem(Context appContext) {
        // The display text is read from appContext each time it is requested, so it follows the
        // current resources.
        return new MenuItem2() {
            @Override
            public String getId() { // arbitrary
                // The id only needs to be unique among menu items, but the launch URI must match
                // what the handler recognises.
                return "logout";
            }

            @Override
            public CharSequence getDisplayText() {
                return appContext.getResources().getString(R.string.wp_home_header_logout);
            }

            @Override
            public String getLaunchUri() {
                return "epichttp://logout";
            }

            @Override
            public IImageDataSource getIcon(Context context) {
                return new LocalImageDataSource(context, R.drawable.action_signout);
            }

            @Override
            public String[] getSynonyms() {
                return new String[0];
            }
        };
    }

    /**
     * Retrieves an item representing the "more" function.
     * @param appContext the Context used to load the display text
     * @return The MenuItem instance
     */
    public static MenuItem2 createMoreMenuItem(Context appContext) {
        return new MenuItem2() {
            @Override
            public String getId() { // arbitrary
                return "more_menu_id";
            }

            @Override
            public CharSequence getDisplayText() {
                return appContext.getResources().getString(R.string.wp_home_menu);
            }

            @Override
            public String getLaunchUri() {
                return "epichttp://menu";
            }

            @Override
            public IImageDataSource getIcon(Context context) {
                return new LocalImageDataSource(context, R.drawable.action_menu);
            }

            @Override
            public String[] getSynonyms() {
                return new String[0];
            }
        };
    }

    /**
     * Retrieves an item representing the "Change Shortcuts" link, with no id, text or icon.
     * @return The MenuItem instance
     */
    public static MenuItem2 createChangeShortcutsItem() {
        return new MenuItem2() {
            @Override
            public String getId() {
                // The id and display text are null, so the item can only be told apart by its
                // launch URI.
                return null;
            }

            @Override
            public CharSequence getDisplayText() {
                return null;
            }

            @Override
            public String getLaunchUri() {
                return "epichttp://Menu/ChangeShortcuts";
            }

            @Override
            public IImageDataSource getIcon(Context context) {
                return null;
            }

            @Override
            public String[] getSynonyms() {
                return new String[0];
            }
        };
    }

    /**
     * Retrieves an item representing the "Switch Organizations" function.
     * @param appContext the Context used to load the display text
     * @return The MenuItem instance
     */
    public static MenuItem2 createSwitchOrganizationsItem(Context appContext) {
        return new MenuItem2() {
            @Override
            public String getId() { // arbitrary
                return "switchorg";
            }

            @Override
            public CharSequence getDisplayText() {
                return appContext.getResources().getString(R.string.wp_switch_organizations_feature);
            }

            @Override
            public String getLaunchUri() {
                return "epichttp://switchorg";
            }

            @Override
            public IImageDataSource getIcon(Context context) {
                return new LocalImageDataSource(context, R.drawable.menu_switchorganizations);
            }

            @Override
            public String[] getSynonyms() {
                return new String[0];
            }
        };
    }

    /**
     *  Retrieves an item representing the "Launch Appointment Monitoring" function.
     * @return The MenuItem instance
     */
    public static MenuItem2 createAppointmentMonitoringItem() {
        return new MenuItem2() {
            @Override
            public String getId() { // arbitrary
                // This test item has a hard-coded English label and no icon.
                return "internal_appointment_monitoring";
            }

            @Override
            public CharSequence getDisplayText() {
                return "Test Appointment Monitoring";
            }

            @Override
            public String getLaunchUri() {
                return "epichttp://internal_appointment_monitoring";
            }

            @Override
            public IImageDataSource getIcon(Context context) {
                return null;
            }

            @Override
            public String[] getSynonyms() {
                return new String[0];
            }
        };
    }
}
