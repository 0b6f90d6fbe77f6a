/*
 * Carries the id and url of an image, exposed to Gson under those keys; being Serializable lets it
 * travel inside a Record, which holds an array of these.
 */
package com.belnovel.mobile.record;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

/**
 * An image the server stored for a record, as the server describes it.
 */
public class Media implements Serializable {

    private static final long serialVersionUID = 1L;

    @Expose @SerializedName("id")
    private String id;
    @Expose @SerializedName("url")
    private String url;
}
