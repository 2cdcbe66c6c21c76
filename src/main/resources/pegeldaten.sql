-- Schema der Pegeldaten-Datenbank, soweit dockside sie nutzt (PostgreSQL).
-- Laden in eine leere Datenbank: psql -v ON_ERROR_STOP=1 -d <datenbank> -f pegeldaten.sql

-- Warteschlange der Kopieranfragen
create table testpegel (id serial primary key, quelle bigint, ziel bigint, erstellt_am timestamp, erledigt timestamp);

-- Benutzer und ihre Einstellungen
create schema ohyd;
create table ohyd.users (id serial primary key, username text);
create table ohyd.saved_filters (user_id integer);
create table settings (user_id integer);
create table station_settings (user_id integer);

-- Zeitreihen
create table w (messtellen_nr bigint, zeit timestamp, w double precision);
create table w_max (messtellen_nr bigint, zeit timestamp, w double precision);
create table w_scheitel (messtellen_nr bigint, zeit timestamp, w double precision);
create table w_redundanzsystem (messtellen_nr bigint, zeit timestamp, w double precision, status integer);
create table w_max_redundanz (messtellen_nr bigint, zeit timestamp, w double precision, status integer);
create table w_haupt (messtellen_nr bigint, zeit timestamp, w double precision, status integer);
create table w_max_haupt (messtellen_nr bigint, zeit timestamp, w double precision, status integer);
create table w_hand_haupt (messtellen_nr bigint, zeit timestamp, w double precision, status integer);
create table w_hand_redundanz (messtellen_nr bigint, zeit timestamp, w double precision, status integer);
create table w_system_haupt (messtellen_nr bigint, zeit timestamp, w double precision, status integer);
create table w_system_redundanz (messtellen_nr bigint, zeit timestamp, w double precision, status integer);
create table z_pegelnotiz_haupt (messtellen_nr bigint, zeit timestamp, notiz text, notiztext text, status integer);
create table z_pegelnotiz_redundanz (messtellen_nr bigint, zeit timestamp, notiz text, notiztext text, status integer);
create table w_updates (messtellen_nr bigint, autor text, typ text, beginn timestamp, ende timestamp, zusatz_parameter text, angelegt_am timestamp, aktion text, reihe text, werte_vorher text);
create table bemerkung (messtellen_nr bigint, id serial primary key, von timestamp, bis timestamp, bemerkung text, autor text, geloescht integer, parameter text);
create table q (messtellen_nr bigint, zeit timestamp, q double precision, quelle text);
create table q_max (messtellen_nr bigint, zeit timestamp, q double precision, quelle text);
create table q_scheitel (messtellen_nr bigint, zeit timestamp, q double precision, quelle text);
create table q_redundanz (messtellen_nr bigint, zeit timestamp, q double precision, status integer);
create table q_max_redundanz (messtellen_nr bigint, zeit timestamp, q double precision, status integer);
create table q_haupt (messtellen_nr bigint, zeit timestamp, q double precision, status integer);
create table q_max_haupt (messtellen_nr bigint, zeit timestamp, q double precision, status integer);
create table q_hand_haupt (messtellen_nr bigint, zeit timestamp, q double precision, status integer);
create table q_hand_redundanz (messtellen_nr bigint, zeit timestamp, q double precision, status integer);
create table q_system_haupt (messtellen_nr bigint, zeit timestamp, q double precision, status integer);
create table q_system_redundanz (messtellen_nr bigint, zeit timestamp, q double precision, status integer);

-- Daten ohne Zeitbezug
create table w_pruefung (messtellen_nr bigint, pruefer text, bemerkung text, von timestamp, bis timestamp, zeit timestamp);
create table q_pruefung (messtellen_nr bigint, pruefer text, bemerkung text, von timestamp, bis timestamp, zeit timestamp);
create table ak_pruefung (messtellen_nr bigint, pruefer text, bemerkung text, von timestamp, bis timestamp, zeit timestamp);
create table aufloesungen (messtellen_nr bigint, von timestamp, bis timestamp, raster_minuten integer);
create table stuetzpunkte (messtellen_nr bigint, gruppe text, name text, w double precision, q double precision);
create table hq_nq_regionalisierung (messtellen_nr bigint, mnq double precision, mq double precision, hq5 double precision);
create table schwellwerte (messtellen_nr bigint, id serial primary key, user_id integer, name text, wert double precision, beschreibung text);
create table w_temp_reihen_definition (messtellen_nr bigint);
create table am_filter (messtellen_nr bigint);
create table ak (messtellen_nr bigint, nr integer, w double precision, q double precision);
create table ak_gueltigkeit (messtellen_nr bigint, nr integer, von timestamp, bis timestamp);
create table abflussmessungen (messtellen_nr bigint, zeit timestamp, w double precision, q double precision);
create table ganglinien (messtellen_nr bigint, name text, definition text);

-- Stammdaten: Metadaten einer Messstelle, daran hängende Tabellen und deren Untertabellen
create table sd_metadaten (id serial primary key, messstelle_nr bigint, kategorie_id integer);
create table sd_ap_massnahmen (id serial primary key, metadaten_id integer, inhalt text);
create table sd_ap_mgt_logger (id serial primary key, metadaten_id integer, inhalt text);
create table sd_ap_mgt_logger_kommunika (id serial primary key, metadaten_id integer, inhalt text);
create table sd_ap_mgt_messgeraet (id serial primary key, metadaten_id integer, inhalt text);
create table sd_ap_mgt_messgeraet_kommunika (id serial primary key, metadaten_id integer, inhalt text);
create table sd_ap_mgt_referenz (id serial primary key, metadaten_id integer, inhalt text);
create table sd_ap_qual_beobachtungsblatt (id serial primary key, metadaten_id integer, inhalt text);
create table sd_ap_qual_inspektionsfahrt (id serial primary key, metadaten_id integer, inhalt text);
create table sd_ap_qual_massgeb_gewaesserab (id serial primary key, metadaten_id integer, inhalt text);
create table sd_ap_qual_pegelschau (id serial primary key, metadaten_id integer, inhalt text);
create table sd_ap_qual_probealarme (id serial primary key, metadaten_id integer, inhalt text);
create table sd_ap_qual_relevante_werte (id serial primary key, metadaten_id integer, inhalt text);
create table sd_ap_qual_standortqualitaet (id serial primary key, metadaten_id integer, inhalt text);
create table sd_ap_rueckstau (id serial primary key, metadaten_id integer, inhalt text);
create table sd_ap_verfahranlagen_ska (id serial primary key, metadaten_id integer, inhalt text);
create table sd_kd_alarme (id serial primary key, metadaten_id integer, inhalt text);
create table sd_kd_aufgaben (id serial primary key, metadaten_id integer, inhalt text);
create table sd_kd_beobachtung (id serial primary key, metadaten_id integer, inhalt text);
create table sd_kd_bilder (id serial primary key, metadaten_id integer, inhalt text);
create table sd_kd_funktion (id serial primary key, metadaten_id integer, inhalt text);
create table sd_kd_geographie (id serial primary key, metadaten_id integer, inhalt text);
create table sd_kd_gw_hydrogeologie (id serial primary key, metadaten_id integer, inhalt text);
create table sd_kd_gw_messstelle (id serial primary key, metadaten_id integer, inhalt text);
create table sd_kd_hauptwerte_durchfluss (id serial primary key, metadaten_id integer, inhalt text);
create table sd_kd_hauptwerte_hw_wiederkehr (id serial primary key, metadaten_id integer, inhalt text);
create table sd_kd_hauptwerte_wasserstand (id serial primary key, metadaten_id integer, inhalt text);
create table sd_kd_kette_vorgaengerhistorie (id serial primary key, metadaten_id integer, inhalt text);
create table sd_kd_pegelbau (id serial primary key, metadaten_id integer, inhalt text);
create table sd_kd_pegelbezeichnung (id serial primary key, metadaten_id integer, inhalt text);
create table sd_kd_status (id serial primary key, metadaten_id integer, inhalt text);
create table sd_kd_vermessung_festpunkte (id serial primary key, metadaten_id integer, inhalt text);
create table sd_kd_vermessung_nullpunkte (id serial primary key, metadaten_id integer, inhalt text);
create table sd_kd_verwaltung (id serial primary key, metadaten_id integer, inhalt text);
create table sd_metadaten_relevanz (id serial primary key, metadaten_id integer, inhalt text);
create table sd_metadaten_files (id serial primary key, metadaten_id integer, inhalt text);
create table sd_alarme_werte (id serial primary key, alarme_id integer, inhalt text);
create table sd_aufgaben_hydrolog_messnetz (id serial primary key, aufgaben_id integer, inhalt text);
create table sd_aufgaben_sonstige (id serial primary key, aufgaben_id integer, inhalt text);
create table sd_festpunkte_werte (id serial primary key, festpunkte_id integer, inhalt text);
create table sd_geographie_karten (id serial primary key, geographie_id integer, inhalt text);
create table sd_logger_push_empfaenger (id serial primary key, logger_kommunikation_id integer, inhalt text);
create table sd_messgeraet_push_empfaenger (id serial primary key, messgeraet_kommunikation_id integer, inhalt text);
create table sd_referenzen_werte (id serial primary key, referenz_id integer, inhalt text);
