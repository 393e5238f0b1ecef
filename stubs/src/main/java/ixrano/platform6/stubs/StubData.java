package ixrano.platform6.stubs;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

import com.fasterxml.jackson.databind.DeserializationFeature;
import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.fasterxml.jackson.databind.node.MissingNode;

/**
 * Stand-in support: reads the stand-ins' data file stubs/platform-data.json (users, organisations, departments,
 * roles, groups, positions, lookups, menus and the other records the platform's services would hold).
 */
public class StubData {

    private static final ObjectMapper MAPPER = new ObjectMapper()
            .configure(DeserializationFeature.FAIL_ON_UNKNOWN_PROPERTIES, false);

    private static final JsonNode ROOT = load();

    private static JsonNode load() {
        try (InputStream in = StubData.class.getResourceAsStream("/stubs/platform-data.json")) {
            return MAPPER.readTree(in);
        } catch (IOException e) {
            throw new IllegalStateException("stubs/platform-data.json", e);
        }
    }

    /** the node under key, a missing node when absent */
    public static JsonNode get(String key) {
        return ROOT.path(key);
    }

    /** the entry of the array under key whose "id" is id, a missing node when absent */
    public static JsonNode byId(String key, String id) {
        for (JsonNode node : ROOT.path(key)) {
            if (node.path("id").asText().equals(id)) {
                return node;
            }
        }
        return MissingNode.getInstance();
    }

    /** an entry's name in the language ("names": {lang: name}), else in zh_CN; null for a missing entry */
    public static String name(JsonNode entry, String lang) {
        JsonNode names = entry.path("names");
        JsonNode name = names.has(lang) ? names.get(lang) : names.path("zh_CN");
        return name.isMissingNode() ? null : name.asText();
    }

    /** the array under key as a list of the given type, empty when absent */
    public static <T> List<T> list(String key, Class<T> type) {
        List<T> list = new ArrayList<>();
        for (JsonNode node : ROOT.path(key)) {
            list.add(MAPPER.convertValue(node, type));
        }
        return list;
    }
}
