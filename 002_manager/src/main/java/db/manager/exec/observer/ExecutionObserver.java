package db.manager.exec.observer;

/**
 * Process observer.
 *
 */
public interface ExecutionObserver {

    /**
     * Initialize the progress.
     */
    void reset();

    /**
     * Start the process.
     *
     * @param taskName task name
     */
    void start(String taskName);

    /**
     * Add line break in observer.
     */
    void addLineBreak();

    /**
     * Add content to the the process.
     *
     * @param content content to log
     */
    void addContent(String content);

    /**
     * Add content with a line break to the observer.
     *
     * @param content content to log
     */
    void addContentWithLineBreak(String content);

    /**
     * Set the error.
     *
     * @param message message to log
     * @param e exception thrown
     */
    void error(String message, Exception e);

    /**
     * Set the end of process.
     */
    void end();
}
