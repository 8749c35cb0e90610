/*
 * Pairs an airline, airport or flight with its rating counters and a creation date, and orders
 * such pairs for ranking. The display getters choose a logo file and a name by testing the runtime
 * type of the wrapped object.
 */
package com.ik.flightherolib.objects;

import android.text.Spannable;

import java.util.Comparator;
import java.util.Date;

/**
 * RatingItem
 * This class maps an object to its rating
 */
public class RatingItem<T extends BaseObject> {

    public T object;
    public int rating;
    public int positiveRatingCounter;
    public int negativeRatingCounter;
    public int totalRatingCounter;
    public int position;
    public Date lastCreated;

    public RatingItem(T object, int positiveRatingCounter, int negativeRatingCounter, int rating, Date lastCreated) {
        this.object = object;
        this.rating = rating;
        this.positiveRatingCounter = positiveRatingCounter;
        this.negativeRatingCounter = negativeRatingCounter;
        // The total is summed once here; later changes to the positive or negative counters do not
        // update it.
        this.totalRatingCounter = positiveRatingCounter + negativeRatingCounter;
        this.lastCreated = lastCreated;
    }

    public static int getTotalRatingCounter(RatingItem item) {
        return item.totalRatingCounter;
    }

    /**
     * Sorts by rating, highest first, then by totalRatingCounter, largest first, then by
     * lastCreated, newest first. For example, ratings 5 and 3 put 5 first; equal ratings with
     * totals 10 and 7 put 10 first; ties on both put the later date first.
     */
    public static Comparator<RatingItem> ratingComparator
            = new Comparator<RatingItem>() {

        @SuppressWarnings("NullableProblems")
        @Override
        public int compare(RatingItem o1, RatingItem o2) {
            // if ratings are the same then compare how often it was rated
            return Integer.valueOf(o2.rating).compareTo(Integer.valueOf(o1.rating)) == 0 ?
                    Integer.valueOf(getTotalRatingCounter(o1)).compareTo(Integer.valueOf(getTotalRatingCounter(o2))) == 0 ?
                            o2.getLastCreated().compareTo(o1.getLastCreated()) :
                            Integer.valueOf(getTotalRatingCounter(o2)).compareTo(Integer.valueOf(getTotalRatingCounter(o1))) :
                    Integer.valueOf(o2.rating).compareTo(Integer.valueOf(o1.rating));
        }
    };

    public static Comparator<RatingItem> getRatingComparator() {
        return ratingComparator;
    }

    public String getImage(){
        // Any object that is not an AirlineItem or a FlightItem is cast to AirportItem, so another
        // BaseObject type throws ClassCastException. The flight branch also needs its airline to
        // be non-null.
        if(object instanceof AirlineItem){
            return ((AirlineItem)object).logoFilename;
        }else if(object instanceof FlightItem){
            return ((FlightItem)object).airline.logoFilename;
        }else {
            return ((AirportItem)object).logoFilename;
        }
    }

    public Spannable getItemName(){
        // The fallback here is FlightItem, so only the three known types are handled without a
        // ClassCastException.
        if(object instanceof AirlineItem){
            return ((AirlineItem)object).getNameWithCodeNew();
        }else if(object instanceof AirportItem){
            return ((AirportItem)object).getNameWithCodeNew();
        }else {
            return ((FlightItem)object).getFlightWithCodeshare();
        }
    }
    public Date getLastCreated() {
        // A null date becomes the current time, so in a comparator tie an undated item sorts ahead
        // of dated ones.
        return lastCreated != null ? lastCreated : new Date();
    }


}
