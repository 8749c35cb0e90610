/*
 * Narrows a board's flight list in place using the criteria of a shared filter object. The
 * airline, status, airport and codeshare checks are combined with AND through
 * BaseFilter.filterOut. A check is added only when its set is non-empty, so an empty set places no
 * limit on that field.
 */
package com.ik.flightherolib.filters;

import com.ik.flightherolib.objects.FlightItem;

import java.util.List;

public final class BoardFilter extends BaseFilter {

    public final FlightFilterController.FlightFilterObject filters;

    public BoardFilter(FlightFilterController.FlightFilterObject filters) {
        this.filters = filters;
    }

    public void filterOutBoard(List<FlightItem> items, FlightItem.DirectionMode directionMode) {
        FilterBuilder<FlightItem> builder = new FilterBuilder<>();
        if (!filters.getAirlines().isEmpty()) {
            builder.add(new FilterComparator<FlightItem>() {
                @Override
                public boolean compare(FlightItem flightItem) {
                    return filters.getAirlines().contains(flightItem.airline.code);
                }
            });
        }

        if (!filters.getStatuses().isEmpty()) {
            builder.add(new FilterComparator<FlightItem>() {
                @Override
                public boolean compare(FlightItem flightItem) {
                    // Statuses are stored as indexes, so each comparison maps them to
                    // R.array.status strings through getStatusesAsStr, once per flight, and tests
                    // the flight's localized status text; a flight matches only if statusLocale
                    // holds exactly one of those strings.
                    return filters.getStatusesAsStr().contains(flightItem.statusLocale);
                }
            });
        }

        if (!filters.getAirports().isEmpty()) {
            // On a departures board the airport filter tests the destination, and on an arrivals
            // board the origin; any other direction mode adds no airport check.
            switch (directionMode) {
                case DEPARTURE:
                    builder.add(new FilterComparator<FlightItem>() {
                        @Override
                        public boolean compare(FlightItem flightItem) {
                            return filters.getAirports().contains(flightItem.airportArr.code);
                        }
                    });
                    break;
                case ARRIVAL:
                    builder.add(new FilterComparator<FlightItem>() {
                        @Override
                        public boolean compare(FlightItem flightItem) {
                            return filters.getAirports().contains(flightItem.airportDep.code);
                        }
                    });
                    break;
            }
        }

        // NOTE: we do inverse first checker! In case of true need to exclude data
        if (!filters.showCodeshares) {
            // This reads the field directly rather than isShowCodeshares(), so the settings value
            // is not reloaded here.
            builder.add(new FilterComparator<FlightItem>() {
                @Override
                public boolean compare(FlightItem flightItem) {
                    return !flightItem.isCodeshare;
                }
            });
        }

        filterOut(items, builder);
    }
}
