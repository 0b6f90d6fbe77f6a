package com.brivitra.patientengagement.core.ui.tutorials;

import android.content.Context;
import android.content.res.Resources;
import android.os.Parcel;
import android.os.Parcelable;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;

import com.brivitra.patientengagement.core.session.PatientContext;
import com.brivitra.patientengagement.core.utilities.StringUtils;
import com.google.gson.annotations.SerializedName;

import java.util.HashMap;

/**
 * A data model to store tutorial "step" information.
 */
public class PETutorialStepUIModel implements Parcelable {
    @SerializedName("icon")
    private String _iconName;
    @SerializedName("viewId")
    private String _viewIdName;
    @SerializedName("descriptionString")
    private String _resourceIDString;
    @SerializedName("descriptionStringProxy")
    private String _resourceIDStringProxy;

    /**
     * Raw map: the entries are read as String keys and CharSequence values in replaceAll, and any
     * other types will fail there at runtime.
     */
    private HashMap replacements;


    //region Data model methods
    private PETutorialStepUIModel(Parcel in) {
        _iconName = in.readString();
        _viewIdName = in.readString();
        _resourceIDString = in.readString();
        _resourceIDStringProxy = in.readString();
        replacements = in.readHashMap(PETutorialStepUIModel.class.getClassLoader());
    }

    public static final Creator<PETutorialStepUIModel> CREATOR =
            new Creator<PETutorialStepUIModel>() {
                @Override
                public PETutorialStepUIModel createFromParcel(Parcel in) {
                    return new PETutorialStepUIModel(in);
                }

                @Override
                public PETutorialStepUIModel[] newArray(int size) {
                    return new PETutorialStepUIModel[size];
                }
            };
    //endregion

    //region replace methods
    /*
        Deep copy of a CharSequence, done by writing it to a Parcel and reading it back.
     */

    private static CharSequence deepCopy(CharSequence source) {
        Parcel writeTo = Parcel.obtain();
        Parcel readFrom = Parcel.obtain();
        TextUtils.writeToParcel(source, writeTo, 0);
        byte[] bytes = writeTo.marshall();
        readFrom.unmarshall(bytes, 0, bytes.length);
        readFrom.setDataPosition(0);

        return TextUtils.CHAR_SEQUENCE_CREATOR.createFromParcel(readFrom);
    }

    /*
        Do our description replacements based on the stored hashmap and the PETutorialController's
        Tutorial values.
     */
    private CharSequence applyReplacements(CharSequence value) {
        // Step-specific replacements run before the controller-wide values, so a step-level key
        // that expands into a global token is also filled.
        value = replaceAll(value, replacements);
        value = replaceAll(value, PETutorialController.getTutorialValues());
        return value;
    }

    /*
        Replace all the instances of the keys within a CharSequence with the CharSequences given
        from the map.
     */
    private static CharSequence replaceAll(CharSequence value, HashMap<String, CharSequence> map) {
        if(map == null || map.size() <= 0 || StringUtils.isBlank(value)) {
            return value;
        }

        //iterate through the entry's of the map and replace them all
        for (HashMap.Entry<String, CharSequence> entry : map.entrySet()) {
            String keyReplace = entry.getKey();
            CharSequence replaceValue = entry.getValue();
            if (keyReplace == null || replaceValue == null) {
                continue;
            }  else {
                value = replaceToken(value, keyReplace, replaceValue);
            }
        }

        return value;
    }

    /*
        replace every occurrence of a key with a copy of the given CharSequence
     */
    private static CharSequence replaceToken(CharSequence value, String replace, CharSequence replaceWith) {
        // The search starts from the beginning of the text again after every replacement. If the
        // replacement text contains its own key, this loop never ends.
        SpannableStringBuilder spanBuilder = new SpannableStringBuilder(value);
        int keyStart = value.toString().indexOf(replace);
        //After each replacement look for the key again in the updated text
        while(keyStart > -1) {
            CharSequence bindingClone = deepCopy(replaceWith);
            spanBuilder.replace(keyStart, keyStart + replace.length(), bindingClone);
            keyStart = spanBuilder.toString().indexOf(replace);
        }
        return spanBuilder;
    }

    //endregion

    //region Accessors

    /*
        Icon drawable resource ID in the chosen view context, or 0.
     */
    /* package */ int getIconResId(Context spawningContext) {
        if (spawningContext == null || StringUtils.isBlank(_iconName)) {
            return 0;
        }
        return spawningContext.getResources().getIdentifier(_iconName, "drawable",
                spawningContext.getPackageName());
    }

    /*
        use string name to get a text resource from the users context
     */
    /* package */ CharSequence getText(Context spawningContext, PatientContext patientContext) {
        // Returns an empty string rather than null whenever the resource cannot be resolved.
        if(spawningContext == null) {
            return "";
        }
        CharSequence replaceWithValue;
        String resourceID = _resourceIDString;
        // Proxy users get the proxy text only when one is set; otherwise they fall back to the
        // normal description.
        if (patientContext != null && patientContext.isPatientProxy() && _resourceIDStringProxy != null) {
           resourceID = _resourceIDStringProxy;
        }
        try {
            int resource = spawningContext.getResources().getIdentifier(resourceID, "string", spawningContext.getPackageName());
            // getIdentifier returns 0 for an unknown name, and getString(0) then throws
            // NotFoundException, which the catch below turns into an empty string.
            replaceWithValue = spawningContext.getResources().getString(resource);
            CharSequence description = replaceWithValue.toString();

            if (patientContext != null && patientContext.getPatient() != null) {
                // The nickname is inserted as plain text before the other replacements, so any
                // spans in the template are lost at this point.
                String toQuery = "%%PATNAME";
                replaceWithValue = patientContext.getPatient().getNickname();
                description = description.toString().replace(toQuery, replaceWithValue);
            }
            return applyReplacements(description);
        }
        catch(Resources.NotFoundException e) {
            return "";
        }
    }

    /* package */ void applyReplacementValues(HashMap replacements) {
        this.replacements = replacements;
    }

    /*
        convert preprocessed view ID name into view ID resource ID
     */
    /* package */ int getTargetViewId(Context spawningContext) {
        if (spawningContext == null || StringUtils.isBlank(_viewIdName)) {
            return 0;
        }
        return spawningContext.getResources().getIdentifier(_viewIdName, "id", spawningContext.getPackageName());
    }

    /*
        If we hope to focus and hover over some view a tutorial step may contain a viewID. This
        allows us to discern if we have a view that needs to be focused on.
     */
    /* package */ boolean isTargetViewRequired(Context spawningContext) {
        // A null view name means no target view; a null context throws.
        return _viewIdName != null && !_viewIdName.isEmpty()
                && spawningContext.getResources().getIdentifier(_viewIdName, "id",
                spawningContext.getPackageName()) != 0;
    }
    //endregion

    //region Parcelable methods
    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(_iconName);
        dest.writeString(_viewIdName);
        dest.writeString(_resourceIDString);
        dest.writeString(_resourceIDStringProxy);
        dest.writeMap(replacements);
    }
    //endregion
}
