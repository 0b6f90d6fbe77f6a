/*
 * Computes pixel sizes, offsets and text sizes for the home page header from the display, the
 * theme, the font scale and dimension resources. Two values are static state shared by every
 * caller: the screen's height-to-width ratio, set by setScreenMetrics, and the top system window
 * inset, set by setSystemWindowTop. These setters must run before the getters that read them.
 * Until then the ratio is 0, so every aspect-based choice takes the short-screen branch, and the
 * inset is 0, so the toolbar offset is 0.
 */
package com.brivitra.patientengagement.homepage;

import android.content.Context;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.WindowInsets;

import com.brivitra.patientengagement.core.utilities.UiUtil;

public class HeaderLayoutUtil {
    private static int systemTopInset;
    private static float aspectRatio;

    public static float spacingSmall = 8.f;
    public static float minTouchSize = 48.f;

    /**
     * Reads the theme's action bar size attribute and converts it to whole pixels for the current
     * display; returns 0 when the theme does not resolve the attribute.
     */
    private static int getActionBarHeight(Context context) {
        TypedValue typedValue = new TypedValue();
        if (context.getTheme().resolveAttribute(android.R.attr.actionBarSize, typedValue, true)) {
            DisplayMetrics metrics = context.getResources().getDisplayMetrics();
            return TypedValue.complexToDimensionPixelSize(typedValue.data, metrics);
        }
        return 0;
    }

    /**
     * A ratio of 1 or more (height at least width, as in portrait or square) picks tallSize; the
     * chosen float is truncated toward zero, so 46.9 becomes 46.
     */
    private static int pickByAspect(float tallSize, float shortSize) {
        return aspectRatio >= 1.f
                ? (int) tallSize
                : (int) shortSize;
    }

    public static int getMenuButtonSize(Context context) {
        return (int) UiUtil.dpToPx(context, pickByAspect(46.f, 46.f));
    }

    public static int getQuicklinkWidth(Context context) {
        DisplayMetrics metrics = context.getResources().getDisplayMetrics();
        // Screen height in dp: textDelta is 1 at 700dp or more, falls linearly to 0 at 600dp, and
        // stays 0 below that. Example: 1280px at density 2 is 640dp, so hDelta is -60, textDelta
        // 0.4, and the width is 150 + 36 = 186dp.
        float hRatio = metrics.heightPixels / metrics.density;
        float hDelta = hRatio - 700.f;

        float textDelta = hDelta > 0 ? 1.f : Math.max(0.f, 1.f + (hDelta / 100.f));
        return (int) UiUtil.dpToPx(context, 150.f + textDelta * 90.f);
    }

    public static int getHeaderBackgroundOverflowWidth(Context context) {
        return context.getResources().getDimensionPixelSize(R.dimen.wp_header_background_image_overflow_width);
    }

    /**
     * Tall screens use the fixed minimum height; short screens use the expanded quick-link menu
     * size, truncated to whole pixels.
     */
    public static int getHeaderHeight(Context context) {
        return pickByAspect(
                getHeaderMinHeight(context),
                getQuicklinkMenuExpandedSize(context));
    }

    public static int getHeaderMinHeight(Context context) {
        return (int) UiUtil.dpToPx(context, 136.f);
    }

    public static boolean isTallScreen() {
        return aspectRatio >= 1.f;
    }

    public static int getProxySelectionPaddingTop(Context context) {
        return context.getResources().getDimensionPixelSize(R.dimen.wp_proxy_selection_padding_top);
    }

    public static int getHeaderIconSize(Context context) {
        return (int) UiUtil.dpToPx(context, 108.f);
    }

    public static float getMenuIconSize(Context context) {
        return UiUtil.dpToPx(context, 24.f);
    }

    /**
     * Can be negative if the general half-margin resource is smaller than the 6dp small inset.
     */
    public static int getContentMarginHalf(Context context) {
        // subtract the small (6dp) inset
        return context.getResources().getDimensionPixelSize(R.dimen.wp_general_margin_half) - getInsetSmall(context);
    }

    public static int getInsetSmall(Context context) {
        return (int) UiUtil.dpToPx(context, 6.f);
    }

    public static float getQuicklinkTextSize(Context context) {
        return Math.min(
                context.getResources().getDimensionPixelSize(R.dimen.wp_quicklink_text_size),
                context.getResources().getDimensionPixelSize(R.dimen.wp_quicklink_text_size_max));
    }

    /**
     * Scales the expanded size by the font scale, clamped between 1x and 2x the resource. Example:
     * a 100px resource gives 100 at fontScale 0.85, 130 at 1.3 and 200 at 2.5.
     */
    public static float getQuicklinkMenuExpandedSize(Context context) {
        float scale = context.getResources().getConfiguration().fontScale;
        float resource = context.getResources().getDimension(R.dimen.wp_quicklink_menu_expanded);
        float scaleRangeMax = Math.min(2 * resource, scale * resource);
        return Math.max(resource, scaleRangeMax);
    }

    public static float getQuicklinkMenuSmallSize(Context context) {
        return context.getResources().getDimensionPixelSize(R.dimen.wp_quicklink_menu_small);
    }

    /**
     * The offset is the system top inset minus the action bar height, e.g. 200 - 168 = 32. It is
     * negative when the inset is smaller than the bar, and 0 while no positive inset has been
     * stored.
     */
    public static int getToolbarOffset(Context context) {
        return 0 < systemTopInset ? (systemTopInset - getActionBarHeight(context)) : 0;
    }

    public static void setSystemWindowTop(WindowInsets windowInsets) {
        systemTopInset = windowInsets.getSystemWindowInsetTop();
    }

    /**
     * The space above the header's top bar, the same offset the top bar is laid out with.
     */
    public static int getTopInset(Context context) {
        return getToolbarOffset(context);
    }

    /**
     * The extra offset between the top bar and the feed's collapsed position.
     */
    public static int getHeaderOffset(Context context) {
        return getInsetSmall(context);
    }

    /**
     * How far the quick links reach past the middle of the screen, as far as the header
     * background's curve overflows.
     */
    public static int getHorizontalOffset(Context context) {
        return getHeaderBackgroundOverflowWidth(context);
    }

    /**
     * On short (landscape) screens the menu opens below the top bar; on tall screens it covers it.
     */
    public static boolean isMenuBelowTopBar() {
        return !isTallScreen();
    }

    public static int getGeneralMargin(Context context) {
        return context.getResources().getDimensionPixelSize(R.dimen.wp_general_margin);
    }

    /**
     * Overwrites the shared ratio for all callers; unless this is called again when the display
     * metrics change, such as on rotation, later size choices keep using the old ratio.
     */
    public static void setScreenMetrics(DisplayMetrics metrics) {
        aspectRatio = (float) metrics.heightPixels / (float) metrics.widthPixels;
    }

    public static float getWelcomeMessageTextSize(Context context) {
        return Math.min(
                context.getResources().getDimensionPixelSize(R.dimen.wp_header_welcome_message_text_size),
                context.getResources().getDimensionPixelSize(R.dimen.wp_header_welcome_message_text_size_max));
    }
}
