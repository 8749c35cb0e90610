/*
 * Pairs a comment with its author by reading both from the same JSON node. That node is either the
 * "comment" field, when present, or the response itself. CommentItemParser and UserItemParser each
 * pick their own fields from that node.
 */
package com.ik.flightherolib.rest.parsers.fligtherocelerons;

import com.apihelper.parsers.JsonParser;
import com.fasterxml.jackson.databind.JsonNode;
import com.ik.flightherolib.objects.server.CommentItem;
import com.ik.flightherolib.objects.server.CommentWrapper;
import com.ik.flightherolib.objects.server.UserItem;

public class CommentWrapperParser extends JsonParser<CommentWrapper> {

    public UserItemParser userItemParser = new UserItemParser();
    public CommentItemParser commentItemParser = new CommentItemParser();

    @Override
    public CommentWrapper parse(JsonNode result) {
        // These placeholders are always replaced in both branches below.
        CommentItem commentItem = new CommentItem();
        UserItem userItem = new UserItem();
        if (result.has(Keys.COMMENT)) {
            // The already unwrapped node is passed to parse, which would unwrap a further nested
            // "comment" field if one existed.
            commentItem = commentItemParser.parse(result.path(Keys.COMMENT));
            userItem = userItemParser.parseItem(result.path(Keys.COMMENT));
        } else {
            commentItem = commentItemParser.parse(result);
            userItem = userItemParser.parseItem(result);
        }
        return new CommentWrapper(commentItem, userItem);
    }

}
