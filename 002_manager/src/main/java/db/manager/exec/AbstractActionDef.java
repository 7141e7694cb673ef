package db.manager.exec;

/**
 * Base action def.
 *
 */
public class AbstractActionDef {

    /**
     * Action is OK.
     */
    public static final int ACTION_OK = 0;

    /**
     * Action is not OK.
     */
    public static final int ACTION_FAILED = 1;

    /**
     * Action status.
     */
    private int actionStatus = ACTION_OK;

    /**
     * Constructor.
     */
    public AbstractActionDef() { }

    /**
     * @return action status.
     */
    public int getActionStatus() {
        return actionStatus;
    }

    /**
     * Set the action as failed.
     */
    public void setActionFailed() {
        // One-way switch: the status starts at ACTION_OK, and nothing here sets it back once it
        // has failed.
        this.actionStatus = ACTION_FAILED;
    }
}
