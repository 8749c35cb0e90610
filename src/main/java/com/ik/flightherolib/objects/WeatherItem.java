/*
 * Holds one day of weather: the date, max and min temperatures, sun and moon rise and set times,
 * and a list of WeatherData slots (four in a new item), each holding one reading of temperature,
 * wind, sky and precipitation. parse(JsonNode) fills the day-level fields, while WeatherData.parse
 * fills a single slot from its own JSON node, so callers must fill the slots separately. clear,
 * clone and isEmpty walk the slots by index, so they rely on the slot list the constructors
 * create. Items pass between Android components through writeToParcel and the Parcel constructor,
 * which must read fields in exactly the order they were written. Two static tables turn a 16-point
 * wind label into a localized string and a numeric code into a string resource.
 */
package com.ik.flightherolib.objects;

import android.os.Parcel;
import android.os.Parcelable;
import android.util.SparseIntArray;

import com.fasterxml.jackson.databind.JsonNode;
import com.ik.flightherolib.R;
import com.ik.flightherolib.webdata.WebDataWorldWeather;

import java.text.ParseException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.Iterator;
import java.util.List;

/**
 * Модель погоды (день+астрономическая информация)
 *
 */
public class WeatherItem extends BaseObject implements Parcelable {
	
	/**
	 * Sixteen compass-point labels in clockwise order starting at N at index 0;
	 * getlocaleWindDirection uses each label's index to pick from a parallel localized array, and
	 * the list is wrapped unmodifiable so those indexes cannot shift.
	 */
	public final static List<String> WIND_DIRACTION;
	static{
		List tmpList = new ArrayList<String>(16);
		tmpList.add("N");//0
		tmpList.add("NNE");//1
		tmpList.add("NE");//2
		tmpList.add("ENE");//3
		tmpList.add("E"); //4
		tmpList.add("ESE");//5
		tmpList.add("SE");//6
		tmpList.add("SSE");//7
		tmpList.add("S"); //8
		tmpList.add("SSW");//9
		tmpList.add("SW");//10
		tmpList.add("WSW");//11
		tmpList.add("W"); //12
		tmpList.add("WNW");//13
		tmpList.add("NW");//14
		tmpList.add("NNW");//15
		WIND_DIRACTION = Collections.unmodifiableList(tmpList);
	}

	/**
	 * Maps each numeric code to the string resource whose name carries the same number; get(key)
	 * on a SparseIntArray returns 0 for a code that is not listed.
	 */
	public final static SparseIntArray WETHER_CODES;
	static{
		 SparseIntArray tmpList = new SparseIntArray(47);
		 tmpList.put(395, R.string.w395);
		 tmpList.put(392, R.string.w392);
		 tmpList.put(389, R.string.w389);
		 tmpList.put(386, R.string.w386);
		 tmpList.put(377, R.string.w377);
		 tmpList.put(374, R.string.w374);
		 tmpList.put(371, R.string.w371);
		 tmpList.put(368, R.string.w368);
		 tmpList.put(365, R.string.w365);
		 tmpList.put(362, R.string.w362);
		 tmpList.put(359, R.string.w359);
		 tmpList.put(356, R.string.w356);
		 tmpList.put(353, R.string.w353);
		 tmpList.put(350, R.string.w350);
		 tmpList.put(338, R.string.w338);
		 tmpList.put(335, R.string.w335);	  
		 tmpList.put(332, R.string.w332);
		 tmpList.put(329, R.string.w329);
		 tmpList.put(326, R.string.w326);
		 tmpList.put(323, R.string.w323);
		 tmpList.put(320, R.string.w320);
		 tmpList.put(317, R.string.w317);
		 tmpList.put(314, R.string.w314);
		 tmpList.put(311, R.string.w311);
		 tmpList.put(308, R.string.w308);	  
		 tmpList.put(305, R.string.w305);
		 tmpList.put(302, R.string.w302);
		 tmpList.put(299, R.string.w299);
		 tmpList.put(296, R.string.w296);
		 tmpList.put(293, R.string.w293);
		 tmpList.put(284, R.string.w284);	  
		 tmpList.put(281, R.string.w281);
		 tmpList.put(266, R.string.w266);
		 tmpList.put(263, R.string.w263);
		 tmpList.put(260, R.string.w260);
		 tmpList.put(248, R.string.w248);
		 tmpList.put(230, R.string.w230);	  
		 tmpList.put(227, R.string.w227);
		 tmpList.put(200, R.string.w200);
		 tmpList.put(185, R.string.w185);
		 tmpList.put(182, R.string.w182);
		 tmpList.put(179, R.string.w179);
		 tmpList.put(176, R.string.w176);	  
		 tmpList.put(143, R.string.w143);
		 tmpList.put(122, R.string.w122);
		 tmpList.put(119, R.string.w119);
		 tmpList.put(116, R.string.w116);
		 tmpList.put(113, R.string.w113);
		 WETHER_CODES = tmpList;
	}
	
	/**
	 * тип прогноза (время или день)
	 */
	public int type = 0;
	
	/**
	 * день
	 */
    public int day = 0;

    /**
     * Дата погоды
     */
    public Date date;
    
    /**
     * Макс температура
     */
    public int maxtempF = 0;
    
    /**
     * мин температура
     */
    public int mintempF = 0;
    
    /**
     * Восходе Солнца.
     */
    public String sunrise = "";
    
    /**
     * Закате Солнца.
     */
    public String sunset = "";
    
    /**
     * Восходе Луны.
     */
    public String moonrise = "";
    
    /**
     * Закате Луны.
     */
    public String moonset = "";
    
    /**
     * список прогнозов на день
     */
    public List<WeatherData> timeOfDay;
    
    /**
     * Индекс выбранного времени
     */
    public int selectedTimeOfDay = -1;
	
    /**
     * Запись метеорологической информации
     *
     */
    public static class WeatherData implements ObjectUtils.ObjectUtilsController, Parcelable {

    	/**
    	 * Температура воздуха
    	 */
    	public int tempF = Integer.MAX_VALUE;
    	
    	/**
    	 * скорость ветра
    	 */
    	public int windspeedKmph = 0;
    	
    	/**
    	 * Направление ветра в градусах
    	 */
    	public int winddirDegree = 0;
    	
    	/**
    	 * Направление ветра (нзвание)
    	 */
    	public String winddir16Point = "";
    	
    	/**
    	 * Код (состояния) погоды
    	 */
    	public int weatherCode = 0;
    	
    	/**
    	 * Погода (состояние)(текстом)
    	 */
    	public String weatherDesc = "";
    	
    	/**
    	 * Сумма осадков
    	 */
    	public double precipMM = 0;
    	
    	/**
    	 * Процент влажности
    	 */
    	public int humidity = 0;
    	
    	/**
    	 * Видимость
    	 */
    	public int visibility = 0;
    	
    	/**
    	 * Давление
    	 */
    	public int pressure = 0;
    	
    	/**
    	 * Облачность
    	 */
    	public int cloudcover = 0;
    	
    	/**
    	 * Температура "ощущается как"
    	 */
    	public int feelsLikeC = 0;
    	
    	/**
    	 * Температура "ощущается как"
    	 */
    	public int feelsLikeF = 0;

        /**
         * Leaves every field at its declared default, so tempF starts at Integer.MAX_VALUE, and
         * isEmpty() is true because weatherCode is 0.
         */
        public WeatherData() {
        }
    	
        /**
         * Resets every reading to 0 or the empty string, which makes isEmpty() true; tempF becomes
         * 0 here, not the constructor's Integer.MAX_VALUE, and WeatherItem.clear() calls this on
         * each slot so slot objects are reused.
         */
        public void clear() {
        	tempF = 0;
        	windspeedKmph = 0;
        	winddirDegree = 0;
        	winddir16Point = "";
        	weatherCode = 0;
        	weatherDesc = "";
        	precipMM = 0;
        	humidity = 0;
        	visibility = 0;
        	pressure = 0;
        	cloudcover = 0;
        	feelsLikeC = 0;
        	feelsLikeF = 0;
        }

        /**
         * Клонирование объекта 
         * 
         * @param outWeatherData
         * @return
         */
        public WeatherData clone(WeatherData outWeatherData) {
        	// Copies from the argument into this instance, the opposite direction from
        	// WeatherItem.clone, and returns this; a null argument returns null and leaves this
        	// unchanged.
        	if(outWeatherData == null){
        		return null;
        	}   
        	
        	this.tempF = outWeatherData.tempF;
        	this.windspeedKmph = outWeatherData.windspeedKmph;
        	this.winddirDegree = outWeatherData.winddirDegree;
        	this.winddir16Point = outWeatherData.winddir16Point;
        	this.weatherCode = outWeatherData.weatherCode;
        	this.weatherDesc = outWeatherData.weatherDesc;
        	this.precipMM = outWeatherData.precipMM;
        	this.humidity = outWeatherData.humidity;
        	this.visibility = outWeatherData.visibility;
        	this.pressure = outWeatherData.pressure;
        	this.cloudcover = outWeatherData.cloudcover;
        	this.feelsLikeC = outWeatherData.feelsLikeC;
        	this.feelsLikeF = outWeatherData.feelsLikeF;

        	return this;
        }
        
        /**
         * Указывает на то, является ли данный объект пустым
         */
        @Override    
        public boolean isEmpty() {        	
            // Only weatherCode decides emptiness: a slot with temperature and wind set but code 0
            // still counts as empty for WeatherItem.isEmpty.
            return weatherCode == 0;
        }
        
        /**
         * Парсинг данных погоды
         * 
         * @param data
         * @return
         */
        public WeatherData parse(JsonNode data) {
        	// path() returns a MissingNode for an absent key, whose asInt() is 0 and asText() is
        	// empty, so missing fields reset to 0 or "" instead of throwing; input without
        	// weatherCode leaves isEmpty() true.
        	this.tempF = data.path("temp_F").asInt();
        	this.windspeedKmph = data.path("windspeedKmph").asInt();
        	this.winddirDegree = data.path("winddirDegree").asInt();
        	this.winddir16Point = data.path("winddir16Point").asText();
        	this.weatherCode = data.path("weatherCode").asInt();
        	   	
        	// значение в массиве
        	Iterator<JsonNode> itWeatherDesc = data.path("weatherDesc").elements();
        	// weatherDesc arrives as an array of objects; only the first element's value is taken,
        	// and an empty or missing array keeps the previous weatherDesc.
        	if(itWeatherDesc.hasNext()) {
        		this.weatherDesc = itWeatherDesc.next().path("value").asText();
        	}
        	this.precipMM = data.path("precipMM").asDouble();
        	this.humidity = data.path("humidity").asInt();
        	this.visibility = data.path("visibility").asInt();
        	this.pressure = data.path("pressure").asInt();
        	this.cloudcover = data.path("cloudcover").asInt();
        	this.feelsLikeC = data.path("FeelsLikeC").asInt();
        	this.feelsLikeF = data.path("FeelsLikeF").asInt();
			return this;
        }

        @Override
        public int describeContents() {
        	return 0;
        }

        /**
         * This order is the wire format: the Parcel constructor must read the same thirteen values
         * with the same types in the same order, or every later field is misread.
         */
        @Override
        public void writeToParcel(Parcel dest, int flags) {	
        	dest.writeInt(this.tempF);
    		dest.writeInt(this.windspeedKmph);
    		dest.writeInt(this.winddirDegree);
    		dest.writeString(this.winddir16Point);
    		dest.writeInt(this.weatherCode);
    		dest.writeString(this.weatherDesc);
    		dest.writeDouble(this.precipMM);
    		dest.writeInt(this.humidity);
    		dest.writeInt(this.visibility);
    		dest.writeInt(this.pressure);
    		dest.writeInt(this.cloudcover);
    		dest.writeInt(this.feelsLikeC);
    		dest.writeInt(this.feelsLikeF);
        }
        
        /**
         * Used by createTypedArrayList in WeatherItem to rebuild slots; Android finds it by the
         * field name CREATOR.
         */
        public static final Parcelable.Creator<WeatherData> CREATOR = new Parcelable.Creator<WeatherData>() {
            @Override
            public WeatherData createFromParcel(Parcel in) {
                return new WeatherData(in);
            }

            @Override
            public WeatherData[] newArray(int size) {
            	return new WeatherData[size];
            }
        };
        
         /**
          * Reads fields in exactly the order writeToParcel writes them; a string written as null
          * reads back as null.
          */
         public WeatherData(Parcel in){
	    	this.tempF = in.readInt();
			this.windspeedKmph = in.readInt();
			this.winddirDegree = in.readInt();
			this.winddir16Point = in.readString();
			this.weatherCode = in.readInt();
			this.weatherDesc = in.readString();
			this.precipMM = in.readDouble();
			this.humidity = in.readInt();
			this.visibility = in.readInt();
			this.pressure = in.readInt();
			this.cloudcover = in.readInt();
			this.feelsLikeC = in.readInt();
			this.feelsLikeF = in.readInt();  						
        }  
    }
    
	/**
	 * Пустой конструктор
	 */
	public WeatherItem(){
		// Four empty slots in an unmodifiable list: the length stays fixed while each WeatherData
		// is filled or cleared in place.
		List tmpList = new ArrayList<WeatherData>(4);
    	tmpList.add(new WeatherData());
    	tmpList.add(new WeatherData());
    	tmpList.add(new WeatherData());
    	tmpList.add(new WeatherData());
    	timeOfDay = Collections.unmodifiableList(tmpList);
	}
	
	/**
	 * Finds dir16Point in WIND_DIRACTION and returns stringList at that index, e.g. "ESE" is index
	 * 5 so stringList[5] is returned; stringList needs 16 entries in the same order, and an
	 * unknown label or null gives "".
	 */
	public static String getlocaleWindDirection(String [] stringList, String dir16Point){
		int tmpIndex = WIND_DIRACTION.indexOf(dir16Point);
		if(tmpIndex > -1){
			return stringList[tmpIndex];
		}else{
			return "";
		}
	}
	
	/**
	 * Очищает модель погоды
	 */
	@Override		
	public void clear() {
		// Resets the day-level fields and clears each slot in place; type, day and
		// selectedTimeOfDay are left as they are.
		super.clear();
		date = null;
	    sunset = "";
	    sunrise = "";
	    moonrise = "";
	    moonset = "";   
	    maxtempF = 0;
	    mintempF = 0;
		for(int i=0; i<timeOfDay.size(); i++){
			timeOfDay.get(i).clear();
		}
	}
	
	/**
	 * Клонирует данные погоды 
	 *
	 * @param outWeather
	 * @return
	 */
	public WeatherItem clone(WeatherItem outWeather) {
		// Copies from this item into outWeather and returns this; null gives null, and type, day
		// and selectedTimeOfDay are not copied.
		if(outWeather == null){
			return null;
		}
		super.clone(outWeather);	
		outWeather.date = this.date;
		outWeather.sunset = this.sunset;
		outWeather.sunrise = this.sunrise;
		outWeather.moonrise = this.moonrise;
		outWeather.moonset = this.moonset; 
		outWeather.maxtempF = this.maxtempF;
		outWeather.mintempF = this.mintempF;
		// Loops over this item's slot count, so outWeather needs at least as many slots or get(i)
		// throws IndexOutOfBoundsException.
		for(int i=0; i<timeOfDay.size(); i++){
			outWeather.timeOfDay.get(i).clone(timeOfDay.get(i));
		}
		return this;
	}

	/**
	 * Генерация(получение)кода погоды
	 */
	@Override
	public String generateCode() {
		// Returns the inherited code field unchanged.
		return this.code;
	}
	
	/**
     * Указывает на то, является ли данный объект пустым
     */
    @Override    
    public boolean isEmpty() {
    	// Empty only when both temperatures are 0 and every slot's weatherCode is 0; date and sun
    	// and moon times are not checked.
    	return ((this.maxtempF == 0) && 
				(this.mintempF == 0) && 
				isTimeOfDayEmpty());
    }

    /**
     * Stops at the first non-empty slot; an empty list counts as empty.
     */
    private boolean isTimeOfDayEmpty() {
    	for (WeatherData data : this.timeOfDay) {
    		if (!data.isEmpty()) {
    			return false;
    		}
    	}
    	return true;
    }

    /**
     * Парсинг данных погоды
     * 
     * @param data
     * @return
     */
    public WeatherItem parse(JsonNode data) {
		// A date that fails to parse is printed and the previous date is kept, so a bad date
		// string does not throw.
		if (data.has("date")) {
			try {
				this.date = WebDataWorldWeather.SDF_PARSE.parse(data.path("date").asText());
			} catch (ParseException e) {
				e.printStackTrace();
			}
		}
		// astronomy is an array; only its first element is read, and if it is missing the four
		// rise and set strings keep their values.
		Iterator<JsonNode> itAstronomy = data.path("astronomy").elements();
		if(itAstronomy.hasNext()){
			JsonNode astronomy = itAstronomy.next();
			this.sunrise = astronomy.path("sunrise").asText();
			this.sunset = astronomy.path("sunset").asText();
			this.moonrise = astronomy.path("moonrise").asText();
			this.moonset = astronomy.path("moonset").asText();
		}
		// Missing temperatures become 0 through asInt(); timeOfDay is not touched here.
		this.maxtempF = data.path("maxtempF").asInt();
		this.mintempF = data.path("mintempF").asInt();    	
        return this;
    }
    
	/**
	 * Starts with four empty slots, then replaces timeOfDay with the list read from the parcel,
	 * whose length is whatever was written; selectedTimeOfDay is not parceled, so it comes back as
	 * -1.
	 */
	public WeatherItem(Parcel in){
		List tmpList = new ArrayList<WeatherData>(4);
	    tmpList.add(new WeatherData());
	    tmpList.add(new WeatherData());
	    tmpList.add(new WeatherData());
	    tmpList.add(new WeatherData());
	    timeOfDay = Collections.unmodifiableList(tmpList);
		
		this.type = in.readInt();
		this.day = in.readInt();
		long time = in.readLong();
		// -1 marks a null date, so a Date whose time is exactly -1 also reads back as null.
		this.date = time == -1 ? null : new Date(time);
		this.maxtempF = in.readInt();
		this.mintempF = in.readInt();
		
		this.sunrise = in.readString();
		this.sunset = in.readString();
		this.moonrise = in.readString();
		this.moonset = in.readString();
		
		// Rebuilds each slot through WeatherData.CREATOR, the counterpart of writeTypedList in
		// writeToParcel.
		this.timeOfDay = in.createTypedArrayList(WeatherData.CREATOR);
	}
	
	/**
	 * Write order must mirror the Parcel constructor: type, day, date as a long, the two
	 * temperatures, the four rise and set strings, then the slot list.
	 */
	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeInt(this.type);
		dest.writeInt(day);	
		dest.writeLong(date != null ? date.getTime() : -1);
		dest.writeInt(maxtempF);
		dest.writeInt(mintempF);
		
		dest.writeString(this.sunrise);
		dest.writeString(this.sunset);
		dest.writeString(this.moonrise);
		dest.writeString(this.moonset);
		
		dest.writeTypedList(this.timeOfDay);
	}
	
	@Override
	public int describeContents() {	
		return 0;
	}
	
	public static final Parcelable.Creator<WeatherItem> CREATOR = new Parcelable.Creator<WeatherItem>() {
        @Override
        public WeatherItem createFromParcel(Parcel in) {
            return new WeatherItem(in);
        }

        @Override
        public WeatherItem[] newArray(int size) {
            return new WeatherItem[size];
        }
    };
}
