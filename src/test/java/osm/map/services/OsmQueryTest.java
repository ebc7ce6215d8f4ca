/*
 * Serves two OSM answers with one target each: a complete one with an inactive WPT, and one whose
 * proxyIdentifier has been cut out. The first must parse into a single WptServer, and the second
 * must make requestFrom throw a JSONException that names the field.
 */
package osm.map.services;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.util.List;

import org.json.JSONException;
import org.junit.Test;

import osm.map.dto.WptServer;

public class OsmQueryTest {

    @Test
    public void optionalFieldsMayBeAbsentButARequiredOneFailsTheOsm() throws Exception {
        try (FixtureServer fixture = new FixtureServer()) {
            fixture.serve("/ok/rest/allLocations", "{\"target\":["
                    + GraphStateGeneratorTest.target("Berlin", false, 3, "http://wpt") + "]}")
                    .serve("/broken/rest/allLocations", "{\"target\":["
                    + GraphStateGeneratorTest.target("Berlin", true, 3, "http://wpt").replace(",\"proxyIdentifier\":\"p3\"", "") + "]}");

            // The trailing slash here and the missing one below both have to reach
            // rest/allLocations.
            List<WptServer> servers = new OsmQuery().requestFrom(fixture.url("/ok/"));
            assertEquals(1, servers.size());
            assertFalse(servers.get(0).isActive());
            assertEquals("http://wpt", servers.get(0).getBaseUrl());
            // The target's label is carried over as getExtractedFromTarget.
            assertEquals("Berlin", servers.get(0).getExtractedFromTarget());

            try {
                new OsmQuery().requestFrom(fixture.url("/broken"));
                fail("a target without proxyIdentifier must fail the OSM");
            } catch (JSONException expected) {
                assertTrue(expected.getMessage().contains("proxyIdentifier"));
            }
        }
    }

}
