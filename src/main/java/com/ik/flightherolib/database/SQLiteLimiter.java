/*
 * Splits a list into chunks of at most 500 items and hands each one to a listener, so a caller can
 * build one SQL statement per chunk.
 */
package com.ik.flightherolib.database;

import java.util.List;

public class SQLiteLimiter {

    public interface SQLiteInsertListener<T>{
        public void onInsert(List<T> chunk);
    }

    /**
     * Passes the list to the listener in chunks of at most 500 items.
     */
    public static <T> void safeInsert(List<T> list, SQLiteInsertListener<T> listener){
        // Null or empty lists and a null listener do nothing.
        if(list == null || list.isEmpty() || listener == null) return;
        int limit = 500;

        if(list.size() < limit){
            listener.onInsert(list);
            return;
        }

        // Example: 1200 items give chunks [0,500), [500,1000) and [1000,1200); exactly 500 items
        // also pass through this loop, as one chunk. Each chunk is a subList view of the input, so
        // the list must not change structurally during the callbacks.
        for(int i = 0; i < list.size(); i+=limit){
            int end = i + limit;
            if(end > list.size()) end = list.size();
            List<T> chunk = list.subList(i, end );
            listener.onInsert(chunk);
        }
    }
}
