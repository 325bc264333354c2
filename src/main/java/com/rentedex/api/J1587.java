/*
 * Builds J1587 parameter requests for the adapter and decodes the replies into the shared Truck
 * state. Incoming frames enter through getData, which checks the header and hands the payload to
 * processPid. processPid switches on the PID. Plain readings are scaled and passed to
 * TruckSetters, which smooths them before writing Truck fields. Multi-section payloads are
 * gathered in the static sectionsByKey table and, once complete, are routed through dispatchPid to
 * the VIN, component-id or diagnostics handlers. Outgoing requests all end in sendAddPid, which
 * packs an AddPID message and hands it to comm; reset clears the section table, and the
 * constructor calls it.
 */
package com.rentedex.api;

import android.content.Context;

import java.util.ArrayList;
import java.util.Hashtable;

/**
 * This class provides the methods and functionality for the J1587 protocol.
 */
public class J1587 {
	/**
	 * The section parsed by the latest processMultiSection call. Being static, it is shared by
	 * every J1587 instance.
	 */
	private static MultiSectionPart currentSection;
	private static ArrayList<MultiSectionPart> currentSections;
	/**
	 * Maps the long key mid * 1000 + inner PID (boxed as Long) to the ArrayList of sections
	 * received for that key, in arrival order. An entry is removed once its last section is
	 * handled, and reset clears the whole table.
	 */
	private static Hashtable sectionsByKey = new Hashtable();

	private Comm comm;
	private RenteDex renteDex;

	/**
	 * Set only in the VIN branch of processPid; reset sets it back to false.
	 */
	protected boolean vinReceived = false;
	/**
	 * Set by updateComponentId once it has stored the id parts; reset sets it back to false.
	 */
	protected boolean componentIdReceived = false;

	/**
	 * Calling reset here clears the static sectionsByKey, so creating a new instance also drops
	 * partly received sections held for any other instance.
	 */
	public J1587(Context context, RenteDex renteDex, Comm comm) {
		this.comm = comm;
		this.renteDex = renteDex;
		reset();
	}
	
	/**
	 * Module identifiers with their wire values. getData turns byte 1 of a frame into one of
	 * these, and gets null when the value is not listed.
	 */
	public static enum MIDs {
		Global(0),
		Engine(128),
		Transmission(130),
		Brakes(136),
		Instruments(140),
		VehicleManagement(142),
		ClimateControl(146),
		DriverInfo(171),
		Body(249);

		private int value;

		MIDs(int value) {
            this.value = value;
        }
		
        /**
         * Linear scan over values() on every call. It returns null for an unlisted value, which
         * callers must check before calling getValue.
         */
        public static MIDs forValue(int value) {
        	for (MIDs e:MIDs.values()) {
        		if (e.value == value) {return e;}
        	}
        	
            return null;
        }

        public int getValue(){
        	return this.value;
        }
	}
	
	/**
	 * Parameter identifiers that processPid and dispatchPid switch on. forValue returns null for
	 * any wire value not listed here.
	 */
	public static enum PIDs {
		CruiseSwitches(41),
		FaultLamps(44),
		ThrottlePos(51),
		PctTorque(68),
		ParkingBrake(70),
		MaxSpeed(74),
		Speed(84),
		CruiseControl(85),
		CruiseSetSpeed(86),
		AccPedPos(91),
		PctLoad(92),
		FuelLevel(96),
		OilPressure(100),
		IntakePressure(102),
		IntakeTemp(105),
		BarPressure(108),
		CoolantTemp(110),
		CoolantLevel(111),
		BrakeAppPressure(116),
		BrakePrimaryPressure(117),
		BrakeSecondaryPressure(118),
		Charging(168),
		OilTemp(175),
		TransTemp(177),
		FuelRate(183),
		InstFuelEcon(184),
		AvgFuelEcon(185),
		RPM(190),
		MultiSection(192),
		Diagnostics(194),
		ClearFault(195),
		ClearFaultResponse(196),
		SoftwareId(234),
		IdleHours(235),
		IdleFuelUsed(236),
		VIN(237),
		ComponentId(243),
		Distance(245),
		TotalHours(247),
		FuelUsed(250);

		private int value;

		private PIDs(int value) {
            this.value = value;
        }
        
        public static PIDs forValue(int value) {
        	for (PIDs e:PIDs.values()) {
        		if (e.value == value) {return e;}
        	}
        	
            return null;
        }

        public int getValue(){
        	return this.value;
        }
	}

	/**
	 * Chooses the request type in order: once-only wins when isOnce is set and featureLevel7 is
	 * off; otherwise the interval decides. For example, interval 0 gives Always, 500 gives
	 * OnInterval and -1 gives OnChange. With featureLevel7 on, isOnce is ignored.
	 */
	private Comm.RequestTypes requestTypeFor(long interval, boolean isOnce) {
		if (isOnce && !RenteDex.featureLevel7) {
			return Comm.RequestTypes.OnceOnly;
		}
		else if (interval == 0) {
			return Comm.RequestTypes.Always;
		}
		else if (interval > 0) {
			return Comm.RequestTypes.OnInterval;
		}
		else {
			return Comm.RequestTypes.OnChange;
		}
	}
	
	/**
	 * These PIDs get a true realtime flag in byte 8 of the AddPID message when featureLevel8 is
	 * set. The switch needs a non-null argument, because a null enum in a Java switch throws
	 * NullPointerException.
	 */
	private boolean isRealtimePid(PIDs pid) {
        switch (pid) {
            case RPM:
            case Speed:
            case PctLoad:
            case AccPedPos:
            case ThrottlePos:
            case FuelRate:
            case InstFuelEcon:
            case CruiseControl:
            case BrakeAppPressure:
                return true;
            default:
                return false;
        }
	}
	
	/**
	 * Returns false without changes once J1939 reports a component id. Otherwise it skips byte 0
	 * of data, turns bytes 1 to len-1 into a string and splits it on '*' into make, model, serial
	 * number and unit number.
	 */
	private boolean updateComponentId(int mid, int len, byte[] data) {
		boolean modified = false;
		String[] componentParts;
		byte[] idData;

		if (!J1939.componentIdReceived) {
			renteDex.lastOperation += ", UpdateComponentId";

			// The len < 1 check keeps new byte[len - 1] from getting a negative size, and the len
			// > data.length check keeps the arraycopy inside data.
			if (len < 1 || len > data.length) {
				return modified;
			}

			idData = new byte[len - 1];
			System.arraycopy(data, 1, idData, 0, idData.length);
			// String.split drops trailing empty fields, so "A*B**" yields two parts. Here only
			// make and model are set, and the serial and unit fields keep their earlier values.
			componentParts = ByteUtils.bytesToString(idData).split("\\*");

			// Fields beyond the fourth are ignored, and each missing field leaves the matching
			// Truck value untouched.
			if (componentParts.length > 0) {Truck.componentMake = componentParts[0];}
			if (componentParts.length > 1) {Truck.componentModel = componentParts[1];}
			if (componentParts.length > 2) {Truck.componentSerialNo = componentParts[2];}
			if (componentParts.length > 3) {Truck.componentUnitNo = componentParts[3];}
			componentIdReceived = true;
			modified = true;
		}
		
		return modified;
	}
	
	/**
	 * Parses fault entries of a spn byte, a status byte and, when status bit 0x80 is set, an
	 * occurrence byte. Matching entries are added to Truck.faults. modified starts true and is
	 * never set false, so every path returns true. startIndex 1 asks for leading-count detection;
	 * dispatchPid passes 0.
	 */
	private boolean updateDiagnostics(int mid, int len, byte[] data, int startIndex) {
		boolean modified = true;
		int i = 0;
		short numSets;
		int spn;
		short tmp;
		int fmi;
		
		boolean passive;
		boolean pendingNotRemoved;
		boolean spn256;
		boolean preJ1587;
		byte occurCtr;
		boolean found;

		renteDex.lastOperation += ", UpdateDiagnostics";

		// Clamping len keeps every data[i] read below data.length.
		if (len > data.length) {
			len = data.length;
		}

		if (len > 0) {
			// Runs before any entry is parsed, so it takes effect even when the loop below adds no
			// record.
			Truck.clearFaults(-1);
			i = startIndex;
			// data[0] is compared as a signed byte, so only counts up to 127 can match. A dry walk
			// then steps over the entries starting at index 1. For example, {4, 10, 0x20, 20,
			// 0x20} with len 5 ends with i at 5, which equals len, so parsing starts at 1. A walk
			// that overshoots parses from byte 0 instead.
			if (startIndex == 1) {
				if (data[0] == data.length - 1) {
					// Skip the leading count byte only if the data sets then fill the data exactly
					while (i < len - 1) {
						i += 1;
						tmp = ByteUtils.toUnsignedByte(data[i]);
						i += 1;
						if ((tmp & 0x80) > 0) {
							i += 1;
						}
					}
					if (i == len) {i = 1;} else {i = 0;}
				}
				else {
					i = 0;
				}
			}

			// At least two bytes must remain, for the spn and the status, before an entry is read.
			while (i < len - 1) {
				spn = ByteUtils.toUnsignedByte(data[i]);

				i += 1;
				numSets = ByteUtils.toUnsignedByte(data[i]);
				i += 1;
				
				// FMI
				fmi = (numSets & 0x0f);
				
				// Status bits
				passive = ((numSets & 0x10) > 0);
				// A clear 0x20 bit adds 256 to the spn and a clear 0x40 bit marks the entry for
				// storing. For example, spn byte 10 with status 0x05 gives fmi 5, spn 266,
				// occurrence 0, and the entry is stored.
				spn256 = ((numSets & 0x20) == 0);
				preJ1587 = ((numSets & 0x40) == 0);
				pendingNotRemoved = ((numSets & 0x80) > 0);

				// A passive entry with the 0x20 bit clear ends all parsing unless the MID is
				// Engine (128). Records added before it stay, and the method still returns true.
				if (passive && spn256 && mid != MIDs.Engine.getValue()) {
					return modified;
				}

				if (spn256) {spn += 256;}
				// The occurrence byte is read as a signed byte. If the message ends where that
				// byte should be, the loop stops without recording the entry.
				if (pendingNotRemoved) {
					if (i >= len) {
						break;
					}
					occurCtr = data[i];
					i += 1;
				}
				else {occurCtr = 0;}

				// Entries with status bit 0x40 set consume their bytes but are not recorded.
				if (preJ1587) {
					found = false;
					// A record counts as a duplicate only when mid, spn, fmi and occurrence count
					// all match, so the same fault with a new count is added as a second record.
					for (Truck.FaultRecord r : Truck.faults) {
						found = (r.mid == mid && r.spn == spn && r.fmi == fmi && r.occurrenceCount == occurCtr);
						if (found) {break;}
					}

					if (!found) {
						Truck.FaultRecord r = new Truck.FaultRecord(mid, spn, fmi, occurCtr, false, true);
						Truck.faults.add(r);
					}
				}				
			}
		}

		return modified;
	}

	/**
	 * Routes a reassembled multi-section payload. subId is passed on as the length for the
	 * component-id and diagnostics handlers and as the second argument to extractString for the
	 * VIN. Any PID without a case here, or unknown to PIDs, returns false.
	 */
	private boolean dispatchPid(int mid, int pid, int subId, byte[] data) {
		boolean modified = false;
		
		renteDex.lastOperation += ", UpdateMSPidPGN";

		if (PIDs.forValue(pid) == null) {
			return modified;
		}

		switch (PIDs.forValue(pid)) {
		case VIN:
			if (Truck.vin == "") {
				Truck.vin = ByteUtils.extractString(data, subId);
				modified = true;
			}
			break;

		case ComponentId:
			modified = updateComponentId(mid, subId, data);
			break;

		case Diagnostics:
			// startIndex 0 skips the leading-count detection, so the reassembled buffer is parsed
			// from byte 0.
			modified = updateDiagnostics(mid, subId, data, 0);
			break;
		}

		return modified;
	}
	
	/**
	 * Header bytes: data[0] is the inner PID, and data[1] holds section count - 1 in its low
	 * nibble and section index - 1 in its high nibble. For example, 0x12 gives index 2 of 3. The
	 * first section carries a subId in data[2] and its payload from byte 3; later sections carry
	 * payload from byte 2.
	 */
	private boolean processMultiSection(int mid, int len, byte[] data) {
		boolean modified = false;
		byte[] multiData;
		int index = 0;
		int dataLen;
		int offset;
		long key;
		int subId = 0;
		Boolean pidExists;

		renteDex.lastOperation += ", UpdateMSPids";

		if (data.length < 2) {
			return false;
		}

		currentSection = new MultiSectionPart();
		currentSection.pid = ByteUtils.toUnsignedByte(data[0]);
		currentSection.sectionCount = (ByteUtils.toUnsignedByte(data[1]) & 0x0f) + 1;
		currentSection.sectionIndex = (ByteUtils.toUnsignedByte(data[1]) >> 4) + 1;
		if (currentSection.sectionIndex == 1) {
			currentSection.subId = ByteUtils.toUnsignedByte(data[2]);
			offset = 3;
		}
		else {
			offset = 2;
		}

		if (data.length < offset) {
			return false;
		}
		
		// The stored section keeps only the payload, without its header bytes.
		currentSection.data = new byte[data.length - offset];
		System.arraycopy(data, offset, currentSection.data, 0, currentSection.data.length);
		
		// For tracking PID sections - MID ensures PID is unique
		// MID * 1000 + PID -- 1000 is used to ensure MID + PID is unique
		key = mid * 1000 + currentSection.pid;

		// Get existing sections for current PID
		if (sectionsByKey.containsKey(key)) {
			// The raw Hashtable needs this unchecked cast. For example, MID 128 with inner PID 194
			// is stored under key 128194.
			currentSections = (ArrayList<MultiSectionPart>)sectionsByKey.get(key);

			// Check that section is not already in array
			pidExists = false;
			// A retransmitted section with the same PID, count and index is not added again, so
			// the first copy received is the one kept.
			for (MultiSectionPart s:currentSections) {
				if (s.pid == currentSection.pid &&
					s.sectionCount == currentSection.sectionCount &&
					s.sectionIndex == currentSection.sectionIndex) {
					pidExists = true;
					break;
				}
			}

			if (!pidExists) {
				currentSections.add(currentSection);
				sectionsByKey.put(key, currentSections);
			}
		}
		else {
			// First section for this key: a new list is started even if this section's index is
			// not 1, and the position check below catches that later.
			currentSections = new ArrayList<MultiSectionPart>();
			currentSections.add(currentSection);
			sectionsByKey.put(key, currentSections);
		}

		// Assembly starts only when the last section arrives. Because the list is in arrival
		// order, a last section that comes early fails the position check.
		if (currentSection.sectionCount == currentSection.sectionIndex) {
			// Holds at most 239 payload bytes. Any section that would overflow it makes the key
			// drop and the method return false. The whole buffer goes to dispatchPid, and the
			// bytes past dataLen stay zero.
			multiData = new byte[239];
			dataLen = 0;
			index = 0;
			currentSections = (ArrayList<MultiSectionPart>)sectionsByKey.get(key);
			for (MultiSectionPart s : currentSections) {
				// Positions are counted from 1 in list order. For example, arrivals 1 and then 3
				// of 3 compare 2 against 3, so the entry is dropped and true is returned without
				// any dispatch.
				index += 1;
				// Sections out of sequence are dropped
				if (index != s.sectionIndex) {
					sectionsByKey.remove(key);
					return true;
				}
				
				if (s.sectionIndex == 1) {
					if (s.data.length > multiData.length) {
						sectionsByKey.remove(key);
						return false;
					}
					// The subId comes only from section 1; later sections leave it at its default.
					subId = s.subId;
					System.arraycopy(s.data, 0, multiData, 0, s.data.length);
					dataLen = s.data.length;
				}
				else {
					if (dataLen + s.data.length > multiData.length) {
						sectionsByKey.remove(key);
						return false;
					}
					System.arraycopy(s.data, 0, multiData, dataLen, s.data.length);
					dataLen += s.data.length;
				}
			}
			// Removed before dispatch so that the next transmission of this PID builds a fresh
			// list.
			sectionsByKey.remove(key);
			modified = dispatchPid(mid, currentSection.pid, subId, multiData);
		}
		
		return modified;
	}

	protected void requestMultiSection(MIDs mid) {
		requestMultiSectionById(mid.getValue());
	}
	
	// Requests the multi-section PID, which carries diagnostics, component id and VIN
	public final void requestMultiSectionById(int mid) {
		// Interval 0 with skipCurrent false goes through requestPid, which sets the request type
		// from the interval.
		requestPeriodic(mid, PIDs.MultiSection.getValue(), 0);
	}
	
	protected void requestOnce(MIDs mid, PIDs pid) {
		requestOnce(mid.getValue(), pid.getValue());
	}
	
	// This request requires the mid and pid be specified
	public final void requestOnce(int mid, int pid) {
		sendAddPid(mid, pid, 0, requestTypeFor(0, false), false);
	}

	protected void requestPeriodic(MIDs mid, PIDs pid, long intervalMs) {
		requestPeriodic(mid.getValue(), pid.getValue(), intervalMs);
	}

	/**
	 * skipCurrent is fixed at false, so no default interval is filled in and the realtime flag
	 * depends only on the PID.
	 */
	public final void requestPeriodic(int mid, int pid, long intervalMs) {
		requestPid(mid, pid, intervalMs, false);
	}

	protected void requestPid(MIDs mid, PIDs pid, long intervalMs, boolean skipCurrent) {
		requestPid(mid.getValue(), pid.getValue(), intervalMs, skipCurrent);
	}
	
	/**
	 * Packs the AddPID message: byte 0 is the command code, byte 1 the MID truncated to a byte,
	 * bytes 2-3 the first two bytes of intToBytes(pid), byte 4 skipCurrent, byte 5 the request
	 * type and bytes 6-7 the interval. Byte 8, the realtime flag, is added only under
	 * featureLevel8.
	 */
	public final void sendAddPid(int mid, int pid, long intervalMs, Comm.RequestTypes requestType, boolean skipCurrent) {
		byte[] addPidMsg;
		int len;
		byte[] val;

		if (RenteDex.featureLevel8) {
			len = 9;
		}
		else {
			len = 8;
		}
		
		addPidMsg = new byte[len];
		addPidMsg[0] = (byte)RenteDex.BFIDs.AddPID.getValue(); // Comm type
		addPidMsg[1] = (byte)mid; // MID

		// PID
		val = ByteUtils.intToBytes(pid);
		addPidMsg[2] = val[0];
		addPidMsg[3] = val[1];

		addPidMsg[4] = ByteUtils.boolToByte(skipCurrent);

		// Request Type
		addPidMsg[5] = (byte)requestType.getValue();

		// The caller has already chosen the request type from the original interval. So 70000
		// still sends OnInterval, -1 still sends OnChange, and both carry 0 in the interval field.
		if (intervalMs <= 0 || intervalMs >= 65535) {
			intervalMs = 0;
		}

		// A zero interval with skipCurrent set gets a default of 15000 or 1000 ms, so such a
		// request never goes out with interval 0.
		if (intervalMs == 0 && skipCurrent) {
			if (RenteDex.extendedTimeouts) {
				intervalMs = 15000; // 15 second update interval
			}
			else {
				intervalMs = 1000; // 1 second update interval
			}
		}

		// After the clamp the value is below 65535, so it fits the two bytes taken from
		// intToBytes.
		val = ByteUtils.intToBytes((int)intervalMs);
		addPidMsg[6] = val[0];
		addPidMsg[7] = val[1];

		// When skipCurrent is false, pid must map to a PIDs constant, because forValue would
		// return null and isRealtimePid would throw. When skipCurrent is true, the && skips that
		// call.
		if (RenteDex.featureLevel8) {
			// Flags realtime PIDs
			addPidMsg[8] = ByteUtils.boolToByte(!skipCurrent && isRealtimePid(PIDs.forValue(pid)));
		}

		comm.sendData(addPidMsg);
	}

	/**
	 * One received section of a multi-section PID. data excludes the header bytes, and subId is
	 * set only when sectionIndex is 1.
	 */
	private class MultiSectionPart {
		public int pid;
		public int sectionCount;
		public int sectionIndex;
		public int subId;
		public byte[] data;	
	}
	
	/**
	 * skipCurrent is also passed as isOnce. For example, requestPid(128, 190, 0, true) with
	 * featureLevel7 off sends OnceOnly with a 1000 or 15000 ms interval and a false realtime flag.
	 */
	public final void requestPid(int mid, int pid, long intervalMs, boolean skipCurrent) {
		sendAddPid(mid, pid, intervalMs, requestTypeFor(intervalMs, skipCurrent), skipCurrent);
	}
	
	/**
	 * Frame layout: byte 1 is the MID, the PID is read from index 2, byte 4 is the payload length
	 * and the payload starts at byte 5. Byte 0 is not read. Assigning lastOperation here starts a
	 * new trace for each frame, which the handlers then append to.
	 */
	public boolean getData(byte[] data) {
		MIDs mid;
		PIDs pid;
		short len;
		byte[] pidData;
		
		renteDex.lastOperation = "J1587.GetData";

		if (data == null || data.length < 5) {
			return false;
		}

		mid = MIDs.forValue(ByteUtils.toUnsignedByte(data[1]));
		pid = PIDs.forValue(ByteUtils.bytesToInt(data, 2));
		len = ByteUtils.toUnsignedByte(data[4]);

		// A null MID is allowed only for PIDs whose processPid branch never calls mid.getValue().
		// The four PIDs listed here do call it, so they are rejected.
		if (pid == null || (mid == null && (pid == PIDs.ComponentId || pid == PIDs.Diagnostics
				|| pid == PIDs.MultiSection || pid == PIDs.VIN))) {
			return false;
		}

		// Bytes past the stated length are ignored. For example, a 12-byte frame with length 4
		// copies bytes 5 to 8.
		if (len > data.length - 5) {
			return false;
		}

		pidData = new byte[len];
		System.arraycopy(data, 5, pidData, 0, pidData.length);

		return processPid(mid, pid, pidData);
	}
	
	/**
	 * Clears the static section table shared by all instances but not the TruckSetters smoothing
	 * state, so readings after a reset are still compared with the old accepted values.
	 */
	public final void reset() {
		sectionsByKey.clear();
		vinReceived = false;
		componentIdReceived = false;
	}

	protected void requestOnceFromMid(int mid, PIDs pid) {
		requestOnce(mid, pid.getValue());
	}

	/**
	 * The sendImmediate argument is passed on as skipCurrent.
	 */
	protected void requestPidFromMid(int mid, PIDs pid, long intervalMs, boolean sendImmediate) {
		requestPid(mid, pid.getValue(), intervalMs, sendImmediate);
	}

	/**
	 * Most branches update a reading only when the matching J1939.dataStore field is still
	 * negative and the payload is not the not-available pattern. The value is scaled and handed to
	 * TruckSetters, and the branch returns true even if the setter's range check rejects it.
	 * Otherwise the branch returns false.
	 */
	public boolean processPid(MIDs mid, PIDs pid, byte[] data) {
		int len;
		boolean modified = true;
		byte[] idData;

		renteDex.lastOperation += ", ProcessPID(" + pid.name() + ")";
		switch (pid) {
			case AccPedPos:
				if (J1939.dataStore.accPedalPos < 0) {
					if (!ByteUtils.isUInt8NotAvailable(data)) {
						// For example, a raw value of 250 scales to 250 * 0.4 = 100, which rounds
						// to 100.
						TruckSetters.setAccPedPos(Math.round(ByteUtils.getUInt8(data) * 0.4f));
						break;
					}
				}
				modified = false;
				break;

			case AvgFuelEcon:
				if (J1939.dataStore.avgFuelEcon < 0) {
					if (!ByteUtils.isUInt16NotAvailable(data)) {
						// For example, a raw value of 1000 scales to about 1.66, inside the 0 to 6
						// range of setAvgFuelEcon.
						TruckSetters.setAvgFuelEcon(ByteUtils.getUInt16(data) * 0.001660720f);
						break;
					}
				}
				modified = false;
				break;

			case BarPressure:
				// BarPressure and IntakePressure both feed setIntakePressure and share one
				// dataStore guard, but they use different scales (0.431 and 0.862). So both PIDs
				// arriving together share one smoothing history.
				if (J1939.dataStore.intakePressure < 0) {
					if (!ByteUtils.isUInt8NotAvailable(data)) {
						TruckSetters.setIntakePressure(ByteUtils.getUInt8(data) * 0.431f);
						break;
					}
				}
				modified = false;
				break;

			case BrakeAppPressure:
				if (J1939.dataStore.brakeAppPressure < 0) {
					if (!ByteUtils.isUInt8NotAvailable(data)) {
						TruckSetters.setBrakeAppPressure(ByteUtils.getUInt8(data) * 4.140f);
						break;
					}
				}
				modified = false;
				break;

			case BrakePrimaryPressure:
				if (J1939.dataStore.brakePrimaryPressure < 0) {
					if (!ByteUtils.isUInt8NotAvailable(data)) {
						TruckSetters.setBrakePrimaryPressure(ByteUtils.getUInt8(data) * 4.14f);
						break;
					}
				}
				modified = false;
				break;

			case BrakeSecondaryPressure:
				if (J1939.dataStore.brakeSecondaryPressure < 0) {
					if (!ByteUtils.isUInt8NotAvailable(data)) {
						TruckSetters.setBrakeSecondaryPressure(ByteUtils.getUInt8(data) * 4.14f);
						break;
					}
				}
				modified = false;
				break;

			case Charging:
				if (J1939.dataStore.charging < 0) {
					if (!ByteUtils.isUInt16NotAvailable(data)) {
						// For example, a raw value of 280 gives 280 * 0.05 = 14.0.
						TruckSetters.setCharging(ByteUtils.getUInt16(data) * 0.05f);
						break;
					}
				}
				modified = false;
				break;

			case ComponentId:
				// The whole payload length is passed as len, so updateComponentId reads bytes 1 to
				// the end.
				modified = updateComponentId(mid.getValue(), data.length, data);
				break;

			case CoolantLevel:
				if (J1939.dataStore.coolantLevel < 0) {
					if (!ByteUtils.isUInt8NotAvailable(data)) {
						TruckSetters.setCoolantLevel(Math.round(ByteUtils.getUInt8(data) * 0.5f));
						break;
					}
				}
				modified = false;
				break;

			case CoolantTemp:
				if (J1939.dataStore.coolantTemp < 0) {
					if (!ByteUtils.isUInt8NotAvailable(data)) {
						TruckSetters.setCoolantTemp(ByteUtils.toCelsius(ByteUtils.getUInt8(data)));
						break;
					}
				}
				modified = false;
				break;
				
			case CruiseControl:
				// Each of the eight low bits selects ordinal 0 or 1 of SwitchStates, and there is
				// no not-available check. For example, 0x05 gives ordinal 1 for bits 0 and 2 and
				// ordinal 0 for the rest. A bit is written straight to Truck, without smoothing,
				// only where J1939 still holds NA.
				Truck.SwitchStates cc0 = Truck.SwitchStates.values()[(ByteUtils.getUInt8(data) & 0x0001)];
				Truck.SwitchStates cc1 = Truck.SwitchStates.values()[((ByteUtils.getUInt8(data) & 0x0002)) >> 1];
				Truck.SwitchStates cc2 = Truck.SwitchStates.values()[((ByteUtils.getUInt8(data) & 0x0004)) >> 2];
				Truck.SwitchStates cc3 = Truck.SwitchStates.values()[((ByteUtils.getUInt8(data) & 0x0008)) >> 3];
				Truck.SwitchStates cc4 = Truck.SwitchStates.values()[((ByteUtils.getUInt8(data) & 0x0010)) >> 4];
				Truck.SwitchStates cc5 = Truck.SwitchStates.values()[((ByteUtils.getUInt8(data) & 0x0020)) >> 5];
				Truck.SwitchStates cc6 = Truck.SwitchStates.values()[((ByteUtils.getUInt8(data) & 0x0040)) >> 6];
				Truck.SwitchStates cc7 = Truck.SwitchStates.values()[((ByteUtils.getUInt8(data) & 0x0080)) >> 7];
				
				modified = false;
				if (J1939.dataStore.cruiseSwitchBit0 == Truck.SwitchStates.NA && cc0 != Truck.SwitchStates.NA) { 
					Truck.cruiseSwitchBit0 = cc0;
					modified = true;
				}
				if (J1939.dataStore.cruiseSwitchBit1 == Truck.SwitchStates.NA && cc1 != Truck.SwitchStates.NA) { 
					Truck.cruiseSwitchBit1 = cc1;
					modified = true;
				}
				if (J1939.dataStore.cruiseSwitchBit2 == Truck.SwitchStates.NA && cc2 != Truck.SwitchStates.NA) { 
					Truck.cruiseSwitchBit2 = cc2;
					modified = true;
				}
				if (J1939.dataStore.cruiseSwitchBit3 == Truck.SwitchStates.NA && cc3 != Truck.SwitchStates.NA) { 
					Truck.cruiseSwitchBit3 = cc3;
					modified = true;
				}
				if (J1939.dataStore.cruiseSwitchBit4 == Truck.SwitchStates.NA && cc4 != Truck.SwitchStates.NA) { 
					Truck.cruiseSwitchBit4 = cc4;
					modified = true;
				}
				if (J1939.dataStore.cruiseSwitchBit5 == Truck.SwitchStates.NA && cc5 != Truck.SwitchStates.NA) { 
					Truck.cruiseSwitchBit5 = cc5;
					modified = true;
				}
				if (J1939.dataStore.cruiseSwitchBit6 == Truck.SwitchStates.NA && cc6 != Truck.SwitchStates.NA) { 
					Truck.cruiseSwitchBit6 = cc6;
					modified = true;
				}
				if (J1939.dataStore.cruiseSwitchBit7 == Truck.SwitchStates.NA && cc7 != Truck.SwitchStates.NA) { 
					Truck.cruiseSwitchBit7 = cc7;
					modified = true;
				}
				break;
				
			case CruiseSetSpeed:
				if (J1939.dataStore.cruiseSetSpeed < 0) {
					if (!ByteUtils.isUInt8NotAvailable(data)) {
						// For example, a raw value of 50 gives 40.25, which rounds to 40 before
						// the 0 to 160 range check in setCruiseSetSpeed.
						TruckSetters.setCruiseSetSpeed(Math.round(ByteUtils.getUInt8(data) * 0.805f));
						break;
					}
				}
				modified = false;
				break;

			case Diagnostics:
				// startIndex 1 turns on the leading-count detection in updateDiagnostics.
				modified = updateDiagnostics(mid.getValue(), data.length, data, 1);
				break;

			case Distance:
				if (J1939.dataStore.distance < 0) {
					if (!ByteUtils.isUInt32NotAvailable(data)) {
						// For example, a raw value of 1000 gives 161.0, which setDistance then
						// checks against the stored distance.
						TruckSetters.setDistance(ByteUtils.getUInt32(data) * 0.161f);
						break;
					}
				}
				modified = false;
				break;
		
			case FuelRate:
				if (J1939.dataStore.fuelRate < 0) {
					if (!ByteUtils.isUInt16NotAvailable(data)) {
						// For example, a raw value of 200 gives 11.8, inside the 12-unit tolerance
						// of setFuelRate.
						TruckSetters.setFuelRate(ByteUtils.getUInt16(data) * 0.059f); // Fuel rate
						break;
					}
				}
				modified = false;
				break;

			case FuelUsed:
				if (J1939.dataStore.fuelUsed < 0) {
					if (!ByteUtils.isUInt32NotAvailable(data)) {
						TruckSetters.setFuelUsed(ByteUtils.getUInt32(data) * 0.473f);
						break;
					}
				}
				modified = false;
				break;
				
			case IdleFuelUsed:
				if (J1939.dataStore.idleFuelUsed < 0) {
					if (!ByteUtils.isUInt32NotAvailable(data)) {
						TruckSetters.setIdleFuelUsed(ByteUtils.getUInt32(data) * 0.473f);
						break;
					}
				}
				modified = false;
				break;

			case IdleHours:
				if (J1939.dataStore.idleHours < 0) {
					if (!ByteUtils.isUInt32NotAvailable(data)) {
						// For example, a raw value of 20 gives 1.0; setIdleHours counts a rise of
						// more than 1 as a jump.
						TruckSetters.setIdleHours(ByteUtils.getUInt32(data) * 0.05f);
						break;
					}
				}
				modified = false;
				break;

			case InstFuelEcon:
				if (J1939.dataStore.instFuelEcon < 0) {
					if (!ByteUtils.isUInt16NotAvailable(data)) {
						TruckSetters.setInstFuelEcon(ByteUtils.getUInt16(data) * 0.001660720f);
						break;
					}
				}
				modified = false;
				break;

			case IntakePressure:
				if (J1939.dataStore.intakePressure < 0) {
					if (!ByteUtils.isUInt8NotAvailable(data)) {
						// For example, a raw value of 100 gives 86.2, within the 0 to 350 range.
						TruckSetters.setIntakePressure(ByteUtils.getUInt8(data) * 0.862f);
						break;
					}
				}
				modified = false;
				break;

			case IntakeTemp:
				if (J1939.dataStore.intakeTemp < 0) {
					if (!ByteUtils.isUInt8NotAvailable(data)) {
						TruckSetters.setIntakeTemp(ByteUtils.toCelsius(ByteUtils.getUInt8(data)));
						break;
					}
				}
				modified = false;
				break;
				
			case MaxSpeed:
				if(J1939.dataStore.maxSpeed < 0) {
					if (!ByteUtils.isUInt8NotAvailable(data)) {
						TruckSetters.setMaxSpeed(Math.round(ByteUtils.getUInt8(data) * 0.805f));
						break;
					}
				}
				modified = false;
				break;
				
			case MultiSection:
				// The payload starts with the inner PID and the section byte, so data.length here
				// includes those header bytes.
				modified = processMultiSection(mid.getValue(), data.length, data);
				break;

			case OilPressure:
				if (J1939.dataStore.oilPressure < 0) {
					if (!ByteUtils.isUInt8NotAvailable(data)) {
						// For example, a raw value of 40 gives 138 after rounding, within the 0 to
						// 690 range.
						TruckSetters.setOilPressure(Math.round(ByteUtils.getUInt8(data) * 3.45f));
						break;
					}
				}
				modified = false;
				break;
				
			case OilTemp:
				if (J1939.dataStore.oilTemp < 0) {
					if (!ByteUtils.isUInt16NotAvailable(data)) {
						// The scaled value is cut to int before conversion. For example, a raw
						// value of 800 becomes 200 before toCelsius is applied.
						TruckSetters.setOilTemp(ByteUtils.toCelsius((int)(ByteUtils.getUInt16(data) * 0.25f)));
						break;
					}
				}
				modified = false;
				break;
				
			case ParkingBrake:
				// Only bit 0 is decoded. The branch returns true only when the value is actually
				// written to Truck.
				Truck.SwitchStates pb = Truck.SwitchStates.values()[(ByteUtils.getUInt8(data) & 0x0001)];
				if (J1939.dataStore.parkingBrake == Truck.SwitchStates.NA && pb != Truck.SwitchStates.NA) {
					Truck.parkingBrake = pb;
					break;
				}
				modified = false;
				break;

			case PctLoad:
				if (J1939.dataStore.pctLoad < 0) {
					if (!ByteUtils.isUInt8NotAvailable(data)) {
						TruckSetters.setPctLoad(Math.round(ByteUtils.getUInt8(data) * 0.5f));
						break;
					}
				}
				modified = false;
				break;

			case PctTorque:
				if (J1939.dataStore.pctTorque < 0) {
					if (!ByteUtils.isUInt8NotAvailable(data)) {
						TruckSetters.setPctTorque(Math.round(ByteUtils.getUInt8(data) * 0.5f));
						break;
					}
				}
				modified = false;
				break;

			case RPM:
				if (J1939.dataStore.rpm < 0) {
					if (!ByteUtils.isUInt16NotAvailable(data)) {
						// For example, a raw value of 6000 gives 1500.
						TruckSetters.setRpm(Math.round(ByteUtils.getUInt16(data) * 0.25f));
						break;
					}
				}
				modified = false;
				break;

			case Speed:
				if (J1939.dataStore.speed < 0) {
					if (!ByteUtils.isUInt8NotAvailable(data)) {
						// For example, a raw value of 60 gives 48.3, which rounds to 48.
						TruckSetters.setSpeed(Math.round(ByteUtils.getUInt8(data) * 0.8050f));  // Speed
						break;
					}
				}
				modified = false;
				break;

			case ThrottlePos:
				if (J1939.dataStore.throttlePos < 0) {
					if (!ByteUtils.isUInt8NotAvailable(data)) {
						TruckSetters.setThrottlePos(Math.round(ByteUtils.getUInt8(data) * 0.4f));
						break;
					}
				}
				modified = false;
				break;

			case TotalHours:
				if (J1939.dataStore.totalHours < 0) {
					if (!ByteUtils.isUInt32NotAvailable(data)) {
						TruckSetters.setTotalHours(ByteUtils.getUInt32(data) * 0.05f);
						break;
					}
				}
				modified = false;
				break;
				
			case VIN:
				// Byte 0 of the payload is skipped and surrounding whitespace is trimmed before
				// the text is stored as the VIN.
				if (!J1939.vehicleIdReceived) {
					len = data.length - 1;
					idData = new byte[len];
					System.arraycopy(data, 1, idData, 0, len);
					Truck.vin = ByteUtils.bytesToString(idData).trim();
					vinReceived = true;
					break;
				}
				// Once J1939 has the VIN, the data is handled as a component id
				modified = updateComponentId(mid.getValue(), data.length, data);
				break;

			default:
				// Listed PIDs without a branch, such as FaultLamps or SoftwareId, report no
				// change.
				modified = false;
				break;
		}
		
		return modified;
	}
	
	// Keeps the last accepted value of each reading; a jump beyond the tolerance
	// is only taken once it has been seen more than the allowed number of times.
	private static class TruckSetters {
		/**
		 * Each reading has a counter of out-of-tolerance samples seen since the last accepted
		 * value, plus the last accepted value itself. These static fields are never cleared, by
		 * reset or anywhere else.
		 */
		private static byte accPedPosCounter;
		private static int accPedPos;

		private static byte avgFuelEconCounter;
		private static float avgFuelEcon;

		private static byte brakeAppCounter;
		private static float brakeAppPressure;

		private static byte brakePrimaryCounter;
		private static float brakePrimaryPressure;

		private static byte brakeSecondaryCounter;
		private static float brakeSecondaryPressure;

		private static byte chargingCounter;
		private static float charging;

		private static byte coolantLevelCounter;
		private static float coolantLevel;

		private static byte coolantTempCounter;
		private static float coolantTemp;

		private static byte distanceCounter;
		private static float distance;

		private static byte fuelRateCounter;
		private static float fuelRate;

		private static byte fuelUsedCounter;
		private static float fuelUsed;

		private static byte idleFuelUsedCounter;
		private static float idleFuelUsed;

		private static byte idleHoursCounter;
		private static float idleHours;

		private static byte instFuelEconCounter;
		private static float instFuelEcon;

		private static byte intakePressureCounter;
		private static float intakePressure;

		private static byte intakeTempCounter;
		private static float intakeTemp;
		
		private static byte oilPressureCounter;
		private static int oilPressure;

		private static byte oilTempCounter;
		private static float oilTemp;

		private static byte pctLoadCounter;
		private static int pctLoad;

		private static byte pctTorqueCounter;
		private static int pctTorque;

		private static byte rpmCounter;
		private static int rpm;

		private static byte speedCounter;
		private static int speed;
		
		private static byte throttlePosCounter;
		private static int throttlePos;

		private static byte totalHoursCounter;
		private static float totalHours;
		
		/**
		 * Values outside 0 to 100 reset the counter and leave Truck unchanged. The first value is
		 * taken at once while Truck.accPedalPos is negative. After that, a jump of more than 10 is
		 * counted, except a drop to 0, which is taken at once. The third counted sample in a row
		 * is taken: with 20 stored, samples 50, 50, 50 publish 20, 20, 50. The counted samples
		 * need not match, so 50, 90, 10 end with 10.
		 */
		private static void setAccPedPos(int val) {
			if (val < 0 || val > 100) {accPedPosCounter = 0; return;}
			if (Truck.accPedalPos < 0) {
				accPedPos  = val;
				accPedPosCounter = 0;
			}
			else {
				if (val > accPedPos + 10) {
					accPedPosCounter += 1;
				}
				else if (val < accPedPos - 10 && val != 0) {
					accPedPosCounter += 1;
				}
				else {
					accPedPos = val;
					accPedPosCounter = 0;
				}
				if (accPedPosCounter > 2) {
					accPedPos = val;
					accPedPosCounter = 0;
				}
			}
			Truck.accPedalPos = accPedPos;
		}
		
		/**
		 * Same smoothing over 0 to 6 with a tolerance of 1.0 both ways. There is no exception for
		 * 0.
		 */
		private static void setAvgFuelEcon(float val) {
			if (val < 0 || val > 6) {avgFuelEconCounter = 0; return;}
			if (Truck.avgFuelEcon < 0) {
				avgFuelEcon = val;
				avgFuelEconCounter = 0;
			}
			else {
				if (val > avgFuelEcon + 1.0f) {
					avgFuelEconCounter += 1;
				}
				else if (val < avgFuelEcon - 1.0f) {
					avgFuelEconCounter += 1;
				}
				else {
					avgFuelEcon = val;
					avgFuelEconCounter = 0;
				}
				if (avgFuelEconCounter > 2) {
					avgFuelEcon = val;
					avgFuelEconCounter = 0;
				}
			}
			Truck.avgFuelEcon = avgFuelEcon;
		}
		
		/**
		 * Same smoothing over 0 to 690 with a tolerance of 35 both ways.
		 */
		private static void setBrakeAppPressure(float val) {
			if (val < 0 || val > 690) {brakeAppCounter = 0; return;}
			if (Truck.brakeAppPressure < 0) {
				brakeAppPressure = val;
				brakeAppCounter = 0;
			}
			else {
				if (val > brakeAppPressure + 35.0f) {
					brakeAppCounter += 1;
				}
				else if (val < brakeAppPressure - 35.0f) {
					brakeAppCounter += 1;
				}
				else {
					brakeAppPressure = val;
					brakeAppCounter = 0;
				}
				if (brakeAppCounter > 2) {
					brakeAppPressure = val;
					brakeAppCounter = 0;
				}
			}
			Truck.brakeAppPressure = brakeAppPressure;
		}
		
		/**
		 * Same smoothing over 0 to 1034 with a tolerance of 35 both ways.
		 */
		private static void setBrakePrimaryPressure(float val) {
			if (val < 0 || val > 1034) {brakePrimaryCounter = 0; return;}
			if (Truck.brakePrimaryPressure < 0) {
				brakePrimaryPressure = val;
				brakePrimaryCounter = 0;
			}
			else {
				if (val > brakePrimaryPressure + 35.0f) {
					brakePrimaryCounter += 1;
				}
				else if (val < brakePrimaryPressure - 35.0f) {
					brakePrimaryCounter += 1;
				}
				else {
					brakePrimaryPressure = val;
					brakePrimaryCounter = 0;
				}
				if (brakePrimaryCounter > 2) {
					brakePrimaryPressure = val;
					brakePrimaryCounter = 0;
				}
			}
			Truck.brakePrimaryPressure = brakePrimaryPressure;
		}
		
		/**
		 * Same smoothing as the primary circuit: 0 to 1034 with a tolerance of 35.
		 */
		private static void setBrakeSecondaryPressure(float val) {
			if (val < 0 || val > 1034) {brakeSecondaryCounter = 0; return;}
			if (Truck.brakeSecondaryPressure < 0) {
				brakeSecondaryPressure = val;
				brakeSecondaryCounter = 0;
			}
			else {
				if (val > brakeSecondaryPressure + 35.0f) {
					brakeSecondaryCounter += 1;
				}
				else if (val < brakeSecondaryPressure - 35.0f) {
					brakeSecondaryCounter += 1;
				}
				else {
					brakeSecondaryPressure = val;
					brakeSecondaryCounter = 0;
				}
				if (brakeSecondaryCounter > 2) {
					brakeSecondaryPressure = val;
					brakeSecondaryCounter = 0;
				}
			}
			Truck.brakeSecondaryPressure = brakeSecondaryPressure;
		}
		
		/**
		 * Same smoothing over 0 to 20 with a tolerance of 1.0 both ways.
		 */
		private static void setCharging(float val) {
			if (val < 0 || val > 20) {chargingCounter = 0; return;}
			if (Truck.charging < 0) {
				charging = val;
				chargingCounter = 0;
			}
			else {
				if (val > charging + 1.0f) {
					chargingCounter += 1;
				}
				else if (val < charging - 1.0f) {
					chargingCounter += 1;
				}
				else {
					charging = val;
					chargingCounter = 0;
				}
				if (chargingCounter > 2) {
					charging = val;
					chargingCounter = 0;
				}
			}
			Truck.charging = charging;
		}

		/**
		 * Same smoothing over 0 to 100 with a tolerance of 1. processPid passes a rounded whole
		 * number here.
		 */
		private static void setCoolantLevel(float val) {
			if (val < 0 || val > 100) {coolantLevelCounter = 0; return;}
			if (Truck.coolantLevel < 0) {
				coolantLevel = val;
				coolantLevelCounter = 0;
			}
			else {
				if (val > coolantLevel + 1.0f) {
					coolantLevelCounter += 1;
				}
				else if (val < coolantLevel - 1.0f) {
					coolantLevelCounter += 1;
				}
				else {
					coolantLevel = val;
					coolantLevelCounter = 0;
				}
				if (coolantLevelCounter > 2) {
					coolantLevel = val;
					coolantLevelCounter = 0;
				}
			}
			Truck.coolantLevel = coolantLevel;
		}

		/**
		 * Same smoothing over 0 to 120 with a tolerance of 2, so converted temperatures below 0
		 * are never stored.
		 */
		private static void setCoolantTemp(float val) {
			if (val < 0 || val > 120) {coolantTempCounter = 0; return;}
			if (Truck.coolantTemp < 0) {
				coolantTemp = val;
				coolantTempCounter = 0;
			}
			else {
				if (val > coolantTemp + 2.0f) {
					coolantTempCounter += 1;
				}
				else if (val < coolantTemp - 2.0f) {
					coolantTempCounter += 1;
				}
				else {
					coolantTemp = val;
					coolantTempCounter = 0;
				}
				if (coolantTempCounter > 2) {
					coolantTemp = val;
					coolantTempCounter = 0;
				}
			}
			Truck.coolantTemp = coolantTemp;
		}

		/**
		 * No smoothing: any value from 0 to 160 is written at once, and other values are ignored.
		 */
		private static void setCruiseSetSpeed(int val) {
			if (val < 0 || val > 160) {return;}
			Truck.cruiseSetSpeed = val;
		}
		
		/**
		 * Treated as a counter that should only rise: any decrease, or a rise of more than 2, is
		 * counted. With 1000 stored, 1001.5 is taken at once, while three samples of 999 in a row
		 * are needed to go backwards.
		 */
		private static void setDistance(float val) {
			if (val < 0 || val > 4.828032e6f) {distanceCounter = 0; return;}
			if (Truck.distance < 0) {
				distance = val;
				distanceCounter = 0;
			}
			else {
				if (val > distance + 2) {
					distanceCounter += 1;
				}
				else if (val < distance) {
					distanceCounter += 1;
				}
				else {
					distance = val;
					distanceCounter = 0;
				}
				if (distanceCounter > 2) {
					distance = val;
					distanceCounter = 0;
				}
			}
			Truck.distance = distance;
		}
		
		/**
		 * Same smoothing over 0 to 113 with a tolerance of 12 both ways.
		 */
		private static void setFuelRate(float val) {
			if (val < 0 || val > 113) {fuelRateCounter = 0; return;}
			if (Truck.fuelRate < 0) {
				fuelRate = val;
				fuelRateCounter = 0;
			}
			else {
				if (val > fuelRate + 12.0f) {
					fuelRateCounter += 1;
				}
				else if (val < fuelRate - 12.0f) {
					fuelRateCounter += 1;
				}
				else {
					fuelRate = val;
					fuelRateCounter = 0;
				}
				if (fuelRateCounter > 2) {
					fuelRate = val;
					fuelRateCounter = 0;
				}
			}
			Truck.fuelRate = fuelRate;
		}
		
		/**
		 * Rising-counter smoothing: a decrease, or a rise of more than 4, is counted until three
		 * occur in a row.
		 */
		private static void setFuelUsed(float val) {
			if (val < 0 || val > 3.785411e6f) {fuelUsedCounter = 0; return;}
			if (Truck.fuelUsed < 0) {
				fuelUsed = val;
				fuelUsedCounter = 0;
			}
			else {
				if (val > fuelUsed + 4) {
					fuelUsedCounter += 1;
				}
				else if (val < fuelUsed) {
					fuelUsedCounter += 1;
				}
				else {
					fuelUsed = val;
					fuelUsedCounter = 0;
				}
				if (fuelUsedCounter > 2) {
					fuelUsed = val;
					fuelUsedCounter = 0;
				}
			}
			Truck.fuelUsed = fuelUsed;
		}
		
		/**
		 * Rising-counter smoothing like setFuelUsed, with a cap of 113562.
		 */
		private static void setIdleFuelUsed(float val) {
			if (val < 0 || val > 113562.0f) {idleFuelUsedCounter = 0; return;}
			if (Truck.idleFuelUsed < 0) {
				idleFuelUsed = val;
				idleFuelUsedCounter = 0;
			}
			else {
				if (val > idleFuelUsed + 4) {
					idleFuelUsedCounter += 1;
				}
				else if (val < idleFuelUsed) {
					idleFuelUsedCounter += 1;
				}
				else {
					idleFuelUsed = val;
					idleFuelUsedCounter = 0;
				}
				if (idleFuelUsedCounter > 2) {
					idleFuelUsed = val;
					idleFuelUsedCounter = 0;
				}
			}
			Truck.idleFuelUsed = idleFuelUsed;
		}

		/**
		 * Rising-counter smoothing: a rise of more than 1, or any decrease, is counted. The range
		 * is 0 to 54400.
		 */
		private static void setIdleHours(float val) {
			if (val < 0 || val > 54400.0f) {idleHoursCounter = 0; return;}
			if (Truck.idleHours < 0) {
				idleHours = val;
				idleHoursCounter = 0;
			}
			else {
				if (val > idleHours + 1.0f) {
					idleHoursCounter += 1;
				}
				else if (val < idleHours) {
					idleHoursCounter += 1;
				}
				else {
					idleHours = val;
					idleHoursCounter = 0;
				}
				if (idleHoursCounter > 2) {
					idleHours = val;
					idleHoursCounter = 0;
				}
			}
			Truck.idleHours = idleHours;
		}
		
		/**
		 * Range 0 to 35 with a tolerance of 1.0. Here the counter must pass 10, so a jump is taken
		 * only on its eleventh sample in a row.
		 */
		private static void setInstFuelEcon(float val) {
			if (val < 0 || val > 35.0) {instFuelEconCounter = 0; return;}
			if (Truck.instFuelEcon < 0) {
				instFuelEcon = val;
				instFuelEconCounter = 0;
			}
			else {
				if (val > instFuelEcon + 1.0f) {
					instFuelEconCounter += 1;
				}
				else if (val < instFuelEcon - 1.0f) {
					instFuelEconCounter += 1;
				}
				else {
					instFuelEcon = val;
					instFuelEconCounter = 0;
				}
				if (instFuelEconCounter > 10) {
					instFuelEcon = val;
					instFuelEconCounter = 0;
				}
			}
			Truck.instFuelEcon = instFuelEcon;
		}
		
		/**
		 * Range 0 to 350 with a tolerance of 35. Both BarPressure and IntakePressure values land
		 * here.
		 */
		private static void setIntakePressure(float val) {
			if (val < 0 || val > 350) {intakePressureCounter = 0; return;}
			if (Truck.intakePressure < 0) {
				intakePressure = val;
				intakePressureCounter = 0;
			}
			else {
				if (val > intakePressure + 35.0f) {
					intakePressureCounter += 1;
				}
				else if (val < intakePressure - 35.0f) {
					intakePressureCounter += 1;
				}
				else {
					intakePressure = val;
					intakePressureCounter = 0;
				}
				if (intakePressureCounter > 2) {
					intakePressure = val;
					intakePressureCounter = 0;
				}
			}
			Truck.intakePressure = intakePressure;
		}

		/**
		 * Same smoothing over 0 to 100 with a tolerance of 2.
		 */
		private static void setIntakeTemp(float val) {
			if (val < 0 || val > 100) {intakeTempCounter = 0; return;}
			if (Truck.intakeTemp < 0) {
				intakeTemp = val;
				intakeTempCounter = 0;
			}
			else {
				if (val > intakeTemp + 2.0f) {
					intakeTempCounter += 1;
				}
				else if (val < intakeTemp - 2.0f) {
					intakeTempCounter += 1;
				}
				else {
					intakeTemp = val;
					intakeTempCounter = 0;
				}
				if (intakeTempCounter > 2) {
					intakeTemp = val;
					intakeTempCounter = 0;
				}
			}
			Truck.intakeTemp = intakeTemp;
		}
		
		/**
		 * No smoothing: any value from 0 to 160 is written at once.
		 */
		private static void setMaxSpeed(int val) {
			if (val < 0 || val > 160) {return;}
			Truck.maxSpeed = val;
		}
		
		/**
		 * Integer smoothing over 0 to 690 with a tolerance of 35 both ways.
		 */
		private static void setOilPressure(int val) {
			if (val < 0 || val > 690) {oilPressureCounter = 0; return;}
			if (Truck.oilPressure < 0) {
				oilPressure = val;
				oilPressureCounter = 0;
			}
			else {
				if (val > oilPressure + 35) {
					oilPressureCounter += 1;
				}
				else if (val < oilPressure - 35) {
					oilPressureCounter += 1;
				}
				else {
					oilPressure = val;
					oilPressureCounter = 0;
				}
				if (oilPressureCounter > 2) {
					oilPressure = val;
					oilPressureCounter = 0;
				}
			}
			Truck.oilPressure = oilPressure;
		}
		
		/**
		 * Same smoothing over 0 to 120 with a tolerance of 2.
		 */
		private static void setOilTemp(float val) {
			if (val < 0 || val > 120) {oilTempCounter = 0; return;}
			if (Truck.oilTemp < 0) {
				oilTemp = val;
				oilTempCounter = 0;
			}
			else {
				if (val > oilTemp + 2) {
					oilTempCounter += 1;
				}
				else if (val < oilTemp - 2) {
					oilTempCounter += 1;
				}
				else {
					oilTemp = val;
					oilTempCounter = 0;
				}
				if (oilTempCounter > 2) {
					oilTemp = val;
					oilTempCounter = 0;
				}
			}
			Truck.oilTemp = oilTemp;
		}
		
		/**
		 * Smoothing over 0 to 100 with a tolerance of only 1, so a change of 2 or more is counted.
		 */
		private static void setPctLoad(int val) {
			if (val < 0 || val > 100) {pctLoadCounter = 0; return;}
			if (Truck.pctLoad < 0) {
				pctLoad = val;
				pctLoadCounter = 0;
			}
			else {
				if (val > pctLoad + 1) {
					pctLoadCounter += 1;
				}
				else if (val < pctLoad - 1) {
					pctLoadCounter += 1;
				}
				else {
					pctLoad = val;
					pctLoadCounter = 0;
				}
				if (pctLoadCounter > 2) {
					pctLoad = val;
					pctLoadCounter = 0;
				}
			}
			Truck.pctLoad = pctLoad;
		}
		
		/**
		 * Like setPctLoad, but a drop to 0 is taken at once.
		 */
		private static void setPctTorque(int val) {
			if (val < 0 || val > 100) {pctTorqueCounter = 0; return;}
			if (Truck.pctTorque < 0) {
				pctTorque = val;
				pctTorqueCounter = 0;
			}
			else {
				if (val > pctTorque + 1) {
					pctTorqueCounter += 1;
				}
				else if (val < pctTorque - 1 && val != 0) {
					pctTorqueCounter += 1;
				}
				else {
					pctTorque = val;
					pctTorqueCounter = 0;
				}
				if (pctTorqueCounter > 2) {
					pctTorque = val;
					pctTorqueCounter = 0;
				}
			}
			Truck.pctTorque = pctTorque;
		}
		
		/**
		 * Range 0 to 5000 with a tolerance of 100. A drop to 0 is taken at once, so with 1500
		 * stored, a sample of 0 is published immediately.
		 */
		private static void setRpm(int val) {
			if (val < 0 || val > 5000) {rpmCounter = 0; return;}
			if (Truck.rpm < 0) {
				rpm = val;
				rpmCounter = 0;
			}
			else {
				if (val > rpm + 100) {
					rpmCounter += 1;
				}
				else if (val < rpm - 100 && val != 0) {
					rpmCounter += 1;
				}
				else {
					rpm = val;
					rpmCounter = 0;
				}
				if (rpmCounter > 2) {
					rpm = val;
					rpmCounter = 0;
				}
			}
			Truck.rpm = rpm;
		}
		
		/**
		 * Range 0 to 160 with a tolerance of 5. A drop to 0 is taken at once.
		 */
		private static void setSpeed(int val) {
			if (val < 0 || val > 160) {speedCounter = 0; return;}
			if (Truck.speed < 0) {
				speed = val;
				speedCounter = 0;
			}
			else {
				if (val > speed + 5) {
					speedCounter += 1;
				}
				else if (val < speed - 5 && val != 0) {
					speedCounter += 1;
				}
				else {
					speed = val;
					speedCounter = 0;
				}
				if (speedCounter > 2) {
					speed = val;
					speedCounter = 0;
				}
			}
			Truck.speed = speed;
		}

		/**
		 * Range 0 to 100 with a tolerance of 10. A drop to 0 is taken at once, as in setAccPedPos.
		 */
		private static void setThrottlePos(int val) {
			if (val < 0 || val > 100) {throttlePosCounter = 0; return;}
			if (Truck.throttlePos < 0) {
				throttlePos = val;
				throttlePosCounter = 0;
			}
			else {
				if (val > throttlePos + 10) {
					throttlePosCounter += 1;
				}
				else if (val < throttlePos - 10 && val != 0) {
					throttlePosCounter += 1;
				}
				else {
					throttlePos = val;
					throttlePosCounter = 0;
				}
				if (throttlePosCounter > 2) {
					throttlePos = val;
					throttlePosCounter = 0;
				}
			}
			Truck.throttlePos = throttlePos;
		}

		/**
		 * Rising-counter smoothing over 0 to 122400: a rise of more than 1, or any decrease, is
		 * counted until three occur in a row.
		 */
		private static void setTotalHours(float val) {
			if (val < 0 || val > 122400.0f) {totalHoursCounter = 0; return;}
			if (Truck.totalHours < 0) {
				totalHours = val;
				totalHoursCounter = 0;
			}
			else {
				if (val > totalHours + 1) {
					totalHoursCounter += 1;
				}
				else if (val < totalHours) {
					totalHoursCounter += 1;
				}
				else {
					totalHours = val;
					totalHoursCounter = 0;
				}
				if (totalHoursCounter > 2) {
					totalHours = val;
					totalHoursCounter = 0;
				}
			}
			Truck.totalHours = totalHours;
		}
	}
}
