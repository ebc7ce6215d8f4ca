/*
 * Holds one snapshot of the graph: four TreeMaps of nodes keyed by generated strings such as
 * "osm0" or "loc3", and three lists of edges between those keys. GraphStateGenerator fills it
 * through the add methods and by changing the maps returned by the getters, which hand out the
 * live collections, not copies. The setters and field initializers let it be created empty and
 * filled field by field.
 */
package osm.map.dto;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

public class GraphState {

    /**
     * TreeMap orders keys as strings, so "osm10" comes before "osm2" in iteration and in toString.
     */
    private Map<String, OsmServer> osms = new TreeMap<>();
    private Map<String, WptServer> wpts = new TreeMap<>();
    private Map<String, WptLocation> locations = new TreeMap<>();
    private Map<String, WptTester> testers = new TreeMap<>();

    /**
     * Each entry is a two-element list [fromKey, toKey]. The same pair can appear more than once
     * when it is added repeatedly.
     */
    private List<List<String>> active = new ArrayList<>();
    private List<List<String>> inactive = new ArrayList<>();
    /**
     * Entries here have three elements: [fromKey, toKey, description].
     */
    private List<List<String>> conflicting = new ArrayList<>();

    public void addActiveLink(final String key1, final String key2) {
        active.add(Arrays.asList(key1, key2));
    }

    public void addInactiveLink(final String key1, final String key2) {
        inactive.add(Arrays.asList(key1, key2));
    }

    public void addConflictingLink(final String key1, final String key2, final String desc) {
        conflicting.add(Arrays.asList(key1, key2, desc));
    }

    public Map<String, OsmServer> getOsms() {
        return osms;
    }

    public void setOsms(final Map<String, OsmServer> osms) {
        this.osms = osms;
    }

    public Map<String, WptServer> getWpts() {
        return wpts;
    }

    public void setWpts(final Map<String, WptServer> wpts) {
        this.wpts = wpts;
    }

    public Map<String, WptLocation> getLocations() {
        return locations;
    }

    public void setLocations(final Map<String, WptLocation> locations) {
        this.locations = locations;
    }

    public Map<String, WptTester> getTesters() {
        return testers;
    }

    public void setTesters(final Map<String, WptTester> testers) {
        this.testers = testers;
    }

    public List<List<String>> getActive() {
        return active;
    }

    public void setActive(final List<List<String>> active) {
        this.active = active;
    }

    public List<List<String>> getInactive() {
        return inactive;
    }

    public void setInactive(final List<List<String>> inactive) {
        this.inactive = inactive;
    }

    public List<List<String>> getConflicting() {
        return conflicting;
    }

    public void setConflicting(final List<List<String>> conflicting) {
        this.conflicting = conflicting;
    }

    @Override
    public String toString() {
        final StringBuilder sb = new StringBuilder("GraphState{");
        sb.append("osms=").append(osms);
        sb.append(", wpts=").append(wpts);
        sb.append(", locations=").append(locations);
        sb.append(", testers=").append(testers);
        sb.append(", active=").append(active);
        sb.append(", inactive=").append(inactive);
        sb.append(", conflicting=").append(conflicting);
        sb.append('}');
        return sb.toString();
    }

}
