package osm.map.dto;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * One OSM node of the graph, built by GraphStateGenerator for each line of the server file.
 */
public class OsmServer {

    /**
     * False when the OSM could not be queried; such a node has no links.
     */
    private boolean reachable;
    private String key;
    private String url;
    /**
     * The target labels the OSM reported, grouped by the key of the WPT they name.
     */
    private Map<String, Set<String>> locations = new HashMap<>();
    /**
     * Problem texts found by the conflict analysis.
     */
    private List<String> problems = new ArrayList<>();

    public OsmServer(final boolean reachable, final String key, final String url) {
        this.reachable = reachable;
        this.key = key;
        this.url = url;
    }

    public Map<String, Set<String>> getLocations() {
        return locations;
    }

    public List<String> getProblems() {
        return problems;
    }

    @Override
    public String toString() {
        return "OsmServer{" +
                "reachable=" + reachable +
                ", key='" + key + '\'' +
                ", url='" + url + '\'' +
                ", locations=" + locations +
                ", problems=" + problems +
                '}';
    }

}
