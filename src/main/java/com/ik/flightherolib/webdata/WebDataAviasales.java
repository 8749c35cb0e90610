/*
 * Final subclass of WebData that adds no members of its own.
 */
package com.ik.flightherolib.webdata;

public final class WebDataAviasales extends WebData {

}
