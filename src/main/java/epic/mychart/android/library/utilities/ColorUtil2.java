/*
 * Static Android UI helpers: they format typed phone numbers for the current locale's country,
 * fetch colors and drawables by resource id, apply a text appearance and set a TimePicker. A
 * static initializer sets up three charset constants once. No method keeps state between calls.
 */
package epic.mychart.android.library.utilities;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.drawable.Drawable;
import android.telephony.PhoneNumberUtils;
import android.text.Editable;
import android.widget.TextView;
import android.widget.TimePicker;

import java.nio.charset.Charset;
import java.nio.charset.StandardCharsets;

public class ColorUtil2 {
  public static final Charset UTF8_CHARSET;
  public static final Charset UTF16_CHARSET;
  public static final Charset ISO_8859_15_CHARSET;

  ColorUtil2() {
  }

  public static CharSequence formatPhoneNumber(Editable editable) {
    // Strips the formatting from the typed text and reformats the digits for the current locale's
    // country code. PhoneNumberUtils.formatNumber returns null when it can't format the number for
    // that country, so callers may get null.
    return PhoneNumberUtils.formatNumber(PhoneNumberUtils.normalizeNumber(editable.toString()), LocaleUtil.getCurrentJavaLocale().getCountry());
  }

  public static int getColor(Context context, int resourceId) {
    // A null context gives a fixed fallback color instead of an exception. The Resources overload
    // below does the same and passes no theme.
    return context != null ? context.getColor(resourceId) : -16777216;
  }

  public static int getColor(Resources context, int resourceId) {
    return context != null ? context.getColor(resourceId, (Resources.Theme) null) : -16777216;
  }

  public static Drawable getDrawableById(Context context, int resourceId) {
    return context.getDrawable(resourceId);
  }

  public static Drawable getDrawable(Context context, int resourceId) {
    return getDrawableById(context, resourceId);
  }

  public static void setTextAppearance(Context context, TextView textView, int resId) {
    textView.setTextAppearance(resId);
  }

  /**
   * Returns the color of the resource, or null if the resource does not resolve.
   */
  public static Integer resolveColorResource(Context context, int resourceId) {
    try {
      return context.getColor(resourceId);
    } catch (Resources.NotFoundException ex) {
      return null;
    }
  }

  public static void setTime(TimePicker timePicker, int hour, int minute) {
    timePicker.setCurrentHour(hour);
    timePicker.setCurrentMinute(minute);
  }

  static {
    UTF8_CHARSET = StandardCharsets.UTF_8;
    UTF16_CHARSET = StandardCharsets.UTF_16;
    // Charset.forName throws if the runtime lacks this charset, and that would fail the loading of
    // the whole class.
    ISO_8859_15_CHARSET = Charset.forName("ISO-8859-15");
  }
}
