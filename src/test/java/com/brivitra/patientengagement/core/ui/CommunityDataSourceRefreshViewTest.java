/*
 * Covers how a community data refresh is summed up and shown. CommunityDataRefreshInfo derives its
 * status from its counts, and CommunityDataSourceRefreshView turns that info into a banner. The
 * second test sends the info through a Parcel, then checks the title, the progress view and
 * setupBanner's click callback.
 */
package com.brivitra.patientengagement.core.ui;

import static org.junit.Assert.assertEquals;

import android.os.Parcel;
import android.view.View;
import android.widget.TextView;

import com.brivitra.patientengagement.core.R;
import com.brivitra.patientengagement.core.ui.CommunityDataSourceRefreshView.CommunityDataRefreshInfo;
import com.brivitra.patientengagement.core.ui.CommunityDataSourceRefreshView.CommunityDataRefreshStatus;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class CommunityDataSourceRefreshViewTest {

    @Test
    public void aRefreshIsLoadingWhileOrganizationsAreSkippedThenFailsOnAnyError() {
        // Only the later counts differ between these cases. With the third count at 1 the status
        // is LOADING. With it at 0 and the second still 1, it is ERROR. With both at 0, it is
        // SUCCESS.
        assertEquals(CommunityDataRefreshStatus.LOADING, new CommunityDataRefreshInfo(2, "A", 1, "B", 1, "C", false).getStatus());
        assertEquals(CommunityDataRefreshStatus.ERROR, new CommunityDataRefreshInfo(2, "A", 1, "B", 0, null, false).getStatus());
        assertEquals(CommunityDataRefreshStatus.SUCCESS, new CommunityDataRefreshInfo(2, "A", 0, null, 0, null, false).getStatus());
    }

    @Test
    public void theBannerShowsTheOutcomeCarriedByTheBroadcast() {
        // The info travels in a broadcast, so it goes through a parcel first.
        Parcel parcel = Parcel.obtain();
        new CommunityDataRefreshInfo(1, "Mayo", 1, "Stanford", 0, null, true).writeToParcel(parcel, 0);
        // The read position is rewound to the start so that createFromParcel reads what was
        // written rather than starting after it.
        parcel.setDataPosition(0);
        CommunityDataRefreshInfo info = CommunityDataRefreshInfo.CREATOR.createFromParcel(parcel);
        parcel.recycle();

        CommunityDataSourceRefreshView banner = new CommunityDataSourceRefreshView(RuntimeEnvironment.getApplication());
        int[] taps = {0};
        banner.setupBanner(() -> taps[0]++);
        banner.showRefreshInfo(info);
        banner.performClick();

        TextView title = banner.findViewById(R.id.wp_community_refresh_title);
        // The title names the organization given with the nonzero second count. With no third
        // count, the progress view is expected to be GONE.
        assertEquals("We couldn't update information from Stanford.", title.getText().toString());
        assertEquals(View.GONE, banner.findViewById(R.id.wp_community_refresh_progress).getVisibility());
        assertEquals(1, taps[0]);
    }
}
