/*
 * Adapts the framework's UpgradeProgress to ProgressInterface by forwarding each call unchanged to
 * the object given at construction. The only conversion is in setCurrentStatusLabel, which passes
 * on the looked-up text of a TranslateString.
 */
package oracle.ias.upgrade.config.oraclebi;

import oracle.ias.upgrade.UpgradeProgress;

public final class UAUpgradeProgress implements ProgressInterface
{
	private UpgradeProgress _progress;
	
	public UAUpgradeProgress(UpgradeProgress progress)
	{
		_progress = progress;
	}
	
	public void setCurrentStatusLabel(TranslateString statusLabel) {_progress.setCurrentStatusLabel(statusLabel.GetString());}
	/**
	 * Takes text that needs no lookup, such as messages read from the OBIPS log.
	 */
	public void setCurrentStatusLabelAlreadyTranslated(String statusLabel) {_progress.setCurrentStatusLabel(statusLabel);}
	public void incCurrentCount() {_progress.incCurrentCount();}
	public void statusUpgraded(){_progress.statusUpgraded();}
	public void statusUpgrading(){_progress.statusUpgrading();}
	public void statusValid(){_progress.statusValid();}
	public int getCurrentCount() {return _progress.getCurrentCount(); }
	public void setCurrentCount(int count) { _progress.setCurrentCount(count); }
	public int getTotalCount() { return _progress.getTotalCount(); }
}
