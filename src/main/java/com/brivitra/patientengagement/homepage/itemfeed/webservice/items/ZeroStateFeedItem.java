/*
 * Picks the image for an empty-feed placeholder item and supplies its row layout. If the
 * organization has HP_REMOVE_FUN_ICONS enabled, getDrawableId looks up the icon key as a drawable
 * name in the app package, giving 0 for a blank key. Otherwise it draws a random image from a pool
 * shared by every instance. Each image is handed out once before the pool refills with all nine.
 * The pick is cached per instance, so later calls return the same image.
 */
package com.brivitra.patientengagement.homepage.itemfeed.webservice.items;

import android.content.Context;
import android.content.res.Resources;

import com.brivitra.patientengagement.core.session.ContextProvider;
import com.brivitra.patientengagement.core.session.SupportedFeature;
import com.brivitra.patientengagement.core.session.UserContext;
import com.brivitra.patientengagement.core.utilities.StringUtils;
import com.brivitra.patientengagement.homepage.R;

import java.util.ArrayList;
import java.util.List;
import java.util.Random;

public class ZeroStateFeedItem extends FeedItem{

    /**
     * Static, so all instances draw from one pool. Starts null and is filled lazily from
     * ZERO_STATE_DRAWABLES.
     */
    private static List<Integer> imageIdsRemaining;
    private static int[] ZERO_STATE_DRAWABLES =
            new int[]{R.drawable.healthfeed_zerostateboat,
                    R.drawable.healthfeed_zerostateglasses,
                    R.drawable.healthfeed_zerostatehelicopter,
                    R.drawable.healthfeed_zerostatehotairballoon,
                    R.drawable.healthfeed_zerostatekite,
                    R.drawable.healthfeed_zerostateplant,
                    R.drawable.healthfeed_zerostatestar,
                    R.drawable.healthfeed_zerostatesubmarine,
                    R.drawable.healthfeed_zerostatesun};

    private String _zeroStateIconKey;

    /**
     * 0 means no image has been picked yet. Only the random path sets it.
     */
    private int _zeroStateDrawableId = 0;



    public ZeroStateFeedItem(String zeroStateIconKey) {
        this._zeroStateIconKey = zeroStateIconKey;
    }

    public ZeroStateFeedItem() {
    }

    public int getDrawableId(Context context) {

        // Builds the context from the organization's first user, so an empty users list makes
        // get(0) throw.
        UserContext userContext = ContextProvider.getInstance().createUserContext(ContextProvider.getInstance().getOrganizationContext().getOrganization(), ContextProvider.getInstance().getOrganizationContext().getUsers().get(0));
        if(userContext.getOrganization().isFeatureAvailable(SupportedFeature.HP_REMOVE_FUN_ICONS)) {
            if (StringUtils.isBlank(getZeroStateIconKey())) {
                return 0;
            }
            Resources res = context.getResources();
            // getIdentifier returns 0 when no drawable has that name. This path never caches its
            // result.
            return res.getIdentifier(getZeroStateIconKey(), "drawable", context.getPackageName());
        }

        if (_zeroStateDrawableId == 0) {
            // Hand out each drawable once at random before starting over with the full set
            if(imageIdsRemaining == null || imageIdsRemaining.size() == 0) {
                imageIdsRemaining = new ArrayList<>();
                for(int drawable : ZERO_STATE_DRAWABLES) {
                    imageIdsRemaining.add(drawable);
                }
            }

            // Example: with 9 ids left, nextInt(9) gives 0..8 and that entry is taken. After nine
            // picks the list is empty and is refilled.
            int random = new Random().nextInt(imageIdsRemaining.size());
            _zeroStateDrawableId = imageIdsRemaining.get(random);
            // random is an int, so this removes by index, not by value.
            imageIdsRemaining.remove(random);
        }

        return _zeroStateDrawableId;
    }

    @Override
    public int getViewHolderLayoutId() {
        return R.layout.wp_hmp_feed_zero_state;
    }

    public String getZeroStateIconKey() {
        return this._zeroStateIconKey;
    }
}
