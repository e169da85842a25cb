/*
 * Shared base for upgrade steps that keeps a logger plus running warning and error counts, and
 * turns them into start and finish notifications. Subclasses add to the counts as they go and call
 * printUpgradeStatistics at the end. That call reports the warning total on success, or a one-word
 * failure otherwise.
 */
package oracle.ias.upgrade.config.oraclebi;

import oracle.ias.upgrade.config.ConfigUpgradeItem;

/**
 * A base class for most of our upgrade step implementations.
 */
abstract class ConfigUpgradeImpl extends ConfigUpgradeItem implements UpgradeItem
{
  /**
   * Fixes the serialization identifier of this class.
   */
  private static final long         serialVersionUID = 3595595338096114805L;
  private final BIUpgradeLogger     _logger;
  private int                       _warningcount = 0;
  private int                       _errorcount = 0;

  public ConfigUpgradeImpl(BIUpgradeLogger logger, String conffile)
  {
    super("", conffile);

    _logger = logger;
  }

  /**.
   * Print Upgrade statistics.
   *
   * @param bSuccessfull pass or fail.
   */
  final void printUpgradeStatistics(boolean bSuccessfull)
  {
    // On success the message carries the component short name and the warning count, e.g. two
    // addWarnings(1) calls give 2. The failure message does not include the count.
    if (bSuccessfull)
    {
      TranslateString ts = new TranslateString(TranslateString.TwoParam.BIFNDN_NOTIFICATION_ITEM_UPGRADE_COMPLETE,
                                               this.getComponentShortName(), Integer.toString(this.getWarningCount()));
      this.getLogger().notification(ts);
    }
    else
    {
      this.displayUpgradeSimplePassedOrFailed(false);
    }

  }

  @Override
  public final int getWarningCount()
  {
    return _warningcount;
  }

  public final void addWarnings(int count)
  {
    // Adds to the running total and traces it, e.g. adding 3 then 2 gives a total of 5.
    _warningcount += count;
    _logger.trace(""+getClass().getSimpleName()+" adding "+count+" warning(s). Total is now: "+_warningcount);
  }
  
  public final void resetWarningCount() 
  {
    _logger.trace(""+getClass().getSimpleName()+ " resetting warning count to 0");
    // Clears only the warnings; the error count is kept.
    _warningcount = 0;
  }

  public final int getErrorCount()
  {
    return _errorcount;
  }

  public final void addErrors(int count)
  {
    // Unlike warnings, errors are added without a trace line.
    _errorcount += count;
  }

  /**.
   * A function which logs a notification item that this upgrade item is starting.
   *
   */
  @Override
  final public void logStartUpgradeItem()
  {
    getLogger().notification(new TranslateString(TranslateString.OneParam.BIFNDN_NOTIFICATION_STARTED_CONFIGURATION_UPGRADE, getComponentShortName()));
  }


  /**
   * @return the logger to use.
   */
  final protected BIUpgradeLogger getLogger()
  {
    return _logger;
  }

  /**
   * Display 'success' or 'failed' as a single word.
   * 
   * @param successfull pass or fail.
   */
  final protected void displayUpgradeSimplePassedOrFailed(boolean successfull)
  {
    // Success is logged as a notification and failure as a warning, each naming the component.
    TranslateString.OneParam msgID = successfull ? TranslateString.OneParam.BIFNDN_NOTIFICATION_UPGRADE_COMPONENT_SUCCESS :
                                                   TranslateString.OneParam.BIFNDN_WARNING_UPGRADE_COMPONENT_FAILED;

    TranslateString msg = new TranslateString(msgID, getComponentShortName());
    if (successfull) getLogger().notification(msg);
    else getLogger().warning(msg);

  }

}
