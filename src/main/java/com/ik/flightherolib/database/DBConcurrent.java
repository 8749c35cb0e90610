/*
 * Runs a favourite toggle or an add-to-recent on an AsyncTask background thread, depending on the
 * mode passed at construction. Each action goes through DBActionsController and then posts the
 * matching flight, airport or airline update event on the bus. An optional callback fires when the
 * task finishes.
 */
package com.ik.flightherolib.database;

import android.content.Context;
import android.os.AsyncTask;

import com.ik.flightherolib.bus.BusProvider;
import com.ik.flightherolib.bus.OnFavoriteAirlinesUpdateEvent;
import com.ik.flightherolib.bus.OnFavoriteAirportsUpdateEvent;
import com.ik.flightherolib.bus.OnFavoriteFlightsUpdateEvent;
import com.ik.flightherolib.bus.OnRecentAirlinesUpdateEvent;
import com.ik.flightherolib.bus.OnRecentAirportsUpdateEvent;
import com.ik.flightherolib.bus.OnRecentFlightsUpdateEvent;
import com.ik.flightherolib.objects.AirlineItem;
import com.ik.flightherolib.objects.AirportItem;
import com.ik.flightherolib.objects.BaseGroupObject;
import com.ik.flightherolib.objects.FlightItem;

public class DBConcurrent {
    /**
     * Read inside doInBackground, not when execute is called, so the value current when the task
     * runs decides the action.
     */
    public DbConcurrentMode mode;

    public DBConcurrent(DbConcurrentMode mode) {
        this.mode = mode;
    }

    /**
     * A null context is passed through; DBActionsController.deleteFavourite does not read it.
     */
    public void execute(BaseGroupObject object) {
        execute(null, object, null);
    }

    public void execute(Context context, BaseGroupObject object) {
        execute(context, object, null);
    }

    /**
     * The listener may be null. When present, it is called from onPostExecute, which AsyncTask
     * runs on the UI thread after the background work.
     */
    public void execute(final Context context, final BaseGroupObject object, final DBConcurrent.Callback listener) {

        AsyncTask<Void, Void, Void> task = new AsyncTask<Void, Void, Void>() {

            @Override
            public Void doInBackground(Void... params) {
                switch (mode) {
                    case FAVOURITE:
                        toggleFavourite(context, object);
                        break;
                    case RECENT:
                        addToRecent(object);
                        break;
                }
                return null;
            }

            @Override
            public void onPostExecute(Void aVoid) {
                super.onPostExecute(aVoid);
                if (listener != null) {
                    listener.onPostExecute();
                }
            }

        };
        task.execute();
    }

    /**
     * Deletes when isFav is true and inserts otherwise. After a delete, isFav stays true only if
     * nothing was removed: a result of 1 gives false, and 0 keeps true. After an insert, any
     * non-negative result sets isFav true, and a negative one sets it false. The long insert
     * results are narrowed to int. An object of another type leaves the result at 0, which ends
     * with isFav true in both branches.
     */
    public final int toggleFavourite(Context context, BaseGroupObject object) {
        int result = 0;
        if (object.isFav) {
            if (object instanceof FlightItem) {
                result = DBActionsController.deleteFavourite(context, (FlightItem) object);
                BusProvider.loadAndPost(new OnFavoriteFlightsUpdateEvent());
            } else if (object instanceof AirportItem) {
                result = DBActionsController.deleteFavourite((AirportItem) object);
                BusProvider.loadAndPost(new OnFavoriteAirportsUpdateEvent());
            } else if (object instanceof AirlineItem) {
                result = DBActionsController.deleteFavourite((AirlineItem) object);
                BusProvider.loadAndPost(new OnFavoriteAirlinesUpdateEvent());
            }
            object.isFav = result <= 0;
        } else {
            if (object instanceof FlightItem) {
                result = (int) DBActionsController.insertFavourite((FlightItem) object);
                BusProvider.loadAndPost(new OnFavoriteFlightsUpdateEvent());
            } else if (object instanceof AirportItem) {
                result = (int) DBActionsController.insertFavourite((AirportItem) object);
                BusProvider.loadAndPost(new OnFavoriteAirportsUpdateEvent());
            } else if (object instanceof AirlineItem) {
                result = (int) DBActionsController.insertFavourite((AirlineItem) object);
                BusProvider.loadAndPost(new OnFavoriteAirlinesUpdateEvent());
            }
            object.isFav = result >= 0;
        }
        return result;
    }

    /**
     * Airports flagged isHub are not added to recents; they return 0 and post no event. Types
     * other than the three handled also return 0.
     */
    public final int addToRecent(BaseGroupObject object) {
        int result = 0;
        if (object instanceof FlightItem) {
            result = (int) DBActionsController.insertRecent((FlightItem) object);
            BusProvider.loadAndPost(new OnRecentFlightsUpdateEvent());
        } else if (object instanceof AirportItem) {
            AirportItem airport = (AirportItem) object;
            if (!airport.isHub) {
                result = (int) DBActionsController.insertRecent((AirportItem) object);
                BusProvider.loadAndPost(new OnRecentAirportsUpdateEvent());
            }
        } else if (object instanceof AirlineItem) {
            result = (int) DBActionsController.insertRecent((AirlineItem) object);
            BusProvider.loadAndPost(new OnRecentAirlinesUpdateEvent());
        }
        return result;
    }

    public enum DbConcurrentMode {FAVOURITE, RECENT}

    public interface Callback {
        void onPostExecute();
    }
}
