package com.belnovel.mobile;

import com.google.gson.Gson;
import com.google.gson.JsonDeserializationContext;
import com.google.gson.JsonDeserializer;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParseException;
import com.belnovel.common.GsonUtil;
import com.belnovel.mobile.record.Record;

import java.lang.reflect.Type;

import org.apache.cordova.CallbackContext;
import org.apache.cordova.CordovaInterface;
import org.apache.cordova.CordovaPlugin;
import org.apache.cordova.CordovaWebView;
import org.json.JSONArray;
import org.json.JSONException;

public class BelnovelSessionPlugin extends CordovaPlugin {

    /**
     * Records are abstract, so Gson needs this adapter to choose a concrete subclass; every other
     * type falls back to the shared GsonUtil configuration.
     */
    private static Gson gson = GsonUtil.getInstance().newBuilder().registerTypeAdapter(Record.class, new RecordTypeDeserializeAdapter())
                                                       .create();

    private BelnovelCordovaSessionController sessionController;

    /**
     * Plugin initialization
     *
     * @param cordova CordovaInterface
     * @param webView CordovaWebView
     */
    @Override
    public void initialize(CordovaInterface cordova, CordovaWebView webView) {
        super.initialize(cordova, webView);
        // The SDK singleton must be initialized with the application context before the session
        // controller is built, since the controller works through it.
        BelnovelMobile.getInstance().initialize(cordova.getActivity().getApplicationContext());
        sessionController = new BelnovelCordovaSessionController(this, gson, cordova.getThreadPool());
    }

    /**
     * Executes the request through the session controller.
     *
     * @param action          The action to execute.
     * @param args            JSONArry of arguments for the plugin.
     * @param callbackContext The callback id used when calling back into JavaScript.
     * @return True if the action was valid, or false otherwise.
     * @throws JSONException
     */
    @Override
    public boolean execute(String action, JSONArray args, CallbackContext callbackContext) throws JSONException {
        // Returns whatever the controller reports, so an unknown action yields false and Cordova
        // reports it to JavaScript as invalid.
        return sessionController.execute(action, args, callbackContext);
    }



    /**
     * Custom Gson Deserializer for Records
     */
    public static class RecordTypeDeserializeAdapter implements JsonDeserializer<Record> {
        @Override
        public Record deserialize(JsonElement jsonElement, Type type, JsonDeserializationContext jsonDeserializationContext)
                throws JsonParseException {
            // Throws IllegalStateException if the element is not a JSON object; that happens
            // outside the try and is not caught by the fallback.
            JsonObject jsonObject = jsonElement.getAsJsonObject();
            try {
                //Try to parse with the type found in record_type
                return jsonDeserializationContext.deserialize(jsonElement, gson
                        .fromJson(jsonObject.get("record_type"), Record.RecordType.class)
                        .getRecordClass());
            } catch (Exception e) {
                //If there is an error parsing the type send the default parser to parse the record
                for (Record.RecordType recordType : Record.RecordType.values()) {
                    // Fallback when record_type is missing or unknown: each RecordType's class is
                    // tried in enum order and the first that parses wins, so an ambiguous payload
                    // takes the earliest matching type.
                    try {
                        return jsonDeserializationContext.deserialize(jsonElement,
                                recordType.getRecordClass());
                    } catch (Exception ignored) {
                        //Iterate until the right record type deserialized it
                    }
                }
                // Reached only when no record class could deserialize the element.
                throw new JsonParseException("Could not parse the Record");
            }
        }
    }

}
