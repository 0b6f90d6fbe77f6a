/*
 * Presents a numeric keypad dialog that collects a fixed-length passcode and, once the length is
 * reached, asks the hosting authentication component to log in for the organization id given to
 * getInstance. Tint color and org id live in the fragment arguments and are reread on each use.
 * Results go to the IPasscodeListener. setOnPasscodeListener needs to be called before the last
 * digit is entered, because the result callbacks go straight to that listener. Each wrong entry
 * clears the field and shows the remaining attempt count; running out or cancelling closes the
 * dialog.
 */
package com.brivitra.patientengagement.authentication.login.fragments;

import android.app.Dialog;
import android.os.Bundle;
import android.os.Handler;
import android.text.InputType;
import android.view.LayoutInflater;
import android.view.View;
import android.view.accessibility.AccessibilityEvent;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.brivitra.patientengagement.authentication.IAuthenticationComponentHostingApplication;
import com.brivitra.patientengagement.authentication.R;

public class EnterPasscodeDialogFragment extends DialogFragment {
    private static final String ORG_ID_KEY = "orgIdKey";
    private static final String TINT_COLOR_KEY = "tintColorKey";
    /**
     * Digit buttons in order 0 to 9, used both to apply the tint color and to attach the shared
     * digit click handler.
     */
    private static final int[] BUTTON_IDS = {
            R.id.Passcode_Button0,
            R.id.Passcode_Button1,
            R.id.Passcode_Button2,
            R.id.Passcode_Button3,
            R.id.Passcode_Button4,
            R.id.Passcode_Button5,
            R.id.Passcode_Button6,
            R.id.Passcode_Button7,
            R.id.Passcode_Button8,
            R.id.Passcode_Button9
    };

    /**
     * Number of digits collected; reaching it submits the passcode automatically.
     */
    public static int PASSCODE_MAX_LENGTH = 4;

    private EditText _passcodeEntry;
    private TextView _promptTextView;
    private IPasscodeListener _listener;

    /**
     * Storing the tint and org id in the argument Bundle lets them survive fragment recreation,
     * which constructor fields would not.
     */
    public static EnterPasscodeDialogFragment getInstance(int tintColor, String orgId) {
        EnterPasscodeDialogFragment fragment = new EnterPasscodeDialogFragment();
        Bundle args = new Bundle();
        args.putInt(TINT_COLOR_KEY, tintColor);
        args.putString(ORG_ID_KEY, orgId);
        fragment.setArguments(args);
        return fragment;
    }

    private void bindView(View view) {
        RelativeLayout passcodeLayout = view.findViewById(R.id.Passcode_Layout);
        _promptTextView = view.findViewById(R.id.Passcode_Prompt);
        _promptTextView.setText(R.string.wp_login_passcode_prompt);

        _passcodeEntry = view.findViewById(R.id.Passcode_Text);
        ImageButton clearPasscodeButton = view.findViewById(R.id.Passcode_Button_Clear);
        clearPasscodeButton.setOnClickListener(view1 ->
                clearNumber()
        );

        setPasscodeColor(view, getTintColor());

        _promptTextView.setTextColor(getTintColor());
        _passcodeEntry.setTextColor(getTintColor());
        clearPasscodeButton.setColorFilter(getTintColor());
        _passcodeEntry.setTextColor(getTintColor());
        // Combining the text class with the password variation masks the entered digits on screen.
        _passcodeEntry.setInputType(InputType.TYPE_TEXT_VARIATION_PASSWORD | InputType.TYPE_CLASS_TEXT);

        // Every digit button shares enterNumber, which works out the digit from the tapped view's
        // id.
        for (int id : BUTTON_IDS) {
            passcodeLayout.findViewById(id).setOnClickListener(view1 ->
                    enterNumber(view1)
            );
        }
    }

    private int getTintColor() {
        // Relies on the arguments Bundle set by getInstance.
        return getArguments().getInt(TINT_COLOR_KEY);
    }

    private String getOrgId() {
        return getArguments().getString(ORG_ID_KEY);
    }

    private void setPasscodeColor(View view, int color) {
        view.findViewById(R.id.passcode_divider).setBackgroundColor(color);
        for (int buttonId : BUTTON_IDS) {
            View button = view.findViewById(buttonId);
            // Only views that are TextViews, Button included, get the tint color; any other view
            // type is left unchanged.
            if (button instanceof TextView) {
                ((TextView) button).setTextColor(color);
            } else if (button instanceof Button) {
                ((Button) button).setTextColor(color);
            }
        }
    }

    private void enterNumber(View view) {
        int viewId = view.getId();
        // Once the field is full, further taps are ignored until a digit is cleared.
        if (_passcodeEntry.getText().toString().length() >= PASSCODE_MAX_LENGTH) {
            return;
        }
        // An id that matches no digit button leaves this empty, so nothing is appended.
        String digit = "";
        if (viewId == R.id.Passcode_Button0) {
            digit = "0";
        } else if (viewId == R.id.Passcode_Button1) {
            digit = "1";
        } else if (viewId == R.id.Passcode_Button2) {
            digit = "2";
        } else if (viewId == R.id.Passcode_Button3) {
            digit = "3";
        } else if (viewId == R.id.Passcode_Button4) {
            digit = "4";
        } else if (viewId == R.id.Passcode_Button5) {
            digit = "5";
        } else if (viewId == R.id.Passcode_Button6) {
            digit = "6";
        } else if (viewId == R.id.Passcode_Button7) {
            digit = "7";
        } else if (viewId == R.id.Passcode_Button8) {
            digit = "8";
        } else if (viewId == R.id.Passcode_Button9) {
            digit = "9";
        }

        _passcodeEntry.append(digit);

        String enteredString = _passcodeEntry.getText().toString();
        // Submission fires exactly when the length hits the maximum; e.g. with "123" entered,
        // tapping 4 gives "1234" and calls onPasscodeEntered.
        if (enteredString.length() == PASSCODE_MAX_LENGTH) {
            onPasscodeEntered(enteredString);
        }
    }

    private void clearNumber() {
        String text = _passcodeEntry.getText().toString();
        //Clear button pressed
        if (text.length() != 0) {
            // Works like backspace, removing only the last digit; on an empty field nothing
            // happens.
            _passcodeEntry.setText(text.substring(0, text.length() - 1));
        }
    }

    private void clearPasscode() {
        // The wipe is posted 300 ms later on the current thread's looper, so the full entry stays
        // on screen briefly before it disappears.
        new Handler().postDelayed(() -> _passcodeEntry.setText(""), 300);
    }

    private void onPasscodeEntered(String passcode) {
        IAuthenticationComponentHostingApplication authComponent = IAuthenticationComponentHostingApplication.getInstance();
        // Without a hosting authentication component no login can be tried, so the dialog closes
        // without calling the listener.
        if (authComponent == null) {
            this.dismiss();
            return;
        }
        int retryCount = authComponent.tryPasscodeLogin(this.getContext(), passcode, getOrgId());
        // The return value drives the branches below: -1 means success, 0 means no attempts
        // remain, and a positive number is the count of attempts still left.
        if (retryCount == -1) {
            //success
            _listener.onPasscodeSuccess(authComponent.getDeviceTokenLoginUsername(getOrgId()), authComponent.getDeviceLoginToken(getOrgId()));
            this.dismiss();
        } else {
            // The entry is cleared after every failure, whether or not attempts remain.
            clearPasscode();
            if (retryCount == 0) {
                //No attempts left
                this.dismiss();
                _listener.onPasscodeOutOfAttempts();
            } else {
                // retryCount selects the plural form and is also the format argument; e.g. 2 picks
                // the plural text filled with "2".
                String prompt = getResources().getQuantityString(R.plurals.wp_login_wrong_passcode_attempts, retryCount, String.valueOf(retryCount));
                _promptTextView.setText(prompt);
                // The focus event together with the announcement makes screen readers speak the
                // updated prompt.
                _promptTextView.sendAccessibilityEvent(AccessibilityEvent.TYPE_VIEW_FOCUSED);
                _promptTextView.announceForAccessibility(prompt);
            }
        }
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        AlertDialog.Builder builder = new AlertDialog.Builder(requireActivity());
        LayoutInflater inflater = requireActivity().getLayoutInflater();
        // A null parent is passed because the dialog supplies the container once the view is given
        // to setView.
        View view = inflater.inflate(R.layout.wp_login_enter_passcode, null);
        bindView(view);
        // Cancel only cancels the dialog; neither listener method is called.
        builder.setView(view)
                .setNegativeButton(R.string.wp_generic_cancel, (dialogInterface, i) -> EnterPasscodeDialogFragment.this.getDialog().cancel());
        return builder.create();
    }

    public void setOnPasscodeListener(IPasscodeListener listener) {
        _listener = listener;
    }

    @Override
    public void show(FragmentManager manager, String tag) {
        FragmentTransaction ft = manager.beginTransaction();
        ft.add(this, tag);
        ft.commitAllowingStateLoss();
    }


    /**
     * Receives the login outcome; the second success argument carries the device login token.
     */
    public interface IPasscodeListener {
        void onPasscodeSuccess(String deviceTokenUsername, String deviceTokenPassword);

        void onPasscodeOutOfAttempts();
    }
}
