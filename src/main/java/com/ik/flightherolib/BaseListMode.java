/*
 * A fixed set of eight list modes that list screens can be put in.
 */
package com.ik.flightherolib;

public enum BaseListMode {
    DEFAULT, FAVORITE, RECENT, SEARCH_ALL, SEARCH_FLIGHT, SEARCH_SCHEDULE, BOARD_DEP, BOARD_ARR
}
