-- Reference database that DBConnector opens read-only.
-- The build runs this script into a SQLite file and zips that file into assets/fly.zip
-- (one entry, fly.sql); DBConnector unpacks the entry to fly<versionName>.sql.
-- NAME_ORIGINAL / CITY_ORIGINAL hold the Russian names, OFFSET the time zone id,
-- CLASSIFICATION the size class (1 = largest), IS_MAJOR_AIRPORT 'T'/'F'.

CREATE TABLE airports (
	AIRPORT_CODE TEXT PRIMARY KEY,
	AIRPORT_ICAO_CODE TEXT,
	NAME TEXT,
	NAME_ORIGINAL TEXT,
	CITY TEXT,
	CITY_ORIGINAL TEXT,
	CITY_CODE TEXT,
	STATE_CODE TEXT,
	COUNTRY_CODE TEXT,
	CLASSIFICATION INTEGER,
	LATITUDE REAL,
	LONGITUDE REAL,
	TWITTER TEXT,
	ELEVATION INTEGER,
	IS_MAJOR_AIRPORT TEXT,
	OFFSET TEXT,
	WIKI TEXT,
	WWW TEXT,
	FACEBOOK TEXT
);

INSERT INTO airports VALUES ('JFK', 'KJFK', 'John F. Kennedy International Airport', 'Аэропорт имени Джона Кеннеди', 'New York', 'Нью-Йорк', 'NYC', 'NY', 'US', 1, 40.6398, -73.7789, 'JFKairport', 13, 'T', 'America/New_York', 'https://en.wikipedia.org/wiki/John_F._Kennedy_International_Airport', 'https://www.jfkairport.com', 'https://www.facebook.com/JFKairport');
INSERT INTO airports VALUES ('LGA', 'KLGA', 'LaGuardia Airport', 'Аэропорт Ла-Гуардия', 'New York', 'Нью-Йорк', 'NYC', 'NY', 'US', 2, 40.7772, -73.8726, 'LGAairport', 21, 'T', 'America/New_York', 'https://en.wikipedia.org/wiki/LaGuardia_Airport', 'https://www.laguardiaairport.com', '');
INSERT INTO airports VALUES ('EWR', 'KEWR', 'Newark Liberty International Airport', 'Аэропорт Ньюарк Либерти', 'Newark', 'Ньюарк', 'NYC', 'NJ', 'US', 1, 40.6925, -74.1687, 'EWRairport', 18, 'T', 'America/New_York', 'https://en.wikipedia.org/wiki/Newark_Liberty_International_Airport', 'https://www.newarkairport.com', '');
INSERT INTO airports VALUES ('TEB', 'KTEB', 'Teterboro Airport', 'Аэропорт Тетерборо', 'Teterboro', 'Тетерборо', NULL, 'NJ', 'US', 5, 40.8501, -74.0608, '', 9, 'F', 'America/New_York', '', '', '');
INSERT INTO airports VALUES ('LHR', 'EGLL', 'London Heathrow Airport', 'Аэропорт Хитроу', 'London', 'Лондон', 'LON', '', 'GB', 1, 51.4706, -0.4619, 'HeathrowAirport', 83, 'T', 'Europe/London', 'https://en.wikipedia.org/wiki/Heathrow_Airport', 'https://www.heathrow.com', 'https://www.facebook.com/heathrowairport');
INSERT INTO airports VALUES ('LGW', 'EGKK', 'London Gatwick Airport', 'Аэропорт Гатвик', 'London', 'Лондон', 'LON', '', 'GB', 2, 51.1481, -0.1903, 'Gatwick_Airport', 202, 'T', 'Europe/London', 'https://en.wikipedia.org/wiki/Gatwick_Airport', 'https://www.gatwickairport.com', '');
INSERT INTO airports VALUES ('CDG', 'LFPG', 'Paris Charles de Gaulle Airport', 'Аэропорт Шарль-де-Голль', 'Paris', 'Париж', 'PAR', '', 'FR', 1, 49.0097, 2.5479, 'ParisCDG', 392, 'T', 'Europe/Paris', 'https://en.wikipedia.org/wiki/Charles_de_Gaulle_Airport', 'https://www.parisaeroport.fr', '');
INSERT INTO airports VALUES ('ORY', 'LFPO', 'Paris Orly Airport', 'Аэропорт Орли', 'Paris', 'Париж', 'PAR', '', 'FR', 2, 48.7262, 2.3652, '', 291, 'T', 'Europe/Paris', 'https://en.wikipedia.org/wiki/Orly_Airport', 'https://www.parisaeroport.fr', '');
INSERT INTO airports VALUES ('FRA', 'EDDF', 'Frankfurt am Main Airport', 'Аэропорт Франкфурт-на-Майне', 'Frankfurt', 'Франкфурт-на-Майне', 'FRA', '', 'DE', 1, 50.0333, 8.5706, 'Airport_FRA', 364, 'T', 'Europe/Berlin', 'https://en.wikipedia.org/wiki/Frankfurt_Airport', 'https://www.frankfurt-airport.com', '');
INSERT INTO airports VALUES ('AMS', 'EHAM', 'Amsterdam Airport Schiphol', 'Аэропорт Схипхол', 'Amsterdam', 'Амстердам', 'AMS', '', 'NL', 1, 52.3086, 4.7639, 'Schiphol', -11, 'T', 'Europe/Amsterdam', 'https://en.wikipedia.org/wiki/Amsterdam_Airport_Schiphol', 'https://www.schiphol.nl', '');
INSERT INTO airports VALUES ('SVO', 'UUEE', 'Sheremetyevo International Airport', 'Аэропорт Шереметьево', 'Moscow', 'Москва', 'MOW', '', 'RU', 1, 55.9726, 37.4146, '', 622, 'T', 'Europe/Moscow', 'https://en.wikipedia.org/wiki/Sheremetyevo_International_Airport', 'https://www.svo.aero', '');
INSERT INTO airports VALUES ('DME', 'UUDD', 'Domodedovo International Airport', 'Аэропорт Домодедово', 'Moscow', 'Москва', 'MOW', '', 'RU', 1, 55.4088, 37.9063, '', 588, 'T', 'Europe/Moscow', 'https://en.wikipedia.org/wiki/Domodedovo_International_Airport', 'https://www.dme.ru', '');
INSERT INTO airports VALUES ('LAX', 'KLAX', 'Los Angeles International Airport', 'Аэропорт Лос-Анджелес', 'Los Angeles', 'Лос-Анджелес', 'LAX', 'CA', 'US', 1, 33.9425, -118.4081, 'flyLAXairport', 125, 'T', 'America/Los_Angeles', 'https://en.wikipedia.org/wiki/Los_Angeles_International_Airport', 'https://www.flylax.com', '');
INSERT INTO airports VALUES ('SFO', 'KSFO', 'San Francisco International Airport', 'Аэропорт Сан-Франциско', 'San Francisco', 'Сан-Франциско', 'SFO', 'CA', 'US', 1, 37.6190, -122.3749, 'flySFO', 13, 'T', 'America/Los_Angeles', 'https://en.wikipedia.org/wiki/San_Francisco_International_Airport', 'https://www.flysfo.com', '');
INSERT INTO airports VALUES ('ORD', 'KORD', 'O''Hare International Airport', 'Аэропорт О''Хара', 'Chicago', 'Чикаго', 'CHI', 'IL', 'US', 1, 41.9786, -87.9048, 'fly2ohare', 672, 'T', 'America/Chicago', 'https://en.wikipedia.org/wiki/O%27Hare_International_Airport', 'https://www.flychicago.com', '');
INSERT INTO airports VALUES ('DXB', 'OMDB', 'Dubai International Airport', 'Аэропорт Дубай', 'Dubai', 'Дубай', 'DXB', '', 'AE', 1, 25.2528, 55.3644, 'DXB', 62, 'T', 'Asia/Dubai', 'https://en.wikipedia.org/wiki/Dubai_International_Airport', 'https://www.dubaiairports.ae', '');
INSERT INTO airports VALUES ('KBP', 'UKBB', 'Boryspil International Airport', 'Аэропорт Борисполь', 'Kyiv', 'Киев', 'IEV', '', 'UA', 1, 50.3450, 30.8947, '', 427, 'T', 'Europe/Kiev', 'https://en.wikipedia.org/wiki/Boryspil_International_Airport', 'https://kbp.aero', '');

CREATE TABLE airlines (
	AIRLINE_CODE TEXT PRIMARY KEY,
	NAME TEXT,
	LOGO TEXT,
	NAME_ORIGINAL TEXT,
	CARRIER_CATEGORY TEXT,
	CARRIER_IATA_CODE TEXT,
	CARRIER_ICAO_CODE TEXT,
	CLASSIFICATION INTEGER,
	WIKI TEXT,
	WWW TEXT,
	FACEBOOK TEXT,
	TWITTER TEXT
);

INSERT INTO airlines VALUES ('AA', 'American Airlines', 'AA.png', 'Американ Эрлайнз', 'Major', 'AA', 'AAL', 1, 'https://en.wikipedia.org/wiki/American_Airlines', 'https://www.aa.com', 'https://www.facebook.com/AmericanAirlines', 'AmericanAir');
INSERT INTO airlines VALUES ('DL', 'Delta Air Lines', 'DL.png', 'Дельта Эйр Лайнс', 'Major', 'DL', 'DAL', 1, 'https://en.wikipedia.org/wiki/Delta_Air_Lines', 'https://www.delta.com', 'https://www.facebook.com/delta', 'Delta');
INSERT INTO airlines VALUES ('UA', 'United Airlines', 'UA.png', 'Юнайтед Эйрлайнс', 'Major', 'UA', 'UAL', 1, 'https://en.wikipedia.org/wiki/United_Airlines', 'https://www.united.com', 'https://www.facebook.com/united', 'united');
INSERT INTO airlines VALUES ('B6', 'JetBlue Airways', 'B6.png', 'ДжетБлю', 'Low cost', 'B6', 'JBU', 2, 'https://en.wikipedia.org/wiki/JetBlue', 'https://www.jetblue.com', 'https://www.facebook.com/JetBlue', 'JetBlue');
INSERT INTO airlines VALUES ('BA', 'British Airways', 'BA.png', 'Бритиш Эйрвейз', 'Major', 'BA', 'BAW', 1, 'https://en.wikipedia.org/wiki/British_Airways', 'https://www.britishairways.com', 'https://www.facebook.com/britishairways', 'British_Airways');
INSERT INTO airlines VALUES ('U2', 'easyJet', 'U2.png', 'Изиджет', 'Low cost', 'U2', 'EZY', 2, 'https://en.wikipedia.org/wiki/EasyJet', 'https://www.easyjet.com', 'https://www.facebook.com/easyJet', 'easyJet');
INSERT INTO airlines VALUES ('AF', 'Air France', 'AF.png', 'Эр Франс', 'Major', 'AF', 'AFR', 1, 'https://en.wikipedia.org/wiki/Air_France', 'https://www.airfrance.com', 'https://www.facebook.com/airfrance', 'airfrance');
INSERT INTO airlines VALUES ('LH', 'Lufthansa', 'LH.png', 'Люфтганза', 'Major', 'LH', 'DLH', 1, 'https://en.wikipedia.org/wiki/Lufthansa', 'https://www.lufthansa.com', 'https://www.facebook.com/lufthansa', 'lufthansa');
INSERT INTO airlines VALUES ('KL', 'KLM Royal Dutch Airlines', 'KL.png', 'КЛМ', 'Major', 'KL', 'KLM', 1, 'https://en.wikipedia.org/wiki/KLM', 'https://www.klm.com', 'https://www.facebook.com/KLM', 'KLM');
INSERT INTO airlines VALUES ('SU', 'Aeroflot', 'SU.png', 'Аэрофлот', 'Major', 'SU', 'AFL', 1, 'https://en.wikipedia.org/wiki/Aeroflot', 'https://www.aeroflot.ru', 'https://www.facebook.com/aeroflot', 'aeroflot');
INSERT INTO airlines VALUES ('EK', 'Emirates', 'EK.png', 'Эмирейтс', 'Major', 'EK', 'UAE', 1, 'https://en.wikipedia.org/wiki/Emirates_(airline)', 'https://www.emirates.com', 'https://www.facebook.com/Emirates', 'emirates');
INSERT INTO airlines VALUES ('PS', 'Ukraine International Airlines', 'PS.png', 'Международные авиалинии Украины', 'Major', 'PS', 'AUI', 2, 'https://en.wikipedia.org/wiki/Ukraine_International_Airlines', 'https://www.flyuia.com', 'https://www.facebook.com/flyUIA', 'flyUIA');

CREATE TABLE countries (
	CODE TEXT PRIMARY KEY,
	NAME TEXT,
	FILE TEXT
);

INSERT INTO countries VALUES ('US', 'United States', 'us.png');
INSERT INTO countries VALUES ('GB', 'United Kingdom', 'gb.png');
INSERT INTO countries VALUES ('FR', 'France', 'fr.png');
INSERT INTO countries VALUES ('DE', 'Germany', 'de.png');
INSERT INTO countries VALUES ('NL', 'Netherlands', 'nl.png');
INSERT INTO countries VALUES ('RU', 'Russia', 'ru.png');
INSERT INTO countries VALUES ('AE', 'United Arab Emirates', 'ae.png');
INSERT INTO countries VALUES ('UA', 'Ukraine', 'ua.png');

CREATE TABLE countries_ru (
	CODE TEXT PRIMARY KEY,
	NAME TEXT
);

INSERT INTO countries_ru VALUES ('US', 'США');
INSERT INTO countries_ru VALUES ('GB', 'Великобритания');
INSERT INTO countries_ru VALUES ('FR', 'Франция');
INSERT INTO countries_ru VALUES ('DE', 'Германия');
INSERT INTO countries_ru VALUES ('NL', 'Нидерланды');
INSERT INTO countries_ru VALUES ('RU', 'Россия');
INSERT INTO countries_ru VALUES ('AE', 'ОАЭ');
INSERT INTO countries_ru VALUES ('UA', 'Украина');

-- DBConnector.loadAircraft reads columns 1..14 by position: keep this order.
-- Speed in km/h, sizes in metres, range in km.
CREATE TABLE aircrafts (
	_id INTEGER PRIMARY KEY,
	AIRCRAFT_TYPE_CODE TEXT,
	GENERAL_TYPE_CODE TEXT,
	NAME TEXT,
	AVG_AIR_SPEED INTEGER,
	PROPULSION TEXT,
	WIDE_BODY TEXT,
	REGIONAL TEXT,
	WINGSPAN TEXT,
	LENGTH TEXT,
	HEIGHT TEXT,
	PASSENGERS INTEGER,
	CREW INTEGER,
	TOTAL_RANGE INTEGER,
	DESCRIPTION_URL TEXT
);

INSERT INTO aircrafts VALUES (1, '320', 'A320', 'Airbus A320', 840, 'Jet', 'F', 'F', '35.8', '37.57', '11.76', 180, 2, 6150, 'https://en.wikipedia.org/wiki/Airbus_A320_family');
INSERT INTO aircrafts VALUES (2, '321', 'A320', 'Airbus A321', 840, 'Jet', 'F', 'F', '35.8', '44.51', '11.76', 220, 2, 5950, 'https://en.wikipedia.org/wiki/Airbus_A321');
INSERT INTO aircrafts VALUES (3, '333', 'A330', 'Airbus A330-300', 871, 'Jet', 'T', 'F', '60.3', '63.66', '16.79', 300, 2, 11750, 'https://en.wikipedia.org/wiki/Airbus_A330');
INSERT INTO aircrafts VALUES (4, '388', 'A380', 'Airbus A380-800', 903, 'Jet', 'T', 'F', '79.75', '72.72', '24.09', 525, 2, 15200, 'https://en.wikipedia.org/wiki/Airbus_A380');
INSERT INTO aircrafts VALUES (5, '738', 'B737', 'Boeing 737-800', 842, 'Jet', 'F', 'F', '35.79', '39.5', '12.5', 189, 2, 5765, 'https://en.wikipedia.org/wiki/Boeing_737_Next_Generation');
INSERT INTO aircrafts VALUES (6, '77W', 'B777', 'Boeing 777-300ER', 892, 'Jet', 'T', 'F', '64.8', '73.9', '18.5', 396, 2, 13650, 'https://en.wikipedia.org/wiki/Boeing_777');
INSERT INTO aircrafts VALUES (7, 'E90', 'E190', 'Embraer 190', 829, 'Jet', 'F', 'T', '28.72', '36.24', '10.57', 100, 2, 4537, 'https://en.wikipedia.org/wiki/Embraer_E-Jet_family');

CREATE TABLE aircrafts_seatmaps (
	AIRLINE_CODE TEXT,
	AIRCRAFT_TYPE_CODE TEXT,
	FILENAME TEXT
);

INSERT INTO aircrafts_seatmaps VALUES ('BA', '77W', 'ba_77w.png');
INSERT INTO aircrafts_seatmaps VALUES ('LH', '320', 'lh_320.png');
INSERT INTO aircrafts_seatmaps VALUES ('AF', '320', 'af_320.png');
INSERT INTO aircrafts_seatmaps VALUES ('EK', '388', 'ek_388.png');

CREATE TABLE airports_maps (
	AIRPORT_CODE TEXT,
	FILE TEXT
);

INSERT INTO airports_maps VALUES ('JFK', 'jfk_terminals.png');
INSERT INTO airports_maps VALUES ('LHR', 'lhr_terminals.png');
INSERT INTO airports_maps VALUES ('CDG', 'cdg_terminals.png');

CREATE TABLE rentalcars_en (
	_id INTEGER PRIMARY KEY,
	country TEXT,
	city TEXT,
	location TEXT,
	sublocation TEXT
);

INSERT INTO rentalcars_en VALUES (1, 'United States', 'New York', 'John F. Kennedy International Airport', '');
INSERT INTO rentalcars_en VALUES (2, 'United States', 'New York', 'LaGuardia Airport', '');
INSERT INTO rentalcars_en VALUES (3, 'United States', 'New York', 'Manhattan', 'Midtown');
INSERT INTO rentalcars_en VALUES (4, 'United States', 'New York', 'Manhattan', 'Downtown');
INSERT INTO rentalcars_en VALUES (5, 'United States', 'Los Angeles', 'Los Angeles International Airport', '');
INSERT INTO rentalcars_en VALUES (6, 'United Kingdom', 'London', 'London Heathrow Airport', '');
INSERT INTO rentalcars_en VALUES (7, 'United Kingdom', 'London', 'London Gatwick Airport', '');
INSERT INTO rentalcars_en VALUES (8, 'France', 'Paris', 'Paris Charles de Gaulle Airport', '');
INSERT INTO rentalcars_en VALUES (9, 'Germany', 'Frankfurt', 'Frankfurt am Main Airport', '');

CREATE TABLE android_metadata (locale TEXT DEFAULT 'en_US');
INSERT INTO android_metadata VALUES ('en_US');
