package garvoro.cmd.sql;

import java.io.IOException;
import java.sql.Connection;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Properties;

import garvoro.cmd.fileutils.FileUtils;
import garvoro.cmd.sql.treemodel.Database;
import garvoro.cmd.sql.treemodel.TreeSettings;
import garvoro.ui.dbtree.node.userobj.MyUserObject;
import garvoro.ui.exceptions.GarvoRoException;
import garvoro.utils.StringUtil;

/**
 * One MySQL connection definition shown in the database tree. equals compares server, port,
 * login and alias; hashCode and toString use the display name.
 */
public class ConnectionObject extends MyUserObject implements Cloneable, Comparable<ConnectionObject> {

	private Integer serialNumber;

	/** nazwa połączenia */
	private String alias;

	/** nazwa serwera */
	private String server;

	/** port dla MySQL */
	private String port;

	/** login dla MySQL */
	private String login;

	/** komentarz do połączenia */
	private String comment;

	/** Lista atrybutów połączenia */
	private List<ConnectionAttribute> attributes = new ArrayList<ConnectionAttribute>();

	/** Połączenie do bazy MySQL */
	private Connection con = null;

	private char[] decodedPsswd = null;

	private List<Database> databases = null;

	/** Ustawienia dotyczące drzewa */
	private TreeSettings treeSettings = new TreeSettings();

	/**
	 * Ostatnia baza danych wybrana w drzewie (używane tylko przy wczytywaniu i
	 * zapisywaniu)
	 */
	private String lastSelectedDb = null;
	/**
	 * Ostatnia tablica wybrana w drzewie (używane tylko przy wczytywaniu i
	 * zapisywaniu)
	 */
	private String lastSelectedTb = null;

	public ConnectionObject() {
		super(null);
		decodedPsswd = null;
		databases = new ArrayList<Database>();
		attributes = new ArrayList<ConnectionAttribute>();
	}

	/**
	 * Metoda łączy klienta z bazą zdefiniowaną dla obiektu.
	 *
	 * @throws GarvoRoException - wyjątek domenowy wyrzucany, gdy nie ma sterownika
	 * 							 dla MySQL'a w bibliotekach
	 *
	 * @throws SQLException - wyjątki wyrzucane podczas nawiązywania połączenia
	 */
	public void connect() throws GarvoRoException, SQLException {
		// An open connection is reused. A new one is opened only when none exists or it was
		// closed.
		if (con == null || con.isClosed()) {
			ConnectionUtils.connect(this);
		}
	}

	/**
	 * Metoda dodaje nowy atrybut połączenia.
	 *
	 * @param attrKey - nazwa atrybutu
	 * @param attrValue - wartość atrybutu
	 */
	public final void addAttribute(String attrKey, String attrValue) {
		ConnectionAttribute attribute = new ConnectionAttribute(attrKey, attrValue);
		attributes.add(attribute);
	}

	/**
	 * Metoda ustala nową listę atrybutów.
	 *
	 * @param attrs - nowa lista atrybutów
	 */
	public final void setAttributes(List<ConnectionAttribute> attrs) {
		this.attributes = attrs;
	}

	/**
	 * Metoda zwraca informację o atrybutach połączenia.
	 *
	 * @return List<ConnectionAttribute> - atrubuty połączenia
	 */
	public final List<ConnectionAttribute> getAttributes() {
		return this.attributes;
	}

	/**
	 * Metoda rozłącza z wybraną bazą danych, czyszczone są jej bazy danych.
	 *
	 * @throws SQLException - wyjątek wyrzucony po błędach podczas zamykania połączenia.
	 */
	public final void disconnect(boolean isAbsolutDisconnect) throws SQLException {
		// Nothing happens without a connection. Afterwards the database list is null, so
		// getDatabases returns an empty list and addToDatabases needs connect or clearDatabases
		// first. An absolute disconnect also forgets the typed password, so the next connect uses
		// the stored one.
		if (con != null) {
			con.close();
			con = null;
			this.databases = null;
			if (isAbsolutDisconnect) {
				setDecodedPsswd(null);
			}
		}
	}

	/**
	 * Metoda przekopiowuje z podanego połączenia: nazwę serwera, port,
	 * alias, login, komentarz, atrybuty.
	 *
	 * @param from - połączenie z którego kopiowane są pola
	 */
	public final void copyFrom(ConnectionObject from) {
		// Copies only the definition fields; connection, password, serial number, tree settings
		// and selections stay as they are. The attribute list is shared, not copied.
		this.setAlias(from.getAlias());
		this.setServer(from.getServer());
		this.setPort(from.getPort());
		this.setLogin(from.getLogin());
		this.setComment(from.getComment());
		this.setAttributes(from.getAttributes());
	}

	/**
	 * Metoda zwraca zapisane hasło do bazy MySQL.
	 *
	 * @return hasło do połączenia w formie zakodowanej
	 */
	public final char[] getPassword() {
		// Returns the stored encoded form. A missing file, missing key or read error all yield an
		// empty array, never null.
		char[] password = new char[0];
		try {
			Properties passProps = FileUtils.loadPopertiesFromFile("configs/psswds.properties", false);
			String key = ConnectionUtils.getKeyForPasswordProps(this);
			if (passProps != null && key != null && passProps.containsKey(key)) {
				password = ((String) passProps.get(key)).toCharArray();
			}
		} catch (IOException e) {
		}

		return password;
	}

	/**
	 * Metoda sprawdza czy został podany klucz jawnie odkodowujący hasło do
	 * bazy MySQL oznaczonej jako obecnie wybrana.
	 *
	 * @return <b>true</b> - jesli istnieje, <b>false</b> w przeciwnym razie
	 */
	public final boolean hasPasswordForEncoding() {
		try {
			// The lookup uses the server.login.alias key from ConnectionUtils, so changing any of
			// these hides a stored password until updatePassword moves it.
			String key = ConnectionUtils.getKeyForPasswordProps(this);
			Properties passProps = FileUtils.loadPopertiesFromFile("configs/psswds.properties", true);
			if (passProps != null && key != null && passProps.containsKey(key)) {
				return true;
			}
		} catch (IOException e) {
			// brak pliku lub brak pliku do edycji, co oznacza nieistnienie
			// hasla
		}

		return false;
	}


	public final String getCurrentName() {
		StringBuffer result = new StringBuffer();
		// A blank or whitespace-only alias falls back to server.port.login, e.g.
		// "localhost.3306.root". Null parts print as "null".
		if (getAlias() != null && !"".equals(getAlias().trim())) {
			result.append(getAlias());
		} else {
			result.append(getServer()).append(".").append(getPort()).append(".").append(getLogin());
		}
		return result.toString();
	}

	@Override
	public final Object clone() {

		// Shallow copy: the attribute list, connection, password array and tree settings are
		// shared with the original, while the database list starts empty.
		final ConnectionObject result = new ConnectionObject();
		result.setAlias(this.getAlias());
		result.setAttributes(this.getAttributes());
		result.setComment(this.getComment());
		result.setConnection(this.getConnection());
		result.setDecodedPsswd(this.getDecodedPsswd());
		result.setLogin(this.getLogin());
		result.setPort(this.getPort());
		result.setServer(this.getServer());
		result.setSerialNumber(getSerialNumber());

		// Direct assignment also carries an empty array, which the getter would have turned into
		// null.
		result.decodedPsswd = decodedPsswd;

		result.lastSelectedDb = lastSelectedDb;
		result.lastSelectedTb = lastSelectedTb;
		result.treeSettings = treeSettings;

		return result;
	}

	@Override
	public final String toString() {
		return getCurrentName();
	}

	public final boolean isConnectionClosed() throws SQLException {
		return (con == null || con.isClosed());
	}

	public final boolean isConnectionNotNull() {
		return con != null;
	}

	@Override
	public final int hashCode() {
		return getCurrentName().hashCode();
	}

	@Override
	public final boolean equals(Object object) {
		if (object == null) {
			return false;
		}
		if (!(object instanceof ConnectionObject)) {
			return false;
		}

		ConnectionObject other = (ConnectionObject) object;

		return StringUtil.isEqualString(this.getServer(), other.getServer())
			&& StringUtil.isEqualString(this.getPort(), other.getPort())
			&& StringUtil.isEqualString(this.getAlias(), other.getAlias())
			&& StringUtil.isEqualString(this.getLogin(), other.getLogin());
	}

	/**
	 * Pole ustawia alias połączenia.
	 *
	 * @param alias - ustawiana wartość
	 */
	public final void setAlias(String alias) {
		this.alias = alias;
	}

	public final String getAlias() {
		return this.alias;
	}

	public final void setServer(String server) {
		this.server = server;
	}

	public final String getServer() {
		return server;
	}

	public final void setPort(String port) {
		this.port = port;
	}

	public final String getPort() {
		return port;
	}

	public final void setLogin(String login) {
		this.login = login;
	}

	public final String getLogin() {
		return login;
	}

	/**
	 * Funkcja ustawia obiekt reprezentujący aktywne połączenie z bazą MySQL.
	 *
	 * @param con - obiekt z połączeniem
	 */
	public final void setConnection(Connection con) {
		this.con = con;
	}

	public final Connection getConnection() {
		return this.con;
	}

	public final String getLastSelectedDb() {
		return lastSelectedDb;
	}

	public final void setLastSelectedDb(String lastSelectedDb) {
		this.lastSelectedDb = lastSelectedDb;
	}

	public final String getLastSelectedTb() {
		return lastSelectedTb;
	}

	public final void setLastSelectedTb(String lastSelectedTb) {
		this.lastSelectedTb = lastSelectedTb;
	}

	public final void setLastSelected(String lastSelectedDb, String lastSelectedTb) {
		this.lastSelectedDb = lastSelectedDb;
		this.lastSelectedTb = lastSelectedTb;
	}

	public final void setComment(String comment) {
		this.comment = comment;
	}

	public final String getComment() {
		return this.comment;
	}

	public final void setDecodedPsswd(char[] decodedPsswd) {
		this.decodedPsswd = decodedPsswd;
	}

	protected final char[] getDecodedPsswd() {
		// An empty password array counts as no password.
		if (StringUtil.isNullOrEmptyCharArray(decodedPsswd)) {
			return null;
		}
		return decodedPsswd;
	}

	public final boolean hasDecodedPsswd() {
		return !StringUtil.isNullOrEmptyCharArray(getDecodedPsswd());
	}

	public void addToDatabases(Database database) {
		this.databases.add(database);
	}

	public List<Database> getDatabases() {
		if (databases == null) {
			return Collections.emptyList();
		}
		return databases;
	}

	public void clearDatabases() {
		this.databases = new ArrayList<Database>();
	}

	public void setDatabases(List<Database> databases) {
		this.databases = databases;
	}

	public Integer getSerialNumber() {
		return serialNumber;
	}

	public void setSerialNumber(Integer serialNumber) {
		this.serialNumber = serialNumber;
	}

	@Override
	public int compareTo(ConnectionObject other) {
		// Ordered by serial number, and both serials must be set. Equal serials yield 0, and a
		// null argument sorts first.
		if (other == null) {
			return 1;
		}

		if (this.getSerialNumber().intValue() < other.getSerialNumber().intValue()) {
			return -1;
		}
		return this.getSerialNumber().intValue() == other.getSerialNumber().intValue() ? 0 : 1;
	}

	public void removeFromDatabases(Database dbToRemove) {
		// Removal relies on Database.equals.
		if (databases.contains(dbToRemove)) {
			databases.remove(dbToRemove);
		}
	}

	public void setDatabaseMarked(String databaseName, boolean mark) {
		this.getTreeSettings().setDatabaseMarked(databaseName, mark);
	}

	public void setDatabaseExpanded(String databaseName, boolean expand) {
		this.getTreeSettings().setDatabaseExpanded(databaseName, expand);
	}

	public void setConnectionExpanded(boolean expand) {
		this.getTreeSettings().setExpanded(expand);

	}

	public void setDatabaseLoaded(String databaseName, boolean loaded) {
		this.getTreeSettings().setDatabaseLoaded(databaseName, loaded);
	}

	public boolean isDatabaseMarked(String database) {
		return this.getTreeSettings().isDatabaseMarked(database);
	}

	public boolean isDatabaseLoaded(String database) {
		return this.getTreeSettings().isDatabaseLoaded(database);
	}

	public boolean isConnectionExpanded() {
		return this.getTreeSettings().isExpanded();
	}

	public boolean isDatabaseExpanded(String database) {
		return this.getTreeSettings().isDatabaseExpanded(database);
	}

	public boolean hasAnyDatabaseExpanded() {
		boolean result = false;
		// No loaded databases, including after disconnect, gives false.
		for (Database database : this.getDatabases()) {
			if (this.isDatabaseExpanded(database.getName())) {
				result = true;
				break;
			}
		}

		return result;
	}

	public boolean isTableMarked(String databaseName, String tableName) {
		return this.getTreeSettings().isTableMarked(databaseName, tableName);
	}

	public TreeSettings getTreeSettings() {
		return treeSettings;
	}

	public void setTreeSettings(TreeSettings treeSettings) {
		this.treeSettings = treeSettings;
	}

}
