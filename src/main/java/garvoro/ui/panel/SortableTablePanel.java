/*
 * Wraps the table-data grid in a panel with a toolbar on top that holds the paging window (start
 * row and page size), the limit switch and the chosen character encoding. Row actions such as
 * insert, update, delete, commit and rollback hand the work to the TableDataTable, log any
 * returned SQL command through the main frame, and then reload the grid. Each GarvoRoException
 * those actions raise goes to the main frame's handler instead of the caller. The paging methods
 * first move the start offset on the toolbar and then reload through refreshAfterResetLimit, so
 * the toolbar is the only store of paging state that getFromLimit and getHowManyLimit read back.
 */
package garvoro.ui.panel;

import java.awt.BorderLayout;

import javax.swing.JOptionPane;

import garvoro.cmd.sql.ConnectionObject;
import garvoro.cmd.sql.SQLCommand;
import garvoro.cmd.sql.SQLCommandResult;
import garvoro.cmd.utils.SQLUtils;
import garvoro.ui.dialog.AdvancedSearchDialog;
import garvoro.ui.dialog.ColSetJDialog;
import garvoro.ui.exceptions.GarvoRoException;
import garvoro.ui.frame.MainJFrame;
import garvoro.ui.table.TableDataTable;
import garvoro.ui.toolbar.SortableTablePanelToolbar;
import garvoro.utils.Msg;

public class SortableTablePanel extends TablePanel {

    /**
     * Created in the constructor and placed at the top; it holds the limit and encoding values
     * that the getters and setters below read and write.
     */
    private SortableTablePanelToolbar bar = null;
    /**
     * Cached search dialog, kept across calls until it reports that the table's columns have
     * changed.
     */
    private AdvancedSearchDialog searchDialog = null;

    public SortableTablePanel(MainJFrame parent, TableDataTable tableDataTable) {
        super(parent, tableDataTable);
        bar = new SortableTablePanelToolbar(this);
        add(bar, BorderLayout.NORTH);
    }

    @Override
    public TableDataTable getContent() {
        return (TableDataTable) super.getContent();
    }

    public void advancedSearch() {
        if (getContent()!=null && getContent().getColumnCount() > 0) {
            // Rebuilt only when missing or stale, so the same dialog is reopened while the table
            // keeps the same columns.
            if (searchDialog == null || searchDialog.tableColumnsChanged()) {
                searchDialog = new AdvancedSearchDialog(parentFrame, this);
            }
            searchDialog.setVisible(true);
        }
    }

    /**
     * Pushes the encoding to the toolbar before reloading, so the toolbar shows the encoding the
     * reload uses; the table's refreshData takes useLimit before keepTableColumnSettings, the
     * reverse of this method's order.
     */
    public SQLCommandResult refreshData(ConnectionObject dbConnection, String sql, boolean keepTableColumnSettings, boolean useLimit) throws GarvoRoException {
        bar.refreshEncoding(getSelEncoding());
        return getContent().refreshData(dbConnection, getSelEncoding(), sql, useLimit, keepTableColumnSettings);
    }

    /**
     * Reloads with the current connection and the application's column-settings preference;
     * failures go to the frame's handler rather than to the caller.
     */
    public void refresh() {
        try {
            refreshData(getCurrentConnection(), null, keepColsSettings(), false);
        } catch (GarvoRoException e) {
            parentFrame.handleException(e);
        }
    }

    public void insert() {
        // With no columns no table is loaded, so there is nothing to add a row to.
        if (getContent().getColumnCount() == 0) {
            return;
        }
        try {
            // The table returns the new row's index, which is selected; the row header is
            // repainted so its numbering includes the added row.
            int selectedRow = getContent().insertRow();
            setSelection(selectedRow);
            rowHeader.repaint();
        } catch (GarvoRoException e) {
            parentFrame.handleException(e);
        }
    }

    public void update() {
        try {
            // An empty selection is reported as an error through the frame's handler; otherwise
            // only the first index is updated, so selecting rows 3 and 5 updates row 3.
            if (rowHeader.getSelectedIndices() == null || rowHeader.getSelectedIndices().length < 1) {
                throw new GarvoRoException("Select row for action.");
            }
            getContent().updateRow(rowHeader.getSelectedIndices()[0], getCurrentConnection());
        } catch (GarvoRoException e) {
            parentFrame.handleException(e);
        }
    }

    public void delete() {
        // Ignored while an insert or update is pending, so a delete is never mixed with unsaved
        // edits.
        if (getContent().insertingOrUpdating()) {
            return;
        }
        try {
            if (rowHeader.getSelectedIndices() != null && rowHeader.getSelectedIndices().length < 1) {
                throw new GarvoRoException("Select row for action.");
            }
            StringBuffer sb = new StringBuffer();
            int[] selectedIndices = rowHeader.getSelectedIndices();
            // Builds the 1-based list shown in the prompt: selected indices 0, 3 and 4 appear as
            // "1, 4, 5".
            for (int i = 0; i < selectedIndices.length; i++) {
                if (i != 0) {
                    sb.append(",").append(" ");
                }
                sb.append(selectedIndices[i]+1);
            }
            int response = JOptionPane.showConfirmDialog(parentFrame, Msg.getMessage("Do you really want to delete the selected [#] row?", sb.toString()), "Danger!", JOptionPane.OK_CANCEL_OPTION);
            if (response == JOptionPane.OK_OPTION) {
                // Runs only after OK; the selection is read again, the returned command is logged,
                // and the grid is reloaded through the base refreshData.
                SQLCommand sqlCommand = getContent().deleteRows(getCurrentConnection(), rowHeader.getSelectedIndices());
                parentFrame.logGuiSql(sqlCommand);
                refreshData(getCurrentConnection());
            }
        } catch (GarvoRoException e) {
            parentFrame.handleException(e);
        }
    }

    public void commit() {
        try {
            // A null command leaves the grid as it is; otherwise the statement is logged, the data
            // reloaded and the row header repainted.
            SQLCommand commit = getContent().commit(parentFrame.getCurrentConnection(), parentFrame.getTableCharset());
            if (commit != null) {
                parentFrame.logGuiSql(commit);
                refreshData(getCurrentConnection(), null, keepColsSettings(), false);
                repaintHeader();
            }
        } catch (GarvoRoException e) {
            parentFrame.handleException(e);
        }
    }

    public void rollback() {
        try {
            // Without a pending insert or update there is nothing to roll back, and no reload
            // happens.
            if (getContent().insertingOrUpdating()) {
                getContent().rollback(getCurrentConnection(), parentFrame.getTableCharset());
                refreshData(getCurrentConnection(), null, keepColsSettings(), false);
            }
        } catch (GarvoRoException e) {
            parentFrame.handleException(e);
        }
    }

    private void setLimitPrevious() {
        // Steps back one page, clamped at zero: from 30 with 50 per page gives -20, which becomes
        // 0.
        int newVal = getFromLimit() - getHowManyLimit();
        if (newVal < 0) {
            newVal = 0;
        }
        setFromLimit(newVal);
    }

    private void setLimitNext() {
        // Steps forward one page: from 50 with 50 per page the new start is 100.
        int newVal = getFromLimit() + getHowManyLimit();
        setFromLimit(newVal);
    }

    public void first() {
        setFromLimit(0);
        refreshAfterResetLimit();
    }

    public void previous() {
        setLimitPrevious();
        refreshAfterResetLimit();
    }

    public void next() {
        setLimitNext();
        refreshAfterResetLimit();
    }

    public void last() {
        // If the count query fails the handler runs and rowCount stays -1, which still reaches the
        // offset calculation below.
        int rowCount = -1;
        try {
            rowCount = SQLUtils.getRowCount(getCurrentConnection(), getContent().getTableModel().getTableName());
        } catch (GarvoRoException e) {
            parentFrame.handleException(e);
        }
        // Start of the last full page: 120 rows at 50 per page gives 70, so rows 71 to 120 are
        // shown; 30 rows gives 0.
        setFromLimit((rowCount < getHowManyLimit()) ? 0 : rowCount - getHowManyLimit());
        refreshAfterResetLimit();
    }

    /**
     * Shared by all paging methods: reloads the grid and brings the data tab of the main frame to
     * the front.
     */
    protected void refreshAfterResetLimit() {
        try {
            refreshData(getCurrentConnection());
            parentFrame.setSelectedTabDataPane();
        } catch (GarvoRoException e) {
            parentFrame.handleException(e);
        }
    }

    public int getFromLimit() {
        // Both getters return -1 when the toolbar's limit switch is off.
        if (bar.useLimit()) {
            return bar.getFromLimit();
        }
        return -1;
    }

    public int getHowManyLimit() {
        if (bar.useLimit()) {
            return bar.getHowManyLimit();
        }
        return -1;
    }

    public String getSelEncoding() {
        String selEnc = bar.getSelEncoding();
        // A null or "_" choice on the toolbar falls back to utf8.
        if (selEnc == null || "_".equals(selEnc)) {
            selEnc = "utf8";
        }
        return selEnc;
    }

    public void setFromLimit(int fromLimit) {
        bar.setFromLimit(fromLimit);
    }

    public void setHowManyLimit(int howManyLimit) {
        bar.setHowManyLimit(howManyLimit);
    }

    public void setVisibleColumns() {
        if (getContent()!=null && getContent().getColumnCount() > 0) {
            ColSetJDialog dialog = new ColSetJDialog(parentFrame, getContent());
            dialog.setVisible(true);
        }
    }

    public boolean keepColsSettings() {
        return parentFrame.getApplicationSettings().keepColsSettings();
    }

    /**
     * Besides the base clear, the toolbar's encoding choice is reset.
     */
    public void clear() {
        super.clear();
        bar.resetEncoding();
    }

    public SQLCommandResult refreshTabDataPanel(ConnectionObject dbConnection, String tableName) throws GarvoRoException {
        // The model's table name is set before the reload, and later calls such as last() read
        // this name for the row count.
        getContent().getTableModel().setTableName(tableName);
        return refreshData(dbConnection, null, keepColsSettings(), false);
    }

}
