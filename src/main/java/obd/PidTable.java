/*
 * Decodes OBD response payloads for mode $01 and mode $09 into labelled values, using a static
 * table built once when the class loads. The static block maps a key of (mode << 8) | pid to an
 * ordered array of PidDescriptor objects. Each descriptor overrides decodeValue to pull one field
 * out of the raw bytes, usually through the bit and byte helpers at the bottom. decode finds the
 * array, runs every descriptor over the same byte array, and wraps each non-null result in a
 * ParsedItem. That item's long key packs the device key, mode, PID and field index. buildIndex and
 * unpackPid share a 24-bit triple layout, so a ParsedItem key can be mapped back to the descriptor
 * that produced it.
 */
package obd;

import at.device.ParsedItem;
import at.device.ResponseDispatcher;

import java.nio.Buffer;
import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;
import java.util.Set;

/**
 * Has only static members. The map is filled entirely in the static initializer, and no method of
 * this class puts into it or removes from it. The order of each descriptor array is significant: a
 * descriptor's array position is its field index in every key that packTriple and packLongKey
 * build.
 */
public class PidTable {

	/** Field descriptors of each PID, keyed by (mode << 8) | pid. */
	private static final HashMap<Integer, PidDescriptor[]> table = new HashMap<>();

	static {

		// Monitor status, with 26 fields read from bytes[0] to bytes[3]. Field 0 is the count and
		// field 1 the top bit of bytes[0]. Fields 2 to 25 are the eight bits of bytes[1], bytes[2]
		// and bytes[3] in turn, from bit 0 upward. Inserting or reordering descriptors shifts
		// every later field index, and with it the ParsedItem keys. Data shorter than four bytes
		// throws ArrayIndexOutOfBoundsException in the first descriptor that reaches a missing
		// byte.
		table.put(0x0101, new PidDescriptor[] { 
				new PidDescriptor("Number of emission-related DTCs and MIL status", "Number of confirmed emission-related DTCs stored in the ECU, available for display using Service $03.\nNOTE: Vehicles compliant with WWH-OBD regulations using ISO 27145 shall not support this data. (WWH-OBD uses PIDs\n$90/$91) The default value reported for Data A shall be $00.","count",7) {
					// Each anonymous subclass holds the formula for one field. decode passes the
					// same whole payload array to every descriptor in the PID's array, so each
					// formula picks its own byte by index.
					@Override
					public Object decodeValue(byte[] bytes) {
						// extractBits with off 1, len 7 drops the top bit and keeps the low seven.
						// For bytes[0] = 0x83 it computes ((0x83 << 1) & 255) >> 1 = 0x06 >> 1 =
						// 3, returned as the Double 3.0. The dropped top bit is reported by the
						// next descriptor.
						double value = PidTable.bitsAsDouble(bytes[0], 1, 7);
						return value;
					}
				}, 
				new PidDescriptor("Malfunction Indicator Lamp (MIL) Status", "The MIL status shall indicate \u0432\u0402\u045aOFF\u0432\u0402\u045c during the key-on, engine-off functional bulb check or while indicating I/M readiness unless\nthe MIL has also been commanded \u0432\u0402\u045aON\u0432\u0402\u045c for a detected malfunction. The \u0432\u0402\u045aON\u0432\u0402\u045a status shall reflect whether there are any\nconfirmed DTCs stored that are currently illuminating the MIL and, at the option of the manufacturer, any pending DTCs that\nare currently blinking or illuminating the MIL (e.g. catalyst damaging misfire).\nNOTE: Vehicles compliant with WWH-OBD regulations using ISO 27145 shall not support this data. WWH-OBD uses PIDs\n$90/$91) The default value reported for Data A shall be $00.\n0 = MIL OFF; 1 = MIL ON","bit", 1) {
					@Override
					public Object decodeValue(byte[] bytes) {
						// bitValue numbers bits from the least significant end, so off 7 tests the
						// top bit that the count above leaves out. 0x83 gives 1 and 0x03 gives 0,
						// boxed as a Long rather than a Double.
						return PidTable.bitValue(bytes[0], 7);
					}
				}, 
				new PidDescriptor("Misfire monitoring supported", "Shall be supported on vehicles that utilize a misfire monitor\n0 = monitor not supported (NO)\n1 = monitor supported (YES)","bit",1) {
					@Override
					public Object decodeValue(byte[] bytes) {
						// The bits of bytes[1] are spread over the next eight descriptors in order
						// 0 to 7, one bit each. For bytes[1] = 0x05 this descriptor yields 1, the
						// next 0 and the third 1.
						return PidTable.bitValue(bytes[1], 0);
					}
				},
				new PidDescriptor("Fuel system monitoring supported", "Shall be supported on vehicles that utilize closed loop control of air/fuel ratio or closed loop control of the fuel injection delivery\nsystem\n0 = monitor not supported (NO)\n1 = monitor supported (YES)","bit", 1) {
					@Override
					public Object decodeValue(byte[] bytes) {
						return PidTable.bitValue(bytes[1], 1);
					}
				}, 
				new PidDescriptor("Comprehensive component monitoring supported", "Shall be supported on vehicles that utilize comprehensive component monitoring\n0 = monitor not supported (NO)\n1 = monitor supported (YES)","bit",1) {
					@Override
					public Object decodeValue(byte[] bytes) {
						return PidTable.bitValue(bytes[1], 2);
					}
				}, 
				new PidDescriptor("Compression ignition monitoring supported", "Indicates support of spark ignition or compression ignition monitors and data labels within Data Bytes C and D of PID $01.\nThe status of Bit 3 is not relevant for ECUs that only support Comprehensive Component Monitoring (Data B bit 2 = 1) because\nData B bits 2 and 6 for Comprehensive Components are defined identically in both cases. Typical examples are a TCM or a\nBECM. All ECUs on a vehicle supporting more than just Comprehensive Components need to ensure that they are reporting\nthe same status for Bit 3 and that it is appropriate for the vehicle.0 = Spark ignition monitors supported\n1 = Compression ignition monitors supported","bit",1) {
					@Override
					public Object decodeValue(byte[] bytes) {
						return PidTable.bitValue(bytes[1], 3);
					}
				}, 
				new PidDescriptor("Misfire monitoring ready", "Misfire monitoring shall always indicate complete for spark-ignition vehicles. Misfire monitoring shall indicate complete for\ncompression-ignition vehicles after the misfire evaluation is complete.\n0 = monitor complete, or not applicable (YES)\n1 = monitor not complete (NO)","bit",1) {
					@Override
					public Object decodeValue(byte[] bytes) {
						// Bits 4 to 6 of bytes[1] are returned as raw bits with no inversion.
						// bytes[1] = 0x70 makes all three of these descriptors return 1.
						return PidTable.bitValue(bytes[1], 4);
					}
				}, 
				new PidDescriptor("Fuel system monitoring ready", "Fuel system monitoring shall always indicate complete for spark-ignition and compression ignition vehicles that only have fuel\nsystem monitors required by regulation to be continuous. For spark-ignition and compression ignition vehicles that have one or\nmore non-continuous fuel system monitors (e.g.. cylinder air-fuel imbalance or injection quantity/timing), fuel system monitoring\nshall indicate complete only after all non-continuous fuel system evaluation(s) are complete.\n0 = monitor complete, or not applicable (YES)\n1 = monitor not complete (NO)","bit",1) {
					@Override
					public Object decodeValue(byte[] bytes) {
						return PidTable.bitValue(bytes[1], 5);
					}
				}, 
				new PidDescriptor("Comprehensive component monitoring ready", "Comprehensive component monitoring shall always indicate complete on all vehicles.\nNOTE: While there are many individual monitors within comprehensive components that do not run continuously\nor may take a while to complete, it is generally assumed that most of these monitors will have run by the time\nother readiness monitors (e.g., catalyst, exhaust gas sensor, etc) indicate complete. Additionally, given the large\nnumber of individual monitors within comprehensive components, it would be very difficult to determine which of\nthe individual diagnostics have not yet run or are otherwise preventing this bit from indicating complete.\nAccordingly, this bit should be set to always indicate \u0432\u0402\u045acomplete\u0432\u0402\u045c.0 = monitor complete, or not applicable (YES)\n1 = monitor not complete (NO)","bit",1) {
					@Override
					public Object decodeValue(byte[] bytes) {
						return PidTable.bitValue(bytes[1], 6);
					}
				}, 
				new PidDescriptor("ISO/SAE reserved (bit shall be reported as \u0432\u0402\u045a0\u0432\u0402\u045c)","","bit", 1) {
					@Override
					public Object decodeValue(byte[] bytes) {
						// A reserved bit still gets its own descriptor, so array positions keep
						// lining up with bit positions. Dropping it would shift the field index of
						// every later descriptor and change their keys.
						return PidTable.bitValue(bytes[1], 7);
					}
				},
				new PidDescriptor("Catalyst monitoring supported","Supported tests run at least once per trip\n0 = monitor not supported (NO)\n1 = monitor supported (YES)","bit", 1) {
					@Override
					public Object decodeValue(byte[] bytes) {
						// bytes[2] starts here. With bytes[2] = 0x21 this descriptor and the one
						// for bit 5 return 1, and the other six in this byte return 0.
						return PidTable.bitValue(bytes[2], 0);
					}
				}, 
				new PidDescriptor("Heated catalyst monitoring supported","Supported tests run at least once per trip\n0 = monitor not supported (NO)\n1 = monitor supported (YES)","bit", 1) {
					@Override
					public Object decodeValue(byte[] bytes) {
						return PidTable.bitValue(bytes[2], 1);
					}
				}, 
				new PidDescriptor("Evaporative system monitoring supported","Supported tests run at least once per trip\nNOTE: Evap system monitoring shall\nbe indicated as supported only for\nthose vehicles that utilize an\nevaporative system leak check to meet\nthe evap system monitoring\nrequirements.\n0 = monitor not supported (NO)\n1 = monitor supported (YES)","bit", 1) {
					@Override
					public Object decodeValue(byte[] bytes) {
						// bytes[2] = 0x04 alone sets only this flag; each descriptor tests exactly
						// one bit and ignores the rest of the byte.
						return PidTable.bitValue(bytes[2], 2);
					}
				}, 
				new PidDescriptor("Secondary air system monitoring supported","Supported tests run at least once per trip\n0 = monitor not supported (NO)\n1 = monitor supported (YES)","bit", 1) {
					@Override
					public Object decodeValue(byte[] bytes) {
						return PidTable.bitValue(bytes[2], 3);
					}
				}, 
				new PidDescriptor("ISO/SAE reserved (bit shall be reported as \u0432\u0402\u045a0\u0432\u0402\u045c)","","bit",1) {
					@Override
					public Object decodeValue(byte[] bytes) {
						return PidTable.bitValue(bytes[2], 4);
					}
				}, 
				new PidDescriptor("Oxygen sensor monitoring supported","Supported tests run at least once per trip\n0 = monitor not supported (NO)\n1 = monitor supported (YES)","bit", 1) {
					@Override
					public Object decodeValue(byte[] bytes) {
						return PidTable.bitValue(bytes[2], 5);
					}
				}, 
				new PidDescriptor("Oxygen sensor heater monitoring supported","Supported tests run at least once per trip\n0 = monitor not supported (NO)\n1 = monitor supported (YES)","bit", 1) {
					@Override
					public Object decodeValue(byte[] bytes) {
						return PidTable.bitValue(bytes[2], 6);
					}
				}, 
				new PidDescriptor("EGR and/or VVT system monitoring supported","Supported tests run at least once per trip\n0 = monitor not supported (NO)\n1 = monitor supported (YES)","bit", 1) {
					@Override
					public Object decodeValue(byte[] bytes) {
						// isBitSet widens the byte with sign extension, but off 7 still tests only
						// bit 7. 0x80, negative as a Java byte, yields 1 here.
						return PidTable.bitValue(bytes[2], 7);
					}
				},
				new PidDescriptor("NMHC catalyst monitoring ready","Supported tests run at least once per trip\n0 = monitor complete (YES)\n0 = monitor not applicable (N/A)\n1 = monitor not complete (NO)","bit", 1) {
					@Override
					public Object decodeValue(byte[] bytes) {
						// bytes[3] starts here. The raw bit is returned, so a 1 is passed on
						// unchanged and is not turned into a ready/not-ready value.
						return PidTable.bitValue(bytes[3], 0);
					}
				}, 
				new PidDescriptor("NOx/SCR aftertreatment monitoring ready","Supported tests run at least once per trip\n0 = monitor complete (YES)\n0 = monitor not applicable (N/A)\n1 = monitor not complete (NO)","bit", 1) {
					@Override
					public Object decodeValue(byte[] bytes) {
						return PidTable.bitValue(bytes[3], 1);
					}
				}, 
				new PidDescriptor("ISO/SAE reserved (bit shall be reported as \u0432\u0402\u045a0\u0432\u0402\u045c)","","bit", 1) {
					@Override
					public Object decodeValue(byte[] bytes) {
						return PidTable.bitValue(bytes[3], 2);
					}
				}, 
				new PidDescriptor("Boost pressure system monitoring ready","Supported tests run at least once per trip\n0 = monitor complete (YES)\n0 = monitor not applicable (N/A)\n1 = monitor not complete (NO)","bit", 1) {
					@Override
					public Object decodeValue(byte[] bytes) {
						return PidTable.bitValue(bytes[3], 3);
					}
				}, 
				new PidDescriptor("ISO/SAE reserved (bit shall be reported as \u0432\u0402\u045a0\u0432\u0402\u045c)","Supported tests run at least once per trip\n0 = monitor complete (YES)\n0 = monitor not applicable (N/A)\n1 = monitor not complete (NO)","bit", 1) {
					@Override
					public Object decodeValue(byte[] bytes) {
						return PidTable.bitValue(bytes[3], 4);
					}
				}, 
				new PidDescriptor("Exhaust gas sensor monitoring ready","Supported tests run at least once per trip\n0 = monitor complete (YES)\n0 = monitor not applicable (N/A)\n1 = monitor not complete (NO)","bit", 1) {
					@Override
					public Object decodeValue(byte[] bytes) {
						return PidTable.bitValue(bytes[3], 5);
					}
				}, 
				new PidDescriptor("PM filter monitoring ready","Supported tests run at least once per trip\n0 = monitor complete (YES)\n0 = monitor not applicable (N/A)\n1 = monitor not complete (NO)","bit", 1) {
					@Override
					public Object decodeValue(byte[] bytes) {
						return PidTable.bitValue(bytes[3], 6);
					}
				}, 
				new PidDescriptor("EGR and/or VVT system monitoring ready","Supported tests run at least once per trip\n0 = monitor complete (YES)\n0 = monitor not applicable (N/A)\n1 = monitor not complete (NO)","bit", 1) {
					@Override
					public Object decodeValue(byte[] bytes) {
						// Last of the 26 descriptors, field index 25. bytes[3] = 0x80 sets only
						// this one among the eight that read that byte.
						return PidTable.bitValue(bytes[3], 7);
					}
				} }); 
		// A single field that formatDtc builds from the first two data bytes. A reply shorter than
		// two bytes throws ArrayIndexOutOfBoundsException. A zero pair is not skipped: 0x00 0x00
		// formats as P0000 and is emitted like any other code.
		table.put(0x0102, new PidDescriptor[] { 
				new PidDescriptor("DTC that caused required freeze frame data storage","$0000 indicates no stored freeze frame data. DTC format and DTCs are defined in SAE J2012 and/or SAE J2012 DA.","ASCII", 16) {
					@Override
					public Object decodeValue(byte[] bytes) {
						return PidTable.formatDtc(bytes);
					}
				} });
		// Two banks of status bits: bytes[0] for fuel system 1 and bytes[1] for system 2. Each
		// bank has five single-bit descriptors followed by one three-bit reserved descriptor. Both
		// bytes are read unconditionally, so a one-byte reply throws when the seventh descriptor
		// runs.
		table.put(0x0103, new PidDescriptor[] { 
				new PidDescriptor("Fuel system 1 status. 1 = Open loop - has not yet satisfied conditions to go closed loop","(Unused bits shall be reported as \u0432\u0402?0\u0432\u0402\u2122; no more than one bit at a time can be set to a \u0432\u0402?1\u0432\u0402\u2122 of that bank)","bit",1) {
					@Override
					public Object decodeValue(byte[] bytes) {
						// bitValue counts from the least significant bit, so offsets 0 to 4 cover
						// the five lowest bits. bytes[0] = 0x02 returns 1 only for the second
						// descriptor of this bank.
						return PidTable.bitValue(bytes[0], 0);
					}
				}, 
				new PidDescriptor("Fuel system 1 status. 1 = Closed loop - using oxygen sensor(s) as feedback for fuel control","(Unused bits shall be reported as \u0432\u0402?0\u0432\u0402\u2122; no more than one bit at a time can be set to a \u0432\u0402?1\u0432\u0402\u2122 of that bank)","bit", 1) {
					@Override
					public Object decodeValue(byte[] bytes) {
						return PidTable.bitValue(bytes[0], 1);
					}
				}, 
				new PidDescriptor("Fuel system 1 status. 1 = Open loop due to driving conditions (e.g. power enrichment, deceleration enleanment)","(Unused bits shall be reported as \u0432\u0402?0\u0432\u0402\u2122; no more than one bit at a time can be set to a \u0432\u0402?1\u0432\u0402\u2122 of that bank)","bit", 1) {
					@Override
					public Object decodeValue(byte[] bytes) {
						return PidTable.bitValue(bytes[0], 2);
					}
				}, 
				new PidDescriptor("Fuel system 1 status. 1 = Open loop - due to detected system fault","(Unused bits shall be reported as \u0432\u0402?0\u0432\u0402\u2122; no more than one bit at a time can be set to a \u0432\u0402?1\u0432\u0402\u2122 of that bank)","bit", 1) {
					@Override
					public Object decodeValue(byte[] bytes) {
						return PidTable.bitValue(bytes[0], 3);
					}
				}, 
				new PidDescriptor("Fuel system 1 status. 1 = Closed loop, but fault with at least one oxygen sensor - may be using single oxygen sensor for fuel control","(Unused bits shall be reported as \u0432\u0402?0\u0432\u0402\u2122; no more than one bit at a time can be set to a \u0432\u0402?1\u0432\u0402\u2122 of that bank)","bit", 1) {
					@Override
					public Object decodeValue(byte[] bytes) {
						return PidTable.bitValue(bytes[0], 4);
					}
				}, 
				new PidDescriptor("Fuel system 1 status. ISO/SAE reserved (bits shall be reported as\u0432\u0402?0\u0432\u0402\u2122)","","bit", 3) {
					@Override
					public Object decodeValue(byte[] bytes) {
						// extractBits counts from the most significant bit, unlike bitValue, so
						// off 0, len 3 returns bits 7 to 5 as one number. 0xE0 gives 224 >> 5 = 7,
						// and 0x1F gives 0. The result is a non-null Long, so this field is
						// emitted even when it is 0.
						return PidTable.bitsAsLong(bytes[0], 0, 3);
					}
				}, 
				new PidDescriptor("Fuel system 2 status. 1 = Open loop - has not yet satisfied conditions to go closed loop","(Unused bits shall be reported as \u0432\u0402?0\u0432\u0402\u2122; no more than one bit at a time can be set to a \u0432\u0402?1\u0432\u0402\u2122 of that bank)","bit",1) {
					@Override
					public Object decodeValue(byte[] bytes) {
						// Fuel system 2 repeats the five offsets on bytes[1]. For bytes = {0x02,
						// 0x08}, field 1 and field 9 (bit 3 of the second byte) return 1.
						return PidTable.bitValue(bytes[1], 0);
					}
				}, 
				new PidDescriptor("Fuel system 2 status. 1 = Closed loop - using oxygen sensor(s) as feedback for fuel control","(Unused bits shall be reported as \u0432\u0402?0\u0432\u0402\u2122; no more than one bit at a time can be set to a \u0432\u0402?1\u0432\u0402\u2122 of that bank)","bit", 1) {
					@Override
					public Object decodeValue(byte[] bytes) {
						return PidTable.bitValue(bytes[1], 1);
					}
				}, 
				new PidDescriptor("Fuel system 2 status. 1 = Open loop due to driving conditions (e.g. power enrichment, deceleration enleanment)","(Unused bits shall be reported as \u0432\u0402?0\u0432\u0402\u2122; no more than one bit at a time can be set to a \u0432\u0402?1\u0432\u0402\u2122 of that bank)","bit", 1) {
					@Override
					public Object decodeValue(byte[] bytes) {
						return PidTable.bitValue(bytes[1], 2);
					}
				}, 
				new PidDescriptor("Fuel system 2 status. 1 = Open loop - due to detected system fault","(Unused bits shall be reported as \u0432\u0402?0\u0432\u0402\u2122; no more than one bit at a time can be set to a \u0432\u0402?1\u0432\u0402\u2122 of that bank)","bit", 1) {
					@Override
					public Object decodeValue(byte[] bytes) {
						return PidTable.bitValue(bytes[1], 3);
					}
				}, 
				new PidDescriptor("Fuel system 2 status. 1 = Closed loop, but fault with at least one oxygen sensor - may be using single oxygen sensor for fuel control","(Unused bits shall be reported as \u0432\u0402?0\u0432\u0402\u2122; no more than one bit at a time can be set to a \u0432\u0402?1\u0432\u0402\u2122 of that bank)","bit", 1) {
					@Override
					public Object decodeValue(byte[] bytes) {
						return PidTable.bitValue(bytes[1], 4);
					}
				}, 
				new PidDescriptor("ISO/SAE reserved (bits shall be reported as \u0432\u0402?0\u0432\u0402\u2122)","","bit", 3) {
					@Override
					public Object decodeValue(byte[] bytes) {
						// The same top-three-bit slice, taken from bytes[1]. For bytes[1] = 0x42,
						// the single-bit descriptors report bit 1 set, while this slice gives 0x42
						// >> 5 = 2.
						return PidTable.bitsAsLong(bytes[1], 0, 3);
					}
				},
				});
		table.put(0x0104, new PidDescriptor[] { 
				new PidDescriptor("Calculated LOAD Value","Percent of maximum available engine torqueVehicles which utilize spark ignition and compression ignition engines for propulsion shall use the\nfollowing definition for calculating LOAD_PCT:\nLOAD_PCT = [current engine torque] / [(peak engine torque @STP as a function of rpm) *\n(BARO/29.92) * SQRT(298/(AAT+273))]\nAlternatively, vehicles with spark ignition engines can use the following definition:\nLOAD_PCT = [current airflow] / [(peak airflow at WOT@STP as a function of rpm) * (BARO/29.92) *\nSQRT(298/(AAT+273))]\nWhere:\n\u0432\u0402\u201c STP = Standard Temperature and Pressure = 25 \u0412\u00b0C, 29.92 in Hg BARO,\n\u0432\u0402\u201c SQRT = square root;\n\u0432\u0402\u201c WOT = wide open throttle;\n\u0432\u0402\u201c AAT = Ambient Air Temperature and is in \u0412\u00b0C\nCharacteristics of LOAD_PCT:\n\u0432\u0402\u201c Reaches 100 % at WOT/Wide Open Pedal at any altitude, temperature or rpm for both naturally\naspirated and boosted engines.\n\u0432\u0402\u201c Indicates percent of peak available torque during normal, fault-free conditions.\n\u0432\u0402\u201c For spark ignition engines, linearly correlated with engine vacuum at MBT spark and stoichiometry.\nNote that hybrid engine controls can independently control torque.\n\u0432\u0402\u201c Compression-ignition engines (diesels) shall support this PID using torque.\nNOTE: At engine off and ignition on the LOAD_PCT = 0 %. If engine torque is negative, LOAD_PCT shall\nbe reported as 0%.\nFor hybrid vehicles, LOAD_PCT reflects the torque produced only by the internal combustion engine, not\nthe torque being delivered by the entire powertrain.\nAll vehicles with internal combustion engines used for propulsion shall support PID $04. See PID $43 for\nan additional definition of engine LOAD.\n","%",8) {
					@Override
					public Object decodeValue(byte[] bytes) {
						// The int product (0xFF & b) * 100 is at most 25500, and the division by
						// 255.0 is done in double arithmetic. 0x80 gives 12800 / 255.0, about
						// 50.2, and 0xFF gives exactly 100.0.
						double value = (0xFF & bytes[0]) * 100 / 255.0;
						return value;
					}
				} });

		table.put(0x0105, new PidDescriptor[] { 
				new PidDescriptor("Engine Coolant Temperature","ECT shall display engine coolant temperature derived from an engine coolant temperature sensor or a\ncylinder head temperature sensor.","°C",8) {
					@Override
					public Object decodeValue(byte[] bytes) {
						// 0xFF & strips sign extension, so the byte reads 0 to 255 before the
						// offset. The int result, -40 to 215, is then widened to double: 0x7B
						// (123) gives 83.0 and 0x00 gives -40.0.
						double value = (0xFF & bytes[0]) - 40;
						return value;
					}
				} });
		table.put(0x0106, new PidDescriptor[] { 
				new PidDescriptor("Short Term Fuel Trim - Bank 1", "Short Term Fuel Trim shall be supported by spark ignition vehicles that use closed loop feedback control of\nair/fuel ratio.\nShort Term Fuel Trim Bank 1/3 shall indicate the correction currently being utilized by the closed-loop fuel\nalgorithm. If the fuel system is in open loop, SHRTFT1/3 shall report 0 % correction.\nData B shall only be included in the response to a PID $06 request if PID $1D (Location of Oxygen Sensors)\nindicates an oxygen sensor is present in Bank 3 for the vehicle. The external test equipment can determine\nlength of the response message based on the data content of PID $13 or $1D. In no case shall an ECU send\nan unsupported data byte A if data byte B is supported. See Figure B3 for an explanation of the method to\ndetermine how many data bytes will be reported.","%",8) {
					@Override
					public Object decodeValue(byte[] bytes) {
						// Maps 0 to 255 onto -100 to about +99.2 percent, with 128 as zero
						// correction. 0x80 gives 0.0, 0x90 (144) gives 14400 / 128.0 - 100 = 12.5,
						// and 0x00 gives -100.0.
						double value = (0xFF & bytes[0]) * 100 / 128.0 - 100.0;
						return value;
					}
				},
				new PidDescriptor("Short Term Fuel Trim - Bank 3","Short Term Fuel Trim shall be supported by spark ignition vehicles that use closed loop feedback control of\nair/fuel ratio.\nShort Term Fuel Trim Bank 1/3 shall indicate the correction currently being utilized by the closed-loop fuel\nalgorithm. If the fuel system is in open loop, SHRTFT1/3 shall report 0 % correction.\nData B shall only be included in the response to a PID $06 request if PID $1D (Location of Oxygen Sensors)\nindicates an oxygen sensor is present in Bank 3 for the vehicle. The external test equipment can determine\nlength of the response message based on the data content of PID $13 or $1D. In no case shall an ECU send\nan unsupported data byte A if data byte B is supported. See Figure B3 for an explanation of the method to\ndetermine how many data bytes will be reported.","%",8) {
					@Override
					public Object decodeValue(byte[] bytes) {
						// A one-byte reply has no second bank. Returning null makes decode leave
						// this field out instead of indexing past the end. Any other length
						// reaches bytes[1]; an empty array has already failed in the first
						// descriptor.
						if(1==bytes.length)
							return null;
						double value = (0xFF & bytes[1]) * 100 / 128.0 - 100.0;
						return value;
					}
				} });

		table.put(0x0107, new PidDescriptor[] { 
				new PidDescriptor("Long Term Fuel Trim - Bank 1","Long Term Fuel Trim shall be supported by spark ignition vehicles that use closed loop feedback control of\nair/fuel ratio.\nFuel trim correction for Bank 1/3 stored in Non-volatile RAM or Keep-alive RAM. LONGFT shall indicate the\ncorrection currently being utilized by the fuel control algorithm at the time the data is requested, in both openloop\nand closed-loop fuel control. If no correction is utilized in open-loop fuel, LONGFT shall report 0 %\ncorrection. If long-term fuel trim is not utilized at all by the fuel control algorithm, the PID shall not be\nsupported.\nData B shall only be included in the response to a PID $07 request if PID $1D (Location of Oxygen Sensors)\nindicates an oxygen sensor is present in Bank 3 for the vehicle. The external test equipment can determine\nlength of the response message based on the data content of PID $13 or $1D. In no case shall an ECU send\nan unsupported data byte A if data byte B is supported. See Figure B3 for an explanation of the method to\ndetermine how many data bytes will be reported.","%",8) {
					@Override
					public Object decodeValue(byte[] bytes) {
						// The same trim scaling with an int 100 subtracted; the expression stays
						// double because of the 128.0 divisor. 0x7A (122) gives 12200 / 128.0 -
						// 100 = -4.6875.
						double value = (0xFF & bytes[0]) * 100 / 128.0 - 100;
						return value;
					}
				},
				new PidDescriptor("Long Term Fuel Trim - Bank 3","Long Term Fuel Trim shall be supported by spark ignition vehicles that use closed loop feedback control of\nair/fuel ratio.\nFuel trim correction for Bank 1/3 stored in Non-volatile RAM or Keep-alive RAM. LONGFT shall indicate the\ncorrection currently being utilized by the fuel control algorithm at the time the data is requested, in both openloop\nand closed-loop fuel control. If no correction is utilized in open-loop fuel, LONGFT shall report 0 %\ncorrection. If long-term fuel trim is not utilized at all by the fuel control algorithm, the PID shall not be\nsupported.\nData B shall only be included in the response to a PID $07 request if PID $1D (Location of Oxygen Sensors)\nindicates an oxygen sensor is present in Bank 3 for the vehicle. The external test equipment can determine\nlength of the response message based on the data content of PID $13 or $1D. In no case shall an ECU send\nan unsupported data byte A if data byte B is supported. See Figure B3 for an explanation of the method to\ndetermine how many data bytes will be reported.","%",8) {
					@Override
					public Object decodeValue(byte[] bytes) {
						// Returns null for a one-byte reply, so decode returns a single item for
						// this PID. With bytes = {0x80, 0x85} it returns 13300 / 128.0 - 100 =
						// 3.90625.
						if(1==bytes.length)
							return null;
						double value = (0xFF & bytes[1]) * 100 / 128.0 - 100;
						return value;
					}
				} });

		table.put(0x0108, new PidDescriptor[] { 
				new PidDescriptor("Short Term Fuel Trim - Bank 2","Short Term Fuel Trim shall be supported by spark ignition vehicles that use closed loop feedback control of\nair/fuel ratio.\nShort Term Fuel Trim Bank 2/4 shall indicate the correction currently being utilized by the closed-loop fuel\nalgorithm. If the fuel system is in open-loop, SHRTFT24 shall report 0 % correction.\nData B shall only be included in the response to a PID $08 request if PID $1D (Location of Oxygen Sensors)\nindicates an oxygen sensor is present in Bank 4 for the vehicle. The external test equipment can determine\nlength of the response message based on the data content of PID $13 or $1D. In no case shall an ECU send\nan unsupported data byte A if data byte B is supported. See Figure B3 for an explanation of the method to\ndetermine how many data bytes will be reported.","%",8) {
					@Override
					public Object decodeValue(byte[] bytes) {
						// Same layout as 0x0106: field 0 from bytes[0], field 1 from bytes[1].
						// 0x70 (112) gives 11200 / 128.0 - 100 = -12.5 percent.
						double value = (0xFF & bytes[0]) * 100 / 128.0 - 100;
						return value;
					}
				},
				new PidDescriptor("Short Term Fuel Trim - Bank 4","Short Term Fuel Trim shall be supported by spark ignition vehicles that use closed loop feedback control of\nair/fuel ratio.\nShort Term Fuel Trim Bank 2/4 shall indicate the correction currently being utilized by the closed-loop fuel\nalgorithm. If the fuel system is in open-loop, SHRTFT24 shall report 0 % correction.\nData B shall only be included in the response to a PID $08 request if PID $1D (Location of Oxygen Sensors)\nindicates an oxygen sensor is present in Bank 4 for the vehicle. The external test equipment can determine\nlength of the response message based on the data content of PID $13 or $1D. In no case shall an ECU send\nan unsupported data byte A if data byte B is supported. See Figure B3 for an explanation of the method to\ndetermine how many data bytes will be reported.","%",8) {
					@Override
					public Object decodeValue(byte[] bytes) {
						// bytes.length 1 yields null. A longer payload only ever has bytes[1] read
						// here; any further bytes are ignored.
						if(1==bytes.length)
							return null;
						double value = (0xFF & bytes[1]) * 100 / 128.0 - 100;
						return value;
					}
				} });

		table.put(0x0109, new PidDescriptor[] { 
				new PidDescriptor("Long Term Fuel Trim - Bank 2","Long Term Fuel Trim shall be supported by spark ignition vehicles that use closed loop feedback control of\nair/fuel ratio.\nFuel trim correction for Bank 2/4 stored in Non-volatile RAM or Keep-alive RAM. LONGFT shall indicate the\ncorrection currently being utilized by the fuel control algorithm at the time the data is requested, in both openloop\nand closed-loop fuel control. If no correction is utilized in open-loop fuel, LONGFT shall report 0 %\ncorrection. If long-term fuel trim is not utilized at all by the fuel control algorithm, the PID shall not be\nsupported.\nData B shall only be included in the response to a PID $09 request if PID $1D (Location of Oxygen Sensors)\nindicates an oxygen sensor is present in Bank 4 for the vehicle. The external test equipment can determine\nlength of the response message based on the data content of PID $13 or $1D if data byte B is supported. See\nFigure B3 for an explanation of the method to determine how many data bytes will be reported.","%",8) {
					@Override
					public Object decodeValue(byte[] bytes) {
						// 0xFF gives 25500 / 128.0 - 100 = 99.21875, the highest value this
						// formula can produce. 0x00 gives the lowest, -100.0.
						double value = (0xFF & bytes[0]) * 100 / 128.0 - 100;
						return value;
					}
				},
				new PidDescriptor("Long Term Fuel Trim - Bank 4","Long Term Fuel Trim shall be supported by spark ignition vehicles that use closed loop feedback control of\nair/fuel ratio.\nFuel trim correction for Bank 2/4 stored in Non-volatile RAM or Keep-alive RAM. LONGFT shall indicate the\ncorrection currently being utilized by the fuel control algorithm at the time the data is requested, in both openloop\nand closed-loop fuel control. If no correction is utilized in open-loop fuel, LONGFT shall report 0 %\ncorrection. If long-term fuel trim is not utilized at all by the fuel control algorithm, the PID shall not be\nsupported.\nData B shall only be included in the response to a PID $09 request if PID $1D (Location of Oxygen Sensors)\nindicates an oxygen sensor is present in Bank 4 for the vehicle. The external test equipment can determine\nlength of the response message based on the data content of PID $13 or $1D if data byte B is supported. See\nFigure B3 for an explanation of the method to determine how many data bytes will be reported.","%",8) {
					@Override
					public Object decodeValue(byte[] bytes) {
						// The one-byte check lets a single-bank reply decode to one item. With
						// {0x80, 0x60}, field 1 is 9600 / 128.0 - 100 = -25.0.
						if(1==bytes.length)
							return null;
						double value = (0xFF & bytes[1]) * 100 / 128.0 - 100;
						return value;
					}
				} });

		table.put(0x010A, new PidDescriptor[] { 
				new PidDescriptor("Fuel Pressure (gauge)","FP shall display fuel pressure when the reading is referenced to atmosphere (gauge pressure).","kPa",8) {
					@Override
					public Object decodeValue(byte[] bytes) {
						// Three kPa per count, computed as an int product before widening. 0x64
						// (100) gives 300.0, and 0xFF gives the maximum, 765.0.
						double value = (0xFF & bytes[0]) * 3;
						return value;
					}
				} });
		table.put(0x010B, new PidDescriptor[] { 
				new PidDescriptor("Intake Manifold Absolute Pressure","MAP shall display manifold pressure derived from a Manifold Absolute Pressure sensor, if a sensor is\nutilized. If a vehicle uses both a MAP and MAF sensor, both the MAP and MAF PIDs shall be supported.\nIf PID $4F is not supported for this ECU, or if PID $4F is supported and includes $00 for Intake Manifold\nAbsolute Pressure, the external test equipment shall use the scaling values included in this table for those\nvalues. If PID $4F is supported for this ECU and Data D of $4F contains a value greater than $00, the\nexternal test equipment shall calculate scaling and range for this PID as explained in the PID $4F Data D\ndefinition.","kPa",8) {
					@Override
					public Object decodeValue(byte[] bytes) {
						// The unsigned byte is taken directly as the value, with no factor or
						// offset, so 0x65 reports 101.0.
						double value = (0xFF & bytes[0]);
						return value;
					}
				} });

		table.put(0x010C, new PidDescriptor[] { 
				new PidDescriptor("Engine RPM","Engine RPM shall display revolutions per minute of the engine crankshaft.","rpm",16) {
					@Override
					public Object decodeValue(byte[] bytes) {
						// A big-endian 16-bit value built from bytes[0] (high) and bytes[1] (low).
						// Each byte is masked to 0-255 first, so a negative byte cannot fill the
						// other half with ones. Dividing by 4.0 gives quarter steps: 0x1A 0xF8 is
						// 6904 / 4.0 = 1726.0, and 0xFF 0xFF is 16383.75.
						double value = (((0xFF & bytes[0]) << 8 & 0xFF00) | (0xFF & bytes[1])) / 4.0;
						return value;
					}
				} });
		table.put(0x010D, new PidDescriptor[] { 
				new PidDescriptor("Vehicle Speed Sensor","VSS shall display vehicle road speed. Vehicle speed may be derived from a vehicle speed sensor,\ncalculated by the ECU using other speed sensors, or obtained from the vehicle serial data communication\nbus.","km/h",8) {
					@Override
					public Object decodeValue(byte[] bytes) {
						// The unsigned byte itself, 0 to 255; 0x3C gives 60.0.
						double value = (0xFF & bytes[0]);
						return value;
					}
				} });
		table.put(0x010E, new PidDescriptor[] { 
				new PidDescriptor("Ignition Timing Advance for #1 Cylinder","Ignition timing advance shall be supported by spark ignition vehicles.\nIgnition timing spark advance in degrees before top dead center ( BTDC) for #1 cylinder (not including\nmechanical advance).calculated by the ECU using other speed sensors, or obtained from the vehicle serial data communication\nbus.","count",8) {
					@Override
					public Object decodeValue(byte[] bytes) {
						// Half steps centred on 128. 0x80 gives 64.0 - 64 = 0.0, 0x94 (148) gives
						// 74.0 - 64 = 10.0, and 0x00 gives -64.0.
						double value = ((0xFF & bytes[0]) / 2.0) - 64;
						return value;
					}
				} });
		table.put(0x010F, new PidDescriptor[] { 
				new PidDescriptor("Intake Air Temperature","IAT shall display intake manifold air temperature. IAT may be obtained directly from a sensor, or may\nbe inferred by the control strategy using other sensor inputs.","°C",8) {
					@Override
					public Object decodeValue(byte[] bytes) {
						// The same -40 offset as the coolant entry: 0x3C (60) reports 20.0, and
						// 0xFF reports 215.0.
						double value = (0xFF & bytes[0]) - 40;
						return value;
					}
				} });

		table.put(0x0110, new PidDescriptor[] { 
				new PidDescriptor("Air Flow Rate from Mass Air Flow Sensor","MAF shall display the airflow rate as measured by a vehicle that utilizes a MAF sensor or an equivalent\nsource. If the engine is off and the ignition is on, the actual sensor value reading shall be reported. If\nthe actual sensor reading can not be reported, the MAF value shall be reported as 0.00 g/s.\nIf PID $50 is not supported for this ECU, or if PID $50 is supported and includes $00 for Air Flow Rate\nfrom Mass Air Flow Sensor, the external test equipment shall use the scaling values included in this\ntable for those values. If PID $50 is supported for this ECU and Data A of PID $50 contains a value\ngreater than $00, the external test equipment shall calculate scaling and range for this PID as\nexplained in the PID $50 Data A definition.","g/s",16) {
					@Override
					public Object decodeValue(byte[] bytes) {
						// A sixteen-bit count in hundredths: 0x01 0xF4 = 500 gives 5.0, and the
						// maximum 65535 gives 655.35.
						double value = (((0xFF & bytes[0]) << 8 & 0xFF00) | (0xFF & bytes[1])) / 100.0;
						return value;
					}
				} });

		table.put(0x0111, new PidDescriptor[] { 
				new PidDescriptor("Absolute Throttle Position", "Absolute throttle position (not \u0432\u0402\u045arelative\u0432\u0402\u045c or \u0432\u0402\u045alearned\u0432\u0402\u045c throttle position) shall be displayed as a normalized\nvalue, scaled from 0 to 100 %. For example, if a 0 to 5.0 volt sensor is used (uses a 5.0 volt reference\nvoltage), and the closed throttle position is at 1.0 volts, TP shall display (1.0 / 5.0) = 20 % at closed\nthrottle and 50 % at 2.5 volts. Throttle position at idle will usually indicate greater than 0 %, and throttle\nposition at wide open throttle will usually indicate less than 100 %.\nFor systems where the output is proportional to the input voltage, this value is the percent of maximum\ninput reference voltage. For systems where the output is inversely proportional to the input voltage, this\nvalue is 100 % minus the percent of maximum input reference voltage.\nA single throttle plate could have up to three throttle position sensors, A, B and C. A dual throttle plate\nsystem could have up to four throttle position sensors, A, B, C and G.\nNOTE: See PID $45 for a definition of Relative Throttle Position.", "%", 8) {
					@Override
					public Object decodeValue(byte[] bytes) {
						// Here the factor is 100.0 / 0xFF, so the arithmetic is double from the
						// start. Results equal the 255.0-divisor formulas elsewhere: 0x33 (51)
						// gives 20.0.
						double value = (0xFF & bytes[0]) * 100.0 / 0xFF;
						return value;
					}
				}  });

		// Four single-bit flags at bit positions 0 to 3 of bytes[0], followed by a multi-bit
		// reserved field. Each flag is decoded independently, so more than one can report 1 if the
		// byte has several of those bits set.
		table.put(0x0112, new PidDescriptor[] { 
				new PidDescriptor("Commanded Secondary Air Status. 1 = upstream of first catalytic converter","If supported, one, and\nonly one bit at a time\ncan be set to a 1.","bit",1) {
					@Override
					public Object decodeValue(byte[] bytes) {
						// bytes[0] = 0x04 marks only the third flag; bits 0 to 3 map to fields 0
						// to 3.
						return PidTable.bitValue(bytes[0], 0);
					}
				}, 
				new PidDescriptor("Commanded Secondary Air Status. 1 = downstream of first catalytic converter inlet","If supported, one, and\nonly one bit at a time\ncan be set to a 1.","bit",1) {
					@Override
					public Object decodeValue(byte[] bytes) {
						return PidTable.bitValue(bytes[0], 1);
					}
				}, 
				new PidDescriptor("Commanded Secondary Air Status. 1 = atmosphere / off","If supported, one, and\nonly one bit at a time\ncan be set to a 1.","bit",1) {
					@Override
					public Object decodeValue(byte[] bytes) {
						return PidTable.bitValue(bytes[0], 2);
					}
				}, 
				new PidDescriptor("Commanded Secondary Air Status. 1 = pump commanded on for diagnostics","If supported, one, and\nonly one bit at a time\ncan be set to a 1.","bit",1) {
					@Override
					public Object decodeValue(byte[] bytes) {
						return PidTable.bitValue(bytes[0], 3);
					}
				},
				new PidDescriptor("Commanded Secondary Air Status. ISO/SAE reserved (Bits shall be reported as \u0432\u0402?0\u0432\u0402\u2122)","If supported, one, and\nonly one bit at a time\ncan be set to a 1.","bit",1) {
					@Override
					public Object decodeValue(byte[] bytes) {
						// off 0, len 4 selects the upper nibble, bits 7 to 4, because extractBits
						// counts from the top. 0xF1 gives 15 here, while the flag descriptors see
						// only bit 0 set.
						return PidTable.bitsAsLong(bytes[0],0, 4);
					}

				},  });
		// Eight presence flags, one per bit of bytes[0] from bit 0 upward: bank 1 sensors 1 to 4,
		// then bank 2 sensors 1 to 4. 0x33 marks sensors 1 and 2 of both banks. The flags are only
		// reported; the fuel trim entries decide whether a second byte exists from the payload
		// length alone.
		table.put(0x0113, new PidDescriptor[] { 
				new PidDescriptor("Location of Oxygen Sensors. 1 = Bank 1 - Sensor 1 present at that location","Location of Oxygen Sensors, where sensor 1 is closest to the engine. Each bit indicates the presence or\nabsence of an oxygen sensor at the following location.\nNOTE: PID $13 shall only be supported by a given vehicle if PID $1D is not supported. In no case shall a\nvehicle support both PIDs. PID $13 is recommended for 1 or 2 bank O2 sensor engine configurations, and\nnever for 3 or 4 bank O2 sensor engine configurations. See Figure B3 for an explanation of how this PID will\nbe used to determine how many data bytes will be reported when short term or long term fuel trim values are\nreported with PIDs $06 to $09 and PIDs $55 to $58","bit", 1) {
					@Override
					public Object decodeValue(byte[] bytes) {
						return PidTable.bitValue(bytes[0], 0);
					}
				}, 
				new PidDescriptor("Location of Oxygen Sensors. 1 = Bank 1 - Sensor 2 present at that location","Location of Oxygen Sensors, where sensor 1 is closest to the engine. Each bit indicates the presence or\nabsence of an oxygen sensor at the following location.\nNOTE: PID $13 shall only be supported by a given vehicle if PID $1D is not supported. In no case shall a\nvehicle support both PIDs. PID $13 is recommended for 1 or 2 bank O2 sensor engine configurations, and\nnever for 3 or 4 bank O2 sensor engine configurations. See Figure B3 for an explanation of how this PID will\nbe used to determine how many data bytes will be reported when short term or long term fuel trim values are\nreported with PIDs $06 to $09 and PIDs $55 to $58","bit", 1) {
					@Override
					public Object decodeValue(byte[] bytes) {
						return PidTable.bitValue(bytes[0], 1);
					}
				}, 
				new PidDescriptor("Location of Oxygen Sensors. 1 = Bank 1 - Sensor 3 present at that location","Location of Oxygen Sensors, where sensor 1 is closest to the engine. Each bit indicates the presence or\nabsence of an oxygen sensor at the following location.\nNOTE: PID $13 shall only be supported by a given vehicle if PID $1D is not supported. In no case shall a\nvehicle support both PIDs. PID $13 is recommended for 1 or 2 bank O2 sensor engine configurations, and\nnever for 3 or 4 bank O2 sensor engine configurations. See Figure B3 for an explanation of how this PID will\nbe used to determine how many data bytes will be reported when short term or long term fuel trim values are\nreported with PIDs $06 to $09 and PIDs $55 to $58","bit", 1) {
					@Override
					public Object decodeValue(byte[] bytes) {
						return PidTable.bitValue(bytes[0], 2);
					}
				}, 
				new PidDescriptor("Location of Oxygen Sensors. 1 = Bank 1 - Sensor 4 present at that location","Location of Oxygen Sensors, where sensor 1 is closest to the engine. Each bit indicates the presence or\nabsence of an oxygen sensor at the following location.\nNOTE: PID $13 shall only be supported by a given vehicle if PID $1D is not supported. In no case shall a\nvehicle support both PIDs. PID $13 is recommended for 1 or 2 bank O2 sensor engine configurations, and\nnever for 3 or 4 bank O2 sensor engine configurations. See Figure B3 for an explanation of how this PID will\nbe used to determine how many data bytes will be reported when short term or long term fuel trim values are\nreported with PIDs $06 to $09 and PIDs $55 to $58","bit", 1) {
					@Override
					public Object decodeValue(byte[] bytes) {
						return PidTable.bitValue(bytes[0], 3);
					}
				}, 
				new PidDescriptor("Location of Oxygen Sensors. 1 = Bank 2 - Sensor 1 present at that location","Location of Oxygen Sensors, where sensor 1 is closest to the engine. Each bit indicates the presence or\nabsence of an oxygen sensor at the following location.\nNOTE: PID $13 shall only be supported by a given vehicle if PID $1D is not supported. In no case shall a\nvehicle support both PIDs. PID $13 is recommended for 1 or 2 bank O2 sensor engine configurations, and\nnever for 3 or 4 bank O2 sensor engine configurations. See Figure B3 for an explanation of how this PID will\nbe used to determine how many data bytes will be reported when short term or long term fuel trim values are\nreported with PIDs $06 to $09 and PIDs $55 to $58","bit", 1) {
					@Override
					public Object decodeValue(byte[] bytes) {
						return PidTable.bitValue(bytes[0], 4);
					}
				}, 
				new PidDescriptor("Location of Oxygen Sensors. 1 = Bank 2 - Sensor 2 present at that location","Location of Oxygen Sensors, where sensor 1 is closest to the engine. Each bit indicates the presence or\nabsence of an oxygen sensor at the following location.\nNOTE: PID $13 shall only be supported by a given vehicle if PID $1D is not supported. In no case shall a\nvehicle support both PIDs. PID $13 is recommended for 1 or 2 bank O2 sensor engine configurations, and\nnever for 3 or 4 bank O2 sensor engine configurations. See Figure B3 for an explanation of how this PID will\nbe used to determine how many data bytes will be reported when short term or long term fuel trim values are\nreported with PIDs $06 to $09 and PIDs $55 to $58","bit", 1) {
					@Override
					public Object decodeValue(byte[] bytes) {
						return PidTable.bitValue(bytes[0], 5);
					}
				}, 
				new PidDescriptor("Location of Oxygen Sensors. 1 = Bank 2 - Sensor 3 present at that location","Location of Oxygen Sensors, where sensor 1 is closest to the engine. Each bit indicates the presence or\nabsence of an oxygen sensor at the following location.\nNOTE: PID $13 shall only be supported by a given vehicle if PID $1D is not supported. In no case shall a\nvehicle support both PIDs. PID $13 is recommended for 1 or 2 bank O2 sensor engine configurations, and\nnever for 3 or 4 bank O2 sensor engine configurations. See Figure B3 for an explanation of how this PID will\nbe used to determine how many data bytes will be reported when short term or long term fuel trim values are\nreported with PIDs $06 to $09 and PIDs $55 to $58","bit", 1) {
					@Override
					public Object decodeValue(byte[] bytes) {
						return PidTable.bitValue(bytes[0], 6);
					}
				}, 
				new PidDescriptor("Location of Oxygen Sensors. 1 = Bank 2 - Sensor 4 present at that location","Location of Oxygen Sensors, where sensor 1 is closest to the engine. Each bit indicates the presence or\nabsence of an oxygen sensor at the following location.\nNOTE: PID $13 shall only be supported by a given vehicle if PID $1D is not supported. In no case shall a\nvehicle support both PIDs. PID $13 is recommended for 1 or 2 bank O2 sensor engine configurations, and\nnever for 3 or 4 bank O2 sensor engine configurations. See Figure B3 for an explanation of how this PID will\nbe used to determine how many data bytes will be reported when short term or long term fuel trim values are\nreported with PIDs $06 to $09 and PIDs $55 to $58","bit", 1) {
					@Override
					public Object decodeValue(byte[] bytes) {
						return PidTable.bitValue(bytes[0], 7);
					}
				}});
		table.put(0x0114, new PidDescriptor[] { 
				new PidDescriptor("Bank 1 \u0432\u0402\u201c Sensor 1. Oxygen Sensor Output Voltage (Bx-Sy)", "Oxygen Sensor Output Voltage (Bx-Sy)", "V", 8) {
					@Override
					public Object decodeValue(byte[] bytes) {
						// Five millivolt steps: 0x5A (90) gives 0.45, and 0xFF gives 1.275, the
						// top of the range.
						double value = (0xFF & bytes[0])*0.005;
						return value;
					}
				},
				new PidDescriptor("Bank 1 \u0432\u0402\u201c Sensor 1. Short Term Fuel Trim (Bx-Sy) associated with this sensor","(reported as $FF if this sensor is not used in the calculation or if SHRTFT is not applicable)\nNOTE: The PIDs listed in this table only apply if PID $13 is used to define the oxygen sensor location.","%", 8) {
					@Override
					public Object decodeValue(byte[] bytes) {
						// The second byte uses the fuel-trim scaling with no special case, so a
						// 0xFF reading is emitted as 99.21875 like any other value.
						double value = (0xFF & bytes[1])*100/128.0-100;
						return value;
					}
				} });
		// Field 0 is the voltage and field 1 the trim, so buildIndex stores them under 0x011500
		// and 0x011501.
		table.put(0x0115, new PidDescriptor[] { 
				new PidDescriptor("Bank 1 \u0432\u0402\u201c Sensor 2. Oxygen Sensor Output Voltage (Bx-Sy)", "Oxygen Sensor Output Voltage (Bx-Sy)", "V", 8) {
					@Override
					public Object decodeValue(byte[] bytes) {
						// 0xB4 (180) gives 180 * 0.005 = 0.9.
						double value = (0xFF & bytes[0])*0.005;
						return value;
					}
				},
				new PidDescriptor("Bank 1 \u0432\u0402\u201c Sensor 2. Short Term Fuel Trim (Bx-Sy) associated with this sensor","(reported as $FF if this sensor is not used in the calculation or if SHRTFT is not applicable)\nNOTE: The PIDs listed in this table only apply if PID $13 is used to define the oxygen sensor location.","V", 8) {
					@Override
					public Object decodeValue(byte[] bytes) {
						// There is no length check here, so a reply without a second byte throws.
						// 0x7C (124) gives 12400 / 128.0 - 100 = -3.125.
						double value = (0xFF & bytes[1])*100/128.0-100;
						return value;
					}
				} });
		table.put(0x0116, new PidDescriptor[] { 
				new PidDescriptor("Bank 1 \u0432\u0402\u201c Sensor 3. Oxygen Sensor Output Voltage (Bx-Sy)", "Oxygen Sensor Output Voltage (Bx-Sy)", "V", 8) {
					@Override
					public Object decodeValue(byte[] bytes) {
						// 0x14 (20) gives 0.1.
						double value = (0xFF & bytes[0])*0.005;
						return value;
					}
				},
				new PidDescriptor("Bank 1 \u0432\u0402\u201c Sensor 3. Short Term Fuel Trim (Bx-Sy) associated with this sensor","(reported as $FF if this sensor is not used in the calculation or if SHRTFT is not applicable)\nNOTE: The PIDs listed in this table only apply if PID $13 is used to define the oxygen sensor location.","%", 8) {
					@Override
					public Object decodeValue(byte[] bytes) {
						// 0x84 (132) gives 13200 / 128.0 - 100 = 3.125.
						double value = (0xFF & bytes[1])*100/128.0-100;
						return value;
					}
				} });
		table.put(0x0117, new PidDescriptor[] { 
				new PidDescriptor("Bank 1 \u0432\u0402\u201c Sensor 4. Oxygen Sensor Output Voltage (Bx-Sy)", "Oxygen Sensor Output Voltage (Bx-Sy)", "V", 8) {
					@Override
					public Object decodeValue(byte[] bytes) {
						// 0x00 gives 0.0, the bottom of the voltage range.
						double value = (0xFF & bytes[0])*0.005;
						return value;
					}
				},
				new PidDescriptor("Bank 1 \u0432\u0402\u201c Sensor 4. Short Term Fuel Trim (Bx-Sy) associated with this sensor","(reported as $FF if this sensor is not used in the calculation or if SHRTFT is not applicable)\nNOTE: The PIDs listed in this table only apply if PID $13 is used to define the oxygen sensor location.","%", 8) {
					@Override
					public Object decodeValue(byte[] bytes) {
						// 0x60 (96) gives 9600 / 128.0 - 100 = -25.0.
						double value = (0xFF & bytes[1])*100/128.0-100;
						return value;
					}
				} });
		table.put(0x0118, new PidDescriptor[] { 
				new PidDescriptor("Bank 2 \u0432\u0402\u201c Sensor 1. Oxygen Sensor Output Voltage (Bx-Sy)", "Oxygen Sensor Output Voltage (Bx-Sy)", "V", 8) {
					@Override
					public Object decodeValue(byte[] bytes) {
						// 0x64 (100) gives 0.5.
						double value = (0xFF & bytes[0])*0.005;
						return value;
					}
				},
				new PidDescriptor("Bank 2 \u0432\u0402\u201c Sensor 1. Short Term Fuel Trim (Bx-Sy) associated with this sensor","(reported as $FF if this sensor is not used in the calculation or if SHRTFT is not applicable)\nNOTE: The PIDs listed in this table only apply if PID $13 is used to define the oxygen sensor location.","%", 8) {
					@Override
					public Object decodeValue(byte[] bytes) {
						// 0x88 (136) gives 13600 / 128.0 - 100 = 6.25.
						double value = (0xFF & bytes[1])*100/128.0-100;
						return value;
					}
				} });
		table.put(0x0119, new PidDescriptor[] { 
				new PidDescriptor("Bank 2 \u0432\u0402\u201c Sensor 2. Oxygen Sensor Output Voltage (Bx-Sy)", "Oxygen Sensor Output Voltage (Bx-Sy)", "V", 8) {
					@Override
					public Object decodeValue(byte[] bytes) {
						// 0xC8 (200) gives 1.0.
						double value = (0xFF & bytes[0])*0.005;
						return value;
					}
				},
				new PidDescriptor("Bank 2 \u0432\u0402\u201c Sensor 2. Short Term Fuel Trim (Bx-Sy) associated with this sensor","(reported as $FF if this sensor is not used in the calculation or if SHRTFT is not applicable)\nNOTE: The PIDs listed in this table only apply if PID $13 is used to define the oxygen sensor location.","%", 8) {
					@Override
					public Object decodeValue(byte[] bytes) {
						// 0x78 (120) gives 12000 / 128.0 - 100 = -6.25.
						double value = (0xFF & bytes[1])*100/128.0-100;
						return value;
					}
				} });
		table.put(0x011A, new PidDescriptor[] { 
				new PidDescriptor("Bank 2 \u0432\u0402\u201c Sensor 3. Oxygen Sensor Output Voltage (Bx-Sy)", "Oxygen Sensor Output Voltage (Bx-Sy)", "V", 8) {
					@Override
					public Object decodeValue(byte[] bytes) {
						// 0x32 (50) gives 0.25.
						double value = (0xFF & bytes[0])*0.005;
						return value;
					}
				},
				new PidDescriptor("Bank 2 \u0432\u0402\u201c Sensor 3. Short Term Fuel Trim (Bx-Sy) associated with this sensor","(reported as $FF if this sensor is not used in the calculation or if SHRTFT is not applicable)\nNOTE: The PIDs listed in this table only apply if PID $13 is used to define the oxygen sensor location.","%", 8) {
					@Override
					public Object decodeValue(byte[] bytes) {
						// 0x81 (129) gives 12900 / 128.0 - 100 = 0.78125, one step above zero
						// correction.
						double value = (0xFF & bytes[1])*100/128.0-100;
						return value;
					}
				} });
		table.put(0x011B, new PidDescriptor[] { 
				new PidDescriptor("Bank 2 \u0432\u0402\u201c Sensor 4. Oxygen Sensor Output Voltage (Bx-Sy)", "Oxygen Sensor Output Voltage (Bx-Sy)", "V", 8) {
					@Override
					public Object decodeValue(byte[] bytes) {
						// 0x96 (150) gives 0.75.
						double value = (0xFF & bytes[0])*0.005;
						return value;
					}
				},
				new PidDescriptor("Bank 2 \u0432\u0402\u201c Sensor 4. Short Term Fuel Trim (Bx-Sy) associated with this sensor","(reported as $FF if this sensor is not used in the calculation or if SHRTFT is not applicable)\nNOTE: The PIDs listed in this table only apply if PID $13 is used to define the oxygen sensor location.","%", 8) {
					@Override
					public Object decodeValue(byte[] bytes) {
						// 0x40 (64) gives 6400 / 128.0 - 100 = -50.0.
						double value = (0xFF & bytes[1])*100/128.0-100;
						return value;
					}
				} });

		table.put(0x011C, new PidDescriptor[] { 
				new PidDescriptor("OBD requirements to which vehicle or engine is certified", "Data may be reported for the vehicle by a single ECU or may be reported by any OBD ECU that activates the MIL.\nPID $1C may be reported for the vehicle by a single ECU or may be reported by any OBD ECU that activates the\nMIL. If PID $1C is supported by multiple ECUs on a vehicle, the reported values do not have to be identical for all\nreporting ECUs, however, each ECU shall accurately report its OBD compliance level. For example, on a vehicle\ndesigned to meet OBD II, an ECM reporting $01 (OBD II) and a TCM reporting $03 (OBD and OBD II) would be\nan acceptable combination but an ECM reporting $01 (OBD II) and a TCM reporting $04 (OBD I) would not.", "ASCII", 8) {
					@Override
					public Object decodeValue(byte[] bytes) {
						// The switch is on the signed byte, so only 0x01 to 0x7F can match a case.
						// 0x00, codes with no case such as 0x0E to 0x10 or 0x1B, and every byte
						// from 0x80 up (negative in Java) fall to default. The result is always a
						// non-null String, so this field is always emitted.
						switch (bytes[0]) {
						case 0x01:
							return "OBD II";

						case 0x02:
							return "OBD";

						case 0x03:
							return "OBD and OBD II";

						case 0x04:
							return "OBD I";

						case 0x05:
							return "NO OBD";

						case 0x06:
							return "EOBD";

						case 0x07:
							return "EOBD and OBD II";

						case 0x08:
							return "EOBD and OBD";

						case 0x09:
							return "EOBD, OBD and OBD II";

						case 0x0A:
							return "JOBD";

						case 0x0B:
							return "JOBD and OBD II";

						case 0x0C:
							return "JOBD and EOBD";

						case 0x0D:
							return "JOBD, EOBD, and OBD II";

						case 0x11:
							return "EMD";

						case 0x12:
							return "EMD+";

						case 0x13:
							return "HD OBD-C";

						case 0x14:
							return "HD OBD";

						case 0x15:
							return "WWH OBD";

						case 0x16:
							return "SAE/ISO reserved";

						case 0x17:
							return "HD EOBD-I";

						case 0x18:
							return "HD EOBD-I N";

						case 0x19:
							return "HD EOBD-II";

						case 0x1A:
							return "HD EOBD-II N";

						case 0x1C:
							return "OBDBr-1";

						case 0x1D:
							return "OBDBr-2";

						case 0x1E:
							return "KOBD";

						case 0x1F:
							return "IOBD I";

						case 0x20:
							return "IOBD II";

						case 0x21:
							return "HD EOBD-VI";

						default:
							return "ISO/SAE reserved";
						}
					}
				} });

		// The same one-byte bit map as 0x0113, but the eight positions are split into four banks
		// of two sensors. Fields 0 and 1 are bank 1, fields 2 and 3 bank 2, fields 4 and 5 bank 3,
		// and fields 6 and 7 bank 4.
		table.put(0x011D, new PidDescriptor[] { 
				new PidDescriptor("Location of Oxygen Sensors. 1 = Bank 1 - Sensor 1 present at that location", "Location of oxygen sensors, where sensor 1 is closest to the engine. Each bit indicates the presence or\nabsence of an oxygen sensor at the following location.\nNOTE: PID $1D shall only be supported by a given vehicle if PID $13 is not supported. In no case shall a\nvehicle support both PIDs. PID $1D is recommended for 3 or 4 bank O2 sensor engine configurations, and\nnever for 1 or 2 bank O2 sensor engine configurations. See Figure B3 for an explanation of how this PID\nwill be used to determine how many data bytes will be reported when short term or long term fuel trim\nvalues are reported with PIDs $06 to $09 and PIDs $55 to $58.","bit", 1) {
					@Override
					public Object decodeValue(byte[] bytes) {
						return PidTable.bitValue(bytes[0], 0);
					}
				}, 
				new PidDescriptor("Location of Oxygen Sensors. 1 = Bank 1 - Sensor 2 present at that location", "Location of Oxygen Sensors, where sensor 1 is closest to the engine. Each bit indicates the presence or\nabsence of an oxygen sensor at the following location.\nNOTE: PID $13 shall only be supported by a given vehicle if PID $1D is not supported. In no case shall a\nvehicle support both PIDs. PID $13 is recommended for 1 or 2 bank O2 sensor engine configurations, and\nnever for 3 or 4 bank O2 sensor engine configurations. See Figure B3 for an explanation of how this PID will\nbe used to determine how many data bytes will be reported when short term or long term fuel trim values are\nreported with PIDs $06 to $09 and PIDs $55 to $58","bit", 1) {
					@Override
					public Object decodeValue(byte[] bytes) {
						return PidTable.bitValue(bytes[0], 1);
					}
				},
				new PidDescriptor("Location of Oxygen Sensors. 1 = Bank 2 - Sensor 1 present at that location", "Location of Oxygen Sensors, where sensor 1 is closest to the engine. Each bit indicates the presence or\nabsence of an oxygen sensor at the following location.\nNOTE: PID $13 shall only be supported by a given vehicle if PID $1D is not supported. In no case shall a\nvehicle support both PIDs. PID $13 is recommended for 1 or 2 bank O2 sensor engine configurations, and\nnever for 3 or 4 bank O2 sensor engine configurations. See Figure B3 for an explanation of how this PID will\nbe used to determine how many data bytes will be reported when short term or long term fuel trim values are\nreported with PIDs $06 to $09 and PIDs $55 to $58","bit", 1) {
					@Override
					public Object decodeValue(byte[] bytes) {
						return PidTable.bitValue(bytes[0], 2);
					}
				}, 
				new PidDescriptor("Location of Oxygen Sensors. 1 = Bank 2 - Sensor 2 present at that location", "Location of Oxygen Sensors, where sensor 1 is closest to the engine. Each bit indicates the presence or\nabsence of an oxygen sensor at the following location.\nNOTE: PID $13 shall only be supported by a given vehicle if PID $1D is not supported. In no case shall a\nvehicle support both PIDs. PID $13 is recommended for 1 or 2 bank O2 sensor engine configurations, and\nnever for 3 or 4 bank O2 sensor engine configurations. See Figure B3 for an explanation of how this PID will\nbe used to determine how many data bytes will be reported when short term or long term fuel trim values are\nreported with PIDs $06 to $09 and PIDs $55 to $58","bit", 1) {
					@Override
					public Object decodeValue(byte[] bytes) {
						return PidTable.bitValue(bytes[0], 3);
					}
				}, 
				new PidDescriptor("Location of Oxygen Sensors. 1 = Bank 3 - Sensor 1 present at that location", "Location of Oxygen Sensors, where sensor 1 is closest to the engine. Each bit indicates the presence or\nabsence of an oxygen sensor at the following location.\nNOTE: PID $13 shall only be supported by a given vehicle if PID $1D is not supported. In no case shall a\nvehicle support both PIDs. PID $13 is recommended for 1 or 2 bank O2 sensor engine configurations, and\nnever for 3 or 4 bank O2 sensor engine configurations. See Figure B3 for an explanation of how this PID will\nbe used to determine how many data bytes will be reported when short term or long term fuel trim values are\nreported with PIDs $06 to $09 and PIDs $55 to $58","bit", 1) {
					@Override
					public Object decodeValue(byte[] bytes) {
						// Bit 4: bytes[0] = 0x10 sets only this flag, and 0xC0 sets the two bank 4
						// flags instead.
						return PidTable.bitValue(bytes[0], 4);
					}
				}, 
				new PidDescriptor("Location of Oxygen Sensors. 1 = Bank 3 - Sensor 2 present at that location", "Location of Oxygen Sensors, where sensor 1 is closest to the engine. Each bit indicates the presence or\nabsence of an oxygen sensor at the following location.\nNOTE: PID $13 shall only be supported by a given vehicle if PID $1D is not supported. In no case shall a\nvehicle support both PIDs. PID $13 is recommended for 1 or 2 bank O2 sensor engine configurations, and\nnever for 3 or 4 bank O2 sensor engine configurations. See Figure B3 for an explanation of how this PID will\nbe used to determine how many data bytes will be reported when short term or long term fuel trim values are\nreported with PIDs $06 to $09 and PIDs $55 to $58","bit", 1) {
					@Override
					public Object decodeValue(byte[] bytes) {
						return PidTable.bitValue(bytes[0], 5);
					}
				}, 
				new PidDescriptor("Location of Oxygen Sensors. 1 = Bank 4 - Sensor 1 present at that location", "Location of Oxygen Sensors, where sensor 1 is closest to the engine. Each bit indicates the presence or\nabsence of an oxygen sensor at the following location.\nNOTE: PID $13 shall only be supported by a given vehicle if PID $1D is not supported. In no case shall a\nvehicle support both PIDs. PID $13 is recommended for 1 or 2 bank O2 sensor engine configurations, and\nnever for 3 or 4 bank O2 sensor engine configurations. See Figure B3 for an explanation of how this PID will\nbe used to determine how many data bytes will be reported when short term or long term fuel trim values are\nreported with PIDs $06 to $09 and PIDs $55 to $58","bit", 1) {
					@Override
					public Object decodeValue(byte[] bytes) {
						return PidTable.bitValue(bytes[0], 6);
					}
				}, 
				new PidDescriptor("Location of Oxygen Sensors. 1 = Bank 4 - Sensor 2 present at that location", "Location of Oxygen Sensors, where sensor 1 is closest to the engine. Each bit indicates the presence or\nabsence of an oxygen sensor at the following location.\nNOTE: PID $13 shall only be supported by a given vehicle if PID $1D is not supported. In no case shall a\nvehicle support both PIDs. PID $13 is recommended for 1 or 2 bank O2 sensor engine configurations, and\nnever for 3 or 4 bank O2 sensor engine configurations. See Figure B3 for an explanation of how this PID will\nbe used to determine how many data bytes will be reported when short term or long term fuel trim values are\nreported with PIDs $06 to $09 and PIDs $55 to $58","bit", 1) {
					@Override
					public Object decodeValue(byte[] bytes) {
						return PidTable.bitValue(bytes[0], 7);
					}
				}});
		table.put(0x011E, new PidDescriptor[] { 
				new PidDescriptor("Auxiliary Input Status", "Power Take Off (PTO) Status\n0 = PTO not active (OFF);\n1 = PTO active (ON).","bit", 1) {
					@Override
					public Object decodeValue(byte[] bytes) {
						// Only bit 0 of bytes[0] is read, and the other bits are ignored, so 0xFE
						// gives 0 and 0x01 gives 1.
						return PidTable.bitValue(bytes[0], 0);
					}
				} });

		table.put(0x011F, new PidDescriptor[] { 
				new PidDescriptor("Time Since Engine Start", "For non-hybrid vehicles, RUNTM shall increment after the ignition switch is turned to the on position and\nthe engine is running. RUNTM shall be reset to zero during every control module power-up and when\nentering the key-on, engine off position. RUNTM is limited to 65535 seconds and shall not wrap around to\nzero.\nFor hybrid vehicles or for vehicles that employ engine shutoff strategies (e.g. engine shutoff at idle),\nRUNTM shall increment after the ignition switch is turned to the on position and the engine is running, or,\nif the vehicle can be started in electric-only mode, RUNTM shall increment after the ignition switch is\nturned to the on position and the vehicle starts to move. It shall continue to increment even if the engine is\nturned off by the vehicle control system. RUNTM shall be reset to zero during every control module\npower-up and when entering the key-on, engine off position. RUNTM is limited to 65535 seconds and\nshall not wrap around to zero.","s", 16) {
					@Override
					public Object decodeValue(byte[] bytes) {
						// Unsigned 16-bit value with no factor: 0x0E 0x10 = 3600 gives 3600.0, and
						// 0xFF 0xFF gives 65535.0.
						double value=(((0xFF & bytes[0]) << 8 & 0xFF00) | (0xFF & bytes[1]));
						return value;
					}
				} });

		table.put(0x0121, new PidDescriptor[] { 
				new PidDescriptor("Distance Traveled While MIL is Activated", "Data may be reported for the vehicle by a single ECU or may be reported by each OBD ECU that\nactivates the MIL.\nConditions for \u0432\u0402\u045aDistance traveled\u0432\u0402\u045c counter:\n\u0432\u0402\u045e reset to $0000 when MIL state changes from deactivated to activated;\n\u0432\u0402\u045e accumulate counts in km if MIL is activated (ON);\n\u0432\u0402\u045e do not change value while MIL is not activated (OFF);\n\u0432\u0402\u045e reset to $0000 if diagnostic information is cleared either by service $04 or at least 40 warm-up\ncycles without MIL activated;\n\u0432\u0402\u045e do not wrap to $0000 if value is $FFFF.","km", 16) {
					@Override
					public Object decodeValue(byte[] bytes) {
						// The same unsigned big-endian pair as the entry above: 0x00 0x2A gives
						// 42.0.
						double value=(((0xFF & bytes[0]) << 8 & 0xFF00) | (0xFF & bytes[1]));
						return value;
					}
				} });

		table.put(0x0122, new PidDescriptor[] { 
				new PidDescriptor("Fuel Pressure relative to manifold vacuum","FP shall display fuel pressure when the reading is referenced to manifold vacuum (relative pressure).","kPa",16) {
					@Override
					public Object decodeValue(byte[] bytes) {
						// The unsigned 16-bit count is multiplied by a fixed factor. 1000 counts
						// (0x03 0xE8) give about 79.02, and 65535 about 5178.8.
						double value = (((0xFF & bytes[0]) << 8 & 0xFF00) | (0xFF & bytes[1])) * 0.07902327355971;
						return value;
					}
				} });

		table.put(0x0123, new PidDescriptor[] { 
				new PidDescriptor("Fuel Rail Pressure","FRP shall display fuel rail pressure at the engine when the reading is referenced to atmosphere (gauge\npressure). This PID is intended for diesel fuel pressure and gasoline direct injection systems that have a\nhigher pressure range than PIDs $0A and $22.","kPa",16) {
					@Override
					public Object decodeValue(byte[] bytes) {
						// Ten per count, computed in int before widening. The largest input,
						// 65535, gives 655350, well inside int range.
						double value = (((0xFF & bytes[0]) << 8 & 0xFF00) | (0xFF & bytes[1])) * 10;
						return value;
					}
				}});

		table.put(0x0124, new PidDescriptor[] { 
				new PidDescriptor("Bank 1 \u0432\u0402\u201c Sensor 1 (wide range O2S). Equivalence Ratio (lambda) (Bx-Sy)", "PIDs $24 to $2B shall be used for linear or wide-ratio Oxygen Sensors when equivalence ratio and voltage\nare displayed.\nIf PID $4F is not supported for this ECU, or if PID $4F is supported and includes $00 for either Equivalence\nRatio or Maximum Oxygen Sensor Voltage, the external test equipment shall use the scaling values\nincluded in this table for those values. If PID $4F is supported for this ECU and Data A or Data B of PID $4F\ncontains a value greater than $00, the external test equipment shall calculate scaling and range for these\nPIDs as explained in the PID $4F definition.\nNOTE: LAMBDA is preferred for External Test Equipment Display instead of EQ_RAT in previous versions\nof this document.\nNOTE: The PIDs listed in this table only apply if PID $13 is used to define the oxygen sensor location.","ratio",16) {
					@Override
					public Object decodeValue(byte[] bytes) {
						// Ratio from bytes[0] and bytes[1]. The factor maps 65535 to 2.0, so 0x80
						// 0x00 (32768) gives about 1.00002, and 0x66 0x66 (26214) about 0.80.
						double value = ((((0xFF & bytes[0]) << 8) & 0xFF00) | (0xFF & bytes[1])) * 3.051804379339284e-05;
						return value;
					}
				}, new PidDescriptor("Bank 1 \u0432\u0402\u201c Sensor 1 (wide range O2S). Oxygen Sensor Voltage (Bx-Sy)", "PIDs $24 to $2B shall be used for linear or wide-ratio Oxygen Sensors when equivalence ratio and voltage\nare displayed.\nIf PID $4F is not supported for this ECU, or if PID $4F is supported and includes $00 for either Equivalence\nRatio or Maximum Oxygen Sensor Voltage, the external test equipment shall use the scaling values\nincluded in this table for those values. If PID $4F is supported for this ECU and Data A or Data B of PID $4F\ncontains a value greater than $00, the external test equipment shall calculate scaling and range for these\nPIDs as explained in the PID $4F definition.\nNOTE: LAMBDA is preferred for External Test Equipment Display instead of EQ_RAT in previous versions\nof this document.\nNOTE: The PIDs listed in this table only apply if PID $13 is used to define the oxygen sensor location.","V", 16) {
					@Override
					public Object decodeValue(byte[] bytes) {
						// A reply with exactly two data bytes has no voltage pair, so null drops
						// this field and only the ratio is returned. A three-byte reply passes
						// this check and then throws on bytes[3].
						if(2==bytes.length)
							return null;
						// The factor maps 65535 to 8.0: 0x20 0x00 (8192) gives about 1.0001, and
						// 0x40 0x00 (16384) about 2.0001.
						double value = ((((0xFF & bytes[2]) << 8) & 0xFF00) | (0xFF & bytes[3])) * 0.0001220721751735714;
						return value;
					}
				} });
		table.put(0x0125, new PidDescriptor[] { 
				new PidDescriptor("Bank 1 \u0432\u0402\u201c Sensor 2 (wide range O2S). Equivalence Ratio (lambda) (Bx-Sy)", "PIDs $24 to $2B shall be used for linear or wide-ratio Oxygen Sensors when equivalence ratio and voltage\nare displayed.\nIf PID $4F is not supported for this ECU, or if PID $4F is supported and includes $00 for either Equivalence\nRatio or Maximum Oxygen Sensor Voltage, the external test equipment shall use the scaling values\nincluded in this table for those values. If PID $4F is supported for this ECU and Data A or Data B of PID $4F\ncontains a value greater than $00, the external test equipment shall calculate scaling and range for these\nPIDs as explained in the PID $4F definition.\nNOTE: LAMBDA is preferred for External Test Equipment Display instead of EQ_RAT in previous versions\nof this document.\nNOTE: The PIDs listed in this table only apply if PID $13 is used to define the oxygen sensor location.","ratio",16) {
					@Override
					public Object decodeValue(byte[] bytes) {
						// 0x73 0x33 (29491) gives about 0.90.
						double value = ((((0xFF & bytes[0]) << 8) & 0xFF00) | (0xFF & bytes[1])) * 3.051804379339284e-05;
						return value;
					}
				}, new PidDescriptor("Bank 1 \u0432\u0402\u201c Sensor 2 (wide range O2S). Oxygen Sensor Voltage (Bx-Sy)", "PIDs $24 to $2B shall be used for linear or wide-ratio Oxygen Sensors when equivalence ratio and voltage\nare displayed.\nIf PID $4F is not supported for this ECU, or if PID $4F is supported and includes $00 for either Equivalence\nRatio or Maximum Oxygen Sensor Voltage, the external test equipment shall use the scaling values\nincluded in this table for those values. If PID $4F is supported for this ECU and Data A or Data B of PID $4F\ncontains a value greater than $00, the external test equipment shall calculate scaling and range for these\nPIDs as explained in the PID $4F definition.\nNOTE: LAMBDA is preferred for External Test Equipment Display instead of EQ_RAT in previous versions\nof this document.\nNOTE: The PIDs listed in this table only apply if PID $13 is used to define the oxygen sensor location.","V", 16) {
					@Override
					public Object decodeValue(byte[] bytes) {
						// When present, this field has index 1, so its ParsedItem key unpacks to
						// 0x012501.
						if(2==bytes.length)
							return null;
						// 0x10 0x00 (4096) gives about 0.5.
						double value = ((((0xFF & bytes[2]) << 8) & 0xFF00) | (0xFF & bytes[3])) * 0.0001220721751735714;
						return value;
					}
				} });
		table.put(0x0126, new PidDescriptor[] { 
				new PidDescriptor("Bank 1 \u0432\u0402\u201c Sensor 3 (wide range O2S). Equivalence Ratio (lambda) (Bx-Sy)", "PIDs $24 to $2B shall be used for linear or wide-ratio Oxygen Sensors when equivalence ratio and voltage\nare displayed.\nIf PID $4F is not supported for this ECU, or if PID $4F is supported and includes $00 for either Equivalence\nRatio or Maximum Oxygen Sensor Voltage, the external test equipment shall use the scaling values\nincluded in this table for those values. If PID $4F is supported for this ECU and Data A or Data B of PID $4F\ncontains a value greater than $00, the external test equipment shall calculate scaling and range for these\nPIDs as explained in the PID $4F definition.\nNOTE: LAMBDA is preferred for External Test Equipment Display instead of EQ_RAT in previous versions\nof this document.\nNOTE: The PIDs listed in this table only apply if PID $13 is used to define the oxygen sensor location.","ratio",16) {
					@Override
					public Object decodeValue(byte[] bytes) {
						// 0x8C 0xCC (36044) gives about 1.10.
						double value = ((((0xFF & bytes[0]) << 8) & 0xFF00) | (0xFF & bytes[1])) * 3.051804379339284e-05;
						return value;
					}
				}, new PidDescriptor("Bank 1 \u0432\u0402\u201c Sensor 3 (wide range O2S). Oxygen Sensor Voltage (Bx-Sy)", "PIDs $24 to $2B shall be used for linear or wide-ratio Oxygen Sensors when equivalence ratio and voltage\nare displayed.\nIf PID $4F is not supported for this ECU, or if PID $4F is supported and includes $00 for either Equivalence\nRatio or Maximum Oxygen Sensor Voltage, the external test equipment shall use the scaling values\nincluded in this table for those values. If PID $4F is supported for this ECU and Data A or Data B of PID $4F\ncontains a value greater than $00, the external test equipment shall calculate scaling and range for these\nPIDs as explained in the PID $4F definition.\nNOTE: LAMBDA is preferred for External Test Equipment Display instead of EQ_RAT in previous versions\nof this document.\nNOTE: The PIDs listed in this table only apply if PID $13 is used to define the oxygen sensor location.","V", 16) {
					@Override
					public Object decodeValue(byte[] bytes) {
						if(2==bytes.length)
							return null;
						// 0x30 0x00 (12288) gives about 1.5.
						double value = ((((0xFF & bytes[2]) << 8) & 0xFF00) | (0xFF & bytes[3])) * 0.0001220721751735714;
						return value;
					}
				} });
		table.put(0x0127, new PidDescriptor[] { 
				new PidDescriptor("Bank 1 \u0432\u0402\u201c Sensor 4 (wide range O2S). Equivalence Ratio (lambda) (Bx-Sy)", "PIDs $24 to $2B shall be used for linear or wide-ratio Oxygen Sensors when equivalence ratio and voltage\nare displayed.\nIf PID $4F is not supported for this ECU, or if PID $4F is supported and includes $00 for either Equivalence\nRatio or Maximum Oxygen Sensor Voltage, the external test equipment shall use the scaling values\nincluded in this table for those values. If PID $4F is supported for this ECU and Data A or Data B of PID $4F\ncontains a value greater than $00, the external test equipment shall calculate scaling and range for these\nPIDs as explained in the PID $4F definition.\nNOTE: LAMBDA is preferred for External Test Equipment Display instead of EQ_RAT in previous versions\nof this document.\nNOTE: The PIDs listed in this table only apply if PID $13 is used to define the oxygen sensor location.","ratio",16) {
					@Override
					public Object decodeValue(byte[] bytes) {
						// 0xFF 0xFF gives 2.0, the largest ratio this factor produces.
						double value = ((((0xFF & bytes[0]) << 8) & 0xFF00) | (0xFF & bytes[1])) * 3.051804379339284e-05;
						return value;
					}
				}, new PidDescriptor("Bank 1 \u0432\u0402\u201c Sensor 4 (wide range O2S). Oxygen Sensor Voltage (Bx-Sy)", "PIDs $24 to $2B shall be used for linear or wide-ratio Oxygen Sensors when equivalence ratio and voltage\nare displayed.\nIf PID $4F is not supported for this ECU, or if PID $4F is supported and includes $00 for either Equivalence\nRatio or Maximum Oxygen Sensor Voltage, the external test equipment shall use the scaling values\nincluded in this table for those values. If PID $4F is supported for this ECU and Data A or Data B of PID $4F\ncontains a value greater than $00, the external test equipment shall calculate scaling and range for these\nPIDs as explained in the PID $4F definition.\nNOTE: LAMBDA is preferred for External Test Equipment Display instead of EQ_RAT in previous versions\nof this document.\nNOTE: The PIDs listed in this table only apply if PID $13 is used to define the oxygen sensor location.","V", 16) {
					@Override
					public Object decodeValue(byte[] bytes) {
						if(2==bytes.length)
							return null;
						// 0xFF 0xFF gives 8.0, the largest voltage this factor produces.
						double value = ((((0xFF & bytes[2]) << 8) & 0xFF00) | (0xFF & bytes[3])) * 0.0001220721751735714;
						return value;
					}
				} });
		table.put(0x0128, new PidDescriptor[] { 
				new PidDescriptor("Bank 2 \u0432\u0402\u201c Sensor 1 (wide range O2S). Equivalence Ratio (lambda) (Bx-Sy)", "PIDs $24 to $2B shall be used for linear or wide-ratio Oxygen Sensors when equivalence ratio and voltage\nare displayed.\nIf PID $4F is not supported for this ECU, or if PID $4F is supported and includes $00 for either Equivalence\nRatio or Maximum Oxygen Sensor Voltage, the external test equipment shall use the scaling values\nincluded in this table for those values. If PID $4F is supported for this ECU and Data A or Data B of PID $4F\ncontains a value greater than $00, the external test equipment shall calculate scaling and range for these\nPIDs as explained in the PID $4F definition.\nNOTE: LAMBDA is preferred for External Test Equipment Display instead of EQ_RAT in previous versions\nof this document.\nNOTE: The PIDs listed in this table only apply if PID $13 is used to define the oxygen sensor location.","ratio",16) {
					@Override
					public Object decodeValue(byte[] bytes) {
						// 0x00 0x00 gives 0.0.
						double value = ((((0xFF & bytes[0]) << 8) & 0xFF00) | (0xFF & bytes[1])) * 3.051804379339284e-05;
						return value;
					}
				}, new PidDescriptor("Bank 2 \u0432\u0402\u201c Sensor 1 (wide range O2S). Oxygen Sensor Voltage (Bx-Sy)", "PIDs $24 to $2B shall be used for linear or wide-ratio Oxygen Sensors when equivalence ratio and voltage\nare displayed.\nIf PID $4F is not supported for this ECU, or if PID $4F is supported and includes $00 for either Equivalence\nRatio or Maximum Oxygen Sensor Voltage, the external test equipment shall use the scaling values\nincluded in this table for those values. If PID $4F is supported for this ECU and Data A or Data B of PID $4F\ncontains a value greater than $00, the external test equipment shall calculate scaling and range for these\nPIDs as explained in the PID $4F definition.\nNOTE: LAMBDA is preferred for External Test Equipment Display instead of EQ_RAT in previous versions\nof this document.\nNOTE: The PIDs listed in this table only apply if PID $13 is used to define the oxygen sensor location.","V", 16) {
					@Override
					public Object decodeValue(byte[] bytes) {
						if(2==bytes.length)
							return null;
						// 0x0C 0xCD (3277) gives about 0.40.
						double value = ((((0xFF & bytes[2]) << 8) & 0xFF00) | (0xFF & bytes[3])) * 0.0001220721751735714;
						return value;
					}
				} });
		table.put(0x0129, new PidDescriptor[] { 
				new PidDescriptor("Bank 2 \u0432\u0402\u201c Sensor 2 (wide range O2S). Equivalence Ratio (lambda) (Bx-Sy)", "PIDs $24 to $2B shall be used for linear or wide-ratio Oxygen Sensors when equivalence ratio and voltage\nare displayed.\nIf PID $4F is not supported for this ECU, or if PID $4F is supported and includes $00 for either Equivalence\nRatio or Maximum Oxygen Sensor Voltage, the external test equipment shall use the scaling values\nincluded in this table for those values. If PID $4F is supported for this ECU and Data A or Data B of PID $4F\ncontains a value greater than $00, the external test equipment shall calculate scaling and range for these\nPIDs as explained in the PID $4F definition.\nNOTE: LAMBDA is preferred for External Test Equipment Display instead of EQ_RAT in previous versions\nof this document.\nNOTE: The PIDs listed in this table only apply if PID $13 is used to define the oxygen sensor location.","ratio",16) {
					@Override
					public Object decodeValue(byte[] bytes) {
						// 0x79 0x99 (31129) gives about 0.95.
						double value = ((((0xFF & bytes[0]) << 8) & 0xFF00) | (0xFF & bytes[1])) * 3.051804379339284e-05;
						return value;
					}
				}, new PidDescriptor("Bank 2 \u0432\u0402\u201c Sensor 2 (wide range O2S). Oxygen Sensor Voltage (Bx-Sy)", "PIDs $24 to $2B shall be used for linear or wide-ratio Oxygen Sensors when equivalence ratio and voltage\nare displayed.\nIf PID $4F is not supported for this ECU, or if PID $4F is supported and includes $00 for either Equivalence\nRatio or Maximum Oxygen Sensor Voltage, the external test equipment shall use the scaling values\nincluded in this table for those values. If PID $4F is supported for this ECU and Data A or Data B of PID $4F\ncontains a value greater than $00, the external test equipment shall calculate scaling and range for these\nPIDs as explained in the PID $4F definition.\nNOTE: LAMBDA is preferred for External Test Equipment Display instead of EQ_RAT in previous versions\nof this document.\nNOTE: The PIDs listed in this table only apply if PID $13 is used to define the oxygen sensor location.","V", 16) {
					@Override
					public Object decodeValue(byte[] bytes) {
						if(2==bytes.length)
							return null;
						// 0x28 0x00 (10240) gives about 1.25.
						double value = ((((0xFF & bytes[2]) << 8) & 0xFF00) | (0xFF & bytes[3])) * 0.0001220721751735714;
						return value;
					}
				} });
		table.put(0x012A, new PidDescriptor[] { 
				new PidDescriptor("Bank 2 \u0432\u0402\u201c Sensor 3 (wide range O2S). Equivalence Ratio (lambda) (Bx-Sy)", "PIDs $24 to $2B shall be used for linear or wide-ratio Oxygen Sensors when equivalence ratio and voltage\nare displayed.\nIf PID $4F is not supported for this ECU, or if PID $4F is supported and includes $00 for either Equivalence\nRatio or Maximum Oxygen Sensor Voltage, the external test equipment shall use the scaling values\nincluded in this table for those values. If PID $4F is supported for this ECU and Data A or Data B of PID $4F\ncontains a value greater than $00, the external test equipment shall calculate scaling and range for these\nPIDs as explained in the PID $4F definition.\nNOTE: LAMBDA is preferred for External Test Equipment Display instead of EQ_RAT in previous versions\nof this document.\nNOTE: The PIDs listed in this table only apply if PID $13 is used to define the oxygen sensor location.","ratio",16) {
					@Override
					public Object decodeValue(byte[] bytes) {
						// 0x86 0x66 (34406) gives about 1.05.
						double value = ((((0xFF & bytes[0]) << 8) & 0xFF00) | (0xFF & bytes[1])) * 3.051804379339284e-05;
						return value;
					}
				}, new PidDescriptor("Bank 2 \u0432\u0402\u201c Sensor 3 (wide range O2S). Oxygen Sensor Voltage (Bx-Sy)", "PIDs $24 to $2B shall be used for linear or wide-ratio Oxygen Sensors when equivalence ratio and voltage\nare displayed.\nIf PID $4F is not supported for this ECU, or if PID $4F is supported and includes $00 for either Equivalence\nRatio or Maximum Oxygen Sensor Voltage, the external test equipment shall use the scaling values\nincluded in this table for those values. If PID $4F is supported for this ECU and Data A or Data B of PID $4F\ncontains a value greater than $00, the external test equipment shall calculate scaling and range for these\nPIDs as explained in the PID $4F definition.\nNOTE: LAMBDA is preferred for External Test Equipment Display instead of EQ_RAT in previous versions\nof this document.\nNOTE: The PIDs listed in this table only apply if PID $13 is used to define the oxygen sensor location.","V", 16) {
					@Override
					public Object decodeValue(byte[] bytes) {
						if(2==bytes.length)
							return null;
						// 0x06 0x66 (1638) gives about 0.20.
						double value = ((((0xFF & bytes[2]) << 8) & 0xFF00) | (0xFF & bytes[3])) * 0.0001220721751735714;
						return value;
					}
				} });
		table.put(0x012B, new PidDescriptor[] { 
				new PidDescriptor("Bank 2 \u0432\u0402\u201c Sensor 4 (wide range O2S). Equivalence Ratio (lambda) (Bx-Sy)", "PIDs $24 to $2B shall be used for linear or wide-ratio Oxygen Sensors when equivalence ratio and voltage\nare displayed.\nIf PID $4F is not supported for this ECU, or if PID $4F is supported and includes $00 for either Equivalence\nRatio or Maximum Oxygen Sensor Voltage, the external test equipment shall use the scaling values\nincluded in this table for those values. If PID $4F is supported for this ECU and Data A or Data B of PID $4F\ncontains a value greater than $00, the external test equipment shall calculate scaling and range for these\nPIDs as explained in the PID $4F definition.\nNOTE: LAMBDA is preferred for External Test Equipment Display instead of EQ_RAT in previous versions\nof this document.\nNOTE: The PIDs listed in this table only apply if PID $13 is used to define the oxygen sensor location.","ratio",16) {
					@Override
					public Object decodeValue(byte[] bytes) {
						// 0x40 0x00 (16384) gives about 0.50.
						double value = ((((0xFF & bytes[0]) << 8) & 0xFF00) | (0xFF & bytes[1])) * 3.051804379339284e-05;
						return value;
					}
				}, new PidDescriptor("Bank 2 \u0432\u0402\u201c Sensor 4 (wide range O2S). Oxygen Sensor Voltage (Bx-Sy)", "PIDs $24 to $2B shall be used for linear or wide-ratio Oxygen Sensors when equivalence ratio and voltage\nare displayed.\nIf PID $4F is not supported for this ECU, or if PID $4F is supported and includes $00 for either Equivalence\nRatio or Maximum Oxygen Sensor Voltage, the external test equipment shall use the scaling values\nincluded in this table for those values. If PID $4F is supported for this ECU and Data A or Data B of PID $4F\ncontains a value greater than $00, the external test equipment shall calculate scaling and range for these\nPIDs as explained in the PID $4F definition.\nNOTE: LAMBDA is preferred for External Test Equipment Display instead of EQ_RAT in previous versions\nof this document.\nNOTE: The PIDs listed in this table only apply if PID $13 is used to define the oxygen sensor location.","V", 16) {
					@Override
					public Object decodeValue(byte[] bytes) {
						if(2==bytes.length)
							return null;
						// 0x38 0x00 (14336) gives about 1.75.
						double value = ((((0xFF & bytes[2]) << 8) & 0xFF00) | (0xFF & bytes[3])) * 0.0001220721751735714;
						return value;
					}
				} });
		table.put(0x012C, new PidDescriptor[] { 
				new PidDescriptor("Commanded EGR", "Commanded EGR displayed as a percent. EGR_PCT shall be normalized to the maximum EGR\ncommanded output control parameter. EGR systems use a variety of methods to control the amount of\nEGR delivered to the engine.\n1) If an on/off solenoid is used, EGR_PCT shall display 0% when the EGR is commanded off, 100%\nwhen the EGR system is commanded on.\n2) If a vacuum solenoid is duty cycled, the EGR duty cycle from 0 to 100% shall be displayed.\n3) If a linear or stepper motor valve is used, the fully closed position shall be displayed as 0%; the fully\nopen position shall be displayed as 100%. Intermediate positions shall be displayed as a percent of the\nfull-open position. For example, a stepper-motor EGR valve that moves from 0 to 128 counts shall\ndisplay 0% at zero counts, 100% at 128 counts and 50% at 64 counts.\n4) Any other actuation method shall be normalized to display 0% when no EGR is commanded and\n100% at the maximum commanded EGR position.","%", 8) {
					@Override
					public Object decodeValue(byte[] bytes) {
						// The same 0-255 to 0-100 scaling as 0x0104: 0x1A (26) gives 2600 / 255.0,
						// about 10.2.
						double value = (0xFF & bytes[0]) * 100 / 255.0;
						return value;
					}
				} });
		table.put(0x012D, new PidDescriptor[] { 
				new PidDescriptor("EGR Error", "EGR error is a percent of commanded EGR. Often, EGR valve control outputs are not in the same engineering\nunits as the EGR feedback input sensors. For example, an EGR valve can be controlled using a duty-cycled\nvacuum solenoid; however, the feedback input sensor is a position sensor. This makes it impossible to display\n\u0432\u0402\u045aactual\u0432\u0402\u045c versus \u0432\u0402\u045acommanded\u0432\u0402\u045c in the same engineering units. EGR error solved this problem by displaying a\nnormalized (non-dimensional) EGR system feedback parameter. EGR error is defined to be\n((EGR actual - EGR commanded) / EGR commanded) * 100%\nFor example, if 10% EGR is commanded and 5 % is delivered to the engine, the EGR_ERR is\n((5% \u0432\u20ac\u2019 10%) / 10%) * 100% = \u0432\u20ac\u201950% error.\nEGR_ERR may be computed using various control parameters such as position, steps, counts, etc. All EGR\nsystems must react to quickly changing conditions in the engine; therefore, EGR_ERR will generally show errors\nduring transient conditions. Under steady condition, the error will be minimized (not necessarily zero, however) if\nthe EGR system is under control.\nIf the control system does not use closed loop control, EGR_ERR shall not be supported.\nWhen commanded EGR is 0%, EGR error is technically undefined. In this case EGR error should be set to 0%\nwhen actual EGR = 0% or EGR error should be set to 99.2% when actual EGR > 0%.","%", 8) {
					@Override
					public Object decodeValue(byte[] bytes) {
						// A signed percentage centred on 128, like the fuel trims. 0x40 (64) gives
						// 6400 / 128.0 - 100 = -50.0, and 0xFF gives 99.21875.
						double value = (0xFF & bytes[0]) * 100 / 128.0 - 100.0;
						return value;
					}
				} });
		table.put(0x012E, new PidDescriptor[] { 
				new PidDescriptor("Commanded Evaporative Purge", "Commanded evaporative purge control valve displayed as a percent. EVAP_PCT shall be normalized to\nthe maximum EVAP purge commanded output control parameter.\n1) If an on/off solenoid is used, EVAP_PCT shall display 0% when purge is commanded off, 100% when\npurge is commanded on.\n2) If a vacuum solenoid is duty-cycled, the EVAP purge valve duty cycle from 0 to 100% shall be displayed.\n3) If a linear or stepper motor valve is used, the fully closed position shall be displayed as 0%, and the fully\nopen position shall be displayed as 100%. Intermediate positions shall be displayed as a percent of the\nfull-open position. For example, a stepper-motor EVAP purge valve that moves from 0 to 128 counts shall\ndisplay 0% at 0 counts, 100% at 128 counts and 50% at 64 counts.\n4) Any other actuation method shall be normalized to display 0% when no purge is commanded and 100%\nat the maximum commanded purge position/flow","%", 8) {
					@Override
					public Object decodeValue(byte[] bytes) {
						// 0x99 (153) gives 15300 / 255.0 = 60.0. 0x00 and 0xFF give exactly 0.0
						// and 100.0.
						double value = (0xFF & bytes[0]) * 100 / 255.0;
						return value;
					}
				} });
		table.put(0x012F, new PidDescriptor[] { 
				new PidDescriptor("Fuel Level Input", "FLI shall indicate nominal fuel tank liquid fill capacity as a percent of maximum. FLI may be obtained\ndirectly from a sensor, may be obtained indirectly via the vehicle serial data communication bus, or may\nbe inferred by the control strategy using other sensor inputs. Vehicles that use gaseous fuels shall display\nthe percent of useable fuel capacity. If there are two tanks in a bi-fuel car, one for each fuel type, the Fuel\nLevel Input reported shall be from the tank, which contains the fuel type the engine is running on.", "%", 8) {
					@Override
					public Object decodeValue(byte[] bytes) {
						// 0xBF (191) gives 19100 / 255.0, about 74.9.
						double value = (0xFF & bytes[0]) * 100 / 255.0;
						return value;
					}
				} });
		table.put(0x0130, new PidDescriptor[] { 
				new PidDescriptor("Number of warm-ups since DTCs cleared", "Number of OBD warm-up cycles since all DTCs were cleared (via external test equipment or possibly, a\nbattery disconnect). A warm-up is defined in the OBD regulations to be sufficient vehicle operation such\nthat coolant temperature rises by at least 22 \u0412\u00b0C (40 \u0412\u00b0F) from engine starting and reaches a minimum\ntemperature of 70 \u0412\u00b0C (160 \u0412\u00b0F) (60 \u0412\u00b0C (140 \u0412\u00b0F) for diesels). This PID is not associated with any particular\nDTC. It is simply an indication for I/M, of the last time external test equipment was used to clear DTCs. If\ngreater than 255 warm-ups have occurred, WARM_UPS shall remain at 255 and not wrap to zero. Data\nmay be reported for the vehicle by a single ECU or may be reported by each OBD ECU that activates the\nMIL.", "count", 8) {
					@Override
					public Object decodeValue(byte[] bytes) {
						// A plain count, 0 to 255, as a Double; 0xFF stays 255.0 because the byte
						// is masked to unsigned.
						double value = (0xFF & bytes[0]);
						return value;
					}
				} });
		table.put(0x0131, new PidDescriptor[] { 
				new PidDescriptor("Distance traveled since DTCs cleared", "This is distance accumulated since DTCs were cleared (via external test equipment or possibly, a battery\ndisconnect). This PID is not associated with any particular DTC. It is simply an indication for I/M\n(Inspection/Maintenance) of the last time external test equipment was used to clear DTCs. If greater than\n65535 km has occurred, CLR_DIST shall remain at 65535 km and not wrap to zero. Data may be reported\nfor the vehicle by a single ECU or may be reported by each OBD ECU that activates the MIL.", "km", 16) {
					@Override
					public Object decodeValue(byte[] bytes) {
						// 0x27 0x10 = 10000 gives 10000.0; the two bytes are combined as an
						// unsigned pair.
						double value = (((0xFF & bytes[0]) << 8 & 0xFF00) | (0xFF & bytes[1]));
						return value;
					}
				} });
		table.put(0x0132, new PidDescriptor[] { 
				new PidDescriptor("Evap System Vapor Pressure", "This is evaporative system vapor pressure. The pressure signal is normally obtained from a sensor located in\nthe fuel tank (FTP \u0432\u0402\u201c Fuel Tank Pressure) or a sensor in an evaporative system vapor line. If a wider pressure\nrange is required, PID $54 scaling allows for a wider pressure range than PID $32.\nFor systems supporting Evap System Vapor Pressure, one of the following two PIDs is required: $32 or $54.\nSupport for more than one of these PIDs is not allowed.", "Pa", 16) {
					@Override
					public Object decodeValue(byte[] bytes) {
						// The (short) cast reads the pair as signed two's complement before the
						// quarter scaling. 0x00 0x10 (16) gives 4.0, while 0xFF 0xFC (-4) gives
						// -1.0 instead of a large positive value.
						double value = (short) (((0xFF & bytes[0]) << 8 & 0xFF00) | (0xFF & bytes[1])) * .25;
						return value;
					}
				} });
		table.put(0x0133, new PidDescriptor[] { 
				new PidDescriptor("Barometric Pressure", "Barometric pressure. BARO is normally obtained from a dedicated BARO sensor, from a MAP sensor at keyon\nand during certain modes of driving, or inferred from a MAF sensor and other inputs during certain modes\nof driving. The control module shall report BARO from whatever source it is derived from.\nNOTE 1: Some weather services report local BARO values adjusted to sea level. In these cases, the reported\nvalue may not match the displayed value on the external test equipment.\nNOTE 2: If BARO is inferred while driving and stored in non-volatile RAM or Keep-alive RAM, BARO may not\nbe accurate after a battery disconnect or total memory clear.", "kPa", 8) {
					@Override
					public Object decodeValue(byte[] bytes) {
						// The unsigned byte with no scaling: 0x65 gives 101.0.
						double value = (0xFF & bytes[0]);
						return value;
					}
				} });
		// The ratio half matches the 0x0124 group. The second field reads a current from bytes[2]
		// and bytes[3] and has no length check, so a two-byte reply throws there.
		table.put(0x0134, new PidDescriptor[] { 
				new PidDescriptor("Bank 1 \u0432\u0402\u201c Sensor 1 (wide range O2S). Equivalence Ratio (lambda) (Bx-Sy)", "PIDs $34 to $3B shall be used for linear or wide-ratio Oxygen Sensors when equivalence ratio and current\nare displayed.\nIf PID $4F is not supported for this ECU, or if PID $4F is supported and includes $00 for either Equivalence\nRatio or Maximum Oxygen Sensor Current, the external test equipment shall use the scaling values included\nin this table for those values. If PID $4F is supported for this ECU and Data A or Data C of PID $4F contains\na value greater than $00, the external test equipment shall calculate scaling and range for these PIDs as\nexplained in the PID $4F definition.\nNOTE: LAMBDA is preferred for External Test Equipment Display instead of EQ_RAT in previous versions of\nthis document.\nNOTE: The PIDs listed in this table only apply if PID $13 is used to define the oxygen sensor location.", "ratio", 16) {
					@Override
					public Object decodeValue(byte[] bytes) {
						double value = ((((0xFF & bytes[0]) << 8) & 0xFF00) | (0xFF & bytes[1])) * 3.051804379339284e-05;
						return value;
					}
				}, new PidDescriptor("Bank 1 \u0432\u0402\u201c Sensor 1 (wide range O2S). Oxygen Sensor Current (Bx-Sy)", "PIDs $34 to $3B shall be used for linear or wide-ratio Oxygen Sensors when equivalence ratio and current\nare displayed.\nIf PID $4F is not supported for this ECU, or if PID $4F is supported and includes $00 for either Equivalence\nRatio or Maximum Oxygen Sensor Current, the external test equipment shall use the scaling values included\nin this table for those values. If PID $4F is supported for this ECU and Data A or Data C of PID $4F contains\na value greater than $00, the external test equipment shall calculate scaling and range for these PIDs as\nexplained in the PID $4F definition.\nNOTE: LAMBDA is preferred for External Test Equipment Display instead of EQ_RAT in previous versions of\nthis document.\nNOTE: The PIDs listed in this table only apply if PID $13 is used to define the oxygen sensor location.", "A", 16) {
					@Override
					public Object decodeValue(byte[] bytes) {
						// The pair is offset so that 0x80 0x00 reads as zero: 32768 * 0.00390625 =
						// 128, minus 128, divided by 1000 gives 0.0. 0x81 0x00 (33024) gives
						// 0.001, and 0x00 0x00 gives -0.128.
						double value = (((((0xFF & bytes[2]) << 8) & 0xFF00) | (0xFF & bytes[3])) * 0.00390625 - 128) / 1000;
						return value;
					}
				} });
		table.put(0x0135, new PidDescriptor[] { 
				new PidDescriptor("Bank 1 \u0432\u0402\u201c Sensor 2 (wide range O2S). Equivalence Ratio (lambda) (Bx-Sy)", "PIDs $34 to $3B shall be used for linear or wide-ratio Oxygen Sensors when equivalence ratio and current\nare displayed.\nIf PID $4F is not supported for this ECU, or if PID $4F is supported and includes $00 for either Equivalence\nRatio or Maximum Oxygen Sensor Current, the external test equipment shall use the scaling values included\nin this table for those values. If PID $4F is supported for this ECU and Data A or Data C of PID $4F contains\na value greater than $00, the external test equipment shall calculate scaling and range for these PIDs as\nexplained in the PID $4F definition.\nNOTE: LAMBDA is preferred for External Test Equipment Display instead of EQ_RAT in previous versions of\nthis document.\nNOTE: The PIDs listed in this table only apply if PID $13 is used to define the oxygen sensor location.", "ratio", 16) {
					@Override
					public Object decodeValue(byte[] bytes) {
						// 0x70 0x00 (28672) gives about 0.875.
						double value = ((((0xFF & bytes[0]) << 8) & 0xFF00) | (0xFF & bytes[1])) * 3.051804379339284e-05;
						return value;
					}
				}, new PidDescriptor("Bank 1 \u0432\u0402\u201c Sensor 2 (wide range O2S). Oxygen Sensor Current (Bx-Sy)", "PIDs $34 to $3B shall be used for linear or wide-ratio Oxygen Sensors when equivalence ratio and current\nare displayed.\nIf PID $4F is not supported for this ECU, or if PID $4F is supported and includes $00 for either Equivalence\nRatio or Maximum Oxygen Sensor Current, the external test equipment shall use the scaling values included\nin this table for those values. If PID $4F is supported for this ECU and Data A or Data C of PID $4F contains\na value greater than $00, the external test equipment shall calculate scaling and range for these PIDs as\nexplained in the PID $4F definition.\nNOTE: LAMBDA is preferred for External Test Equipment Display instead of EQ_RAT in previous versions of\nthis document.\nNOTE: The PIDs listed in this table only apply if PID $13 is used to define the oxygen sensor location.", "A", 16) {
					@Override
					public Object decodeValue(byte[] bytes) {
						// 0x7F 0x00 (32512) gives (127 - 128) / 1000 = -0.001.
						double value = (((((0xFF & bytes[2]) << 8) & 0xFF00) | (0xFF & bytes[3])) * 0.00390625 - 128) / 1000;
						return value;
					}
				} });
		table.put(0x0136, new PidDescriptor[] { 
				new PidDescriptor("Bank 1 \u0432\u0402\u201c Sensor 3 (wide range O2S). Equivalence Ratio (lambda) (Bx-Sy)", "PIDs $34 to $3B shall be used for linear or wide-ratio Oxygen Sensors when equivalence ratio and current\nare displayed.\nIf PID $4F is not supported for this ECU, or if PID $4F is supported and includes $00 for either Equivalence\nRatio or Maximum Oxygen Sensor Current, the external test equipment shall use the scaling values included\nin this table for those values. If PID $4F is supported for this ECU and Data A or Data C of PID $4F contains\na value greater than $00, the external test equipment shall calculate scaling and range for these PIDs as\nexplained in the PID $4F definition.\nNOTE: LAMBDA is preferred for External Test Equipment Display instead of EQ_RAT in previous versions of\nthis document.\nNOTE: The PIDs listed in this table only apply if PID $13 is used to define the oxygen sensor location.", "ratio", 16) {
					@Override
					public Object decodeValue(byte[] bytes) {
						// 0x99 0x99 (39321) gives about 1.20.
						double value = ((((0xFF & bytes[0]) << 8) & 0xFF00) | (0xFF & bytes[1])) * 3.051804379339284e-05;
						return value;
					}
				}, new PidDescriptor("Bank 1 \u0432\u0402\u201c Sensor 3 (wide range O2S). Oxygen Sensor Current (Bx-Sy)", "PIDs $34 to $3B shall be used for linear or wide-ratio Oxygen Sensors when equivalence ratio and current\nare displayed.\nIf PID $4F is not supported for this ECU, or if PID $4F is supported and includes $00 for either Equivalence\nRatio or Maximum Oxygen Sensor Current, the external test equipment shall use the scaling values included\nin this table for those values. If PID $4F is supported for this ECU and Data A or Data C of PID $4F contains\na value greater than $00, the external test equipment shall calculate scaling and range for these PIDs as\nexplained in the PID $4F definition.\nNOTE: LAMBDA is preferred for External Test Equipment Display instead of EQ_RAT in previous versions of\nthis document.\nNOTE: The PIDs listed in this table only apply if PID $13 is used to define the oxygen sensor location.", "A", 16) {
					@Override
					public Object decodeValue(byte[] bytes) {
						// 0x90 0x00 (36864) gives (144 - 128) / 1000 = 0.016.
						double value = (((((0xFF & bytes[2]) << 8) & 0xFF00) | (0xFF & bytes[3])) * 0.00390625 - 128) / 1000;
						return value;
					}
				} });
		table.put(0x0137, new PidDescriptor[] { 
				new PidDescriptor("Bank 1 \u0432\u0402\u201c Sensor 4 (wide range O2S). Equivalence Ratio (lambda) (Bx-Sy)", "PIDs $34 to $3B shall be used for linear or wide-ratio Oxygen Sensors when equivalence ratio and current\nare displayed.\nIf PID $4F is not supported for this ECU, or if PID $4F is supported and includes $00 for either Equivalence\nRatio or Maximum Oxygen Sensor Current, the external test equipment shall use the scaling values included\nin this table for those values. If PID $4F is supported for this ECU and Data A or Data C of PID $4F contains\na value greater than $00, the external test equipment shall calculate scaling and range for these PIDs as\nexplained in the PID $4F definition.\nNOTE: LAMBDA is preferred for External Test Equipment Display instead of EQ_RAT in previous versions of\nthis document.\nNOTE: The PIDs listed in this table only apply if PID $13 is used to define the oxygen sensor location.", "ratio", 16) {
					@Override
					public Object decodeValue(byte[] bytes) {
						// 0x60 0x00 (24576) gives about 0.75.
						double value = ((((0xFF & bytes[0]) << 8) & 0xFF00) | (0xFF & bytes[1])) * 3.051804379339284e-05;
						return value;
					}
				}, new PidDescriptor("Bank 1 \u0432\u0402\u201c Sensor 4 (wide range O2S). Oxygen Sensor Current (Bx-Sy)", "PIDs $34 to $3B shall be used for linear or wide-ratio Oxygen Sensors when equivalence ratio and current\nare displayed.\nIf PID $4F is not supported for this ECU, or if PID $4F is supported and includes $00 for either Equivalence\nRatio or Maximum Oxygen Sensor Current, the external test equipment shall use the scaling values included\nin this table for those values. If PID $4F is supported for this ECU and Data A or Data C of PID $4F contains\na value greater than $00, the external test equipment shall calculate scaling and range for these PIDs as\nexplained in the PID $4F definition.\nNOTE: LAMBDA is preferred for External Test Equipment Display instead of EQ_RAT in previous versions of\nthis document.\nNOTE: The PIDs listed in this table only apply if PID $13 is used to define the oxygen sensor location.", "A", 16) {
					@Override
					public Object decodeValue(byte[] bytes) {
						// 0x70 0x00 (28672) gives (112 - 128) / 1000 = -0.016.
						double value = (((((0xFF & bytes[2]) << 8) & 0xFF00) | (0xFF & bytes[3])) * 0.00390625 - 128) / 1000;
						return value;
					}
				} });
		table.put(0x0138, new PidDescriptor[] { 
				new PidDescriptor("Bank 2 \u0432\u0402\u201c Sensor 1 (wide range O2S). Equivalence Ratio (lambda) (Bx-Sy)", "PIDs $34 to $3B shall be used for linear or wide-ratio Oxygen Sensors when equivalence ratio and current\nare displayed.\nIf PID $4F is not supported for this ECU, or if PID $4F is supported and includes $00 for either Equivalence\nRatio or Maximum Oxygen Sensor Current, the external test equipment shall use the scaling values included\nin this table for those values. If PID $4F is supported for this ECU and Data A or Data C of PID $4F contains\na value greater than $00, the external test equipment shall calculate scaling and range for these PIDs as\nexplained in the PID $4F definition.\nNOTE: LAMBDA is preferred for External Test Equipment Display instead of EQ_RAT in previous versions of\nthis document.\nNOTE: The PIDs listed in this table only apply if PID $13 is used to define the oxygen sensor location.", "ratio", 16) {
					@Override
					public Object decodeValue(byte[] bytes) {
						// 0xA0 0x00 (40960) gives about 1.25.
						double value = ((((0xFF & bytes[0]) << 8) & 0xFF00) | (0xFF & bytes[1])) * 3.051804379339284e-05;
						return value;
					}
				}, new PidDescriptor("Bank 2 \u0432\u0402\u201c Sensor 1 (wide range O2S). Oxygen Sensor Current (Bx-Sy)", "PIDs $34 to $3B shall be used for linear or wide-ratio Oxygen Sensors when equivalence ratio and current\nare displayed.\nIf PID $4F is not supported for this ECU, or if PID $4F is supported and includes $00 for either Equivalence\nRatio or Maximum Oxygen Sensor Current, the external test equipment shall use the scaling values included\nin this table for those values. If PID $4F is supported for this ECU and Data A or Data C of PID $4F contains\na value greater than $00, the external test equipment shall calculate scaling and range for these PIDs as\nexplained in the PID $4F definition.\nNOTE: LAMBDA is preferred for External Test Equipment Display instead of EQ_RAT in previous versions of\nthis document.\nNOTE: The PIDs listed in this table only apply if PID $13 is used to define the oxygen sensor location.", "A", 16) {
					@Override
					public Object decodeValue(byte[] bytes) {
						// 0xFF 0xFF gives (255.996 - 128) / 1000, about 0.128, the top of the
						// range.
						double value = (((((0xFF & bytes[2]) << 8) & 0xFF00) | (0xFF & bytes[3])) * 0.00390625 - 128) / 1000;
						return value;
					}
				} });
		table.put(0x0139, new PidDescriptor[] { 
				new PidDescriptor("Bank 2 \u0432\u0402\u201c Sensor 2 (wide range O2S). Equivalence Ratio (lambda) (Bx-Sy)", "PIDs $34 to $3B shall be used for linear or wide-ratio Oxygen Sensors when equivalence ratio and current\nare displayed.\nIf PID $4F is not supported for this ECU, or if PID $4F is supported and includes $00 for either Equivalence\nRatio or Maximum Oxygen Sensor Current, the external test equipment shall use the scaling values included\nin this table for those values. If PID $4F is supported for this ECU and Data A or Data C of PID $4F contains\na value greater than $00, the external test equipment shall calculate scaling and range for these PIDs as\nexplained in the PID $4F definition.\nNOTE: LAMBDA is preferred for External Test Equipment Display instead of EQ_RAT in previous versions of\nthis document.\nNOTE: The PIDs listed in this table only apply if PID $13 is used to define the oxygen sensor location.", "ratio", 16) {
					@Override
					public Object decodeValue(byte[] bytes) {
						// 0x83 0x33 (33587) gives about 1.025.
						double value = ((((0xFF & bytes[0]) << 8) & 0xFF00) | (0xFF & bytes[1])) * 3.051804379339284e-05;
						return value;
					}
				}, new PidDescriptor("Bank 2 \u0432\u0402\u201c Sensor 2 (wide range O2S). Oxygen Sensor Current (Bx-Sy)", "PIDs $34 to $3B shall be used for linear or wide-ratio Oxygen Sensors when equivalence ratio and current\nare displayed.\nIf PID $4F is not supported for this ECU, or if PID $4F is supported and includes $00 for either Equivalence\nRatio or Maximum Oxygen Sensor Current, the external test equipment shall use the scaling values included\nin this table for those values. If PID $4F is supported for this ECU and Data A or Data C of PID $4F contains\na value greater than $00, the external test equipment shall calculate scaling and range for these PIDs as\nexplained in the PID $4F definition.\nNOTE: LAMBDA is preferred for External Test Equipment Display instead of EQ_RAT in previous versions of\nthis document.\nNOTE: The PIDs listed in this table only apply if PID $13 is used to define the oxygen sensor location.", "A", 16) {
					@Override
					public Object decodeValue(byte[] bytes) {
						// 0x80 0x80 (32896) gives (128.5 - 128) / 1000 = 0.0005; the low byte adds
						// fractions of 1/256.
						double value = (((((0xFF & bytes[2]) << 8) & 0xFF00) | (0xFF & bytes[3])) * 0.00390625 - 128) / 1000;
						return value;
					}
				} });
		table.put(0x013A, new PidDescriptor[] { 
				new PidDescriptor("Bank 2 \u0432\u0402\u201c Sensor 3 (wide range O2S). Equivalence Ratio (lambda) (Bx-Sy)", "PIDs $34 to $3B shall be used for linear or wide-ratio Oxygen Sensors when equivalence ratio and current\nare displayed.\nIf PID $4F is not supported for this ECU, or if PID $4F is supported and includes $00 for either Equivalence\nRatio or Maximum Oxygen Sensor Current, the external test equipment shall use the scaling values included\nin this table for those values. If PID $4F is supported for this ECU and Data A or Data C of PID $4F contains\na value greater than $00, the external test equipment shall calculate scaling and range for these PIDs as\nexplained in the PID $4F definition.\nNOTE: LAMBDA is preferred for External Test Equipment Display instead of EQ_RAT in previous versions of\nthis document.\nNOTE: The PIDs listed in this table only apply if PID $13 is used to define the oxygen sensor location.", "ratio", 16) {
					@Override
					public Object decodeValue(byte[] bytes) {
						// 0x7C 0xCC (31948) gives about 0.975.
						double value = ((((0xFF & bytes[0]) << 8) & 0xFF00) | (0xFF & bytes[1])) * 3.051804379339284e-05;
						return value;
					}
				}, new PidDescriptor("Bank 2 \u0432\u0402\u201c Sensor 3 (wide range O2S). Oxygen Sensor Current (Bx-Sy)", "PIDs $34 to $3B shall be used for linear or wide-ratio Oxygen Sensors when equivalence ratio and current\nare displayed.\nIf PID $4F is not supported for this ECU, or if PID $4F is supported and includes $00 for either Equivalence\nRatio or Maximum Oxygen Sensor Current, the external test equipment shall use the scaling values included\nin this table for those values. If PID $4F is supported for this ECU and Data A or Data C of PID $4F contains\na value greater than $00, the external test equipment shall calculate scaling and range for these PIDs as\nexplained in the PID $4F definition.\nNOTE: LAMBDA is preferred for External Test Equipment Display instead of EQ_RAT in previous versions of\nthis document.\nNOTE: The PIDs listed in this table only apply if PID $13 is used to define the oxygen sensor location.", "A", 16) {
					@Override
					public Object decodeValue(byte[] bytes) {
						// 0x84 0x00 (33792) gives (132 - 128) / 1000 = 0.004.
						double value = (((((0xFF & bytes[2]) << 8) & 0xFF00) | (0xFF & bytes[3])) * 0.00390625 - 128) / 1000;
						return value;
					}
				} });
		table.put(0x013B, new PidDescriptor[] { 
				new PidDescriptor("Bank 2 \u0432\u0402\u201c Sensor 4 (wide range O2S). Equivalence Ratio (lambda) (Bx-Sy)", "PIDs $34 to $3B shall be used for linear or wide-ratio Oxygen Sensors when equivalence ratio and current\nare displayed.\nIf PID $4F is not supported for this ECU, or if PID $4F is supported and includes $00 for either Equivalence\nRatio or Maximum Oxygen Sensor Current, the external test equipment shall use the scaling values included\nin this table for those values. If PID $4F is supported for this ECU and Data A or Data C of PID $4F contains\na value greater than $00, the external test equipment shall calculate scaling and range for these PIDs as\nexplained in the PID $4F definition.\nNOTE: LAMBDA is preferred for External Test Equipment Display instead of EQ_RAT in previous versions of\nthis document.\nNOTE: The PIDs listed in this table only apply if PID $13 is used to define the oxygen sensor location.", "ratio", 16) {
					@Override
					public Object decodeValue(byte[] bytes) {
						// 0x8A 0x3D (35389) gives about 1.08.
						double value = ((((0xFF & bytes[0]) << 8) & 0xFF00) | (0xFF & bytes[1])) * 3.051804379339284e-05;
						return value;
					}
				}, new PidDescriptor("Bank 2 \u0432\u0402\u201c Sensor 4 (wide range O2S). Oxygen Sensor Current (Bx-Sy)", "PIDs $34 to $3B shall be used for linear or wide-ratio Oxygen Sensors when equivalence ratio and current\nare displayed.\nIf PID $4F is not supported for this ECU, or if PID $4F is supported and includes $00 for either Equivalence\nRatio or Maximum Oxygen Sensor Current, the external test equipment shall use the scaling values included\nin this table for those values. If PID $4F is supported for this ECU and Data A or Data C of PID $4F contains\na value greater than $00, the external test equipment shall calculate scaling and range for these PIDs as\nexplained in the PID $4F definition.\nNOTE: LAMBDA is preferred for External Test Equipment Display instead of EQ_RAT in previous versions of\nthis document.\nNOTE: The PIDs listed in this table only apply if PID $13 is used to define the oxygen sensor location.", "A", 16) {
					@Override
					public Object decodeValue(byte[] bytes) {
						// 0x60 0x00 (24576) gives (96 - 128) / 1000 = -0.032.
						double value = (((((0xFF & bytes[2]) << 8) & 0xFF00) | (0xFF & bytes[3])) * 0.00390625 - 128) / 1000;
						return value;
					}
				} });
		table.put(0x013C, new PidDescriptor[] { 
				new PidDescriptor("Catalyst Temperature Bank 1, Sensor 1", "CATEMP11 shall display catalyst temperature for a bank 1 catalyst or the Bank 1, Sensor 1 catalyst\ntemperature sensor. CATEMP11 may be obtained directly from a sensor or may be inferred by the control\nstrategy using other sensor inputs.", "°C", 16) {
					@Override
					public Object decodeValue(byte[] bytes) {
						// Tenths with a -40 offset: 0x01 0xF4 = 500 gives 50 - 40 = 10.0.
						double value = (((0xFF & bytes[0]) << 8 & 0xFF00) | (0xFF & bytes[1])) * 0.1 - 40;
						return value;
					}
				} });
		table.put(0x013D, new PidDescriptor[] { 
				new PidDescriptor("Catalyst Temperature Bank 2, Sensor 1", "CATEMP21 shall display catalyst temperature for a bank 2 catalyst or the Bank 2, Sensor 1 catalyst\ntemperature sensor. CATEMP21 may be obtained directly from a sensor or may be inferred by the control\nstrategy using other sensor inputs.", "°C", 16) {
					@Override
					public Object decodeValue(byte[] bytes) {
						// 0x1F 0x40 = 8000 gives 800 - 40 = 760.0.
						double value = (((0xFF & bytes[0]) << 8 & 0xFF00) | (0xFF & bytes[1])) * 0.1 - 40;
						return value;
					}
				} });
		table.put(0x013E, new PidDescriptor[] { 
				new PidDescriptor("Catalyst Temperature Bank 1, Sensor 2", "CATEMP12 shall display catalyst temperature for an additional bank 1 catalyst or the Bank 1, Sensor 2\ncatalyst temperature sensor. CATEMP12 may be obtained directly from a sensor or may be inferred by the\ncontrol strategy using other sensor inputs.", "°C", 16) {
					@Override
					public Object decodeValue(byte[] bytes) {
						// 0x00 0x00 gives -40.0, and 0xFF 0xFF gives 6553.5 - 40 = 6513.5, the
						// full range of this formula.
						double value = (((0xFF & bytes[0]) << 8 & 0xFF00) | (0xFF & bytes[1])) * 0.1 - 40;
						return value;
					}
				} });
		table.put(0x013F, new PidDescriptor[] { 
				new PidDescriptor("Catalyst Temperature Bank 2, Sensor 2", "CATEMP22 shall display catalyst temperature for an additional bank 2 catalyst or the Bank 2, Sensor 2\ncatalyst temperature sensor. CATEMP22 may be obtained directly from a sensor or may be inferred by the\ncontrol strategy using other sensor inputs.", "°C", 16) {
					@Override
					public Object decodeValue(byte[] bytes) {
						// 0x0F 0xA0 = 4000 gives 400 - 40 = 360.0.
						double value = (((0xFF & bytes[0]) << 8 & 0xFF00) | (0xFF & bytes[1])) * 0.1 - 40;
						return value;
					}
				} });

		// The only mode $09 entry, with one field, so buildIndex stores it under the triple
		// 0x090200, and its items are labelled "$09".
		table.put(0x0902, new PidDescriptor[]{
				new PidDescriptor("Vehicle Identification Number", "For vehicles that provide electronic access to the VIN, it is recommended to report it using this\n" + 
						"format for ease of use by the external test equipment intended either for vehicle diagnostics or\n" + 
						"Inspection/Maintenance programs. Each of the 17 characters in each VIN shall be one of the\n" + 
						"letters in the set: [ABCDEFGHJKLMNPRSTUVWXYZ] ($41 - $48, $4A - $4E, $50, $52 - $5A), or\n" + 
						"a numeral in the set: [0123456789] ($30 - $39).", "ASCII",17 * 8) {
					@Override
					public Object decodeValue(byte[] data) {
						// The string is built byte by byte starting at index 1, so data[0] never
						// appears in it. An 18-byte array yields 17 characters, and a one-byte
						// array yields a zero-length string that decode still emits. Each byte is
						// converted with the platform default charset, and += creates a new String
						// for every byte.
						String vin=""; 
						for (int i=1; i<data.length; i++)
						  vin+=new String(new byte[]{data[i]});
						return vin;
					}
				}
		});

	}

	/**
	 * Flattens the table into a new map keyed by packTriple(mode, pid, field index). For example,
	 * field 2 of 0x0101 is stored under 0x00010102, the same value unpackPid recovers from that
	 * field's ParsedItem key. Each call allocates and fills a fresh HashMap from the current
	 * table.
	 */
	public static final Map<Integer, PidDescriptor> buildIndex() {
		HashMap<Integer, PidDescriptor> index = new HashMap<Integer, PidDescriptor>();
		for (Map.Entry<Integer, PidDescriptor[]> entry : table.entrySet()) {
			for (int i = 0; i < entry.getValue().length; i++) {
				// entry.getKey() >> 8 recovers the mode and & 0xFF the PID. The loop counter, cast
				// to byte, becomes the field index, so indexes follow array order exactly.
				index.put(packTriple((byte) ((entry.getKey() >> 8) & 0xFF), (byte) (entry.getKey() & 0xFF), (byte) i),
						entry.getValue()[i]);
			}
		}
		return index;
	}

	/**
	 * The slice as a double, for fields such as the DTC count that are published as Double. For
	 * len below 8 the slice is at most 2^len - 1 and never negative, so widening from byte keeps
	 * its value.
	 */
	private static double bitsAsDouble(byte b, int off, int len) {
		return extractBits(b, off, len);
	}

	/**
	 * The same slice widened to long, which decode boxes as a Long; the reserved multi-bit fields
	 * use this form.
	 */
	private static long bitsAsLong(byte b, int off, int len) {
		return extractBits(b, off, len);
	}

	/** Packs the device key, mode, PID and field index into one long. */
	private final static long packLongKey(int deviceKey, byte hi, byte mid, byte low) {
		// ByteBuffer defaults to big-endian. The layout is the deviceKey in the top four bytes,
		// then mode, PID, field index and a zero low byte: device 7 with 0x01, 0x0C and field 0
		// gives 0x00000007010C0000.
		ByteBuffer bb = ByteBuffer.allocate(8);
		bb.putInt(deviceKey);
		bb.put(hi);
		bb.put(mid);
		bb.put(low);
		// The zero byte fills the eighth position so getLong has eight bytes to read. Because of
		// it, unpackPid must shift right by 8 to reach the triple.
		bb.put((byte) 0);
		((Buffer) bb).flip();
		// flip set position 0 and limit 8, so getLong reads back exactly the eight bytes written.
		return bb.getLong();
	}

	/**
	 * Returns the HashMap's live key view, not a copy. Iteration sees every (mode << 8) | pid key,
	 * and removing through the view would also remove that entry from the table.
	 */
	public final static Set<Integer> pids() {
		return table.keySet();
	}

	/**
	 * Returns the stored array itself, or null for a key not in the table. Writing into the
	 * returned array changes what decode and buildIndex use afterwards. The argument takes the
	 * same (mode << 8) | pid form that packPid builds, for example 0x010C.
	 */
	public final static PidDescriptor[] getDescriptors(int pid) {
		return table.get(pid);
	}

	/**
	 * Produces a big-endian int with a zero top byte: 0x01, 0x0C, 2 packs to 0x00010C02. The zero
	 * high byte keeps the result non-negative and lets it equal unpackPid output, which is masked
	 * to 24 bits.
	 */
	private final static int packTriple(byte hi, byte mid, byte low) {
		ByteBuffer bb = ByteBuffer.allocate(4);
		bb.put((byte) 0);
		bb.put(hi);
		bb.put(mid);
		bb.put(low);
		((Buffer) bb).flip();
		// flip rewinds to position 0 with limit 4, so getInt reads the four bytes just put.
		return bb.getInt();
	}

	/**
	 * Looks up the PID, runs each descriptor over the whole data array and keeps the non-null
	 * values. null is returned both for an unknown mode/PID pair and when every descriptor
	 * returned null, so the result alone cannot tell the two apart. An exception from a
	 * descriptor, such as an index past the end of a short payload, propagates and discards the
	 * items already built.
	 */
	public final static ParsedItem[] decode(ResponseDispatcher dispatcher, int deviceKey, byte hi, byte mid,
			byte[] data) {
		// packPid masks both bytes, so a mode or PID above 0x7F, which is negative as a byte,
		// still forms a key between 0x0000 and 0xFFFF.
		int key = packPid(hi, mid);
		PidDescriptor[] descriptors = PidTable.table.get(key);
		if (descriptors == null) {
			return null;
		} else {
			ArrayList<ParsedItem> list = new ArrayList<ParsedItem>();
			for (int i = 0; i < descriptors.length; i++) {
				// Every descriptor receives the same, unsliced array, so data[0] is the first byte
				// that each formula reads.
				Object value = descriptors[i].decodeValue(data);
				// Null means the field is absent from this reply, such as the second bank of a
				// one-byte fuel trim. Such fields get no item and their index is skipped, so an
				// item's position in the result need not equal its field index; the index is
				// carried in the key instead.
				if (value != null) {
					// The item key embeds the field index i, so unpackPid on it gives the
					// buildIndex key. The label is "$" plus the mode in two hex digits, such as
					// "$01" or "$09". Formatter prints a negative byte in unsigned form, so 0x81
					// shows as "81".
					list.add(new ParsedItem(dispatcher, packLongKey(deviceKey, hi, mid, (byte) i), value,
							"$" + String.format("%02X", hi), descriptors[i].name, descriptors[i].description,
							descriptors[i].unit));
				}
			}
			// An empty list is turned into null rather than a zero-length array, matching the
			// unknown-PID case above.
			if (list.isEmpty()) {
				return null;
			} else {
				return list.toArray(new ParsedItem[list.size()]);
			}
		}
	}

	/**
	 * Returns 1 or 0 as a long, so bit fields are boxed as Long. off counts from the least
	 * significant bit, 0 to 7.
	 */
	private final static long bitValue(byte b, int off) {
		return isBitSet(b, off) ? 1 : 0;
	}

	/**
	 * Builds a five-character code from two bytes. The top nibble of t[0] selects the
	 * two-character prefix, the low nibble of t[0] adds one hex digit, and t[1] adds two. 0x01
	 * 0x33 gives P0 + 1 + 33 = P0133, and 0xC1 0x00 gives U0100.
	 */
	private final static String formatDtc(byte[] t) {
		byte dtc1 = t[0];
		byte dtc2 = t[1];

		// extractBits with off 0, len 4 computes (t[0] & 255) >> 4, which is always 0 to 15, and
		// each of those values has its own case below.
		byte highNibble = extractBits(dtc1, 0, 4);

		String pos;
		switch (highNibble) {
		case 0x00:
			pos = "P0";
			break;
		case 0x01:
			pos = "P1";
			break;
		case 0x02:
			pos = "P2";
			break;
		case 0x03:
			pos = "P3";
			break;
		case 0x04:
			pos = "C0";
			break;
		case 0x05:
			pos = "C1";
			break;
		case 0x06:
			pos = "C2";
			break;
		case 0x07:
			pos = "C3";
			break;
		case 0x08:
			pos = "B0";
			break;
		case 0x09:
			pos = "B1";
			break;
		case 0x0A:
			pos = "B2";
			break;
		case 0x0B:
			pos = "B3";
			break;
		case 0x0C:
			pos = "U0";
			break;
		case 0x0D:
			pos = "U1";
			break;
		case 0x0E:
			pos = "U2";
			break;
		case 0x0F:
			pos = "U3";
			break;
		default:
			pos = "";
		}
		// %01X prints the low nibble as one digit and %02X prints t[1] as two. A negative byte
		// such as 0xA5 prints as A5, because Formatter adds 256 to a negative Byte for %X.
		return pos
				+ new StringBuilder(String.format("%01X", extractBits(dtc1, 4, 4)))
						.append(String.format("%02X", dtc2));
	}

	/** Returns len bits of the byte, starting off bits below its most significant bit. */
	private static byte extractBits(byte i, int off, int len) {
		// The int shift moves the wanted slice to the top of the low byte. & 255 drops the bits
		// pushed past bit 7 along with any sign extension, and >> (8 - len) slides the slice down.
		// Off 4, len 4 on 0x3A gives 0x3A0 & 255 = 0xA0, then >> 4 = 0x0A. Subtraction binds
		// tighter than >>, so the shift count is 8 - len.
		return (byte) (((i << off) & 255) >> 8 - len);
	}

	/**
	 * Drops the zero low byte of a packLongKey value and keeps the next 24 bits: mode, PID and
	 * field index. 0x0000000701060100 gives 0x010601, the buildIndex key for field 1 of 0x0106.
	 * The device key in the top four bytes is masked away, so items from different devices map to
	 * the same descriptor.
	 */
	public static final int unpackPid(long key) {
		return (int) ((key >> 8) & 0xFFFFFF);
	}

	private final static int packPid(byte hi, byte mid) {
		// hi << 8 sign-extends a negative byte, so & 0xFF00 keeps only its own eight bits. 0x09
		// and 0x02 give 0x0902, the mode $09 entry.
		return ((hi << 8) & 0xFF00) | (mid & 0xFF);
	}

	private static boolean isBitSet(byte b, int off) {
		// b is sign-extended to long, so a negative byte also has the bits above 7 set. Every
		// caller here passes off 0 to 7, so only the byte's own bits are tested: 0x80 with off 7
		// is true, and 0x7F with off 7 is false.
		return ((1L << off) & b) != 0;
	}
}
