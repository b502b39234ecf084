INSERT INTO cities (id, name) VALUES (1, 'Vilnius');
INSERT INTO categories (id, name, type, icon) VALUES (1, 'Sights', 'poi', 'marker_poi');
INSERT INTO pois (id, cat_id, city_id, name, lat, lng, tripadvisor_rate, thumb_rate) VALUES (1, 1, 1, 'Gediminas Tower', 54.6867, 25.2905, 4.5, 10);
INSERT INTO pois (id, cat_id, city_id, name, lat, lng, tripadvisor_rate, thumb_rate) VALUES (2, 1, 1, 'Cathedral Square', 54.6858, 25.2877, 4.6, 12);
INSERT INTO pois (id, cat_id, city_id, name, lat, lng, tripadvisor_rate, thumb_rate) VALUES (3, 1, 1, 'Gate of Dawn', 54.6740, 25.2894, 4.7, 8);
