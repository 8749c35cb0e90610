/*
 * Declares an empty class with no fields or methods.
 */
package com.ik.flightherolib.info.account;

public class ProfileEvent {
}
