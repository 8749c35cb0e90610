/*
 * Gives a list of Feed entries a concrete, non-generic type name.
 */
package com.ik.ttrss.types;

import java.util.ArrayList;

public class FeedList extends ArrayList<Feed> {
}
