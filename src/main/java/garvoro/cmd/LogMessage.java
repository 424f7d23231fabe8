package garvoro.cmd;

/**
 * A message that a result carries to the log.
 */
public class LogMessage {
}
