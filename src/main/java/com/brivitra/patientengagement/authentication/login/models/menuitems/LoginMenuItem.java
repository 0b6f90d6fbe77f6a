package com.brivitra.patientengagement.authentication.login.models.menuitems;

import android.content.Context;

import com.brivitra.patientengagement.authentication.R;
import com.brivitra.patientengagement.authentication.login.models.configparser.Feature;
import com.brivitra.patientengagement.core.images.IImageDataSource;
import com.brivitra.patientengagement.core.utilities.UiUtil;
import com.google.gson.annotations.SerializedName;

/**
 * Menu item with a name, a uri and an icon url
 */
public class LoginMenuItem {

    @SerializedName("IconUrl")
    private String _iconUrl;
    @SerializedName("Name")
    private String _name;
    @SerializedName("Uri")
    private String _uri;

    /**
     * Default constructor
     */
    public LoginMenuItem(){
        super();
    }

    /**
     * Constructor that initializes from a feature
     * @param feature feature
     * @param language language
     */
    public LoginMenuItem(Feature feature, String language){
       super();

        _name = "";
        if(feature.getName() != null) {
            _name = feature.getName().getString(language);
        }

        _uri = feature.getUri();
        _iconUrl = feature.getIconUrl();
    }

    /**
     * Returns the image to display when rendered
     * @return image data source for the icon url
     */
    public IImageDataSource getIcon(Context context){
        // May return null, for example when the icon URL is absent; LoginMethod relies on this to
        // supply its fallback.
        return UiUtil.createImageDataSource(context, _iconUrl, null, null, R.color.wp_White);
    }
    public String getUri(){
        return _uri;
    }
    public String getName(){return _name;}

    public void setUri(String uri){
        _uri = uri;
    }
    public void setName(String name){_name = name;}
}
