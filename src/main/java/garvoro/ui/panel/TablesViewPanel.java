/*
 * Top-level tabbed view with four panes in a fixed order: table list, table description, table
 * data and free SQL query. Each table is created first, wrapped in its panel, then given that
 * panel through setPanel. The refresh methods forward a connection and SQL or table name to the
 * matching pane, and tab selection uses the TABLES enum, whose indices assume the order in which
 * the constructor adds the tabs. getTableCollation and getColNamesOfCurrentTable read from the
 * list and description panes, so they depend on those panes having been refreshed.
 */
package garvoro.ui.panel;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.util.List;

import javax.swing.JPanel;
import javax.swing.JTabbedPane;

import garvoro.cmd.sql.ConnectionObject;
import garvoro.cmd.sql.SQLCommandResult;
import garvoro.cmd.sql.tablemodel.SqlTableModel;
import garvoro.cmd.sql.tablemodel.TableDataTableModel;
import garvoro.ui.exceptions.GarvoRoException;
import garvoro.ui.frame.MainJFrame;
import garvoro.ui.table.SqlTable;
import garvoro.ui.table.TableDataTable;
import garvoro.ui.table.TablesTable;
import garvoro.utils.UiUtils;

public class TablesViewPanel extends JPanel {

    /**
     * Main window, used here only to read the default tab from application settings.
     */
    private final MainJFrame parentframe;
    private JTabbedPane tabbedPane = null;
    private SqlTablePanel tablesPane = null;
    private SqlTablePanel tabDescPane = null;
    private SortableTablePanel tabDataPane = null;
    private SqlTablePanel tabFromSqlPane = null;

    public TablesViewPanel(MainJFrame parentFrame) {
        super(new BorderLayout());
        this.parentframe = parentFrame;
        tabbedPane = new JTabbedPane();
        // The list pane uses a TablesTable, which getTableCollation later casts to.
        TablesTable tablesTable = new TablesTable(new SqlTableModel());
        tablesPane = new SqlTablePanel(parentFrame, tablesTable);
        // The table gets its back-reference only after the panel exists, so each table and panel
        // pair is built in this order.
        tablesTable.setPanel(tablesPane);
        // Tabs are added in the order the TABLES indices assume; changing this order breaks
        // setSelectedTab and refreshSqlPanel.
        tabbedPane.add(UiUtils.localize("tablesViewPanel.tables"), tablesPane);
        SqlTable tabDescTable = new SqlTable(new SqlTableModel());
        tabDescPane = new SqlTablePanel(parentFrame, tabDescTable);
        tabDescTable.setPanel(tabDescPane);
        tabbedPane.add(UiUtils.localize("tablesViewPanel.tabDesc"), tabDescPane);
        TableDataTable tabDataTable = new TableDataTable(new TableDataTableModel());
        tabDataPane = new SortableTablePanel(parentFrame, tabDataTable);
        tabDataTable.setPanel(tabDataPane);
        tabbedPane.add(UiUtils.localize("tablesViewPanel.tabData"), tabDataPane);
        SqlTable tabFromSqlTable = new SqlTable(new SqlTableModel());
        tabFromSqlPane = new SqlTablePanel(parentFrame, tabFromSqlTable);
        tabFromSqlTable.setPanel(tabFromSqlPane);
        tabbedPane.add(UiUtils.localize("tablesViewPanel.sqlQuery"), tabFromSqlPane);
        add(tabbedPane);
    }

    public String getTableCollation(String tableName) {
        if ((tablesPane != null) && (tablesPane.getContent() != null)) {
            // The cast relies on the list pane holding the TablesTable set up by the constructor.
            return ((TablesTable) tablesPane.getContent()).getCollation(tableName);
        }
        return null;
    }

    /**
     * Clears all four panes, whereas clearAllTabTabs leaves the SQL query pane untouched.
     */
    public void clearPanes() {
        getTablesPane().clear();
        getTabDescPane().clear();
        getTabDataPane().clear();
        getTabFromSqlPane().clear();
    }

    public SqlTablePanel getTablesPane() {
        return tablesPane;
    }

    /**
     * The setters only replace the field; the tab keeps showing the panel added in the
     * constructor.
     */
    public void setTablesPane(SqlTablePanel tablesPane) {
        this.tablesPane = tablesPane;
    }

    public SqlTablePanel getTabDescPane() {
        return tabDescPane;
    }

    public void setTabDescPane(SqlTablePanel tabDescPane) {
        this.tabDescPane = tabDescPane;
    }

    public SortableTablePanel getTabDataPane() {
        return tabDataPane;
    }

    public void setTabDataPane(SortableTablePanel tabDataPane) {
        this.tabDataPane = tabDataPane;
    }

    public SqlTablePanel getTabFromSqlPane() {
        return tabFromSqlPane;
    }

    public void setTabFromSqlPane(SqlTablePanel tabFromSqlPane) {
        this.tabFromSqlPane = tabFromSqlPane;
    }

    public void setShowGrid(boolean showGrid) {
        // Applied to each of the four grids so they share one grid setting.
        getTablesPane().getContent().setShowGrid(showGrid);
        getTabDescPane().getContent().setShowGrid(showGrid);
        getTabDataPane().getContent().setShowGrid(showGrid);
        getTabFromSqlPane().getContent().setShowGrid(showGrid);
    }

    public final void clearAllTabTabs() {
        getTablesPane().clear();
        getTabDescPane().clear();
        getTabDataPane().clear();
    }

    private JTabbedPane getTabbedPane() {
        return tabbedPane;
    }

    public void setComponentSize(Dimension d) {
        setPreferredSize(d);
        setSize(d);
    }

    public Dimension getComponentSize() {
        return this.getSize();
    }

    public void clearTabDescPane() {
        getTabDescPane().clear();
    }

    public void clearTabDataPane() {
        getTabDataPane().clear();
    }

    public SQLCommandResult refreshSqlPanel(ConnectionObject dbConnection, String sql) throws GarvoRoException {
        SQLCommandResult result = getTabFromSqlPane().refreshSqlPanel(dbConnection, sql);
        // After a successful query the SQL tab is brought to the front; on an exception the tab is
        // left unchanged.
        getTabbedPane().setSelectedIndex(TABLES.TABSQL.getIndex());
        return result;
    }

    public SQLCommandResult refreshTablePanel(ConnectionObject dbConnection) throws GarvoRoException {
        // Uses the MySQL statement that lists tables with their properties; its rows feed the
        // lookup in getTableCollation.
        return getTablesPane().refreshSqlPanel(dbConnection, "show table status");
    }

    public SQLCommandResult refreshTabDataPanel(ConnectionObject dbConnection, String tableName) throws GarvoRoException {
        return getTabDataPane().refreshTabDataPanel(dbConnection, tableName);
    }

    public void setSelectedTabAfterTreeAction() {
        // The settings value is used as a raw tab index, which matches the TABLES indices 0 to 3.
        setSelectedTabAfterTreeAction(parentframe.getApplicationSettings().getDefaultTab());
    }

    public SQLCommandResult refreshTabDescPanel(ConnectionObject dbConnection, String tableName) throws GarvoRoException {
        return getTabDescPane().refreshTabDescPane(dbConnection, tableName);
    }

    public void setSelectedTab(TABLES tab) {
        getTabbedPane().setSelectedIndex(tab.getIndex());
    }

    public void setSelectedTabAfterTreeAction(int defaultTab) {
        getTabbedPane().setSelectedIndex(defaultTab);
    }

    /**
     * Meaningful only after refreshTabDescPanel has loaded the chosen table's description.
     */
    public List<String> getColNamesOfCurrentTable(){
        return getTabDescPane().getColNamesOfCurrentTable();
    }

    public void revalidateTablesPane() {
        getTablesPane().revalidatePane();
        revalidate();
    }

    /**
     * Maps each pane to its position in the tabbed pane, following the constructor's order.
     */
    public static enum TABLES {

        TABLES(0), TABDESC(1), TABDATA(2), TABSQL(3);
        private int index;

        TABLES(int index) {
            this.index = index;
        }

        public int getIndex() {
            return index;
        }
    }
}
