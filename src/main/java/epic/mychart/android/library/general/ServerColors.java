/*
 * Derives an organization's login-screen colors from the server's login background color, or from
 * app color resources when the server gives none. A server color is converted to HUSL, and the bar
 * tint and status bar are built from its hue and saturation with capped lightness, so both stay
 * dark enough. The theme is fixed to light.
 */
package epic.mychart.android.library.general;

import android.content.Context;
import android.content.res.Resources;

import com.brivitra.patientengagement.core.utilities.color.ColorConverter;
import com.brivitra.patientengagement.core.utilities.color.HuslColor;

import epic.mychart.android.library.R;
import epic.mychart.android.library.prelogin.WebServer;
import epic.mychart.android.library.utilities.ColorUtil2;

/**
 * A class to represent the colors that an organization uses.
 */
public class ServerColors {
    //<editor-fold desc="Theme">
    /**
     * The different themes that the app supports
     */
    public enum Theme {
        LIGHT {
            @Override
            public int getThemeResource() {
                return R.style.MyChartTheme_Light;
            }
        };
        public abstract int getThemeResource();
    }

    /**
     * When the branding resource is missing, Resources.NotFoundException is caught and the default
     * resource is used instead, so an app without branding colors still gets a color.
     */
    private static int getColorOrDefault(Context context, int colorId, int defaultColorId){
        int color;
        try{
            color = ColorUtil2.getColor(context, colorId);
        }
        catch(Resources.NotFoundException notFoundException){
            color = ColorUtil2.getColor(context, defaultColorId);
        }
        return color;
    }

    private final Theme theme;
    //</editor-fold>

    //<editor-fold desc="Org provided colors">
    private int barTintColor;
    private int statusBarColor;
    private int loginBackgroundColor;

    private void setBarTintColor(int barTintColor) {
        this.barTintColor = barTintColor;
    }

    private void setBarTintFromHusl(final HuslColor huslColor){
        // Example: a lightness of 90 is capped to 76, and 50 stays 50. Hue and saturation pass
        // through unchanged.
        final double MAX_LUMINANCE = 76;
        int barTintColor = ColorConverter.huslToRgb(
                new HuslColor(
                        huslColor.getHue(),
                        huslColor.getSaturation(),
                        Math.min(huslColor.getLightness(), MAX_LUMINANCE)));
        setBarTintColor(barTintColor);
    }

    private void setLoginBackgroundColor(int loginBackgroundColor) {
        this.loginBackgroundColor = loginBackgroundColor;
    }

    private void setStatusBarColor(int statusBarColor) {
        this.statusBarColor = statusBarColor;
    }

    private void setStatusBarFromHusl(final HuslColor huslColor){
        // The status bar is 15 darker than the login background, capped at this luminance
        final double MAX_LUMINANCE = 61;
        // Example: a lightness of 90 becomes 75 and is then capped to 61, while 50 becomes 35. A
        // lightness below 15 goes negative before conversion.
        int statusBarTintColor = ColorConverter.huslToRgb(
                new HuslColor(
                        huslColor.getHue(),
                        huslColor.getSaturation(),
                        Math.min(huslColor.getLightness() - 15, MAX_LUMINANCE)));
        setStatusBarColor(statusBarTintColor);
    }

    //</editor-fold>

    public ServerColors(Context context, WebServer webServer){
        theme = Theme.LIGHT;
        int loginBackgroundColor = webServer.getLoginBackgroundColor();

        // -1 is the web server's marker for no login color. Only then are the three colors read
        // from resources.
        if(loginBackgroundColor != -1){
            HuslColor huslColor = ColorConverter.toHusl(loginBackgroundColor);
            setBarTintFromHusl(huslColor);
            setStatusBarFromHusl(huslColor);
            setLoginBackgroundColor(loginBackgroundColor);
        }
        else{
            setBarTintColor(getColorOrDefault(context, R.color.Branding_BarTintColor, R.color.wp_DefaultLoginBarTint));
            // The status bar falls back to the same default resource as the bar tint, so both
            // match when neither branding color exists.
            setStatusBarColor(getColorOrDefault(context, R.color.Branding_StatusBarTintColor, R.color.wp_DefaultLoginBarTint));
            setLoginBackgroundColor(getColorOrDefault(context, R.color.Branding_LoginBackground, R.color.wp_White));
        }
    }

    //<editor-fold desc="Getter's">
    public int getBarTintColor() {
        return barTintColor;
    }

    public int getLoginBackgroundColor() {
        return loginBackgroundColor;
    }

    public Theme getTheme() {
        return theme;
    }

    public int getStatusBarColor() {
        return statusBarColor;
    }

    //</editor-fold>
}
