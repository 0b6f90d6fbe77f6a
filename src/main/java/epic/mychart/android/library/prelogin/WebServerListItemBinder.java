/*
 * Fills a web server list row with its banner, names, accessibility descriptions and edit
 * controls, and caches the row's subviews in a holder stored as the view's tag. bindView gets the
 * holder, then either shows a banner already stored on the item or starts an asynchronous load. It
 * then sets text and visibility from the shared editMode and selectedOrgId state, which callers
 * change through the setters. Every bind overwrites the holder's orgId with the item's image
 * handle. The load callback compares against that value to tell whether the row still shows the
 * same server before it applies a bitmap.
 */
package epic.mychart.android.library.prelogin;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.brivitra.patientengagement.core.utilities.StringUtils;

import epic.mychart.android.library.R;
import epic.mychart.android.library.customobjects.MyChartManager;
import epic.mychart.android.library.customobjects.ServerResponse;
import epic.mychart.android.library.utilities.CustomAsyncTask;
import epic.mychart.android.library.utilities.WebServerBannerCallback;

public class WebServerListItemBinder {

    /**
     * Org id of the row being dragged; bindView hides the row whose item has this id.
     */
    private String selectedOrgId = "";
    private boolean editMode;


    /**
     * Per-row cache of the looked-up subviews, stored as the row view's tag so the findViewById
     * calls happen once per view; orgId holds the bound item's image handle.
     */
    private static class WebServerListItemViewHolder {
        String orgId;
        ImageView bannerImage;
        TextView organizationNameView;
        TextView titleView;
        View loadingView;
        View deleteButton;
        View dragHandle;
    }

    /**
     * Shows the spinner and fetches the server's banner asynchronously at the banner dimension's
     * height. A fetched bitmap is also stored on the WebServer, so later binds can skip the load.
     */
    protected void loadBanner(View view, final View loadingView, final ImageView bannerImage, WebServer webServer) {
        loadingView.setVisibility(View.VISIBLE);

        WebServerBannerCallback imageLoader = new WebServerBannerCallback(view, webServer) {
            @Override
            public void onResponse(Object response) {
                Bitmap bitmap = (Bitmap)response;
                applyBitmap(bitmap);
            }

            @Override
            public void onError(ServerResponse error) {
                applyBitmap(null);
            }

            public void applyBitmap(Bitmap bitmap) {
                if (bitmap != null) {
                    webServer.setBanner(bitmap);

                    // Apply loaded banner image if user hasn't recycled view yet
                    WebServerListItemViewHolder cachedHolder = (WebServerListItemViewHolder) view.getTag();
                    // The row may have been recycled for another server while the load ran, so the
                    // bitmap is shown only if the holder still carries this server's image handle.
                    if (cachedHolder != null && !StringUtils.isBlank(cachedHolder.orgId) &&
                            cachedHolder.orgId.equals(webServer.getImageHandle())) {
                        showBanner(loadingView, bannerImage, bitmap);
                        return;
                    }
                }
                // Otherwise clear view, unless it was recycled for another item, whose banner it shows
                WebServerListItemViewHolder holder = (WebServerListItemViewHolder) view.getTag();
                if (holder == null || StringUtils.equalsNullSafe(holder.orgId, webServer.getImageHandle())) {
                    resetBannerForView(WebServerListItemBinder.this, loadingView, bannerImage);
                }
            }
        };

        // load banner
        Context context = view.getContext();
        int height = context.getResources().getDimensionPixelSize(R.dimen.wp_server_banner_image_height);
        new CustomAsyncTask(imageLoader).loadImage(webServer.getImageHandle(), -1, height);
    }


    private boolean isEditMode() {
        return editMode;
    }

    /**
     * Uses INVISIBLE rather than GONE, so the row keeps the space for its banner.
     */
    private void resetBannerState(View loadingView, ImageView image) {
        image.setVisibility(View.INVISIBLE);
        loadingView.setVisibility(View.GONE);
    }

    /**
     * Counterpart of showBanner: hides the image and shows the spinner while a load is pending.
     */
    public void showLoading(WebServerListItemViewHolder holder) {
        holder.bannerImage.setVisibility(View.INVISIBLE);
        holder.loadingView.setVisibility(View.VISIBLE);
    }

    protected void showBanner(View loadingView, ImageView bannerImage, Bitmap bitmap) {
        bannerImage.setImageBitmap(bitmap);
        bannerImage.setVisibility(View.VISIBLE);
        loadingView.setVisibility(View.GONE);
    }


    private static void resetBannerForView(WebServerListItemBinder itemBinder, View loadingView, ImageView bannerImage) {
        itemBinder.resetBannerState(loadingView, bannerImage);
    }


    public void setSelectedOrgId(String orgId) {
        selectedOrgId = orgId;
    }

    public void setEditMode(boolean isOn) {
        editMode = isOn;
    }

    public void bindView(int position, View view, WebServer item) {
        WebServerListItemViewHolder holder = getViewHolder(view, item);
        // Position 0 is locked when the app is branded, or when it is not branded but the custom
        // server type is CUSTOM_SERVER_WEBSERVER. For example, in a branded app position 0 gives
        // allowMove false and position 3 gives true.
        boolean allowMove = !((MyChartManager.isBrandedApp() && position == 0) ||
                (!MyChartManager.isBrandedApp() &&
                        WebServer.getCustomServerType() == WebServer.CustomServerType.CUSTOM_SERVER_WEBSERVER &&
                        position == 0));

        // A banner already stored on the item is reused, which avoids a new load for a row the
        // user scrolls back to.
        if (item.getBanner() != null) {
            showBanner(holder.loadingView, holder.bannerImage, item.getBanner());
        }
        else {
            showLoading(holder);
            loadBanner(view, holder.loadingView, holder.bannerImage, item);
        }

        holder.titleView.setText(item.getMyChartBrandName());
        holder.organizationNameView.setText(item.getOrganizationName());

        Context context = view.getContext();
        view.setContentDescription(context.getString(R.string.wp_webservers_organizationcelldescription,
                item.getOrganizationName(), item.getMyChartBrandName()));
        holder.deleteButton.setContentDescription(context.getString(
                R.string.wp_prelogin_delete_organization_accessibility_text, item.getMyChartBrandName()));

        // Locked rows and every row outside edit mode hide the delete button and drag handle;
        // INVISIBLE keeps the row's layout stable.
        holder.deleteButton.setVisibility(isEditMode() && allowMove ? View.VISIBLE : View.INVISIBLE);
        holder.dragHandle.setVisibility(isEditMode() && allowMove ? View.VISIBLE : View.INVISIBLE);

        // Outside edit mode every row is enabled; in edit mode only the locked row is disabled.
        if (isEditMode() && !allowMove) {
            view.setEnabled(false);
        } else {
            view.setEnabled(true);
        }

        // Hides the row of the org set by setSelectedOrgId; the row reappears once selectedOrgId
        // changes and the row is bound again.
        view.setVisibility(item.getOrgId().equals(selectedOrgId) ?
                View.INVISIBLE : View.VISIBLE);
    }

    private WebServerListItemViewHolder getViewHolder(View view, WebServer item) {
        WebServerListItemViewHolder holder = (WebServerListItemViewHolder) view.getTag();

        // Rebind view if not previously cached
        if (holder == null) {
            holder = new WebServerListItemViewHolder();
            holder.bannerImage = (ImageView) view.findViewById(R.id.ListItem_Banner);
            holder.deleteButton = view.findViewById(R.id.WebServerListItem_Delete);
            holder.dragHandle = view.findViewById(R.id.ListItem_Draggable);
            holder.loadingView = view.findViewById(R.id.WebServerListItem_Loading);
            holder.organizationNameView = (TextView) view.findViewById(R.id.WebServerListItem_Name);
            holder.titleView = (TextView) view.findViewById(R.id.ListItem_Title);
            view.setTag(holder);
        }

        // Set on every bind, even when the holder is reused, so it always names the item last
        // bound to this view; the banner callback relies on this to detect recycled rows.
        holder.orgId = item.getImageHandle();
        return holder;
    }
}
