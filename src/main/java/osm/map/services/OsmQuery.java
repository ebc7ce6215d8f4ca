/*
 * Fetches one OSM server's location list as JSON and turns each entry of its "target" array into a
 * WptServer carrying that target's label. A missing array or required field throws, and the
 * exception passes to the caller.
 */
package osm.map.services;

import com.mashape.unirest.http.HttpResponse;
import com.mashape.unirest.http.JsonNode;
import com.mashape.unirest.http.Unirest;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

import osm.map.dto.WptServer;

public class OsmQuery {

    public List<WptServer> requestFrom(final String url) throws Exception {
        // A slash is added only when missing, so a base given with or without a trailing slash
        // yields the same base/rest/allLocations request.
        HttpResponse<JsonNode> response = Unirest.get(url + (url.endsWith("/") ? "" : "/") + "rest/allLocations")
                .asJson();

        JSONArray targets = response.getBody().getObject().getJSONArray("target");
        List<WptServer> servers = new ArrayList<>();
        for (int i = 0; i < targets.length(); i++) {
            JSONObject target = targets.getJSONObject(i);
            JSONObject server = target.getJSONObject("wptServer");
            servers.add(parseServer(server, target));
        }

        return servers;
    }

    /**
     * getBoolean, getInt and getString throw JSONException when a key is absent, while the three
     * optString fields give an empty string instead. The last argument is the target's label, not
     * the server's.
     */
    private WptServer parseServer(final JSONObject server, final JSONObject target) {
        return new WptServer(
                server.getBoolean("active"),
                server.getInt("id"),
                server.getString("baseUrl"),
                server.getString("label"),
                server.getString("proxyIdentifier"),
                server.optString("description"),
                server.optString("contactPersonName"),
                server.optString("contactPersonEmail"),
                server.getString("dateCreated"),
                server.getString("lastUpdated"),
                target.getString("label"));
    }

}
