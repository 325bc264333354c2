/*
 * Describes one value inside frame bytes: position, width, scale, offset, valid range and unit.
 * decode either reads text up to a 0xFF terminator, or extracts the bits with extractBits, scales
 * them and rejects results out of range.
 */
package j1939;

public class Signal
{
  public SignalGroup group;
  public int id;
  public String name;
  public String description;
  public String unit;
  public int startByte;
  public int startBit;
  public int bitLength;
  public double minValue;
  public double maxValue;
  public double scale;
  public double offset;

  public Signal(SignalGroup group, int id, String name, String description, String unit, int startByte, int startBit, int bitLength, double minValue, double maxValue, double scale, double offset)
  {
    this.group = group;
    this.id = id;
    this.name = name;
    this.description = description;
    this.unit = unit;
    this.startByte = startByte;
    this.startBit = startBit;
    this.bitLength = bitLength;
    this.minValue = minValue;
    this.maxValue = maxValue;
    this.scale = scale;
    this.offset = offset;
  }

  public static long extractBits(byte[] data, int startBit, int bitLength)
  {
    // For fields longer than a byte that are not whole bytes, bits past the last byte boundary are
    // read from the top of that byte, e.g. startBit 0, length 12: base 8, displacement 4, so bits
    // 8-11 come from bits 12-15.
    boolean mixedBytes = (bitLength > 8) && (bitLength % 8 > 0);
    long value = 0L;
    int encodedLength = startBit + bitLength;
    int extractionBase = encodedLength / 8 * 8;
    int extractionDisplacement = bitLength % 8;
    for (int i = startBit; i < encodedLength; i++) {
      // Bits in the last partial byte of a multi-byte field are read from its high end
      int offset = (mixedBytes) && (i >= extractionBase) ? 8 - extractionDisplacement : 0;
      if (getBit(data, i + offset)) {
        value |= 1L << i - startBit;
      }
    }
    return value & 0xFFFFFFFFFFFFFFFFL;
  }

  /**
   * Bit 0 is the lowest bit of byte 0; bit 9 is bit 1 of byte 1.
   */
  private static boolean getBit(byte[] data, int bitIndex) {
    int highest = bitIndex / 8;
    int lowest = bitIndex % 8;
    return (data[highest] >> lowest & 0x1) != 0;
  }

  public Object decode(byte[] data) {
    if ("ASCII".equals(unit)) {
      // Text stops at the first 0xFF byte or after bitLength/8 bytes, whichever is shorter, and
      // uses the default charset.
      int terminator = startByte;
      while ((terminator < data.length) && ((data[terminator] & 0xFF) != 255)) {
        terminator++;
      }

      return new String(data, startByte, Math.min(bitLength / 8, terminator - startByte));
    }

    long value = extractBits(data, startByte * 8 + startBit, bitLength);
    // E.g. raw 200, scale 0.5, offset -40 gives 60.0; results outside [minValue, maxValue) give
    // null.
    double scaledValue = value * scale + offset;
    if ((scaledValue < minValue) || (scaledValue >= maxValue)) {
      return null;
    }

    // 'bit' values are truncated to a long.
    if ("bit".equals(unit)) {
      return (long) scaledValue;
    }
    return Double.valueOf(scaledValue);
  }
}
