package com.ik.flightherolib.objects;

/**
 * One rental-car pick-up place of the reference table rentalcars_en. An id of -1 stands for
 * "all areas" of a city.
 */
public class RentalcarsItem {
    public int id;
    public String country = "";
    public String city = "";
    public String location = "";
    public String sublocation = "";

    public RentalcarsItem() {
    }

    public RentalcarsItem(int id, String country, String city) {
        this.id = id;
        this.country = country;
        this.city = city;
    }
}
