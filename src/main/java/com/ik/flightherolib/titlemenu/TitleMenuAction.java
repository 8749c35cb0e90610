/*
 * Lists the title-menu actions delivered to TitleMenuActionListener. Each constant carries one
 * params map, and because an enum constant is a single instance, a value put there stays visible
 * to every later reader until it is deleted or clearActions empties all the maps.
 */
package com.ik.flightherolib.titlemenu;

import java.util.HashMap;
import java.util.Map;

public enum TitleMenuAction {

    ACTION_SEARCH,
    ACTION_FAVORITES,
    ACTION_CHANGE_ITEM,
    ACTION_SEARCH_RESULT,
    ACTION_MONITORE,
    ACTION_SORT,
    ACTION_CLEAR,
    ACTION_RESET_TO_DEFAULT;


    public final Map<String, Object> params = new HashMap<>();

    public void putParam(String key, Object param) {

        params.put(key, param);
    }

    public Object getParam(String key) {

        return params.get(key);
    }

    public void deleteParam(String key) {

        params.remove(key);
    }

    public Boolean getBooleanParam(String key) {

       // Gives false when the key is missing or holds a non-Boolean value.
       return (params.get(key) instanceof Boolean && (Boolean) params.get(key));
    }

    public static void clearActions() {
        for (TitleMenuAction action : TitleMenuAction.values()) {
            action.params.clear();
        }
    }
}
