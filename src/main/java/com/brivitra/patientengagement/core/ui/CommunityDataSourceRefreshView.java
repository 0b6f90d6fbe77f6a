/*
 * A banner view fed by three calls. setupBanner stores the tap delegate, showDefaultBanner shows a
 * loading title naming no organization, and updateBanner turns a CommunityDataRefreshInfo into
 * loading, error or success text. Every visible change goes through the private show method, which
 * sets spinner, title and body together so nothing lingers from an earlier state. The other public
 * methods only forward to these, and the view starts blank because the constructor ends with
 * resetBanner.
 */
package com.brivitra.patientengagement.core.ui;

import android.content.Context;
import android.os.Parcel;
import android.os.Parcelable;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.brivitra.patientengagement.core.R;

/**
 * A banner telling how the refresh of information from other (linked) organizations is going:
 * still loading, done, or failed for some. Tapping it hands over to the delegate, which opens the
 * linked accounts.
 */
public class CommunityDataSourceRefreshView extends FrameLayout {

    /**
     * Told when the banner is tapped.
     */
    public interface IOnRefreshBannerTappedDelegate {
        void openCommunityUpdate();
    }

    public enum CommunityDataRefreshStatus {
        /** Some organizations are still being refreshed. */
        LOADING,
        /** An organization couldn't be refreshed. */
        ERROR,
        /** Every organization was refreshed. */
        SUCCESS
    }

    /**
     * The outcome of a refresh: how many organizations were updated, failed or are still being
     * updated, with the name of one of each.
     */
    public static class CommunityDataRefreshInfo implements Parcelable {
        private final int successCount;
        private final String successOrgName;
        private final int errorCount;
        private final String errorOrgName;
        private final int skippedCount;
        private final String skippedOrgName;
        private final boolean workflowUpdateEnabled;

        public CommunityDataRefreshInfo(int successCount, String successOrgName, int errorCount, String errorOrgName,
                                        int skippedCount, String skippedOrgName, boolean workflowUpdateEnabled) {
            this.successCount = successCount;
            this.successOrgName = successOrgName;
            this.errorCount = errorCount;
            this.errorOrgName = errorOrgName;
            this.skippedCount = skippedCount;
            this.skippedOrgName = skippedOrgName;
            this.workflowUpdateEnabled = workflowUpdateEnabled;
        }

        /**
         * Organizations still being updated make the refresh LOADING; otherwise any failure makes it
         * ERROR.
         */
        public CommunityDataRefreshStatus getStatus() {
            // Skipped organizations outrank errors: 2 errors with 1 skipped still give LOADING.
            // Only zero skipped and zero errors give SUCCESS, whatever successCount is, so all
            // zeros also read as SUCCESS.
            if (skippedCount > 0) {
                return CommunityDataRefreshStatus.LOADING;
            }
            return errorCount > 0 ? CommunityDataRefreshStatus.ERROR : CommunityDataRefreshStatus.SUCCESS;
        }

        /**
         * Reads fields in the same order writeToParcel writes them; reordering either side
         * scrambles the values.
         */
        protected CommunityDataRefreshInfo(Parcel in) {
            successCount = in.readInt();
            successOrgName = in.readString();
            errorCount = in.readInt();
            errorOrgName = in.readString();
            skippedCount = in.readInt();
            skippedOrgName = in.readString();
            // The boolean travels as an int, so any nonzero value reads back as true.
            workflowUpdateEnabled = in.readInt() != 0;
        }

        @Override
        public void writeToParcel(Parcel dest, int flags) {
            dest.writeInt(successCount);
            dest.writeString(successOrgName);
            dest.writeInt(errorCount);
            dest.writeString(errorOrgName);
            dest.writeInt(skippedCount);
            dest.writeString(skippedOrgName);
            dest.writeInt(workflowUpdateEnabled ? 1 : 0);
        }

        @Override
        public int describeContents() {
            return 0;
        }

        public static final Creator<CommunityDataRefreshInfo> CREATOR = new Creator<CommunityDataRefreshInfo>() {
            @Override
            public CommunityDataRefreshInfo createFromParcel(Parcel in) {
                return new CommunityDataRefreshInfo(in);
            }

            @Override
            public CommunityDataRefreshInfo[] newArray(int size) {
                return new CommunityDataRefreshInfo[size];
            }
        };
    }

    /**
     * Found once in the constructor from the inflated layout; only show changes them afterwards.
     */
    private final View progress;
    private final TextView titleView;
    private final TextView bodyView;
    /**
     * Null until setupBanner is called, so a tap before that does nothing.
     */
    private IOnRefreshBannerTappedDelegate delegate;

    public CommunityDataSourceRefreshView(Context context) {
        this(context, null);
    }

    public CommunityDataSourceRefreshView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        // Inflating with this view as root attaches the layout's views under this FrameLayout, so
        // the lookups below find them.
        inflate(context, R.layout.wp_community_datasource_refresh, this);
        progress = findViewById(R.id.wp_community_refresh_progress);
        titleView = findViewById(R.id.wp_community_refresh_title);
        bodyView = findViewById(R.id.wp_community_refresh_body);
        // The listener reads delegate at tap time, so a later setupBanner takes effect without
        // registering again.
        setOnClickListener(v -> {
            if (delegate != null) {
                delegate.openCommunityUpdate();
            }
        });
        // Must run after the three views are found, since show dereferences all of them.
        resetBanner();
    }

    public void setupBanner(@NonNull IOnRefreshBannerTappedDelegate delegate) {
        this.delegate = delegate;
    }

    public boolean isBannerSetUp() {
        return delegate != null;
    }

    public boolean isBannerSetup() {
        return isBannerSetUp();
    }

    /**
     * Shows that the information is being refreshed, before any organization has reported.
     */
    public void showDefaultBanner() {
        show(true, getContext().getString(R.string.wp_community_update_banner_loading_title_no_org_names), null);
    }

    public void startRefresh() {
        showDefaultBanner();
    }

    public void startRefreshing() {
        showDefaultBanner();
    }

    /**
     * Shows how the refresh went.
     */
    public void updateBanner(@NonNull CommunityDataRefreshInfo info) {
        Context context = getContext();
        // Reads the private fields of info directly, which Java allows because
        // CommunityDataRefreshInfo is nested in this class.
        switch (info.getStatus()) {
            case LOADING:
                // Only LOADING keeps the spinner and has no body; ERROR and SUCCESS stop the
                // spinner and add a body line.
                show(true, context.getString(R.string.wp_community_update_banner_loading_title, info.skippedOrgName), null);
                break;
            case ERROR:
                show(false, context.getString(R.string.wp_community_update_banner_error_title, info.errorOrgName),
                        context.getString(R.string.wp_community_update_banner_error_body));
                break;
            case SUCCESS:
                show(false, context.getString(R.string.wp_community_update_banner_standard_title, info.successOrgName),
                        context.getString(R.string.wp_community_update_banner_standard_body));
                break;
        }
    }

    public void setRefreshInfo(@NonNull CommunityDataRefreshInfo info) {
        updateBanner(info);
    }

    public void showRefreshInfo(@NonNull CommunityDataRefreshInfo info) {
        updateBanner(info);
    }

    /**
     * Clears what the banner showed, for the next refresh.
     */
    public void resetBanner() {
        // Null title and body empty both texts and hide the body and spinner; the title view stays
        // visible but blank.
        show(false, null, null);
    }

    public void resetRefreshState() {
        resetBanner();
    }

    private void show(boolean loading, @Nullable String title, @Nullable String body) {
        progress.setVisibility(loading ? VISIBLE : GONE);
        titleView.setText(title);
        bodyView.setText(body);
        // Visibility follows null, not emptiness, so an empty string still shows an empty body
        // line.
        bodyView.setVisibility(body == null ? GONE : VISIBLE);
    }
}
