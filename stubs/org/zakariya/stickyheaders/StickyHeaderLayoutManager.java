/*
 * Stand-in for org.zakariya.stickyheaders.StickyHeaderLayoutManager (no registry serves the
 * library). Lays out a SectioningAdapter's rows (section headers, items, footers) as a vertical
 * list; the headers scroll with their sections rather than staying pinned.
 */
package org.zakariya.stickyheaders;

import android.content.Context;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

public class StickyHeaderLayoutManager extends LinearLayoutManager {

    public StickyHeaderLayoutManager() {
        super(null, RecyclerView.VERTICAL, false);
    }

    public StickyHeaderLayoutManager(Context context) {
        super(context, RecyclerView.VERTICAL, false);
    }
}
