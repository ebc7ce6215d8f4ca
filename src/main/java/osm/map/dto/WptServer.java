package osm.map.dto;

/**
 * One WPT server as reported by an OSM inside a target, parsed by OsmQuery. Two targets may name
 * the same baseUrl, and GraphStateGenerator then keeps the first one as the node.
 */
public class WptServer {

    private boolean active;
    private int id;
    private String baseUrl;
    private String label;
    private String proxyIdentifier;
    /**
     * description, contactPersonName and contactPersonEmail are empty when the OSM left them out.
     */
    private String description;
    private String contactPersonName;
    private String contactPersonEmail;
    private String dateCreated;
    private String lastUpdated;
    /**
     * The label of the target this server was read from, matched against location ids.
     */
    private String extractedFromTarget;

    /**
     * The order must match the call in OsmQuery.parseServer.
     */
    public WptServer(final boolean active, final int id, final String baseUrl, final String label,
            final String proxyIdentifier, final String description, final String contactPersonName,
            final String contactPersonEmail, final String dateCreated, final String lastUpdated,
            final String extractedFromTarget) {
        this.active = active;
        this.id = id;
        this.baseUrl = baseUrl;
        this.label = label;
        this.proxyIdentifier = proxyIdentifier;
        this.description = description;
        this.contactPersonName = contactPersonName;
        this.contactPersonEmail = contactPersonEmail;
        this.dateCreated = dateCreated;
        this.lastUpdated = lastUpdated;
        this.extractedFromTarget = extractedFromTarget;
    }

    public boolean isActive() {
        return active;
    }

    public String getBaseUrl() {
        return baseUrl;
    }

    public String getExtractedFromTarget() {
        return extractedFromTarget;
    }

    @Override
    public String toString() {
        return "WptServer{" +
                "active=" + active +
                ", id=" + id +
                ", baseUrl='" + baseUrl + '\'' +
                ", label='" + label + '\'' +
                ", proxyIdentifier='" + proxyIdentifier + '\'' +
                ", description='" + description + '\'' +
                ", contactPersonName='" + contactPersonName + '\'' +
                ", contactPersonEmail='" + contactPersonEmail + '\'' +
                ", dateCreated='" + dateCreated + '\'' +
                ", lastUpdated='" + lastUpdated + '\'' +
                ", extractedFromTarget='" + extractedFromTarget + '\'' +
                '}';
    }

}
