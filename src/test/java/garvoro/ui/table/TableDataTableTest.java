/*
 * Runs the data tab of the main frame against a live database, using a table t that is rebuilt
 * before each test. `start` creates a fresh database once and points the tree model at t. `load`
 * then rebuilds t with 250 rows and reloads the tab from offset 0. Every test drives the panel and
 * its dialogs through `edt`, which calls `TestSupport.onEdt`, then reads the grid with `cell` and
 * the database with `query`. The frame, connection, panel and grid are static and shared, so
 * `load` must undo whatever an earlier test left behind.
 */
package garvoro.ui.table;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.awt.Rectangle;
import java.awt.event.MouseEvent;
import java.io.File;
import java.nio.charset.Charset;
import java.nio.file.Files;
import java.sql.ResultSet;
import java.sql.Statement;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.Callable;

import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JTextField;
import javax.swing.table.JTableHeader;

import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;

import garvoro.TestSupport;
import garvoro.cmd.sql.ConnectionObject;
import garvoro.cmd.utils.SQLStringUtils;
import garvoro.cmd.utils.SQLUtils;
import garvoro.ui.dialog.AccessoryForFileChooser;
import garvoro.ui.dialog.AdvancedSearchDialog;
import garvoro.ui.dialog.ColSetJDialog;
import garvoro.ui.frame.MainJFrame;
import garvoro.ui.panel.SortableTablePanel;

/**
 * The data tab on a table of 250 rows (id 1..250, name rNNN, tinyint n = id % 7), and the tables tab.
 */
public class TableDataTableTest {

	/**
	 * These are set once in `start` and shared by every test, so per-test state is reset in `load`
	 * and not here.
	 */
	private static MainJFrame frame;
	private static ConnectionObject conn;
	private static SortableTablePanel panel;
	private static TableDataTable table;

	@BeforeClass
	public static void start() throws Exception {
		frame = TestSupport.startFrame();
		conn = TestSupport.connection();
		// Dropping first keeps `create database` from failing when an earlier run left the
		// database behind.
		TestSupport.sql("drop database if exists htables", "create database htables");
		SQLUtils.changeDb(conn, "htables");
		frame.getTreePanel().getTreeModel().setCurrentConnection(conn, "htables", "t");
		panel = frame.getTabPanel().getTabDataPane();
		table = panel.getContent();
	}

	@AfterClass
	public static void stop() throws Exception {
		// The frame is disposed on the event thread before the connection is closed and the
		// database dropped.
		edt(() -> {
			frame.dispose();
			return null;
		});
		conn.disconnect(true);
		TestSupport.sql("drop database if exists htables");
	}

	@Before
	public void load() throws Exception {
		StringBuilder values = new StringBuilder();
		for (int i = 1; i <= 250; i++) {
			// Each row is id, a zero-padded name and id mod 7, e.g. i=7 gives "(7,'r007',0)", with
			// a comma before every tuple but the first.
			values.append(i == 1 ? "" : ",").append(String.format("(%d,'r%03d',%d)", i, i, i % 7));
		}
		TestSupport.sql("drop table if exists htables.t", "create table htables.t (id int primary key, name varchar(20), n tinyint)",
				"insert into htables.t values " + values);
		edt(() -> {
			// Clearing the table name and moving back to offset 0 undoes state an earlier test may
			// leave, such as the null name set in the paging test or a later page.
			table.getTableModel().setTableName(null);
			panel.setFromLimit(0);
			frame.refreshTabDataPane(conn);
			return null;
		});
	}

	private static <T> T edt(Callable<T> call) throws Exception {
		return TestSupport.onEdt(call);
	}

	private static String query(String sql) throws Exception {
		try (Statement st = conn.getConnection().createStatement(); ResultSet rs = st.executeQuery(sql)) {
			// The first column of the first row is returned, or null when the query yields no
			// rows.
			return rs.next() ? rs.getString(1) : null;
		}
	}

	private static Object cell(int row, String column) throws Exception {
		// The column index is looked up among the visible names, so it follows columns hidden by
		// the column dialog.
		return edt(() -> table.getValueAt(row, table.getColNames().indexOf(column)).toString());
	}

	@Test
	public void pagesThroughTheTableWithTheLimit() throws Exception {
		// The page size is 200, as in the "limit 0, 200" SQL below, so page one holds ids 1..200
		// and the next page the remaining 50.
		assertEquals(200, (int) edt(table::getRowCount));
		edt(() -> {
			panel.next();
			return null;
		});
		assertEquals(50, (int) edt(table::getRowCount));
		assertEquals("201", cell(0, "id"));
		edt(() -> {
			panel.last();
			return null;
		});
		// The last page is a full 200-row window ending at id 250, so it starts at 250 - 200 + 1 =
		// 51.
		assertEquals(200, (int) edt(table::getRowCount));
		assertEquals("51", cell(0, "id"));
		edt(() -> {
			panel.first();
			return null;
		});
		assertEquals("1", cell(0, "id"));
		assertEquals(200, (int) edt(table::getRowCount));
		// with no table chosen yet, refresh and paging have nothing to load
		edt(() -> {
			table.getTableModel().setTableName(null);
			panel.refresh();
			panel.next();
			return null;
		});
		assertEquals(0, (int) edt(table::getRowCount));
	}

	private void clickHeader(String column) throws Exception {
		edt(() -> {
			JTableHeader header = table.getTableHeader();
			Rectangle r = header.getHeaderRect(table.getColNames().indexOf(column));
			// The click lands 2 pixels inside the column's header rectangle, so it hits that
			// column and not its neighbour.
			header.dispatchEvent(new MouseEvent(header, MouseEvent.MOUSE_CLICKED, 0, 0, r.x + 2, r.y + 2, 1, false));
			return null;
		});
	}

	@Test
	public void sortsByHeaderClicksInClickOrder() throws Exception {
		clickHeader("n");
		clickHeader("name");
		String sql = edt(() -> SQLStringUtils.builtSelectSql(table.getTableModel().getStatement()));
		// Each header's first click sorts descending, and sort keys stay in click order.
		assertEquals("select * from `t` order by `n` desc, `name` desc limit 0, 200", sql);
		assertEquals(query("select id from t order by n desc, name desc limit 1"), cell(0, "id"));
		// A second click on n turns it ascending in place; a third removes it, leaving only name.
		clickHeader("n");
		assertEquals(query("select id from t order by n asc, name desc limit 1"), cell(0, "id"));
		clickHeader("n");
		assertEquals(query("select id from t order by name desc limit 1"), cell(0, "id"));
	}

	@Test
	public void hiddenColumnStaysHiddenAfterRefreshWhenKept() throws Exception {
		edt(() -> {
			ColSetJDialog dialog = new ColSetJDialog(frame, table);
			// The second checkbox stands for the name column, so unchecking it hides name.
			TestSupport.find(dialog.getContentPane(), JCheckBox.class).get(1).setSelected(false);
			TestSupport.findButton(dialog.getContentPane(), "OK").doClick();
			return null;
		});
		assertEquals(Arrays.asList("id", "n"), edt(table::getColNames));
		// With the third argument true the hidden column stays hidden; with false all three come
		// back.
		edt(() -> panel.refreshData(conn, null, true, false));
		assertEquals(Arrays.asList("id", "n"), edt(table::getColNames));
		edt(() -> panel.refreshData(conn, null, false, false));
		assertEquals(Arrays.asList("id", "name", "n"), edt(table::getColNames));
	}

	private void search(String... conditions) throws Exception {
		edt(() -> {
			AdvancedSearchDialog dialog = new AdvancedSearchDialog(frame, panel);
			List<JTextField> fields = TestSupport.find(dialog.getContentPane(), JTextField.class);
			for (int i = 0; i < conditions.length; i++) {
				fields.get(i).setText(conditions[i]);
			}
			TestSupport.findButton(dialog.getContentPane(), "Search").doClick();
			// A search must only filter rows, never change the table's columns.
			assertFalse(dialog.tableColumnsChanged());
			return null;
		});
	}

	@Test
	public void advancedSearchNarrowsTheRows() throws Exception {
		// Fields follow column order, so this asks for id <= 10 and n = 3, which matches ids 3 and
		// 10 (10 mod 7 = 3).
		search("<= 10", "", "= 3");
		assertEquals(2, (int) edt(table::getRowCount));
		assertEquals("10", cell(1, "id"));
		edt(() -> {
			panel.refresh();
			return null;
		});
		assertEquals(2, (int) edt(table::getRowCount));
		// Running the search with every field empty drops the filter, bringing back the full first
		// page.
		search();
		assertEquals(200, (int) edt(table::getRowCount));
	}

	@Test
	public void searchStartsOnTheFirstPageAndARejectedOneKeepsThePrevious() throws Exception {
		edt(() -> {
			panel.last();
			return null;
		});
		// Although the last page was showing, the search restarts at offset 0, so the first match
		// is 41.
		search("> 40");
		assertEquals("41", cell(0, "id"));
		edt(() -> {
			panel.next();
			return null;
		});
		// The OK click is armed before the malformed "is nul" search, so the message it raises
		// does not stall the test.
		TestSupport.clickWhenShown("OK");
		search("", "", "is nul");
		// The rejected search leaves the earlier condition in place, and the refresh keeps the
		// second page: 210 matches minus 200 leaves ids 241..250.
		assertEquals("`id` > 40", edt(() -> table.getTableModel().getStatement().getSqlString()));
		edt(() -> {
			panel.refresh();
			return null;
		});
		assertEquals(10, (int) edt(table::getRowCount));
		assertEquals("241", cell(0, "id"));
	}

	@Test
	public void insertsUpdatesDeletesAndRollsBack() throws Exception {
		edt(() -> {
			panel.insert();
			// The new row is appended last; only id and name are set, so n stays null, and the
			// quote in "it's" must reach the database intact.
			int row = table.getRowCount() - 1;
			table.setValueAt("1000", row, 0);
			table.setValueAt("it's", row, 1);
			panel.commit();
			return null;
		});
		assertEquals("it's", query("select name from t where id = 1000 and n is null"));

		edt(() -> {
			// Row 2 holds id 3; row 3, id 4, is edited and then rolled back, so both the database
			// and the grid must still show r004.
			table.setRowSelectionInterval(2, 2);
			panel.update();
			table.setValueAt("upd", 2, 1);
			panel.commit();
			table.setRowSelectionInterval(3, 3);
			panel.update();
			table.setValueAt("gone", 3, 1);
			panel.rollback();
			return null;
		});
		assertEquals("upd", query("select name from t where id = 3"));
		assertTrue(frame.getLogPanel().getStatsView().getText().contains("rows: 1 update `t` set `name` = ? where `id` = ?"));
		assertEquals("r004", query("select name from t where id = 4"));
		assertEquals("r004", cell(3, "name"));
		assertFalse(edt(table::insertingOrUpdating));

		// The OK click is armed for the dialog the delete raises.
		TestSupport.clickWhenShown("OK");
		edt(() -> {
			table.setRowSelectionInterval(0, 1);
			panel.delete();
			return null;
		});
		assertEquals("0", query("select count(*) from t where id in (1, 2)"));
		assertEquals("249", query("select count(*) from t"));
		// Once ids 1 and 2 are deleted, id 3 is the first row.
		assertEquals("3", cell(0, "id"));
	}

	@Test
	public void exportsTheRowsAsDelimitedText() throws Exception {
		// In ISO-8859-1, é takes one byte, so the file length equals the expected string's length;
		// the null n of id 3 must come out empty.
		TestSupport.sql("update htables.t set name = 'é\"q' where id = 2", "update htables.t set n = null where id = 3");
		search("<= 3");
		File file = File.createTempFile("htables", ".txt");
		edt(() -> {
			AccessoryForFileChooser acc = new AccessoryForFileChooser();
			List<JComboBox> combos = TestSupport.find(acc, JComboBox.class);
			combos.get(0).setSelectedItem("TAB");
			combos.get(1).setSelectedItem("\"");
			combos.get(2).setSelectedItem("ISO-8859-1");
			panel.writeTableContentDelimToFile(file, acc.getSelectedDelimForFields(), acc.getSelectedDelimForStringFields(),
					acc.withColumnNames(), acc.getSelectedEncoding());
			return null;
		});
		// Only name is quoted and its inner quote is doubled; the header line ends with a tab, and
		// the last row has no newline.
		String expected = "id\tname\tn\t\n1\t\"r001\"\t1\n2\t\"é\"\"q\"\t2\n3\t\"r003\"\t";
		assertEquals(expected, new String(Files.readAllBytes(file.toPath()), Charset.forName("ISO-8859-1")));
		assertEquals(expected.length(), file.length());
		// a No to replacing the chosen file writes nothing and reports no save
		TestSupport.choose(file);
		TestSupport.clickWhenShown("No");
		edt(() -> {
			frame.saveResultsFromTable();
			return null;
		});
		// After the No, the file keeps its earlier contents.
		assertEquals(expected, new String(Files.readAllBytes(file.toPath()), Charset.forName("ISO-8859-1")));
		assertFalse(edt(() -> frame.getLogPanel().getEventsView().getText()).contains("Data saved."));
		file.delete();
	}
}
