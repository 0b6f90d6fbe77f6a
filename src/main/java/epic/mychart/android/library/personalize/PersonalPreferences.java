/*
 * Holds one person's pending personalization edits as nullable overrides over the person's current
 * values. Getters return an override when one is set and otherwise fall back to the person.
 * hasChanges compares the overrides with the person, and save writes the set overrides back to the
 * person. Gson serializes the index, overrides and photo status, and the person itself is
 * transient.
 */
package epic.mychart.android.library.personalize;

import android.content.Context;
import android.graphics.Bitmap;

import com.brivitra.patientengagement.core.images.ImageLoader;
import com.brivitra.patientengagement.core.images.PersonPhotoDataSource;
import com.brivitra.patientengagement.core.session.IPEPatientIndex;
import com.brivitra.patientengagement.core.session.IPEPerson;
import com.brivitra.patientengagement.core.utilities.StringUtils;
import com.google.gson.annotations.SerializedName;

import epic.mychart.android.library.utilities.SessionState;

public class PersonalPreferences
{
    @SerializedName("PatientIndex")
    private int _patientIndex;

    @SerializedName("DisplayName")
    private String _updatedNickname;

    @SerializedName("ColorIndex")
    private Integer _updatedColorIndex;

    @SerializedName("Photo")
    private PersonalPhoto _updatedPhoto;

    @SerializedName("PhotoStatus")
    private PersonalPhotoStatus _photoStatus;

    private transient IPEPerson person;

    public PersonalPreferences(Context context, IPEPerson person)
    {
        if (person instanceof IPEPatientIndex) {
            _patientIndex = ((IPEPatientIndex)person).getPatientIndex();
        }
        else {
            // -1 marks a person that does not expose a patient index.
            _patientIndex = -1;
        }
        this.person = person;
        // The starting photo status reflects whether the person currently has a photo.
        if (person.getPhoto(context, false, null) != null)
        {
            _photoStatus = PersonalPhotoStatus.PHOTO_SET;
        }
        else
        {
            _photoStatus = PersonalPhotoStatus.NO_PHOTO;
        }
    }

    private boolean hasColorChange(Context context)
    {
        // Compares the chosen index with the index the branding config maps the person's current
        // color to.
        return _updatedColorIndex != null && _updatedColorIndex != SessionState.getServer().getBrandingConfig().getColorIndex(context, person.getColor(context));
    }

    private boolean hasNicknameChange()
    {
        // Choosing the nickname the person already has does not count as a change.
        return _updatedNickname != null && !_updatedNickname.equals(person.getNickname());
    }

    private boolean hasPhotoChange()
    {
        boolean hasUpdatedPhoto = _updatedPhoto != null;
        boolean hasPhotoBeenDeleted = _photoStatus == PersonalPhotoStatus.PHOTO_DELETED;
        // Any newly set photo counts as a change, even the same image, and so does a deletion.
        return hasUpdatedPhoto || hasPhotoBeenDeleted;
    }

    public void save()
    {
        if (_updatedNickname != null)
        {
            person.updateNickname(_updatedNickname);
        }
        if (_updatedColorIndex != null)
        {
            person.updateColorIndex(_updatedColorIndex);
        }
        // A newly set photo takes precedence. The delete branch runs only when deletePhoto was the
        // last photo call.
        if (_updatedPhoto != null)
        {
            person.updatePhoto(_updatedPhoto.getBitmap());
        }
        else if (_photoStatus == PersonalPhotoStatus.PHOTO_DELETED)
        {
            PersonPhotoDataSource dataSource = new PersonPhotoDataSource(person, null, null);
            // Evicts the person's cached photo before clearing it.
            ImageLoader.evictFromCache(dataSource);
            person.updatePhoto(null);
        }
    }

    public void deletePhoto()
    {
        // Dropping the pending photo sends save down the delete branch.
        _updatedPhoto = null;
        _photoStatus = PersonalPhotoStatus.PHOTO_DELETED;
    }

    public int getColor(Context context)
    {
        return _updatedColorIndex != null ? SessionState.getServer().getBrandingConfig().getColor(context, _updatedColorIndex) : person.getColor(context);
    }

    /** The color chosen here, or null when the color is not changed. */
    Integer getUpdatedColorIndex()
    {
        return _updatedColorIndex;
    }

    public String getNickname()
    {
        return _updatedNickname != null ? _updatedNickname : person.getNickname();
    }

    public IPEPerson getPerson() {
        return person;
    }

    public Bitmap getPhoto(Context context)
    {
        // A deletion hides both a pending photo and the person's stored photo.
        if (_photoStatus == PersonalPhotoStatus.PHOTO_DELETED)
        {
            return null;
        }
        return _updatedPhoto != null ? _updatedPhoto.getBitmap() : person.getPhoto(context, false, null);
    }

    public PersonalPhotoStatus getPhotoStatus()
    {
        return _photoStatus;
    }

    public boolean hasChanges(Context context)
    {
        return hasNicknameChange() || hasColorChange(context) || hasPhotoChange();
    }

    public void setColorIndex(Integer colorIndex)
    {
        _updatedColorIndex = colorIndex;
    }

    public void setNickname(String nickname)
    {
        // Expects a non-null string. A blank input falls back to the full name: "  " gives the
        // full name, and " Sam " gives "Sam".
        String trimmedNickname = nickname.trim();
        _updatedNickname = StringUtils.isBlank(trimmedNickname) ? person.getFullname() : trimmedNickname;
    }

    public void setPhoto(Bitmap bitmap)
    {
        // Even a null bitmap yields a non-null wrapper, so hasPhotoChange reports a change.
        _updatedPhoto = new PersonalPhoto(bitmap);
        _photoStatus = PersonalPhotoStatus.PHOTO_SET;
    }
}
