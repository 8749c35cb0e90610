/*
 * Mutable holder of rental-car search parameters: two groups of city, country and location strings
 * that start empty, a sameLocation flag, and a driver age with its own flag. Both flags start
 * true.
 */
package com.ik.flightherolib.objects;

/**
 * Search params for rental cars
 */

public class SearchParamsRentalCarsDB{

    public String puCity = "";
    public String puCountry = "";
    public String puLocation = "";
    public String doCity = "";
    public String doCountry = "";
    public String doLocation = "";
    public boolean sameLocation = true;

    public int driversAge = 25; // default age is 25
    public boolean driversAgeSame = true;

    public SearchParamsRentalCarsDB() {
    }

    /**
     * Lists every field with its value and quotes the string fields, so an untouched instance
     * shows puCity='' and driversAge=25.
     */
    @Override
    public String toString() {
        return "SearchParamsRentalCarsDB{" +
                "puCity='" + puCity + '\'' +
                ", puCountry='" + puCountry + '\'' +
                ", puLocation='" + puLocation + '\'' +
                ", doCity='" + doCity + '\'' +
                ", doCountry='" + doCountry + '\'' +
                ", doLocation='" + doLocation + '\'' +
                ", sameLocation=" + sameLocation +
                ", driversAge=" + driversAge +
                ", driversAgeSame=" + driversAgeSame +
                '}';
    }
}
