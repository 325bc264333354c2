package j1939;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;
import java.util.TreeMap;

/**
 * Static table of the J1939 parameter groups the parsers know, keyed by PGN. Each group is a
 * SignalGroup holding its Signals (SPNs); SpnTable decodes frames against it and VehicleBridge
 * lists it for the page.
 * <p>
 * SignalGroup fields are filled as: id = PGN, group = parameter group label, name = acronym,
 * grouped = the PGN is sent only on request (it is not broadcast), so the page may schedule it.
 * <p>
 * Signal positions are 0-based: startByte 0 is J1939 byte 1, and startBit 0 is bit 1 (the least
 * significant bit) of that byte. Signal.decode drops values outside [minValue, maxValue), so
 * maxValue is exclusive: it is the scaled value of the first raw code J1939 reserves for the
 * error and not-available indicators (see firstReservedRaw), and minValue is the offset (raw 0).
 */
public class PgnRegistry
{
  /** Groups by PGN, in ascending PGN order. Filled only in the static initializer. */
  private static final TreeMap<Integer, SignalGroup> groups = new TreeMap<Integer, SignalGroup>();

  /**
   * Signals by SPN. DM1 and DM2 carry the same SPNs (lamps and DTC fields); the first group
   * registered in PGN order, DM1, keeps the entry.
   */
  private static final HashMap<Integer, Signal> signals = new HashMap<Integer, Signal>();

  static
  {
    SignalGroup g;

    g = group(61443, "Electronic Engine Controller 2", "EEC2", false);
    signal(g, 91, "Accelerator Pedal Position 1", "Ratio of actual position of the analog engine speed/torque request input device (accelerator pedal) to the maximum position", "%", 1, 0, 8, 0.4, 0);
    signal(g, 92, "Engine Percent Load At Current Speed", "Ratio of actual engine percent torque to maximum indicated torque available at the current engine speed", "%", 2, 0, 8, 1, 0);

    g = group(61444, "Electronic Engine Controller 1", "EEC1", false);
    signal(g, 512, "Driver's Demand Engine - Percent Torque", "Requested torque output of the engine by the driver", "%", 1, 0, 8, 1, -125);
    signal(g, 513, "Actual Engine - Percent Torque", "Calculated output torque of the engine", "%", 2, 0, 8, 1, -125);
    signal(g, 190, "Engine Speed", "Actual engine speed calculated over a minimum crankshaft angle of 720 degrees divided by the number of cylinders", "rpm", 3, 0, 16, 0.125, 0);

    g = group(61445, "Electronic Transmission Controller 2", "ETC2", false);
    signal(g, 524, "Transmission Selected Gear", "Gear that the transmission will attempt to achieve during the current shift; negative values are reverse gears, 0 is neutral", "gear", 0, 0, 8, 1, -125);
    signal(g, 526, "Transmission Actual Gear Ratio", "Actual ratio of input shaft speed to output shaft speed", "ratio", 1, 0, 16, 0.001, 0);
    signal(g, 523, "Transmission Current Gear", "Gear currently engaged in the transmission; negative values are reverse gears, 0 is neutral", "gear", 3, 0, 8, 1, -125);

    g = group(65131, "Driver's Identification", "DI", true);
    // Variable-length '*'-delimited text, decoded by the parser's transport protocol path; 32
    // characters are assumed as the upper bound.
    signal(g, 1625, "Driver 1 identification", "Identification of driver 1", "ASCII", 0, 0, 32 * 8, 0, 0);
    signal(g, 1626, "Driver 2 identification", "Identification of driver 2", "ASCII", 0, 0, 32 * 8, 0, 0);

    g = group(65226, "Active Diagnostic Trouble Codes", "DM1", false);
    diagnosticSignals(g);

    g = group(65227, "Previously Active Diagnostic Trouble Codes", "DM2", true);
    diagnosticSignals(g);

    g = group(65248, "Vehicle Distance", "VD", true);
    signal(g, 244, "Trip Distance", "Distance traveled during all or part of a journey", "km", 0, 0, 32, 0.125, 0);
    signal(g, 245, "Total Vehicle Distance", "Accumulated distance traveled by the vehicle during its operation", "km", 4, 0, 32, 0.125, 0);

    g = group(65257, "Fuel Consumption (Liquid)", "LFC", true);
    signal(g, 182, "Engine Trip Fuel", "Fuel consumed by the engine during all or part of a journey", "L", 0, 0, 32, 0.5, 0);
    signal(g, 250, "Engine Total Fuel Used", "Accumulated amount of fuel used during vehicle operation", "L", 4, 0, 32, 0.5, 0);

    g = group(65260, "Vehicle Identification", "VI", true);
    // Variable-length '*'-delimited text of up to 200 characters, decoded by the parser's
    // transport protocol path.
    signal(g, 237, "Vehicle Identification Number", "Vehicle Identification Number (VIN) as assigned by the vehicle manufacturer", "ASCII", 0, 0, 200 * 8, 0, 0);

    g = group(65262, "Engine Temperature 1", "ET1", false);
    signal(g, 110, "Engine Coolant Temperature", "Temperature of liquid found in engine cooling system", "°C", 0, 0, 8, 1, -40);
    signal(g, 174, "Engine Fuel Temperature 1", "Temperature of fuel (or gas) passing through the first fuel control system", "°C", 1, 0, 8, 1, -40);
    signal(g, 175, "Engine Oil Temperature 1", "Temperature of the engine lubricant", "°C", 2, 0, 16, 0.03125, -273);
    signal(g, 176, "Engine Turbocharger Oil Temperature", "Temperature of the turbocharger lubricant", "°C", 4, 0, 16, 0.03125, -273);
    signal(g, 52, "Engine Intercooler Temperature", "Temperature of liquid found in the intercooler located after the turbocharger", "°C", 6, 0, 8, 1, -40);

    g = group(65265, "Cruise Control/Vehicle Speed", "CCVS", false);
    signal(g, 70, "Parking Brake Switch", "Switch signal which indicates when the parking brake is set; 0 = not set, 1 = set", "bit", 0, 2, 2, 1, 0);
    signal(g, 84, "Wheel-Based Vehicle Speed", "Speed of the vehicle as calculated from wheel or tailshaft speed", "km/h", 1, 0, 16, 1.0 / 256, 0);
    signal(g, 595, "Cruise Control Active", "Cruise control is actively controlling engine speed or torque; 0 = off, 1 = on", "bit", 3, 0, 2, 1, 0);
    signal(g, 597, "Brake Switch", "Switch signal which indicates that the driver has applied the brake pedal; 0 = released, 1 = depressed", "bit", 3, 4, 2, 1, 0);
    signal(g, 598, "Clutch Switch", "Switch signal which indicates that the clutch pedal is depressed; 0 = released, 1 = depressed", "bit", 3, 6, 2, 1, 0);
    signal(g, 86, "Cruise Control Set Speed", "Value of set speed of cruise control system", "km/h", 5, 0, 8, 1, 0);

    g = group(65266, "Fuel Economy (Liquid)", "LFE", false);
    signal(g, 183, "Engine Fuel Rate", "Amount of fuel consumed by engine per unit of time", "L/h", 0, 0, 16, 0.05, 0);
    signal(g, 184, "Engine Instantaneous Fuel Economy", "Current fuel economy at current vehicle velocity", "km/L", 2, 0, 16, 1.0 / 512, 0);
    signal(g, 185, "Engine Average Fuel Economy", "Average of instantaneous fuel economy for that segment of vehicle operation of interest", "km/L", 4, 0, 16, 1.0 / 512, 0);
    signal(g, 51, "Engine Throttle Valve 1 Position", "Position of the valve used to regulate the supply of a fluid, usually air or fuel/air mixture, to an engine", "%", 6, 0, 8, 0.4, 0);
  }

  /**
   * DM1 and DM2 share one layout: lamp states in byte 1, then one 4-byte DTC (SPN, FMI,
   * occurrence count) in bytes 3 to 6. The 19-bit SPN field is byte 3, byte 4 and bits 6 to 8
   * of byte 5, which is how Signal.extractBits reads a field of 19 bits from byte 3. The
   * conversion method bit is left out: it reads 1 in the 0xFF padding the parser puts around
   * each DTC, so every padding block would otherwise decode to an item.
   */
  private static void diagnosticSignals(SignalGroup g)
  {
    signal(g, 1213, "Malfunction Indicator Lamp Status", "State of the malfunction indicator lamp; 0 = off, 1 = on", "bit", 0, 6, 2, 1, 0);
    signal(g, 623, "Red Stop Lamp Status", "State of the red stop lamp; 0 = off, 1 = on", "bit", 0, 4, 2, 1, 0);
    signal(g, 624, "Amber Warning Lamp Status", "State of the amber warning lamp; 0 = off, 1 = on", "bit", 0, 2, 2, 1, 0);
    signal(g, 987, "Protect Lamp Status", "State of the protect lamp; 0 = off, 1 = on", "bit", 0, 0, 2, 1, 0);
    signal(g, 1214, "SPN", "Suspect parameter number of the diagnostic trouble code", "count", 2, 0, 19, 1, 0);
    signal(g, 1215, "FMI", "Failure mode identifier of the diagnostic trouble code", "count", 4, 0, 5, 1, 0);
    signal(g, 1216, "Occurrence Count", "Number of times the fault has gone from inactive to active", "count", 5, 0, 7, 1, 0);
  }

  private static SignalGroup group(int pgn, String label, String acronym, boolean onRequest)
  {
    SignalGroup g = new SignalGroup(pgn, label, acronym, onRequest, new ArrayList<Signal>());
    groups.put(Integer.valueOf(pgn), g);
    return g;
  }

  /**
   * Adds a signal to the group. Groups are created in ascending PGN order, so the first group to
   * register an SPN keeps it in the by-SPN index.
   */
  private static void signal(SignalGroup g, int spn, String name, String description, String unit, int startByte, int startBit, int bitLength, double scale, double offset)
  {
    double minValue = 0;
    double maxValue = 0;
    if (!"ASCII".equals(unit)) {
      // Computed as Signal.decode computes a value, so the first reserved raw code compares equal
      // to maxValue and is dropped.
      minValue = offset;
      maxValue = firstReservedRaw(bitLength) * scale + offset;
    }
    Signal s = new Signal(g, spn, name, description, unit, startByte, startBit, bitLength, minValue, maxValue, scale, offset);
    g.signals.add(s);
    if (!signals.containsKey(Integer.valueOf(spn))) {
      signals.put(Integer.valueOf(spn), s);
    }
  }

  /**
   * Whole-byte parameters reserve 0xFB and up in their most significant byte, two-bit states
   * reserve 2 (error) and 3 (not available), and the other widths used here (the DTC fields)
   * reserve only the all-ones code.
   */
  private static long firstReservedRaw(int bitLength)
  {
    switch (bitLength) {
    case 2:
      return 2L;
    case 8:
      return 0xFBL;
    case 16:
      return 0xFB00L;
    case 32:
      return 0xFB000000L;
    default:
      return (1L << bitLength) - 1;
    }
  }

  /**
   * Returns the group for the PGN, or null if the PGN is not in the table.
   */
  public static SignalGroup getGroup(int pgn)
  {
    return groups.get(Integer.valueOf(pgn));
  }

  /**
   * All groups in ascending PGN order. The collection is read-only.
   */
  public static Collection<SignalGroup> getGroups()
  {
    return Collections.unmodifiableCollection(groups.values());
  }

  /**
   * Every signal keyed by its SPN, which is also the low 32 bits of the item ids SpnTable.itemId
   * builds. The map is read-only.
   */
  public static Map<Integer, Signal> getSignals()
  {
    return Collections.unmodifiableMap(signals);
  }
}
