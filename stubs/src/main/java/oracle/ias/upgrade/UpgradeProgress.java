// Stand-in for the host's progress display: it prints each status label with the current count
// and the total.
package oracle.ias.upgrade;

public class UpgradeProgress
{
    private final int _totalCount;
    private int _currentCount = 0;

    public UpgradeProgress(int totalCount)
    {
        _totalCount = totalCount;
    }

    public void setCurrentStatusLabel(String label)
    {
        System.out.println("[" + _currentCount + "/" + _totalCount + "] " + label);
    }

    public void incCurrentCount() { _currentCount++; }
    public void setCurrentCount(int count) { _currentCount = count; }
    public int getCurrentCount() { return _currentCount; }
    public int getTotalCount() { return _totalCount; }
    public void statusUpgrading() { setCurrentStatusLabel("Upgrading"); }
    public void statusUpgraded() { setCurrentStatusLabel("Upgraded"); }
    public void statusValid() { setCurrentStatusLabel("Valid"); }
}
