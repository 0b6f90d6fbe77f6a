package com.brivitra.patientengagement.authentication.login.models.menuitems;

import android.content.Context;
import android.graphics.drawable.BitmapDrawable;

import com.brivitra.patientengagement.authentication.R;
import com.brivitra.patientengagement.authentication.login.models.configparser.Feature;
import com.brivitra.patientengagement.core.images.IImageDataSource;
import com.brivitra.patientengagement.core.images.LocalImageDataSource;
import com.brivitra.patientengagement.core.utilities.UiUtil;

/**
 * Contains all information necessary for signing in with a certain method
 */
public class LoginMethod extends LoginMenuItem {

    /**
     * Constructor
     * @param feature feature
     * @param language language
     */
    public LoginMethod(Feature feature, String language){
        super(feature, language);
    }

    /**
     * Gets icon or the default icon if none was provided.
     * @return icon
     */
    @Override
    public IImageDataSource getIcon(Context context){
        IImageDataSource icon = super.getIcon(context);
        if (icon == null) {
            BitmapDrawable drawable = UiUtil.loadBitmapDrawable(context, R.drawable.wp_circle_with_question_mark);
            // The tint changes the drawable in place before it is wrapped.
            UiUtil.applyColorFilter(drawable, context.getResources().getColor(R.color.wp_White));
            return new LocalImageDataSource(drawable);
        }
        return icon;
    }
}
