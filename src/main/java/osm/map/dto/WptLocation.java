package osm.map.dto;

import java.util.Objects;

/**
 * One location as parsed by WptQuery. It is the key of the map WptQuery builds, so two locations
 * with the same id and elapsed are equal.
 */
public class WptLocation {

    private String id;
    /**
     * Integer.MAX_VALUE when the location element has no elapsed child.
     */
    private int elapsed;

    public WptLocation(final String id, final int elapsed) {
        this.id = id;
        this.elapsed = elapsed;
    }

    public String getId() {
        return id;
    }

    @Override
    public boolean equals(final Object o) {
        if (this == o) {
            return true;
        }
        if (!(o instanceof WptLocation)) {
            return false;
        }
        WptLocation that = (WptLocation) o;
        return elapsed == that.elapsed && Objects.equals(id, that.id);
    }

    @Override
    public int hashCode() {
        return Objects.hash(id, elapsed);
    }

    @Override
    public String toString() {
        return "WptLocation{" +
                "id='" + id + '\'' +
                ", elapsed=" + elapsed +
                '}';
    }

}
