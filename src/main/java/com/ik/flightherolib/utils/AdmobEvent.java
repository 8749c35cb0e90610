/*
 * Event carrying one flag, isUpdated, which is false unless it is set through the constructor.
 */
package com.ik.flightherolib.utils;

public class AdmobEvent {

  public boolean isUpdated = false;

  public AdmobEvent() {
  }

  public AdmobEvent(boolean isUpdated) {
    this.isUpdated = isUpdated;
  }

}
