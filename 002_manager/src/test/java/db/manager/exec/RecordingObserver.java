package db.manager.exec;

import db.manager.exec.observer.ExecutionObserver;

import java.util.ArrayList;
import java.util.List;

/**
 * Keeps the errors that a service reports.
 */
public class RecordingObserver implements ExecutionObserver {

	public final List<Exception> errors = new ArrayList<>();

	@Override
	public void reset() {
	}

	@Override
	public void start(String taskName) {
	}

	@Override
	public void addLineBreak() {
	}

	@Override
	public void addContent(String content) {
	}

	@Override
	public void addContentWithLineBreak(String content) {
	}

	@Override
	public void error(String message, Exception e) {
		this.errors.add(e);
	}

	@Override
	public void end() {
	}
}
