package de.tordera.toolset.swing.frame;

import java.awt.Dimension;
import java.awt.Point;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.util.Properties;

import javax.swing.JFrame;

/** Ein JFrame Nachfahre fuer Startklasse.
 * Dieser Frame merkt sich Position und Groesse
 * des zuletzt dargestellten Fensters und verwendet
 * diese beim naechsten Start zur ersten Darstellung
 * des Fensters. Achtung: Die Groesse und Position muss
 * mit den dafuer gedachten Methoden gesetzt sein,
 * andernfalls greift das nicht.
 * Es wird alternativ ein Konstruktor angeboten, mit
 * dem sich der Script/Fenstertitel angeben laesst.
 */
public class PosSizeRememberJFrame extends JFrame {

	/** Konstante: Fester Name des Datenhalters. */
	private static final String PROP_LOC_X = "location.x";
	private static final String PROP_LOC_Y = "location.y";
	private static final String PROP_SIZE_WIDTH = "size.width";
	private static final String PROP_SIZE_HEIGHT = "size.height";

	/** Properties fuer diesen Frame. */
	Properties prop = null;
	/**
	 * Built once in the constructor from user.home and the runtime class name, so each subclass
	 * keeps its own file.
	 */
	String filename = null;

	///////////////////////////////////////////////////////////////////////////

	/** Erzeuge ein PosSizeRememberJFrame mit Titel.
	 * @param title Fenstertitel
	 */
	public PosSizeRememberJFrame(String title) {
		// The no-argument constructor loads the stored values before the title is set.
		this();
		setTitle(title);
	}

	/** Erzeuge ein PosSizeRememberJFrame ohne Titel.
	 * Die Propertydatei wird mit dem Pfad zusammengesetzt
	 * ${user.home}/Klassenname.properties .
	 */
	public PosSizeRememberJFrame() {
		// generiere Namen fuer Properties
		filename = (String) System.getProperties().get("user.home")
				+ File.separatorChar + this.getClass().getName()
				+ ".properties";
		// lade Properties
		loadProperties();
		// beim Schliessen merken
		addWindowListener(new WindowAdapter() {
			public void windowClosing(WindowEvent e) {
				// Saving comes first, so frameClosing runs after the file is written.
				saveProperties();
				frameClosing();
			}
		});
	}

	/** Lade Daten aus Dateiproperties. */
	private void loadProperties() {
		try {
			FileInputStream fis = new FileInputStream(filename);
			try {
				prop = new Properties();
				prop.load(fis);
			} finally {
				fis.close();
			}
		} catch (Exception e) {
			// Any failure, a missing file included, leaves prop null, so setSize and setLocation
			// use the values passed in.
			prop = null;
		}
	}

	/** Speichere Daten in Datei. */
	void saveProperties() {
		// Erzeugt Datensatz, wenn es vorher Schwierigkeiten gab
		if (prop == null) {
			prop = new Properties();
		}
		// Groesse herausfinden
		Dimension dim = getSize();
		prop.setProperty(PROP_SIZE_WIDTH, String.valueOf(dim.width));
		prop.setProperty(PROP_SIZE_HEIGHT, String.valueOf(dim.height));

		// Position herausfinden
		Point pos = getLocation();
		prop.setProperty(PROP_LOC_X, String.valueOf(pos.x));
		prop.setProperty(PROP_LOC_Y, String.valueOf(pos.y));

		// Speichere Daten
		try {
			FileOutputStream fos = new FileOutputStream(filename);
			prop.save(fos, null);
			fos.close();
		} catch (Exception e) {
			// After a failed write prop is null again, so later setSize and setLocation calls use
			// the given values.
			prop = null;
		}
	}

	/** Virtuelle Methode, die beim Schliessen des Frames aufgerufen wird.
	 * Diese Methode wird unmittelbar nach dem Speichern der Position
	 * und Groesse aufgerufen.
	 */
	public void frameClosing() {
		// Platzhalter fuer das, was getan werden soll
	}

	///////////////////////////////////////////////////////////////////////////

	/** Calls super.setSize with the stored size, if known; otherwise with the given size. */
	public void setSize(Dimension dim) {
		// Groesse noch nicht gesetzt
		if (prop == null) {
			// Once values are loaded, every call to this overload uses the stored size and ignores
			// the argument. setSize(int, int) is not redirected.
			super.setSize(dim);
		} else {
			try {
				// A missing key gives null, which parseInt rejects, so the given size is used.
				super.setSize(new Dimension(Integer.parseInt(prop.getProperty(PROP_SIZE_WIDTH)),
											Integer.parseInt(prop.getProperty(PROP_SIZE_HEIGHT))));
			} catch (Exception e) {
				// Fehlermeldung nicht noetig
				super.setSize(dim);
			}
		}
	}
	
	public void setLocation(Point location) {
		// Position noch nicht gesetzt
		if (prop == null) {
			super.setLocation(location);
		} else {
			try {
				// Stored position whenever values are loaded; the given point if a key is missing
				// or not a number.
				super.setLocation(new Point(Integer.parseInt(prop.getProperty(PROP_LOC_X)),
											Integer.parseInt(prop.getProperty(PROP_LOC_Y))));
			} catch (Exception e) {
				// Fehlermeldung nicht noetig
				super.setLocation(location);
			}
		}
	}

}
