/*
 * Gson factory that steps in only when Gson asks for the base FeedItem type, and picks a concrete
 * subclass for each JSON object. Each object is parsed into a tree and its __type and DefaultType
 * strings are read. Each candidate name becomes a class name inside FeedItem's own package, and
 * the first class that loads supplies a delegate adapter that reads the same tree. If neither name
 * resolves, the delegate for FeedItem itself reads the object, so unknown types still come back as
 * plain items.
 */
package com.brivitra.patientengagement.homepage.itemfeed.webservice.items;

import com.brivitra.patientengagement.core.utilities.StringUtils;
import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.google.gson.TypeAdapter;
import com.google.gson.TypeAdapterFactory;
import com.google.gson.internal.Streams;
import com.google.gson.reflect.TypeToken;
import com.google.gson.stream.JsonReader;
import com.google.gson.stream.JsonWriter;

/**
 * A TypeAdapterFactory which resolves the appropriate FeedItem subtype for a given <code>__type</code> value.
 */
public class FeedItemAdapter implements TypeAdapterFactory {
    private static final String TYPE_FIELD_NAME = "__type";
    private static final String DEFAULT_TYPE_FIELD_NAME = "DefaultType";

    @Override
    public <R> TypeAdapter<R> create(final Gson gson, final TypeToken<R> type) {
        Class<? super R> rawType = type.getRawType();

        // Returning null tells Gson this factory does not handle the type. Requests for subclasses
        // such as MessageFeedItem therefore go to other factories instead of landing here.
        if (rawType != FeedItem.class) {
            return null;
        }
        TypeAdapter<R> ret = new TypeAdapter<R>() {
            @Override
            public void write(JsonWriter out, R value) {
                return;
            }

            @Override
            @SuppressWarnings("unchecked")
            public R read(JsonReader in) {
                // The whole object is parsed before anything else, so the type fields can be
                // inspected and the same tree handed to the chosen delegate. getAsJsonObject
                // throws if the value is not a JSON object.
                JsonElement jsonElement = Streams.parse(in);
                JsonElement typeElement = jsonElement.getAsJsonObject().get(TYPE_FIELD_NAME);
                JsonElement defaultTypeElement = jsonElement.getAsJsonObject().get(DEFAULT_TYPE_FIELD_NAME);

                String typeValue = null;
                String defaultTypeValue = null;

                // A missing field and an explicit JSON null both become null, which the blank
                // checks below treat as absent.
                if (typeElement == null || typeElement.isJsonNull()) {
                    typeValue = null;
                } else {

                    typeValue = typeElement.getAsString();
                }
                if (defaultTypeElement == null || defaultTypeElement.isJsonNull()) {
                    defaultTypeValue = null;
                } else {
                    defaultTypeValue = defaultTypeElement.getAsString();
                }

                TypeAdapter retAdapter;
                TypeAdapter innerTypeDelegate = null;
                if (!StringUtils.isBlank(typeValue)) {
                    // Only the part before the first colon names the class: "MessageFeedItem:2"
                    // splits to ["MessageFeedItem", "2"], so the class items.MessageFeedItem is
                    // tried. A value made only of colons, such as "::", splits to an empty array,
                    // which the length check skips.
                    String[] typeValueParts = typeValue.split(":");
                    if (typeValueParts.length > 0) {
                        String typeString = typeValueParts[0];
                        // An unknown name throws ClassNotFoundException, which is swallowed.
                        // innerTypeDelegate then stays null and resolution moves on to
                        // DefaultType.
                        try {
                            Class<?> typeClass = Class.forName(FeedItem.class.getPackage().getName() + "." + typeString);
                            // getDelegateAdapter skips this factory, so the subclass is read by
                            // the next matching factory rather than by this adapter again.
                            innerTypeDelegate = gson.getDelegateAdapter(FeedItemAdapter.this, TypeToken.get(typeClass));
                        } catch (ClassNotFoundException e) {
                        }
                    }
                }

                retAdapter = innerTypeDelegate;
                // DefaultType is tried only when __type produced no adapter, and it is used whole,
                // without splitting on colons.
                if (null == retAdapter && !StringUtils.isBlank(defaultTypeValue)) {
                    try {
                        Class<?> typeClass = Class.forName(FeedItem.class.getPackage().getName() + "." + defaultTypeValue);
                        retAdapter = gson.getDelegateAdapter(FeedItemAdapter.this, TypeToken.get(typeClass));
                    } catch (ClassNotFoundException e) {

                    }
                }
                if (null == retAdapter) {
                    // As a last resort the delegate for FeedItem itself is used, with this factory
                    // skipped so it cannot loop back into this read method.
                    retAdapter = gson.getDelegateAdapter(FeedItemAdapter.this, TypeToken.get(FeedItem.class));
                }
                // The tree parsed at the start is reused here, so the input stream is consumed
                // only once.
                return (R) retAdapter.fromJsonTree(jsonElement);
            }
        }.nullSafe();
        return ret;
    }
}
