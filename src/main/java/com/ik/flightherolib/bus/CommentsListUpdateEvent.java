/*
 * Bus event pairing a code string with a comment list; the list is kept by reference, not copied.
 */
package com.ik.flightherolib.bus;

import com.ik.flightherolib.objects.server.CommentWrapper;

import java.util.List;

public class CommentsListUpdateEvent {

    public String code;
    public List<CommentWrapper> commentWrapperList;

    public CommentsListUpdateEvent(String code, List<CommentWrapper> commentWrapperList) {
        this.code = code;
        this.commentWrapperList = commentWrapperList;
    }
}
