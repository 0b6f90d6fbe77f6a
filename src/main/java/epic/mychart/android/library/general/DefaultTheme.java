/*
 * Provides a theme backed by a MyChartBrandingConfiguration built with its no-argument
 * constructor. Branded colors come from that configuration, there is no background image URL, and
 * the to-do theme is never turned off. getInstance returns one eagerly created shared instance,
 * but the public constructor can still create others.
 */
package epic.mychart.android.library.general;

import android.content.Context;

import com.brivitra.patientengagement.core.session.IPETheme;

/**
 * This is a theme that utilizes our default MyChart branding configuration.
 */

public class DefaultTheme implements IPETheme {

    private static DefaultTheme instance = new DefaultTheme();
    private MyChartBrandingConfiguration configuration;

    public DefaultTheme(){
            configuration = new MyChartBrandingConfiguration();
    }

    public static DefaultTheme getInstance(){
        return instance;
    }

    @Override
    public String getBackgroundImageUrl() {
        return null;
    }

    @Override
    public int getBrandedColor(Context context, BrandedColor brandedColor) {
        return configuration.getBrandedColor(context, brandedColor);
    }

    @Override
    public boolean shouldTurnOffToDoTheme(Context context) {
        return false;
    }
}
