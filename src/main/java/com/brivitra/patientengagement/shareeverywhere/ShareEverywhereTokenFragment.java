/*
 * Shows a share token with instructions and a live countdown to its expiration, and reports expiry
 * or dismissal through a callback. newInstance packs the token, expiration, accessor name and
 * patient context into the argument Bundle. onCreate copies them into fields that are still null,
 * and onCreateView fills the layout from those fields. The countdown follows the visible
 * lifecycle: onResume builds a new one-second timer from the time left until expirationDate, and
 * onPause cancels it. Callbacks reach the caller only after setListener has been called; with no
 * listener, expiry and dismissal are ignored.
 */
package com.brivitra.patientengagement.shareeverywhere;

import android.graphics.Typeface;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;
import android.text.style.StyleSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.accessibility.AccessibilityEvent;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.brivitra.patientengagement.core.session.IPETheme;
import com.brivitra.patientengagement.core.session.PatientContext;
import com.brivitra.patientengagement.core.ui.buttons.ButtonTone;
import com.brivitra.patientengagement.core.ui.buttons.CoreButton;
import com.brivitra.patientengagement.core.utilities.StringUtils;

import java.util.Date;
import java.util.Locale;
import java.util.concurrent.TimeUnit;

public class ShareEverywhereTokenFragment extends Fragment {
    private PatientContext patientContext;
    private CoreButton dismissButton;
    /**
     * Receives the expiry and dismiss events; it stays null until setListener is called, and every
     * notifying path checks it for null first.
     */
    private ShareTokenCallback listener;
    private String shareToken;
    private String accessorName;
    private Date expirationDate;
    /**
     * Holds the running timer between startCountdown and stopCountdown; it is null whenever no
     * timer is running.
     */
    private CountDownTimer countDownTimer;

    /**
     * Both methods receive the token this fragment displays, so the caller can tell which token
     * expired or was dismissed.
     */
    public interface ShareTokenCallback {
        void onShareTokenExpired(String shareToken);
        void onShareTokenDismissed(String shareToken);
    }

    /**
     * Initializes the content of the text view in a span to bold and change the color of the text.
     */
    private SpannableStringBuilder buildInstructionsText() {
        String instructions = "";
        String topLevelDomain = "www.healthaccess.example";
        if (getContext() != null) {
            instructions = StringUtils.getStringEscaped(getContext(), R.string.wp_share_everywhere_active_token_instructions, accessorName, topLevelDomain);
        }
        SpannableStringBuilder instructionsStringBuilder = new SpannableStringBuilder(instructions);

        // Finds the domain inside the formatted text so that only that run is colored and bolded;
        // for example, a domain starting at index 30 with length 24 gives a span from 30 to 54.
        int start = instructions.indexOf(topLevelDomain);
        int end = start + topLevelDomain.length();

        int color = getContext().getResources().getColor(R.color.wp_share_everywhere_token_card_color);
        // INCLUSIVE_EXCLUSIVE means text inserted at the start of the run takes on the style,
        // while text added at its end does not.
        instructionsStringBuilder.setSpan(new ForegroundColorSpan(color), start, end, Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
        instructionsStringBuilder.setSpan(new StyleSpan(Typeface.BOLD), start, end, Spanned.SPAN_INCLUSIVE_EXCLUSIVE);

        return instructionsStringBuilder;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // attachToRoot is false because the fragment manager attaches the returned view itself.
        View view = inflater.inflate(R.layout.wp_sew2_token_fragment, container, false);

        // The branded background is applied only when an organization is present; otherwise the
        // layout's own background stays.
        if (null != patientContext.getOrganization()) {
            IPETheme theme = patientContext.getOrganization().getTheme();
            int backgroundColor = theme.getBrandedColor(getContext(), IPETheme.BrandedColor.BACKGROUND_COLOR);
            view.setBackgroundColor(backgroundColor);
        }

        TextView instructionsTv = view.findViewById(R.id.wp_share_everywhere_token_instructions);
        instructionsTv.setText(buildInstructionsText());

        TextView shareTokenTv = view.findViewById(R.id.wp_share_everywhere_share_token);
        shareTokenTv.setText(shareToken);

        dismissButton = view.findViewById(R.id.wp_share_everywhere_dismiss_token_button);
        dismissButton.setType(CoreButton.ButtonType.STANDARD);
        dismissButton.setTone(ButtonTone.NEGATIVE);
        // Dismissal only notifies the listener; the fragment does not remove itself.
        dismissButton.setOnClickListener(v -> onDismissClicked(v));

        return view;
    }

    @Override
    public void onPause() {
        super.onPause();
        // Cancelling here keeps the timer callbacks from updating the view while the fragment is
        // not in the foreground.
        stopCountdown();
    }

    @Override
    public void onResume() {
        super.onResume();
        // A fresh timer is built from the current time on each resume, so the displayed remaining
        // time reflects any time spent paused.
        startCountdown();
    }

    @Override
    public void onStart() {
        super.onStart();
        // The view exists by onStart because onCreateView has already returned it.
        final TextView titleTextView = getView().findViewById(R.id.wp_share_everywhere_token_title);
        // Posting the event defers it to a later pass of the main thread's message queue, after
        // the current setup work, so accessibility focus lands on the title.
        titleTextView.post(new Runnable() {
            @Override
            public void run() {
                titleTextView.sendAccessibilityEvent(AccessibilityEvent.TYPE_VIEW_FOCUSED);
            }
        });
    }

    private void onDismissClicked(View v) {
        notifyDismissed();
    }

    /**
     * Values go into the argument Bundle rather than into fields so the framework can restore them
     * when it recreates the fragment; the listener is not stored, so a recreated fragment has none
     * until setListener is called.
     */
    public static ShareEverywhereTokenFragment newInstance(String shareToken, Date expiration, String accessorName, PatientContext patientContext) {
        ShareEverywhereTokenFragment fragment = new ShareEverywhereTokenFragment();
        Bundle args = new Bundle();
        args.putString(ARG_SHARE_TOKEN, shareToken);
        args.putSerializable(ARG_EXPIRATION, expiration);
        args.putString(ARG_ACCESSOR_NAME, accessorName);
        args.putParcelable(ARG_PATIENT_CONTEXT, patientContext);
        fragment.setArguments(args);
        return fragment;
    }

    private void startCountdown() {
        Date now = new Date();
        // Milliseconds left until expiry; for example, an expiration 150000 ms after now gives
        // 150000, which is displayed as 2:30.
        long millisUntilFinished = expirationDate.getTime() - now.getTime();

        // Fills the label before the timer's first callback, so it is not blank at the start.
        displayTimeRemaining(millisUntilFinished);

        // Ticks once per second; onFinish runs once the whole interval has elapsed.
        countDownTimer = new CountDownTimer(millisUntilFinished, TimeUnit.SECONDS.toMillis(1)) {
            @Override
            public void onTick(long millisUntilFinished) {
                displayTimeRemaining(millisUntilFinished);
            }

            @Override
            public void onFinish() {
                // Expiry is reported only to a listener set at that moment; the fragment does not
                // change its own view.
                if (listener != null) {
                    listener.onShareTokenExpired(shareToken);
                }
            }
        };
        countDownTimer.start();
    }

    private void stopCountdown() {
        if (countDownTimer != null) {
            countDownTimer.cancel();
            // Clearing the field makes a repeated call do nothing.
            countDownTimer = null;
        }
    }

    private void displayTimeRemaining(long millisUntilFinished) {
        // Formats whole minutes and the leftover seconds padded to two digits; for example, 125000
        // ms gives minutes 2 and seconds 125 % 60 = 5, shown as 2:05. Locale.US keeps the digits
        // ASCII regardless of the device locale.
        String timeRemaining = getContext().getString(R.string.wp_share_everywhere_token_expiration, String.format(Locale.US, "%d:%02d",
                (int) TimeUnit.MILLISECONDS.toMinutes(millisUntilFinished),
                (int) (TimeUnit.MILLISECONDS.toSeconds(millisUntilFinished) % TimeUnit.MINUTES.toSeconds(1))));
        // The label is looked up again on every tick rather than cached.
        TextView expirationTextView = getView().findViewById(R.id.wp_share_everywhere_share_token_expiration);
        expirationTextView.setText(timeRemaining);
    }

    public void notifyDismissed() {
        if (listener != null) {
            listener.onShareTokenDismissed(shareToken);
        }
    }

    public void setListener(ShareTokenCallback listener) {
        this.listener = listener;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle args = getArguments();
        // Don't try to load data if args is null
        if (args == null) {
            return;
        }
        // Each field is filled from the arguments only while it is still null, so a value already
        // set on this instance is kept.
        if (shareToken == null) {
            shareToken = args.getString(ARG_SHARE_TOKEN);
        }
        if (expirationDate == null) {
            expirationDate = (Date) args.getSerializable(ARG_EXPIRATION);
        }
        if (accessorName == null) {
            accessorName = args.getString(ARG_ACCESSOR_NAME);
        }
        if (patientContext == null) {
            patientContext = args.getParcelable(ARG_PATIENT_CONTEXT);
        }
    }

    /**
     * Keys for the argument Bundle; newInstance writes them and onCreate reads them back, so both
     * places must use the same constant.
     */
    private static final String ARG_SHARE_TOKEN = ".shareeverywhere.ShareEverywhereTokenFragment#ARG_SHARE_TOKEN";
    private static final String ARG_EXPIRATION = ".shareeverywhere.ShareEverywhereTokenFragment#ARG_EXPIRATION";
    private static final String ARG_ACCESSOR_NAME = ".shareeverywhere.ShareEverywhereTokenFragment#ARG_ACCESSOR_NAME";
    private static final String ARG_PATIENT_CONTEXT = ".shareeverywhere.ShareEverywhereTokenFragment#ARG_PATIENT_CONTEXT";
}
