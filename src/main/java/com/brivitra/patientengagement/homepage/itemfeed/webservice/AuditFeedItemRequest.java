/*
 * Gson request body describing one audited feed item: a topic number, an organization, URI and
 * identifier strings, an auditLppId value and a map of extra string values. The constructor sets
 * each field once, and each field is serialized under its SerializedName key.
 */
package com.brivitra.patientengagement.homepage.itemfeed.webservice;

import com.brivitra.patientengagement.core.utilities.GsonUtil;
import com.google.gson.annotations.JsonAdapter;
import com.google.gson.annotations.SerializedName;

import java.util.Map;

public class AuditFeedItemRequest {

    @SerializedName("TopicID")
    private int topicID;
    @SerializedName("OrganizationID")
    private String organizationID;
    @SerializedName("UriId")
    private String uriId;
    @SerializedName("Identifier")
    private String identifier;
    @SerializedName("AuditLppId")
    private String auditLppId;
    /**
     * Serialized through GsonUtil.ListToMapAdapter rather than Gson's default map handling, so the
     * JSON shape of AuditExtras follows that adapter.
     */
    @JsonAdapter(GsonUtil.ListToMapAdapter.class)
    @SerializedName("AuditExtras")
    private Map<String, String> auditExtras;

    /**
     * Stores every argument as given, without checks or copies, so later changes to the passed map
     * appear when the request is serialized.
     */
    public AuditFeedItemRequest(int topicID, String organizationID, String uriId, String identifier, String auditLppId, Map<String, String> auditExtras) {
        this.topicID = topicID;
        this.organizationID = organizationID;
        this.uriId = uriId;
        this.identifier = identifier;
        this.auditLppId = auditLppId;
        this.auditExtras = auditExtras;
    }
}
