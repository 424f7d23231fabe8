/*
 * Runs a version check off the event thread and writes its outcome to the main window's events
 * log. executeInBackground hands frame.getVersion() to CheckGarvoRoVersion and returns that
 * check's result. processResult then turns each ResultMessage into text through Msg, using the
 * message's id and parameters, and logs it. Cancelling does nothing.
 */
package garvoro.cmd.task;

import garvoro.cmd.net.CheckGarvoRoVersion;
import garvoro.cmd.sql.dom.IResult;
import garvoro.cmd.sql.dom.ResultMessage;
import garvoro.ui.frame.MainJFrame;
import garvoro.ui.panel.Task;
import garvoro.utils.Msg;

/**
 * Compares the running version with the published one and writes the outcome to the events log.
 */
public class CheckForUpdateTask extends Task<IResult<String>> {

    private final MainJFrame frame;

    public CheckForUpdateTask(MainJFrame frame) {
        this.frame = frame;
        setName("Check for update");
    }

    @Override
    public IResult<String> executeInBackground() throws Exception {
        return new CheckGarvoRoVersion(frame.getVersion()).execute();
    }

    @Override
    public void processResult(IResult<String> result) {
        for (ResultMessage msg : result.getMessages()) {
            frame.logMessage(Msg.getMessage(msg.getMsgId(), msg.getParams()));
        }
    }

    @Override
    public void afterTaskCancelation() {
    }
}
