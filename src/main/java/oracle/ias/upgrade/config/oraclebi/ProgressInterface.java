package oracle.ias.upgrade.config.oraclebi;

/** A interface for writing progress to the UI */
public interface ProgressInterface
{
    /**  Update status label and redisplay on screen.*/
    public void setCurrentStatusLabelAlreadyTranslated(String name);

    /**  Update status label and redisplay on screen.*/
    public void setCurrentStatusLabel(TranslateString name);

    /**  Display the upgrading status and redisplay on screen.*/
    public void statusUpgrading();

    /**  Increment current count and redisplay on screen. */
    public void incCurrentCount();

    /**  Display the upgraded status and redisplay on screen.*/
    public void statusUpgraded();

    /**  Display the valid status and redisplay on screen.*/
    public void statusValid();

    /** get the current count of UI progress.*/
    public int getCurrentCount();

    /** Set the current count. */
    public void setCurrentCount(int pos);

    /** Get the Total Count value which is the maximum count the progress should reach */
    public int getTotalCount();
}
