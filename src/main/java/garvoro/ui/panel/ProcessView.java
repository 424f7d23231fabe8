/*
 * Stacks one ProcessItemPanel row per task vertically and keeps a list of those rows.
 * addTaskPanelAndStart routes the task's property events to its row, adds the row, drops rows
 * already marked finished, and only then starts the task. The panel font comes from the log font
 * size in the application settings; resetFontSize reapplies it and passes it on to every row.
 */
package garvoro.ui.panel;

import java.awt.Font;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.util.ArrayList;
import java.util.List;

import javax.swing.BoxLayout;
import javax.swing.JPanel;

import garvoro.ui.frame.MainJFrame;

public class ProcessView extends JPanel {
	private MainJFrame mainJFrame = null;
	/**
	 * Kept in step with the child components: rows are added to both in addTaskPanelAndStart and
	 * removed from both in removeTask.
	 */
	private List<ProcessItemPanel> itemPanels = null;
	
	public ProcessView (MainJFrame mainJFrame){
		super();
		this.setLayout(new BoxLayout(this, BoxLayout.Y_AXIS));
		this.setFont(new Font("monospaced", Font.PLAIN, mainJFrame.getApplicationSettings().getLogFontSize()));
		this.mainJFrame = mainJFrame;
		this.itemPanels = new ArrayList<>();
	}
	
	public final void addTaskPanelAndStart(final Task task){
		final ProcessItemPanel processItemPanel = new ProcessItemPanel(this, task);
		// Attached before startTask, so no event from the task is missed. Events are matched by
		// property name and any other name is ignored; TASK_TIME ignores the event value and reads
		// task.getTime() instead.
		task.addPropertyChangeListener(new PropertyChangeListener() {
			@Override
			public void propertyChange(PropertyChangeEvent evt) {
				if (Task.TASK_PRORESS.equals(evt.getPropertyName())) {
					processItemPanel.setProgress((Integer) evt.getNewValue());
				} else if(Task.TASK_DESCRIPTION.equals(evt.getPropertyName())) {
					processItemPanel.setTaskDescription((String) evt.getNewValue());
				} else if(Task.TASK_CANCELED.equals(evt.getPropertyName())) {
					processItemPanel.setCanceled();
				} else if(Task.TASK_TIME.equals(evt.getPropertyName())) {
					processItemPanel.udpateTime(task.getTime());
				} else if(Task.TASK_EXCEPTION.equals(evt.getPropertyName())) {
					processItemPanel.exceptionThrown((Throwable) evt.getNewValue());
				} else if(Task.TASK_DONE.equals(evt.getPropertyName())) {
					processItemPanel.setDone();
				}
			}
		});
		this.add(processItemPanel);
		this.itemPanels.add(processItemPanel);
		// Rows already marked for removal are taken off the layout and the list only when another
		// task is added. The new row is not marked yet, so it stays.
		this.clearFinishedOrCanceled();
		this.revalidate();
		// Started last, after the listener is attached and the row is laid out.
		processItemPanel.startTask();
	}

	/**
	 * Clear the finished or canceled panels!
	 */
	private void clearFinishedOrCanceled() {
	    // Iterates over a copy because removeTask removes from itemPanels; changing the list while
	    // looping over it directly would throw ConcurrentModificationException.
	    for(ProcessItemPanel processPanelItem : new ArrayList<>(this.itemPanels)){
	    	if(processPanelItem.shouldBeRemoved()){
	    		this.removeTask(processPanelItem);
	    	}
	    }
    }

	/**
	 * Remove task
	 */
	public final void removeTask(ProcessItemPanel processItemPanel) {
		this.remove(processItemPanel);
		this.itemPanels.remove(processItemPanel);
		this.revalidate();
		// Repaint clears the area the removed row leaves behind; revalidate alone only lays out
		// the remaining rows again.
		this.repaint();
    }
	
	public final void resetFontSize(){
		int currFontSize = this.getFont().getSize();
		int newFontSize = this.mainJFrame.getApplicationSettings().getLogFontSize();
		// Rebuilds the font only when the size changed, keeping its family, but always pushes the
		// current font to every row.
		if(currFontSize != newFontSize){
			this.setFont(new Font(this.getFont().getFamily(),Font.PLAIN, newFontSize));
		}
		for(ProcessItemPanel pItem : this.itemPanels){
			pItem.resetFontSize();
		}
	} 
}
