/*
 * The organization-server stand-in's home screen services (OrgServer hands them here): each
 * patient's menus and shortcuts, the home page's item feed (each patient's "feed" in
 * orgserver.json, in the shape the app reads), the feed items' actions (a dismiss takes the item out
 * of the data), the home page's audits, kept with the account's data, and the springboard's own
 * tiles (the organization's "customFeatures", written as the app reads them).
 */
package epic.mychart.stub;

import static epic.mychart.stub.OrgServer.element;
import static epic.mychart.stub.OrgServer.json;
import static epic.mychart.stub.OrgServer.notFound;
import static epic.mychart.stub.OrgServer.str;
import static epic.mychart.stub.OrgServer.xml;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import epic.mychart.stub.OrgServer.Call;
import epic.mychart.stub.OrgServer.Reply;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

final class HomeArea implements OrgServer.Area {

    private final OrgServer server;

    HomeArea(OrgServer server) {
        this.server = server;
    }

    @Override
    public Reply answer(Call call) {
        switch (call.service) {
            case "homepage/getmenus":
                return menus(call);
            case "homepage/getmixeditemfeed":
                return itemFeed(call);
            case "auditmenuactions":
                return audit(call, "menuAudits", call.json().get("MenuActions"));
            case "homepage/auditfeeditemaction":
            case "homepage/auditexploremoreview":
                return audit(call, "feedAudits", call.json().get("Request"));
            default:
                return call.is("homepage") ? feedAction(call) : call.is("customfeatures") ? customFeatures(call) : null;
        }
    }

    private Reply menus(Call call) {
        // Each patient's shortcut buttons: the organization's shortcut entries (else its first
        // entries), as many as the app has room for.
        JsonObject request = call.json();
        int room = request.has("TotalShortcutButtons") ? request.get("TotalShortcutButtons").getAsInt() : 0;
        List<String> shortcutIds = new ArrayList<>();
        if (call.org.has("shortcuts")) {
            call.org.getAsJsonArray("shortcuts").forEach(id -> shortcutIds.add(id.getAsString()));
        }
        JsonArray shortcutItems = new JsonArray();
        JsonArray firstItems = new JsonArray();
        JsonArray groups = new JsonArray();
        for (JsonElement g : call.org.getAsJsonArray("menus")) {
            JsonObject group = new JsonObject();
            group.addProperty("Id", str(g.getAsJsonObject(), "id"));
            group.addProperty("Name", str(g.getAsJsonObject(), "name"));
            JsonArray items = new JsonArray();
            for (JsonElement e : g.getAsJsonObject().getAsJsonArray("items")) {
                JsonObject i = e.getAsJsonObject();
                JsonObject item = new JsonObject();
                item.addProperty("Id", str(i, "id"));
                item.addProperty("Name", str(i, "name"));
                item.addProperty("ActivityDescriptor", str(i, "uri"));
                if (i.has("icon")) {
                    item.addProperty("IconDescriptor", str(i, "icon"));
                }
                item.add("Synonyms", i.has("synonyms") ? i.get("synonyms").deepCopy() : new JsonArray());
                JsonArray apps = new JsonArray();
                apps.add("MYCHART");
                item.add("Applications", i.has("applications") ? i.get("applications").deepCopy() : apps);
                items.add(item);
                if (firstItems.size() < room) {
                    firstItems.add(item);
                }
            }
            group.add("Items", items);
            groups.add(group);
        }
        for (String id : shortcutIds) {
            for (JsonElement g : groups) {
                for (JsonElement item : g.getAsJsonObject().getAsJsonArray("Items")) {
                    if (shortcutItems.size() < room && str(item.getAsJsonObject(), "Id").equals(id)) {
                        shortcutItems.add(item);
                    }
                }
            }
        }
        JsonArray menus = new JsonArray();
        JsonArray shortcuts = new JsonArray();
        JsonArray titles = new JsonArray();
        for (JsonObject p : server.patientsOf(call.session)) {
            JsonObject entry = new JsonObject();
            entry.addProperty("Key", str(p, "id"));
            entry.add("Value", groups);
            menus.add(entry);
            JsonObject shortcut = new JsonObject();
            shortcut.addProperty("Key", str(p, "id"));
            shortcut.add("Value", shortcutIds.isEmpty() ? firstItems : shortcutItems);
            shortcuts.add(shortcut);
        }
        JsonObject response = new JsonObject();
        response.add("Menus", menus);
        response.add("Shortcuts", shortcuts);
        response.add("MenuTitlesDisplayText", titles);
        return json(response);
    }

    /** A subject for each patient, and for an account without a record of its own (its AccountID empty, as at login). */
    private Reply itemFeed(Call call) {
        JsonArray subjects = new JsonArray();
        List<JsonObject> owners = new ArrayList<>(server.patientsOf(call.session));
        if (call.session.account.get("patient").isJsonNull()) {
            owners.add(0, call.session.account);
        }
        for (JsonObject p : owners) {
            JsonObject subject = new JsonObject();
            subject.addProperty("AccountID", str(p, "id"));
            subject.add("FeedItems", p.has("feed") ? p.get("feed").deepCopy() : new JsonArray());
            subjects.add(subject);
        }
        JsonObject response = new JsonObject();
        response.add("Subjects", subjects);
        return json(response);
    }

    /**
     * A feed item's action, posted to homepage/[index/]<its uri after epichttp://>: the action
     * (a dismiss) takes the patient's item that offers it out of the feed.
     */
    private Reply feedAction(Call call) {
        JsonObject patient = call.patient();
        StringBuilder uri = new StringBuilder("epichttp://" + String.join("/", call.segments.subList(1, call.segments.size())));
        String query = call.exchange.getRequestURI().getRawQuery();
        if (query != null) {
            uri.append('?').append(query);
        }
        JsonArray feed = patient == null || !patient.has("feed") ? new JsonArray() : patient.getAsJsonArray("feed");
        for (int i = 0; i < feed.size(); i++) {
            for (Map.Entry<String, JsonElement> field : feed.get(i).getAsJsonObject().entrySet()) {
                if (field.getKey().endsWith("Action") && field.getValue().isJsonObject()
                        && str(field.getValue().getAsJsonObject(), "Uri").equalsIgnoreCase(uri.toString())) {
                    feed.remove(i);
                    return json(new JsonObject());
                }
            }
        }
        return notFound(uri.toString());
    }

    /** The springboard's own tiles of the organization (its "customFeatures"), for any platform and locale. */
    private Reply customFeatures(Call call) {
        StringBuilder xml = new StringBuilder("<ArrayOfFeature>");
        if (call.org.has("customFeatures")) {
            for (JsonElement f : call.org.getAsJsonArray("customFeatures")) {
                xml.append("<Feature>");
                for (Map.Entry<String, JsonElement> field : f.getAsJsonObject().entrySet()) {
                    xml.append(element(field.getKey(), field.getValue().getAsString()));
                }
                xml.append("</Feature>");
            }
        }
        return xml(xml.append("</ArrayOfFeature>").toString());
    }

    /** An audit of the home page or its menu, kept with the account's data. */
    private Reply audit(Call call, String key, JsonElement entries) {
        if (!call.session.account.has(key)) {
            call.session.account.add(key, new JsonArray());
        }
        if (entries != null && entries.isJsonArray()) {
            call.session.account.getAsJsonArray(key).addAll(entries.getAsJsonArray());
        } else if (entries != null) {
            call.session.account.getAsJsonArray(key).add(entries);
        }
        JsonObject response = new JsonObject();
        response.addProperty("Success", true);
        return json(response);
    }
}
