/*
 * Holds the Signal definitions sharing one id, with group and name texts used to label grouped
 * items.
 */
package j1939;

import java.util.List;

public class SignalGroup
{
  public int id;
  public String group;
  public String name;
  public boolean grouped;
  public List<Signal> signals;

  public SignalGroup(int id, String group, String name, boolean grouped, List<Signal> signals)
  {
    this.id = id;
    this.group = group;
    this.name = name;
    this.grouped = grouped;
    this.signals = signals;
  }
}
