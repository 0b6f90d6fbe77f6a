/*
 * The organization-server stand-in's home screen services (OrgServer hands them here): each
 * patient's menus and shortcuts and the home page's item feed, computed from orgserver.json.
 */
package epic.mychart.stub;

import static epic.mychart.stub.OrgServer.json;
import static epic.mychart.stub.OrgServer.str;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import epic.mychart.stub.OrgServer.Call;
import epic.mychart.stub.OrgServer.Reply;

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
            default:
                return null;
        }
    }

    private Reply menus(Call call) {
        // Each patient's shortcut buttons: the first menu items, as many as the app has room for.
        JsonObject request = call.json();
        int room = request.has("TotalShortcutButtons") ? request.get("TotalShortcutButtons").getAsInt() : 0;
        JsonArray shortcutItems = new JsonArray();
        JsonArray groups = new JsonArray();
        for (JsonElement g : call.org.getAsJsonArray("menus")) {
            JsonObject group = new JsonObject();
            group.addProperty("Id", str(g.getAsJsonObject(), "id"));
            group.addProperty("Name", str(g.getAsJsonObject(), "name"));
            JsonArray items = new JsonArray();
            for (JsonElement i : g.getAsJsonObject().getAsJsonArray("items")) {
                JsonObject item = new JsonObject();
                item.addProperty("Id", str(i.getAsJsonObject(), "id"));
                item.addProperty("Name", str(i.getAsJsonObject(), "name"));
                item.addProperty("ActivityDescriptor", str(i.getAsJsonObject(), "uri"));
                JsonArray apps = new JsonArray();
                apps.add("MYCHART");
                item.add("Applications", apps);
                items.add(item);
                if (shortcutItems.size() < room) {
                    shortcutItems.add(item);
                }
            }
            group.add("Items", items);
            groups.add(group);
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
            shortcut.add("Value", shortcutItems);
            shortcuts.add(shortcut);
        }
        JsonObject response = new JsonObject();
        response.add("Menus", menus);
        response.add("Shortcuts", shortcuts);
        response.add("MenuTitlesDisplayText", titles);
        return json(response);
    }

    private Reply itemFeed(Call call) {
        JsonArray subjects = new JsonArray();
        for (JsonObject p : server.patientsOf(call.session)) {
            JsonObject subject = new JsonObject();
            subject.addProperty("AccountID", str(p, "id"));
            subject.add("FeedItems", new JsonArray());
            subjects.add(subject);
        }
        JsonObject response = new JsonObject();
        response.add("Subjects", subjects);
        return json(response);
    }
}
