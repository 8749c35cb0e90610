/*
 * An empty class with no fields and no methods beyond the default constructor.
 */
package com.ik.flightherolib.utils;

public class SideMenuEvent {
}
