/*
 * Collects thumbnails from the data array into a map from image value to photographer, and returns
 * an empty map when data is absent.
 */
package com.ik.flightherolib.rest.parsers.virtualradar;

import com.apihelper.parsers.JsonParser;
import com.fasterxml.jackson.databind.JsonNode;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

public class ArrayThumbnailParser extends JsonParser<Map<String,String>>{

    @Override
    public Map<String,String> parse(JsonNode rootNode) {
        Map<String,String> imageList = new HashMap<>();
        if(rootNode.has(Keys.DATA)) {
            Iterator<JsonNode> iterator = rootNode.path(Keys.DATA).elements();
            while (iterator.hasNext()) {
                JsonNode image = iterator.next();
                // Keys are image values, so a repeated image overwrites the earlier photographer.
                // A missing field reads as an empty string through asText.
                imageList.put(image.path(Keys.IMAGE).asText(),image.path(Keys.PHOTOGRAPHER).asText());
            }
        }
        return imageList;
    }
}
