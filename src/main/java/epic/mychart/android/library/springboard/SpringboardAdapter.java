/*
 * Turns each entry of a feature list into a springboard button view. getView inflates a view or
 * reuses one, caches its child views in a ViewHolder tag, and tags the view with the feature
 * itself. It then binds the icon, badge, title, accessibility text, click handling and staggered
 * entry animations. updateBadgeCount later recomputes a FeatureItem's badge from patient filters
 * and refreshes only the badge and content description of a view already bound. getFeature and
 * updateBadgeCount depend on both view tags, so they work only on views that went through getView.
 */
package epic.mychart.android.library.springboard;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.OvershootInterpolator;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import epic.mychart.android.library.R;
import epic.mychart.android.library.images.ImageLoadListener;
import epic.mychart.android.library.images.ImageLoader2;
import epic.mychart.android.library.images.ImageSource;
import epic.mychart.android.library.utilities.LocaleUtil;
import epic.mychart.android.library.utilities.TextViewUtil;

import java.util.List;
import java.util.Map;

/**
 * Adapts the content of features to the views used for the springboard.
 */
class SpringboardAdapter {

    /**
     * Raw list indexed directly by position; each element is cast to SpringboardFeature when
     * bound, so every entry must implement it.
     */
    private final List items;
    private final Activity activity;

    SpringboardAdapter(Activity activity, List features) {
        this.items = features;
        this.activity = activity;
    }

    /**
     * A count above 0 shows the number, formatted with the app's formatter locale. A count of -1
     * shows a bang string with no number. Zero and any other negative value remove the badge with
     * GONE. Example for the shift: a badge width of 40 px gives dropSize -10, so a -10 end margin
     * pushes the badge 10 px past the end edge. With WRAP_CONTENT (-2), -2/4 is 0 in integer
     * division, so there is no shift.
     */
    private void updateBadge(ViewHolder holder, int badgeCount) {
        if (badgeCount > 0) {
            holder.badge.setText(String.format(LocaleUtil.getFormatterJavaLocale(), "%d", badgeCount));
            holder.badge.setVisibility(View.VISIBLE);
            // Shift the badge out past the end edge by a quarter of its width
            RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) holder.badge.getLayoutParams();
            int dropSize = -(lp.width / 4);
            lp.setMarginEnd(dropSize);
            holder.badge.setLayoutParams(lp);
        } else if (badgeCount == -1) {
            holder.badge.setText(R.string.wp_general_bang);
            holder.badge.setVisibility(View.VISIBLE);
            // Shift the badge out past the end edge by a quarter of its width
            RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) holder.badge.getLayoutParams();
            int dropSize = -(lp.width / 4);
            lp.setMarginEnd(dropSize); 
            holder.badge.setLayoutParams(lp);
        } else {
            holder.badge.setVisibility(View.GONE);
        }
    }

    /**
     * Inflates only when no view is given to reuse. A reused view keeps its holder and gets its
     * tags, listener and animations replaced for the feature at this position.
     */
    public View getView(int position, View convertView, ViewGroup parent) {

        if (convertView == null) {
            LayoutInflater inflater = (LayoutInflater) activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            convertView = inflater.inflate(R.layout.wp_spr_main_menu_button, parent, false);
        }

        // The holder is looked up separately from convertView being null, so a reused view that
        // lacks this tag still gets one built.
        ViewHolder holder = (ViewHolder) convertView.getTag(R.id.wp_key_tag_viewholder);
        if (holder == null) {
            holder = new ViewHolder();

            // Set up the holder
            holder.icon = (ImageView) convertView.findViewById(R.id.MainMenuButton_Image);
            holder.badge = (TextView) convertView.findViewById(R.id.MainMenuButton_Badge);
            holder.text = (TextView) convertView.findViewById(R.id.MainMenuButton_Text);

            convertView.setTag(R.id.wp_key_tag_viewholder, holder);
        }

        // Get a reference to the feature
        final SpringboardFeature feature = (SpringboardFeature) items.get(position);
        // The tag is rewritten on every bind, so getFeature on a reused view returns the feature
        // now shown, not the one it showed before.
        convertView.setTag(R.id.wp_key_tag_button, feature);

        // Bind the icon to the image view
        Drawable icon = feature.getIcon(activity);
        if (icon != null) {
            holder.icon.setImageDrawable(icon);
        } else {
            // The old image is cleared first so a reused view does not keep the previous feature's
            // icon. If no loader applies or loading fails, the icon stays empty.
            holder.icon.setImageDrawable(null);
            final ImageView iconView = holder.icon;
            // Only features that also implement ImageSource and that ImageLoader2 can load get an
            // icon loaded in the background; onLoaded sets it on the view captured here.
            if (feature instanceof ImageSource && ImageLoader2.canLoad((ImageSource) feature)){
                ImageLoader2.loadSource(holder.icon.getContext(), (ImageSource) feature, new ImageLoadListener() {
                    @Override
                    public void onLoaded(BitmapDrawable drawable, ImageSource imageSource) {
                        if (iconView != null) {
                            iconView.setImageDrawable(drawable);
                        }
                    }

                    @Override
                    public void onFailed(ImageSource imageSource) { }
                });
            }
        }

        int badgeCount = feature.getBadgeCount();
        updateBadge(holder, badgeCount);

        // Set the click listener for the feature
        convertView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // A non-null intent goes through launchFeature; a null intent launches the feature
                // directly only for an FDI CustomFeature. In every other case the tap does
                // nothing.
                Intent featureIntent = feature.createIntent(activity);
                if (featureIntent != null) {
                    launchFeature(feature, featureIntent);
                } else if (feature instanceof CustomFeature && ((CustomFeature) feature).getFeatureType() == CustomFeature.WPFeatureType.FDI) {
                    ((CustomFeature) feature).launch(activity, null, null);
                }
            }
        });

        // Set the text for the feature
        holder.text.setText(feature.getTitle());
        updateContentDescription(convertView, badgeCount);

        // Tween the image move in
        Animation moveInAnim = AnimationUtils.loadAnimation(activity, R.anim.wp_boop);
        // Make it start later in an order based on position
        long offset = 50 * position;
        moveInAnim.setStartOffset(offset);
        moveInAnim.setInterpolator(new OvershootInterpolator(4));
        holder.icon.setAnimation(moveInAnim);

        // Tween the text fade in
        Animation fadeInAnim = AnimationUtils.loadAnimation(activity, R.anim.wp_appear);
        // The fade length comes from an integer resource and replaces the duration set in the
        // animation file.
        fadeInAnim.setDuration(activity.getResources().getInteger(R.integer.wp_main_animationduration));
        fadeInAnim.setStartOffset(offset);
        holder.text.setAnimation(fadeInAnim);

        return convertView;
    }

    /**
     * Appends a spoken badge line to the title. A count of 2 adds a newline and the plural string
     * chosen for 2; -1 adds the text with no count. Any other value leaves the title alone.
     */
    void updateContentDescription(View convertView, int badgeCount) {
        String contentDescription = getFeature(convertView).getTitle();
        if (badgeCount > 0) {
            contentDescription += "\n" + activity.getResources().getQuantityString(R.plurals.wp_springboard_new_notifications_accessibility_text, badgeCount, badgeCount);
        } else if (badgeCount == -1) {
            contentDescription += "\n" + activity.getString(R.string.wp_springboard_new_notifications_no_count_accessibility_text);
        }
        convertView.setContentDescription(contentDescription);
    }

    /**
     * Only FeatureItem entries are recomputed; other feature kinds keep the badge and description
     * from their last getView.
     */
    void updateBadgeCount(View convertView, Map patientFilters) {
        ViewHolder holder = (ViewHolder) convertView.getTag(R.id.wp_key_tag_viewholder);
        SpringboardFeature feature = getFeature(convertView);
        if (feature instanceof FeatureItem) {
            FeatureItem featureItem = (FeatureItem) feature;
            int badgeCount = ((FeatureItem) feature).getFeatureType().makeBadgeNum(patientFilters);
            // The new badge count is stored through setBadgeCount, the only place this value is
            // written back to the item.
            featureItem.setBadgeCount(badgeCount);
            updateBadge(holder, badgeCount);
            updateContentDescription(convertView, badgeCount);
        }
    }

    /**
     * Returns null for a view that getView never tagged.
     */
    static SpringboardFeature getFeature(View v) {
        return (SpringboardFeature) v.getTag(R.id.wp_key_tag_button);
    }

    /**
     * Filled once per inflated view and kept in a tag, so later binds skip findViewById.
     */
    private class ViewHolder {
        ImageView icon;
        TextView badge;
        TextView text;
    }

    /**
     * A CustomFeature launches itself within the activity; every other feature goes through
     * TextViewUtil with its title and fixed arguments.
     */
    private void launchFeature(SpringboardFeature feature, Intent intent) {
        if (feature instanceof CustomFeature) {
            ((CustomFeature) feature).launchInActivity(activity, intent);
        } else {
            TextViewUtil.launchFeatureIntent(activity, intent,
                    feature.getTitle(), false,
                    423, CustomFeature.WPFeatureType.UNKNOWN);
        }
    }

}
