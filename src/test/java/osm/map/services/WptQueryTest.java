/*
 * Serves one getTesters answer with a Berlin location whose only tester lacks an id element and an
 * Empty location with no testers. It checks that WptQuery keys its map by WptLocation, with
 * elapsed 1 from the helper, that a missing id comes back as null, and that a location without
 * testers maps to an empty list rather than being left out.
 */
package osm.map.services;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.util.List;
import java.util.Map;

import org.junit.Test;

import osm.map.dto.WptLocation;
import osm.map.dto.WptTester;

public class WptQueryTest {

    @Test
    public void testerWithoutIdAndLocationWithoutTesters() throws Exception {
        try (FixtureServer fixture = new FixtureServer()) {
            fixture.serve("/getTesters.php", GraphStateGeneratorTest.testersXml(
                    GraphStateGeneratorTest.location("Berlin", GraphStateGeneratorTest.tester("b1").replace("<id>b1</id>", ""))
                    + GraphStateGeneratorTest.location("Empty", "")));

            // An empty base makes the request go to /getTesters.php at the server's root.
            Map<WptLocation, List<WptTester>> locations = new WptQuery().requestFrom(fixture.url(""));

            assertEquals(2, locations.size());
            // A new WptLocation with the same id and elapsed must find the entry, so equal keys
            // match by these values.
            List<WptTester> berlin = locations.get(new WptLocation("Berlin", 1));
            assertEquals(1, berlin.size());
            assertEquals("b1", berlin.get(0).getPc());
            assertEquals(2, berlin.get(0).getElapsed());
            assertNull(berlin.get(0).getId());
            assertTrue(locations.get(new WptLocation("Empty", 1)).isEmpty());
        }
    }

}
