/*
 * Holds one sampled aircraft position together with its identity and type details, and sends it
 * through a Parcel. clone copies another Position's fields into this instance and returns it. The
 * getters for engine type, species and wake category turn coded ints into English labels, using
 * "N/A" for 0 or unknown codes. The Parcel constructor reads the fields in the same order
 * writeToParcel writes them.
 */
package com.ik.flightherolib.objects;

import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Position
 * This object is used as a position of airplane at specific time
 */
public class Position implements Parcelable {
    public double lat;
    public double lon;
    public int speedMph;
    public int verVel;
    public int altitudeFt;
    public String date;
    public int heading = 0;
    public int bearing = 0;
    public int vrateMps = 0;
    public int year;
    public String phase = "";
    public Date lastObserver;
    public String stationID = "";
    public String ICAO = "";
    public String identifier = "";
    public String registration = "";
    public List<Trail> fullTrails = null;

    public String type;
    public int squawk;
    public int species; // - kind of airplane
    public int airPressure;
    public int engType; // - type of engines
    public String model = "";
    public String cNum = "";
    public int wtc; // - Aircraft size
    public String country;
    public boolean military;    // - Military aircraft
    public Map<String, String> thumbNails = new HashMap<>();

    public Position() {
    }

    /**
     * Overwrites this object's fields from pos, not a new copy, and returns this for chaining.
     * year and thumbNails are left unchanged, and strings, lastObserver and fullTrails are copied
     * by reference.
     */
    public Position clone(Position pos) {
        lat = pos.lat;
        lon = pos.lon;
        speedMph = pos.speedMph;
        verVel = pos.verVel;
        altitudeFt = pos.altitudeFt;
        date = pos.date;
        heading = pos.heading;
        bearing = pos.bearing;
        vrateMps = pos.vrateMps;
        phase = pos.phase;
        stationID = pos.stationID;
        lastObserver = pos.lastObserver;
        ICAO = pos.ICAO;
        identifier = pos.identifier;
        registration = pos.registration;
        // The trail list is shared, so adding to it through either Position shows up in both.
        fullTrails = pos.fullTrails;

        type = pos.type;
        squawk = pos.squawk;
        species = pos.species;
        airPressure = pos.airPressure;
        engType = pos.engType;
        model = pos.model;
        cNum = pos.cNum;
        wtc = pos.wtc;
        country = pos.country;
        military = pos.military;

        return this;
    }

    public String getEngType() {
        // Case 0 shares the default branch, so any code outside 1..4, such as 7 or -1, gives
        // "N/A".
        switch (engType) {
            case 0:
            default:
                return "N/A";
            case 1:
                return "Piston";
            case 2:
                return "Turbo";
            case 3:
                return "Jet";
            case 4:
                return "Electric";
        }
    }

    public String getSpecies() {
        // Any code outside 1..8 gives "N/A".
        switch (species) {
            case 0:
            default:
                return "N/A";
            case 1:
                return "LandPlane";
            case 2:
                return "SeaPlane";
            case 3:
                return "Amphibian";
            case 4:
                return "Helicopter";
            case 5:
                return "Gyrocopter";
            case 6:
                return "Tiltwing";
            case 7:
                return "GroundVehicle";
            case 8:
                return "Tower";
        }
    }

    public String getWTC() {
        // Only codes 1..3 have labels; anything else gives "N/A".
        switch (wtc) {
            case 0:
            default:
                return "N/A";
            case 1:
                return "Light";
            case 2:
                return "Medium";
            case 3:
                return "Heavy";
        }
    }

    public String getIsMilitary() {

        // The military flag is reported only when ICAO is non-empty; with an empty ICAO the result
        // is "N/A" even if military is true.
        if (!TextUtils.isEmpty(ICAO)) {
            if (military)
                return "Military";
            else
                return "Civil";
        } else {
            return "N/A";
        }
    }

    public static final Parcelable.Creator<Position> CREATOR = new Parcelable.Creator<Position>() {

        @Override
        public Position createFromParcel(Parcel in) {
            return new Position(in);
        }

        @Override
        public Position[] newArray(int size) {
            return new Position[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeDouble(lat);
        dest.writeDouble(lon);
        dest.writeInt(speedMph);
        dest.writeInt(verVel);
        dest.writeInt(altitudeFt);
        dest.writeString(date);
        dest.writeInt(heading);
        dest.writeInt(bearing);
        dest.writeInt(vrateMps);
        dest.writeInt(year);
        dest.writeString(phase);

        // -1 stands for a missing lastObserver, so a time of exactly -1 ms reads back as null.
        dest.writeLong(lastObserver != null ? lastObserver.getTime() : -1);
        dest.writeString(stationID);
        dest.writeString(ICAO);
        dest.writeString(identifier);
        dest.writeString(registration);
        dest.writeList(fullTrails);
        dest.writeMap(thumbNails);

        dest.writeString(type);
        dest.writeInt(squawk);
        dest.writeInt(species);
        dest.writeInt(airPressure);
        dest.writeInt(engType);
        dest.writeString(model);
        dest.writeString(cNum);
        dest.writeInt(wtc);
        dest.writeString(country);
        // The boolean travels as a byte, 1 for true and 0 for false.
        dest.writeByte(military ? (byte) 1 : 0);

    }

    public Position(Parcel in) {
        lat = in.readDouble();
        lon = in.readDouble();
        speedMph = in.readInt();
        verVel = in.readInt();
        altitudeFt = in.readInt();
        date = in.readString();
        heading = in.readInt();
        bearing = in.readInt();
        vrateMps = in.readInt();
        year = in.readInt();
        phase = in.readString();
        long d = in.readLong();
        lastObserver = d != -1 ? new Date(d) : null;
        stationID = in.readString();
        ICAO = in.readString();
        identifier = in.readString();
        registration = in.readString();
        // A fresh list is created before reading, so after unparcelling fullTrails is never null,
        // even when null was written.
        fullTrails = new ArrayList<>();
        in.readList(fullTrails, Trail.class.getClassLoader());
        thumbNails = new HashMap<>();
        // The map is filled into a new HashMap, replacing the instance created by the field
        // initializer.
        in.readMap(thumbNails, String.class.getClassLoader());

        type = in.readString();
        squawk = in.readInt();
        species = in.readInt();
        airPressure = in.readInt();
        engType = in.readInt();
        model = in.readString();
        cNum = in.readString();
        wtc = in.readInt();
        country = in.readString();
        // Only the byte value 1 reads back as true.
        military = in.readByte() == 1;


    }
}
