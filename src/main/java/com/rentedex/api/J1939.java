/*
 * Decodes J1939 frames passed up from an adapter into shared truck values, and builds the adapter
 * commands that subscribe to PGNs, unsubscribe from them and send them. receive unpacks a status
 * buffer into a source, a PGN and up to eight data bytes and hands them to processPgn. processPgn
 * dispatches on the PGN enum, scales fields into static Truck and DataStore fields and sets the
 * static updated flag. Multi-packet transfers open a per-source session in startBam or startRts
 * and collect their packets in handleBamData or handleRtsData. The finished payload goes back
 * through processPgn, and RTS transfers are paced with clear-to-send and end-of-message frames
 * sent through comm.
 */
package com.rentedex.api;

import android.content.Context;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * Instances hold the comm link used for every outgoing command and the RenteDex object whose
 * lastOperation string is appended to. Transport sessions belong to each instance, but decoded
 * values, received flags and lamp bits are static and shared by all instances.
 */
public class J1939
{
	
	/**
	 * Source addresses used both as the sender byte in outgoing commands and as the destination
	 * byte added to transport PGNs; getValue gives the number that is written into buffers.
	 */
	public enum Sources
	{
		Engine        (0),
		Transmission  (3),
		Brakes        (11),
		Instruments   (23),
		Body          (33),
		RenteDex      (43),
		Cab           (49),
		Global        (255),
		Simulator     (254);
		
		private int value;
		
		private Sources (int source)
		{
			this.value = source;
		}
		
		public int getValue()
		{
			return value;
		}
		
		/**
		 * Linear scan in declaration order that returns null for any address not listed, so
		 * callers must check; forValue(43) gives RenteDex, forValue(1) gives null.
		 */
		public static Sources forValue( int i )
		{
			for (Sources s : values()) {
				if (s.value == i) return s;
			}
			return null;
		}
	}
	
	public enum PGNs
	{
		/**
		 * In the _Global, _RenteDex, _BAM and _RTS variants the low byte is a destination address:
		 * 0xEA2B is 0xEA00 plus 43, the RenteDex source value, and 0xECFF is 0xEC00 plus 255, the
		 * Global value.
		 */
		TP_REQ                      (0xEA00),
		TP_REQ_Global               (0xEAFF),
		TP_REQ_RenteDex             (0xEA2B),
		TP_CM                       (0xEC00),
		TP_CM_BAM                   (0xECFF),
		TP_CM_RTS                   (0xEC2B),
		TP_DT                       (0xEB00),
		TP_DT_BAM                   (0xEBFF),
		TP_DT_RTS                   (0xEB2B),
		TripReset                   (0xDE00),
		CabMessage                  (0xE000),
		Request                     (0xEA00),
		EEC2                        (0xf003),
		EEC1                        (0xf004),
		ETC2                        (0xf005),
		HiResFuelConsumption        (0xfd09),
		AfterTreatment1             (0xfd98),
		DEFTank                     (0xfe56),
		AirPressure                 (0xfeae),
		GaseousFuelConsumption      (0xfeaf),
		FuelInformation             (0xfeb3),
		FanDrive                    (0xfebd),
		HiResVehicleDist            (0xfec1),
		DM1                         (0xfeca),
		DM2                         (0xfecb),
		DM3                         (0xfecc),
		DM4                         (0xfecD),
		DM5                         (0xfece),
		DM6                         (0xfecf),
		DM11                        (0xfeD3),
		DM12                        (0xfeD4),
		DM13                        (0xdfff),
		DM24                        (0xfdb6),
		DM25                        (0xfdb7),
		SoftwareId                  (0xfeda),
		IdleOperation               (0xfedc),
		VehicleDist                 (0xfee0),
		EngineHoursRevolutions      (0xfee5),
		FuelConsumption             (0xfee9),
		ComponentId                 (0xfeeb),
		VehicleId                   (0xfeec),
		CruiseControlSpeedSetup     (0xfeed),
		EngineTemp                  (0xfeee),
		EngineFluidLevPres          (0xfeef),
		CruiseControlVehSpeed       (0xfef1),
		FuelEconomy                 (0xfef2),
		AmbientConditions           (0xfef5),
		InletExhaustCond            (0xfef6),
		VehicleElectricalPower      (0xfef7),
		TransmissionFluids          (0xfef8),
		Brakes                      (0xfefa),
		DashDisplay                 (0xfefc);
		
		
		private int value;
		
		private PGNs (int pgn)
		{
			this.value = pgn;
		}
		
		public int getValue()
		{
			return value;
		}
		
		/**
		 * Returns the first constant in declaration order whose value matches, or null. Where two
		 * constants share a value, as TP_REQ and Request both do with 0xEA00, the lookup yields
		 * the one declared earlier, TP_REQ.
		 */
		public static PGNs forValue( int i )
		{
			for (PGNs pgn : values()) {
				if (pgn.value == i) return pgn;
			}
			return null;
		}
	}
	
	/**
	 * Keyed by source address, so one source can have at most one transfer in progress per map;
	 * the BAM and RTS transfers are kept in separate maps.
	 */
	private class SessionMap
	{
		public HashMap<Integer, Session> sessions = new HashMap<Integer, Session>();
		
		public SessionMap()
		{
		
		}
		
		/**
		 * packetCount and size come from the announcement frame. packetsReceived is the next
		 * sequence number expected, starting at 1, and chunks holds the 7-byte payloads in arrival
		 * order.
		 */
		public class Session
		{
			public byte packetCount;
			public byte packetsReceived;
			public short size;
			public PGNs pgn;
			public ArrayList<byte[]> chunks = new ArrayList<byte[]>();
		}
		
		/**
		 * Stores a fresh, empty session under the source, replacing any earlier one, so a new
		 * announcement discards a transfer that was only partly received.
		 */
		public J1939.SessionMap.Session Create( int source )
		{
			J1939.SessionMap.Session result = new J1939.SessionMap.Session();
			sessions.put(source, result);
			return result;
		}
		
		/**
		 * Returns null when no session has been created for this source.
		 */
		public J1939.SessionMap.Session Get( int source )
		{
			return sessions.containsKey(source) ? sessions.get(source) : null;
		}
	}
	
	/**
	 * Working reference only: handleBamData reloads it from bamSessions on every data frame, so
	 * the map is what actually holds the state.
	 */
	private SessionMap bamSessions    = new SessionMap();
	private SessionMap.Session bamSession;
	
	private SessionMap rtsSessions    = new SessionMap();
	/**
	 * Same role for RTS transfers: handleRtsData reloads it from rtsSessions on every frame.
	 */
	private SessionMap.Session rtsSession;
	
	public Comm comm;
	public RenteDex renteDex;
	/**
	 * processPgn sets this to false as its first step and sets it again while decoding, so it is
	 * only meaningful right after a call returns; it is shared by all instances.
	 */
	public static boolean updated;
	
	protected static DataStore dataStore            = new DataStore();
	/**
	 * Set once a VehicleId frame has been decoded and cleared by reset; componentIdReceived works
	 * the same way for ComponentId.
	 */
	protected static boolean vehicleIdReceived      = false;
	protected static boolean componentIdReceived    = false;
	
	/**
	 * Number of non-empty fault slots in the most recent DM1, as counted by countFaults.
	 */
	protected static int faultCount;
	
	/**
	 * Two lamp-status bytes combined with OR across DM1 frames, so a bit that is set stays set
	 * until reset replaces the array.
	 */
	private static byte[] lampStatus = new byte[2];
	
	/**
	 * Each data frame allocates a new array here before it is stored, so stored chunks never share
	 * storage with one another.
	 */
	private byte[] chunk;
	
	/**
	 * reset clears the static flags and the shared DataStore, so creating another instance also
	 * wipes the values decoded through earlier instances.
	 */
	public J1939(Context context, RenteDex bf, Comm comm)
	{
		this.comm = comm;
		this.renteDex = bf;
		reset();
	}
	
	/**
	 * A 4-byte fault slot counts as empty when its first three bytes are all 0x00 or all 0xFF, and
	 * the fourth byte is not looked at. For example 00 00 00 gives false, FF FF FF gives false and
	 * 00 00 01 gives true. The caller must keep offset + 2 inside the array.
	 */
	private boolean hasData( byte[] data, int offset )
	{
		short sa = ByteUtils.toUnsigned(data[offset]);
		short sb = ByteUtils.toUnsigned(data[offset + 1]);
		short sc = ByteUtils.toUnsigned(data[offset + 2]);
		
		
		if (sa == 0 && sb == 0 && sc == 0) return false;
		if (sa == 0xff && sb == 0xff && sc == 0xff) return false;
		
		return true;
	}
	
	/**
	 * Skips the two lamp bytes and then checks only whole 4-byte slots, so trailing bytes that do
	 * not fill a slot are ignored. A 14-byte payload gives (14 - 2) / 4 = 3 slots, at offsets 2, 6
	 * and 10. Java integer division truncates toward zero, so payloads shorter than 6 bytes give
	 * no slots.
	 */
	private int countFaults( byte[] data )
	{
		int length = data.length;
		
		int offset = 2;
		int count = (length - 2) / 4;
		int result = 0;
		
		for (int i = 0; i < count; i++) {
			if (hasData(data, offset)) result++;
			offset += 4;
		}
		
		return result;
	}
	
	/**
	 * Calls Truck.clearFaults for this source before decoding anything. If countFaults finds no
	 * non-empty slot the method returns before the lamp bytes are merged. Otherwise each non-empty
	 * slot becomes a FaultRecord appended to Truck.faults.
	 */
	private void processDm1( int source, byte[] data )
	{
		renteDex.lastOperation += ", GetFaults";
		
		Truck.clearFaults(source);
		
		faultCount = countFaults(data);
		if (faultCount == 0) return;
		
		byte[] newLightStatus = new byte[2];
		newLightStatus[0] = (byte)ByteUtils.toUnsigned(data[0]);
		newLightStatus[1] = (byte)ByteUtils.toUnsigned(data[1]);
		
		lampStatus[0] |= newLightStatus[0];
		lampStatus[1] |= newLightStatus[1];
		
		int offset = 2;
		int count = (data.length - 2) / 4;
		
		for (int i = 0; i < count; i++) {
			// With each byte taken as 0 to 255, the 0xE0 mask keeps bits 5 to 7 of the third byte,
			// and multiplying by 0x800 shifts them to bits 16 to 18. Example slot 6E 00 23 05: spn
			// = 0x6E + 0x20 * 0x800 = 110 + 65536 = 65646, fmi = 0x23 & 0x1F = 3, the count is
			// 0x05 & 0x7F = 5, and the top bit of 0x05, here 0, gives mil.
			if (hasData(data, offset)) {
				// low 16 bits from the first two bytes, top 3 bits from the third byte
				int spn =
					(ByteUtils.toUnsigned(data[offset]) | ByteUtils.toUnsigned(data[offset + 1]) << 8)
				+   (ByteUtils.toUnsigned(data[offset + 2]) & 0xe0) * 0x800;
				
				int fmi = (ByteUtils.toUnsigned(data[offset + 2]) & 0x1f);
				int count1 = (ByteUtils.toUnsigned(data[offset + 3]) & 0x7f);
				boolean mil = ByteUtils.toBoolean((byte)((ByteUtils.toUnsigned(data[offset + 3]) >> 7) & 0x1));
				
				Truck.FaultRecord fault = new Truck.FaultRecord(source, spn, fmi, count1, mil, false);
				Truck.faults.add(fault);
			}
			offset += 4;
		}
	}
	
	/**
	 * The order of the checks matters. A one-time request only wins when featureLevel7 is off;
	 * otherwise the interval decides: 0 gives Always, a positive value gives OnInterval and a
	 * negative value gives OnChange. For example, getRequestType(500, true) returns OnInterval
	 * when featureLevel7 is set.
	 */
	private Comm.RequestTypes getRequestType( long interval, boolean oneTime )
	{
		if (oneTime && !RenteDex.featureLevel7) return Comm.RequestTypes.OnceOnly;
		if (interval == 0) return Comm.RequestTypes.Always;
		if (interval > 0) return Comm.RequestTypes.OnInterval;
		return Comm.RequestTypes.OnChange;
	}
	
	
	/**
	 * A first byte of 0xFF returns before any session is created, so an existing session is left
	 * as it was. As read here, bytes 1 and 2 are the total size with the low byte first, byte 3 is
	 * the packet count and bytes 5 and 6 are the PGN. If the PGN is not in the enum, the new
	 * session stays stored with pgn null, and handleBamData rejects it.
	 */
	private void startBam( int source, byte[] data )
	{
		renteDex.lastOperation += ", Get_BAM";
		
		if (ByteUtils.toUnsigned(data[0]) == 0xff) return;
		
		bamSession = bamSessions.Create(source);
		// Example: data[5] = 0xCA and data[6] = 0xFE give 0xFECA, which forValue maps to DM1.
		bamSession.pgn = PGNs.forValue((ByteUtils.toUnsigned(data[6]) << 8) + ByteUtils.toUnsigned(data[5]));
		
		if (bamSession.pgn == null) return;
		
		bamSession.packetCount = data[3];
		// Example: size bytes 1E 00 give 30 bytes; with a packet count of 5 the reassembly buffer
		// holds 35 bytes and the first 30 of them are kept.
		bamSession.size        = (short)((ByteUtils.toUnsigned(data[2]) << 8) | ByteUtils.toUnsigned(data[1]));
		bamSession.packetsReceived = 1;
		bamSession.chunks.clear();
	}
	
	/**
	 * Returns true only when the final packet completes the transfer and processPgn accepts the
	 * reassembled payload; every other frame returns false. Byte 0 of each data frame is its
	 * sequence number and bytes 1 to 7 are payload. Frames out of order or repeated are dropped
	 * without ending the session.
	 */
	private boolean handleBamData( int source, byte[] data )
	{
		renteDex.lastOperation += ", Get_BAM_Data";
		
		bamSession = bamSessions.Get(source);
		if (bamSession == null || bamSession.pgn == null || bamSession.packetsReceived < 1) return false;
		
		// After completion packetsReceived is packetCount + 1. A frame with that number fails the
		// next check, so a finished session takes no more data until a new announcement replaces
		// it.
		if (bamSession.packetsReceived != data[0]) return false;
		if (data[0] > bamSession.packetCount) return false;
		
		chunk = new byte[7];
		System.arraycopy(data, 1, chunk, 0, 7);
		
		// The index is always the current list size, because the sequence check above lets one
		// chunk in for each increment since the list was cleared, so this call appends.
		bamSession.chunks.add(bamSession.packetsReceived - 1, chunk);
		
		bamSession.packetsReceived += 1;
		
		// Example: with packetCount 3, the third frame raises packetsReceived to 4 and falls
		// through to reassembly.
		if (bamSession.packetsReceived <= bamSession.packetCount) return false;
		
		if (bamSession.chunks.size() != bamSession.packetCount) return false;
		// The announced size must fit in packetCount * 7 bytes. Bytes of the last chunk past size
		// are padding and are cut off by the copy below.
		if (bamSession.size < 0 || bamSession.size > bamSession.packetCount * 7) return false;
		
		byte[] chunkBuffer = new byte[bamSession.packetCount * 7];
		int offset = 0;
		
		for (byte[] chunk : bamSession.chunks) {
			System.arraycopy(chunk, 0, chunkBuffer, offset, chunk.length);
			offset += chunk.length;
		}
		
		byte[] processData = new byte[bamSession.size];
		System.arraycopy(chunkBuffer, 0, processData, 0, bamSession.size);
		
		// The payload is dispatched under its announced PGN and the same source, so for example a
		// multi-frame DM1 reaches processDm1 at its full length rather than as eight bytes.
		return processPgn(source, bamSession.pgn.getValue(), processData);
	}
	
	/**
	 * Unlike startBam, this creates the session before any check, replacing any earlier one from
	 * the source. A first byte of 0xFF makes the code request the PGN again from the sender
	 * instead of opening a transfer. That session keeps packetsReceived at 0, so handleRtsData
	 * rejects data for it.
	 */
	private void startRts( int source, byte[] data )
	{
		renteDex.lastOperation += ", Get_RTS";
		
		rtsSession = rtsSessions.Create(source);
		rtsSession.pgn = PGNs.forValue((ByteUtils.toUnsigned(data[6]) << 8) + ByteUtils.toUnsigned(data[5]));
		
		if (rtsSession.pgn == null) return;
		
		if (ByteUtils.toUnsigned(data[0]) == 0xff) {
			sendRequest(source, rtsSession.pgn);
			return;
		}
		
		rtsSession.packetCount = data[3];
		rtsSession.size        = (short)((ByteUtils.toUnsigned(data[2]) << 8) | ByteUtils.toUnsigned(data[1]));
		rtsSession.packetsReceived = 1;
		rtsSession.chunks.clear();
		
		// Asks the sender for packet 1; each further packet is asked for only after the previous
		// one is accepted.
		sendClearToSend(source, rtsSession.pgn, rtsSession.packetsReceived);
	}
	
	/**
	 * A frame numbered below the expected one is ignored as a repeat. A frame numbered above it
	 * aborts the transfer and requests the whole PGN again. Each accepted packet except the last
	 * is answered with a clear-to-send for the next number, so the sender is paced one packet at a
	 * time.
	 */
	private boolean handleRtsData( int source, byte[] data )
	{
		renteDex.lastOperation += ", Get_RTS_Data";
		
		rtsSession = rtsSessions.Get(source);
		if (rtsSession == null || rtsSession.pgn == null || rtsSession.packetsReceived < 1) return false;
		
		if (data[0] < rtsSession.packetsReceived) return false;
		if (data[0] != rtsSession.packetsReceived) {
			sendAbort(source, rtsSession.pgn);
			sendRequest(source, rtsSession.pgn);
			return false;
		}
		
		chunk = new byte[7];
		System.arraycopy(data, 1, chunk, 0, 7);
		
		rtsSession.chunks.add(rtsSession.packetsReceived - 1, chunk);
		
		rtsSession.packetsReceived++;
		
		// Example with packetCount 2: packet 1 raises the counter to 2 and a clear-to-send for
		// packet 2 is sent; packet 2 raises it to 3 and falls through.
		if (rtsSession.packetsReceived <= rtsSession.packetCount) {
			sendClearToSend(source, rtsSession.pgn, rtsSession.packetsReceived);
			return false;
		}
		
		if (rtsSession.chunks.size() != rtsSession.packetCount) return false;
		if (rtsSession.size < 0 || rtsSession.size > rtsSession.packetCount * 7) return false;
		
		// The end-of-message frame goes out only after both checks pass and before the payload is
		// decoded. If a check fails, nothing is sent and false is returned.
		sendEndOfMessage(source, rtsSession.pgn, rtsSession.size, rtsSession.packetCount);
		
		byte[] chunkBuffer = new byte[rtsSession.packetCount * 7];
		int offset = 0;
		
		for (byte[] chunk : rtsSession.chunks) {
			System.arraycopy(chunk, 0, chunkBuffer, offset, chunk.length);
			offset += chunk.length;
		}
		
		byte[] processData = new byte[rtsSession.size];
		System.arraycopy(chunkBuffer, 0, processData, 0, rtsSession.size);
		
		return processPgn(source, rtsSession.pgn.getValue(), processData);
	}
	
	/**
	 * Controls the streamed flag that sendMessage and sendAddPgn add when featureLevel8 is set.
	 * PGN values not in the enum, and all constants not listed below, give false.
	 */
	private boolean isStreamedPgn( int pgn )
	{
		PGNs enumPgn = PGNs.forValue(pgn);
		if (enumPgn == null) return false;
		
		switch (enumPgn)
		{
			case EEC1:
			case EEC2:
			case ETC2:
			case VehicleDist:
			case CruiseControlVehSpeed:
			case FuelEconomy:
			case InletExhaustCond:
			case EngineFluidLevPres:
				return true;
			
			default:
		}
		
		return false;
	}
	
	/**
	 * Records source and pgn and copies at most eight bytes into RenteDex.statusBuffer before any
	 * decoding, so that buffer reflects the last frame even when the PGN is unknown. lastOperation
	 * is overwritten here, which replaces the text receive set. Signal cases return updated, which
	 * is true when at least one field passed its NA check; fields reported as NA keep their
	 * previous values.
	 */
	private boolean processPgn( int source, int pgn, byte[] data )
	{
		RenteDex.statusBuffer.source = source;
		RenteDex.statusBuffer.pgn = pgn;
		
		System.arraycopy(data, 0, RenteDex.statusBuffer.data, 0, Math.min(data.length, 8));
		
		renteDex.lastOperation = ", ProcessPGN("+ pgn +")";
		updated = false;
		
		if (PGNs.forValue(pgn) == null) return false;
		
		switch (PGNs.forValue(pgn))
		{
			
			case DM1:
				// extendedTimeouts is a static RenteDex flag that reset does not clear. Once it is
				// set, one-time requests in sendAddPgn default to 15000 instead of 1000.
				if ((source == Sources.Simulator.getValue()) && !RenteDex.extendedTimeouts) {
					// the first simulator DM1 only switches on extended timeouts and is handled as a BAM start
					RenteDex.extendedTimeouts = true;
					startBam(source, data);
					return false;
				} else {
					processDm1(source, data);
					updated = true;
				}
				
				return true;
			
			// Byte 0 is used as whole km/h. Bytes 3 and 4 are read as a word and divided by 256,
			// so a word of 25600 gives 100.0 km/h.
			case CruiseControlSpeedSetup: {
				updated = false;
				if (!ByteUtils.isByteNA(data, 0)) {
					Truck.maxSpeed =
						ByteUtils.readByte(data, 0);                                // (km/h)
					dataStore.maxSpeed = Truck.maxSpeed;
					updated = true;
				}
				if (!ByteUtils.isWordNA(data, 3)) {
					Truck.hiResMaxSpeed =
						(ByteUtils.readWord(data, 3)) / 256.0f;            // (km/h)
					dataStore.hiResMaxSpeed = Truck.hiResMaxSpeed;
					updated = true;
				}
				
				return updated;
			}
			
			// The word at offset 1 is divided by 256, so 25600 gives 100.0 km/h. Each switch is a
			// 2-bit field used as an ordinal into Truck.SwitchStates.values(), so that enum's
			// declaration order must follow the wire values and it needs at least four constants.
			case CruiseControlVehSpeed: {
				updated = false;
				
				if (!ByteUtils.isWordNA(data, 1)) {
					Truck.speed =
						(ByteUtils.readWord(data, 1)) / 256.0f;            // (km/h)
					
					dataStore.speed = Truck.speed;
					updated = true;
				}
				
				if (!ByteUtils.isByteNA(data, 5)) {
					Truck.cruiseSetSpeed =
						ByteUtils.readByte(data, 5);               // (km/h)
					
					dataStore.cruiseSetSpeed = Truck.cruiseSetSpeed;
					updated = true;
				}
				
				Truck.SwitchStates tempSwitches;
				
				tempSwitches = Truck.SwitchStates.values()[(ByteUtils.readByte(data, 0) >> 2) & 0x3];
				if (tempSwitches != Truck.SwitchStates.NA) {
					Truck.parkBrakeSwitch = tempSwitches;
					dataStore.parkBrakeSwitch = Truck.parkBrakeSwitch;
					updated = true;
				}
				// Example: byte 3 = 0x45 gives cruiseActive 1, cruiseOnOffSwitch 1, brakeSwitch 0
				// and clutchSwitch 1 by ordinal, read from bit pairs 0, 2, 4 and 6.
				tempSwitches = Truck.SwitchStates.values()[(ByteUtils.readByte(data, 3) >> 4) & 0x3];
				if (tempSwitches != Truck.SwitchStates.NA) {
					Truck.brakeSwitch = tempSwitches;
					dataStore.brakeSwitch = Truck.brakeSwitch;
					updated = true;
				}
				tempSwitches = Truck.SwitchStates.values()[(ByteUtils.readByte(data, 3) >> 6) & 0x3];
				if (tempSwitches != Truck.SwitchStates.NA) {
					Truck.clutchSwitch = tempSwitches;
					dataStore.clutchSwitch = Truck.clutchSwitch;
					updated = true;
				}
				tempSwitches = Truck.SwitchStates.values()[(ByteUtils.readByte(data, 3) >> 2) & 0x3];
				if (tempSwitches != Truck.SwitchStates.NA) {
					Truck.cruiseOnOffSwitch = tempSwitches;
					dataStore.cruiseOnOffSwitch = Truck.cruiseOnOffSwitch;
					updated = true;
				}
				tempSwitches = Truck.SwitchStates.values()[(ByteUtils.readByte(data, 3) >> 0) & 0x3];
				if (tempSwitches != Truck.SwitchStates.NA) {
					Truck.cruiseActive = tempSwitches;
					dataStore.cruiseActive = Truck.cruiseActive;
					updated = true;
				}
				tempSwitches = Truck.SwitchStates.values()[(ByteUtils.readByte(data, 4) >> 0) & 0x3];
				if (tempSwitches != Truck.SwitchStates.NA) {
					Truck.cruiseSetSwitch = tempSwitches;
					dataStore.cruiseSetSwitch = Truck.cruiseSetSwitch;
					updated = true;
				}
				tempSwitches = Truck.SwitchStates.values()[(ByteUtils.readByte(data, 4) >> 2) & 0x3];
				if (tempSwitches != Truck.SwitchStates.NA) {
					Truck.cruiseCoastSwitch = tempSwitches;
					dataStore.cruiseCoastSwitch = Truck.cruiseCoastSwitch;
					updated = true;
				}
				tempSwitches = Truck.SwitchStates.values()[(ByteUtils.readByte(data, 4) >> 4) & 0x3];
				if (tempSwitches != Truck.SwitchStates.NA) {
					Truck.cruiseResumeSwitch = tempSwitches;
					dataStore.cruiseResumeSwitch = Truck.cruiseResumeSwitch;
					updated = true;
				}
				tempSwitches = Truck.SwitchStates.values()[(ByteUtils.readByte(data, 4) >> 6) & 0x3];
				if (tempSwitches != Truck.SwitchStates.NA) {
					Truck.cruiseAccelSwitch = tempSwitches;
					dataStore.cruiseAccelSwitch = Truck.cruiseAccelSwitch;
					updated = true;
				}
				
				Truck.CruiseControlStates tempCCStates;
				// The shift binds tighter than the mask, so this is the top three bits of byte 6.
				// For example, 0xE0 gives ordinal 7, which needs CruiseControlStates to have eight
				// constants.
				tempCCStates = Truck.CruiseControlStates.values()[ByteUtils.readByte(data, 6) >> 5 & 0x7];
				if (tempCCStates != Truck.CruiseControlStates.NA) {
					Truck.cruiseState = tempCCStates;
					dataStore.cruiseState = Truck.cruiseState;
					updated = true;
				}
				
				return updated;
			}
			
			// Coolant is byte 0 minus 40, so 130 gives 90 C. Oil is the word at offset 2 times
			// 0.03125 minus 273, so 11936 gives 373 - 273 = 100.0 C.
			case EngineTemp: {
				updated = false;
				
				if (!ByteUtils.isByteNA(data, 0)) {
					Truck.coolantTemp =
						(ByteUtils.readByte(data, 0) - 40);                         // (C)
					dataStore.coolantTemp = Truck.coolantTemp;
					updated = true;
				}
				if (!ByteUtils.isWordNA(data, 2)) {
					Truck.oilTemp =
						ByteUtils.readWord(data, 2) * 0.03125f - 273.0f;         // (C)
					dataStore.oilTemp = Truck.oilTemp;
					updated = true;
				}
				
				return updated;
			}
			
			// Oil pressure is byte 3 times 4, so 100 gives 400 kPa. Coolant pressure is byte 6
			// times 2, truncated to int. Coolant level is byte 7 times 0.4, so 250 gives 100.0.
			case EngineFluidLevPres: {
				updated = false;
				
				if (!ByteUtils.isByteNA(data, 3)) {
					Truck.oilPressure =
						(int) (ByteUtils.readByte(data, 3) * 4.0f);              // (kPa)
					dataStore.oilPressure = Truck.oilPressure;
					updated = true;
				}
				if (!ByteUtils.isByteNA(data, 6)) {
					Truck.coolantPressure =
						(int) (ByteUtils.readByte(data, 6) * 2.0f);
					dataStore.coolantPressure = Truck.coolantPressure;
					updated = true;
				}
				if (!ByteUtils.isByteNA(data, 7)) {
					Truck.coolantLevel =
						ByteUtils.readByte(data, 7) * 0.4f;
					dataStore.coolantLevel = Truck.coolantLevel;
					updated = true;
				}
				
				return updated;
			}
			
			// Three consecutive bytes, each scaled by 4; a byte of 200 gives 800.0.
			case Brakes: {
				updated = false;
				
				if (!ByteUtils.isByteNA(data, 0)) {
					updated = true;
					Truck.brakeAppPressure = ByteUtils.readByte(data, 0) * 4.0f;
					dataStore.brakeAppPressure = Truck.brakeAppPressure;
				}
				if (!ByteUtils.isByteNA(data, 1)) {
					updated = true;
					Truck.primaryBrakePressure = ByteUtils.readByte(data, 1) * 4.0f;
					dataStore.primaryBrakePressure = Truck.primaryBrakePressure;
				}
				if (!ByteUtils.isByteNA(data, 2)) {
					updated = true;
					Truck.secondaryBrakePressure = ByteUtils.readByte(data, 2) * 4.0f;
					dataStore.secondaryBrakePressure = Truck.secondaryBrakePressure;
				}
				
				return updated;
			}
			
			// Idle hours are the dword at offset 4 times 0.05, so 20000 gives 1000.0 hours. Idle
			// fuel is the dword at offset 0 times 0.5 litres.
			case IdleOperation: {
				updated = false;
				
				if (!ByteUtils.isDWordNA(data, 4)) {
					updated = true;
					Truck.idleHours =
						ByteUtils.readDWord(data, 4) * 0.05f;                          // (Hours)
					dataStore.idleHours = Truck.idleHours;
				}
				if (!ByteUtils.isDWordNA(data, 0)) {
					updated = true;
					Truck.idleFuelUsed =
						ByteUtils.readDWord(data, 0) * 0.5f;                          // (L)
					dataStore.idleFuelUsed = Truck.idleFuelUsed;
				}
				
				return updated;
			}
			
			// Each count is 5 m, so 200 gives 1000.0 m.
			case HiResVehicleDist: {
				updated = false;
				
				if (!ByteUtils.isDWordNA(data, 0)) {
					updated = true;
					Truck.hiResDistance =
						ByteUtils.readDWord(data, 0) * 5.0f;                           // (m)
					dataStore.hiResDistance = Truck.hiResDistance;
				}
				
				return updated;
			}
			
			// updated is not reset in this case, but processPgn already cleared it at the top, so
			// an NA field still returns false. The dword is scaled by 0.001, so 250000 gives
			// 250.0.
			case HiResFuelConsumption: {
				if (!ByteUtils.isDWordNA(data, 4)) {
					updated = true;
					Truck.hiResFuelUsed = ByteUtils.readDWord(data, 4) * 0.001f;
					dataStore.hiResFuelUsed = Truck.hiResFuelUsed;
				}
				return updated;
			}
			
			case FuelConsumption: {
				updated = false;
				
				if (!ByteUtils.isDWordNA(data, 4)) {
					updated = true;
					Truck.totalFuelUsed = ByteUtils.readDWord(data, 4) * 0.5f;                      // (L)
					dataStore.totalFuelUsed = Truck.totalFuelUsed;
				}
				
				return updated;
			}
			
			// Fuel rate is a word times 0.05. Economy words are divided by 512, so 5120 gives
			// 10.0. Throttle is byte 6 times 0.4.
			case FuelEconomy: {
				updated = false;
				
				if (!ByteUtils.isWordNA(data, 0)) {
					Truck.fuelRate =
						ByteUtils.readWord(data, 0) * 0.05f;
					dataStore.fuelRate = Truck.fuelRate;
					updated = true;
				}
				if (!ByteUtils.isWordNA(data, 2)) {
					Truck.instFuelEconomy =
						ByteUtils.readWord(data, 2) / 512.0f;
					dataStore.instFuelEconomy = Truck.instFuelEconomy;
					updated = true;
				}
				if (!ByteUtils.isWordNA(data, 4)) {
					Truck.avgFuelEconomy =
						ByteUtils.readWord(data, 4) / 512.0f;
					dataStore.avgFuelEconomy = Truck.avgFuelEconomy;
					updated = true;
				}
				if (!ByteUtils.isByteNA(data, 6)) {
					Truck.throttlePosition =
						ByteUtils.readByte(data, 6) * 0.4f;
					dataStore.throttlePosition = Truck.throttlePosition;
					updated = true;
				}
				
				return updated;
			}
			
			// Cases that only break read no data and fall to the end of the method, which reports
			// the frame as an update.
			case SoftwareId:
				break;
			
			
			// Each count is 0.125, so a dword of 8000 gives 1000.0.
			case VehicleDist: {
				updated = false;
				
				if (!ByteUtils.isDWordNA(data, 4)) {
					updated = true;
					Truck.distance =
						ByteUtils.readDWord(data, 4) * 0.125f;
					dataStore.distance = Truck.distance;
				}
				
				return updated;
			}
			
			// Intake pressure is byte 1 times 2 kPa; intake temperature is byte 2 minus 40, so 65
			// gives 25.0 C.
			case InletExhaustCond: {
				updated = false;
				
				if (!ByteUtils.isByteNA(data, 1)) {
					updated = true;
					Truck.intakePressure =
						ByteUtils.readByte(data, 1) * 2.0f;                          // (kPa)
					dataStore.intakePressure = Truck.intakePressure;
				}
				if (!ByteUtils.isByteNA(data, 2)) {
					updated = true;
					Truck.intakeTemp =
						(ByteUtils.readByte(data, 2) - 40.0f);                             // (C)
					dataStore.intakeTemp = Truck.intakeTemp;
				}
				
				return updated;
			}
			
			case Request: {
				updated = true;
				return true;
			}
			
			// Accelerator is byte 1 times 0.4 percent; load is byte 2 used as a percent unchanged.
			case EEC2: {
				updated = false;
				if (!ByteUtils.isByteNA(data, 1)) {
					updated = true;
					Truck.acceleratorPedal = ByteUtils.readByte(data, 1) * 0.4f;                          // (%)
					dataStore.acceleratorPedal = Truck.acceleratorPedal;
				}
				if (!ByteUtils.isByteNA(data, 2)) {
					updated = true;
					Truck.percentLoad = ByteUtils.readByte(data, 2);                                 // (%)
					dataStore.percentLoad = Truck.percentLoad;
				}
				return updated;
			}
			
			// The low nibble is used as an ordinal into TorqueModes.values(), so that enum needs
			// sixteen constants. Torque bytes are offset by 125, so 150 gives 25 percent, and rpm
			// is the word times 0.125, so 12000 gives 1500.
			case EEC1: {
				updated = false;
				Truck.TorqueModes tempTm = Truck.TorqueModes.values()[(ByteUtils.readByte(data, 0) >> 0) & 0xf];
				if (tempTm != Truck.TorqueModes.NA) {
					Truck.torqueMode = tempTm;                                                             // Torque mode
					dataStore.torqueMode = Truck.torqueMode;
					updated = true;
				}
				if (!ByteUtils.isByteNA(data, 1)) {
					updated = true;
					Truck.driverTorque = ByteUtils.readByte(data, 1) - 125;                           // (%) driver demand
					dataStore.driverTorque = Truck.driverTorque;
				}
				if (!ByteUtils.isByteNA(data, 2)) {
					updated = true;
					Truck.percentTorque = ByteUtils.readByte(data, 2) - 125;                           // (%) actual torque
					dataStore.percentTorque = Truck.percentTorque;
				}
				if (!ByteUtils.isWordNA(data, 3)) {
					updated = true;
					Truck.rpm = (int) (ByteUtils.readWord(data, 3) * 0.125f);                       // (rpm)
					dataStore.rpm = Truck.rpm;
				}
				
				return updated;
			}
			
			// Gear bytes are offset by 125, so 126 gives gear 1 and 124 gives -1.
			case ETC2: {
				updated = false;
				if (!ByteUtils.isByteNA(data, 0)) {
					updated = true;
					Truck.selectedGear = ByteUtils.readByte(data, 0) - 125;
					dataStore.selectedGear = Truck.selectedGear;
				}
				if (!ByteUtils.isByteNA(data, 3)) {
					updated = true;
					Truck.currentGear = ByteUtils.readByte(data, 3) - 125;
					dataStore.currentGear = Truck.currentGear;
				}
				return updated;
			}
			
			
			// The word at offset 4 times 0.05, so 280 gives 14.0 V.
			case VehicleElectricalPower: {
				updated = false;
				if (!ByteUtils.isWordNA(data, 4)) {
					updated = true;
					Truck.batteryPotential = ByteUtils.readWord(data, 4) * 0.05f;                         // (V)
					dataStore.batteryPotential = Truck.batteryPotential;
				}
				
				return updated;
			}
			
			// Every '*' is removed from the ASCII text. receive passes only eight bytes, so a
			// longer identifier needs a transport transfer to arrive whole. The assignment inside
			// the return sets updated and returns true.
			case VehicleId: {
				Truck.vin = ByteUtils.toAsciiString(data).replace("*", "");
				vehicleIdReceived = true;
				return updated = true;
			}
			
			// Fields are split on a literal '*', and missing fields become "NA". For example,
			// "A*B*C" sets make A, model B, serial C and unitNo NA. String.split drops trailing
			// empty fields, so "A*B**" yields only two fields, and an empty string yields one
			// empty field, so make becomes "".
			case ComponentId: {
				String i = ByteUtils.toAsciiString(data);
				String[] id = i.split("\\*");
				if (id.length > 0) {
					Truck.make = id[0];
				} else {
					Truck.make = "NA";
				}
				
				if (id.length > 1) {
					Truck.model = id[1];
				} else {
					Truck.model = "NA";
				}
				
				if (id.length > 2) {
					Truck.serialNo = id[2];
				} else {
					Truck.serialNo = "NA";
				}
				
				if (id.length > 3) {
					Truck.unitNo = id[3];
				} else {
					Truck.unitNo = "NA";
				}
				
				componentIdReceived = true;
				return updated = true;
			}
			
			case AfterTreatment1: {
				break;
			}
			
			case AirPressure: {
				break;
			}
			
			case AmbientConditions: {
				break;
			}
			
			case CabMessage: {
				break;
			}
			
			case DEFTank: {
				break;
			}
			
			case DM11: {
				break;
			}
			
			case DM12: {
				break;
			}
			
			case DM13: {
				break;
			}
			
			case DM2: {
				break;
			}
			
			case DM3: {
				break;
			}
			
			case DM4: {
				break;
			}
			
			case DM5: {
				break;
			}
			
			case DM6: {
				break;
			}
			
			case DashDisplay: {
				break;
			}
			
			case EngineHoursRevolutions: {
				updated = false;
				
				if (!ByteUtils.isDWordNA(data, 0)) {
					updated = true;
					Truck.engineHours = ByteUtils.readDWord(data, 0) * 0.05f;                         // (Hours)
					dataStore.engineHours = Truck.engineHours;
				}
				
				return updated;
			}
			
			case FanDrive: {
				break;
			}
			
			case FuelInformation: {
				break;
			}
			
			case GaseousFuelConsumption: {
				break;
			}
			
			// Announcement frames never report an update themselves; the result comes later from
			// the data frame that completes the transfer.
			case TP_CM_BAM:
				startBam(source, data);
				return false;
			
			
			case TP_CM_RTS:
				startRts(source, data);
				return false;
			
			
			case TP_DT_BAM:
				return handleBamData(source, data);
			
			
			case TP_DT_RTS:
				return handleRtsData(source, data);
			
			
			case TP_REQ:
				break;
			
			
			case TP_REQ_RenteDex:
				break;
			
			
			case TP_REQ_Global:
				break;
			
			
			case TransmissionFluids:
				break;
			
			
			case TripReset:
				break;
		}
		
		updated = true;
		return true;
	}
	

	/*
			INTERFACE
	 */
	
	
	
	/**
	 * Sends CAN data
	 */
	public final void sendMessage( int pgn, byte priority, int source, byte[] data )
	{
		// Layout: command id, source, two PGN bytes, priority, a reserved byte, two interval
		// bytes, a length byte and the payload. featureLevel7 adds a one-time flag and a request
		// type, and featureLevel8 adds a streamed flag. With both levels on and 8 data bytes the
		// buffer is 9 + 2 + 1 + 8 = 20 bytes.
		byte dataLength = (byte) data.length;
		byte[] buffer = new byte[
				9 + (RenteDex.featureLevel7 ? 2 : 0) + (RenteDex.featureLevel8 ? 1 : 0) + dataLength
			];
		
		buffer[0] = (byte) RenteDex.BFIDs.SendPGN.getValue();
		buffer[1] = (byte) source;
		byte[] pgnBytes = ByteUtils.toBytes(pgn);
		buffer[2] = pgnBytes[0];
		buffer[3] = pgnBytes[1];
		buffer[4] = priority;
		buffer[5] = 0; // reserved
	
		int offset = 6;
		// With interval 0 and oneTime false this always resolves to Always.
		Comm.RequestTypes requestType = getRequestType(0L, false);
	
		if (RenteDex.featureLevel7) {
			buffer[6] = ByteUtils.toByte(false);
			buffer[7] = (byte)requestType.getValue();
			offset += 2;
		}
	
		byte[] intervalBytes = ByteUtils.toBytes(0);
		buffer[offset]		 = intervalBytes[0];
		buffer[offset + 1] = intervalBytes[1];
	
		if (RenteDex.featureLevel8) {
			buffer[offset + 2] = ByteUtils.toByte(isStreamedPgn(pgn));
			offset += 1;
		}
	
		// With both feature levels on, offset ends at 9, so the length byte sits at index 11 and
		// the payload starts at 12, matching the allocation above.
		buffer[offset + 2] = dataLength;
	
		System.arraycopy(data, 0, buffer, offset + 3, dataLength);
	
		comm.sendData(buffer);
	}
	
	/**
	 * Sends a message with the RenteDex adapter as source
	 */
	public final void sendRenteDexMessage (int pgn, byte[] data) {
		// Uses priority 6, the same value sendAddPgn writes.
		sendMessage(pgn, (byte)6, Sources.RenteDex.getValue(), data);
	}
	
	/**
	 * Subscribes, from the Global source, to the transport PGNs whose destination byte is the
	 * Global or the RenteDex address, so both BAM and RTS traffic reaches processPgn.
	 */
	public void requestGlobalPgns()
	{
		requestOnce(Sources.Global, PGNs.TP_CM_BAM);
		requestOnce(Sources.Global, PGNs.TP_DT_BAM);
		requestOnce(Sources.Global, PGNs.TP_CM_RTS);
		requestOnce(Sources.Global, PGNs.TP_DT_RTS);
		
	}
	
	/**
	 * Adds a request for a PGN without an interval
	 */
	public final void requestOnce(int source, int pgn)
	{
		// Sends oneTime false with interval 0, which getRequestType resolves to Always.
		sendAddPgn(source, pgn, 0, getRequestType(0, false), false);
	}
	
	/**
	 * Passes oneTime false, so the request type follows the interval sign; sendAddPgn then limits
	 * the interval value that is actually sent.
	 */
	public final void requestInterval(int source, int pgn, long interval)
	{
		addPgnRequest(source, pgn, interval, false);
	}
	
	/**
	 * Builds a 10-byte command, or 11 when featureLevel8 is set. The order argument is written as
	 * given, even when the interval is rewritten below.
	 */
	public final void sendAddPgn( int source, int pgn, long interval, Comm.RequestTypes order, boolean oneTime )
	{
		byte[] buffer = new byte[ RenteDex.featureLevel8 ? 11 : 10];
		
		buffer[0] = (byte) RenteDex.BFIDs.AddPGN.getValue();
		buffer[1] = (byte) source;
		byte[] pgnBytes = ByteUtils.toBytes(pgn);
		buffer[2] = pgnBytes[0];
		buffer[3] = pgnBytes[1];
		buffer[4] = 6; // priority
		buffer[5] = 0; // reserved
		buffer[6] = ByteUtils.toByte(oneTime);
		buffer[7] = (byte) order.getValue();
		
		// Intervals outside 1 to 0xFFFE are sent as 0. For example, 70000 and -5 both become 0,
		// and a one-time request then becomes 1000, or 15000 when extendedTimeouts is set.
		if ((interval <= 0) || (interval >= 0xffff)) {
			interval = 0L;
		}
		
		if (oneTime && interval == 0) {
			if (RenteDex.extendedTimeouts) interval = 15000;
			else interval = 1000;
		}
		
		byte[] intervalBytes = ByteUtils.toBytes((int) interval);
		
		buffer[8]  = intervalBytes[0];
		buffer[9]  = intervalBytes[1];
		
		// One-time requests are never flagged as streamed.
		if (RenteDex.featureLevel8)
			buffer[10] = ByteUtils.toByte(!oneTime && isStreamedPgn(pgn));
		
		comm.sendData(buffer);
	}
	
	public final void addPgnRequest( int source, int pgn, long interval, boolean oneTime )
	{
		sendAddPgn(source, pgn, interval, getRequestType(interval, oneTime), oneTime);
	}
	
	protected void requestPgn( int source, PGNs pgn, long interval, boolean oneTime )
	{
		addPgnRequest(source, pgn.getValue(), interval, oneTime);
	}
	
	protected void requestOnce( Sources source, PGNs pgn )
	{
		requestOnce(source.getValue(), pgn.getValue());
	}
	
	protected void requestInterval( Sources source, PGNs pgn, long interval )
	{
		requestInterval(source.getValue(), pgn.getValue(), interval);
	}
	
	protected void requestPgn( Sources source, PGNs pgn, long interval, boolean oneTime )
	{
		addPgnRequest(source.getValue(), pgn.getValue(), interval, oneTime);
	}
	
	/**
	 * Byte 1 is the source, the PGN is read starting at byte 2, byte 4 is the priority, byte 6 is
	 * the data length and the data starts at byte 7. The buffer needs at least seven bytes or the
	 * header reads throw ArrayIndexOutOfBoundsException.
	 */
	public boolean receive (byte[] statusBuffer)
	{
		renteDex.lastOperation = "J1939.GetData";
		
		byte[] data = new byte[8];
		
		int source = ByteUtils.toUnsigned(statusBuffer[1]);
		int pgn = ByteUtils.readPgn(statusBuffer, 2);
		byte priority = statusBuffer[4];
		byte lifetime = statusBuffer[5];
		
		int length = Math.min(ByteUtils.toUnsigned(statusBuffer[6]), data.length);
		// The length is limited to 8 and to the bytes actually present. A 10-byte buffer claiming
		// 12 gives min(8, 3) = 3, and the other five bytes stay zero, so processPgn always gets an
		// 8-byte array.
		length = Math.max(0, Math.min(length, statusBuffer.length - 7));
		
		System.arraycopy(statusBuffer, 7, data, 0, length);
		
		return processPgn(source, pgn, data);
	}
	
	
	/**
	 * Leaves the transport sessions, faultCount, extendedTimeouts and the Truck fields untouched;
	 * only the flags, the DataStore and the lamp bits are cleared.
	 */
	public final void reset()
	{
		updated                     = false;
		vehicleIdReceived	        = false;
		componentIdReceived	        = false;
		
		dataStore.clear();
		
		lampStatus = new byte[2];
	}
	
	/**
	 * Five bytes: the command id, source, two PGN bytes and a trailing zero.
	 */
	public final void sendRemovePgn( int source, int pgn )
	{
		byte[] buffer = new byte[5];
		
		buffer[0]		= (byte) RenteDex.BFIDs.RemovePGN.getValue();
		buffer[1]		= (byte) source;
		byte[] pgnBytes = ByteUtils.toBytes(pgn);
		buffer[2]		= pgnBytes[0];
		buffer[3]		= pgnBytes[1];
		buffer[4]		= (byte) 0;
		
		comm.sendData(buffer);
	}
	
	public final void removePgn (Sources source, PGNs pgn)
	{
		sendRemovePgn(source.getValue(), pgn.getValue());
	}
	
	/*
	Transport Protocol Messages
	 */
	
	public final void sendRequest( int destination, PGNs pgn )
	{
		// Adds the destination to the request PGN, so destination 43 gives 0xEA2B. Only the low
		// two bytes of the requested PGN are carried, low byte first, so DM1 0xFECA is sent as CA
		// FE.
		int requestPgn = PGNs.TP_REQ.getValue() + destination;
		byte[] msg =
		new byte[] {
			(byte)(pgn.getValue() & 0xff),
			(byte)(pgn.getValue() >>> 8),
			(byte)0,
			(byte)0,
			(byte)0,
			(byte)0,
			(byte)0,
			(byte)0 };
		
		sendMessage(requestPgn, (byte)6, Sources.RenteDex.getValue(), msg);
	}
	
	/**
	 * Sent to TP_CM plus the destination; bytes 5 and 6 name the PGN so the sender can match the
	 * abort to its transfer.
	 */
	public final void sendAbort( int destination, PGNs pgn )
	{
		int requestPgn = PGNs.TP_CM.getValue() + destination;
		
		byte[] msg =
		new byte[] {
			(byte)(0xff),
			(byte)2,
			(byte)(0xff),
			(byte)(0xff),
			(byte)(0xff),
			(byte)(pgn.getValue() & 0xff),
			(byte)(pgn.getValue() >>> 8),
			(byte)0 };
		
		sendRenteDexMessage(requestPgn, msg);
	}
	
	/**
	 * Byte 2 carries the next sequence number, which handleRtsData compares with byte 0 of the
	 * following data frame.
	 */
	public final void sendClearToSend( int destination, PGNs pgn, byte nextPacket )
	{
		int requestPgn = PGNs.TP_CM.getValue() + destination;
		
		byte[] msg =
		new byte[] {
			(byte)(17),
			(byte)(1),
			(byte)(nextPacket),
			(byte)(0xff),
			(byte)(0xff),
			(byte)(pgn.getValue() & 0xff),
			(byte)(pgn.getValue() >>> 8),
			(byte)0 };
		
		sendRenteDexMessage(requestPgn, msg);
	}
	
	/**
	 * The size goes out low byte first, the same order startRts reads it in, followed by the
	 * packet count and the PGN.
	 */
	public final void sendEndOfMessage( int destination, PGNs pgn, short msgSize, byte packetCount )
	{
		int requestPgn = PGNs.TP_CM.getValue() + destination;
		
		byte[] msg =
		new byte[] {
			(byte)19,                                                // msg type
			(byte)(msgSize & 0xff),                                // size L
			(byte)(msgSize >>> 8),                                 // size H
			(byte)packetCount,                                     // total packets in transmission
			(byte)0xff,                                            // reserved
			(byte) (pgn.getValue() & 0xff),                        // pgn
			(byte) (pgn.getValue() >>> 8),                         // pgn
			(byte)0 // reserved
		};
		sendRenteDexMessage(requestPgn, msg);
	}
}
