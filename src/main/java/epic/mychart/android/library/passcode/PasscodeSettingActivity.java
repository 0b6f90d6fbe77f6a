/*
 * An activity in which the user picks a four-digit passcode on an on-screen keypad and types it
 * twice to confirm. The launch intent supplies the setting type, the account password and an
 * onboarding flag; these are read in onCreate before the base class runs, and onInitialize then
 * wires the keypad and applies colors. When the two entries match, UPDATE stores the passcode
 * locally and finishes with RESULT_OK. NEW registers the device with the server and, on success,
 * creates a key pair and stores the username, passcode and token. Any other type finishes without
 * a result. A mismatch or a registration failure restarts entry from the first passcode.
 */
package epic.mychart.android.library.passcode;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.text.InputType;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.coordinatorlayout.widget.CoordinatorLayout;

import com.brivitra.patientengagement.core.session.ContextProvider;
import com.brivitra.patientengagement.core.session.IPETheme;
import com.brivitra.patientengagement.core.utilities.AccessibilityUtil;

import epic.mychart.android.library.R;
import epic.mychart.android.library.accountsettings.AddDeviceResponse;
import epic.mychart.android.library.accountsettings.DeviceRegistrationUtil;
import epic.mychart.android.library.customactivities.TitledMyChartActivity;
import epic.mychart.android.library.customobjects.ServerResponse;
import epic.mychart.android.library.utilities.KeyStoreCrypto;
import epic.mychart.android.library.utilities.Session;
import epic.mychart.android.library.utilities.TextUtils2;
import epic.mychart.android.library.utilities.ThisDevice;
import epic.mychart.android.library.utilities.XmlUtil;

import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;
import java.util.Optional;

public class PasscodeSettingActivity extends TitledMyChartActivity
{
    /**
     * Maps keypad button ids to the digit each appends. The same key set decides which buttons get
     * digit handlers and which get the themed text color.
     */
    private static final Map<Integer, String> buttonDigitMap = new HashMap<Integer, String>() {{
        put(R.id.Passcode_Button0,"0");
        put(R.id.Passcode_Button1,"1");
        put(R.id.Passcode_Button2,"2");
        put(R.id.Passcode_Button3,"3");
        put(R.id.Passcode_Button4,"4");
        put(R.id.Passcode_Button5,"5");
        put(R.id.Passcode_Button6,"6");
        put(R.id.Passcode_Button7,"7");
        put(R.id.Passcode_Button8,"8");
        put(R.id.Passcode_Button9,"9");
    }};

    /**
     * Pairs each type with an integer code. The intent carries the enum itself as a serializable
     * extra, not the code.
     */
    public enum PasscodeSettingType {
        UNKNOWN(0),
        UPDATE(1),
        NEW(2);

        private final int type;

        PasscodeSettingType(int type) {
            this.type = type;
        }

        public static PasscodeSettingType getValue(int type) {
            // Returns the first constant with a matching code, or UNKNOWN when none matches. For
            // example, getValue(2) gives NEW and getValue(7) gives UNKNOWN.
            return Arrays.stream(PasscodeSettingType.values())
                    .filter(item -> item.type == type)
                    .findFirst()
                    .orElse(UNKNOWN);
        }

        public int getType() {
            return type;
        }
    }


    /**
     * Holds the first complete four-digit entry until the confirmation entry is compared with it.
     * It is null while the first entry is being typed.
     */
    private String firstPasscode;
    private View loadingContainer;
    private RelativeLayout passcodeLayout;
    private TextView promptText;
    private ImageButton clearButton;
    private EditText passcodeText;
    /**
     * The account password from the launch intent, sent with device registration.
     * createOnboardingIntent puts no password extra.
     */
    private String password;
    /**
     * Null when the intent lacks the extra; setupForSettingType then takes the same branch as
     * UNKNOWN.
     */
    private PasscodeSettingType settingType;
    /**
     * Set when the passcode is chosen while onboarding, where the screen has no title bar.
     */
    private boolean isOnboarding;

    @Override
    protected boolean hasCustomTitleBar()
    {
        // During onboarding, both the custom title bar and the toolbar are turned off.
        return !isOnboarding;
    }

    @Override
    protected boolean shouldSetupToolbar()
    {
        return !isOnboarding;
    }

    @Override
    protected int getLayoutResId()
    {
        return R.layout.wp_act_passcode_set;
    }

    @Override
    protected boolean hasRequiredData()
    {
        // This screen keeps no loaded content or retained state, so these hooks return false or
        // null, or do nothing. The views are set up in onInitialize.
        return false;
    }

    @Override
    protected boolean isContentReady()
    {
        return false;
    }

    @Override
    protected void onSaveContent(Bundle savedInstanceState)
    {

    }

    @Override
    protected void onRestoreContent(Bundle savedInstanceState)
    {

    }

    @Override
    protected void onNoContent()
    {

    }

    @Override
    protected void onContentReady()
    {

    }

    @Override
    protected boolean onRetainedState(Object retainedState)
    {
        return false;
    }

    @Override
    protected Object getRetainedState()
    {
        return null;
    }


    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        // The extras are read before super.onCreate, so isOnboarding and the other fields are
        // already set while the base class is being created.
        Optional.ofNullable(getIntent()).ifPresent(intent -> readIntentExtras(intent));
        super.onCreate(savedInstanceState);
    }

    @Override
    protected void onInitialize()
    {
        // Initialize the Content View
        LayoutInflater inflater = getLayoutInflater();
        CoordinatorLayout contentRoot = (CoordinatorLayout)findViewById(R.id.Passcode_Setting_Root);

        // Inflate loading dialog
        // inflate(…, root) returns the root; the loading view is the child just added to it
        inflater.inflate(R.layout.wp_loading_dialog, contentRoot);
        loadingContainer = contentRoot.getChildAt(contentRoot.getChildCount() - 1);
        // Hidden until device registration starts.
        loadingContainer.setVisibility(View.GONE);

        // Get the dial pad container
        passcodeLayout = (RelativeLayout)findViewById(R.id.Passcode_Layout);
        promptText = (TextView)findViewById(R.id.Passcode_Prompt);
        promptText.setText(R.string.wp_passcode_set_description);
        setTitle(getString(R.string.wp_set_passcode_title));

        passcodeText = (EditText)findViewById(R.id.Passcode_Text);
        clearButton = (ImageButton)findViewById(R.id.Passcode_Button_Clear);
        clearButton.setOnClickListener(v -> onClearClicked(v));

        // White background and black text are the defaults. They are always used during
        // onboarding, and also when no theme is set.
        int backgroundColor = Color.WHITE;
        int foregroundColor = Color.BLACK;
        IPETheme currentTheme;
        if (!isOnboarding && (currentTheme = ContextProvider.getCurrentTheme()) != null)
        {
            backgroundColor = currentTheme.getBrandedColor(this, IPETheme.BrandedColor.BACKGROUND_COLOR);
            foregroundColor = currentTheme.getBrandedColor(this, IPETheme.BrandedColor.TINT_COLOR);
        }
        contentRoot.setBackgroundColor(backgroundColor);
        applyTextColor(foregroundColor);
        passcodeText.setTextColor(foregroundColor);

        // The password variation masks the digits shown in the field.
        passcodeText.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);

        // Only direct Button children of the keypad layout whose ids are in buttonDigitMap get
        // digit handlers; other buttons are left alone here.
        for(int idx = 0 ; idx < passcodeLayout.getChildCount() ; idx++) {
            View element = passcodeLayout.getChildAt(idx);
            if (element instanceof Button) {
                Button button = (Button)element;
                if (buttonDigitMap.containsKey(button.getId())) {
                       button.setOnClickListener(view1 -> onKeypadDigitClicked(view1));
                }
            }
        }
    }

    private void onKeypadDigitClicked(View view) {
        String passcodeString = passcodeText.getText().toString();
        // Entry is capped at four digits. Taps beyond that are ignored, including during the 300
        // ms before a scheduled clear.
        if (passcodeString.length() >= 4) {
            return;
        }

        int keyId = view.getId();
        // An id that is not in the map appends nothing.
        passcodeText.append(buttonDigitMap.getOrDefault(keyId, ""));

        passcodeString = passcodeText.getText().toString();
        // On the fourth digit, the first pass stores the entry and asks for it again, and the
        // second pass compares the two. For example, 1234 then 1234 goes to setupForSettingType.
        // 1234 then 1243 clears firstPasscode, shows the mismatch prompt, and the user starts
        // over.
        if (passcodeString.length() == 4) {
            if (firstPasscode == null) {
                firstPasscode = passcodeString;
                schedulePasscodeReset();
                promptText.setText(R.string.wp_passcode_reenter);
                AccessibilityUtil.announceResource(this, R.string.wp_passcode_reenter);
            } else if (firstPasscode.equals(passcodeString)) {
                setupForSettingType();
            } else {
                resetFirstPasscode();
                promptText.setText(R.string.wp_passcode_unmatch);
                AccessibilityUtil.announceResource(this, R.string.wp_passcode_unmatch);
            }
        } else if (firstPasscode == null && passcodeString.length() == 1) {
            promptText.setText(R.string.wp_passcode_set_description);
        }
    }

    private void onClearClicked(View view) {
        deleteLastDigit();
    }

    private void deleteLastDigit() {
        String passcodeString = passcodeText.getText().toString();
        // Clearing an empty field does nothing.
        if (passcodeString.length() == 0) {
            return;
        }
        passcodeText.setText(passcodeString.substring(0, passcodeString.length() - 1));
    }

    private void clearPasscodeText() {
        passcodeText.setText("");
    }

    private void schedulePasscodeReset() {
        // The field empties 300 ms later on the thread that created the Handler, so the fourth
        // digit stays visible until then.
        new Handler().postDelayed(() -> clearPasscodeText(), 300);
    }

    private void readIntentExtras(Intent intent)
    {
        // The password is read from getIntent() while the other extras come from the parameter.
        // onCreate passes getIntent(), so both read the same intent.
        password = getIntent().getStringExtra("PasscodeSettingActivity#PASSWORD");
        // The cast gives null when the extra is absent.
        settingType = (PasscodeSettingType)intent.getSerializableExtra("PasscodeSettingActivity#PASSCODE_SETTING_TYPE");
        // Defaults to false when the extra is absent.
        isOnboarding = intent.getBooleanExtra("PostLoginMyChartActivity#isOnboarding", false);
    }

    /**
     * Create an intent to start this activity.
     */
    public static Intent createIntent(Context context, PasscodeSettingType type, String userPassword) {
        // The setting type is stored as a serialized enum and read back by readIntentExtras under
        // the same key.
        Intent intent = new Intent(context, PasscodeSettingActivity.class);
        intent.putExtra("PasscodeSettingActivity#PASSCODE_SETTING_TYPE", type);
        intent.putExtra("PasscodeSettingActivity#PASSWORD", userPassword);
        return intent;
    }

    /**
     * Create an intent to start this activity for on-boarding usage.
     */
    public static Intent createOnboardingIntent(Context context, boolean isOnboarding) {
        Intent intent = new Intent(context, PasscodeSettingActivity.class);
        // The onboarding flag is stored under the key that readIntentExtras reads.
        intent.putExtra("PasscodeSettingActivity#PASSCODE_SETTING_TYPE", PasscodeSettingType.NEW);
        intent.putExtra("PostLoginMyChartActivity#isOnboarding", isOnboarding);
        return intent;
    }

    private void setupForSettingType() {
        // UPDATE saves only on the device and finishes with RESULT_OK. NEW hides the keypad, shows
        // the loading view and calls the server. Any other value, including null, finishes without
        // setting a result.
        if (settingType == PasscodeSettingType.UPDATE) {
            ThisDevice.setPasscode(this, firstPasscode);
            finishActivity(true);
        } else if (settingType == PasscodeSettingType.NEW) {
            passcodeLayout.setVisibility(View.GONE);
            loadingContainer.setVisibility(View.VISIBLE);
            registerDevice();
        } else {
            finishActivity(false);
        }
    }

    @Override
    protected boolean isPatientAccessMode() {
        return true;
    }

    private void showAddPasscodeFailed() {
        // Brings the keypad back, shows the error, and restarts from the first entry; the field
        // clears after the delay.
        passcodeLayout.setVisibility(View.VISIBLE);
        loadingContainer.setVisibility(View.GONE);

        showMessage(R.string.wp_addpasscode_failed);
        resetFirstPasscode();
    }

    private void finishActivity(boolean success) {
        if (success) {
            // When success is false, no result is set, so the caller gets Android's default
            // RESULT_CANCELED.
            setResult(RESULT_OK);
        }
        finish();
    }

    /**
     * Clears the first passcode and schedules clearing the entered text.
     */
    private void resetFirstPasscode() {
        firstPasscode = null;
        schedulePasscodeReset();
    }

    private void registerDevice() {
        // Registration is asynchronous. onAdded receives the XML reply, and onAddError hands a
        // server error to onDeviceLoadFailed. The username, passcode and token are saved only
        // after a success status and a created key pair.
        DeviceRegistrationUtil.addDevice(Session.getPatientUsername(), password, ThisDevice.getDevice(), new DeviceRegistrationUtil.AddDeviceListener() {
            @Override
            public void onAdded(String xmlResult) {
                // An empty result restores the keypad and shows the failure message.
                if (!TextUtils2.isEmpty(xmlResult)) {
                    // The reply is parsed as a single AddDeviceResponse element before its status
                    // is checked.
                    AddDeviceResponse addDeviceResponse = XmlUtil.parseSingle(xmlResult, "AddDeviceResponse", AddDeviceResponse.class);
                    if (addDeviceResponse.getStatus() == AddDeviceResponse.Status.ADD_DEVICE_SUCCEEDED) {
                        try {
                            // If creating the key pair or any save throws, the failure path runs.
                            // Values stored before the exception stay stored.
                            KeyStoreCrypto.createKeyPair("MyChart_TokenKey", false);
                            ThisDevice.setUsername(Session.getPatientUsername());
                            ThisDevice.setPasscode(PasscodeSettingActivity.this, firstPasscode);
                            ThisDevice.setToken(addDeviceResponse.getAuthenticationToken());
                            finishActivity(true);
                        } catch (Exception ex) {
                            showAddPasscodeFailed();
                        }
                    } else {
                        // Any status other than ADD_DEVICE_SUCCEEDED is treated as a failure.
                        showAddPasscodeFailed();
                    }
                } else {
                    showAddPasscodeFailed();
                }
            }

            @Override
            public void onAddError(ServerResponse response) {
                PasscodeSettingActivity.this.onDeviceLoadFailed(response, true);
            }
        });
    }

    /**
     * Applies one color to the prompt, the field, the clear, fingerprint and keyboard icons, the
     * divider and all ten digit keys.
     */
    private void applyTextColor(int textColor) {
        promptText.setTextColor(textColor);
        passcodeText.setTextColor(textColor);
        clearButton.setColorFilter(textColor);
        View divider = findViewById(R.id.passcode_divider);
        divider.setBackgroundColor(textColor);

        ((ImageButton)findViewById(R.id.Passcode_Button_FingerPrint)).setColorFilter(textColor);
        ((ImageButton)findViewById(R.id.Passcode_Button_Keyboard)).setColorFilter(textColor);
        // Each digit key is looked up by id, so every id in buttonDigitMap must exist in this
        // layout.
        buttonDigitMap.keySet().forEach(key -> setKeyTextColor(textColor, key));
    }

    private void setKeyTextColor(int textColor, Integer key) {
        Button keyButton = (Button)findViewById(key);
        keyButton.setTextColor(textColor);
    }
}
