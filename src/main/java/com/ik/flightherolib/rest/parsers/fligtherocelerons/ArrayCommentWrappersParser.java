/*
 * Turns the comments array of a response into CommentWrapper objects in array order. Each element
 * goes to the held CommentWrapperParser, and a response without a comments key yields an empty
 * list.
 */
package com.ik.flightherolib.rest.parsers.fligtherocelerons;

import com.apihelper.parsers.JsonParser;
import com.fasterxml.jackson.databind.JsonNode;
import com.ik.flightherolib.objects.server.CommentWrapper;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class ArrayCommentWrappersParser extends JsonParser<List<CommentWrapper>> {


    public CommentWrapperParser commentWrapperParser = new CommentWrapperParser();

    @Override
    public List<CommentWrapper> parse(JsonNode node) {
        List<CommentWrapper> list = new ArrayList<>();

        if(node.has("comments")) {
            Iterator<JsonNode> arrIt = node.path("comments").elements();
            while (arrIt.hasNext()) {
                JsonNode o = arrIt.next();
                // Every element is added as parsed, with no filtering, so the list length equals
                // the array length.
                list.add(commentWrapperParser.parse(o));
            }
        }

        return list;
    }
}
