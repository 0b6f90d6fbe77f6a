package com.brivitra.patientengagement.careteam.models;

import android.content.Context;
import android.os.Parcelable;

import com.brivitra.patientengagement.core.images.IProviderImageDataSource;

import java.util.ArrayList;

/**
 * Interface for common functionality of providers that can be shown in a list.
 */
public interface IListableProvider extends Parcelable, IProviderImageDataSource {

    /**
     * Display name of the provider as shown in list rows.
     */
    String getName();
    /**
     * Text shown under the name; may be empty.
     */
    String getRolesText(Context context);
    ArrayList getSortOptions(Context context);
}
