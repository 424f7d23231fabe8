/*
 * Base panel that puts a MyTable in a scroll pane with a JList row header showing 1-based row
 * numbers. The header's list model asks the table for its row count on every call, so after a
 * reload the header only needs a repaint and revalidate, which repaintHeader does. Clicks in the
 * header copy its selection into the table, keeping header and table indices aligned. Subclasses
 * narrow getContent to their own table type and override keepColsSettings, which refreshData here
 * passes on. The panel can also write all table rows to a delimited text file.
 */
package garvoro.ui.panel;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Font;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStreamWriter;
import java.util.List;

import javax.swing.AbstractListModel;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.ListCellRenderer;
import javax.swing.UIManager;
import javax.swing.table.JTableHeader;

import garvoro.cmd.LogMessage;
import garvoro.cmd.sql.ConnectionObject;
import garvoro.cmd.sql.SQLCommandResult;
import garvoro.ui.exceptions.GarvoRoException;
import garvoro.ui.frame.MainJFrame;
import garvoro.ui.table.MyTable;

public abstract class TablePanel extends JPanel {

    /**
     * Grid shown in the scroll pane; the constructor registers this panel with it through
     * setFrame.
     */
    protected MyTable content;
    /**
     * Row-number column beside the grid; its indices match the table's row indices.
     */
    protected JList rowHeader;
    protected MainJFrame parentFrame;
    protected List<Integer> selectedIndexes = null;

    public TablePanel(MainJFrame parent, MyTable content) {
        super(new BorderLayout());
        this.parentFrame = parent;
        this.content = content;

        AbstractListModel lm = new AbstractListModel() {

            // Read live from the table, so the header follows reloads without being rebuilt.
            public int getSize() {
                return getContent().getRowCount();
            }

            public Object getElementAt(int index) {
                // Row numbers are shown 1-based: index 0 displays as 1.
                return index + 1;
            }
        };
        rowHeader = new JList(lm);
        rowHeader.setFixedCellWidth(50);
        // Matches the table's row height so numbers line up with their rows.
        rowHeader.setFixedCellHeight(getContent().getRowHeight());
        rowHeader.setCellRenderer(new RowHeaderRenderer(getContent()));
        rowHeader.setSelectedIndex(2);
        rowHeader.addMouseListener(new MouseAdapter() {

            @Override
            public void mouseClicked(MouseEvent e) {
                // Header selection is pushed to the table, and focus moves to the table so
                // keyboard input acts on those rows.
                int[] sels = rowHeader.getSelectedIndices();
                getContent().setSelectedIndicies(sels);
                getContent().requestFocus();
            }
        });
        JScrollPane scrollPane = new JScrollPane(content,
                JScrollPane.VERTICAL_SCROLLBAR_ALWAYS,
                JScrollPane.HORIZONTAL_SCROLLBAR_ALWAYS);
        scrollPane.setRowHeaderView(rowHeader);
        add(scrollPane, BorderLayout.CENTER);
        this.content.setFrame(this);
    }

    public MainJFrame getParentFrame() {
        return parentFrame;
    }

    public void setSelectedRows(int[] selRows) {
        rowHeader.setSelectedIndices(selRows);
        rowHeader.repaint();
    }

    public MyTable getContent() {
        return content;
    }

    public ConnectionObject getCurrentConnection() {
        return parentFrame.getCurrentConnection();
    }

    public void handleException(GarvoRoException exp) {
        parentFrame.handleException(exp);
    }

    protected void setSelection(int y) {
        // Selects only when y is below the row count; y equal to 5 with five rows leaves the
        // selection alone and just revalidates.
        if (getContent().getRowCount() > y) {
            rowHeader.setSelectedIndex(y);
            getContent().setRowSelectionInterval(y, y);
            getContent().requestFocus();
        }
        revalidate();
    }

    public void writeTableContentDelimToFile(File toFile, String fieldsTerminator, String stringDelimiter, boolean includeColNames, String charset) throws IOException {
        // With no table or no rows the method returns before opening the file, so no file is
        // created.
        if (getContent() == null || getContent().getRowCount() <= 0) {
            return;
        }
        FileOutputStream fos = new FileOutputStream(toFile);
        OutputStreamWriter osw = null;
        try {
            // A null charset falls back to the platform's default encoding.
            if (charset != null) {
                osw = new OutputStreamWriter(fos, charset);
            } else {
                osw = new OutputStreamWriter(fos);
            }
            if (includeColNames) {
                StringBuffer headStr = new StringBuffer();
                List<String> names = getContent().getColNames();
                for (String name : names) {
                    // Every name is followed by the terminator, so names a and b with ";" give the
                    // header "a;b;".
                    headStr.append(name).append(fieldsTerminator);
                }
                osw.write(headStr.toString());
                osw.write("\n");
            }
            for (int i = 0; i < getContent().getRowCount(); i++) {
                // Newlines go between rows only, so the file ends without a trailing newline.
                if (i != 0) {
                    osw.write("\n");
                }
                // Quoting and field separation of each row are done by the table.
                String lineAsString = getContent().getLineAsString(i, fieldsTerminator, stringDelimiter, charset);
                osw.write(lineAsString);
            }
        } finally {
            // The writer is closed first so its buffered text is flushed into the file stream; the
            // file stream is closed even when writing fails.
            if (osw != null) {
                osw.close();
            }
            fos.close();
        }
    }

    public void clear() {
        getContent().clear();
        finishTable();
    }

    private void finishTable() {
        getContent().finishTable();
    }

    protected void repaintHeader() {
        rowHeader.repaint();
        rowHeader.revalidate();
        repaint();
    }

    public JList getRowHeader() {
        return rowHeader;
    }

    public void handleMessages(List<LogMessage> messages) {
        for (LogMessage msg : messages) {
            getParentFrame().localize(msg);
        }
    }

    /**
     * Draws each row number in the table header's border and colours, bold for selected rows.
     */
    class RowHeaderRenderer extends JLabel implements ListCellRenderer {

        RowHeaderRenderer(MyTable table) {
            JTableHeader header = table.getTableHeader();
            setOpaque(true);
            setBorder(UIManager.getBorder("TableHeader.cellBorder"));
            setHorizontalAlignment(CENTER);
            setForeground(header.getForeground());
            setBackground(header.getBackground());
            setFont(new Font("Default", Font.PLAIN, 12));
        }

        public Component getListCellRendererComponent(JList list, Object value,
                int index, boolean isSelected, boolean cellHasFocus) {
            // A null value shows as an empty label.
            setText((value == null) ? "" : value.toString());
            if (isSelected) {
                setFont(new Font("Default", Font.BOLD, 12));
            } else {
                setFont(new Font("Default", Font.PLAIN, 12));
            }
            return this;
        }
    }

    /**
     * Default for panels with no preference; SortableTablePanel reads it from application
     * settings.
     */
    public boolean keepColsSettings() {
        return false;
    }

    /**
     * Reloads with no encoding, keeping column settings according to keepColsSettings.
     */
    public SQLCommandResult refreshData(ConnectionObject dbConnection) throws GarvoRoException {
        return getContent().refreshData(dbConnection, null, keepColsSettings());
    }
}
