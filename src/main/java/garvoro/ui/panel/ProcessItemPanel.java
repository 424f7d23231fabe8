/*
 * Shows one running task as a row: a progress bar, a cancel button, an elapsed-time label and a
 * read-only description field, laid out left to right. The task's property events, routed by
 * ProcessView, drive the row through setProgress, setTaskDescription, udpateTime, setCanceled,
 * setDone and exceptionThrown. Cancelling, reaching Task.MAX_PROGRESS or an exception sets
 * shouldBeRemoved, which ProcessView checks when it prunes rows. The constructor must create the
 * description field before resetFontSize runs, because that field is built lazily.
 */
package garvoro.ui.panel;

import java.awt.FlowLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JProgressBar;
import javax.swing.JTextField;

import garvoro.utils.Msg;
import garvoro.utils.StringUtil;
import garvoro.utils.UiUtils;

public class ProcessItemPanel extends JPanel {
	private ProcessView parentPanel = null;
	private Task task = null;
	private JTextField taskDescription = null;
	private JLabel taskTime = null;
	private JProgressBar taskProgress = null;
	private JButton cancelBtn = null;
	/**
	 * Set by cancelTask, by setProgress at Task.MAX_PROGRESS and by exceptionThrown, and never
	 * reset, so a marked row stays marked until ProcessView removes it.
	 */
	private boolean shouldBeRemoved = false;
	
	public ProcessItemPanel(ProcessView parentPanel, Task task) {
		super(new FlowLayout(FlowLayout.LEFT));
		this.parentPanel = parentPanel;
		this.task = task;
		//prepare progress bar
		this.taskProgress = new JProgressBar();
		this.taskProgress.setValue(0);
		// The bar animates with no value until the first progress event, which switches it to
		// determinate in setProgress.
		this.taskProgress.setIndeterminate(true);
		this.add(this.taskProgress);
		//prepare cancel button
		this.cancelBtn = new JButton(UiUtils.localize("a.button.cancel"));
		this.cancelBtn.addActionListener(new ActionListener() {
			@Override
            public void actionPerformed(ActionEvent e) {
				cancelTask();
            }
		});
		this.add(this.cancelBtn);
		//prepare time
		this.taskTime = new JLabel();
		this.add(this.taskTime);
		//prepare text field for description
		this.updateTaskDescription(this.task.getName(), this.task.getName(), false);
		// Must follow the description setup, since resetFontSize sets the font on taskDescription,
		// which is null until then.
		resetFontSize();
	}
	
	public final void resetFontSize() {
		// The three text components take ProcessView's font, which comes from the log font size
		// setting; the progress bar keeps its own font.
		this.cancelBtn.setFont(this.parentPanel.getFont());
		this.taskDescription.setFont(this.parentPanel.getFont());
		this.taskTime.setFont(this.parentPanel.getFont());
	}
	
	protected final void startTask(){
		this.task.execute();
	}
	
	protected final void cancelTask(){
		// The true argument asks for the running work to be interrupted; the description text is
		// left alone here and changes only when a TASK_CANCELED event reaches setCanceled.
		this.task.cancel(true);
		this.shouldBeRemoved = true;
		this.cancelBtn.setEnabled(false);
		this.taskProgress.setIndeterminate(false);
		this.taskProgress.setValue(0);
	}
	
	public final void setProgress(Integer progress){
		if(this.taskProgress.isIndeterminate()){
			this.taskProgress.setIndeterminate(false);
		}
		this.taskProgress.setValue(progress);
		// The values are compared as boxed Integers, so only a value exactly equal to
		// Task.MAX_PROGRESS disables cancel and marks the row for removal.
		if(Integer.valueOf(Task.MAX_PROGRESS).equals(progress)){
			this.disableCancelButton(true);
			this.shouldBeRemoved = true;
		}
	}
	
	public final void disableCancelButton(boolean disable){
		this.cancelBtn.setEnabled(!disable);
	}
	
	public final void setTaskDescription(String taskDesc){
		// A null original text leaves any tooltip already set in place, so a short progress
		// message does not clear the tooltip of a long task name.
		this.updateTaskDescription(taskDesc, null, false);
	}
	
	public final boolean shouldBeRemoved(){
		return this.shouldBeRemoved;
	}

	public final void setCanceled() {
		// The message is built from the text shown at that moment, and ensureTooltip forces the
		// tooltip even when the result is 40 characters or fewer.
		String msg = Msg.getMessage("#. Task was canceled.", this.taskDescription.getText());
		this.updateTaskDescription(msg, msg, true);
	}
	
	public final void setDone(){
		String msg = Msg.getMessage("#. Done.", this.taskDescription.getText());
		this.updateTaskDescription(msg, msg, true);
	}

	public void udpateTime(String time) {
		this.taskTime.setText(time);
	}

	/**
	 * Task threw exception
	 */
	public void exceptionThrown(Throwable e) {
		this.shouldBeRemoved = true;
		this.cancelBtn.setEnabled(false);
		this.taskProgress.setIndeterminate(false);
		this.taskProgress.setValue(0);
		// Uses the cause's message when there is a cause with a message, otherwise the exception's
		// own message; if that is null too, the field is emptied and no tooltip is set.
		String errTxt = (e.getCause() != null && e.getCause().getMessage() != null)? e.getCause().getMessage() : e.getMessage();
		this.updateTaskDescription(errTxt, errTxt, true);
	}
	
	/*********************************************************************/
	/****************************** PRIVATES *****************************/
	/*********************************************************************/
	
	private void updateTaskDescription(String mess, String origMess, boolean ensureTooltip){
		// The first call, which comes from the constructor, creates and adds the field; later
		// calls only change its text.
		if(this.taskDescription == null){
			this.taskDescription = new JTextField();
			this.taskDescription.setOpaque(false);
			this.taskDescription.setEditable(false);
			this.taskDescription.setBorder(null);
			this.taskDescription.setAutoscrolls(true);
			this.add(this.taskDescription);
		}
		this.taskDescription.setText(mess);
		// Tooltip rule, traced: a 55-character origMess gets a tooltip, a 30-character one gets
		// one only when ensureTooltip is true, and a null one never does. The tooltip is never
		// cleared.
		if(origMess != null && (origMess.length() > 40 || ensureTooltip)){
			this.taskDescription.setToolTipText(StringUtil.breakToLines(origMess));
		}
		// New text can change the field's preferred width, so the flow layout has to be redone.
		this.revalidate();
	}
}
