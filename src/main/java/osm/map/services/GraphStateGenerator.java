/*
 * Builds a GraphState from a list of OSM server URLs in three passes that must run in this order.
 * The first queries each OSM server for its WPT servers, merges those with the same base URL, and
 * links each OSM key to a WPT key. The second queries every recorded WPT server for its locations
 * and testers and links them below it. The third compares, for each OSM server, the location
 * labels it lists against the location ids reachable through its active links. A failed query is
 * printed and leaves that node without children instead of stopping the build.
 */
package osm.map.services;

import calbezo.Try;
import calbezo.TryVal;

import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.stream.Collectors;

import osm.map.dto.GraphState;
import osm.map.dto.OsmServer;
import osm.map.dto.WptLocation;
import osm.map.dto.WptServer;
import osm.map.dto.WptTester;

public class GraphStateGenerator {

    private OsmQuery osmQuery = new OsmQuery();
    private WptQuery wptQuery = new WptQuery();

    public GraphState generateBase(final List<String> urls) {
        GraphState state = new GraphState();
        osmWptMapping(urls, state);
        wptLocationTesterMapping(state);
        analyseConflicts(state);

        return state;
    }

    /**
     * The OSM key is the list index, so the same URL listed twice yields two OSM nodes. An
     * OsmServer is recorded even when the query fails, with its success flag false and no links.
     */
    private void osmWptMapping(final List<String> urls, final GraphState state) {
        for (int i = 0; i < urls.size(); i++) {
            String osmKey = "osm" + i;
            String osmUrl = urls.get(i);
            TryVal<List<WptServer>> osmResult = Try.of(() -> osmQuery.requestFrom(osmUrl))
                    .peekFailure(Throwable::printStackTrace);
            OsmServer osm = new OsmServer(osmResult.isSuccess(), osmKey, osmUrl);
            state.getOsms().put(osmKey, osm);

            if (osmResult.isSuccess()) {
                for (WptServer resultServer : osmResult.get()) {
                    // Worked example: two targets pointing at the same base URL with labels A and
                    // B give one key, say wpt0. Under it the location set is {A, B}, and two
                    // identical links [osm0, wpt0] are added.
                    String wptKey = resolveWpt(state, resultServer);
                    osm.getLocations().putIfAbsent(wptKey, new HashSet<>());
                    osm.getLocations().get(wptKey).add(resultServer.getExtractedFromTarget());

                    // Only the first WptServer seen for a base URL is stored in wpts, but the
                    // active flag here comes from the current target. So one OSM can link the same
                    // WPT both as active and as inactive.
                    if (resultServer.isActive()) {
                        state.addActiveLink(osmKey, wptKey);
                    } else {
                        state.addInactiveLink(osmKey, wptKey);
                    }
                }
            }
        }
    }

    /**
     * Returns the key of a stored WPT with an equal base URL, or stores the given one under a new
     * key. Keys are never removed, so the map size is always an unused number: with wpt0 and wpt1
     * stored, a new server becomes wpt2.
     */
    private static String resolveWpt(final GraphState state, final WptServer newOrToBeResolved) {
        return state.getWpts()
                .entrySet()
                .stream()
                .filter((e) -> e.getValue().getBaseUrl().equals(newOrToBeResolved.getBaseUrl()))
                .map((wptEntry) -> wptEntry.getKey())
                .findAny()
                .orElseGet(() -> {
                    String newWptKey = "wpt" + state.getWpts().size();
                    state.getWpts().put(newWptKey, newOrToBeResolved);

                    return newWptKey;
                });
    }

    private void wptLocationTesterMapping(final GraphState state) {
        // for each WPT get all the reachable locations (even the inactive ones)
        for (Map.Entry<String, WptServer> wptServer : state.getWpts().entrySet()) {
            // Every stored WPT server is queried, including ones reached only through inactive
            // links.
            TryVal<Map<WptLocation, List<WptTester>>> wptResult = Try.of(() -> wptQuery.requestFrom(wptServer.getValue().getBaseUrl()))
                    .peekFailure(Throwable::printStackTrace);

            if (wptResult.isSuccess()) {
                for (Map.Entry<WptLocation, List<WptTester>> wptLocation : wptResult.get().entrySet()) {
                    // Location keys are numbered across all WPT servers, so the same location id
                    // reported by two servers gets two loc keys. Their order follows the iteration
                    // order of the returned map.
                    String wptLocKey = "loc" + state.getLocations().size();
                    state.getLocations().put(wptLocKey, wptLocation.getKey());
                    state.addActiveLink(wptServer.getKey(), wptLocKey);

                    for (WptTester tester : wptLocation.getValue()) {
                        // Tester keys are also numbered across the whole state. Links from WPT to
                        // location and from location to tester are always added as active.
                        String wptLocTesKey = "tes" + state.getTesters().size();
                        state.getTesters().put(wptLocTesKey, tester);
                        state.addActiveLink(wptLocKey, wptLocTesKey);
                    }
                }
            }
        }
    }

    /**
     * Only active OSM-to-WPT links count as connections, but configured labels are collected from
     * all WPT servers of the OSM, active or not. So a label listed only under an inactive WPT is
     * reported as configured but not reachable, unless an active WPT also reports that id.
     */
    private void analyseConflicts(final GraphState state) {
        for (Map.Entry<String, OsmServer> osm : state.getOsms().entrySet()) {
            // Takes links whose source is this OSM key. Only the first pass adds links that start
            // with an osm key, so these are its OSM-to-WPT links.
            Set<String> connectedWpts = state.getActive().stream()
                    .filter((list) -> list.get(0).equals(osm.getKey()))
                    .map((list) -> list.get(1))
                    .collect(Collectors.toSet());

            // on duplicate location ids the first location key is kept
            Map<String, String> reachableLocations = state.getActive().stream()
                    .filter((list) -> connectedWpts.contains(list.get(0)))
                    .map((list) -> list.get(1))
                    .collect(Collectors.toMap((locId) -> state.getLocations().get(locId).getId(), (locId) -> locId, (val1, val2) -> val1));

            // These are target labels configured on this OSM. They are compared with location ids
            // below, not with loc keys.
            Set<String> actualLocations = osm.getValue().getLocations().values().stream()
                    .flatMap((locs) -> locs.stream())
                    .collect(Collectors.toSet());

            // if any difference occurs list the problems (one direction)
            for (String actualLocation : actualLocations) {
                if (!reachableLocations.containsKey(actualLocation)) {
                    osm.getValue().getProblems().add("Configured but not reachable location: " + actualLocation);
                }
            }

            // if any difference occurs list the problems (another direction)
            for (Map.Entry<String, String> reachableLocation : reachableLocations.entrySet()) {
                if (!actualLocations.contains(reachableLocation.getKey())) {
                    // The conflicting link points from the OSM key to the first loc key found for
                    // that id.
                    state.addConflictingLink(osm.getKey(), reachableLocation.getValue(), "Missing configuration in OSM.");
                }
            }
        }
    }

}
