/*
 * Builds and runs the main window of a database client. The constructor adds the version to the
 * title and sends window closing through an exit confirmation; init then loads the layout and menu
 * key properties, creates the SQL console, table tabs, log tabs, tree panel, menu and toolbar,
 * arranges them in nested split panes and shows the frame. The mnem properties object is shared
 * state: getKBSProperties loads it from the menu key file, and init and setComponentsSize merge
 * the layout file into it before panels read their stored sizes. Most public methods pass work to
 * the tree panel, the table tabs panel or the log panel, which stay null until init has run.
 * saveLayout writes current sizes and the position back to the layout file read on the next start.
 */
package garvoro.ui.frame;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.Point;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.IOException;
import java.io.UncheckedIOException;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;
import java.util.Properties;
import java.util.ResourceBundle;

import javax.swing.BorderFactory;
import javax.swing.JDialog;
import javax.swing.JFileChooser;
import javax.swing.JFrame;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JSplitPane;
import javax.swing.JTextArea;
import javax.swing.SwingUtilities;
import javax.swing.UIManager;
import javax.swing.UnsupportedLookAndFeelException;
import javax.swing.filechooser.FileNameExtensionFilter;
import javax.swing.plaf.metal.MetalLookAndFeel;

import garvoro.cmd.LogMessage;
import garvoro.cmd.fileutils.FileUtils;
import garvoro.cmd.settings.ApplicationSettings;
import garvoro.cmd.sql.ConnectionObject;
import garvoro.cmd.sql.SQLCommand;
import garvoro.cmd.sql.SQLCommandResult;
import garvoro.cmd.sql.dom.IResult;
import garvoro.cmd.sql.dom.Result;
import garvoro.cmd.sql.dom.ResultMessage;
import garvoro.cmd.sql.treemodel.Database;
import garvoro.cmd.task.CheckForUpdateTask;
import garvoro.ui.actions.ActionFactory;
import garvoro.ui.dbtree.IDbTree;
import garvoro.ui.dbtree.node.ConnectionNode;
import garvoro.ui.dialog.AccessoryForFileChooser;
import garvoro.ui.dialog.ConnectionsJDialog;
import garvoro.ui.dialog.CreateTableWzrd;
import garvoro.ui.dialog.LoginConnectJDialog;
import garvoro.ui.dialog.PasswrdDialog;
import garvoro.ui.exceptions.GarvoRoException;
import garvoro.ui.exceptions.handlers.FrameExHandler;
import garvoro.ui.exceptions.handlers.MainFrameExHandler;
import garvoro.ui.menu.MainJMenu;
import garvoro.ui.panel.LogsViewPanel;
import garvoro.ui.panel.TablePanel;
import garvoro.ui.panel.TablesViewPanel;
import garvoro.ui.panel.Task;
import garvoro.ui.panel.TreePanel;
import garvoro.ui.sqlarea.ISqlJTextArea;
import garvoro.ui.sqlarea.SqlConsolePanel;
import garvoro.ui.toolbar.MainToolbar;
import garvoro.utils.Msg;
import garvoro.utils.PropsConst;
import garvoro.utils.UiUtils;
import garvoro.utils.Util;

public class MainJFrame extends AbstractJFrame {

	/**
	 * Appended to the frame title in the constructor and returned by getVersion.
	 */
	private final String version = "0.7.4.8";

	private ApplicationSettings applicationSettings = null;
	/**
	 * Menu key properties loaded lazily by getKBSProperties; init and setComponentsSize merge the
	 * layout file's entries into it, so the same object also serves stored component sizes.
	 */
	private Properties mnem = null;
	private ResourceBundle bundle = null;

	private ActionFactory factory = null;
	private SqlConsolePanel sqlConsolePanel = null;
	private LogsViewPanel logPanel = null;
	private TablesViewPanel tabPanel = null;
	private TreePanel treePanel = null;
	private MainToolbar toolbar = null;
	private MainJMenu menuBar = null;

	/**
	 * The frame is not built or shown here; init must be called afterwards to create the panels.
	 */
	public MainJFrame(Properties frmProps) throws GarvoRoException {
		super(frmProps);

		applicationSettings = new ApplicationSettings();

		StringBuffer appName = new StringBuffer(getTitle());
		appName.append(" ").append(getVersion());

		setTitle(appName.toString());

		// Closing is handled only by the listener below, so the window stays open unless
		// closeFrame gets a confirmation.
		setDefaultCloseOperation(JFrame.DO_NOTHING_ON_CLOSE);
		addWindowListener(new WindowAdapter() {
			@Override
			public void windowClosing(WindowEvent w) {
				closeFrame();
			}
		});
	}

	/**
	 * Builds the whole window, shows it and, if enabled in the settings, starts the update check.
	 * Failures while loading the layout file, the bundle, the look and feel or the menu are
	 * rethrown as GarvoRoException. The result holds the messages from the tree initialisation.
	 */
	public IResult<Void> init() throws GarvoRoException {

		IResult<Void> result = new Result<Void>();

		factory = ActionFactory.getInstance();

		JPanel topSqlTablePanel;

		try {
			Properties prps = FileUtils.loadPopertiesFromFile("configs/layout.properties", false);
			// getKBSProperties loads the menu key file first if needed, so layout keys are added
			// on top of it and overwrite any equal keys.
			this.getKBSProperties().putAll(prps);
			// Reads the stored console size, so it runs after the layout is loaded.
			topSqlTablePanel = createSqlWindowView();

			bundle = UiUtils.getBundle();

			instalLookAndFeel();

			menuBar = new MainJMenu(this, sqlConsolePanel);
			setJMenuBar(menuBar);

		} catch (Exception e) {
			throw new GarvoRoException(e);
		}

		tabPanel = createTableTabs();
		logPanel = createViewTabs();
		result.addMessages(createTreePanel().getMessages());
		toolbar = new MainToolbar(this);
		reinitShortcuts();

		// Outer split: database tree on the left, everything else on the right; a weight of 0.5
		// shares extra width equally between both sides.
		JSplitPane splMain = new JSplitPane(JSplitPane.HORIZONTAL_SPLIT);
		splMain.setResizeWeight(0.5);

		JSplitPane spdMiddleWindows = new JSplitPane(JSplitPane.VERTICAL_SPLIT);
		spdMiddleWindows.setResizeWeight(0.5);

		// Weight 1 gives all extra height to the top part, so the log panel at the bottom keeps
		// its size when the window grows.
		JSplitPane spdMainLogs = new JSplitPane(JSplitPane.VERTICAL_SPLIT);
		spdMainLogs.setResizeWeight(1);

		splMain.setLeftComponent(treePanel);
		splMain.setOneTouchExpandable(true);

		spdMiddleWindows.setOneTouchExpandable(true);
		spdMiddleWindows.setTopComponent(topSqlTablePanel);
		spdMiddleWindows.setBottomComponent(tabPanel);

		spdMainLogs.setBottomComponent(logPanel);
		spdMainLogs.setTopComponent(spdMiddleWindows);
		spdMainLogs.setOneTouchExpandable(true);

		splMain.setRightComponent(spdMainLogs);

		getContentPane().setLayout(new BorderLayout());
		getContentPane().add(toolbar, BorderLayout.NORTH);
		getContentPane().add(splMain, BorderLayout.CENTER);

		// Needs treePanel, tabPanel and logPanel to exist and mnem to be loaded, so it runs only
		// after all panels are built.
		setComponentsSize();

		pack();
		setVisible(true);

		// The tree initialisation messages are passed in so they can be shown in the prompt for a
		// new connection.
		askIfConnEmpty(result.getMessages());

		// The update check runs as a task in the log panel, which exists by now.
		if (getApplicationSettings().check4Update()) {
			addTaskPanelAndStart(new CheckForUpdateTask(this));
		}

		return result;
	}

	public void updateLogFont() {
		this.logPanel.resetFontSize();
		this.sqlConsolePanel.resetFont();
	}

	public void updateLogVisibility() {
		this.logPanel.updateLogVisibility();
	}

	/**
	 * The setting is turned into a look and feel class name by UiUtils; if setting it fails for
	 * any reason, the Metal look and feel is used instead.
	 */
	private void instalLookAndFeel() throws UnsupportedLookAndFeelException {
		String lookAndFeel = UiUtils.getLookAndFeel(applicationSettings.getViewLookAndFeel());
		try {
			UIManager.setLookAndFeel(lookAndFeel);
		} catch (Exception e) {
			UIManager.setLookAndFeel(new MetalLookAndFeel());
		}
		// These flags apply to frames and dialogs created after this call.
		JFrame.setDefaultLookAndFeelDecorated(true);
		JDialog.setDefaultLookAndFeelDecorated(true);
	}

	/**
	 * Reads the layout file again and applies stored sizes for the window, tree, table tabs and
	 * details panel, then the stored window position. An IOException is reported and the remaining
	 * sizes are skipped, but pack still runs.
	 */
	private void setComponentsSize() {
		try {
			Properties props = FileUtils.loadPopertiesFromFile("configs/layout.properties", false);
			// mnem must already be non-null here; init ensures this through getKBSProperties.
			mnem.putAll(props);
			Dimension frameSize = Util.getStoredDimension(props, this.getApplicationSettings(), "appWindow");

			setPreferredSize(frameSize);
			setSize(frameSize);

			Dimension treSize = Util.getStoredDimension(props, this.getApplicationSettings(), "dbTree");
			treePanel.setComponentSize(treSize);

			Dimension tbpSize = Util.getStoredDimension(props, this.getApplicationSettings(), "tablesTab");
			tabPanel.setComponentSize(tbpSize);

			Dimension detailsPanelSize = Util.getStoredDimension(props, this.getApplicationSettings(), "detailsTab");
			logPanel.setPreferredSize(detailsPanelSize);
			logPanel.setSize(detailsPanelSize);

			Point onScreen = Util.getStoredPosition(props, getApplicationSettings(), "position");
			setLocation(onScreen);
		} catch (IOException x) {
			handleException(x.toString());
		}
		pack();
	}

	/**
	 * Collects the current sizes of the tree, console, table tabs, details panel and window, plus
	 * the window position, into a new properties object of twelve entries and writes it to the
	 * layout file; a write failure is reported and "Layout saved" is not logged.
	 */
	public void saveLayout() {
		Properties props = new Properties();

		Dimension treSize = treePanel.getSize();
		props.put(PropsConst.getLayoutWidthProps("dbTree"), Integer.toString(treSize.width));
		props.put(PropsConst.getLayoutHeightProps("dbTree"), Integer.toString(treSize.height));

		Dimension conSize = sqlConsolePanel.getComponentSize();
		props.put(PropsConst.getLayoutWidthProps("sqlWindow"), Integer.toString(conSize.width));
		props.put(PropsConst.getLayoutHeightProps("sqlWindow"), Integer.toString(conSize.height));

		Dimension tbpSize = tabPanel.getSize();
		props.put(PropsConst.getLayoutWidthProps("tablesTab"), Integer.toString(tbpSize.width));
		props.put(PropsConst.getLayoutHeightProps("tablesTab"), Integer.toString(tbpSize.height));

		Dimension tfdSize = logPanel.getSize();
		props.put(PropsConst.getLayoutWidthProps("detailsTab"), Integer.toString(tfdSize.width));
		props.put(PropsConst.getLayoutHeightProps("detailsTab"), Integer.toString(tfdSize.height));

		Dimension frameSize = getSize();
		props.put(PropsConst.getLayoutWidthProps("appWindow"), Integer.toString(frameSize.width));
		props.put(PropsConst.getLayoutHeightProps("appWindow"), Integer.toString(frameSize.height));

		Point pos = getLocation();
		// The position's x and y are stored under the width and height keys built for "position",
		// so reading them must use the same keys.
		props.put(PropsConst.getLayoutWidthProps("position"), Integer.toString(pos.x));
		props.put(PropsConst.getLayoutHeightProps("position"), Integer.toString(pos.y));

		try {
			FileUtils.storePropertiesToFile(props, "configs/layout.properties");
			logPanel.logMessage("Layout saved");
		} catch (GarvoRoException e) {
			handleException(e);
		}
	}

	// Creates panel with SQL console window
	private JPanel createSqlWindowView() {
		// The stored console size is taken from mnem, which holds the layout entries only after
		// init has merged them.
		sqlConsolePanel = new SqlConsolePanel(this);
		Dimension preferredSize = Util.getStoredDimension(mnem, getApplicationSettings(), "sqlWindow");
		sqlConsolePanel.setComponentSize(preferredSize);
		sqlConsolePanel.setBorder(BorderFactory.createTitledBorder("SQL Console"));
		return sqlConsolePanel;
	}

	// Creates panel with table tabs
	private TablesViewPanel createTableTabs() {
		return new TablesViewPanel(this);
	}

	// Creates panel with tree view pane
	private IResult<ConnectionNode> createTreePanel() throws GarvoRoException {
		treePanel = new TreePanel(this);
		return treePanel.init();
	}

	// Creates panel with log view tabs
	private LogsViewPanel createViewTabs() {
		return new LogsViewPanel(this);
	}

	private boolean confirmedExit() {
		return (JOptionPane.showConfirmDialog(this, "Do you really want to quit?", "Exit Confirmation",
				JOptionPane.YES_NO_OPTION, JOptionPane.QUESTION_MESSAGE) == JOptionPane.YES_OPTION);
	}

	/**
	 * Returns null before the tree panel exists or when it has no current connection; otherwise
	 * the connection comes from the tree model.
	 */
	public ConnectionObject getCurrentConnection() {
		if (null != treePanel && null != treePanel.getCurrentConnection()) {
			return treePanel.getTreeModel().getCurrentConnection();
		} else {
			return null;
		}
	}

	/**
	 * Does nothing without a current connection; SQL errors are reported by their message and
	 * other failures through the handler, so nothing is thrown.
	 */
	public void reconnectCurrentConnection() {
		if (null != treePanel.getCurrentConnection()) {
			try {
				treePanel.getTreeModel().getCurrentConnection().connect();
			} catch (SQLException sqlExc) {
				handleException(sqlExc.getMessage());
			} catch (GarvoRoException e) {
				handleException(e);
			}
		}
	}

	@Deprecated
	public ISqlJTextArea getSqlWindow() {
		return sqlConsolePanel.getSqlTextArea();
	}

	/**
	 * Inserts String into SQL console text area at the current position
	 */
	public void appendSqlWindowToCurrentPosition(String string) {
		getSqlWindow().insertToCurrentPosition(string);
	}

	public void appendSqlWindowToEnd(String string) {
		getSqlWindow().insertToEnd(string);
	}

	public String getTableCharset() {
		// Needs a current connection: the collation of its last selected table, looked up in the
		// table tabs, is turned into an encoding.
		return Util.getEncodingFromCollation(getTableCollation(getCurrentConnection().getLastSelectedTb()));
	}

	public String getTableCollation(String tableName) {
		return tabPanel.getTableCollation(tableName);
	}

	public boolean isSomethingConnected() {
		return treePanel.isSomethingConnected();
	}

	public void disconnectAll() throws GarvoRoException {
		treePanel.disconnectAll();
		tabPanel.clearPanes();
	}

	/**
	 * On a confirmed exit, a failed disconnect is only reported; the frame is still disposed and
	 * the JVM exits with status 0.
	 */
	public void closeFrame() {
		if (confirmedExit()) {
			try {
				disconnectAll();
			} catch (GarvoRoException e) {
				handleException(e);
			}
			dispose();
			System.exit(0);
		}
	}

	public void reloadSqlMarksMenu() throws GarvoRoException {
		menuBar.getSqlMarksMenu().reload();
	}

	/**
	 * With open connections the user must agree to close them all before the connections dialog
	 * opens; declining leaves everything as it was. If disconnecting throws, the dialog is not
	 * opened.
	 */
	public void manageConnections() {
		try {
			if (isSomethingConnected()) {
				if (JOptionPane.YES_OPTION == JOptionPane.showConfirmDialog(this,
						"All open connections will be closed, do you want to proceed?", "Danger!", JOptionPane.YES_NO_OPTION)) {
					disconnectAll();
					new ConnectionsJDialog(this);
				}
			} else {
				new ConnectionsJDialog(this);
			}
		} catch (GarvoRoException e) {
			handleException(e);
		}
	}

	public void svCnsl() {
		saveDetailsToFile(getSqlWindow().getText());
	}

	public void svDtls() {
		saveDetailsToFile(logPanel.getLogSqlView().getText());
	}

	@Deprecated
	private void saveDetailsToFile(String content) {
		// Files and directories can be chosen; the SQL filter is preselected by addFileFilters.
		JFileChooser chooser = new JFileChooser();
		chooser.setFileSelectionMode(JFileChooser.FILES_AND_DIRECTORIES);
		addFileFilters(chooser);
		int returnVal = chooser.showSaveDialog(this);
		try {
			if (returnVal == JFileChooser.APPROVE_OPTION) {
				File file = chooser.getSelectedFile();
				// An existing file is overwritten only after a yes; on no, nothing is written or
				// logged.
				if (file.exists()) {
					int result = JOptionPane.showConfirmDialog(chooser, "File exists, do you want to replace it?", "Danger!",
							JOptionPane.YES_NO_OPTION);
					if (result == JOptionPane.YES_OPTION) {
						FileUtils.writeToFile(file, content);
						logMessage(Msg.getMessage("File '#' saved.", file.getAbsolutePath()));
					}
				} else {
					FileUtils.writeToFile(file, content);
					logMessage(Msg.getMessage("File '#' saved.", file.getAbsolutePath()));
				}
			} else {
				// Logged when the save dialog is cancelled or closed.
				logMessage("User abort.");
			}
		} catch (IOException e) {
			handleException(e.getMessage());
		}
	}

	/**
	 * Offers sql, dmp and txt filters plus the accept-all filter, with sql selected first.
	 */
	private void addFileFilters(JFileChooser chooser) {
		FileNameExtensionFilter sqlFilter = new FileNameExtensionFilter("sql files (.sql)", "sql");
		chooser.addChoosableFileFilter(sqlFilter);
		chooser.addChoosableFileFilter(new FileNameExtensionFilter("dump files (.dmp)", "dmp"));
		chooser.addChoosableFileFilter(new FileNameExtensionFilter("text files (.txt)", "txt"));
		chooser.setAcceptAllFileFilterUsed(true);
		chooser.setFileFilter(sqlFilter);
	}

	public void loadCnslFromFile() {
		JFileChooser chooser = new JFileChooser();
		chooser.setFileSelectionMode(JFileChooser.FILES_ONLY);
		addFileFilters(chooser);
		int returnVal = chooser.showOpenDialog(this);
		try {
			if (returnVal == JFileChooser.APPROVE_OPTION) {
				File file = chooser.getSelectedFile();
				// A cancelled dialog or a name that does not exist leaves the console unchanged.
				if (file.exists()) {
					readFromFile(file, this.getSqlWindow());
				}
			}
		} catch (IOException e) {
			handleException(e.getMessage());
		}
	}

	public void saveResultsFromTable() {
		saveResultsFromTabPane(tabPanel.getTabDataPane());
	}

	public void saveResultsFromQuery() {
		saveResultsFromTabPane(tabPanel.getTabFromSqlPane());
	}

	private void saveResultsFromTabPane(TablePanel tabPane) {

		// Empty means the content exists and has no rows; in that case an error message is
		// reported and no dialog is shown.
		boolean isResultEmpty = (null != tabPane.getContent() && tabPane.getContent().getRowCount() <= 0);

		if (isResultEmpty) {
			handleException("Table does not contain any data to save.");
			return;
		}

		JFileChooser fileChooser = new JFileChooser();
		fileChooser.setFileSelectionMode(JFileChooser.FILES_AND_DIRECTORIES);
		fileChooser.setAcceptAllFileFilterUsed(true);
		// The accessory panel supplies the field delimiter, string delimiter, header flag and
		// encoding used when writing.
		AccessoryForFileChooser accessory = new AccessoryForFileChooser();
		fileChooser.setAccessory(accessory);
		int returnVal = fileChooser.showSaveDialog(this);
		try {
			if (returnVal == JFileChooser.APPROVE_OPTION) {
				File file = fileChooser.getSelectedFile();
				if (file.exists()) {
					int result = JOptionPane.showConfirmDialog(fileChooser, "File exists, do you want to replace it?", "Danger!",
							JOptionPane.YES_NO_OPTION);
					if (result == JOptionPane.YES_OPTION) {
						tabPane.writeTableContentDelimToFile(file, accessory.getSelectedDelimForFields(),
								accessory.getSelectedDelimForStringFields(), accessory.withColumnNames(),
								accessory.getSelectedEncoding());
					} else {
						// Declining the overwrite returns before any "Data saved." message.
						return;
					}
				} else {
					tabPane.writeTableContentDelimToFile(file, accessory.getSelectedDelimForFields(),
							accessory.getSelectedDelimForStringFields(), accessory.withColumnNames(),
							accessory.getSelectedEncoding());
				}
				// The success message is reported through the same handler used for errors.
				handleException("Data saved.");
			}

		} catch (IOException e) {
			handleException(e.getMessage());
		}
	}

	/**
	 * Starts with a new line, then appends each line of the file followed by "\n", so the text is
	 * added after the existing console content. The console must be a JTextArea for the casts
	 * below; the reader is closed even when reading fails.
	 */
	private void readFromFile(File file, ISqlJTextArea sqlWindow) throws IOException {
		BufferedReader reader = null;
		try {
			reader = new BufferedReader(new FileReader(file));
			String line = null;
			sqlWindow.appendNewLine();
			while ((line = reader.readLine()) != null) {
				((JTextArea) sqlWindow).append(line);
				((JTextArea) sqlWindow).append("\n");
				((JTextArea) sqlWindow).grabFocus();
			}
		} finally {
			if (null != reader)
				reader.close();
		}
	}

	public void crtTbl() {
		try {
			ConnectionObject conn = getCurrentConnection();

			// Fails with a message when there is no current connection or its connection is not
			// set; the message is reported through the handler.
			if (null == conn || !conn.isConnectionNotNull()) {
				throw new GarvoRoException("Choose connection and database for new table.");
			}

			String db = conn.getLastSelectedDb();
			List<String> dbStrings = new ArrayList<String>();
			List<Database> databases = conn.getDatabases();
			for (Database dbase : databases) {
				dbStrings.add(dbase.getName());
			}

			// The wizard gets all database names of the connection, with the last selected
			// database as the preselection.
			new CreateTableWzrd(this, getTreePanel().getTreeController(), conn.getCurrentName(), dbStrings.toArray(new String[databases.size()]), db);
		} catch (GarvoRoException ex) {
			handleException(ex);
		}
	}

	@Override
	protected FrameExHandler initHandler() {
		return new MainFrameExHandler(this);
	}

	public void refreshTree() throws GarvoRoException {
		// The reload replaces the connection objects, so open connections are closed first.
		disconnectAll();
		treePanel.refreshTree();
	}

	public IDbTree getDbTree() {
		return treePanel.getDbTree();
	}

	public void refreshTreeAfterTableCreation(ConnectionObject conn, String dbname, String tblname) {
		treePanel.refreshTreeAfterTableCreation(conn, dbname, tblname);
	}

	@Override
	public void logMessage(String msg) {
		logPanel.logMessage(msg);
	}

	public void logErr(List<ResultMessage> messages) {
		logPanel.logErr(messages);
	}

	public void logErr(GarvoRoException me) {
		logPanel.logErr(me);
	}

	@Override
	public void handleException(String errMsg, GarvoRoException me) {
		logPanel.logErr(errMsg, me);
	}

	public void logErr(SQLException es) {
		logPanel.logErr(es);
	}

	public String getVersion() {
		return version;
	}

	private void reinitShortcuts() {
	}

	public void repaintTables() {
		tabPanel.setShowGrid(this.getApplicationSettings().showGrid());
	}

	@Deprecated
	public void logGuiSql(SQLCommand cs) {
		logPanel.logGuiSql(cs);
	}

	public void logGuiSql(SQLCommandResult result) {
		logPanel.logGuiSql(result);
	}

	public void logUserSql(SQLCommandResult userSql) {
		logPanel.logUserSql(userSql);
	}

	/**
	 * A null list logs nothing; otherwise each result is logged in list order.
	 */
	public void logGuiSql(List<SQLCommandResult> list) {
		if (null == list)
			return;
		for (SQLCommandResult entry : list) {
			logGuiSql(entry);
		}
	}

	public void logUserSql(List<SQLCommandResult> list) {
		if (null == list)
			return;
		for (SQLCommandResult entry : list) {
			logUserSql(entry);
		}
	}

	@Deprecated
	public void logUserSql(SQLCommand us) {
		logPanel.logUserSql(us);
	}

	public void logError(GarvoRoException garvoRoException) {
		logErr(garvoRoException);
	}

	public void logError(Exception ex) {
		handleException(ex.getMessage());
	}

	public final void clearAllTabTabs() {
		tabPanel.clearAllTabTabs();
	}

	/**
	 * Loaded once, on first use. If loading fails, the error is thrown unchecked (init reports it)
	 * and the next call tries to load again.
	 */
	public Properties getKBSProperties() {
		if (null == mnem) {
			try {
				mnem = FileUtils.loadPopertiesFromFile("configs/menukeys.properties", false);
			} catch (IOException x) {
				throw new UncheckedIOException(x);
			}
		}
		return mnem;
	}

	public void requestSearchSqlCnsFocus() {
		sqlConsolePanel.getSqlConsoleToolbar().requestSearchFieldFocus();
	}

	public void clearSearchSqlField() {
		sqlConsolePanel.getSqlConsoleToolbar().clearSearchField();
	}

	public ResourceBundle getBundle() {
		return bundle;
	}

	public void askIfConnEmpty(List<ResultMessage> messages) {
		// Prompts only when the tree has no connections. Each earlier message is formatted and
		// placed on its own line before the question, so a tree error shows up above it.
		if (getDbTree().getConnCount() <= 0) {
			StringBuffer wantToCreate = new StringBuffer();

			if (messages.size() > 0) {
				for (ResultMessage msg : messages) {
					wantToCreate.append(Msg.getMessage(msg.getMsgId(), msg.getParams()));
					wantToCreate.append(System.getProperty("line.separator"));
				}
			}

			wantToCreate
					.append("There are no connections currently configured - do you want to create a new connection?");

			int decision = JOptionPane.showConfirmDialog(this, wantToCreate.toString(), "Message", JOptionPane.YES_NO_OPTION,
					JOptionPane.QUESTION_MESSAGE);
			/**
			 * Invoke later will let start application proces fall through, on the edt dispatcher
			 */
			if (JOptionPane.YES_OPTION == decision)
				SwingUtilities.invokeLater(new Runnable() {
					public void run() {
						try {
							new LoginConnectJDialog(MainJFrame.this, false);
						} catch (GarvoRoException e) {
							handleException(e);
						}
					}
				});
		}
	}

	public ActionFactory getActionFactory() {
		return factory;
	}

	/**
	 * Throws "User abort." unless the dialog returns YES; the dialog is disposed on both paths.
	 */
	public char[] openPsswdDialog() throws GarvoRoException {
		PasswrdDialog psswdDiag = new PasswrdDialog(this);
		psswdDiag.setVisible(true);

		char[] result = null;

		if (JOptionPane.YES_OPTION == psswdDiag.getValue()) {
			result = psswdDiag.getPassword();
		} else {
			psswdDiag.dispose();
			throw new GarvoRoException("User abort.");
		}

		// clean up dialog
		psswdDiag.dispose();
		psswdDiag = null;

		return result;
	}

	/**
	 * The connection argument is not used; every call shows the same password dialog.
	 */
	public char[] askForPassword(ConnectionObject conn) throws GarvoRoException {
		return openPsswdDialog();
	}

	public ApplicationSettings getApplicationSettings() {
		return applicationSettings;
	}

	public LogsViewPanel getLogPanel() {
		return logPanel;
	}

	@Deprecated
	public TablesViewPanel getTabPanel() {
		return tabPanel;
	}

	public void clearTabDescPane() {
		tabPanel.clearTabDescPane();
	}

	public void clearTabDataPane() {
		tabPanel.clearTabDataPane();
	}

	public void localize(LogMessage logMessage) {
		getLogPanel().log(logMessage);
	}

	/**
	 * Clears both the description and the data pane before a database refresh.
	 */
	public void beforeRefreshDb() {
		clearTabDescPane();
		clearTabDataPane();
	}

	public SQLCommandResult refreshSqlPane(ConnectionObject conn, String sql) throws GarvoRoException {
		return getTabPanel().refreshSqlPanel(conn, sql);
	}

	public SQLCommandResult refreshSqlPane(String sql) throws GarvoRoException {
		// The current connection may be null here; it is passed on to the table tabs unchanged.
		return getTabPanel().refreshSqlPanel(getCurrentConnection(), sql);
	}

	public void refreshTablesPane(ConnectionObject conn) throws GarvoRoException {
		// The SQL results of the table refresh are written to the GUI SQL log.
		logGuiSql(getTabPanel().refreshTablePanel(conn));
	}

	public void revalidateTablesPane() {
		getTabPanel().revalidateTablesPane();
	}

	public void refreshTabDataPane() throws GarvoRoException {
		// The data tab is selected afterwards even when the refresh returned early with nothing
		// loaded.
		refreshTabDataPane(getCurrentConnection());
		setSelectedTab(TablesViewPanel.TABLES.TABDATA);
	}

	public void refreshTabDataPane(ConnectionObject conn) throws GarvoRoException {
		// With no connection or no table selected there is nothing to load, so nothing is logged.
		if (conn == null || conn.getLastSelectedTb() == null) {
			return;
		}
		logGuiSql(getTabPanel().refreshTabDataPanel(conn, conn.getLastSelectedTb()));
	}

	public void refreshTabDescPanel(ConnectionObject conn) throws GarvoRoException {
		// Unlike refreshTabDataPane, there is no null check, so conn must not be null.
		logGuiSql(getTabPanel().refreshTabDescPanel(conn, conn.getLastSelectedTb()));
	}

	public void setSelectedTabDataPane() {
		setSelectedTab(TablesViewPanel.TABLES.TABDATA);
	}

	public void setSelectedTab(TablesViewPanel.TABLES table) {
		getTabPanel().setSelectedTab(table);
	}

	public void setSelectedTabAfterTreeAction() {
		// The tab to select comes from the default tab stored in the application settings.
		getTabPanel().setSelectedTabAfterTreeAction(getApplicationSettings().getDefaultTab());
	}

	public List<String> getColNamesOfCurrentTable() {
		return tabPanel.getColNamesOfCurrentTable();
	}

	/**
	 * Tasks are shown and started in the log panel, as init does for the update check.
	 */
	public <T> void addTaskPanelAndStart(Task<T> task) {
		logPanel.addTaskPanelAndStart(task);
	}

	public TreePanel getTreePanel() {
		return treePanel;
	}
}
