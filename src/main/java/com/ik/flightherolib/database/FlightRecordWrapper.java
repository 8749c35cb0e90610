/*
 * Adapts a FlightItem.FlightRecord for the database layer by adding an fhid; one constructor
 * copies only the position into the wrapper, the other sets fhid and clones the whole record.
 */
package com.ik.flightherolib.database;

import com.ik.flightherolib.objects.FlightItem;
import com.ik.flightherolib.objects.Position;

public class FlightRecordWrapper extends FlightItem.FlightRecord{
    public long fhid;

    public FlightRecordWrapper(FlightItem.FlightRecord rec){
        if (position==null){
            position = new Position();
        }
        position.clone(rec.position);
    }

    public FlightRecordWrapper(long fhid, FlightItem.FlightRecord rec){
        this.fhid = fhid;
        clone(rec);
    }
}
