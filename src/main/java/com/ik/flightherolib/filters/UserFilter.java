/*
 * Filters users through the inherited filterOut routine, matching when the name contains the
 * search query, ignoring case.
 */
package com.ik.flightherolib.filters;

import com.ik.flightherolib.objects.server.UserItem;

import java.util.List;

public class UserFilter extends BaseFilter {
	public void filterOutSearch(final List<UserItem> list, final String searchQuery) {
		filterOut(list, new FilterComparator<UserItem>() {
			@Override
			public boolean compare(final UserItem user) {
				return user.getName().toLowerCase().contains(searchQuery.toLowerCase());
			}
		});
	}
}
