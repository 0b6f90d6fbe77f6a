/*
 * Lets the user personalize each patient they can access by setting a nickname, an avatar photo
 * and a status color. onCreateView builds one card per PatientAccess into container, and later
 * code finds a card with container.getChildAt(patient index), so list order and patient indices
 * must agree. Edits are only recorded locally, in the per-index arrays and the three changed-index
 * sets, until saveChanges sends one PatientPersonalizer request per change and finishIfAllSaved
 * counts the replies. Picking a photo runs through a chain of activity results (camera or gallery,
 * then crop), handing file locations along through AppPreferences and externalFiles. All of this
 * state is written to the saved-instance bundle and restored in onCreate, and the host activity
 * must implement PersonalizeListener.
 */
package epic.mychart.android.library.personalize;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Parcelable;
import android.provider.MediaStore;
import android.text.Editable;
import android.text.InputFilter;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.OvershootInterpolator;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.Nullable;
import androidx.cardview.widget.CardView;

import com.brivitra.patientengagement.core.images.IImageLoaderListener;
import com.brivitra.patientengagement.core.session.ContextProvider;
import com.brivitra.patientengagement.core.session.IPETheme;
import com.brivitra.patientengagement.core.session.UserContext;
import com.brivitra.patientengagement.core.ui.SmartGridLayout;
import com.brivitra.patientengagement.core.utilities.CharacterSetInputFilter;
import com.brivitra.patientengagement.core.utilities.StringUtils;
import com.brivitra.patientengagement.core.utilities.UiUtil;
import com.brivitra.patientengagement.core.utilities.file.FileChooserType;
import com.brivitra.patientengagement.core.utilities.file.FileUtil;

import epic.mychart.android.library.R;
import epic.mychart.android.library.custominterfaces.LoadListener;
import epic.mychart.android.library.customobjects.AttachmentSource;
import epic.mychart.android.library.customobjects.AvatarDrawable;
import epic.mychart.android.library.customobjects.StoredFile;
import epic.mychart.android.library.dialogs.LoadingDialogBuilder;
import epic.mychart.android.library.fragments.HostedFragment;
import epic.mychart.android.library.fragments.RetainedDialogFragment;
import epic.mychart.android.library.general.AccessStatus;
import epic.mychart.android.library.general.PatientAccess;
import epic.mychart.android.library.messages.Attachment;
import epic.mychart.android.library.utilities.ActivityUtil;
import epic.mychart.android.library.utilities.AppPreferences;
import epic.mychart.android.library.utilities.DeviceUtil;
import epic.mychart.android.library.utilities.IntentFactory;
import epic.mychart.android.library.utilities.Session;
import epic.mychart.android.library.utilities.TextUtils2;
import epic.mychart.android.library.utilities.TextViewUtil;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * A fragment for allowing the user to manage their icon preferences.
 */
public class PersonalizeFragment2 extends HostedFragment implements View.OnClickListener, DialogInterface.OnClickListener, FileUtil.FileChooserTypeSelectionListener
{
    /**
     * Indices of patients whose nickname was edited. Together with changedImages and
     * changedColors, these sets decide which requests saveChanges sends and what hasUnsavedChanges
     * reports. Because they are sets, several edits of the same kind to one patient count once.
     */
    private final Set<Integer> changedNicknames = new HashSet<>(Session.getPatientAccessCount());
    private final Set<Integer> changedImages = new HashSet<>(Session.getPatientAccessCount());
    private final Set<Integer> changedColors = new HashSet<>(Session.getPatientAccessCount());
    /**
     * True when the photo dialog was showing at the last state save, so onStart can show it again
     * after recreation.
     */
    private boolean dialogAdded = false;
    /**
     * Same as dialogAdded, but for the progress dialog shown during a save.
     */
    private boolean progressAdded = false;
    /**
     * Set when the save button of the unsaved-changes prompt is pressed, and carried across
     * recreation in the bundle.
     */
    private boolean finishAfterSave = false;
    /**
     * Set by any failing save callback and cleared at the start of each saveChanges, so one
     * failure turns the whole batch into the error path in finishIfAllSaved.
     */
    private boolean saveFailed = false;
    /**
     * Maps the content URI string of each temporary image file (camera output or gallery copy) to
     * its StoredFile. Request 1 uses it to find the camera file again, and it is passed to the
     * crop intent factory.
     */
    private HashMap<String, StoredFile> externalFiles = new HashMap<>();
    /**
     * Counts save callbacks that have reported back in the current save. It is compared against
     * pendingSaveCount to detect the last one.
     */
    private final AtomicInteger completedSaveCount = new AtomicInteger();
    private PersonalizeListener listener;
    private PatientAccess selectedPatient;
    private ArrayList<PatientAccess> patientAccessList;
    /**
     * Indexed by patient index. Uri.EMPTY is stored when the user deletes a photo, so it marks a
     * deletion and is not the same as null.
     */
    private Uri newImages[]; //Null if no new image was chosen. Must use PatientAccess#getPhoto to get correct image
    private LinearLayout container;
    /**
     * View ids for each patient's nickname field, indexed by patient index. Zero means no id has
     * been generated yet.
     */
    private int[] nicknameIds;
    /**
     * For each patient index, the position of the chosen color in the color array from
     * ActivityUtil.getColorArray.
     */
    private int[] colorIndices;
    /**
     * Total requests sent by the current save. It is the sum of the three set sizes, so one
     * patient with two kinds of change counts twice.
     */
    private int pendingSaveCount;
    private String takePhotoLabel;
    private String choosePhotoLabel;
    private String deletePhotoLabel;
    private RetainedDialogFragment photoDialog;
    private RetainedDialogFragment progressFragment;
    /**
     * Whether the take-photo option is offered. Computed in restoreState from the device having a
     * camera and being able to take photos.
     */
    boolean hasCamera;
    /**
     * Whether the patient in selectedPatient currently has a photo, new or stored. It decides
     * whether the delete option appears in the dialog.
     */
    boolean hasCustomPhoto;

    /**
     * Creates the fragment with an empty argument bundle and a retained instance, so the same
     * object and its fields live through configuration changes.
     */
    public static PersonalizeFragment2 newInstance()
    {
        PersonalizeFragment2 fragment = new PersonalizeFragment2();
        Bundle args = new Bundle();
        fragment.setArguments(args);
        fragment.setRetainInstance(true);
        return fragment;
    }

    /**
     * The host must implement PersonalizeListener. Any other context fails at once with
     * IllegalArgumentException instead of failing later when a save completes.
     */
    @Override
    public void onAttach(Context context)
    {
        super.onAttach(context);
        if (!(context instanceof PersonalizeListener))
        {
            throw new IllegalArgumentException(context.toString() + " must implement " +
                    PersonalizeListener.class.getName());
        }
        listener = (PersonalizeListener) context;
    }

    /**
     * restoreState must run here, before onCreateView, because building the cards reads
     * patientAccessList, newImages, nicknameIds and colorIndices. dialogAdded is reset first and
     * is only set back to true from a saved bundle.
     */
    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setHasOptionsMenu(true);
        dialogAdded = false;
        restoreState(savedInstanceState);
    }

    /**
     * The inflated menu holds the save item handled in onOptionsItemSelected, and its icons are
     * tinted to match the current theme.
     */
    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater)
    {
        inflater.inflate(R.menu.wp_personalize, menu);
        IPETheme theme = ContextProvider.getCurrentTheme();
        UiUtil.tintMenuIcons(getContext(), menu, theme);
        super.onCreateOptionsMenu(menu, inflater);
    }

    /**
     * Inflates the page, applies the branded background color when a theme is set, then adds one
     * card per patient in patientAccessList order.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container,
                             @Nullable Bundle savedInstanceState)
    {
        View view = inflater.inflate(R.layout.wp_legacy_personalize_fragment, container, false);

        this.container = (LinearLayout) view.findViewById(R.id.wp_fragment_personalize_container);
        IPETheme theme = ContextProvider.getCurrentTheme();
        if (theme != null)
        {
            view.findViewById(R.id.wp_fragment_personalize_root).setBackgroundColor(
                    theme.getBrandedColor(getContext(), IPETheme.BrandedColor.BACKGROUND_COLOR));
        }
        for (PatientAccess pt : patientAccessList)
        {
            addPatientItem(this.container, inflater, pt);
        }
        return view;
    }

    /**
     * Clearing the listener means a save that completes after detach skips the onSaveRequested
     * callback in finishIfAllSaved.
     */
    @Override
    public void onDetach()
    {
        super.onDetach();
        this.listener = null;
    }

    /**
     * The save menu item starts saveChanges. Other items go to the superclass.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item)
    {
        if (item.getItemId() == R.id.wp_menu_personalize_save)
        {
            saveChanges();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * Handles the three steps of photo picking. Request 1 is the camera, request 2 is the gallery,
     * and request 3 is the crop tool. Any result other than RESULT_OK is ignored. Requests 1 and 2
     * both end in cropAndSetImage with the chosen file, and request 3 applies the cropped output
     * to the selected patient.
     */
    @Override
    public void onPostLoginActivityResult(int requestCode, int resultCode, Intent data)
    {
        super.onPostLoginActivityResult(requestCode, resultCode, data);
        if (resultCode != Activity.RESULT_OK)
        {
            return;
        }
        StoredFile savedFile;
        switch (requestCode)
        {
            case 1: // photo taken with the camera
            case 2: // photo chosen from the device
                // Both image sources go through temporary external files, so without external
                // storage the flow stops here with a toast.
                if (!DeviceUtil.isExternalStorageAvailable())
                {
                    Toast.makeText(getContext(), R.string.wp_generic_toast_extstoragenotavailable,
                            Toast.LENGTH_SHORT).show();
                    return;
                }

                // A gallery pick is copied into a new temporary StoredFile and registered in
                // externalFiles under its content URI string, like camera files are.
                if (requestCode == 2)
                {
                    Uri imageUri = data.getData();
                    savedFile = StoredFile.createFromUri(getContext(),
                            FileUtil.FileType.MYCHART_EXTERNAL_TEMPORARY, imageUri);
                    if (savedFile != null && savedFile.exists())
                    {
                        externalFiles.put(savedFile.getContentUri(getContext()).toString(), savedFile);
                    }
                }
                else
                {
                    // The camera wrote to the file whose URI string onUserChoseType saved under
                    // this preference key. The key is removed once read, and with no saved
                    // location no file is used.
                    String savedLocation =
                            AppPreferences.getString("usericonlocation", "");
                    if (!TextUtils2.isNullOrEmpty(savedLocation))
                    {
                        savedFile = externalFiles.get(savedLocation);
                        AppPreferences.remove("usericonlocation");
                    }
                    else
                    {
                        savedFile = null;
                    }
                }
                // Cropping continues only when a file was found and still exists. Otherwise the
                // result is dropped without a message.
                if (savedFile != null && savedFile.exists())
                {
                    AttachmentSource attachmentSource = new AttachmentSource(getContext(), savedFile);
                    attachmentSource.setAttachmentType(Attachment.AttachmentType.IMAGE);
                    // With no local file path, the image is first copied to a local temporary
                    // file, and cropping starts from the copy's success callback. A copy failure
                    // shows a toast and leaves the patient's image unchanged.
                    if (TextUtils2.isNullOrEmpty(attachmentSource.getFilePath()))
                    {
                        DeviceUtil.copyAttachmentToLocal(getActivity(), attachmentSource, FileUtil.FileType.MYCHART_EXTERNAL_TEMPORARY, new LoadListener()
                        {
                            @Override
                            public void onSuccess(AttachmentSource attachmentSource)
                            {
                                cropAndSetImage(attachmentSource);
                            }

                            @Override
                            public void onFailure(IOException e)
                            {
                                Toast.makeText(PersonalizeFragment2.this.getContext(), R.string.wp_main_toast_couldntretrieveimage,
                                        Toast.LENGTH_SHORT).show();
                            }

                            @Override
                            public void onComplete(AttachmentSource attachmentSource)
                            {

                            }
                        });
                    }
                    else
                    {
                        cropAndSetImage(attachmentSource);
                    }

                }
                break;
            case 3: // cropped image
                // cropAndSetImage saved the crop output URI under this key when it launched the
                // crop. The key is removed after the image is applied.
                Uri imagePath = Uri.parse(AppPreferences.getString("croppedusericonlocation", ""));
                setPatientImage(imagePath);
                AppPreferences.remove("croppedusericonlocation");
                break;
        }
    }


    /**
     * Forwards permission results to FileUtil with the current user context. When no user context
     * can be built, the result is dropped.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults)
    {
        UserContext uc = ContextProvider.get().getUserContext(Session.getServer(), Session.getAuthenticateResponse());
        if (uc != null)
        {
            FileUtil.onRequestPermissionsResultForFragment(requestCode, permissions, grantResults, this, uc);
        }
    }

    /**
     * Saves everything restoreState reads back. The dialog flags come from isAdded at this moment,
     * and the index sets are copied into ArrayLists because a Bundle stores integer lists, not
     * sets.
     */
    @Override
    public void onSaveInstanceState(Bundle outState)
    {
        super.onSaveInstanceState(outState);
        outState.putBoolean(".springboard.LegacyPersonalizeFragment#_isDialogAdded", (photoDialog != null && photoDialog.isAdded()));
        outState.putBoolean(".springboard.LegacyPersonalizeFragment#_isProgressAdded", (progressFragment != null && progressFragment.isAdded()));
        outState.putParcelable(".springboard.LegacyPersonalizeFragment#_selectedPt", selectedPatient);
        outState.putIntegerArrayList(".springboard.LegacyPersonalizeFragment#_ptNdxChangedColor", new ArrayList<>(changedColors));
        outState.putIntegerArrayList(".springboard.LegacyPersonalizeFragment#_ptNdxChangedImage", new ArrayList<>(changedImages));
        outState.putIntegerArrayList(".springboard.LegacyPersonalizeFragment#_ptNdxChangedNickname", new ArrayList<>(changedNicknames));
        outState.putParcelableArrayList(".springboard.LegacyPersonalizeFragment#_patientAccessList", patientAccessList);
        outState.putParcelableArray(".springboard.LegacyPersonalizeFragment#_newImages", newImages);
        outState.putIntArray(".springboard.LegacyPersonalizeFragment#_nicknameIds", nicknameIds);
        outState.putIntArray(".springboard.LegacyPersonalizeFragment#_colorIndices", colorIndices);
        outState.putBoolean(".springboard.LegacyPersonalizeFragment#_isFinishAfterSave", finishAfterSave);
        outState.putSerializable(".springboard.LegacyPersonalizeFragment#_uriExternalFileMap", externalFiles);
    }

    /**
     * Shows again any photo or progress dialog that was showing before recreation but is not
     * attached now, using the same tags that restoreState searches for.
     */
    @Override
    public void onStart()
    {
        super.onStart();
        if (photoDialog != null && dialogAdded && !photoDialog.isAdded())
        {
            photoDialog.show(getActivity().getSupportFragmentManager(), ".springboard.LegacyPersonalizeFragment#_dialogFragment");
        }
        if (progressFragment != null && progressAdded && !progressFragment.isAdded())
        {
            progressFragment.show(getActivity().getSupportFragmentManager(), ".springboard.LegacyPersonalizeFragment#_progressFragment");
        }
    }

    /**
     * Starts the camera or gallery after the user picks a source. The call is skipped when the
     * fragment has no context.
     */
    @Override
    public void onUserChoseType(FileChooserType type)
    {
        if (getContext() == null)
        {
            return;
        }

        if (type == FileChooserType.ImageTaker)
        {
            // The camera needs a target file up front. If creating the temporary jpg fails,
            // external storage is taken to be unavailable.
            StoredFile photoFile = new StoredFile(getContext(),
                    FileUtil.FileType.MYCHART_EXTERNAL_TEMPORARY,
                    "jpg");
            if (!photoFile.exists())
            {
                Toast.makeText(getContext(), R.string.wp_generic_toast_extstoragenotavailable, Toast.LENGTH_SHORT).show();
                return;
            }
            // The content URI string is kept both in externalFiles and in AppPreferences, so the
            // request 1 result can match the preference value back to this StoredFile.
            Uri photoUri = photoFile.getContentUri(getContext());
            String uriString = photoUri.toString();
            externalFiles.put(uriString, photoFile);
            AppPreferences.putString("usericonlocation", uriString);
            Intent intent = FileUtil.createImageCaptureIntent(photoUri);
            try
            {
                //Start photo taking intent
                startActivityForResult(intent, 1);
            }
            catch (Exception e)
            {
                //Can't find an app to take a picture
            }
        }
        else if (type == FileChooserType.ImageChooser)
        {
            // A null chooser intent means nothing is launched and the user gets no feedback.
            Intent intent = FileUtil.createImageChooserIntent(new String[0]);
            if (intent != null)
            {
                startActivityForResult(intent, 2);
            }
        }
    }

    @Override
    public void onUserCanceledTypeSelection()
    {
        //Nothing to do
    }

    /**
     * Serves two dialogs. The photo dialog reports an item position (which >= 0), and the
     * unsaved-changes prompt reports BUTTON_POSITIVE or BUTTON_NEGATIVE, which are negative
     * values. Items are matched by label text because the list changes with hasCamera and
     * hasCustomPhoto. For example, with no camera and a custom photo the items are [choose,
     * delete], so which = 1 means delete. This relies on both flags being unchanged since the
     * dialog was built.
     */
    @Override
    public void onClick(DialogInterface dialogInterface, int which)
    {
        CharSequence[] items = getDialogItems();

        if (which >= 0 && which < items.length)
        {
            String choiceString = items[which].toString();

            if (choiceString.equals(takePhotoLabel))
            {
                //Take a new photo with the camera
                FileUtil.showFileChooserTypeSelectionForFragment(this, Collections.singleton(FileChooserType.ImageTaker));
            }
            else if (choiceString.equals(choosePhotoLabel))
            {
                //Select a previous photo
                FileUtil.showFileChooserTypeSelectionForFragment(this, Collections.singleton(FileChooserType.ImageChooser));
            }
            else if (choiceString.equals(deletePhotoLabel))
            {
                // Uri.EMPTY becomes this patient's newImages entry and is what setPatientPhoto
                // receives for it on save.
                setPatientImage(Uri.EMPTY);
            }
        }
        else if (which == DialogInterface.BUTTON_POSITIVE)
        {
            //User chose to save changes
            finishAfterSave = true;
            saveChanges();
        }
        else if (which == DialogInterface.BUTTON_NEGATIVE)
        {
            getActivity().finish();
        }
        // The dialog is dismissed whichever choice was made, including after the discard button
        // finishes the activity.
        dialogInterface.dismiss();
    }

    /**
     * The add and edit buttons open the photo dialog. Color swatches carry their patient and color
     * index as view tags, set in bindColorPicker.
     */
    @Override
    public void onClick(View view)
    {
        if (view.getId() == R.id.wp_fragment_personalize_item_btnadd
                || view.getId() == R.id.wp_fragment_personalize_item_btnedit)
        {
            showPhotoDialog(view);
        }
        else if (view.getId() == R.id.wp_fragment_personalize_item_color)
        {
            onColorSelected(view);
        }
    }

    /**
     * Applies an image to selectedPatient, which showPhotoDialog set and the bundle restores, so
     * it is still right after the camera and crop round trips. The avatar is rebuilt with the
     * patient's current color and nickname, the add and edit buttons are updated, and the URI is
     * recorded for saving.
     */
    private void setPatientImage(Uri imagePath)
    {
        Bitmap userImage = TextViewUtil.loadBitmap(getContext(), imagePath);
        PatientViewHolder holder = PatientViewHolder.getHolder((CardView) container.getChildAt(selectedPatient.getPatientIndex()));
        int colorValue = ActivityUtil.getColorAtIndex(getContext(), colorIndices[selectedPatient.getPatientIndex()]);
        PatientViewHolder.getPhoto(holder).setImageDrawable(
                ActivityUtil.createAvatarDrawable(getContext(),
                        userImage, colorValue, selectedPatient.getNickname()));
        updateImageVisibility(holder, userImage);
        if (!changedImages.contains(selectedPatient.getPatientIndex()))
        {
            changedImages.add(selectedPatient.getPatientIndex());
        }
        newImages[selectedPatient.getPatientIndex()] = imagePath;
    }

    /**
     * Asks for a square crop whose side is the configured integer resource. When no crop intent
     * can be built, or launching it throws, the uncropped original is applied to the patient
     * directly.
     */
    private void cropAndSetImage(AttachmentSource imageSource)
    {
        int icon_size = getContext().getResources().getInteger(R.integer.wp_croppedpatientside);
        Intent cropIntent = IntentFactory.createCropIntent(getContext(), imageSource, icon_size, icon_size, externalFiles, false);
        if (cropIntent != null)
        {
            try
            {
                startActivityForResult(cropIntent, 3);
                // The output location is saved after the launch call. This works because the crop
                // result is delivered later, once this method has returned.
                AppPreferences.putString("croppedusericonlocation", cropIntent.getParcelableExtra(MediaStore.EXTRA_OUTPUT).toString());
            }
            catch (Exception e)
            {
                //No app found for cropping the image
                setPatientImage(imageSource.getUri()); //set icon to original picture
            }
        }
        else
        {
            setPatientImage(imageSource.getUri()); //set icon to original picture
        }
    }

    /**
     * A pending new image takes priority over the stored photo. The result is null when the
     * patient has no photo, and showPhotoDialog uses that to decide whether delete is offered.
     */
    private Bitmap getPatientPhoto(PatientAccess patientAccess)
    {
        int index = patientAccess.getPatientIndex();
        if (newImages[index] == null)
        {
            return patientAccess.getPhoto(getContext(), false, (IImageLoaderListener) null);
        }
        else
        {
            return TextViewUtil.loadBitmap(getContext(), newImages[index]);
        }
    }

    /**
     * The nickname's text to be saved
     */
    private String getNicknameText(int patientIndex)
    {
        // Reads the trimmed text from the patient's card at save time. A blank nickname falls back
        // to the displayed patient name, cut to 20 characters to match the nickname field's length
        // filter and trimmed again. For example, a 25-character name becomes its first 20
        // characters, without a trailing space if the cut lands on one.
        String retVal = PatientViewHolder.getNicknameView(PatientViewHolder.getHolder(container.getChildAt(patientIndex))).getText().toString().trim();
        if (retVal.isEmpty())
        {
            retVal = PatientViewHolder.getPatientNameView(PatientViewHolder.getHolder(container.getChildAt(patientIndex))).getText().toString().trim();
            if(retVal.length() > 20) {
                retVal = retVal.substring(0,20).trim();
            }
        }
        return retVal;
    }

    /**
     * Gives a refusal message naming the patient only when access is refused. Otherwise it returns
     * an empty string, which addPatientItem treats as a cue to hide the message view.
     */
    private String getRefusalMessage(PatientAccess patient)
    {
        if(patient != null && patient.isAccessRefused()) {
            return getContext().getString(R.string.wp_personalize_refusal_message, TextViewUtil.getPatientName(getContext(), patient));
        }
        return "";
    }

    /**
     * The buttons are shown only if the user holds the PHOTOUPLOAD security point for the current
     * patient or is not a restricted user. With no image the photo is dimmed to 0.75 opacity and
     * only the add button can show. With an image the photo is fully opaque and only the edit
     * button can show. A restricted user without the point sees neither button.
     */
    private void updateImageVisibility(PatientViewHolder holder, Bitmap imageBitmap)
    {
        int visibility = Session.hasSecurityPoint("PHOTOUPLOAD", Session.getCurrentPatient())
                || !Session.isRestrictedUser() ? View.VISIBLE : View.GONE;
        float photoOpacity = imageBitmap == null ? 0.75f : 1f;
        PatientViewHolder.getPhoto(holder).setAlpha(photoOpacity);
        int editVisibility = imageBitmap == null ? View.GONE : visibility;
        PatientViewHolder.getEditButton(holder).setVisibility(editVisibility);
        int addVisibility = imageBitmap == null ? visibility : View.GONE;
        PatientViewHolder.getAddButton(holder).setVisibility(addVisibility);
    }

    /**
     * Runs once per save callback, and the callback that brings the count to pendingSaveCount
     * handles the result. For example, if patient 0 changed both color and image and patient 1
     * changed a nickname, the third callback gets here and the listener receives {0, 1}. On
     * failure the change sets are kept, so saving again resends every change.
     */
    private void finishIfAllSaved()
    {
        int numCompleted = completedSaveCount.incrementAndGet();
        if (numCompleted == pendingSaveCount)
        {
            if(!saveFailed)
            {
                Toast.makeText(getContext(), R.string.wp_fragment_personalize_changessaved, Toast.LENGTH_SHORT).show();
                if (progressFragment != null && progressFragment.isAdded())
                {
                    progressFragment.dismiss();
                }
                if (listener != null)
                {
                    //Updates all items in changed areas
                    HashSet<Integer> updatedPatients = new HashSet<>();
                    updatedPatients.addAll(changedColors);
                    updatedPatients.addAll(changedImages);
                    updatedPatients.addAll(changedNicknames);
                    listener.onSaveRequested(updatedPatients);
                    changedColors.clear();
                    changedNicknames.clear();
                    changedImages.clear();
                }
                getActivity().finish();
            }
            else
            {
                if (progressFragment != null && progressFragment.isAdded())
                {
                    progressFragment.dismiss();
                }
                // Shows an OK-only error alert after the progress dialog is closed. The activity
                // stays open.
                displayOkAlertForFragment(R.string.wp_personalize_error_failed_save, 0, false);
            }
        }
    }

    /**
     * Restores the state either from the passed in bundle or by creating all new state
     * if the bundle is null.
     *
     * @param savedInstanceState A bundle that holds the state to restore. Null to create
     *                           a fresh state for the fragment.
     */
    @SuppressWarnings("unchecked")
    private void restoreState(@Nullable Bundle savedInstanceState)
    {
        // Restores each field the bundle holds. newImages is copied element by element because
        // getParcelableArray returns a Parcelable[], which cannot be cast to Uri[].
        if (savedInstanceState != null)
        {
            dialogAdded = savedInstanceState.getBoolean(".springboard.LegacyPersonalizeFragment#_isDialogAdded");
            progressAdded = savedInstanceState.getBoolean(".springboard.LegacyPersonalizeFragment#_isProgressAdded");
            selectedPatient = savedInstanceState.getParcelable(".springboard.LegacyPersonalizeFragment#_selectedPt");
            changedColors.clear();
            changedImages.clear();
            changedNicknames.clear();
            changedColors.addAll(savedInstanceState.getIntegerArrayList(".springboard.LegacyPersonalizeFragment#_ptNdxChangedColor"));
            changedNicknames.addAll(savedInstanceState.getIntegerArrayList(".springboard.LegacyPersonalizeFragment#_ptNdxChangedNickname"));
            changedImages.addAll(savedInstanceState.getIntegerArrayList(".springboard.LegacyPersonalizeFragment#_ptNdxChangedImage"));
            patientAccessList = savedInstanceState.getParcelableArrayList(".springboard.LegacyPersonalizeFragment#_patientAccessList");
            Parcelable[] parParcelables = savedInstanceState.getParcelableArray(".springboard.LegacyPersonalizeFragment#_newImages");
            if (parParcelables != null)
            {
                newImages = new Uri[parParcelables.length];
                System.arraycopy(parParcelables, 0, newImages, 0, parParcelables.length);
            }
            else
            {
                newImages = new Uri[Session.getPatientAccessCount()];
            }
            nicknameIds = savedInstanceState.getIntArray(".springboard.LegacyPersonalizeFragment#_nicknameIds");
            colorIndices = savedInstanceState.getIntArray(".springboard.LegacyPersonalizeFragment#_colorIndices");
            finishAfterSave = savedInstanceState.getBoolean(".springboard.LegacyPersonalizeFragment#_isFinishAfterSave");
            externalFiles = (HashMap<String, StoredFile>) savedInstanceState.getSerializable(".springboard.LegacyPersonalizeFragment#_uriExternalFileMap");
        }
        else
        {
            // A fresh state copies the session's patient list and sizes every per-index array by
            // the session's patient count. A nickname id of 0 tells addPatientItem to generate
            // one.
            patientAccessList = new ArrayList<>(Session.getPatientAccesses());
            newImages = new Uri[Session.getPatientAccessCount()];
            nicknameIds = new int[Session.getPatientAccessCount()];
            Arrays.fill(nicknameIds, 0);
            colorIndices = new int[Session.getPatientAccessCount()];
            for (PatientAccess patientAccess : Session.getPatientAccesses())
            {
                // Each patient's saved color, looked up by account id, is turned into its position
                // in the color array, so colorIndices holds positions rather than color values.
                int colorGuard =
                        ActivityUtil.getPatientColor(getContext(), patientAccess.getAccountId());
                colorIndices[patientAccess.getPatientIndex()] = ActivityUtil.getColorIndex(getContext(), colorGuard);

            }
            externalFiles = new HashMap<>();
        }

        // These run on both paths. The labels are resolved here because onClick(DialogInterface)
        // compares the chosen item's text against them.
        hasCamera = DeviceUtil.hasCamera(getContext())
                && DeviceUtil.canTakePhotos();
        takePhotoLabel = getString(R.string.wp_titledmychartactivity_iconmenuphoto);
        choosePhotoLabel = getString(R.string.wp_titledmychartactivity_iconmenuchoose);
        deletePhotoLabel = getString(R.string.wp_fragment_patientinfo_deletephoto);

        // After recreation, any dialog fragments still registered under these tags are found
        // again, and onStart decides whether to show them.
        photoDialog = (RetainedDialogFragment)
                getChildFragmentManager().findFragmentByTag(
                        ".springboard.LegacyPersonalizeFragment#_dialogFragment");
        progressFragment = (RetainedDialogFragment) getChildFragmentManager()
                .findFragmentByTag(".springboard.LegacyPersonalizeFragment#_progressFragment");
    }

    /**
     * Builds the option list in a fixed order of take, choose and delete. Take is included only
     * with a camera and delete only when the patient has a photo, so "choose" is always present.
     */
    private CharSequence[] getDialogItems()
    {
        if (hasCamera)
        {
            if (hasCustomPhoto)
            {
                return new CharSequence[]{takePhotoLabel, choosePhotoLabel, deletePhotoLabel};
            }
            return new CharSequence[]{takePhotoLabel, choosePhotoLabel};
        }
        if (hasCustomPhoto)
        {
            return new CharSequence[]{choosePhotoLabel, deletePhotoLabel};
        }
        return new CharSequence[]{choosePhotoLabel};
    }

    /**
     * The PatientAccess comes from the tag addPatientItem put on the add and edit buttons. It is
     * kept in selectedPatient for the later setPatientImage call. The dialog is wrapped in a
     * RetainedDialogFragment under the tag used by onStart and restoreState.
     */
    private void showPhotoDialog(View sender)
    {
        selectedPatient = (PatientAccess) sender.getTag(R.id.wp_key_tag_patient);
        hasCustomPhoto = getPatientPhoto(selectedPatient) != null;

        //Show dialog giving options for taking, choosing, and deleting a photo depending on availability
        androidx.appcompat.app.AlertDialog.Builder dialogBuilder = new androidx.appcompat.app.AlertDialog.Builder(getContext());
        dialogBuilder.setItems(getDialogItems(), this);

        photoDialog = RetainedDialogFragment.newInstance();
        photoDialog.setDialogBuilder(dialogBuilder);
        getActivity().getSupportFragmentManager().beginTransaction().add(photoDialog,
                ".springboard.LegacyPersonalizeFragment#_dialogFragment").commit();
    }

    private void onColorSelected(View sender)
    {
        // Reads the patient and color position from the tags set in bindColorPicker. Tapping the
        // swatch that is already selected does nothing.
        PatientAccess selectedPatientAccess = (PatientAccess) (sender.getTag(R.id.wp_key_tag_patient));
        int selectedColorIndex = (int) (sender.getTag(R.id.wp_key_tag_colorindex));
        int currentColorIndex = colorIndices[selectedPatientAccess.getPatientIndex()];
        //If the user didn't click on the currently selected color
        if (selectedColorIndex != currentColorIndex)
        {
            int selectedColor = ActivityUtil.getColorAtIndex(getContext(), selectedColorIndex);
            int currentColor = ActivityUtil.getColorAtIndex(getContext(), currentColorIndex);

            //Change color of patient
            changedColors.add(selectedPatientAccess.getPatientIndex());
            colorIndices[selectedPatientAccess.getPatientIndex()] = selectedColorIndex;

            PatientViewHolder patientViewHolder = PatientViewHolder.getHolder(container.getChildAt(selectedPatientAccess.getPatientIndex()));
            // The previously selected swatch is found by its position in the grid, because
            // bindColorPicker added swatches in color-index order.
            ImageView currentColorView = (ImageView) PatientViewHolder.getColorGrid(patientViewHolder).getChildAt(currentColorIndex);
            //Animate selection change
            showSelectedColor((ImageView) sender, selectedColor);
            showUnselectedColor(currentColorView, currentColor);

            // Redraws the avatar with the new color, keeping any pending or stored photo and the
            // nickname.
            PatientViewHolder.getPhoto(patientViewHolder).setImageDrawable(ActivityUtil.createAvatarDrawable(getContext(), getPatientPhoto(selectedPatientAccess),
                            ActivityUtil.getColorAtIndex(getContext(), selectedColorIndex), selectedPatientAccess.getNickname()));
        }
    }

    /**
     * Sends every recorded change, showing a progress dialog while the requests run.
     * pendingSaveCount and the counter are set before any request goes out, so callbacks that
     * arrive early are still measured against the full total. With nothing changed, the activity
     * finishes at once and no request is sent.
     */
    private void saveChanges()
    {
        saveFailed = false;
        //Use the sum since a patient may have changed both color and image
        pendingSaveCount = changedColors.size() + changedNicknames.size() + changedImages.size();
        completedSaveCount.set(0);
        if (pendingSaveCount == 0)
        { //No changes to save
            getActivity().finish();
            return;
        }
        showProgress();

        // Changed patient images
        PatientPersonalizer.PhotoListener photoListener = new PatientPersonalizer.PhotoListener()
        {
            @Override
            public void onFailed()
            {
                saveFailed = true;
                finishIfAllSaved();
            }

            @Override
            public void onSucceeded()
            {
                finishIfAllSaved();
            }
        };
        // Each changed image is sent with its newImages entry, which is Uri.EMPTY when the user
        // deleted the photo.
        for (int patientIdx : changedImages)
        {
            PatientAccess patientAccess = Session.getPatientAccess(patientIdx);
            Uri image = newImages[patientIdx];
            PatientPersonalizer.setPatientPhoto(getContext(), patientAccess, image, photoListener);
        }

        // Changed patient nicknames
        PatientPersonalizer.DisplayNameListener displayNameListener = new PatientPersonalizer.DisplayNameListener()
        {
            @Override
            public void onFailed()
            {
                saveFailed = true;
                finishIfAllSaved();
            }

            @Override
            public void onSucceeded()
            {
                finishIfAllSaved();
            }
        };
        for (int patientIdx : changedNicknames)
        {
            PatientAccess patient = Session.getPatientAccess(patientIdx);
            // The nickname is read from the card's field now, not taken from the text watcher, so
            // only the final text is sent.
            String nickname = getNicknameText(patientIdx);
            PatientPersonalizer.setPatientDisplayName(patient, nickname, displayNameListener);
        }

        // Changed patient status colors
        PatientPersonalizer.PatientFlagListener patientFlagListener = new PatientPersonalizer.PatientFlagListener()
        {
            @Override
            public void onFailed()
            {
                saveFailed = true;
                finishIfAllSaved();
            }

            @Override
            public void onSucceeded()
            {
                finishIfAllSaved();
            }
        };
        for (int patientIndex : changedColors)
        {
            PatientAccess patientAccess = Session.getPatientAccess(patientIndex);
            // The stored color position is turned back into the actual color value before it is
            // sent.
            int selectedColor = ActivityUtil.getColorAtIndex(getContext(), colorIndices[patientIndex]);
            PatientPersonalizer.updatePatientStatus(patientAccess, selectedColor, patientFlagListener);
        }
    }

    /**
     * Marks a swatch as selected with a tinted "selected" drawable and an expand animation with an
     * overshoot. Fill-after keeps the swatch at its expanded size when the animation ends.
     */
    private void showSelectedColor(ImageView imageView, int colorValue)
    {
        Drawable selectedImage = getContext().getDrawable(R.drawable.wp_legacy_personalize_item_color_selected);
        selectedImage = ActivityUtil.tintDrawable(selectedImage, colorValue);
        imageView.setSelected(true);
        imageView.setImageDrawable(selectedImage);
        Animation expand = AnimationUtils.loadAnimation(getContext(), R.anim.wp_expand);
        expand.setFillEnabled(true);
        expand.setFillAfter(true);
        expand.setInterpolator(new OvershootInterpolator(4f));
        imageView.startAnimation(expand);
    }

    /**
     * Reverses showSelectedColor with the tinted "unselected" drawable and the contract animation,
     * again keeping the end state with fill-after.
     */
    private void showUnselectedColor(ImageView imageView, int colorValue)
    {
        Drawable unselectedImage = getContext().getDrawable(R.drawable.wp_legacy_personalize_item_color_unselected);
        unselectedImage = ActivityUtil.tintDrawable(unselectedImage, colorValue);
        imageView.setImageDrawable(unselectedImage);
        imageView.setSelected(false);
        Animation contract = AnimationUtils.loadAnimation(getContext(), R.anim.wp_contract);
        contract.setFillEnabled(true);
        contract.setFillAfter(true);
        imageView.setAnimation(contract);
    }

    /**
     * Fills a card's color grid with one swatch per color. When there is only one color, the grid
     * and its label are hidden, since there is nothing to choose.
     */
    private void bindColorPicker(PatientViewHolder holder, LayoutInflater inflater, PatientAccess selectedPatientAccess)
    {
        int numColors = ActivityUtil.getColorArray(getContext()).length();
        if (numColors == 1)
        {
            PatientViewHolder.getColorGrid(holder).setVisibility(View.GONE);
            PatientViewHolder.getColorLabel(holder).setVisibility(View.GONE);
        }
        else
        {
            // Calculate how wide to make each box
            float boxSize = getResources().getDimension(R.dimen.wp_personalize_button_size);

            PatientViewHolder.getColorGrid(holder).setItemWidth(Math.round(boxSize));

            TypedArray colors = ActivityUtil.getColorArray(getContext());

            // Entries that resolve to 0 are skipped, so only non-zero colors get a swatch.
            List<Integer> colorArray = new ArrayList<>(numColors);
            for (int i = 0; i < numColors; i++)
            {
                int color = colors.getColor(i, 0);
                if (color != 0)
                {
                    colorArray.add(color);
                }
            }

            int currentColorIndex = colorIndices[selectedPatientAccess.getPatientIndex()];
            int index = 0;
            // Each swatch is tagged with its patient and its running position, and its
            // accessibility label reads as position of total. For example, with 8 colors and a
            // current index of 2, the third swatch is shown selected and labeled "3" of "8".
            for (int color : colorArray)
            {
                ImageView colorImageView = (ImageView) inflater.inflate(
                        R.layout.wp_legacy_patient_preference_colorpicker,
                        PatientViewHolder.getColorGrid(holder), false);
                colorImageView.setTag(R.id.wp_key_tag_patient, selectedPatientAccess);
                colorImageView.setTag(R.id.wp_key_tag_colorindex, index);
                colorImageView.setOnClickListener(this);
                colorImageView.setContentDescription(getContext().getString(R.string.wp_personalize_color_accessibility_label, String.valueOf(index + 1), String.valueOf(numColors)));
                if (index == currentColorIndex)
                {
                    showSelectedColor(colorImageView, color);
                }
                else
                {
                    showUnselectedColor(colorImageView, color);
                }
                PatientViewHolder.getColorGrid(holder).addView(colorImageView);
                index++;
            }
        }
    }

    /**
     * Builds one patient card and appends it to the container. It sets up the nickname field, the
     * name and refusal message, the avatar and its buttons, the color picker and the expiry
     * warning.
     */
    private void addPatientItem(LinearLayout container, LayoutInflater inflater, final PatientAccess patient)
    {
            final CardView patientIcon = (CardView) inflater.inflate(
                    R.layout.wp_legacy_patient_preference_item, container, false);
            final PatientViewHolder holder = PatientViewHolder.getHolder(patientIcon);

            // Every card inflates the same layout, so each nickname field gets its own id,
            // generated once and reused from nicknameIds. A stable, distinct id lets Android
            // restore each field's typed text into the right card after recreation.
            int nickNameId = nicknameIds[patient.getPatientIndex()] != 0
                    ? nicknameIds[patient.getPatientIndex()]
                    : View.generateViewId();
            PatientViewHolder.getNicknameView(holder).setId(nickNameId);
            nicknameIds[patient.getPatientIndex()] = nickNameId;
            // Limits nicknames to the allowed character set and to 20 characters, which is the
            // same limit getNicknameText applies to the fallback name.
            PatientViewHolder.getNicknameView(holder).setFilters(
                    new InputFilter[]{
                            new CharacterSetInputFilter(getContext()),
                            new InputFilter.LengthFilter(20)
                    });
            if (PatientPersonalizer.isPreferencesEditAvailable())
            {
                PatientViewHolder.getNicknameView(holder).setVisibility(View.VISIBLE);
                // The text is set before the watcher is added, so filling in the current nickname
                // does not count as an edit.
                PatientViewHolder.getNicknameView(holder).setText(patient.getNickname());
                PatientViewHolder.getNicknameView(holder).addTextChangedListener(new TextWatcher()
                {
                    @Override
                    public void beforeTextChanged(CharSequence charSequence, int start, int count, int after)
                    {

                    }

                    @Override
                    public void onTextChanged(CharSequence charSequence, int start, int before, int count)
                    {

                    }

                    // Any edit marks this patient's nickname as changed, even if the text ends up
                    // the same as before.
                    @Override
                    public void afterTextChanged(Editable editable)
                    {
                        changedNicknames.add(patient.getPatientIndex());
                    }
                });
            }
            else
            {
                PatientViewHolder.getNicknameView(holder).setVisibility(View.GONE);
            }

            PatientViewHolder.getPatientNameView(holder).setText(patient.getName());
            String selfProxyMessage = getRefusalMessage(patient);
            if (!StringUtils.isNullOrWhiteSpace(selfProxyMessage))
            {
                PatientViewHolder.getSelfProxyView(holder).setVisibility(View.VISIBLE);
                PatientViewHolder.getSelfProxyView(holder).setText(selfProxyMessage);
            }
            else
            {
                PatientViewHolder.getSelfProxyView(holder).setVisibility(View.GONE);
            }

            //handle branding changes
            IPETheme theme = ContextProvider.getCurrentTheme();
            if (theme != null)
            {
                int tintColor = theme.getBrandedColor(getContext(), IPETheme.BrandedColor.TINT_COLOR);
                PatientViewHolder.getEditButton(holder).setTextColor(tintColor);
            }

            // A pending image chosen earlier in this session takes priority over the patient's
            // stored photo.
            Bitmap userImage;
            if (newImages[patient.getPatientIndex()] != null)
            {
                Uri imageUri = newImages[patient.getPatientIndex()];
                userImage = TextViewUtil.loadBitmap(getContext(), imageUri);
            }
            else
            {
                userImage = TextViewUtil.getPatientPhoto(getContext(), patient.getPatientIndex());
            }
            int colorValue = ActivityUtil.getColorAtIndex(getContext(), colorIndices[patient.getPatientIndex()]);
            AvatarDrawable avatar = ActivityUtil.createAvatarDrawable(getContext(), userImage, colorValue, patient.getNickname());
            PatientViewHolder.getPhoto(holder).setImageDrawable(avatar);
            // Button visibility follows the avatar's bitmap, so a card whose avatar has no photo
            // shows the add button.
            updateImageVisibility(holder, avatar.getBitmap());

            PatientViewHolder.getAddButton(holder).setOnClickListener(this);
            PatientViewHolder.getEditButton(holder).setOnClickListener(this);
            PatientViewHolder.getNicknameView(holder).clearFocus();
            // showPhotoDialog reads these tags to know which patient the add or edit button
            // belongs to.
            PatientViewHolder.getAddButton(holder).setTag(R.id.wp_key_tag_patient, patient);
            PatientViewHolder.getEditButton(holder).setTag(R.id.wp_key_tag_patient, patient);
            bindColorPicker(holder, inflater, patient);

            // Shows the warning with the expiration text only for access that is expiring soon.
            // Otherwise the warning is hidden.
            if (patient.getAccessStatus() == AccessStatus.EXPIRING_SOON)
            {
                PatientViewHolder.getWarningLayout(holder).setVisibility(View.VISIBLE);
                PatientViewHolder.getExpiresText(holder).setText(getContext().getString(R.string.wp_personalize_access_expiration_message, patient.getAccessExpirationText(getContext())));
            } else {
                PatientViewHolder.getWarningLayout(holder).setVisibility(View.GONE);
            }

            container.addView(patientIcon);
    }

    /**
     * The progress dialog is built once, cannot be cancelled, and is reused by later saves. It is
     * shown under the tag that onStart and restoreState use.
     */
    private void showProgress()
    {
        if (progressFragment == null)
        {
            progressFragment = RetainedDialogFragment.newInstance();
            androidx.appcompat.app.AlertDialog.Builder progressBuilder =
                    new LoadingDialogBuilder(getContext());
            progressBuilder.setCancelable(false);
            progressFragment.setDialogBuilder(progressBuilder);
        }
        progressFragment.show(getActivity().getSupportFragmentManager(), ".springboard.LegacyPersonalizeFragment#_progressFragment");
    }

    /**
     * True while any nickname, image or color change is still unsaved, that is, until a successful
     * save clears the sets.
     */
    public boolean hasUnsavedChanges()
    {
        return !changedColors.isEmpty() ||
                !changedImages.isEmpty() ||
                !changedNicknames.isEmpty();
    }

    /**
     * Prompts the user asking if they would like to save or discard their changes, if there are any.
     * @return True if there are no unsaved changes, otherwise false.
     */
    public boolean confirmDiscardChanges()
    {
        // The prompt's buttons call onClick(DialogInterface). Save sets finishAfterSave and runs
        // saveChanges, and discard finishes the activity. Returning false tells the caller to wait
        // for the user's choice.
        if (hasUnsavedChanges())
        {
            androidx.appcompat.app.AlertDialog.Builder saveBuilder = new androidx.appcompat.app.AlertDialog.Builder(getContext());
            saveBuilder.setMessage(R.string.wp_personalize_unsaved_updates_message)
                    .setPositiveButton(R.string.wp_personalize_unsaved_updates_save_button,
                            this)
                    .setNegativeButton(R.string.wp_personalize_unsaved_updates_discard_button,
                            this);
            RetainedDialogFragment saveFragment = RetainedDialogFragment.newInstance();
            saveFragment.setDialogBuilder(saveBuilder);
            saveFragment.show(getActivity().getSupportFragmentManager(), ".springboard.LegacyPersonalizeFragment#saveDialog");

            return false;
        }
        return true;
    }

    /**
     * Holds the views of one patient card so they are looked up once. The holder is stored as a
     * tag on the card view itself.
     */
    private static class PatientViewHolder
    {
        private final ImageView photo;
        private final View addButton;
        private final Button editButton;
        private final TextView nickname;
        private final TextView patientName;
        private final TextView selfProxyMessage;
        private final SmartGridLayout colorGrid;
        private final TextView colorLabel;
        private final RelativeLayout warningLayout;
        private final TextView expiresText;

        private PatientViewHolder(View view)
        {
            photo = (ImageView) view.findViewById(R.id.wp_fragment_personalize_item_ptphoto);
            addButton = view.findViewById(R.id.wp_fragment_personalize_item_btnadd);
            editButton = (Button) view.findViewById(R.id.wp_fragment_personalize_item_btnedit);
            nickname = (TextView) view.findViewById(R.id.wp_fragment_personalize_item_nickname);
            patientName = (TextView) view.findViewById(R.id.wp_fragment_personalize_item_patientname);
            selfProxyMessage = (TextView) view.findViewById(R.id.wp_fragment_personalize_item_selfproxymessage);
            colorGrid = (SmartGridLayout) view.findViewById(R.id.wp_fragment_personalize_item_colors);
            colorLabel = (TextView) view.findViewById(R.id.wp_fragment_personalize_item_colorlabel);
            warningLayout = view.findViewById(R.id.wp_patient_access_warning);
            expiresText = view.findViewById(R.id.wp_patient_access_expires_text);
        }

        static View getAddButton(PatientViewHolder holder)
        {
            return holder.addButton;
        }

        static Button getEditButton(PatientViewHolder holder)
        {
            return holder.editButton;
        }

        static SmartGridLayout getColorGrid(PatientViewHolder holder)
        {
            return holder.colorGrid;
        }

        static ImageView getPhoto(PatientViewHolder holder) {
            return holder.photo;
        }

        static RelativeLayout getWarningLayout(PatientViewHolder holder) {
            return holder.warningLayout;
        }

        static TextView getColorLabel(PatientViewHolder holder)
        {
            return holder.colorLabel;
        }

        static TextView getNicknameView(PatientViewHolder holder)
        {
            return holder.nickname;
        }

        static TextView getExpiresText(PatientViewHolder holder)
        {
            return holder.expiresText;
        }

        static TextView getPatientNameView(PatientViewHolder holder) { return holder.patientName; }

        static TextView getSelfProxyView(PatientViewHolder holder) { return holder.selfProxyMessage; }

        static PatientViewHolder getHolder(View view)
        {
            return getOrCreateHolder(view);
        }

        /**
         * The first call for a view builds the holder and tags the view with it, and later calls
         * return that same holder.
         */
        private static PatientViewHolder getOrCreateHolder(View view)
        {
            PatientViewHolder holder = (PatientViewHolder) view.getTag(R.id.wp_key_tag_viewholder);
            if (holder == null)
            {
                holder = new PatientViewHolder(view);
                view.setTag(R.id.wp_key_tag_viewholder, holder);
            }
            return holder;
        }
    }

    /**
     * An interface which allows the calling class to know when save is
     * requested.
     */
    public interface PersonalizeListener
    {
        /**
         * Called when icons have been updated and need to be saved.
         *
         * @param updatedPatients A set which holds the indeces of the patients who have had
         *                        their icon preferences updated.
         */
        void onSaveRequested(HashSet<Integer> updatedPatients);
    }


}
