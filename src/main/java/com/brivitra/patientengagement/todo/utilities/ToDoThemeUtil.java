/*
 * Supplies the colors, drawables and animation resources for the to-do screen, chosen by time of
 * day or taken from the branded theme. setTheme stores the theme and asks it whether the
 * time-of-day styling is switched off, and that flag then drives every getter. When the flag is
 * set, the color getters read branded colors from the theme and the drawable and animation getters
 * return 0. Otherwise each getter maps the TimeOfDay, usually from getCurrentTimeOfDay, to fixed
 * packed colors or to resources.
 */
package com.brivitra.patientengagement.todo.utilities;

import android.content.Context;

import androidx.annotation.NonNull;
import androidx.core.graphics.ColorUtils;

import com.brivitra.patientengagement.core.session.IPETheme;
import com.brivitra.patientengagement.todo.R;

import java.util.Calendar;

public class ToDoThemeUtil {
    /**
     * Shared by all getters; it is read only on the switched-off path, and that path can only be
     * reached after setTheme has assigned it.
     */
    private static IPETheme theme;
    /**
     * Stays false until setTheme receives a non-null theme, so before that every getter uses the
     * time-of-day values.
     */
    private static boolean themeTurnedOff;

    public enum TimeOfDay {
        Morning,
        Midday,
        Night
    }

    public static void setTheme(@NonNull Context context, IPETheme newTheme) {
        // A null theme is ignored, leaving both the previous theme and the previous flag in place.
        if (newTheme != null) {
            theme = newTheme;
            themeTurnedOff = theme.shouldTurnOffToDoTheme(context);
        }
    }

    // Packs red, green and blue components in the range [0, 1] into an opaque ARGB color.
    private static int packColor(float red, float green, float blue) {
        // Each component is scaled to 0–255 and rounded by adding 0.5 before truncation; for
        // example (1.0, 0.87, 0.65) gives 255, 222 (222.35) and 166 (166.25), so the result is
        // 0xFFFFDEA6.
        return 0xFF000000 | (int)(255.0f * red + 0.5f) << 16 | (int)(255.0f * green + 0.5f) <<  8 | (int)(255.0f * blue + 0.5f);
    }

    public static int getBackgroundColor(@NonNull Context context, TimeOfDay timeOfDay) {
        int color = 0;
        if (themeTurnedOff) {
            color = theme.getBrandedColor(context, IPETheme.BrandedColor.BACKGROUND_COLOR);
        } else {
            // Switching on a null timeOfDay throws a NullPointerException, so callers must pass a
            // value whenever the theme is on.
            switch (timeOfDay) {
                case Morning:
                    color = packColor(1.0f, 0.87f, 0.65f);
                    break;
                case Midday:
                    color = packColor(0.78f, 0.91f, 1.0f);
                    break;
                case Night:
                    color = packColor(0.11f, 0.18f, 0.36f);
                    break;
            }
        }
        return color;
    }

    public static int getHeaderTextColor(@NonNull Context context, TimeOfDay timeOfDay) {
        int color = 0;
        if (themeTurnedOff) {
            color = theme.getBrandedColor(context, IPETheme.BrandedColor.HEADER_TEXT_COLOR);
        } else {
            switch (timeOfDay) {
                case Morning:
                    color = packColor(0.77f, 0.09f, 0.27f);
                    break;
                case Midday:
                    color = packColor(0.05f, 0.41f, 0.67f);
                    break;
                case Night:
                    color = packColor(0.71f, 0.71f, 1.0f);
                    break;
            }
        }
        return color;
    }

    public static int getFooterDrawable(TimeOfDay timeOfDay) {
        if (themeTurnedOff) {
            // Callers get 0 instead of a drawable id whenever the branded theme replaces the
            // time-of-day artwork.
            return 0;
        }
        switch (timeOfDay) {
            case Morning:
                return R.drawable.companion_morning_footer;
            case Midday:
                return R.drawable.companion_afternoon_footer;
            case Night:
                return R.drawable.companion_night_footer;
            default:
                return 0;
        }
    }

    public static int getFooterAnimation(TimeOfDay timeOfDay) {
        if (themeTurnedOff) {
            return 0;
        }
        // The same animation is used at every time of day; timeOfDay only matters through the
        // switched-off check above.
        return R.raw.companion_footer_feature_animation;
    }

    public static int getHeaderBaseAnimation(TimeOfDay timeOfDay) {
        if (themeTurnedOff) {
            return 0;
        }
        switch (timeOfDay) {
            case Morning:
                return R.raw.companion_morning_header_base_animation;
            case Midday:
                return R.raw.companion_midday_header_base_animation;
            case Night:
                return R.raw.companion_night_header_base_animation;
            default:
                return 0;
        }
    }

    public static int getHeaderFeatureAnimation(TimeOfDay timeOfDay) {
        if (themeTurnedOff) {
            return 0;
        }
        switch (timeOfDay) {
            case Morning:
                return R.raw.companion_morning_header_feature_animation;
            case Midday:
                return R.raw.companion_midday_header_feature_animation;
            case Night:
                return R.raw.companion_night_header_feature_animation;
            default:
                return 0;
        }
    }

    public static int getAccentColor(@NonNull Context context, TimeOfDay timeOfDay) {
        int color = 0;
        if (themeTurnedOff) {
            int headerTextColor = theme.getBrandedColor(context, IPETheme.BrandedColor.HEADER_TEXT_COLOR);
            // The branded header text color is reused with alpha 76 of 255, which is about 30%
            // opacity, so the accent stays tied to the brand.
            color = ColorUtils.setAlphaComponent(headerTextColor, 76);
        } else {
            switch (timeOfDay) {
                case Morning:
                    color = packColor(0.94f, 0.58f, 0.66f);
                    break;
                case Midday:
                    color = packColor(0.27f, 0.67f, 0.95f);
                    break;
                case Night:
                    color = packColor(0.42f, 0.42f, 0.72f);
                    break;
            }
        }
        return color;
    }

    public static TimeOfDay getCurrentTimeOfDay() {
        Calendar calendar = Calendar.getInstance();
        int hour = calendar.get(Calendar.HOUR_OF_DAY);
        // Hours 5–9 map to Morning and 10–17 to Midday; all other hours, 18–23 and 0–4, fall
        // through to Night, so 18:00 is already Night.
        if (hour >= 5 && hour < 10) {
            return TimeOfDay.Morning;
        } else if (hour >= 10 && hour < 18) {
            return TimeOfDay.Midday;
        }
        return TimeOfDay.Night;
    }
}
