package j1939;

import at.device.ParsedItem;
import at.device.ResponseDispatcher;

import java.util.ArrayList;

/**
 * Decodes J1939 frames into items, one per SPN, using the groups in PgnRegistry. This is the
 * J1939 counterpart of PidTable.decode for OBD.
 */
public class SpnTable
{
  /**
   * Returns null when the PGN is not in PgnRegistry; J1939ProtocolParser then tries the frame as
   * transport protocol (PGNs 60671 and 60415 are not in the table). For a known PGN each signal
   * is decoded from the data and those that decode to null (not available, error or out of
   * range) are left out, so the array may be empty. Items are labelled like the ones the parser
   * builds for transport protocol text: key = group label, label = signal name, kind = signal
   * description, source = unit.
   */
  public static ParsedItem[] decodeFrame(ResponseDispatcher dispatcher, byte priority, byte from, int pgn, byte[] data)
  {
    SignalGroup group = PgnRegistry.getGroup(pgn);
    if (group == null) {
      return null;
    }

    ArrayList<ParsedItem> items = new ArrayList<ParsedItem>();
    for (Signal signal : group.signals) {
      Object value = signal.decode(data);
      if (value != null) {
        items.add(new ParsedItem(dispatcher, itemId(pgn, priority, from, signal.id), value, group.group, signal.name, signal.description, signal.unit));
      }
    }
    return items.toArray(new ParsedItem[items.size()]);
  }

  /**
   * Packs source address, PGN and signal id into one item id: bits 48 to 55 hold the source
   * address, bits 32 to 47 the PGN and bits 0 to 31 the signal id (SPN), 0 for an item standing
   * for the whole group. Casting the id to int therefore gives back the SPN, which is how
   * VehicleActivity finds a signal's bit length. The priority is not part of the id: it does not
   * identify the parameter, and the same PGN from the same source keeps its id whatever priority
   * it is sent at. Example: PGN 65262 (0xFEEE), source 0x00, SPN 110 gives 0x0000FEEE0000006E.
   */
  public static long itemId(int pgn, byte priority, byte from, int signalId)
  {
    return ((long) (from & 0xFF) << 48) | ((long) (pgn & 0xFFFF) << 32) | (signalId & 0xFFFFFFFFL);
  }

  /**
   * Returns the group for the PGN from PgnRegistry, or null if it is unknown.
   */
  public static SignalGroup getGroup(int pgn)
  {
    return PgnRegistry.getGroup(pgn);
  }

  /**
   * Returns the signal with the given SPN in the PGN's group, or null if either is unknown.
   */
  public static Signal getSignal(int pgn, int spn)
  {
    SignalGroup group = PgnRegistry.getGroup(pgn);
    if (group == null) {
      return null;
    }
    for (Signal signal : group.signals) {
      if (signal.id == spn) {
        return signal;
      }
    }
    return null;
  }
}
