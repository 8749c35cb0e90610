/*
 * Data object for one timeline entry, filled by Gson from the timeline JSON. Each field's
 * @SerializedName maps a snake-case JSON key to a field. The nested user object becomes a
 * TwitterUser. Accessors simply read and write the public fields.
 */
package com.ik.flightherolib.webdata;

import com.google.gson.annotations.SerializedName;

public class Tweet {
    /**
     * The id is kept as a String, so a numeric JSON id is not held in a Java number type.
     */
    @SerializedName("id")
    public String id;
    @SerializedName("text")
    public String text;
    @SerializedName("in_reply_to_status_id")
    public String inReplyToStatusId;
    @SerializedName("in_reply_to_user_id")
    public String inReplyToUserId;
    @SerializedName("in_reply_to_screen_name")
    public String inReplyToScreenName;
    /**
     * created_at is stored as the raw text from the JSON, with no date parsing here.
     */
    @SerializedName("created_at")
    public String dateCreated;
    @SerializedName("user")
    public TwitterUser user;

    public String getDateCreated() {
        return dateCreated;
    }

    public void setDateCreated(String dateCreated) {
        this.dateCreated = dateCreated;
    }

    public String getId() {
        return id;
    }

    public TwitterUser getUser() {
        return user;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getInReplyToScreenName() {
        return inReplyToScreenName;
    }

    public String getInReplyToStatusId() {
        return inReplyToStatusId;
    }

    public String getInReplyToUserId() {
        return inReplyToUserId;
    }

    public String getText() {
        return text;
    }

    public void setInReplyToScreenName(String inReplyToScreenName) {
        this.inReplyToScreenName = inReplyToScreenName;
    }

    public void setInReplyToStatusId(String inReplyToStatusId) {
        this.inReplyToStatusId = inReplyToStatusId;
    }

    public void setInReplyToUserId(String inReplyToUserId) {
        this.inReplyToUserId = inReplyToUserId;
    }

    public void setText(String text) {
        this.text = text;
    }

    public void setUser(TwitterUser user) {
        this.user = user;
    }

    /**
     * The string form is just the text field, so it is null when the JSON had no text.
     */
    @Override
    public String toString() {
        return getText();
    }
}
