/*
 * Sends execution progress to the log4j logger, at info level for messages and at error level with
 * the stack trace for exceptions. start stores the action name that end and error reuse, so it
 * should be called before them; reset and line breaks do nothing.
 */
package db.manager.cmd;

import db.manager.exec.observer.ExecutionObserver;

import org.apache.log4j.Logger;

/**
 * Class of execution observer in command execution mode.
 *
 */
public class CmdExecutionObserver implements ExecutionObserver {

	/**
	 * Owned logger.
	 */
	private static final Logger LOGGER = Logger.getLogger(CmdExecutionObserver.class);

	/**
	 * Action which is observed.
	 */
	private String action;

	@Override
	public void reset() {
	}

	@Override
	public void start(String action) {

		this.action = action;
		LOGGER.info(String.format("%s start.", this.action));
	}

	@Override
	public void addLineBreak() {
	}

	@Override
	public void addContent(String content) {

		LOGGER.info(content);
	}

	@Override
	public void addContentWithLineBreak(String content) {

		LOGGER.info(content);
		// addLineBreak is empty here, so this logs exactly as addContent does.
		addLineBreak();
	}

	@Override
	public void end() {

		LOGGER.info(String.format("%s done.", this.action));
	}

	@Override
	public void error(String title, Exception e) {

		// The title argument is not logged; the message names the action stored by start.
		LOGGER.error(String.format("%s caught exception.", this.action), e);
	}

}
