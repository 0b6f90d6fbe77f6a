/*
 * Builds one row of the alert list from a BaseAlert. It inflates the item layout and caches its
 * color bar, icon, secondary icon and title views. It fills them from the alert and stores the
 * alert on the row under tagKey, so one shared click listener can recover which alert was tapped.
 * When the alert names a patient and the session holds more than one patient, the patient's avatar
 * becomes the main icon and the alert's own icon moves to a tinted secondary icon. The caller adds
 * getRootView() to its parent, because the constructor inflates without attaching.
 */
package epic.mychart.android.library.springboard;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.brivitra.patientengagement.core.session.ContextProvider;
import com.brivitra.patientengagement.core.session.IPETheme;
import com.brivitra.patientengagement.core.utilities.UiUtil;

import epic.mychart.android.library.R;
import epic.mychart.android.library.alerts.AlertType;
import epic.mychart.android.library.alerts.models.BaseAlert;
import epic.mychart.android.library.alerts.models.TelemedicineAlert;
import epic.mychart.android.library.customobjects.AvatarDrawable;
import epic.mychart.android.library.general.AuthenticateResponse;
import epic.mychart.android.library.telemedicine.TelemedicineUtil;
import epic.mychart.android.library.utilities.ActivityUtil;
import epic.mychart.android.library.utilities.ColorUtil2;
import epic.mychart.android.library.utilities.Session;

/**
 * An individual item to show in the alerts dialog
 */
class AlertItemView {

    /**
     * Key for the tag that stores the alert on the row; the dialog's click handler reads the alert
     * back with this same key, so both sides must use this field.
     */
    static int tagKey = R.id.wp_key_tag_alert;

    // Alert item views
    private ImageView colorBar;
    private ImageView iconView;
    private ImageView secondaryIconView;
    private TextView titleView;
    private View rootView;

    /**
     * Inflates with attachToRoot false, so nothing is added to rootView here. bindViews must run
     * before bindAlert, because bindAlert writes into the view fields that bindViews assigns. The
     * listener is attached only when isClickable says so; rows without it ignore taps.
     */
    AlertItemView(Context context, LayoutInflater inflater, ViewGroup rootView, BaseAlert alert,
                  View.OnClickListener listener) {
        View view = inflater.inflate(R.layout.wp_spr_main_alert_item_fragment, rootView, false);
        bindViews(view);
        bindAlert(context, alert);
        if (isClickable(alert)) {
            view.setOnClickListener(listener);
        }
        view.setTag(tagKey, alert);
    }

    /**
     * Prefers the alert's bitmap over its icon resource; a resource id of 0 means no icon, so null
     * is returned and setIcon hides the icon view.
     */
    private Drawable loadIcon(Context context, BaseAlert alert) {
        Drawable drawable = null;
        Bitmap bmp = alert.getBitmap();
        if (bmp != null) {
            drawable = new BitmapDrawable(context.getResources(), bmp);
        } else {
            int iconResId = alert.getIconResId();
            if (iconResId != 0) {
                drawable = ColorUtil2.getDrawable(context, iconResId);
            }
        }

        return drawable;
    }

    /**
     * Create a tinted icon using the bitmap or icon resId set on the alert.
     */
    private Drawable createTintedIcon(Context context, BaseAlert alert) {
        Drawable drawable = null;
        Bitmap bitmap = alert.getBitmap();
        if (bitmap == null) {
            int iconResId = alert.getIconResId();
            if (iconResId != 0) {
                // The resource is decoded because AvatarDrawable takes a bitmap; if the resource
                // cannot be decoded as a bitmap, decodeResource returns null and the method
                // returns null.
                bitmap = BitmapFactory.decodeResource(context.getResources(), iconResId);
            }
        }

        if (bitmap != null) {
            // Built with the theme tint color and the window background color resolved from the
            // current theme.
            AvatarDrawable avatarDrawable = new AvatarDrawable(context,
                    ContextProvider.getCurrentTheme().getBrandedColor(context, IPETheme.BrandedColor.TINT_COLOR),
                    UiUtil.resolveColor(context, android.R.attr.windowBackground));
            avatarDrawable.setBitmap(bitmap);
            drawable = avatarDrawable;
        }

        return drawable;
    }

    private void bindAlert(Context context, BaseAlert alert) {
        int colorBarColor;
        Drawable icon;
        Drawable secondaryIcon = null;
        // A negative index marks an alert for all patients; zero or above selects a patient access
        // held by Session.
        int alertPatientIndex = alert.getPatientIndex();

        // Set up the color bar and icon based on the patient the alert is for.
        if (alertPatientIndex >= 0) {
            // Grab the patient's color if this alert is for a specific patient.
            colorBarColor = ActivityUtil.getPatientColor(context, Session.getAccountId(alertPatientIndex));
            // Show the patient's avatar with the alert icon beside it when the user has more than one patient.
            if (Session.getPatientAccessCount() > 1) {
                // With several patients, the avatar for the alert's patient is the main icon, and
                // the alert icon becomes the tinted secondary one.
                icon = ActivityUtil.getPatientAvatar(context, Session.getPatientAccess(alertPatientIndex), null);
                secondaryIcon = createTintedIcon(context, alert);
            } else {
                icon = loadIcon(context, alert);
            }
        } else {
            // Use the theme accent color for alerts that pertain to all patients
            colorBarColor = ContextProvider.getCurrentTheme().getBrandedColor(context, IPETheme.BrandedColor.TINT_COLOR);
            icon = loadIcon(context, alert);
        }

        // Every view is set on each bind, so each one ends up either filled or invisible; a null
        // secondaryIcon hides that view.
        setIcon(icon);
        setSecondaryIcon(secondaryIcon);
        setColorBar(colorBarColor);
        titleView.setText(alert.getDisplayString(context));

        context.getResources().getBoolean(R.bool.wp_is_right_to_left);
    }

    private void setColorBar(int color) {
        // A color of 0 means no color, so the bar is made invisible but still keeps its space; a
        // fully transparent result from the patient color lookup takes this branch too.
        if (color != 0) {
            Drawable colorDrawable = new ColorDrawable(color);
            colorBar.setImageDrawable(colorDrawable);
        } else {
            colorBar.setVisibility(View.INVISIBLE);
        }
    }

    private void setIcon(Drawable icon) {
        if (icon != null) {
            iconView.setImageDrawable(icon);
            iconView.setVisibility(View.VISIBLE);
        } else {
            iconView.setVisibility(View.INVISIBLE);
        }
    }

    private void setSecondaryIcon(Drawable icon) {
        if (icon != null) {
            secondaryIconView.setImageDrawable(icon);
            secondaryIconView.setVisibility(View.VISIBLE);
        } else {
            secondaryIconView.setVisibility(View.INVISIBLE);
        }
    }

    /**
     * Stores the inflated view itself as rootView so getRootView can hand it back to the caller.
     */
    private void bindViews(View onView) {
        colorBar = onView.findViewById(R.id.wp_fragment_main_alert_item_colorbar);
        iconView = onView.findViewById(R.id.wp_fragment_main_alert_item_icon);
        secondaryIconView = onView.findViewById(R.id.wp_fragment_main_alert_item_secondaryicon);
        titleView = onView.findViewById(R.id.wp_fragment_main_alert_item_title);
        rootView = onView;
    }

    /**
     * Decides whether taps are handled. WEB_ONLY rows are clickable only when the session has the
     * web-only alert jump feature. PROXY_ACCESS_EXPIRATION rows never are. TELEMEDICINE rows are
     * clickable when the visit is not cross-organization, or when telehealth is enabled. Every
     * other type is clickable.
     */
    private boolean isClickable(BaseAlert alert) {
        switch (alert.getAlertType()) {
            case WEB_ONLY:
                return Session.hasFeatures2018(AuthenticateResponse.Available2018Features.WEB_ONLY_ALERT_JUMP);
            case PROXY_ACCESS_EXPIRATION:
                return false;
            case TELEMEDICINE:
                // This cast requires every alert whose type is TELEMEDICINE to be a
                // TelemedicineAlert; any other class throws ClassCastException here.
                if (((TelemedicineAlert) alert).isCrossOrganization()) {
                    return TelemedicineUtil.isTelehealthEnabled();
                } else {
                    return true;
                }
            default:
                return true;
        }
    }

    public View getRootView(){
        return rootView;
    }

}
