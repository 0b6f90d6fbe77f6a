/*
 * Holds the text, icon and unread state that the icon-text button views read when they are bound.
 * The text comes from a TextSource resolved against a Context at read time. The icon is either a
 * drawable resource id or a bitmap. Each constructor fills a different subset, leaving the other
 * fields null or false.
 */
package epic.mychart.android.library.shared.ViewModels;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;

import com.brivitra.patientengagement.core.ui.UnreadIndicatorView;

import epic.mychart.android.library.customobjects.TextSource;

public class IconTextButtonViewModel implements IconButtonViewModel {
    private TextSource textSource;
    /**
     * Boxed so that null means no resource; getIconDrawable then returns null instead of loading
     * anything.
     */
    private Integer iconResId;
    private Bitmap iconBitmap;
    private boolean unread = false;
    private UnreadIndicatorView.UnreadIndicatorStyle unreadStyle;

    public IconTextButtonViewModel() {
    }

    public IconTextButtonViewModel(TextSource textSource, Integer iconResId) {
        this.setTextSource(textSource);
        this.setIconResId(iconResId);
    }

    public IconTextButtonViewModel(TextSource textSource, Bitmap iconBitmap, boolean unread) {
        this.setTextSource(textSource);
        this.setIconBitmap(iconBitmap);
        this.setUnread(unread);
    }

    /**
     * Only this constructor sets the unread style, and there is no setter, so the style is fixed
     * once the object is built.
     */
    public IconTextButtonViewModel(TextSource textSource, UnreadIndicatorView.UnreadIndicatorStyle style) {
        this.setTextSource(textSource);
        this.unreadStyle = style;
    }

    @Override
    public Bitmap getIconBitmap() {
        return iconBitmap;
    }

    @Override
    public String getText(Context context) {
        // Resolved on each call, so the text follows the Context passed in.
        return textSource == null ? null : textSource.getText(context);
    }

    @Override
    public Drawable getIconDrawable(Context context) {
        return iconResId == null ? null : context.getDrawable(iconResId);
    }

    /**
     * Gives the same result as getIconDrawable.
     */
    public Drawable getIcon(Context context) {
        return getIconDrawable(context);
    }

    @Override
    public boolean isUnread() {
        return unread;
    }

    public UnreadIndicatorView.UnreadIndicatorStyle getUnreadStyle() {
        return unreadStyle;
    }

    public void setIconBitmap(Bitmap iconBitmap) {
        this.iconBitmap = iconBitmap;
    }

    public void setIconResId(Integer iconResId) {
        this.iconResId = iconResId;
    }

    public void setUnread(boolean unread) {
        this.unread = unread;
    }

    public void setTextSource(TextSource textSource) {
        this.textSource = textSource;
    }
}
