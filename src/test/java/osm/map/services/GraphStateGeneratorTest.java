/*
 * Builds OSM target JSON and WPT getTesters XML from string helpers, which OsmQueryTest and
 * WptQueryTest also use, and serves them from a FixtureServer. It runs
 * GraphStateGenerator.generateBase over one answering OSM and one address nobody listens on, then
 * checks the nodes, the active and inactive edges, the conflicts and the problems. Finally it
 * renders the state with JsonTransformer to check the reachable flag of each OSM.
 */
package osm.map.services;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.net.ServerSocket;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import org.junit.Test;

import osm.map.dto.GraphState;
import osm.map.rest.JsonTransformer;

public class GraphStateGeneratorTest {

    /**
     * Gives one element of the OSM's "target" array, with active and id as bare JSON values.
     * OsmQueryTest removes the text ,"proxyIdentifier":"p<id>" exactly, so changing that part of
     * the format breaks that test.
     */
    static String target(final String label, final boolean active, final int id, final String baseUrl) {
        return "{\"label\":\"" + label + "\",\"wptServer\":{\"active\":" + active + ",\"id\":" + id
                + ",\"baseUrl\":\"" + baseUrl + "\",\"label\":\"WPT " + id + "\",\"proxyIdentifier\":\"p" + id
                + "\",\"dateCreated\":\"2026-01-01\",\"lastUpdated\":\"2026-02-01\"}}";
    }

    /**
     * Elapsed is always 1 here, which is why WptQueryTest looks locations up as new
     * WptLocation(id, 1).
     */
    static String location(final String id, final String testers) {
        return "<location><id>" + id + "</id><elapsed>1</elapsed><testers>" + testers + "</testers></location>";
    }

    /**
     * The pc doubles as the tester's id, and elapsed is 2. WptQueryTest strips the exact text
     * <id>pc</id> and checks the 2.
     */
    static String tester(final String pc) {
        return "<tester><id>" + pc + "</id><pc>" + pc + "</pc><ec2>e</ec2><ip>ip</ip><version>1</version>"
                + "<freedisk>9</freedisk><ie>11</ie><dns>d</dns><gpu>0</gpu><elapsed>2</elapsed><busy>0</busy></tester>";
    }

    static String testersXml(final String locations) {
        return "<response><data>" + locations + "</data></response>";
    }

    /**
     * Binds a free port and releases it right away, so nothing should be listening there and a
     * request to it is refused. This stands for an OSM that never answers.
     */
    private static int closedPort() throws Exception {
        try (ServerSocket socket = new ServerSocket(0)) {
            return socket.getLocalPort();
        }
    }

    /**
     * Returns the key the generator gave the location with this id; get throws if there is none,
     * which fails the test.
     */
    private static String locKey(final GraphState state, final String id) {
        return state.getLocations().entrySet().stream()
                .filter((e) -> e.getValue().getId().equals(id))
                .map((e) -> e.getKey())
                .findFirst()
                .get();
    }

    @Test
    public void reloadBuildsTheGraphFromAnsweringAndSilentOsms() throws Exception {
        try (FixtureServer fixture = new FixtureServer()) {
            String wptA = fixture.url("/wptA");
            // wptA has no trailing slash and wptB has one. Paris, listed only under wptB, must
            // still show up, so both forms of base URL have to reach getTesters.php.
            String wptB = fixture.url("/wptB/");
            // Berlin and Munich share the active WPT id 1 at wptA, and Paris is on the inactive id
            // 2 at wptB. wptA reports Berlin, with two testers, and Hamburg; wptB reports Paris.
            fixture.serve("/osm/rest/allLocations", "{\"target\":[" + target("Berlin", true, 1, wptA) + ","
                    + target("Munich", true, 1, wptA) + "," + target("Paris", false, 2, wptB) + "]}")
                    .serve("/wptA/getTesters.php", testersXml(location("Berlin", tester("b1") + tester("b2"))
                            + location("Hamburg", tester("h1"))))
                    .serve("/wptB/getTesters.php", testersXml(location("Paris", tester("p1"))));
            String silent = "http://127.0.0.1:" + closedPort();

            // The order of the list gives osm0 to the fixture and osm1 to the silent address.
            GraphState state = new GraphStateGenerator().generateBase(Arrays.asList(fixture.url("/osm"), silent));

            assertEquals(2, state.getOsms().size());
            assertEquals(wptA, state.getWpts().get("wpt0").getBaseUrl());
            assertEquals(wptB, state.getWpts().get("wpt1").getBaseUrl());
            // Berlin and Munich name the same WPT, so there are 2 WPT nodes, not 3, numbered by
            // first appearance.
            assertEquals(2, state.getWpts().size());
            // The locations are Berlin, Hamburg and Paris. Munich is configured but reported by no
            // WPT, so it is no node.
            assertEquals(3, state.getLocations().size());
            // The testers are b1, b2, h1 and p1.
            assertEquals(4, state.getTesters().size());
            assertTrue(state.getActive().contains(Arrays.asList("osm0", "wpt0")));
            assertEquals(Collections.singletonList(Arrays.asList("osm0", "wpt1")), state.getInactive());

            String berlin = locKey(state, "Berlin");
            String hamburg = locKey(state, "Hamburg");
            assertTrue(state.getActive().contains(Arrays.asList("wpt0", berlin)));
            assertTrue(state.getActive().contains(Arrays.asList("wpt0", hamburg)));
            assertTrue(state.getActive().contains(Arrays.asList("wpt1", locKey(state, "Paris"))));
            // Berlin has exactly one outgoing edge per tester, b1 and b2.
            assertEquals(2, state.getActive().stream().filter((l) -> l.get(0).equals(berlin)).count());
            // Hamburg is reported by wptA but is in no OSM target, so it becomes a conflict.
            assertEquals(Collections.singletonList(Arrays.asList("osm0", hamburg, "Missing configuration in OSM.")),
                    state.getConflicting());

            List<String> problems = state.getOsms().get("osm0").getProblems();
            assertTrue(problems.contains("Configured but not reachable location: Munich"));
            // Paris is listed as not reachable even though wptB reports it, because its target's
            // WPT is inactive.
            assertTrue(problems.contains("Configured but not reachable location: Paris"));
            assertEquals(2, problems.size());

            JsonObject osms = JsonParser.parseString(new JsonTransformer().render(state)).getAsJsonObject()
                    .getAsJsonObject("osms");
            assertTrue(osms.getAsJsonObject("osm0").get("reachable").getAsBoolean());
            // The silent OSM is still rendered, with its url and reachable false, but it starts no
            // active edge.
            JsonObject silentOsm = osms.getAsJsonObject("osm1");
            assertEquals(silent, silentOsm.get("url").getAsString());
            assertEquals(false, silentOsm.get("reachable").getAsBoolean());
            assertTrue(state.getActive().stream().noneMatch((l) -> l.get(0).equals("osm1")));
        }
    }

}
