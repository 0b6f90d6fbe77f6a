/*
 * Static helpers grouped by concern. Patient colors come from a resource palette; a chosen color
 * is stored in app preferences under a per-session, per-account key, and when none is stored a
 * palette slot is picked from the account id's hash. Theming reads branded colors from the current
 * theme, or from the default theme when none is set. The other helpers tint icons, size items in a
 * scrolling row, put away the keyboard, and toggle loading and error views found by id under a
 * root view. Many public methods are aliases that delegate to one implementation.
 */
package epic.mychart.android.library.utilities;

import android.app.Activity;
import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffColorFilter;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.text.InputType;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.brivitra.patientengagement.core.session.ContextProvider;
import com.brivitra.patientengagement.core.session.IPETheme;

import epic.mychart.android.library.R;
import epic.mychart.android.library.customobjects.AvatarDrawable;
import epic.mychart.android.library.general.DefaultTheme;
import epic.mychart.android.library.general.PatientAccess;

/**
 * Helpers for screens: patient colors, photos and names kept on the device, theming of headers
 * and icons, the keyboard, and short messages.
 */
public final class ActivityUtil {

    private ActivityUtil() {
    }

    private static IPETheme getTheme() {
        IPETheme theme = ContextProvider.getCurrentTheme();
        // Never returns null, so callers can ask it for branded colors without checking.
        return theme != null ? theme : DefaultTheme.getInstance();
    }

    //region Patient colors
    /**
     * @return The palette of patient colors.
     */
    public static TypedArray getColorArray(Context context) {
        // Each call obtains a new TypedArray, which the caller must recycle, as the two methods
        // below do in finally.
        return context.getResources().obtainTypedArray(R.array.wp_proxy_colors);
    }

    public static int getColorAtIndex(Context context, int index) {
        TypedArray colors = getColorArray(context);
        try {
            int count = colors.length();
            // floorMod keeps negative indexes, such as negative hash codes, in range: index -1
            // with 8 colors gives 7. An empty palette returns gray before floorMod is reached,
            // because floorMod by zero would throw.
            return count == 0 ? Color.GRAY : colors.getColor(Math.floorMod(index, count), Color.GRAY);
        } finally {
            colors.recycle();
        }
    }

    /**
     * @return The palette index of the color, or 0 if it is not in the palette.
     */
    public static int getColorIndex(Context context, int color) {
        TypedArray colors = getColorArray(context);
        try {
            for (int i = 0; i < colors.length(); i++) {
                // Matches the exact ARGB value, alpha included; if the palette repeats a color,
                // the first match wins.
                if (colors.getColor(i, 0) == color) {
                    return i;
                }
            }
            return 0;
        } finally {
            colors.recycle();
        }
    }

    /**
     * @return The color the user chose for the account, or else a palette color that stays the
     * same for the account.
     */
    public static int getFallbackColor(Context context, String accountId) {
        // The color chosen in personalize is kept as the patient's status (savePatientStatus).
        int saved = AppPreferences.getInt(getPatientKey("Status", accountId), 0);
        // A stored 0 counts as nothing saved and falls through to the palette.
        if (saved != 0) {
            return saved;
        }
        // String.hashCode depends only on the text, so one account id always picks the same
        // palette slot; a null id uses slot 0.
        return getColorAtIndex(context, accountId == null ? 0 : accountId.hashCode());
    }

    public static int getColorForIdentifier(Context context, String accountId) {
        return getFallbackColor(context, accountId);
    }

    public static int getPatientColor(Context context, String accountId) {
        return getFallbackColor(context, accountId);
    }

    public static int getAccountColor(Context context, String accountId) {
        return getFallbackColor(context, accountId);
    }

    public static int getPatientColor(Context context, int patientIndex) {
        PatientAccess patient = Session.getPatientAccess(patientIndex);
        // With no patient at that index, the session's account id for the index picks the stored
        // or palette color.
        return patient != null ? patient.getColor(context) : getFallbackColor(context, Session.getAccountId(patientIndex));
    }

    /**
     * @return The color with the given alpha (0 to 255).
     */
    public static int getAlphaColor(int alpha, int color) {
        // Keeps the color's RGB and replaces its alpha: alpha 128 on 0xFFFF0000 gives 0x80FF0000.
        return Color.argb(alpha, Color.red(color), Color.green(color), Color.blue(color));
    }

    public static int parseColor(String color) {
        if (StringValidator.isEmpty(color)) {
            return 0;
        }
        try {
            // A missing leading # is added, so "FF0000" and "#FF0000" both parse; text that cannot
            // be parsed gives 0, the same as empty input.
            return Color.parseColor(color.startsWith("#") ? color : "#" + color);
        } catch (IllegalArgumentException ex) {
            return 0;
        }
    }
    //endregion

    //region Patient settings kept on this device
    private static String getPatientKey(String setting, String accountId) {
        // The key joins the session key, "Patient", the setting name, "^" and the account id, so
        // settings are kept per session and per account; string concatenation turns a null id into
        // the text "null".
        return AppPreferences.getSessionKey() + "Patient" + setting + "^" + accountId;
    }

    public static boolean savePatientStatus(int status, String accountId) {
        AppPreferences.putInt(getPatientKey("Status", accountId), status);
        return true;
    }

    public static boolean saveNickname(String nickname, String accountId) {
        AppPreferences.putString(getPatientKey("Nickname", accountId), nickname);
        return true;
    }

    public static boolean savePatientPhoto(Uri photoUri, String accountId, int patientIndex) {
        // The photo is saved in two places: in preferences under the StreamUtils photo key, and in
        // the session for the patient index.
        AppPreferences.putString(StreamUtils.getPhotoKey(accountId), photoUri.toString());
        Session.setPatientPhotoUri(patientIndex, photoUri);
        return true;
    }

    public static boolean clearPatientPhoto(String accountId, int patientIndex) {
        AppPreferences.remove(StreamUtils.getPhotoKey(accountId));
        return true;
    }

    public static AvatarDrawable createAvatarDrawable(Context context, Bitmap photo, int color, String name) {
        AvatarDrawable drawable = new AvatarDrawable(context, color, Color.WHITE);
        drawable.setImage(photo);
        // An empty or null name gives a blank initial; otherwise the name's first character is
        // used as it is.
        drawable.setInitial(StringValidator.isEmpty(name) ? ' ' : name.charAt(0));
        return drawable;
    }

    /**
     * @return The patient's photo, or their initial on their color.
     */
    public static AvatarDrawable getPatientAvatar(Context context, PatientAccess patient, Bitmap photo) {
        if (patient == null) {
            // With no patient there is no color or name, so the avatar is built from the photo and
            // a blank initial only.
            return AvatarDrawable.createFromChar(context, photo, ' ');
        }
        // A photo passed in wins; otherwise the patient's own photo is fetched with no load
        // listener.
        Bitmap image = photo != null ? photo : patient.getPhoto(context, false, (com.brivitra.patientengagement.core.images.IImageLoaderListener) null);
        return createAvatarDrawable(context, image, patient.getColor(context), patient.getNickname());
    }
    //endregion

    //region Theming
    public static Drawable tintDrawable(Drawable drawable, int color) {
        if (drawable == null) {
            return null;
        }
        // mutate gives this drawable its own state, so the color filter does not spread to other
        // drawables loaded from the same resource.
        Drawable tinted = drawable.mutate();
        // SRC_IN keeps the icon's shape, its alpha, and paints all of it in the given color.
        tinted.setColorFilter(new PorterDuffColorFilter(color, PorterDuff.Mode.SRC_IN));
        return tinted;
    }

    /**
     * Puts the icon, tinted and sized, at the start of the text view.
     */
    public static void setTintedIcon(Context context, TextView view, int iconResId, int iconSize, int color) {
        Drawable icon = tintDrawable(context.getDrawable(iconResId), color);
        if (icon != null) {
            // Compound drawables draw nothing without bounds, so the size is set here; a missing
            // icon clears the start slot instead.
            icon.setBounds(0, 0, iconSize, iconSize);
        }
        // Relative placement puts the icon at the start, which is the right side in right-to-left
        // layouts.
        view.setCompoundDrawablesRelative(icon, null, null, null);
    }

    public static void setTintedDrawable(Context context, TextView view, int iconResId, int iconSize, int color) {
        setTintedIcon(context, view, iconResId, iconSize, color);
    }

    public static Drawable getUpIndicator(Context context) {
        // The back icon takes the bar text color so it matches the title on the bar.
        return tintDrawable(context.getDrawable(R.drawable.wp_icon_back), getTheme().getBrandedColor(context, IPETheme.BrandedColor.BAR_TEXT_COLOR));
    }

    public static void applyHeaderTextStyle(TextView view) {
        view.setTextColor(getTheme().getBrandedColor(view.getContext(), IPETheme.BrandedColor.HEADER_TEXT_COLOR));
    }

    public static void applyHeaderTheme(TextView view) {
        applyHeaderTextStyle(view);
        view.setBackgroundColor(getTheme().getBrandedColor(view.getContext(), IPETheme.BrandedColor.HEADER_BACKGROUND_COLOR));
    }

    public static void applyHeadingStyle(TextView view) {
        applyHeaderTextStyle(view);
    }

    public static Drawable getHeaderBackground(Context context) {
        return new ColorDrawable(getTheme().getBrandedColor(context, IPETheme.BrandedColor.HEADER_BACKGROUND_COLOR));
    }

    public static Drawable getTabBackground(Context context) {
        return new ColorDrawable(getTheme().getBrandedColor(context, IPETheme.BrandedColor.BAR_TINT_COLOR));
    }

    public static Drawable getTabBarBackground(Context context) {
        return getTabBackground(context);
    }

    public static void setStatusBarColor(Activity activity, int color) {
        activity.getWindow().setStatusBarColor(color);
    }

    /**
     * Adds a heading row with the text to the end of the container.
     */
    public static TextView addHeading(LayoutInflater inflater, ViewGroup container, int textResId) {
        // Inserting at the current child count places the heading after every existing child.
        return insertHeading(inflater, container, textResId, container.getChildCount());
    }

    public static TextView insertHeading(LayoutInflater inflater, ViewGroup container, int textResId, int index) {
        // Inflated against the container to get its layout params but not attached, because
        // addView below attaches it at the chosen index.
        TextView heading = (TextView) inflater.inflate(R.layout.wp_heading_row, container, false);
        heading.setText(textResId);
        applyHeadingStyle(heading);
        container.addView(heading, index);
        return heading;
    }

    public static float getThemeAttributeDimension(Context context, int attr) {
        TypedValue value = new TypedValue();
        if (context.getTheme().resolveAttribute(attr, value, true)) {
            // complexToDimension converts the attribute's unit, such as dp, to pixels for this
            // display; an attribute that does not resolve gives 0.
            return TypedValue.complexToDimension(value.data, context.getResources().getDisplayMetrics());
        }
        return 0;
    }
    //endregion

    //region Layout
    /**
     * @return The width of each of count items in a row of the given width, no narrower than
     * minWidth. When not all fit, the next item shows by half, so the row is seen to scroll; when
     * all fit, they fill the row if fillWidth is set.
     */
    public static float calculateItemWidth(int rowWidth, float minWidth, int count, boolean fillWidth) {
        // The number of whole items that fit, at least 1, so a row narrower than minWidth still
        // gets a width.
        int fit = Math.max(1, (int) (rowWidth / minWidth));
        if (count <= fit) {
            // Example: rowWidth 1000 and minWidth 200 give fit 5; 4 items get 250 each with
            // fillWidth and 200 each without it. With 0 items the fill branch is skipped, which
            // avoids dividing by zero.
            return fillWidth && count > 0 ? (float) rowWidth / count : minWidth;
        }
        // Too many items: with fit 5 and 7 items, 1000 / 5.5 is about 181.8, so five and a half
        // items show.
        return rowWidth / (fit + 0.5f);
    }

    public static float calculateTabWidth(int rowWidth, float minWidth, int count, boolean fillWidth) {
        return calculateItemWidth(rowWidth, minWidth, count, fillWidth);
    }

    public static float getOptimalTabWidth(int rowWidth, float minWidth, int count, boolean fillWidth) {
        return calculateItemWidth(rowWidth, minWidth, count, fillWidth);
    }
    //endregion

    //region Input and messages
    public static void hideKeyboard(View view) {
        // The service can come back null, and then nothing happens.
        InputMethodManager imm = (InputMethodManager) view.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
        if (imm != null) {
            imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
        }
    }

    public static void hideKeyboard(Activity activity) {
        View focus = activity.getCurrentFocus();
        // With nothing focused, the decor view's window token is used, so the keyboard can still
        // be hidden.
        hideKeyboard(focus != null ? focus : activity.getWindow().getDecorView());
    }

    /**
     * Sets the field up for entering a decimal number.
     */
    public static void configureEditText(EditText editText) {
        // The number class with the decimal flag allows digits and a decimal point; the signed
        // flag is not set, so no minus sign can be typed.
        editText.setInputType(InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_FLAG_DECIMAL);
        // Selecting everything on focus lets typing replace the old value.
        editText.setSelectAllOnFocus(true);
    }

    /**
     * Called when a control is clicked: puts the keyboard away.
     */
    public static void handleClick(View view) {
        hideKeyboard(view);
    }

    public static void trackClick(View view) {
        handleClick(view);
    }

    public static void showErrorToast(Context context) {
        Toast.makeText(context, R.string.wp_generic_servererror, Toast.LENGTH_SHORT).show();
    }

    public static void showBusyToast(Context context) {
        Toast.makeText(context, R.string.wp_generic_busy, Toast.LENGTH_SHORT).show();
    }

    /**
     * Hides the loading view inside the root view.
     */
    public static void hideLoadingView(View rootView) {
        // Looked up by id anywhere under the root; a root without this view is left as it is.
        View loading = rootView.findViewById(R.id.wp_loading_view);
        if (loading != null) {
            loading.setVisibility(View.GONE);
        }
    }

    /**
     * Replaces the loading view inside the root view with the load error text.
     */
    public static void showLoadError(View rootView) {
        // The loading view is hidden first so the loading view and the error never show together.
        hideLoadingView(rootView);
        View error = rootView.findViewById(R.id.wp_load_error);
        if (error != null) {
            error.setVisibility(View.VISIBLE);
        }
    }

    public static void showErrorMessage(View rootView) {
        showLoadError(rootView);
    }
    //endregion
}
