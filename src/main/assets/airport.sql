CREATE TABLE AIRPORT (ICAO TEXT, IATA TEXT, name TEXT, latitude REAL, longitude REAL);
CREATE TABLE station (station_id TEXT, site TEXT, latitude REAL, longitude REAL);
CREATE TABLE route (_id INTEGER PRIMARY KEY, origin TEXT, dest TEXT, radius TEXT, degrees TEXT);
CREATE TABLE log (origin TEXT, dest TEXT, radius TEXT, degrees TEXT);
INSERT INTO AIRPORT VALUES
('KJFK', 'JFK', 'John F Kennedy International Airport', 40.6398, -73.7789),
('KLGA', 'LGA', 'La Guardia Airport', 40.7772, -73.8726),
('KBOS', 'BOS', 'Logan International Airport', 42.3656, -71.0096),
('KORD', 'ORD', 'Chicago O''Hare International Airport', 41.9742, -87.9073),
('KDEN', 'DEN', 'Denver International Airport', 39.8561, -104.6737),
('KSLC', 'SLC', 'Salt Lake City International Airport', 40.7899, -111.9791),
('KLAS', 'LAS', 'Harry Reid International Airport', 36.0840, -115.1537),
('KSFO', 'SFO', 'San Francisco International Airport', 37.6213, -122.3790),
('KOAK', 'OAK', 'Oakland Airport', 37.7126, -122.2197),
('KSJC', 'SJC', 'San Jose Airport', 37.3639, -121.9289),
('KLAX', 'LAX', 'Los Angeles International Airport', 33.9416, -118.4085),
('KSAN', 'SAN', 'San Diego International Airport', 32.7338, -117.1933);
INSERT INTO station VALUES
('KJFK', 'NEW YORK/JFK', 40.6398, -73.7789),
('KLGA', 'NEW YORK/LA GUARDIA', 40.7772, -73.8726),
('KBOS', 'BOSTON', 42.3656, -71.0096),
('KORD', 'CHICAGO O''HARE', 41.9742, -87.9073),
('KDEN', 'DENVER', 39.8561, -104.6737),
('KSLC', 'SALT LAKE CITY', 40.7899, -111.9791),
('KLAS', 'LAS VEGAS', 36.0840, -115.1537),
('KSFO', 'SAN FRANCISCO', 37.6213, -122.3790),
('KOAK', 'OAKLAND', 37.7126, -122.2197),
('KSJC', 'SAN JOSE', 37.3639, -121.9289),
('KLAX', 'LOS ANGELES', 33.9416, -118.4085),
('KSAN', 'SAN DIEGO', 32.7338, -117.1933),
('KSNS', 'SALINAS', 36.6628, -121.6064),
('KPRB', 'PASO ROBLES', 35.6729, -120.6271),
('KSBP', 'SAN LUIS OBISPO', 35.2368, -120.6424),
('KSMX', 'SANTA MARIA', 34.8989, -120.4575);
