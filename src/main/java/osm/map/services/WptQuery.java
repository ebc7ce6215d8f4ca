/*
 * Fetches a WPT server's tester listing and parses it with Jsoup into a map from each location to
 * the testers found inside it. Each location element that is a direct child of a data element
 * becomes one map entry.
 */
package osm.map.services;

import com.mashape.unirest.http.HttpResponse;
import com.mashape.unirest.http.Unirest;
import com.mashape.unirest.http.exceptions.UnirestException;

import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import org.jsoup.Jsoup;
import org.jsoup.nodes.Document;
import org.jsoup.nodes.Element;

import osm.map.dto.WptLocation;
import osm.map.dto.WptTester;

public class WptQuery {

    public Map<WptLocation, List<WptTester>> requestFrom(final String url) throws UnirestException {
        // Uses the same slash handling as OsmQuery, so base and base/ both request
        // base/getTesters.php.
        HttpResponse<String> response = Unirest.get(url + (url.endsWith("/") ? "" : "/") + "getTesters.php")
                .asString();

        // The body goes through Jsoup's HTML parser, which accepts malformed markup instead of
        // failing.
        Document html = Jsoup.parse(response.getBody());

        // Collectors.toMap throws IllegalStateException if two locations produce equal keys, which
        // fails the whole query for this server. The resulting map has no guaranteed order.
        return html.select("data > location")
                .stream()
                .collect(Collectors.toMap(
                        (location) -> parseLocation(location),
                        (location) -> collectTesters(location)));
    }

    /**
     * Only the location's own id and elapsed children are read, not those of its testers. A missing
     * id causes a NullPointerException. A missing elapsed is stored as Integer.MAX_VALUE rather
     * than 0.
     */
    private static WptLocation parseLocation(final Element location) {
        Element id = location.select("> id").first();
        Element elapsed = location.select("> elapsed").first();
        return new WptLocation(
                id.text().trim(),
                elapsed == null ? Integer.MAX_VALUE : Integer.parseInt(elapsed.text()));
    }

    /**
     * The "tester" selector matches testers at any depth below the location, not only direct
     * children.
     */
    private static List<WptTester> collectTesters(final Element location) {
        return location.select("tester")
                .stream()
                .map((t) -> parseTester(t))
                .collect(Collectors.toList());
    }

    /**
     * Unlike parseLocation, these selectors match descendants at any depth and take the first
     * match. Every field except id must be present: a missing one makes first() return null and
     * the call throw NullPointerException, while a missing id gives a null id.
     */
    private static WptTester parseTester(final Element tester) {
        Element id = tester.select("id").first();

        return new WptTester(
                tester.select("pc").first().text().trim(),
                tester.select("ec2").first().text().trim(),
                tester.select("ip").first().text().trim(),
                tester.select("version").first().text().trim(),
                tester.select("freedisk").first().text().trim(),
                tester.select("ie").first().text().trim(),
                tester.select("dns").first().text().trim(),
                tester.select("gpu").first().text().trim(),
                Integer.parseInt(tester.select("elapsed").first().text()),
                Integer.parseInt(tester.select("busy").first().text().trim()),
                id != null ? id.text().trim() : null);
    }

}
