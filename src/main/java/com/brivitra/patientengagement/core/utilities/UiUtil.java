package com.brivitra.patientengagement.core.utilities;

import android.app.Activity;
import android.content.Context;
import android.content.res.ColorStateList;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.ColorFilter;
import android.graphics.ColorMatrix;
import android.graphics.ColorMatrixColorFilter;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffColorFilter;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.text.Layout;
import android.text.SpannableStringBuilder;
import android.text.style.CharacterStyle;
import android.util.DisplayMetrics;
import android.util.Pair;
import android.util.TypedValue;
import android.view.Menu;
import android.view.MenuItem;
import android.widget.CheckBox;
import android.widget.TextView;

import androidx.annotation.AttrRes;
import androidx.annotation.ColorInt;
import androidx.annotation.ColorRes;
import androidx.annotation.DrawableRes;
import androidx.annotation.StringRes;
import androidx.appcompat.widget.SwitchCompat;

import com.brivitra.patientengagement.core.images.ICacheableImageDataSource;
import com.brivitra.patientengagement.core.images.IImageDataSource;
import com.brivitra.patientengagement.core.images.LocalImageDataSource;
import com.brivitra.patientengagement.core.session.ContextProvider;
import com.brivitra.patientengagement.core.session.IPETheme;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;

/**
 * A variety of static methods useful for UI-type functions.
 */
public class UiUtil {
    /**
     * Private so that this holder of static helpers is never instantiated.
     */
    private UiUtil() {
    }

    /**
     * Tints the specified CheckBox with the specified color.
     *
     * @param checkBox The CheckBox to tint.
     *                 If null, does nothing.
     * @param color The color to use for tinting.
     */
    public static void tintCheckBox(CheckBox checkBox, @ColorInt int color) {
        if (checkBox == null) {
            return;
        }
        // ColorStateList picks the first state set that matches, so the disabled entry must come
        // before checked, and the empty default set must stay last.
        int[][] states = new int[][]{new int[]{-android.R.attr.state_enabled}, // disabled
                new int[]{android.R.attr.state_checked}, // checked
                new int[]{} // default
        };
        // One tint per entry in states, in the same order: disabled is gray, checked uses the
        // given color, and every other state falls back to gray.
        int[] tints = new int[]{Color.LTGRAY, color, Color.LTGRAY};
        ColorStateList list = new ColorStateList(states, tints);
        checkBox.setButtonTintList(list);
    }

    /**
     * Tints the specified SwitchCompat with the specified color.
     *
     * @param switchWidget The SwitchCompat to tint.
     *                     If null, does nothing.
     * @param color The color to use for tinting.
     */
    public static void tintSwitch(SwitchCompat switchWidget, @ColorInt int color) {
        if (switchWidget == null) {
            return;
        }
        // The order matters as in tintCheckBox: the first matching set wins, and the empty default
        // set must remain last.
        int[][] states = new int[][]{new int[]{-android.R.attr.state_enabled}, // disabled
                new int[]{android.R.attr.state_checked}, // checked
                new int[]{} // default
        };

        int[] thumbTints = new int[]{Color.LTGRAY, color, Color.LTGRAY};
        // The track uses the same colors as the thumb at reduced alpha. 128 of 255 gives about
        // half opacity for gray; 64 gives about a quarter for the checked color.
        int[] trackTints = new int[]{androidx.core.graphics.ColorUtils.setAlphaComponent(Color.LTGRAY, 128),
                androidx.core.graphics.ColorUtils.setAlphaComponent(color, 64),
                androidx.core.graphics.ColorUtils.setAlphaComponent(Color.LTGRAY, 128)};

        //Thumb color
        ColorStateList thumbList = new ColorStateList(states, thumbTints);
        // The state sets are shared, so thumbTints and trackTints must each keep three entries in
        // the order disabled, checked, default.
        androidx.core.graphics.drawable.DrawableCompat.setTintList(switchWidget.getThumbDrawable(), thumbList);
        //Background
        ColorStateList tickList = new ColorStateList(states, trackTints);
        androidx.core.graphics.drawable.DrawableCompat.setTintList(switchWidget.getTrackDrawable(), tickList);
    }

    /**
     * Provides the color within a themed context associated with the provided color key.
     *
     * @param context Context to use for resolving the theme color.
     * @param colorResId Color key to describe the particular color to use.
     */
    public static ColorStateList loadColorStateList(Context context, @ColorRes int colorResId) {
        return context.getColorStateList(colorResId);
    }

    /**
     * Converts density-independent pixels (dp) to regular pixels (px).
     *
     * @param context Context used to reference device metrics for converting between the units.
     * @param dp The DiP value to convert.
     * @return The pixel value.
     */
    public static float dpToPx(Context context, float dp) {
        // With a context, the device's display density is used. For example, 10dp at density 3.0
        // gives 30px.
        if (context != null) {
            return TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp, context.getResources().getDisplayMetrics());
        } else {
            // Without a context, assume a density of twice the baseline
            return dp * 2;
        }
    }

    /**
     * Converts regular pixels (px) to density-independent pixels (dp).
     *
     * @param context Context used to reference device metrics for converting between the units.
     * @param px The pixel value to convert.
     * @return The DiP value.
     */
    public static float pxToDp(Context context, float px) {
        if (context != null) {
            return TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, px, context.getResources().getDisplayMetrics());
        } else {
            // Without a context, assume a density of twice the baseline
            return px / 2;
        }
    }

    /**
     * Loads a Drawable as a BitmapDrawable.
     *
     * @param context Context to use for loading the Drawable. Must not be null.
     * @param resId The resource ID of the Drawable.
     * @return The BitmapDrawable, or null if the specified Drawable cannot be loaded.
     */
    public static BitmapDrawable loadBitmapDrawable(Context context, @DrawableRes int resId) {
        // A missing resource id is reported as null rather than thrown. Other failures still
        // propagate.
        try {
            Drawable drawable = context.getResources().getDrawable(resId);
            return toBitmapDrawable(context, drawable);
        } catch (Resources.NotFoundException ex) {
            return null;
        }
    }

    /**
     * Converts a Drawable to a BitmapDrawable.
     *
     * @param context Context to use for creating the new BitmapDrawable. Must not be null.
     * @param drawable The drawable to convert.
     */
    public static BitmapDrawable toBitmapDrawable(Context context, Drawable drawable) {
        // An existing BitmapDrawable is returned as is, without a copy, so changes to the result
        // also affect the source drawable.
        if (drawable instanceof BitmapDrawable) {
            return (BitmapDrawable) drawable;
        }
        // The raster size comes from the drawable's intrinsic size. Color and shape drawables
        // report -1 here, which createBitmap rejects.
        Bitmap bitmap = Bitmap.createBitmap(drawable.getIntrinsicWidth(), drawable.getIntrinsicHeight(), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        drawable.setBounds(0, 0, canvas.getWidth(), canvas.getHeight());
        drawable.draw(canvas);
        return new BitmapDrawable(context.getResources(), bitmap);
    }

    /**
     * Formats a string resource with the given substitutes and applies the given styles to each
     * substituted part. Blank substitutes are left out of the formatting.
     *
     * @param context Context from which to obtain string resources.
     * @param substitutes Array of strings that are used as format arguments of the string resource.
     * @param resid Resource ID associated with the string skeleton
     * @param spans Array of array of style objects that should be applied to the resultant text.
     */
    public static CharSequence formatStyledText(Context context, String[] substitutes, @StringRes int resid, CharacterStyle[][] spans) {
        int subLength = substitutes.length;
        String[] tempSubs = new String[subLength];
        char[] markers = new char[subLength];
        for (int i = 0; i < subLength; i++) {
            // A blank substitute keeps a marker of 0 and an empty format argument. applySpans finds
            // no pair of markers for it, so it receives no span.
            if (!StringUtils.isBlank(substitutes[i])) {
                markers[i] = (char) (i + 1);
                tempSubs[i] = Character.toString(markers[i]) + substitutes[i] + Character.toString(markers[i]);
            } else {
                tempSubs[i] = "";
            }
        }
        return applySpans(markers, context.getString(resid, (Object[]) tempSubs), spans);
    }

    /**
     * Each marker must occur exactly twice in strWithMarkers. Spans are laid over the text between
     * the two markers, and then both marker characters are removed. spans[i] belongs to
     * markers[i]; a missing or null entry means no style for that marker.
     */
    public static CharSequence applySpans(char[] markers, CharSequence strWithMarkers, CharacterStyle[][] spans) {
        int subLength = markers.length;
        SpannableStringBuilder builder = new SpannableStringBuilder(strWithMarkers);
        String tempStr = strWithMarkers.toString();
        ArrayList<Pair<Integer, Integer>> ranges = new ArrayList<>(subLength);

        for (int i = 0; i < subLength; i++) {
            char marker = markers[i];
            int start = tempStr.indexOf(marker);
            // The search for the closing marker starts just after the opening one, so that the
            // same character is not matched twice.
            int end = tempStr.indexOf(marker, start + 1);

            if (start >= 0 && end >= 0) {
                ranges.add(new Pair<>(start, end));
                if (spans != null && i < spans.length) {
                    CharacterStyle[] curSpans = spans[i];
                    if (curSpans != null) {
                        for (CharacterStyle span : curSpans) {
                            // Spans are set while the markers are still present. The builder
                            // shifts them as the markers are later deleted, so each span ends up
                            // covering only the substituted text.
                            builder.setSpan(span, start, end, 0);
                        }
                    }
                }
            }
        }

        // Ranges are sorted by their end index, from last to first. Deleting from the back of the
        // string keeps the indices that have not been processed yet valid.
        Collections.sort(ranges, new Comparator<Pair<Integer, Integer>>() {
            @Override
            public int compare(Pair<Integer, Integer> lhs, Pair<Integer, Integer> rhs) {
                if (lhs.equals(rhs)) {
                    return 0;
                }
                if (lhs.second > rhs.second) {
                    return -1;
                }
                return 1;
            }
        });

        for (Pair<Integer, Integer> range : ranges) {
            // The closing marker is removed before the opening one because it lies to the right,
            // so range.first is still correct afterwards.
            builder.delete(range.second, range.second + 1);
            builder.delete(range.first, range.first + 1);
            // delete right before left because indices of the right part will be off if we remove the left part first
        }
        return builder;
    }

    /**
     * Resolves the resource ID of a theme attribute to a {@link TypedValue}, resolving references if necessary.
     *
     * @param context The Context.
     * @param themeAttrId The resource ID of the theme attribute.
     * @return The TypedValue representing the resolved value.
     */
    public static TypedValue resolveThemeAttribute(Context context, @AttrRes int themeAttrId) {
        TypedValue value = new TypedValue();
        // The final argument true follows references. For example, an attribute that points to a
        // color resource yields that resource's value.
        context.getTheme().resolveAttribute(themeAttrId, value, true);
        return value;
    }

    /**
     * Resolves the resource ID of a theme attribute to a color, resolving references if necessary.
     *
     * @param context The Context.
     * @param themeAttrId The resource ID of the theme attribute.
     * @return The color in AARRGGBB format.
     */
    @ColorInt
    public static int resolveColor(Context context, @AttrRes int themeAttrId) {
        UiUtil.ColorOrStateList col = new UiUtil.ColorOrStateList();
        resolveColorInto(context, themeAttrId, col);
        // When the attribute resolves to a state list, its default color is returned instead of a
        // state-specific one.
        return col.getColorStateList() != null ? col.getColorStateList().getDefaultColor() : col.getColor();
    }

    /**
     * Resolves a theme attribute into the given holder, as a color state list if the attribute
     * refers to a resource file, or as a plain color otherwise.
     *
     * @param context The Context.
     * @param themeAttrId The resource ID of the theme attribute.
     * @param outValue The holder to fill. If null, does nothing.
     */
    private static void resolveColorInto(Context context, @AttrRes int themeAttrId, UiUtil.ColorOrStateList outValue) {
        if (outValue == null) {
            return;
        }

        TypedValue value = resolveThemeAttribute(context, themeAttrId);
        // A TYPE_STRING value means the attribute points to a resource file, such as a color
        // selector XML. Any other value is taken as a literal color in data.
        if (value.type == TypedValue.TYPE_STRING) {
            outValue.setColorStateList(UiUtil.loadColorStateList(context, value.resourceId));
        } else {
            outValue.setColor(value.data);
        }
    }

    private static BitmapDrawable loadDrawableByName(Context context, String resourceName) {
        if (!StringUtils.isBlank(resourceName) && context != null) {
            // A resource id of 0 means no drawable with this name exists in the app package.
            int resId = context.getResources().getIdentifier(resourceName, "drawable", context.getPackageName());
            if (resId != 0) {
                return UiUtil.loadBitmapDrawable(context, resId);
            }
        }
        return null;
    }

    /**
     * Creates an image data source that contains an image based on the key.
     * @param context The Context to use, in case resources are required
     * @param key The key used to find the image.  This can be one of the following:
     *            * A HTTP(s) URL, which will result in a ICacheableImageDataSource containing a Uri pointing to the requested image
     *            * A Genesis URL (starts with '~/'), which will result in a ICacheableImageDataSource containing a Uri pointing to the requested image
     *            * A Resource name, which will result in a LocalImageDataSoruce containing the resource corresponding to the provided name.
     * @param appUrl The base url to use for relative Genesis urls.  If the key is not a Genesis url, then this may be null.
     * @param defaultKey A resource name that defines what image should be used if the main key is unavailable.
     *                   This can be null, in which case the returned image will be null.
     * @param tint A color resource ID to use to tint the image with
     * @return An IImageDataSource that is compatible with this key.  This may be null if a source cannot be created
     *         (for example, if the key contained a reference to an unknown resource or if it was a relative genesis url
     *         and the appUrl was null)
     */
    public static IImageDataSource createImageDataSource(Context context, String key, String appUrl, String defaultKey, @ColorRes int tint) {
        // A blank key or a null context gives null, before defaultKey is considered.
        if (StringUtils.isBlank(key) || context == null) {
            return null;
        }

        //Web URLs
        if (key.length() > 4 && key.substring(0, 4).equalsIgnoreCase("http")) {
            final String imageUrl;
            if (!key.substring(key.length() - 4, key.length()).equalsIgnoreCase(".png")) {
                imageUrl = key + ".png";
            } else {
                imageUrl = key;
            }
            return new ICacheableImageDataSource() {
                @Override
                public String getImageURL() {
                    return imageUrl;
                }
            };
        }

        //Genesis URLs
        if (key.length() > 2 && key.substring(0, 2).equalsIgnoreCase("~/")) {
            if (appUrl == null) {
                return null;
            }
            final String imageUrl;
            if (!key.substring(key.length() - 4, key.length()).equalsIgnoreCase(".png")) {
                imageUrl = appUrl + key.substring(2) + ".png";
            } else {
                imageUrl = appUrl + key.substring(2);
            }
            return new ICacheableImageDataSource() {
                @Override
                public String getImageURL() {
                    return imageUrl;
                }
            };
        }

        //Check for resources
        BitmapDrawable img = loadDrawableByName(context, key);
        if (img != null) {
            // A tint of 0 means no tint. Any other value is read as a color resource id.
            if (tint != 0) {
                img.setTint(context.getResources().getColor(tint));
            }
            return new LocalImageDataSource(img);
        }

        //Didn't find the right image, try by default if provided
        if (defaultKey != null) {
            //Check for resources
            img = loadDrawableByName(context, defaultKey);
            if (img != null) {
                if (tint != 0) {
                    img.setTint(context.getResources().getColor(tint));
                }
                return new LocalImageDataSource(img);
            }
        }

        return null;
    }

    /**
     * Creates a new square bitmap filled with a solid background color, on which either the center-cropped
     * source bitmap or the first character of the fallback string is drawn.
     *
     * @param context Not used.
     * @param bitmap The bitmap to draw, cropped to a centered square.  This may be null, in which case the
     *               fallback string is used.
     * @param backgroundColor The color to use as the background color.
     * @param fallbackString If no source bitmap was specified, the first character of this string is drawn instead.
     *                       This value may be null or blank, in which case only the background is drawn.
     * @param size The size of the returned bitmap.  The returned bitmap will be a square, with a width and height equal to the
     *             specified size.
     * @return A bitmap with a solid color background and either the bitmap contents or text contents.
     */
    public static Bitmap createAvatarBitmap(Context context, Bitmap bitmap, @ColorInt int backgroundColor, CharSequence fallbackString, int size) {
        // The returned bitmap is always a new size-by-size ARGB_8888 bitmap, filled with the
        // background color before anything else is drawn.
        Bitmap updatedIcon = Bitmap.createBitmap(size, size, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(updatedIcon);

        canvas.drawColor(backgroundColor);

        if (bitmap != null) {
            RectF dst = new RectF(0, 0, size, size);
            // This is a center crop to a square. For example, a 200x100 source gives minSize 100
            // and leftCrop 50, so the region (50,0)-(150,100) is scaled to fill the square.
            int minSize = Math.min(bitmap.getWidth(), bitmap.getHeight());
            int leftCrop = (bitmap.getWidth() - minSize) / 2;
            int topCrop = (bitmap.getHeight() - minSize) / 2;
            Rect croppedSize = new Rect(leftCrop, topCrop, bitmap.getWidth() - leftCrop, bitmap.getHeight() - topCrop);
            canvas.drawBitmap(bitmap, croppedSize, dst, null);
        } else if (!StringUtils.isBlank(fallbackString)) {
            Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
            paint.setTextAlign(Paint.Align.CENTER);
            paint.setColor(0xEEFFFFFF);
            // The letter is drawn at half the bitmap height. For example, a 96px avatar gets 48px
            // text.
            paint.setTextSize(updatedIcon.getHeight() / 2);

            Rect rect = new Rect();
            String initialLetter = "" + fallbackString.charAt(0);
            paint.getTextBounds(initialLetter, 0, initialLetter.length(), rect);
            int textHeight = rect.height();

            // Text is drawn from its baseline. Adding half the glyph height to the center line
            // centers the glyph vertically.
            canvas.drawText(initialLetter.toString(), 0, initialLetter.length(), updatedIcon.getWidth() / 2, updatedIcon.getHeight() / 2 + (textHeight / 2f), paint);
        }

        return updatedIcon;
    }

    /**
     * Holds the result of resolving a color attribute. When colorStateList is not null it takes
     * precedence; otherwise color holds the plain color value, which defaults to 0.
     */
    public static class ColorOrStateList {
        private int color = 0;
        private ColorStateList colorStateList = null;

        public int getColor() {
            return color;
        }

        public ColorStateList getColorStateList() {
            return colorStateList;
        }

        public void setColor(int color) {
            this.color = color;
        }

        public void setColorStateList(ColorStateList list) {
            this.colorStateList = list;
        }
    }

    /**
     * Fills the screen with the source bitmap, maintaining the original image
     * dimensions and zooming/cropping to ensure no background space is left over.
     *
     * @param activity Context activity used in determining display metrics.
     * @param source Source bitmap of the image.
     * @param backgroundColor ARGB color with which the area around the temporary bitmap should be backed with.
     * @return Full-screen drawable representation of the specified source, or null if it cannot be created.
     */
    public static Drawable createFullScreenBackground(Activity activity, Bitmap source, int backgroundColor) {
        if (activity == null || source == null) {
            return null;
        }
        //Initialize temporary bitmap
        DisplayMetrics metrics = new DisplayMetrics();
        activity.getWindowManager().getDefaultDisplay().getMetrics(metrics);
        int destHeight = metrics.heightPixels;
        int destWidth = metrics.widthPixels;

        Bitmap returnBitmap;

        try {
            // A full-screen bitmap can be large, so running out of memory is reported as a null
            // result rather than as an error.
            returnBitmap = Bitmap.createBitmap(destWidth, destHeight, source.getConfig());
        } catch (OutOfMemoryError memError) {
            return null;
        }
        Canvas canvas = new Canvas(returnBitmap);
        canvas.drawColor(backgroundColor);

        //Calculations
        double scale;
        double scaleWidth = (double) destWidth / (double) source.getWidth();
        double scaleHeight = (double) destHeight / (double) source.getHeight();
        // Using the larger of the two scale factors makes the image cover both dimensions, with
        // the overflow cropped. For example, a 100x200 source on a 1080x1920 screen uses 10.8,
        // giving 1080x2160 with 120px cropped at the top and at the bottom.
        scale = Math.max(scaleWidth, scaleHeight);

        int scaleX = (int) Math.round(source.getWidth() * scale);
        int scaleY = (int) Math.round(source.getHeight() * scale);
        // The offset is negative on the overflowing axis, so the drawn image is centered and
        // cropped equally on both sides.
        int xOffset = (int) ((destWidth - scaleX) / 2);
        int yOffset = (int) ((destHeight - scaleY) / 2);

        Rect dest = new Rect(xOffset, yOffset, scaleX + xOffset, scaleY + yOffset);
        canvas.drawBitmap(source, null, dest, null);
        return new BitmapDrawable(activity.getResources(), returnBitmap);
    }

    /**
     * Rotates the drawable corresponding to the specified resID by the specified number of degrees (clockwise).
     *
     * @param context The context to use in order to load the bitmap.
     * @param resID The resource id of the drawable to be rotated.
     * @param degrees The number of degrees by which to rotate.
     * @return The rotated image as a bitmap drawable.
     */
    public static BitmapDrawable rotateDrawable(Context context, @DrawableRes int resID, int degrees) {
        Bitmap sourceImage = BitmapFactory.decodeResource(context.getResources(), resID);
        // The output keeps the source's width and height, so rotations other than 180 degrees clip
        // non-square images.
        Bitmap bmOut = Bitmap.createBitmap(sourceImage.getWidth(), sourceImage.getHeight(), Bitmap.Config.ARGB_8888);
        Canvas tempCanvas = new Canvas(bmOut);
        // The canvas is rotated about the image center so that the rotated content stays centered
        // in the output.
        tempCanvas.rotate(degrees, sourceImage.getWidth() / 2f, sourceImage.getHeight() / 2f);
        tempCanvas.drawBitmap(sourceImage, 0, 0, null);
        return new BitmapDrawable(context.getResources(), bmOut);
    }

    /**
     * Converts a color bitmap to a grayscale bitmap.
     *
     * @param source The source bitmap.
     * @return The converted bitmap.
     */
    public static Bitmap toGrayscale(Bitmap source) {
        int height = source.getHeight();

        Bitmap out = Bitmap.createBitmap(source.getWidth(), height, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(out);

        Paint paint = new Paint();
        ColorMatrix matrix = new ColorMatrix();
        // A saturation of 0 maps each pixel to its luminance and keeps alpha unchanged.
        matrix.setSaturation(0);

        ColorMatrixColorFilter colorMatrixFilter = new ColorMatrixColorFilter(matrix);
        paint.setColorFilter(colorMatrixFilter);

        canvas.drawBitmap(source, 0, 0, paint);
        return out;
    }

    /**
     * Applies a ColorFilter for the desired color to the drawable.
     *
     * @param drawable The drawable on which to apply the ColorFilter.
     *                 If null, does nothing.
     * @param color The color to use for applying the ColorFilter.
     */
    public static void applyColorFilter(Drawable drawable, @ColorInt int color) {
        if (drawable == null) {
            return;
        }
        // SRC_ATOP replaces the color of every opaque pixel with the given color and keeps the
        // drawable's alpha shape.
        ColorFilter colorFilter = new PorterDuffColorFilter(color, PorterDuff.Mode.SRC_ATOP);
        //Applying the color filter to a "mutated" drawable ensures only the icon (and not all
        //instances of it) will be changed.
        drawable.mutate();
        drawable.setColorFilter(colorFilter);
    }

    /**
     * Tint's a drawable's colors based on the theme color.
     * @param context Context from which to obtain IPETheme
     * @param icon The drawable to be tinted.
     */
    public static void tintWithThemeColor(Context context, Drawable icon) {
        IPETheme theme = ContextProvider.getCurrentTheme();
        if (theme != null) {
            int iconColor = theme.getBrandedColor(context, IPETheme.BrandedColor.TINT_COLOR);
            applyColorFilter(icon, iconColor);
        }
    }

    /**
     * Tint's all menu item colors based on the bar button color.
     * @param context Context from which to obtain resources.
     * @param menu Menu to be tinted.
     * @param theme IPETheme from which to obtain the bar button color.
     */
    public static void tintMenuIcons(Context context, Menu menu, IPETheme theme) {
        if (context == null || menu == null || theme == null) {
            return;
        }
        for (int i = 0; i < menu.size(); i++) {
            MenuItem menuItem = menu.getItem(i);
            // The color is read again for each item, but every item receives the same bar button
            // color.
            int iconColor = theme.getBrandedColor(context, IPETheme.BrandedColor.BAR_BUTTON_COLOR);
            if (menuItem.getIcon() != null) {
                applyColorFilter(menuItem.getIcon(), iconColor);
                if (!menuItem.isEnabled()) {
                    // An alpha of 85 out of 255 makes disabled icons about one third opaque.
                    menuItem.getIcon().setAlpha(85);
                }
            }
        }
    }

    /**
     * Determines if a TextView's text has been truncated (ellipsized).
     *
     * @param textView The TextView to check.
     * @return True if the TextView is ellipsized.
     */
    public static boolean isEllipsized(TextView textView) {
        Layout layout = textView.getLayout();
        if(layout == null) {
            return false;
        }
        int lineCount = layout.getLineCount();
        // Only the last line is checked, because a truncated text shows its ellipsis there.
        if(lineCount == 0) {
            return false;
        }
        // If the last line is ellipsized, then the text has been truncated
        return layout.getEllipsisCount(lineCount - 1) > 0;
    }
}
