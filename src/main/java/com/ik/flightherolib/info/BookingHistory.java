package com.ik.flightherolib.info;

/**
 * Интерфейс позволяет получить доступ к ссылке на бронирование
 */

public interface BookingHistory {
    /**
     * Stored link to the booking, as set by setBookingUrl.
     */
    public String getBookingUrl();
    public void setBookingUrl(String bookingUrl);
}
