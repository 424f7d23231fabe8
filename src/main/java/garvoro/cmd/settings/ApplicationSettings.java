package garvoro.cmd.settings;

import java.io.IOException;
import java.util.Properties;

import garvoro.cmd.fileutils.FileUtils;
import garvoro.ui.exceptions.GarvoRoException;
import garvoro.utils.Msg;
import garvoro.utils.PropsConst;
import garvoro.utils.StringUtil;

/**
 * Typed read access to client settings. Missing keys fall back to the ApplicationProperties
 * defaults, and a missing settings file stops construction.
 */
public class ApplicationSettings {

	private ApplicationProperties applicationProperties;

	public ApplicationSettings() throws GarvoRoException {
		initProperties();
	}

	private void initProperties() throws GarvoRoException {
		try {
			applicationProperties = new ApplicationProperties(
					FileUtils.loadPopertiesFromFile(
							"props/client.properties", false));
		} catch (IOException e) {
			// Any read failure of props/client.properties becomes a GarvoRoException with the
			// download hint.
			throw new GarvoRoException(Msg.getMessage("GarvoRo need file '#' to work properly.\nYou can download it on garvoro web page (app-site.example).", "props/client.properties"));
		}
	}

	public String getProperty(String key) {
		return (String) applicationProperties.getProperty(key);
	}

	public void setProperties(Properties properties) {
		applicationProperties.setProperties(properties);
	}

	/** Wielkość czcionki w logach */
	public final int getLogFontSize() {
		// Integer values come from the built-in default and String values from the file. Any other
		// type yields 0, and a non-numeric string throws NumberFormatException.
		Object size = applicationProperties.getProperty("view.logs.fontSize");
		int sizeInt = 0;
		if (size instanceof Integer) {
			sizeInt = (Integer) size;
		} else if (size instanceof String) {
			sizeInt = Integer.parseInt((String)size);
		}
		return sizeInt;

	}

	/** Wygląd okien klienta */
	public String getViewLookAndFeel() {
		return (String) applicationProperties.getProperty("view.client.lf");
	}

	public String getLayoutWidth(String windowName) {
		return (String) applicationProperties.getProperty(PropsConst
				.getLayoutWidthProps(windowName));
	}

	public String getLayoutHeight(String windowName) {
		return (String) applicationProperties.getProperty(PropsConst
				.getLayoutHeightProps(windowName));
	}

	public int getDefaultTab() {
		int dTab = 1;
		// The defaults supply "2", so 1 is used only when the stored value does not parse.
		if (applicationProperties.getProperty("dfltTab") != null) {
			String tab = (String) applicationProperties.getProperty("dfltTab");
			try {
				dTab = Integer.parseInt(tab);
			} catch (NumberFormatException ex) {
				dTab = 1;
			}
		}

		return dTab;
	}

	public boolean executeMark() {
		// The "true".equals checks are case-sensitive and treat null or any other text as false.
		return "true".equals(applicationProperties.getProperty("exeMark"));
	}

	public boolean showTableRowColor() {
		return "true".equals(applicationProperties.getProperty("view.tables.showRowColor"));
	}

	/** Czy wyświetlać siatkę na JTablach */
	public boolean showGrid() {
		return "true".equals(applicationProperties.getProperty("view.tables.showGrid"));
	}

	/** Czy wykorzysać opcję automatycznego odświeżania */
	public boolean hasAutomaticRefresh() {
		return "true".equals(applicationProperties.getProperty("autRef"));
	}

	/**
	 * Czy wykorzysać opcję utrzymywania ustawień kolumn (szerokość) po
	 * ponownym uruchomieniu programu
	 */
	public boolean keepColsSettings() {
		return "true".equals(applicationProperties.getProperty("saveColsSttngs"));
	}

	/** Domyślne ograniczenie dla zapytania SELECT */
	public int getDefaultLimit() {
		// A non-numeric stored limit throws NumberFormatException here.
		return Integer.valueOf((String) applicationProperties.getProperty("dfltLmt"));
	}

	/** Ustawienie 1 kolumny w logach SQL (wartość 0-3) */
	public int getSql1Col() {
		return parseIntProperty("log.sql1col", 0);
	}

	/** Ustawienie 2 kolumny w logach SQL (wartość 0-3) */
	public int getSql2Col() {
		return parseIntProperty("log.sql2col", 0);
	}

	/** Ustawienie 3 kolumny w logach SQL (wartość 0-3) */
	public int getSql3Col() {
		return parseIntProperty("log.sql3col", 0);
	}

	/** Ustawienie 1 kolumny w logu (wartość 0-3) */
	public int getLog1Col() {
		return parseIntProperty("log.log1col", 1);
	}

	/** Ustawienie 2 kolumny w logu (wartość 0-3) */
	public int getLog2Col() {
		return parseIntProperty("log.log2col", 2);
	}

	private int parseIntProperty(String propId, int defaultValue) {
		int result = defaultValue;
		String valueStr = (String) applicationProperties.getProperty(propId);
		// Empty or absent values and numbers outside 0..3 fall back to the given default.
		// Non-numeric text still throws NumberFormatException.
		if (!StringUtil.isNullOrEmtpyString(valueStr)) {
			int value = Integer.parseInt(valueStr);
			if (value >= 0 && value <= 3) {
				result = value;
			}
		}
		return result;
	}

	/** Ustawienie 3 kolumny w logu (wartość 0-3) */
	public int getLog3Col() {
		return parseIntProperty("log.log3col", 3);
	}

	/**
	 * Pole oznaczające widoczność panelu z ostatnimi zdarzeniami w oknie edytora
	 * SQL.
	 *
	 * @return <b>true</b> jeśli zdarzenia są widoczne, <b>false</b> w przeciwnym wypadku
	 */
	public boolean isLogVisible() {
		String resultStr = (String) applicationProperties.getProperty("log.logVisible");
		// These keys have no built-in default, so absence means visible. Boolean.valueOf ignores
		// case, unlike the "true".equals checks.
		if (resultStr == null) {
			return true;
		}
		return Boolean.valueOf(resultStr);
	}


	/**
	 * Pole oznaczające widoczność panelu z ostatnimi błędami w oknie edytora
	 * SQL.
	 *
	 * @return <b>true</b> jeśli błędy są widoczne, <b>false</b> w przeciwnym wypadku
	 */
	public boolean isErrLogVisible() {
		String resultStr = (String) applicationProperties.getProperty("log.errVisible");
		if (resultStr == null) {
			return true;
		}
		return Boolean.valueOf(resultStr);
	}

	/**
	 * Pole oznaczające widoczność panelu ze statystykami/TEXT zapytań SQL w oknie edytora
	 * SQL.
	 *
	 * @return <b>true</b> jeśli TEXT logi są widoczne, <b>false</b> w przeciwnym wypadku
	 */
	public boolean isTextLogVisible() {
		String resultStr = (String) applicationProperties.getProperty("log.textVisible");
		if (resultStr == null) {
			return true;
		}
		return Boolean.valueOf(resultStr);
	}

	/**
	 * Pole oznaczające widoczność panelu ze statystykami/SQL zapytań SQL w oknie edytora
	 * SQL.
	 *
	 * @return <b>true</b> jeśli SQL logi są widoczne, <b>false</b> w przeciwnym wypadku
	 */
	public boolean isSqlLogVisible() {
		String resultStr = (String) applicationProperties.getProperty("log.sqlVisible");
		if (resultStr == null) {
			return true;
		}
		return Boolean.valueOf(resultStr);
	}

	/** Wielkość czcionki obszaru tekstowego */
	public final int getAreaFontSize() {
		Object size = applicationProperties.getProperty("view.areaSize");
		// With no stored value the log font size constant is used, not the view.logs.fontSize
		// setting.
		if (size == null) {
			return PropsConst.LOG_FONTSIZE;
		}
		int sizeInt = 0;
		if (size instanceof Integer) {
			sizeInt = (Integer) size;
		} else if (size instanceof String) {
			sizeInt = Integer.parseInt((String)size);
		}
		return sizeInt;
	}

	/** Czy sprawdzać aktualizacje po uruchomieniu */
	public boolean check4Update() {
		return "true".equals(applicationProperties.getProperty("chck4UpdOnStart"));
	}

}
