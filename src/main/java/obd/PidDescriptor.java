package obd;

/**
 * One field of an OBD mode/PID response. PidTable keeps an ordered array of these per mode and
 * PID; each entry is an anonymous subclass whose decodeValue picks its own bytes out of the
 * response data. The text fields label the items PidTable.decode builds, and bitLength is the
 * width of the field, used to left-pad bit fields and reported to the page by VehicleBridge.
 */
public abstract class PidDescriptor {

	public final String name;
	public final String description;
	public final String unit;
	public final int bitLength;

	public PidDescriptor(String name, String description, String unit, int bitLength) {
		this.name = name;
		this.description = description;
		this.unit = unit;
		this.bitLength = bitLength;
	}

	/**
	 * Receives the full data bytes of the response (mode and PID already removed) and returns a
	 * Double for scaled quantities, a Long for bit fields, a String for text, or null when the
	 * field's bytes are not in this response.
	 */
	public abstract Object decodeValue(byte[] bytes);
}
