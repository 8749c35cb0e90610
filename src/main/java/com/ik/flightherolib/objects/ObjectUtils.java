/*
 * Null-safe emptiness test: a null object counts as empty, and otherwise the object's own isEmpty
 * decides.
 */
package com.ik.flightherolib.objects;

public final class ObjectUtils {

    public interface ObjectUtilsController {

        boolean isEmpty();

    }

    public static boolean isEmpty(final ObjectUtilsController obj) {
        return obj == null || obj.isEmpty();
    }


}
