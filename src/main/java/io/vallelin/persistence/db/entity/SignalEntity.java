/*
 * Holds one signal reading (MAC, name, technology and RSSI, plus two timestamps) as a Room row in
 * table signal and as a Gson-serializable object exposed through ISignal. The constructor fills
 * only the four reading fields. loc_at and start_run_time are set afterwards through the setters
 * or setLoc_at_builder, and Room assigns id on insert.
 */
package io.vallelin.persistence.db.entity;

import android.arch.persistence.room.ColumnInfo;
import android.arch.persistence.room.Entity;
import android.arch.persistence.room.Ignore;
import android.arch.persistence.room.Index;
import android.arch.persistence.room.PrimaryKey;
import android.support.annotation.NonNull;

import com.google.gson.annotations.SerializedName;

import io.vallelin.persistence.model.ISignal;

import java.io.Serializable;

/**
 * The unique index rejects a second row with the same mac, name, tech and start_run_time, so one
 * source is stored once per start_run_time value. loc_at and start_run_time are also indexed on
 * their own.
 */
@Entity(indices = {@Index("loc_at"), @Index(unique = true, value = {"mac", "name", "tech", "start_run_time"}),
    @Index("start_run_time")}, tableName = "signal")
public class SignalEntity implements ISignal, Serializable {
  // Stays 0 until insert; with autoGenerate, Room treats 0 as unset and lets SQLite assign the
  // key.
  @ColumnInfo(name = "id")
  @PrimaryKey(autoGenerate = true)
  public int id;

  @SerializedName("loc_at")
  @ColumnInfo(name = "loc_at")
  public Long loc_at;

  @SerializedName("start_run_time")
  @ColumnInfo(name = "start_run_time")
  public Long start_run_time;

  @SerializedName("mac")
  @ColumnInfo(name = "mac")
  public String mac;

  @SerializedName("name")
  @ColumnInfo(name = "name")
  public String name;

  @SerializedName("tech")
  @ColumnInfo(name = "tech")
  public String tech;

  @SerializedName("rssi")
  @ColumnInfo(name = "rssi")
  public Integer rssi;

  // rssi must not be null, because intValue() is called on it unconditionally and would throw
  // NullPointerException. loc_at and start_run_time stay null here.
  public SignalEntity(String mac, String name, String tech, Integer rssi) {
    this.mac = mac;
    this.name = name;
    this.tech = tech;
    // An RSSI of 0 is treated as unknown and replaced by -90
    this.rssi = rssi.intValue() == 0L ? -90 : rssi.intValue();
  }

  @Override
  @NonNull
  public String toString() {
    return "SignalEntity{id=" + id + ", mac='" + mac + "', name='" + name + "', tech='" + tech + "', rssi=" + rssi
        + ", loc_at=" + loc_at + ", start_run_time=" + start_run_time + "}";
  }

  public int getId() {
    return id;
  }

  @Override
  public String getMac() {
    return mac;
  }

  @Override
  public String getName() {
    return name;
  }

  @Override
  public String getTech() {
    return tech;
  }

  @Override
  public Integer getRssi() {
    return rssi;
  }

  @Override
  public Long getLoc_at() {
    return loc_at;
  }

  @Override
  public Long getStart_run_time() {
    return start_run_time;
  }

  public void setId(int id) {
    this.id = id;
  }

  public void setMac(String mac) {
    this.mac = mac;
  }

  public void setName(String name) {
    this.name = name;
  }

  public void setTech(String tech) {
    this.tech = tech;
  }

  // Unlike the constructor, this stores the value as given, including 0 or null.
  public void setRssi(Integer rssi) {
    this.rssi = rssi;
  }

  public void setLoc_at(Long loc_at) {
    this.loc_at = loc_at;
  }

  public void setStart_run_time(Long start_run_time) {
    this.start_run_time = start_run_time;
  }

  // Same as setLoc_at but returns this, so it can be chained after the constructor; Room is told
  // to ignore it.
  @Ignore
  public SignalEntity setLoc_at_builder(Long loc_at) {
    this.loc_at = loc_at;
    return this;
  }
}
