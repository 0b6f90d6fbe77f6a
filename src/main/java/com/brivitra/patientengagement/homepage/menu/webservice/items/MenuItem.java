/*
 * Describes one menu entry, either filled by Gson from JSON keys or copied from another MenuItem2.
 * It exposes the id, name, launch target, icon and search synonyms through that interface. Its
 * applications list decides, through isValidApp, whether the entry survives MenuGroup's filtering.
 */
package com.brivitra.patientengagement.homepage.menu.webservice.items;

import android.content.Context;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.brivitra.patientengagement.core.images.IImageDataSource;
import com.brivitra.patientengagement.core.utilities.GsonUtil;
import com.brivitra.patientengagement.homepage.MenuImageFactory;
import com.brivitra.patientengagement.homepage.menu.MenuItem2;
import com.google.gson.annotations.JsonAdapter;
import com.google.gson.annotations.SerializedName;

import java.util.List;

public class MenuItem implements MenuItem2 {

    @SerializedName("Applications")
    private String[] _applications;

    @SerializedName("Id")
    private String _id;

    @SerializedName("Name")
    private String _displayText;

    @SerializedName("ActivityDescriptor")
    private String _launchUri;
    
    @SerializedName("IconDescriptor")
    private String _iconDescriptor;
    
    @SerializedName("Synonyms")
    private String[] _synonyms;
    
    /**
     * Converted to an int color by GsonUtil.ColorJsonAdapter; it stays 0 when the copy constructor
     * is used.
     */
    @JsonAdapter(GsonUtil.ColorJsonAdapter.class)
    @SerializedName("ColorHex")
    private int _color;

    /**
     * Copies the id, launch URI and synonyms and turns the display text into a String, keeping
     * null as null. The icon descriptor stays null, so getIcon is passed a null descriptor. The
     * applications array is one fixed name.
     */
    public MenuItem(MenuItem2 item) {
        _id = item.getId();
        _displayText = item.getDisplayText() == null ? null : item.getDisplayText().toString();
        _launchUri = item.getLaunchUri();
        _synonyms = item.getSynonyms();
        _applications = new String[]{"MYCHART"};
    }

    public MenuItem() {}

    @Override
    public String getId() {
        return _id;
    }

    @Override
    public String getDisplayText() {
        return _displayText;
    }

    @Override
    @Nullable
    public String getLaunchUri() {
        return _launchUri;
    }

    @Override
    @Nullable
    public IImageDataSource getIcon(@NonNull Context context) {
        // The icon is looked up from the descriptor on every call rather than stored.
        return MenuImageFactory.getHealthSummaryImage(context, getIconDescriptor());
    }

    @Nullable
    public String getIconDescriptor() {
        return _iconDescriptor;
    }
    
    @Override
    @Nullable
    public String[] getSynonyms() { return _synonyms; }

    public void setSynonyms(String[] synonyms) { _synonyms = synonyms; }

    /**
     * Returns true on the first case-insensitive match between any stored application and any
     * given name; e.g. stored ["A"] and given ["b", "a"] match on "a". With no stored applications
     * nothing matches.
     */
    public boolean isValidApp(List<String> applicationNames) {
        if (_applications == null) {
            return false;
        }
        for (String app : _applications) {
            for (String validApp : applicationNames) {
                if (validApp.equalsIgnoreCase(app)) {
                    return true;
                }
            }
        }
        return false;
    }
}
