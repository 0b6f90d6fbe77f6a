/*
 * Shows a title-less popup that hosts a single welcome fragment, handing it the patient context
 * and now-info carried as intent extras. Callers build the launch intent with createIntent, and
 * onCreate reads the extras back and adds the fragment only on a fresh start. The activity
 * finishes with result 1 when the fragment reports a dismissal through the listener callback, or
 * with result 2 on back, and it plays a slide-out exit animation whenever it is finishing.
 */
package com.brivitra.patientengagement.mychartnow.activities;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.Window;

import androidx.activity.OnBackPressedCallback;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.brivitra.patientengagement.core.session.PatientContext;
import com.brivitra.patientengagement.mychartnow.R;
import com.brivitra.patientengagement.mychartnow.fragments.MyChartNowWelcomeFragment;
import com.brivitra.patientengagement.mychartnow.models.NowInfo;

public class MyChartNowWelcomePopupActivity extends FragmentActivity implements MyChartNowWelcomeFragment.WelcomeListener {
    private static final String KEY_PATIENT_CONTEXT = ".mychartnow.activities.MyChartNowWelcomePopupActivity.KEY_PATIENT_CONTEXT";
    private static final String KEY_NOW_INFO = ".mychartnow.activities.MyChartNowWelcomePopupActivity.KEY_NOW_INFO";

    /**
     * Returns null when the activity was started without this extra, and that null is passed on to
     * the fragment unchanged.
     */
    private NowInfo getNowInfo() {
        if (getIntent() != null && getIntent().hasExtra(KEY_NOW_INFO)) {
            return getIntent().getParcelableExtra(KEY_NOW_INFO);
        }
        return null;
    }

    private PatientContext getPatientContext() {
        if (getIntent() != null && getIntent().hasExtra(KEY_PATIENT_CONTEXT)) {
            return getIntent().getParcelableExtra(KEY_PATIENT_CONTEXT);
        }

        return null;
    }

    /**
     * Both values are stored as parcelable extras, so a null argument becomes a present but null
     * extra and is read back as null.
     */
    public static Intent createIntent(Context context, PatientContext patientContext, NowInfo nowInfo) {
        Intent intent = new Intent(context, MyChartNowWelcomePopupActivity.class);
        intent.putExtra(KEY_PATIENT_CONTEXT, patientContext);
        intent.putExtra(KEY_NOW_INFO, nowInfo);
        return intent;
    }

    private OnBackPressedCallback backPressedCallback = new OnBackPressedCallback(true) {
        @Override
        public void handleOnBackPressed() {
            // Result 2: closed with the back button
            setResult(2);
            finish();
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // This must run before setContentView, because Android rejects window features requested
        // after content has been added.
        requestWindowFeature(Window.FEATURE_NO_TITLE);

        setContentView(R.layout.wp_mychart_now_welcome_activity);

        FragmentManager fm = getSupportFragmentManager();
        if (fm == null) {
            return;
        }

        FragmentTransaction transaction = fm.beginTransaction();
        if (transaction == null) {
            return;
        }

        // After recreation the fragment manager restores the welcome fragment itself, so adding it
        // again would put a second copy in the holder.
        if (savedInstanceState == null) {
            Fragment welcomeFragment = MyChartNowWelcomeFragment.newInstance(getPatientContext(), getNowInfo());
            transaction.add(R.id.welcome_fragment_holder, welcomeFragment);
            transaction.commit();
        }

        getOnBackPressedDispatcher().addCallback(backPressedCallback);
    }

    @Override
    protected void onPause() {
        super.onPause();
        if (this.isFinishing()) {
            // The zero enter animation leaves the screen underneath static, so only the popup
            // slides out.
            overridePendingTransition(0, R.anim.slide_out);
        }
    }

    @Override
    public void onWelcomeDismissed() {
        // Result 1: dismissed from the welcome fragment
        setResult(1);
        finish();
    }
}
