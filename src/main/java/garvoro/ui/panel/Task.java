/*
 * Base for background jobs built on SwingWorker, with the work supplied through the hooks
 * executeInBackground, processResult and afterTaskCancelation. doInBackground records the start
 * time, marks success only if the work returns, and turns any exception into a TASK_EXCEPTION
 * property change with a null result. done, which SwingWorker runs after the work ends, calls
 * processResult only on success, then records the end time and fires TASK_TIME, progress 100 and
 * TASK_DONE in that order. Cancellation fires TASK_CANCELED and calls afterTaskCancelation, so
 * listeners tell outcomes apart by the property name they receive.
 */
package garvoro.ui.panel;

import java.sql.SQLException;
import java.util.concurrent.CancellationException;
import java.util.concurrent.ExecutionException;

import javax.swing.SwingWorker;

import garvoro.ui.exceptions.GarvoRoException;
import garvoro.utils.Util;

public abstract class Task<T> extends SwingWorker<T, Integer> implements ITask<T> {

    /**
     * Progress value set once a task succeeds.
     */
    public static final int MAX_PROGRESS = 100;
    public static final String TASK_CANCELED = "canceled";
    public static final String TASK_DONE = "done";
    public static final String TASK_PRORESS = "progress";
    public static final String TASK_DESCRIPTION = "desc";
    public static final String TASK_ACCESS_DENIED = "accessDenied";
    public static final String TASK_TIME = "time";
    public static final String TASK_EXCEPTION = "exception";
    private long startTime = 0;
    private long endTime = 0;
    /**
     * Set only after executeInBackground returns normally; done uses it to skip result handling,
     * because a failed run also returns null.
     */
    private boolean success = false;
    private String name = null;

    protected final T doInBackground() throws GarvoRoException, SQLException {
        try {
            startTime = System.currentTimeMillis();
            T result = executeInBackground();
            success = true;
            return result;
        } catch (Exception ex) {
            processException(ex);
        } finally {
            // A garbage collection is requested after every run, whether it succeeded or failed.
            System.gc();
        }
        return null;
    }

    protected void processException(Exception ex) {
        firePropertyChange(TASK_EXCEPTION, null, ex);
    }

    protected final void done() {
        try {
            // get rethrows a cancellation as CancellationException, which the catch blocks below
            // turn into a TASK_CANCELED event.
            T result = get();
            if (success) {
                processResult(result);
                endTime = System.currentTimeMillis();
                firePropertyChange(TASK_TIME, null, null);
                setProgress(MAX_PROGRESS);
                firePropertyChange(TASK_DONE, null, null);
            }
        } catch (CancellationException ex) {
            firePropertyChange(TASK_CANCELED, null, null);
            afterTaskCancelation();
        } catch (InterruptedException ex) {
            afterTaskCancelation();
        } catch (ExecutionException ex) {
            firePropertyChange(TASK_EXCEPTION, null, ex);
        } catch (Exception ex) {
            firePropertyChange(TASK_EXCEPTION, null, ex);
        }
    }

    public final String getName() {
        return name;
    }

    public final void setName(String name) {
        this.name = name;
    }

    /**
     * Elapsed time between start and end, wrapped in brackets; endTime is set only in done after a
     * successful run.
     */
    public String getTime() {
        StringBuffer sb = new StringBuffer();
        sb.append("[").append(Util.convertFromMilis(endTime - startTime)).append("]");
        return sb.toString();
    }
}
