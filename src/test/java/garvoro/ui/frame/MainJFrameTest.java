/*
 * Starts the main window through the shared test support and checks its initial layout and the
 * prompt shown when no connection is configured. It also saves and restores the window layout and
 * runs a task that is cancelled from the task list. configs/layout.properties is shared between
 * tests: teardown deletes it after every test, and the size test deletes it first too. Frames are
 * disposed on the event thread.
 */
package garvoro.ui.frame;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import java.awt.Dimension;
import java.awt.Robot;
import java.awt.Toolkit;
import java.io.File;
import java.util.Properties;

import javax.swing.AbstractButton;
import javax.swing.JMenu;
import javax.swing.JTabbedPane;

import org.junit.After;
import org.junit.Test;

import garvoro.TestSupport;
import garvoro.cmd.fileutils.FileUtils;
import garvoro.ui.panel.ProcessItemPanel;
import garvoro.ui.panel.Task;
import garvoro.ui.sqlarea.SqlConsolePanel;

public class MainJFrameTest {

	private MainJFrame frame;

	@After
	public void tearDown() throws Exception {
		new File("configs/layout.properties").delete();
		if (frame != null) {
			TestSupport.onEdt(() -> {
				frame.dispose();
				return null;
			});
		}
	}

	@Test
	public void startShowsTheWindowAtNinetyEightPercentOfTheScreen() throws Exception {
		// With no saved layout, the window gets its default size.
		new File("configs/layout.properties").delete();
		frame = TestSupport.startFrame();
		assertTrue(frame.isShowing());
		assertTrue(frame.getTitle().startsWith("GarvoRo "));
		assertEquals(4, TestSupport.find(frame.getTabPanel(), JTabbedPane.class).get(0).getTabCount());
		assertTrue(frame.getLogPanel().isShowing());
		JMenu file = frame.getJMenuBar().getMenu(0);
		assertEquals("File", file.getText());
		assertNotNull(TestSupport.findButton(frame.getContentPane(), "Connections"));
		Dimension screen = Toolkit.getDefaultToolkit().getScreenSize();
		// A delta of 1 allows for rounding; for example, a 1920-pixel screen gives 1881.6, which
		// rounds to 1882, so a 1881-wide frame still passes.
		assertEquals(Math.round(screen.width * 0.98), frame.getWidth(), 1);
		assertEquals(Math.round(screen.height * 0.98), frame.getHeight(), 1);
	}

	@Test
	public void startWithoutConnectionsOffersToCreateOne() throws Exception {
		TestSupport.configureConnections();
		// The No answer is registered before launch so it is ready when the prompt appears.
		TestSupport.clickWhenShown("No");
		frame = TestSupport.launch();
		assertTrue(TestSupport.lastMessage.contains("no connections currently configured"));
	}

	@Test
	public void savedLayoutIsRestoredAtTheNextStart() throws Exception {
		frame = TestSupport.startFrame();
		TestSupport.onEdt(() -> {
			frame.setSize(700, 500);
			frame.setLocation(30, 40);
			frame.validate();
			return null;
		});
		// The X server reports each resize and move back on the toolkit thread, and the one from
		// setSize still holds the old position; the layout is saved once the window has settled.
		new Robot().waitForIdle();
		TestSupport.onEdt(() -> {
			frame.saveLayout();
			return null;
		});
		Properties saved = FileUtils.loadPopertiesFromFile("configs/layout.properties", true);
		// The width is stored as text, 700 for the size set above.
		assertEquals("700", saved.getProperty("layout.appWindow.width"));
		assertTrue(frame.getLogPanel().getEventsView().getText().contains("Layout saved"));
		TestSupport.onEdt(() -> {
			frame.dispose();
			return null;
		});
		// A new frame reads the same file, so size and location must come back exactly.
		frame = TestSupport.startFrame();
		assertEquals(new Dimension(700, 500), frame.getSize());
		assertEquals(30, frame.getLocation().x);
		assertEquals(40, frame.getLocation().y);
		SqlConsolePanel console = TestSupport.find(frame.getContentPane(), SqlConsolePanel.class).get(0);
		// The console height is restored as its preferred height and compared as text with the
		// saved value.
		assertEquals(saved.getProperty("layout.sqlWindow.height"), String.valueOf(console.getPreferredSize().height));
	}

	@Test
	public void startedTaskShowsInTheTasksViewAndCancelStopsIt() throws Exception {
		frame = TestSupport.startFrame();
		Task<Void> task = new Task<Void>() {
			{
				setName("Counting");
			}

			@Override
			public Void executeInBackground() throws Exception {
				// The loop takes about ten seconds in 100 ms steps, so it is still running when
				// cancelled. Progress is 0 for the first step and 1 after the first sleep, which
				// the wait below relies on.
				for (int i = 0; i < 100; i++) {
					setProgress(i);
					Thread.sleep(100);
				}
				return null;
			}

			@Override
			public void processResult(Void result) {
			}

			@Override
			public void afterTaskCancelation() {
			}
		};
		TestSupport.onEdt(() -> {
			frame.addTaskPanelAndStart(task);
			return null;
		});
		// The first row in the process view is taken to be this task's.
		ProcessItemPanel row = TestSupport.find(frame.getLogPanel().getProcessView(), ProcessItemPanel.class).get(0);
		TestSupport.waitFor(() -> TestSupport.find(row, javax.swing.JProgressBar.class).get(0).getValue() > 0);
		assertTrue(TestSupport.find(row, javax.swing.JTextField.class).get(0).getText().contains("Counting"));
		AbstractButton cancel = TestSupport.findButton(row, "Cancel");
		TestSupport.onEdt(() -> {
			cancel.doClick();
			return null;
		});
		TestSupport.waitFor(task::isDone);
		// Cancel must end the task as cancelled, not let it finish.
		assertTrue(task.isCancelled());
	}
}
