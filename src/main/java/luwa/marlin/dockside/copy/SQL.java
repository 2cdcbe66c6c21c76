/*
 * Holds the SQL text used to clear a measuring station's records and to copy one station's records
 * under another station's number. The SQL is returned as lists of JDBC placeholder strings.
 * Binding and running them is left to the caller. Parameters differ by method. Delete statements
 * take one station number, deleteStammdatenStatements takes none, time-series copies take three
 * and the other copies take two. Two copy statements need to know whether the database is Oracle,
 * because they draw new ids from sequences.
 */
package luwa.marlin.dockside.copy;

import java.util.Arrays;
import java.util.List;

/**
 * Has no state, so every call builds its lists again from literals.
 */
public class SQL
{


	/**
	 * Each statement binds one parameter, the number of the station whose rows are removed. It
	 * covers the w and q series tables, their review, note and update tables, and several
	 * reference tables such as schwellwerte, ak and stuetzpunkte. The final statement targets
	 * sd_metadaten through its column messstelle_nr. It keeps rows whose kategorie_id is 3 or 7,
	 * so those metadata records and their child rows survive.
	 */
	public List<String> deleteStatements()
	{
		// Arrays.asList gives a fixed-size list, so a caller calling add or remove gets
		// UnsupportedOperationException.
		return Arrays
				.asList("delete from w where messtellen_nr=?",
						"delete from w_max where messtellen_nr=?",
						"delete from w_scheitel where messtellen_nr=?",
						"delete from w_redundanzsystem where messtellen_nr=?",
						"delete from w_max_redundanz where messtellen_nr=?",
						"delete from w_haupt where messtellen_nr=?",
						"delete from w_max_haupt where messtellen_nr=?",
						"delete from w_hand_haupt where messtellen_nr=?",
						"delete from w_hand_redundanz where messtellen_nr=?",
						"delete from w_system_haupt where messtellen_nr=?",
						"delete from w_system_redundanz where messtellen_nr=?",
						"delete from z_pegelnotiz_haupt where messtellen_nr=?",
						"delete from z_pegelnotiz_redundanz where messtellen_nr=?",
						"delete from w_updates where messtellen_nr=?",
						"delete from w_pruefung where messtellen_nr=?",
						"delete from bemerkung where messtellen_nr=?",
						"delete from w_temp_reihen_definition where messtellen_nr=?",
						"delete from schwellwerte where messtellen_nr=?",
						"delete from ak_gueltigkeit where messtellen_nr=?",
						"delete from ak where messtellen_nr=?",
						"delete from ak_pruefung where messtellen_nr=?",
						"delete from am_filter where messtellen_nr=?",
						"delete from aufloesungen where messtellen_nr=?",
						"delete from q where messtellen_nr=?",
						"delete from q_max where messtellen_nr=?",
						"delete from q_scheitel where messtellen_nr=?",
						"delete from q_redundanz where messtellen_nr=?",
						"delete from q_max_redundanz where messtellen_nr=?",
						"delete from q_haupt where messtellen_nr=?",
						"delete from q_max_haupt where messtellen_nr=?",
						"delete from q_hand_haupt where messtellen_nr=?",
						"delete from q_hand_redundanz where messtellen_nr=?",
						"delete from q_pruefung where messtellen_nr=?",
						"delete from q_system_haupt where messtellen_nr=?",
						"delete from q_system_redundanz where messtellen_nr=?",
						"delete from stuetzpunkte where messtellen_nr=?",
						"delete from hq_nq_regionalisierung where messtellen_nr=?",
						"delete from sd_metadaten where messstelle_nr=? and kategorie_id not in (3, 7)"
				);
	}

	/**
	 * Binds no parameters. Each statement removes child rows whose parent id no longer exists, so
	 * it only finds rows left without a parent, such as those orphaned by the final sd_metadaten
	 * delete in deleteStatements. The order is two-level. First, tables pointing at sd_metadaten
	 * are cleaned. Then tables pointing at those children, such as sd_alarme_werte via
	 * sd_kd_alarme, are cleaned. If a grandchild statement ran before its parent table was
	 * cleaned, its rows would still find a parent and stay.
	 */
	public List<String> deleteStammdatenStatements()
	{
		// The same "not in (select id ...)" pattern is used in every statement. A new child table
		// needs an entry here, and a grandchild table must be placed after its parent.
		return Arrays
				.asList("delete from sd_ap_massnahmen where metadaten_id not in (select id from sd_metadaten)",
						"delete from sd_ap_mgt_logger where metadaten_id not in (select id from sd_metadaten)",
						"delete from sd_ap_mgt_logger_kommunika where metadaten_id not in (select id from sd_metadaten)",
						"delete from sd_ap_mgt_messgeraet where metadaten_id not in (select id from sd_metadaten)",
						"delete from sd_ap_mgt_messgeraet_kommunika where metadaten_id not in (select id from sd_metadaten)",
						"delete from sd_ap_mgt_referenz where metadaten_id not in (select id from sd_metadaten)",
						"delete from sd_ap_qual_beobachtungsblatt where metadaten_id not in (select id from sd_metadaten)",
						"delete from sd_ap_qual_inspektionsfahrt where metadaten_id not in (select id from sd_metadaten)",
						"delete from sd_ap_qual_massgeb_gewaesserab where metadaten_id not in (select id from sd_metadaten)",
						"delete from sd_ap_qual_pegelschau where metadaten_id not in (select id from sd_metadaten)",
						"delete from sd_ap_qual_probealarme where metadaten_id not in (select id from sd_metadaten)",
						"delete from sd_ap_qual_relevante_werte where metadaten_id not in (select id from sd_metadaten)",
						"delete from sd_ap_qual_standortqualitaet where metadaten_id not in (select id from sd_metadaten)",
						"delete from sd_ap_rueckstau where metadaten_id not in (select id from sd_metadaten)",
						"delete from sd_ap_verfahranlagen_ska where metadaten_id not in (select id from sd_metadaten)",
						"delete from sd_kd_alarme where metadaten_id not in (select id from sd_metadaten)",
						"delete from sd_kd_aufgaben where metadaten_id not in (select id from sd_metadaten)",
						"delete from sd_kd_beobachtung where metadaten_id not in (select id from sd_metadaten)",
						"delete from sd_kd_bilder where metadaten_id not in (select id from sd_metadaten)",
						"delete from sd_kd_funktion where metadaten_id not in (select id from sd_metadaten)",
						"delete from sd_kd_geographie where metadaten_id not in (select id from sd_metadaten)",
						"delete from sd_kd_gw_hydrogeologie where metadaten_id not in (select id from sd_metadaten)",
						"delete from sd_kd_gw_messstelle where metadaten_id not in (select id from sd_metadaten)",
						"delete from sd_kd_hauptwerte_durchfluss where metadaten_id not in (select id from sd_metadaten)",
						"delete from sd_kd_hauptwerte_hw_wiederkehr where metadaten_id not in (select id from sd_metadaten)",
						"delete from sd_kd_hauptwerte_wasserstand where metadaten_id not in (select id from sd_metadaten)",
						"delete from sd_kd_kette_vorgaengerhistorie where metadaten_id not in (select id from sd_metadaten)",
						"delete from sd_kd_pegelbau where metadaten_id not in (select id from sd_metadaten)",
						"delete from sd_kd_pegelbezeichnung where metadaten_id not in (select id from sd_metadaten)",
						"delete from sd_kd_status where metadaten_id not in (select id from sd_metadaten)",
						"delete from sd_kd_vermessung_festpunkte where metadaten_id not in (select id from sd_metadaten)",
						"delete from sd_kd_vermessung_nullpunkte where metadaten_id not in (select id from sd_metadaten)",
						"delete from sd_kd_verwaltung where metadaten_id not in (select id from sd_metadaten)",
						"delete from sd_metadaten_relevanz where metadaten_id not in (select id from sd_metadaten)",
						"delete from sd_metadaten_files where metadaten_id not in (select id from sd_metadaten)",
						"delete from sd_alarme_werte where alarme_id not in (select id from sd_kd_alarme)",
						"delete from sd_aufgaben_hydrolog_messnetz where aufgaben_id not in (select id from sd_kd_aufgaben)",
						"delete from sd_aufgaben_sonstige where aufgaben_id not in (select id from sd_kd_aufgaben)",
						"delete from sd_festpunkte_werte where festpunkte_id not in (select id from sd_kd_vermessung_festpunkte)",
						"delete from sd_geographie_karten where geographie_id not in (select id from sd_kd_geographie)",
						"delete from sd_logger_push_empfaenger where logger_kommunikation_id not in (select id from sd_ap_mgt_logger_kommunika)",
						"delete from sd_messgeraet_push_empfaenger where messgeraet_kommunikation_id not in (select id from sd_ap_mgt_messgeraet_kommunika)",
						"delete from sd_referenzen_werte where referenz_id not in (select id from sd_ap_mgt_referenz)"
				);
	}

	/**
	 * Each statement reads rows of the source station and inserts them under a new station number.
	 * Placeholder one is the target number because it is the first selected value. Placeholder two
	 * is the source number, and placeholder three is a lower time bound. Most tables compare the
	 * bound with zeit. w_updates compares it with ende and bemerkung with bis. A record that
	 * begins before the bound but ends after it is therefore copied whole. isOracle only changes
	 * how the bemerkung id is generated.
	 */
	public List<String> copyStatementsZeitreihen(boolean isOracle)
	{
		// For bemerkung the id is drawn fresh from a sequence rather than selected, so copies do
		// not carry the source rows' ids. Oracle uses bemerkung_seq.nextval, and otherwise the
		// PostgreSQL function form nextval('bemerkung_id_seq') is used.
		return Arrays
				.asList("insert into w (messtellen_nr, zeit, w) (select ?, zeit, w from w where messtellen_nr=? and zeit>=?)",
						"insert into w_max (messtellen_nr, zeit, w) (select ?, zeit, w from w_max where messtellen_nr=? and zeit>=?)",
						"insert into w_scheitel (messtellen_nr, zeit, w) (select ?, zeit, w from w_scheitel where messtellen_nr=? and zeit>=?)",
						"insert into w_redundanzsystem (messtellen_nr, zeit, w, status) (select ?, zeit, w, status from w_redundanzsystem where messtellen_nr=? and zeit>=?)",
						"insert into w_max_redundanz (messtellen_nr, zeit, w, status) (select ?, zeit, w, status from w_max_redundanz where messtellen_nr=? and zeit>=?)",
						"insert into w_haupt (messtellen_nr, zeit, w, status) (select ?, zeit, w, status from w_haupt where messtellen_nr=? and zeit>=?)",
						"insert into w_max_haupt (messtellen_nr, zeit, w, status) (select ?, zeit, w, status from w_max_haupt where messtellen_nr=? and zeit>=?)",
						"insert into w_hand_haupt (messtellen_nr, zeit, w, status) (select ?, zeit, w, status from w_hand_haupt where messtellen_nr=? and zeit>=?)",
						"insert into w_hand_redundanz (messtellen_nr, zeit, w, status) (select ?, zeit, w, status from w_hand_redundanz where messtellen_nr=? and zeit>=?)",
						"insert into w_system_haupt (messtellen_nr, zeit, w, status) (select ?, zeit, w, status from w_system_haupt where messtellen_nr=? and zeit>=?)",
						"insert into w_system_redundanz (messtellen_nr, zeit, w, status) (select ?, zeit, w, status from w_system_redundanz where messtellen_nr=? and zeit>=?)",
						"insert into z_pegelnotiz_haupt (messtellen_nr, zeit, notiz, notiztext, status) (select ?, zeit, notiz, notiztext, status from z_pegelnotiz_haupt where messtellen_nr=? and zeit>=?)",
						"insert into z_pegelnotiz_redundanz (messtellen_nr, zeit, notiz, notiztext, status) (select ?, zeit, notiz, notiztext, status from z_pegelnotiz_redundanz where messtellen_nr=? and zeit>=?)",
						"insert into w_updates (messtellen_nr, autor, typ, beginn, ende, zusatz_parameter, angelegt_am, aktion, reihe, werte_vorher) (select ?, autor, typ, beginn, ende, zusatz_parameter, angelegt_am, aktion, reihe, werte_vorher from w_updates where messtellen_nr=? and ende>=?)",
						"insert into bemerkung (messtellen_nr, id, von, bis, bemerkung, autor, geloescht, parameter) (select ?, " + (isOracle
								? "bemerkung_seq.nextval" : "nextval('bemerkung_id_seq')") + ", von, bis, bemerkung, autor, geloescht, parameter from bemerkung where messtellen_nr=? and bis>=?)",
						"insert into q (messtellen_nr, zeit, q, quelle) (select ?, zeit, q, quelle from q where messtellen_nr=? and zeit>=?)",
						"insert into q_max (messtellen_nr, zeit, q, quelle) (select ?, zeit, q, quelle from q_max where messtellen_nr=? and zeit>=?)",
						"insert into q_scheitel (messtellen_nr, zeit, q, quelle) (select ?, zeit, q, quelle from q_scheitel where messtellen_nr=? and zeit>=?)",
						"insert into q_redundanz (messtellen_nr, zeit, q, status) (select ?, zeit, q, status from q_redundanz where messtellen_nr=? and zeit>=?)",
						"insert into q_max_redundanz (messtellen_nr, zeit, q, status) (select ?, zeit, q, status from q_max_redundanz where messtellen_nr=? and zeit>=?)",
						"insert into q_haupt (messtellen_nr, zeit, q, status) (select ?, zeit, q, status from q_haupt where messtellen_nr=? and zeit>=?)",
						"insert into q_max_haupt (messtellen_nr, zeit, q, status) (select ?, zeit, q, status from q_max_haupt where messtellen_nr=? and zeit>=?)",
						"insert into q_hand_haupt (messtellen_nr, zeit, q, status) (select ?, zeit, q, status from q_hand_haupt where messtellen_nr=? and zeit>=?)",
						"insert into q_hand_redundanz (messtellen_nr, zeit, q, status) (select ?, zeit, q, status from q_hand_redundanz where messtellen_nr=? and zeit>=?)",
						"insert into q_system_haupt (messtellen_nr, zeit, q, status) (select ?, zeit, q, status from q_system_haupt where messtellen_nr=? and zeit>=?)",
						"insert into q_system_redundanz (messtellen_nr, zeit, q, status) (select ?, zeit, q, status from q_system_redundanz where messtellen_nr=? and zeit>=?)"
				);
	}

	/**
	 * Copies tables that are not filtered by time, so each statement binds just two values. The
	 * first is the target station number and the second is the source station number. Every
	 * matching row of the source station is duplicated with no time bound. schwellwerte gets a new
	 * id from a sequence, with the same Oracle or PostgreSQL syntax switch as bemerkung.
	 */
	public List<String> copyStatementsOhneZeit(boolean isOracle)
	{
		// If these run while the target station still has rows in a table, the copies are added
		// next to them, because nothing here deletes first.
		return Arrays.asList(
				"insert into w_pruefung (messtellen_nr, pruefer, bemerkung, von, bis, zeit) (select ?, pruefer, bemerkung, von, bis, zeit from w_pruefung where messtellen_nr=?)",
				"insert into q_pruefung (messtellen_nr, pruefer, bemerkung, von, bis, zeit) (select ?, pruefer, bemerkung, von, bis, zeit from q_pruefung where messtellen_nr=?)",
				"insert into aufloesungen (messtellen_nr, von, bis, raster_minuten) (select ?, von, bis, raster_minuten from aufloesungen where messtellen_nr=?)",
				"insert into stuetzpunkte (messtellen_nr, gruppe, name, w, q) (select ?, gruppe, name, w, q from stuetzpunkte where messtellen_nr=?)",
				"insert into hq_nq_regionalisierung (messtellen_nr, mnq, mq, hq5) (select ?, mnq, mq, hq5 from hq_nq_regionalisierung where messtellen_nr=?)",
				"insert into schwellwerte (messtellen_nr, id, user_id, name, wert, beschreibung) (select ?, " + (isOracle
						? "schwellwerte_seq.nextval" : "nextval('schwellwerte_id_seq')") + ", user_id, name, wert, beschreibung from schwellwerte where messtellen_nr=?)");
	}

}
