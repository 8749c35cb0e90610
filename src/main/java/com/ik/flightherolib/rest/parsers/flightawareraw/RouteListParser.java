/*
 * Turns a parsed HTML route-search results page into a list of FlightItem objects. Each entry is
 * either a direct flight or a FlightSchedule connection built from two consecutive table rows.
 * parse walks the rows of the results table and reads direct rows inline. It hands each connection
 * leg to parseFlightRow, which ends by passing the leg to ModelsUtils.updateFlightItemDb. When the
 * shared searchCommand is marked planned, direct flights are completed by fillScheduleTimes and
 * connections are dropped. Most field reads print and swallow their own exception, so items can
 * come back partly filled.
 */
package com.ik.flightherolib.rest.parsers.flightawareraw;

import android.location.Location;
import android.text.TextUtils;

import com.ik.flightherolib.objects.AirportItem;
import com.ik.flightherolib.objects.FlightItem;
import com.ik.flightherolib.objects.FlightSchedule;
import com.ik.flightherolib.objects.FlightTypes;
import com.ik.flightherolib.rest.FlightSearchCommand;
import com.ik.flightherolib.rest.ModelsUtils;
import com.ik.flightherolib.utils.LightConvertor;
import com.ik.flightherolib.utils.localize.FlightItemLocalizator;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.Locale;

import org.joda.time.format.DateTimeFormat;
import org.joda.time.format.DateTimeFormatter;
import org.jsoup.nodes.Document;
import org.jsoup.nodes.Element;
import org.jsoup.select.Elements;

public class RouteListParser {
	/**
	 * Read by parse for its planned flag and by fillScheduleTimes for the airports and the
	 * departure date that weekday strings are anchored to.
	 */
	public FlightSearchCommand searchCommand;	
	
	public RouteListParser(FlightSearchCommand searchCommand) {
		super();
		this.searchCommand = searchCommand;
	}
	
	/**
	 * Returns items in table order. An exception outside the per-field guards ends the loop, and
	 * the items collected so far are still returned.
	 */
	public List<FlightItem> parse(Document document) {
		List<FlightItem> items = new ArrayList<>();
		DateTimeFormatter dateFormat = DateTimeFormat.forPattern("EEE hh:mma").withLocale(Locale.US);
		DateTimeFormatter formatterOut = DateTimeFormat.forPattern(LightConvertor.is12hour() ? "EEE hh:mma": "EEE HH:mm");
		// A non-empty result here means the page lists connections, which changes both how rows
		// are grouped and which cell holds the times.
		Elements searchResultsDivs = document.getElementsByClass("ffinder-results-connection");
		try {
			// Row elements are the children of the second child of the element with id Results.
			Elements allRows = document.getElementById("Results").child(1).children();
			for (int i=0; i<allRows.size(); i++) {
				Element row = allRows.get(i);
				// Rows without child elements carry no flight and are skipped without being
				// paired.
				if (row.children().size() == 0) continue; 
				
				final String connectionText = "Nonstop";
				// Rows are treated as direct flights when the page has no connection blocks or the
				// row text contains "Nonstop". Any other row starts a two-row connection.
				if(searchResultsDivs.size() == 0 || row.text().contains(connectionText)){
					FlightItem item = new FlightItem();
					Elements flightLegs = row.children();
					if (flightLegs.size() > 0) {
						Element schedule1 = flightLegs.get(0);
						
						try {
							item.infoUrl = schedule1.child(0).getAllElements().last().attributes().get("href");
						} catch (Exception e) {
							e.printStackTrace();
						}
						
						String flightCode = "";
						try {
							// The first three characters become the carrier code and the rest the
							// flight number, so "ABC123" gives carrier "ABC" and number "123".
							flightCode = schedule1.child(0).getAllElements().last().text();
							if(!TextUtils.isEmpty(flightCode)){
								item.airline.carrierIcaoCode = flightCode.substring(0, 3);
								item.flightNumber = flightCode.substring(3);
							}
						} catch (Exception e) {
							// A code shorter than three characters makes substring throw, so "AB"
							// is kept whole as the flight number with no carrier.
							if(flightCode.length() < 4) item.flightNumber = flightCode;
							e.printStackTrace();
						}
						
						try {
							String statusText = schedule1.child(1).getAllElements().last().text();
							// The status is the first letter of the cell text. A leading "a"
							// becomes "L", and exactly "delayed" or text starting "taxiing"
							// becomes "S". Any other first letter is kept as is.
							item.status = statusText.substring(0, 1);
							if(item.status.toLowerCase().equals("a")){
								item.status = "L";
							}else if(statusText.toLowerCase().equals("delayed")){
								item.status = "S";
							}else if(statusText.toLowerCase().startsWith("taxiing")){
								item.status = "S";
							}
						} catch (Exception e) {
							e.printStackTrace();
						}
						
						try {
							item.aircraft.generalTypeCode = schedule1.child(2).getAllElements().last().text();
						} catch (Exception e) {
							e.printStackTrace();
						}
						
						try {
							// with connections listed the times cell is the one before last
							Element times = searchResultsDivs.isEmpty() ? schedule1.children().last().child(0)
									: schedule1.children().get(schedule1.children().size() - 2).child(0);
							
							try {
								String depTime = times.child(0).child(0).text();
								depTime = depTime.substring(depTime.indexOf(" ") + 1, depTime.length());
								item.formatDateDep = depTime.substring(0, depTime.lastIndexOf("\u00a0"));
								item.formatDateDep = dateFormat.parseDateTime(item.formatDateDep).toString(formatterOut) +
										depTime.substring(depTime.lastIndexOf("\u00a0"), depTime.length());
							} catch (Exception e) {
								e.printStackTrace();
							}
							
							try {
								String arrTime = times.child(1).child(0).text();
								arrTime = arrTime.substring(arrTime.indexOf(" ") + 1, arrTime.length());
								item.formatDateArr = arrTime.substring(0, arrTime.lastIndexOf("\u00a0"));
								item.formatDateArr = dateFormat.parseDateTime(item.formatDateArr).toString(formatterOut) +
										arrTime.substring(arrTime.lastIndexOf("\u00a0"), arrTime.length());
							} catch (Exception e) {
								e.printStackTrace();
							}
						} catch (Exception e) {
							e.printStackTrace();
						}
						
						// Planned searches replace the parsed status and link. If
						// fillScheduleTimes throws, the continue skips adding this item entirely.
						if(searchCommand.planned){
							item.status = "P";
							item.infoUrl = "";
							try {
								fillScheduleTimes(item);
							} catch (Exception e) {
								e.printStackTrace();
								continue;
							}
						}
						items.add(item);
					}
				}else{
					FlightSchedule connection = new FlightSchedule();			
					connection.flightType = FlightTypes.CONNECTION;
					connection.code = "0";					
					Element schedule1 = allRows.get(i);
					// The connection consumes this row and the next. On the last row this get
					// throws, and the outer catch ends parsing.
					Element schedule2 = allRows.get(i+1);	
					FlightItem firstLeg = null;
					if(schedule1 != null){
						firstLeg = parseFlightRow(schedule1, FlightItem.DirectionMode.DEPARTURE);
						connection.formatDateFrom = firstLeg.formatDateDep;
						connection.formatDateDep = firstLeg.formatDateDep;						
						connection.flightLegs.add(firstLeg);
					}
					
					if(schedule2 != null){
						FlightItem secondLeg = parseFlightRow(schedule2, FlightItem.DirectionMode.ARRIVAL);
						if (firstLeg!=null){
							// The second leg's departure airport is taken from the first leg's
							// arrival airport instead of being read from its own row.
							secondLeg.airportDep = firstLeg.airportArr;
						}								
						connection.formatDateTo = secondLeg.formatDateArr;			
						connection.formatDateArr = secondLeg.formatDateArr;			
						connection.flightLegs.add(secondLeg);												
						
						//set connection time in minutes
						try {
							// Adds up duration words from the second row's first cell. A number
							// followed by a word containing "hour" counts 60 minutes each, and one
							// followed by "minute" counts as minutes, so "1 hour 25 minutes" gives
							// 85. A number that fails to parse is skipped for that pair only.
							String[] words = schedule2.child(0).child(0).text().toLowerCase().split(" ");
							long connectionMinutes = 0L;
							for(int k = 0; k < words.length - 1; k++){
								try {
									if(!words[k].contains("[a-z]") && words[k+1].toLowerCase().contains("hour")){
										connectionMinutes += Integer.parseInt(words[k].split("[a-z]")[0]) * 60;
									}else if(words[k+1].toLowerCase().contains("minute") && !words[k].contains("[a-z]")){
										connectionMinutes += Integer.parseInt(words[k].split("[a-z]")[0]);
									}
								} catch (NumberFormatException e) {
									e.printStackTrace();
								}
								
							}
							connection.connectionTime = connectionMinutes;
						} catch (Exception ex) {
							ex.printStackTrace();
						}
					}
					FlightItemLocalizator.localizeData(connection.flightLegs, true);
					if(!searchCommand.planned)
						items.add(connection);					
					
					// Skips the second row of the pair so it is not parsed again as a row of its
					// own.
					i++;
				}
			}
			
		} catch (Exception e) {
			e.printStackTrace();
		}	
		
		return items;
	}
	
	/**
	 * Reads one leg of a connection. For a departure, the flight code, link and aircraft come from
	 * the first child and the times from the third or fourth. For an arrival, the code comes from
	 * the second child and the time and airport from the last child.
	 */
	public final FlightItem parseFlightRow(Element scheduleHtml, FlightItem.DirectionMode direction) {
		DateTimeFormatter dateFormat = DateTimeFormat.forPattern("EEE hh:mma").withLocale(Locale.US);
		DateTimeFormatter formatterOut = DateTimeFormat.forPattern(LightConvertor.is12hour() ? "EEE hh:mma": "EEE HH:mm");
		
		FlightItem item = new FlightItem();	
		Elements flightLegs = scheduleHtml.children();
		if (flightLegs.size() > 0) {
			Element schedule1 = flightLegs.get(0);					
			
			try {
				String statusText = schedule1.child(1).getAllElements().last().text();
				item.status = statusText.substring(0, 1);
				if(item.status.toLowerCase().equals("a")){
					item.status = "L";
				}else{
					// Unlike parse, a "delayed" leg becomes "E" rather than "S".
					if(statusText.toLowerCase().equals("delayed")) item.status = "E";
				}
				
			} catch (Exception e) {
				e.printStackTrace();
			}
			
			try {
				if(direction == FlightItem.DirectionMode.DEPARTURE){
					Element row;
					try {
						// If the third child mentions "aircraft", it holds the aircraft type and
						// the time block is found in the fourth child instead.
						if(!schedule1.child(2).text().toLowerCase().contains("aircraft")){
							row = schedule1.child(2).child(0);
						}
						else{
							row = null;
							item.aircraft.generalTypeCode = schedule1.child(2).getAllElements().last().text();
						}										
					} catch (Exception e) {
						row = null;
						e.printStackTrace();
					}
					
					try {
						item.infoUrl = schedule1.child(0).getAllElements().last().attributes().get("href");
					} catch (Exception e) {
						e.printStackTrace();
					}
					
					try {
						String flightCode = schedule1.child(0).getAllElements().last().text();
						if(!TextUtils.isEmpty(flightCode)){
							item.airline.carrierIcaoCode = flightCode.substring(0, 3);
							item.flightNumber = flightCode.substring(3);
						}
					} catch (Exception e) {
						e.printStackTrace();
					}				
					
					// This lookup is not guarded by its own try. A failure skips the rest of the
					// departure branch, but updateFlightItemDb is still called.
					if(row == null) row = schedule1.child(3).child(0);				
					try {
						String depTime = row.child(0).child(0).text();				
						item.formatDateDep = depTime.substring(depTime.indexOf(" ") + 1, depTime.lastIndexOf("\u00a0"));
						item.formatDateDep = dateFormat.parseDateTime(item.formatDateDep).toString(formatterOut) +
								depTime.substring(depTime.lastIndexOf("\u00a0"), depTime.length());
					} catch (Exception e) {
						e.printStackTrace();
					}
						
					try {
						String depCode = row.child(0).child(1).text();		
						if(!TextUtils.isEmpty(depCode)){
							item.airportDep = new AirportItem();
							item.airportDep.code = depCode;
						}
					} catch (Exception e) {
						e.printStackTrace();
					}
					
					try {
						String arrCode = "";
						// The arrival code is the innermost last text in the fifth child when
						// present, otherwise the fourth. Parentheses are stripped, so "(LAX)"
						// becomes "LAX".
						if(schedule1.children().size() > 4)
							arrCode = schedule1.child(4).child(0).children().last().children().last().text();
						else arrCode = schedule1.child(3).child(0).children().last().children().last().text();
						
						if(!TextUtils.isEmpty(arrCode)){
							item.airportArr = new AirportItem();
							item.airportArr.code = arrCode.replace("(", "").replace(")", "");
						}
					} catch (Exception e) {
						e.printStackTrace();
					}
					
					
				}else{
					try {
						item.infoUrl = schedule1.child(1).getAllElements().last().attributes().get("href");
					} catch (Exception e) {
						e.printStackTrace();
					}
					
					try {
						String flightCode = schedule1.child(1).getAllElements().last().text();
						if(!TextUtils.isEmpty(flightCode)){
							item.airline.carrierIcaoCode = flightCode.substring(0, 3);
							item.flightNumber = flightCode.substring(3);
						}
					} catch (Exception e) {
						e.printStackTrace();
					}
				
					try {
						String arrCode = schedule1.child(schedule1.children().size() - 1).child(0).children().last().children().last().text();
						if(!TextUtils.isEmpty(arrCode)){
							item.airportArr = new AirportItem();
							item.airportArr.code = arrCode.replace("(", "").replace(")", "");
						}
					} catch (Exception e) {
						e.printStackTrace();
					}
					
					Element row1 = schedule1.child(schedule1.children().size() - 1).child(0);
					
					try {
						String arrTime = row1.child(0).child(0).text();				
						arrTime = arrTime.substring(arrTime.indexOf(" ") + 1, arrTime.length());
						item.formatDateArr = arrTime.substring(0, arrTime.lastIndexOf("\u00a0"));
						item.formatDateArr = dateFormat.parseDateTime(item.formatDateArr).toString(formatterOut) +
								arrTime.substring(arrTime.lastIndexOf("\u00a0"), arrTime.length());
					} catch (Exception e) {
						e.printStackTrace();
					}
			
				}	
			} catch (Exception e) {
				e.printStackTrace();
			}			
		}
		// Runs even when every field failed, so the item returned may carry only defaults.
		ModelsUtils.updateFlightItemDb(item);

		return item;
	}
	
	/**
	 * Must run after parse has filled formatDateDep and formatDateArr. The dt pattern below
	 * matches formatterOut in parse only because both branch on LightConvertor.is12hour(). A
	 * ParseException or a missing airport point propagates to parse, which drops the item.
	 */
	public final void fillScheduleTimes(FlightItem item) throws ParseException{
		item.isActualArr = false;
		item.isActualDep = false;
		item.isEstimatedArr = false;
		item.isEstimatedDep = false;
		item.airportDep = searchCommand.getAirportDep();
		item.airportArr = searchCommand.getAirportArr();
		ModelsUtils.updateFlightItemDb(item);
		// The search date's weekday is taken in the default locale. Only a time string starting
		// with that weekday is dated on the search day.
		String day = new SimpleDateFormat("EEE").format(searchCommand.getActualDep()).toLowerCase();
		
		SimpleDateFormat dType = new SimpleDateFormat("dd/MM/yyyy");
		SimpleDateFormat dt = LightConvertor.is12hour()? new SimpleDateFormat("dd/MM/yyyy EEE hh:mm" + "aaa"): 
																	new SimpleDateFormat("dd/MM/yyyy EEE HH:mm");
		org.joda.time.format.DateTimeFormatter dtForParse;
		if(LightConvertor.is12hour())
			dtForParse = DateTimeFormat.forPattern("dd/MM/yyyy EEE hh:mm" + "aaa ZZZ");
		else dtForParse = DateTimeFormat.forPattern("dd/MM/yyyy EEE HH:mm ZZZ");
		
		if(!TextUtils.isEmpty(item.formatDateDep)){
			String depDate = null;
			if(item.formatDateDep.toLowerCase().startsWith(day))
				depDate = dType.format(searchCommand.getActualDep()) + " " + 
						item.formatDateDep.substring(0, item.formatDateDep.lastIndexOf("\u00a0"));
			else{
				// Any other weekday is assumed to be the previous day for departures. With a Tue
				// search, "Mon 23:40" is dated one day earlier.
				Calendar calendar = Calendar.getInstance();
				calendar.setTime(searchCommand.getActualDep());
				calendar.add(Calendar.DAY_OF_YEAR, -1);
				depDate = dType.format(calendar.getTime()) + " " + 
						item.formatDateDep.substring(0, item.formatDateDep.lastIndexOf("\u00a0"));
			}	
			if(!TextUtils.isEmpty(depDate)){
				item.scheduledDep = dt.parse(depDate);
				try {
					// Appends the airport's timeZone for the "ZZZ" field. If that fails, only the
					// UTC value stays null.
					item.scheduledDepUtc = dtForParse.parseDateTime(depDate + " " + item.airportDep.timeZone).toDate();
				} catch (Exception eUtc) {
					eUtc.printStackTrace();
				}			
			}
		}
		
		if(!TextUtils.isEmpty(item.formatDateArr)){
			String arrDate = null;
			if(item.formatDateArr.toLowerCase().startsWith(day))
				arrDate = dType.format(searchCommand.getActualDep()) + " " + 
							item.formatDateArr.substring(0, item.formatDateArr.lastIndexOf("\u00a0"));
			else{
				// A non-matching arrival weekday is assumed to be the next day.
				Calendar calendar = Calendar.getInstance();
				calendar.setTime(searchCommand.getActualDep());
				calendar.add(Calendar.DAY_OF_YEAR, +1);
				arrDate = dType.format(calendar.getTime()) + " " + 
						item.formatDateArr.substring(0, item.formatDateArr.lastIndexOf("\u00a0"));
			}	
			if(!TextUtils.isEmpty(arrDate)){
				item.scheduledArr = dt.parse(arrDate);
				try {
					item.scheduledArrUtc = dtForParse.parseDateTime(arrDate + " " + item.airportArr.timeZone).toDate();
				} catch (Exception eUtc) {
					eUtc.printStackTrace();
				}							
			}
		}				
		
		float[] distance = new float[1];
		Location.distanceBetween(item.airportDep.point.latitude, item.airportDep.point.longitude,
				item.airportArr.point.latitude, item.airportArr.point.longitude, distance);
		// distanceBetween gives metres. Dividing by 1609.34 and truncating gives whole miles, so
		// 160934 m becomes 100.
		item.distanceMiles = (int) (distance[0] / 1609.34f);
		
		
		if(item.scheduledArrUtc != null && item.scheduledDepUtc != null)
			item.totalTime = (int) ((item.scheduledArrUtc.getTime() - item.scheduledDepUtc.getTime()) / 60000L);
		
		// Scheduled values are copied into the actual fields before generateCode and update are
		// called on the item.
		item.actualArr = item.scheduledArr;
		item.actualDep = item.scheduledDep;
		item.actualArrUtc = item.scheduledArrUtc;
		item.actualDepUtc = item.scheduledDepUtc;
		item.generateCode();
		item.update();
	}
}
