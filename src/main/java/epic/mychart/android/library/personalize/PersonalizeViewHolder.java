/*
 * Shows one person's personal preferences in a list row and writes the user's edits back to that
 * preferences object. The row covers name, access notices, photo or generated avatar, nickname and
 * color choice. The constructor finds the views, gathers the color picker's ImageButton children
 * and wires the click listeners once, while bind fills the row for a given preferences object.
 * Because the handlers read preferencesRef and listenerRef, setListener and bind must run before
 * any click or text change reaches them. Color clicks and nickname edits change the preferences
 * directly, refresh the row where needed and notify the listener, while photo and shortcut clicks
 * only hand the preferences to the listener.
 */
package epic.mychart.android.library.personalize;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.PorterDuff;
import android.text.Editable;
import android.text.InputFilter;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.content.res.AppCompatResources;
import androidx.core.graphics.drawable.RoundedBitmapDrawable;
import androidx.core.graphics.drawable.RoundedBitmapDrawableFactory;
import androidx.recyclerview.widget.RecyclerView;

import com.brivitra.patientengagement.core.component.ComponentAPIKey;
import com.brivitra.patientengagement.core.component.ComponentAPIProvider;
import com.brivitra.patientengagement.core.component.ComponentAccessResult;
import com.brivitra.patientengagement.core.component.IHomePageComponentAPI;
import com.brivitra.patientengagement.core.session.ContextProvider;
import com.brivitra.patientengagement.core.session.IPEPatient;
import com.brivitra.patientengagement.core.session.IPEPerson;
import com.brivitra.patientengagement.core.session.PatientContext;
import com.brivitra.patientengagement.core.session.UserContext;
import com.brivitra.patientengagement.core.ui.buttons.CoreButton;
import com.brivitra.patientengagement.core.utilities.CharacterSetInputFilter;
import com.brivitra.patientengagement.core.utilities.StringUtils;
import com.brivitra.patientengagement.core.utilities.UiUtil;

import epic.mychart.android.library.R;
import epic.mychart.android.library.customobjects.MyChartManager;
import epic.mychart.android.library.general.AccessStatus;
import epic.mychart.android.library.general.PatientAccess;
import epic.mychart.android.library.prelogin.WebServer;
import epic.mychart.android.library.utilities.Session;
import epic.mychart.android.library.utilities.TextViewUtil;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

/**
 * ViewHolder class for handling the layout of a personal preferences view.
 */
public class PersonalizeViewHolder extends RecyclerView.ViewHolder {

    private final TextView nameTextView;
    private final LinearLayout expirationContainer;
    private final TextView expirationMessageTextView;
    private final TextView refusalMessageTextView;
    private final ImageView photoImageView;
    private final CoreButton photoButton;
    private final TextView nicknameTextView;
    private final EditText nicknameEditText;
    private final TextView colorTextView;
    private final LinearLayout colorPickerView;
    /**
     * Holds the picker's ImageButton children in child order, so a 1-based color position maps to
     * index position minus one; it stays null when no web server existed at construction.
     */
    private List colorButtons;
    private final CoreButton changeShortcutsButton;
    /**
     * Kept so bind can detach the previous watcher before changing the text, which stops a rebind
     * from saving the new person's nickname through the old watcher.
     */
    private TextWatcher nicknameWatcher;

    /**
     * Weak references, so this row does not keep the bound preferences or the listener alive;
     * updatePhoto and updatePhotoButtonText return early if the preferences are gone.
     */
    private WeakReference preferencesRef;
    private WeakReference listenerRef;

    PersonalizeViewHolder(Context context, View view) {
        super(view);

        nameTextView = view.findViewById(R.id.wp_name_text_view);
        expirationContainer = view.findViewById(R.id.wp_expiration_message_container);
        expirationMessageTextView = view.findViewById(R.id.wp_expiration_message_text_view);
        refusalMessageTextView = view.findViewById(R.id.wp_refusal_message_text_view);
        photoImageView = view.findViewById(R.id.wp_photo_image_view);
        photoButton = view.findViewById(R.id.wp_photo_button);
        nicknameTextView = view.findViewById(R.id.wp_nickname_text_view);
        nicknameEditText = view.findViewById(R.id.wp_nickname_edit_text);
        colorTextView = view.findViewById(R.id.wp_color_text_view);
        colorPickerView = view.findViewById(R.id.wp_color_picker_view);
        changeShortcutsButton = view.findViewById(R.id.wp_change_shortcuts_button);

        setLabels();
        applyExpirationColor(context);
        populateColorPicker(context);
        setClickListeners(context);
        // Nicknames are limited to the characters CharacterSetInputFilter accepts and to at most
        // 20 characters; longer pasted text is cut by the length filter.
        nicknameEditText.setFilters(new InputFilter[]{new CharacterSetInputFilter(context), new InputFilter.LengthFilter(20)});

        // Hidden until bind decides whether the home page component allows shortcut editing for
        // this user.
        changeShortcutsButton.setVisibility(View.GONE);
    }

    //region Setup

    /**
     * Sets labels for all places that support it.
     */
    private void setLabels() {
        nicknameTextView.setText(R.string.wp_personalize_nickname_label);
        colorTextView.setText(R.string.wp_personalize_color_label);
    }

    private void applyExpirationColor(Context context) {
        // The error text color is applied only when a user context, its organization and that
        // organization's theme all exist; otherwise the layout's own color stays.
        if (ContextProvider.getInstance().getUserContext() == null ||
                ContextProvider.getInstance().getUserContext().getOrganization() == null) {
            return;
        }

        if (ContextProvider.getInstance().getUserContext().getOrganization().getTheme() == null) {
            return;
        }

        expirationMessageTextView.setTextColor(context.getColor(R.color.wp_ErrorTextColor));
    }

    /**
     * Creates the appropriate color buttons for the color picker.
     *
     * @param context The context used to resolve the colors and labels.
     */
    private void populateColorPicker(final Context context) {
        // Without a web server colorButtons stays null; setClickListeners then skips the color
        // buttons.
        if (Session.getWebServer() == null) {
            return;
        }

        // Add the buttons to the list.
        colorButtons = new ArrayList<>();
        View childView;
        // Only ImageButton children count as color buttons, so other views inside the picker are
        // skipped.
        int numButtons = colorPickerView.getChildCount();
        for (int i = 0; i < numButtons; i++) {
            childView = colorPickerView.getChildAt(i);
            if (childView instanceof ImageButton) {
                ImageButton colorButton = (ImageButton) childView;
                colorButtons.add(colorButton);
            }
        }

        // Set the color of the buttons.
        int numColors = colorButtons.size();
        for (Object colorButtonObject : colorButtons) {
            ImageButton colorButton = (ImageButton) colorButtonObject;
            // Each button's tag holds its color position as a decimal string, which also selects
            // the branded color; a tag that is not a number throws NumberFormatException here.
            int colorIndex = Integer.parseInt((String) colorButton.getTag());
            int color = Session.getWebServer().getBrandingConfig().getColor(context, colorIndex);
            // mutate gives this button its own drawable state, so tinting one button does not
            // recolor the others that share the same background resource.
            colorButton.getBackground().mutate().setColorFilter(color, PorterDuff.Mode.SRC_IN);
            // For example, a button tagged "3" in a picker of 8 buttons gets a description built
            // from "3" and "8".
            colorButton.setContentDescription(context.getString(R.string.wp_personalize_color_accessibility_label,
                    String.valueOf(colorIndex), String.valueOf(numColors)));
        }
    }

    /**
     * Sets all of the button click listeners.
     *
     * @param context The context to return from a click event.
     */
    private void setClickListeners(final Context context) {
        photoButton.setOnClickListener((view) -> onPhotoClick(view));

        changeShortcutsButton.setOnClickListener((view) -> onShortcutsClick(view));

        // One listener is shared by all color buttons; the clicked view's tag tells it which color
        // was chosen.
        View.OnClickListener onColorClickListener = (view) -> onColorClick(context, view);

        // Apply the color onClickListener.
        if (colorButtons == null) {
            return;
        }
        for (Object colorButtonObject : colorButtons) {
            ImageButton colorButton = (ImageButton) colorButtonObject;
            colorButton.setOnClickListener(onColorClickListener);
        }
    }

    /**
     * Sets the onTextChange for the nicknameEditText. Saves nickname when a change occurs.
     */
    private void addNicknameWatcher() {
        nicknameWatcher = new TextWatcher() {
            @Override
            public void afterTextChanged(Editable textEntered) {
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Runs on every keystroke, so each partial nickname is saved and the listener is
                // notified each time.
                String textEntered = s.toString();
                updateNickname(PersonalizeViewHolder.this, textEntered);
            }
        };
        nicknameEditText.addTextChangedListener(nicknameWatcher);
    }

    //endregion

    //region Updates

    /**
     * Sets the photo of the person.
     *
     * @param context The app context.
     */
    private void updatePhoto(Context context) {
        PersonalPreferences prefs = (PersonalPreferences) preferencesRef.get();
        if (prefs == null) {
            return;
        }

        Bitmap photo;
        // When no stored photo exists, an avatar of 150 dp is drawn from the nickname and the
        // chosen color, so it changes whenever either of them changes.
        if (prefs.getPhoto(context) != null) {
            photo = prefs.getPhoto(context);
        } else {
            String text = prefs.getNickname();
            int size = (int) UiUtil.dpToPx(context, 150);
            photo = UiUtil.createAvatarBitmap(context, null, prefs.getColor(context), text, size);
        }

        // The bitmap is cropped to a circle for display; the stored photo itself is not changed.
        RoundedBitmapDrawable roundedPhoto = RoundedBitmapDrawableFactory.create(context.getResources(), photo);
        roundedPhoto.setCircular(true);
        photoImageView.setImageDrawable(roundedPhoto);
    }

    private void updatePhotoButtonText() {
        PersonalPreferences prefs = (PersonalPreferences) preferencesRef.get();
        if (prefs == null) {
            return;
        }

        // The button reads as "edit" only when a photo is set; any other photo status offers
        // "add".
        if (prefs.getPhotoStatus() == PersonalPhotoStatus.PHOTO_SET) {
            photoButton.setText(R.string.wp_personalize_edit_photo_button);
        } else {
            photoButton.setText(R.string.wp_personalize_add_photo_button);
        }
    }

    /**
     * Static entry point used by the anonymous TextWatcher to reach this holder's saveNickname.
     */
    static void updateNickname(PersonalizeViewHolder viewHolder, String text) {
        viewHolder.saveNickname(text);
    }

    private void updateSelectedColor(Context context) {
        WebServer server = Session.getWebServer();
        if (server == null) {
            return;
        }

        // Turns the preference's color back into its 1-based picker position; all buttons are then
        // cleared before at most one is marked, so no stale checkmark remains from an earlier
        // bind.
        int colorIndex = server.getBrandingConfig()
                .getColorPosition(context, ((PersonalPreferences)preferencesRef.get()).getColor(context));
        for (Object colorButtonObject : colorButtons) {
            ImageButton colorButton = (ImageButton) colorButtonObject;
            colorButton.setSelected(false);
            colorButton.setImageDrawable(null);
        }

        // A position of 0 or below marks no button; for example, position 3 selects and checks the
        // third ImageButton in colorButtons.
        if (colorIndex > 0) {
            ImageButton selectedButton = (ImageButton) colorButtons.get(colorIndex - 1);
            selectedButton.setSelected(true);
            selectedButton.setImageDrawable(AppCompatResources.getDrawable(context, R.drawable.wp_checkmark));
        }
    }

    //endregion

    //region Reactions

    /**
     * Saves the color selected by the user and updates the UI.
     *
     * @param context       The context to return from a click event.
     * @param colorPosition The selected color position.
     */
    private void saveColor(Context context, int colorPosition) {
        ((PersonalPreferences) preferencesRef.get()).setColorIndex(colorPosition);
        // The checkmark is redrawn before the photo, and the photo refresh matters when it is a
        // generated avatar because that uses the new color.
        updateSelectedColor(context);
        updatePhoto(context);

        // The listener is told through onPreferencesCleared after a color change; it is skipped
        // when the listener has been collected.
        PreferencesListener listener = (PreferencesListener) listenerRef.get();
        if (listener != null) {
            listener.onPreferencesCleared();
        }
    }

    /**
     * Saves the nickname entered by the user.
     *
     * @param nickname The nickname to save.
     */
    private void saveNickname(String nickname) {
        ((PersonalPreferences) preferencesRef.get()).setNickname(nickname);

        // Same listener call as after a color change, made after every saved nickname edit.
        PreferencesListener listener = (PreferencesListener) listenerRef.get();
        if (listener != null) {
            listener.onPreferencesCleared();
        }
    }

    private void onPhotoClick(View view) {
        PreferencesListener listener = (PreferencesListener) listenerRef.get();
        if (listener != null) {
            // The photo button passes the bound preferences to the listener's
            // onPreferencesChanged; nothing changes in this row.
            listener.onPreferencesChanged((PersonalPreferences) preferencesRef.get());
        }
    }

    private void onShortcutsClick(View view) {
        PreferencesListener listener = (PreferencesListener) listenerRef.get();
        if (listener != null) {
            // The shortcuts button passes the bound preferences to the listener's
            // onPreferencesLoaded.
            listener.onPreferencesLoaded((PersonalPreferences) preferencesRef.get());
        }
    }

    private void onColorClick(Context context, View view) {
        // The position comes from the clicked button's tag, the same value populateColorPicker
        // used to choose its color.
        saveColor(context, Integer.parseInt((String) view.getTag()));
    }

    //endregion

    //region Helper Methods

    private String getExpirationMessage(Context context, IPEPerson person) {
        // Returns a message only for a PatientAccess whose status is EXPIRING_SOON and whose
        // expiration text is not blank; any other case returns null so bind hides the notice.
        if (!(person instanceof PatientAccess)) {
            return null;
        }
        PatientAccess patientAccess = (PatientAccess) person;
        if (patientAccess.getAccessStatus() != AccessStatus.EXPIRING_SOON) {
            return null;
        }
        if (StringUtils.isNullOrWhiteSpace(patientAccess.getExpirationText(context))) {
            return null;
        }

        return context.getString(R.string.wp_personalize_access_expiration_message,
                patientAccess.getExpirationText(context));
    }

    private String getRefusalMessage(Context context, IPEPerson person) {
        if (!(person instanceof PatientAccess)) {
            return null;
        }
        PatientAccess patientAccess = (PatientAccess) person;
        // Requires both the refusal flag and at least one refusal entry before a message is built.
        if (!patientAccess.hasRefusal()) {
            return null;
        }
        if (patientAccess.getRefusals().size() == 0) {
            return null;
        }

        return context.getString(R.string.wp_personalize_refusal_message,
                TextViewUtil.getRefusalText(context, patientAccess));
    }

    //endregion

    //region Public Methods

    void setListener(PreferencesListener listener) {
        // Wrapped weakly, so whoever owns the listener must keep it referenced for callbacks to
        // arrive.
        listenerRef = new WeakReference(listener);
    }

    void bind(Context context, PersonalPreferences prefs, UserContext userContext) {
        // Replaces any earlier binding, because holders are reused for different rows; every view
        // below is set in both branches so no text from a previous person remains.
        preferencesRef = new WeakReference(prefs);
        nameTextView.setText(prefs.getPerson().getFullname());
        nameTextView.setContentDescription(context.getString(R.string.wp_personalize_name_accessibility_label, prefs.getPerson().getFullname()));

        String expirationMessage = getExpirationMessage(context, prefs.getPerson());
        if (expirationMessage != null) {
            expirationMessageTextView.setText(expirationMessage);
            expirationContainer.setVisibility(View.VISIBLE);
        } else {
            expirationMessageTextView.setText("");
            expirationContainer.setVisibility(View.GONE);
        }

        String refusalMessage = getRefusalMessage(context, prefs.getPerson());
        if (refusalMessage != null) {
            refusalMessageTextView.setText(refusalMessage);
            refusalMessageTextView.setVisibility(View.VISIBLE);
        } else {
            refusalMessageTextView.setText("");
            refusalMessageTextView.setVisibility(View.GONE);
        }

        updatePhoto(context);

        // The photo button is shown only when the PHOTOUPLOAD feature is available for the current
        // session patient, not for the person bound here.
        if (Session.isFeatureAvailable("PHOTOUPLOAD", Session.getCurrentPatient())) {
            photoButton.setVisibility(View.VISIBLE);
            updatePhotoButtonText();
        } else {
            photoButton.setVisibility(View.GONE);
        }

        String nickname = prefs.getNickname();
        String fullName = prefs.getPerson().getFullname();
        if (nicknameWatcher != null) {
            nicknameEditText.removeTextChangedListener(nicknameWatcher);
        }
        // A missing nickname, or one equal to the full name, shows an empty field with the full
        // name as hint; for example, nickname "Sam Lee" with full name "Sam Lee" leaves the field
        // blank.
        if (nickname == null || nickname.equals(fullName)) {
            nicknameEditText.setText("");
        } else {
            nicknameEditText.setText(prefs.getNickname());
        }
        nicknameEditText.setHint(prefs.getPerson().getFullname());
        // Each bind replaces the previous watcher, and setText above runs before it so the initial
        // text is not saved back as an edit.
        addNicknameWatcher();

        updateSelectedColor(context);

        IHomePageComponentAPI homeComponentAPI = ComponentAPIProvider.getInstance()
                .getComponentAPI(ComponentAPIKey.HomePage, IHomePageComponentAPI.class);
        WebServer server = Session.getWebServer();
        // The shortcuts button shows only when the home page component exists, a web server
        // exists, the user has access, and the app is either not self-submitted or the server
        // supports shortcut editing.
        if (homeComponentAPI != null &&  server != null &&
                homeComponentAPI.getAccessResult(userContext) == ComponentAccessResult.ACCESS_ALLOWED &&
                (!MyChartManager.isSelfSubmittedApp() || server.supportsShortcutEditing())) {
            changeShortcutsButton.setVisibility(View.VISIBLE);
            IPEPerson person = prefs.getPerson();
            // A patient context is only available when the person is a patient
            PatientContext context2 = null;
            if (person instanceof IPEPatient) {
                // The organization and user come from the userContext passed to bind, not from the
                // session.
                context2 = ContextProvider.getInstance().getPatientContext(userContext.getOrganization(), userContext.getUser(), (IPEPatient) person);
            }
            changeShortcutsButton.setText(homeComponentAPI.getChangeShortcutsTitle(context2, context));
        } else {
            changeShortcutsButton.setVisibility(View.GONE);
        }
    }

    //endregion
}
