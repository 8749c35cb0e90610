package com.ik.ttrss.types;

/**
 * One entry of a getFeeds reply: a feed, or a nested category when is_cat is set.
 */
public class Feed {
	public int id;
	public String title;
	public String feed_url;
	public int unread;
	public int cat_id;
	public boolean is_cat;
	public boolean has_icon;
	public int last_updated;
	public int order_id;

	public Feed() {
	}

	public Feed(int id, String title, boolean is_cat) {
		this.id = id;
		this.title = title;
		this.is_cat = is_cat;
	}
}
