/*
 * Records the Name and Size of every entry in Archives.List, and in Update.List when Update is
 * present, into two maps supplied by the caller. The caller reads its results from those maps,
 * because parse returns null.
 */
package com.ik.flightherolib.rest.parsers.flightstats;

import com.apihelper.parsers.JsonParser;
import com.fasterxml.jackson.databind.JsonNode;

import java.util.Map;

public class AddContentParser extends JsonParser<Object> {

    /**
     * The maps come from the caller and are filled in place.
     */
    public Map<String, Long> archiveSizes;
    public Map<String, Long> updateSizes;

    public AddContentParser(Map<String, Long> archiveSizes, Map<String, Long> updateSizes) {
        this.archiveSizes = archiveSizes;
        this.updateSizes = updateSizes;
    }

    @Override
    public Object parse(JsonNode reader) {
        JsonNode archivesNode = reader.path("Archives");
        JsonNode archives = archivesNode.path("List");
        for (JsonNode archive: archives) {
            // A repeated name overwrites the earlier size, and a missing Size becomes 0; a missing
            // List yields no entries.
            archiveSizes.put(archive.path("Name").asText(), archive.path("Size").asLong());
        }
        if (!reader.path("Update").isMissingNode()) {
            JsonNode updateNode = reader.path("Update");
            JsonNode updates = updateNode.path("List");
            for (JsonNode update: updates) {
                updateSizes.put(update.path("Name").asText(), update.path("Size").asLong());
            }
        }
        return null;
    }
}
