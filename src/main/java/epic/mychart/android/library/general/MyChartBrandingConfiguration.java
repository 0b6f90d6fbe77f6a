/*
 * Holds an organization's branding: its base URL, the file paths the server gave, the color map
 * that BrandingSettings parses from the style text, and an optional theme color. A branded color
 * is resolved in four steps: the style's value, then themeColor for the three tint colors, then a
 * wp_branded_* color resource, and finally black. The seven person colors and their text colors
 * use that lookup, with indexes 0 to 6 standing for PERSON_COLOR_1 to PERSON_COLOR_7. resolveUrl
 * joins relative paths to the base URL for the image getters.
 */
package epic.mychart.android.library.general;

import android.content.Context;
import android.graphics.Color;

import com.brivitra.patientengagement.core.session.IPETheme;
import com.google.gson.annotations.SerializedName;

import epic.mychart.android.library.api.interfaces.IWPPerson;
import epic.mychart.android.library.utilities.ActivityUtil;
import epic.mychart.android.library.utilities.StringValidator;

import java.io.Serializable;
import java.util.Locale;
import java.util.Map;

/**
 * An organization's branding: the colors of its style sheet (the "--WPName: #RRGGBB;" lines of the
 * Colors section, named after {@link IPETheme.BrandedColor}, such as WPTintColor) and where its
 * images are. Colors the style does not set come from the app's wp_branded_* color resources.
 */
public class MyChartBrandingConfiguration implements Serializable {

    /**
     * Where the branding files of a locale are, relative to the organization's MyChart URL.
     */
    public static class BrandingPaths implements Serializable {
        /**
         * Gson fills these fields from the JSON keys named in the annotations; the locale
         * constructor below fills only two of them.
         */
        @SerializedName("StylePath")
        private String stylePath;
        @SerializedName("ImagePath")
        private String imagePath;
        @SerializedName("BackgroundImagePath")
        private String backgroundImagePath;
        @SerializedName("HasAcordexLicense")
        private boolean hasAcordexLicense;

        /**
         * The paths of the locale's files when the server does not say them.
         */
        public BrandingPaths(String locale) {
            // For the locale "en-US" this gives "/Branding/en-US/style.css" and
            // "/Branding/en-US/images/"; the background image path stays null and the license flag
            // stays false.
            stylePath = "/Branding/" + locale + "/style.css";
            imagePath = "/Branding/" + locale + "/images/";
        }

        /**
         * @return The URL that gives the branding paths of the locale.
         */
        public static String getPathsUrl(String myChartUrl, String locale) {
            // The locale is appended as is, without URL encoding.
            return myChartUrl + "/Branding/GetBrandingPaths?locale=" + locale;
        }

        public String getStylePath() {
            return stylePath;
        }
    }

    private final String myChartUrl;
    private final BrandingPaths paths;
    /**
     * Keyed by style names such as "WPTintColor"; values are read with toString and parsed as
     * colors when they are looked up.
     */
    private final Map colors;
    private final boolean valid;
    /**
     * 0 means no theme color has been set.
     */
    private int themeColor;

    /**
     * The branding of the app itself, with no organization style.
     */
    public MyChartBrandingConfiguration() {
        this(null, null, null, null);
    }

    public MyChartBrandingConfiguration(String myChartUrl, String locale, BrandingPaths paths, String style) {
        this.myChartUrl = myChartUrl;
        this.paths = paths;
        // Validity depends only on the style text. The colors are parsed either way, including for
        // the null style of the no-argument constructor.
        this.valid = !StringValidator.isEmpty(style);
        this.colors = BrandingSettings.parse(style).getSettings().getColors();
    }

    /**
     * @return Whether the organization's style was loaded.
     */
    public boolean isValid() {
        return valid;
    }

    public void setThemeColor(int themeColor) {
        this.themeColor = themeColor;
    }

    public boolean hasAcordexLicense() {
        return paths != null && paths.hasAcordexLicense;
    }

    private String resolveUrl(String path) {
        if (StringValidator.isEmpty(path) || StringValidator.isEmpty(myChartUrl)) {
            return null;
        }
        return path.startsWith("http") ? path : myChartUrl + path;
    }

    public String getBaseImageUrl() {
        return paths == null ? null : resolveUrl(paths.imagePath);
    }

    public String getBackgroundImageUrl() {
        return paths == null ? null : resolveUrl(paths.backgroundImagePath);
    }

    //region Colors
    private static String getStyleKey(IPETheme.BrandedColor brandedColor) {
        // Builds the style key from the enum name: BAR_TINT_COLOR becomes "WP" + "Bar" + "Tint" +
        // "Color" = "WPBarTintColor", and PERSON_COLOR_1 becomes "WPPersonColor1".
        StringBuilder key = new StringBuilder("WP");
        for (String word : brandedColor.name().split("_")) {
            key.append(word.charAt(0)).append(word.substring(1).toLowerCase(Locale.US));
        }
        return key.toString();
    }

    /**
     * @return The color the organization's style sets, or null if it sets none.
     */
    public Integer getBrandedColorOverride(Context context, IPETheme.BrandedColor brandedColor) {
        if (colors == null) {
            return null;
        }
        Object value = colors.get(getStyleKey(brandedColor));
        int color = ActivityUtil.parseColor(value == null ? null : value.toString());
        // A parsed value of 0 counts as no override, so a style color that parses to 0 falls
        // through to the later steps.
        return color == 0 ? null : color;
    }

    public int getBrandedColor(Context context, IPETheme.BrandedColor brandedColor) {
        Integer color = getBrandedColorOverride(context, brandedColor);
        if (color != null) {
            return color;
        }
        // The theme color is used only when the style sets no color, and only for the three tint
        // colors.
        if (themeColor != 0 && (brandedColor == IPETheme.BrandedColor.TINT_COLOR
                || brandedColor == IPETheme.BrandedColor.BAR_TINT_COLOR
                || brandedColor == IPETheme.BrandedColor.STATUS_BAR_TINT_COLOR)) {
            return themeColor;
        }
        // The resource is looked up by name at run time; TINT_COLOR looks for
        // "wp_branded_tint_color". When no such resource exists, getIdentifier returns 0 and the
        // color is black.
        int resId = context.getResources().getIdentifier("wp_branded_" + brandedColor.name().toLowerCase(Locale.US), "color", context.getPackageName());
        return resId == 0 ? Color.BLACK : context.getColor(resId);
    }

    /**
     * @return The colors a person can be shown in.
     */
    public int[] getColors(Context context) {
        // Seven entries, one for each person color from PERSON_COLOR_1 to PERSON_COLOR_7.
        int[] personColors = new int[7];
        for (int i = 0; i < personColors.length; i++) {
            personColors[i] = resolveColor(context, i);
        }
        return personColors;
    }

    /**
     * @return The person color with the index (0 to 6), or 0 for any other index.
     */
    public int resolveColor(Context context, int index) {
        if (index < 0 || index >= 7) {
            return 0;
        }
        // Index 0 maps to PERSON_COLOR_1 and index 6 to PERSON_COLOR_7. The range check keeps
        // valueOf from being given a name outside that span.
        return getBrandedColor(context, IPETheme.BrandedColor.valueOf("PERSON_COLOR_" + (index + 1)));
    }

    public int getColorForIndex(Context context, int index) {
        return resolveColor(context, index);
    }

    public int getColor(Context context, int index) {
        return resolveColor(context, index);
    }

    /**
     * @return The index (0 to 6) of the person color equal to the color, or -1 if it is none of them.
     */
    public int getColorIndex(Context context, int color) {
        // All seven colors are resolved again on every call. When two person colors are equal, the
        // lower index is returned.
        int[] colors = getColors(context);
        for (int i = 0; i < colors.length; i++) {
            if (colors[i] == color) {
                return i;
            }
        }
        return -1;
    }

    public int getColorPosition(Context context, int color) {
        return getColorIndex(context, color);
    }

    public int getPersonColor(Context context, int index) {
        return resolveColor(context, index);
    }

    /**
     * @return The text color on the person color with the index, or 0 for an index out of range.
     */
    public int getTextColorForIndex(Context context, int index) {
        if (index < 0 || index >= 7) {
            return 0;
        }
        return getBrandedColor(context, IPETheme.BrandedColor.valueOf("PERSON_TEXT_COLOR_" + (index + 1)));
    }

    public int getPersonTextColor(Context context, int index) {
        return getTextColorForIndex(context, index);
    }

    /**
     * @return The color of a person whose color index is not set: one that stays the same for them.
     */
    public int getDefaultColor(Context context, IWPPerson person) {
        // The color is derived from the person's account id, so the same person always gets the
        // same color.
        return ActivityUtil.getFallbackColor(context, person.getAccountId());
    }

    public int getDefaultUserColor(Context context, IWPPerson person) {
        return getDefaultColor(context, person);
    }

    public int getDefaultTextColor(Context context, IWPPerson person) {
        return getTextColorForBackground(getDefaultColor(context, person));
    }

    public int getDefaultUserTextColor(Context context, IWPPerson person) {
        return getDefaultTextColor(context, person);
    }

    /**
     * @return White on a dark color, black on a light one.
     */
    public static int getTextColorForBackground(int backgroundColor) {
        // Weighted brightness from 0 to 1; alpha is ignored. Yellow (255, 255, 0) gives (0.299·255
        // + 0.587·255) / 255 ≈ 0.886, so the text is black; blue (0, 0, 255) gives 0.114, so the
        // text is white.
        double luminance = (0.299 * Color.red(backgroundColor) + 0.587 * Color.green(backgroundColor) + 0.114 * Color.blue(backgroundColor)) / 255;
        // A brightness of exactly 0.6 still gives white text; the value must be above 0.6 for
        // black.
        return luminance > 0.6 ? Color.BLACK : Color.WHITE;
    }

    public static int getTextColorFor(int backgroundColor) {
        return getTextColorForBackground(backgroundColor);
    }
    //endregion
}
