/*
 * Collects monthly climate averages for an airport into monthList. parseClimateAveragesXML fetches
 * and parses an XML document for the airport's point, then turns each element child of every
 * ClimateAverages element into one Month whose fields are set by matching child element names. The
 * list only grows: each call appends and nothing here clears it. isEmpty always reports false and
 * generateCode returns the inherited code unchanged.
 */
package com.ik.flightherolib.objects;

import com.ik.flightherolib.webdata.WebDataWorldWeather;

import java.util.ArrayList;
import java.util.List;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;

import org.w3c.dom.Document;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

/**
 * Погодная статистика
 *
 */
public class WeatherStatistic extends BaseObject{
	/**
	 * Filled only by parseClimateAveragesXML, in document order; entries from earlier calls stay.
	 */
	public List<Month> monthList = new ArrayList<Month>();	
	
	/**
	 * Погодные данные
	 *
	 */
	public class Month {
		/** Месяц */
		public int index;
		/** Название месяца */
		public String name;
		/** Среднамая минимальная температура */
		public float avgMinTemp;
		/** Среднамая минимальная температура  F */
		public float avgMinTemp_F;
		/**Среднамая максимальная температура */
		public float avgMaxTemp;
		/** Среднамая максимальная температура F */
		public float avgMaxTemp_F;
		/** Абсолютная минимальная температура */
		public float absMinTemp;
		/** Абсолютная минимальная температура F */
		public float absMinTemp_F;
		/** Абсолютная максимальная температура */
		public float absMaxTemp;
		/** Абсолютная максимальная температура F */
		public float absMaxTemp_F;
		/** Среднее суточное количество осадков */
		public float avgDailyRainfall;
		/** Среднее количество осадков в месяц */
		public float avgMonthlyRainfall;
		/** Среднее сухое время */
		public int avgDryDays;
		/** Среднее кол-во дней со снегом */
		public int avgSnowDays;
	}

	/**
	 * Returns the inherited code field as is.
	 */
	@Override
	public String generateCode() {
		return this.code;
	}

	/**
	 * Always false whatever monthList holds, so it cannot tell a failed or empty parse apart.
	 */
	@Override
	public boolean isEmpty() {
		return false;
	}
	
	/**
	 * Fetches the XML through WebDataWorldWeather.getWeatherUrl(airportItem.point); any error
	 * building the parser, fetching or parsing is printed and leaves monthList unchanged. Number
	 * parsing below is not caught, so malformed numeric text throws NumberFormatException to the
	 * caller after earlier months were already added.
	 */
	public void parseClimateAveragesXML(AirportItem airportItem) {
		DocumentBuilderFactory dbf = DocumentBuilderFactory.newInstance();
		// не разрешаем внешние сущности в загружаемом XML
		dbf.setExpandEntityReferences(false);
		try {
			// Turns off external general and parameter entities so the document cannot pull in
			// outside content; a parser that rejects these features keeps its defaults.
			dbf.setFeature("http://xml.org/sax/features/external-general-entities", false);
			dbf.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
		} catch (ParserConfigurationException e) {
			// парсер не поддерживает эти настройки
		}
	    Document doc = null;
		try {
			DocumentBuilder db = dbf.newDocumentBuilder();
			doc = db.parse(WebDataWorldWeather.getWeatherUrl(airportItem.point));			
		} catch (Exception e) {			
			e.printStackTrace();
		}
	  // doc stays null when any step above failed, so nothing is added.
	  if(doc == null) {
		  return;
	  }
	  
	    // Merges adjacent text nodes so each field's text is read in one piece.
	    doc.getDocumentElement().normalize();

	    NodeList averagesList = doc.getElementsByTagName("ClimateAverages");
	    for (int j = 0; j < averagesList.getLength(); j++) {
	        Node averages = averagesList.item(j);

	        NodeList nodeList = averages.getChildNodes();
	        for (int k = 0; k < nodeList.getLength(); k++) {
	            Node node = nodeList.item(k);
	            // Skips whitespace text between month elements so only element children become
	            // Month entries.
	            if (node.getNodeType() != Node.ELEMENT_NODE) {
	            	continue;
	            }

	            NodeList list = node.getChildNodes();
	            // Each field is set only if a child with that exact name exists; missing ones stay
	            // 0 or null, so a month with only index and name keeps every temperature at 0.
	            Month month = new Month();
	            for(int i=0; i<list.getLength(); i++) {
	            	if(list.item(i).getNodeName().equals("index")) {
	            		month.index = Integer.valueOf(list.item(i).getTextContent()); 
	            	}
	            	if(list.item(i).getNodeName().equals("name")) {
	            		month.name = list.item(i).getTextContent(); 
	            	}
	            	if(list.item(i).getNodeName().equals("avgMinTemp")) {
	            		month.avgMinTemp = Float.valueOf(list.item(i).getTextContent()); 
	            	}
	            	if(list.item(i).getNodeName().equals("avgMinTemp_F")) {
	            		month.avgMinTemp_F = Float.valueOf(list.item(i).getTextContent()); 
	            	}
	            	if(list.item(i).getNodeName().equals("avgMaxTemp")) {
	            		month.avgMaxTemp = Float.valueOf(list.item(i).getTextContent()); 
	            	}
	            	if(list.item(i).getNodeName().equals("avgMaxTemp_F")) {
	            		month.avgMaxTemp_F = Float.valueOf(list.item(i).getTextContent()); 
	            	}
	            	if(list.item(i).getNodeName().equals("absMinTemp")) {
	            		month.absMinTemp = Float.valueOf(list.item(i).getTextContent()); 
	            	}	            	 
	            	if(list.item(i).getNodeName().equals("absMinTemp")) {
	            		month.absMinTemp = Float.valueOf(list.item(i).getTextContent()); 
	            	}
	            	if(list.item(i).getNodeName().equals("absMinTemp_F")) {
	            		month.absMinTemp_F = Float.valueOf(list.item(i).getTextContent()); 
	            	}
	            	if(list.item(i).getNodeName().equals("absMaxTemp")) {
	            		month.absMaxTemp = Float.valueOf(list.item(i).getTextContent()); 
	            	}
	            	if(list.item(i).getNodeName().equals("absMaxTemp_F")) {
	            		month.absMaxTemp_F = Float.valueOf(list.item(i).getTextContent()); 
	            	}
	            	if(list.item(i).getNodeName().equals("absMaxTemp_F")) {
	            		month.absMaxTemp_F = Float.valueOf(list.item(i).getTextContent()); 
	            	}
	            	if(list.item(i).getNodeName().equals("avgDailyRainfall")) {
	            		month.avgDailyRainfall = Float.valueOf(list.item(i).getTextContent()); 
	            	}
	            	if(list.item(i).getNodeName().equals("avgMonthlyRainfall")) {
	            		month.avgMonthlyRainfall = Float.valueOf(list.item(i).getTextContent()); 
	            	}
	            	if(list.item(i).getNodeName().equals("avgDryDays")) {
	            		month.avgDryDays = Integer.valueOf(list.item(i).getTextContent()); 
	            	}	            	 
	            	if(list.item(i).getNodeName().equals("avgSnowDays")) {
	            		month.avgSnowDays = Integer.valueOf(list.item(i).getTextContent()); 
	            	}
	            }
	            // Added even when no known child name matched, so a Month can hold only defaults.
	            monthList.add(month);
	        }
	    }
	}
}
