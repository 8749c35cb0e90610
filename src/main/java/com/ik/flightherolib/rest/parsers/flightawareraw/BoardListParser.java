/*
 * Scrapes a flight board from an HTML page parsed by jsoup into FlightItems, one per table row. It
 * takes the first element with class prettyTable, walks the rows of its second child, and reads
 * five cells per row: a link and flight name, aircraft type, an airport, and departure and arrival
 * times. Each field is read inside its own try block, so a cell that is missing or badly shaped
 * leaves only that field unset while the row is still added.
 */
package com.ik.flightherolib.rest.parsers.flightawareraw;

import android.text.TextUtils;

import com.apihelper.utils.L;
import com.ik.flightherolib.objects.FlightItem;
import com.ik.flightherolib.utils.LightConvertor;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import org.joda.time.format.DateTimeFormat;
import org.joda.time.format.DateTimeFormatter;
import org.jsoup.nodes.Document;
import org.jsoup.nodes.Element;
import org.jsoup.select.Elements;

public class BoardListParser
{
    public List<FlightItem> parse(Document doc)
    {
        List<FlightItem> list = new ArrayList<FlightItem>();

        // Times are read with a US locale so English day names parse; the output pattern follows
        // the 12- or 24-hour choice from LightConvertor and uses the default locale.
        DateTimeFormatter parseFormat = DateTimeFormat.forPattern("EEE hh:mma").withLocale(Locale.US);
        DateTimeFormatter outputFormat = DateTimeFormat
                .forPattern(LightConvertor.is12hour() ? "EEE hh:mma" : "EEE HH:mm");

        // first() returns null when there is no prettyTable, and then an empty list is returned.
        Element elemTable = doc.getElementsByClass("prettyTable").first();
        if (elemTable == null)
            return list;
        Elements rows = elemTable.child(1).children(); // rows of the table's second child
        L.log("******", "");
        for (Element elemRow : rows) {
            FlightItem fd = new FlightItem();

            Elements tds = elemRow.children(); // row cells

            // No matching flights...
            if (tds.text().toLowerCase().contains("no matching flights found"))
                break;

            // Rows with no cells are skipped and never added.
            if (tds.size() > 0) {
                try {
                    // The last element nested in the first cell supplies both the link and the
                    // flight name.
                    fd.infoUrl = tds.get(0).getAllElements().last().attributes().get("href");
                } catch (Exception e) {
                    e.printStackTrace();
                }
                try {
                    String flightName = tds.get(0).getAllElements().last().text();
                    if (!TextUtils.isEmpty(flightName)) {
                        // Names shorter than three characters throw here and are caught, leaving
                        // carrier and number unset.
                        fd.airline.carrierIcaoCode = flightName.substring(0, 3);
                        fd.flightNumber = flightName.substring(3);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
                try {
                    fd.aircraft.generalTypeCode = tds.get(1).getAllElements().last().text();
                } catch (Exception e) {
                    e.printStackTrace();
                }

                try {
                    String airport = tds.get(2).getAllElements().last().text();
                    // For text with slashes, the last trimmed part of exactly four characters
                    // wins, so "Some Field / ABCD" gives "ABCD"; with no such part the raw text is
                    // kept.
                    if (airport.contains("/")) {
                        String[] parts = airport.split("/");
                        for (int i = 0; i < parts.length; i++) {
                            parts[i] = parts[i].trim();
                            if (parts[i].length() == 4) {
                                airport = parts[i];
                            }
                        }
                    }
                    // The same airport code fills both the departure and the arrival airport.
                    fd.airportDep.codeICAO = airport;
                    fd.airportDep.code = airport;
                    fd.airportArr.codeICAO = airport;
                    fd.airportArr.code = airport;
                } catch (Exception e) {
                    e.printStackTrace();
                }

                try {
                    String strDep = tds.get(3).text();
                    fd.formatDateDep = strDep.substring(0, strDep.lastIndexOf("\u00A0"));
                    fd.formatDateDep = parseFormat.parseDateTime(fd.formatDateDep).toString(outputFormat)
                                       + strDep.substring(strDep.lastIndexOf("\u00A0"), strDep.length());
                } catch (Exception e) {
                    e.printStackTrace();
                }

                try {
                    String strArr = tds.get(4).text();
                    // Arrival uses the same split and reformat; a time that fails to parse leaves
                    // formatDateArr holding only the raw text before the space.
                    fd.formatDateArr = strArr.substring(0, strArr.lastIndexOf("\u00A0"));
                    fd.formatDateArr = parseFormat.parseDateTime(fd.formatDateArr).toString(outputFormat)
                                       + strArr.substring(strArr.lastIndexOf("\u00A0"), strArr.length());
                } catch (Exception e) {
                    e.printStackTrace();
                }

                list.add(fd);
            }
        }

        return list;
    }
}
