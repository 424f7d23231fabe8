package garvoro.cmd.sql;

import java.io.FileNotFoundException;
import java.io.IOException;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.SQLException;
import java.util.Properties;

import garvoro.cmd.CommandFasade;
import garvoro.cmd.fileutils.FileUtils;
import garvoro.ui.exceptions.GarvoRoException;
import garvoro.utils.StringUtil;

public final class ConnectionUtils {

	private ConnectionUtils() {
	}

	/**
	 * Metoda łączy klienta z bazą zdefiniowaną dla obiektu.
	 *
	 * @throws GarvoRoException
	 *             - wyjątek domenowy wyrzucany, gdy nie ma sterownika dla
	 *             MySQL'a w bibliotekach
	 *
	 * @throws SQLException
	 *             - wyjątki wyrzucane podczas nawiązywania połączenia
	 */
	public static void connect(ConnectionObject connectionObject) throws GarvoRoException, SQLException {
		try {
			// Loading the driver class by name turns a missing MySQL driver into GarvoRoException.
			Class.forName("com.mysql.jdbc.Driver");

			Connection result = null;

			// A password typed this session takes priority. Otherwise the stored one is decoded,
			// and null is sent when neither exists.
			if (connectionObject.hasDecodedPsswd()) {
				result = DriverManager.getConnection(
						buildConnectionString(connectionObject),
						connectionObject.getLogin(), String
								.valueOf(connectionObject.getDecodedPsswd()));
			} else {
				result = DriverManager.getConnection(
						buildConnectionString(connectionObject),
						connectionObject.getLogin(), encodePsswd(connectionObject));
			}

			connectionObject.setConnection(result);
			// A fresh connection starts with an empty database list, which is filled again later.
			connectionObject.clearDatabases();
		} catch (ClassNotFoundException ex) {
			throw new GarvoRoException(ex.getMessage());
		} catch (SQLException e) {
			// SQLState 28000 means invalid authorization, so the typed password is dropped and not
			// retried.
			if ("28000".equals(e.getSQLState())) {
				connectionObject.setDecodedPsswd(null);
			}
			throw e;
		}
	}

	private static String encodePsswd(ConnectionObject connectionObject) throws GarvoRoException {
		if (!StringUtil.isNullOrEmptyCharArray(connectionObject
				.getDecodedPsswd())) {
			return new String(connectionObject.getDecodedPsswd());
		} else if (connectionObject.hasPasswordForEncoding()) {
			return CommandFasade.getInstance().decodePsswd(false, connectionObject.getPassword());
		}
		return null;
	}

	/**
	 * Metoda buduje adres do połączenia z bazą MySQL.
	 *
	 * @return adres do połączenia w formie ciągu znaków
	 */
	public static String buildConnectionString(ConnectionObject connectionObject) {
		StringBuffer result = new StringBuffer();
		result.append("jdbc:mysql://").append(connectionObject.getServer().trim()).append(":");
		result.append(connectionObject.getPort().trim());
		result.append("/?");
		result.append("&noDatetimeStringSync=true&zeroDateTimeBehavior=convertToNull");
		if (connectionObject.getAttributes() != null) {
			for (ConnectionAttribute attribute : connectionObject.getAttributes()) {
				String attrValue = attribute.getAttrValue();
				if (attrValue != null && !attrValue.trim().equals("")
						&& !"noDatetimeStringSync".equals(attribute.getAttrKey())
						&& !"zeroDateTimeBehavior".equals(attribute.getAttrKey())) {
					result.append("&").append(attribute.getAttrKey()).append("=").append(attrValue);
				}
			}
		}

		return result.toString();
	}

	public static String getKeyForPasswordProps(ConnectionObject connectionObject) {
		// Null parts are skipped, but a dot still follows any earlier text. "db", "root", "main"
		// give "db.root.main", a null login gives "db..main", and all null give null.
		StringBuffer result = new StringBuffer();
		result.append(connectionObject.getServer() == null? "": connectionObject.getServer());
		if (result.length() > 0) {
			result.append(".");
		}
		result.append(connectionObject.getLogin() == null? "": connectionObject.getLogin());
		if (result.length() > 0) {
			result.append(".");
		}
		result.append(connectionObject.getAlias() == null? "": connectionObject.getAlias());
		return result.length() > 0? result.toString(): null;
	}

	public static void updatePassword(String oldKey, String newKey, char[] password) throws GarvoRoException {
		Properties props = null;
		// The old entry is removed before the new one is stored, so a renamed connection keeps its
		// password, while a null or empty password only removes it. A missing file starts an empty
		// set; a file that can't be read is reported and left as it is.
		try {
			props = FileUtils.loadPopertiesFromFile("configs/psswds.properties", true);
			if (oldKey != null) {
				props.remove(oldKey);
			}
		} catch (FileNotFoundException e) {
			props = new Properties();
		} catch (IOException e) {
			throw new GarvoRoException(e);
		}
		if (newKey != null && password != null && password.length > 0) {
			props.put(newKey, String.valueOf(password));
		}
		FileUtils.storePropertiesToFile(props, "configs/psswds.properties");
	}
}
