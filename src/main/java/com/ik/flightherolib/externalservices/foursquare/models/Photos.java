/*
 * Aggregates photos from JSON: parse reads count and summary, then builds a flat list of PhotoItem
 * and a list of PhotosGroup, each group with its own PhotoItem list. toString walks both lists
 * through formatItems and produces a text dump with one prefix+suffix line per photo.
 */
package com.ik.flightherolib.externalservices.foursquare.models;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.databind.JsonNode;

import java.util.ArrayList;
import java.util.Iterator;

@JsonIgnoreProperties(ignoreUnknown = true)
public class Photos {

    public int count;
    public String summary;
    public ArrayList<PhotoItem> items;
    public ArrayList<PhotosGroup> groups;


    /**
     * Returns an empty string for a null list, otherwise a header line followed by prefix and
     * suffix joined for each item; e.g. items with prefix "a"/suffix "1" and "b"/"2" give
     * "items:\na1\nb2\n".
     */
    public final String formatItems(ArrayList<PhotoItem> a) {
        String s = "";
        if(a == null) {
            return s;
        }

        s += "items:\n";
        Iterator<PhotoItem> iterator = a.iterator();
        while (iterator.hasNext()) {
            PhotoItem i = iterator.next();
            s += i.getPrefix()+ i.getSuffix()+"\n";
        }
        return s;
    }

    public int getCount() {
        return count;
    }

    public ArrayList<PhotosGroup> getGroups() {
        return groups;
    }

    public ArrayList<PhotoItem> getItems() {
        return items;
    }

    public String getSummary() {
        return summary;
    }

    public Photos parse(JsonNode node) {
        count = node.path("count").asInt();
        summary = node.path("summary").asText();


        // Items and groups are each replaced with new lists on every call; missing nodes leave
        // them empty rather than null.
        Iterator<JsonNode> json = node.path("items").iterator();
        items = new ArrayList<>();
        while (json.hasNext()) {
            JsonNode child = json.next();
            PhotoItem s = new PhotoItem();
            s.parse(child);
            items.add(s);
        }

        json = node.path("groups").iterator();
        groups = new ArrayList<>();
        while (json.hasNext()) {
            JsonNode child = json.next();
            PhotosGroup s = new PhotosGroup();
            s.parse(child);
            groups.add(s);
        }
        return this;
    }

    @Override
    public String toString() {

        // Each group prints its own items header under one shared groups header, and a null items
        // list adds nothing through formatItems.
        String s = "count:"+count+"\n";
        s += "summary: " +summary+"\n";
        s+= formatItems(items);

        // This check only matters if toString runs before parse, since parse always assigns
        // groups.
        if(groups != null) {
            s += "groups:\n"; 
            Iterator<PhotosGroup> gIt = groups.iterator();
            while(gIt.hasNext()) {
                s+=formatItems(gIt.next().getItems());
            }
        }

        return s;
    }
}
