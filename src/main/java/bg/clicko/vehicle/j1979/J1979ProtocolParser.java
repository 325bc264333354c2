/*
 * Drives an OBD adapter over a text link: a step-by-step handshake is followed by continuous PID
 * polling, and each response line is turned into ParsedItem objects. handleResponse is called once
 * per response line. In each setup step it sends the next command when the ">" prompt arrives and
 * checks the lines between prompts for errors. Once the protocol and headers are set, every prompt
 * sends the next queued PID or a default request. Data lines are split into a header, a frame
 * type, the mode and PID, and payload bytes. Multi-frame replies are buffered per source address
 * until complete, then decoded through PidTable, with a raw hex item as fallback.
 */
package bg.clicko.vehicle.j1979;

import at.device.DeviceConnection;
import at.device.ParsedItem;
import at.device.ResponseDispatcher;

import obd.PidTable;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;

public class J1979ProtocolParser extends ResponseDispatcher {
	
	/**
	 * Handshake step. Steps 0–6 set up the adapter and step 7 polls; steps 4 and 5 can fall back
	 * to 3 to retry protocol detection.
	 */
	private int state = 0;
	/**
	 * Partial multi-frame replies, keyed by header source address, so frames from different ECUs
	 * are assembled separately.
	 */
	private HashMap<Integer, ByteMapEntry> multiFrameBuffers = new HashMap<Integer, ByteMapEntry>();
	private String protocolName;
	/**
	 * Set from the ATDP reply; step 7 uses it to pick the header length. It stays 0 for non-CAN
	 * protocols.
	 */
	private byte canAddressBits = 0;
	private short canBaudRate = 0;
	/**
	 * Each entry packs the response-count digit in bits 16–23 and the mode and PID bytes in bits
	 * 0–15.
	 */
	private ArrayList<Integer> pendingPids = new ArrayList<Integer>();
	private Runnable pendingCallback = null;
	/**
	 * Reused. In steps 1 and 6 it records that an OK arrived before the prompt. In step 7 it holds
	 * the last reported ECU availability, so availability items are emitted only when it changes.
	 */
	private boolean ecuAvailable = false;
	
	private long lastPid = 0;
	
	/**
	 * Accepts only 0–9 and uppercase A–F, so data lines must arrive without spaces, as set up in
	 * step 2. An empty string passes, but handleResponse drops empty lines first.
	 */
	private static final boolean isHexString(String string) {
		for (char c: string.toCharArray()) {
			if ((c < 'A' || c > 'F') && (c < '0' || c > '9'))
				return false;
		}
		
		return true;
	}

	private void sendNextPid(DeviceConnection connection) {
		// Runs the callback once the queue drains. If the callback queues nothing, it is dropped
		// so it does not run again.
		if (pendingPids.isEmpty() && null != pendingCallback) {
			// Call back to signal that PIDs have been consumed. The callback may choose
			// to add more PIDs to the queue
			//
			pendingCallback.run();
			
			if (pendingPids.isEmpty())
				pendingCallback = null;
		}
		
		if (pendingPids.isEmpty()) {
			// Default request
			//
			connection.send("0101\r");
			lastPid = 0;
		}
		else {
			int pid = pendingPids.remove(0);
			lastPid = pid;
			
			// Example: a queued 0x010105 gives formatting 1 and bytes 01 05, so "01051\r" is sent.
			sendPidRequest(connection, (pid >> 16) & 0xFF, pid);
		}
	}
	
	private ParsedItem[] parseResponse(int sourceAddress, byte bMode, byte bPidSID, byte[] bytes) {
		// When the table cannot decode, a single item (code 100101) carries the payload as hex,
		// mode and PID as "$XX" and the address in hex; for example, mode 1 and PID 0x0C become
		// "$01" and "$0C".
		ParsedItem[] items = PidTable.decode(this, sourceAddress, bMode, bPidSID, bytes);
		
		if (null == items) {
			items = new ParsedItem[] {
				new ParsedItem(this,
						100101,
						toHexString(bytes),
						"$"+String.format("%02X",bMode),
						"$"+String.format("%02X",bPidSID),
						Long.toString(sourceAddress,16),
						"ASCII")
			};
		}
		
		for (ParsedItem item : items)
			notifyMessage(item);
		
		return items;
	}
	
	/**
	 * Handle a response
	 * 
	 * @param connection Device connection
	 * 
	 * @param response Response string
	 * @return Array of parsed items or null if no special items were parsed
	 */
	@Override
	public ParsedItem[] handleResponse(DeviceConnection connection, String response) {

		// Ignore empty responses
		//
		if (response.isEmpty())
			return null;
		
		switch (state) {
		
		case 0:
			if (">".equals(response)) {
				// Disable echo
				//
				connection.send("ATE0\r");
				state++;
			}
			else if (response.startsWith("ELM327") || response.startsWith("ELM329")) {
				// IGNORE
			}
			else
				notifyError(new IOException("Could not recognize protocol interpreter"));
			
			break;
			
		case 1:
			// Advances only if an OK was seen before this prompt; the echoed "ATE0" line is
			// tolerated.
			if (">".equals(response) && ecuAvailable) {
				// Disable spaces
				//
				connection.send("ATS0\r");
				state++;
				ecuAvailable = false;
			}
			else if (response.endsWith("OK"))
				ecuAvailable = true;
			else if (! response.equals("ATE0"))
				notifyError(new IOException("Could not turn echo off"));
			
			break;
				
		case 2:
			if (">".equals(response)) {
				// Automatic protocol detection
				//
				connection.send("ATSP0\r");
				state++;
			}
			else if (! response.endsWith("OK"))
				notifyError(new IOException("Could not disable spaces"));
			
			break;
			
		case 3:
			if (">".equals(response)) {
				// Protocol test
				//
				connection.send("011F\r");
				state++;
			}
			else if (! response.endsWith("OK"))
				notifyError(new IOException("Could not set automatic protocol detection"));
			
			break;
			
		case 4:
			// Going back to step 3 resends "011F" at the next prompt. Hex data, SEARCHING and NO
			// DATA just wait for the prompt.
			if (response.contains("UNABLE TO CONNECT")) {
				// Try again
				//
				state = 3;
			}
			else if (isHexString(response) || response.contains("SEARCHING") || response.contains("NO DATA")) {
				// Just let the auto protocol search work
			}
			else if (">".equals(response)) {
				// Protocol information
				//
				connection.send("ATDP\r");
				state++;
			}
			else {
				// Bad response
				//
				notifyError(new IOException("Could not set automatic protocol detection"));
			}
			
			break;
			
		case 5:
			if (">".equals(response)) {
				// Enable headers
				//
				connection.send("ATH1\r");
				state++;
			}
			else {
				// Example: "ISO 15765-4 (CAN 11/500)" gives protocolEnd 11 and the name "ISO
				// 15765-4". "(CAN " is at 12, so the bits are read from 17–18 ("11"), and the
				// first "/" is at 19, so the rate is read from 20–22 ("500").
				int isoPos = response.indexOf("ISO 15765-4");
				
				if (isoPos != -1) {
					// Vehicle protocol detected
					//
					int protocolEnd = response.indexOf('(') - 1;
					int canPos = response.indexOf("(CAN ");
					int slashPos = response.indexOf("/");
					
					// Makes sure both fixed-width substrings below fit inside the reply before
					// parsing.
					if (protocolEnd < isoPos || canPos == -1 || canPos + 7 > response.length()
							|| slashPos == -1 || slashPos + 4 > response.length()) {
						// Bad response
						//
						notifyError(new IOException("Could not set automatic protocol detection"));
						return null;
					}
					
					protocolName = response.substring(isoPos, protocolEnd);
					
					// CAN addressing bits count and baud rate
					//
					int i = canPos + 5;
					
					canAddressBits = Byte.parseByte(response.substring(i, i+2));
					
					i = slashPos + 1;
					
					canBaudRate = Short.parseShort(response.substring(i, i+3));
					
					ParsedItem[] items = new ParsedItem[] {
							new ParsedItem(this, 100102, protocolName, "Vehicle protocol parser", "Physical protocol", "Physical protocol name", "ASCII"),
							new ParsedItem(this, 100103, (double)canAddressBits, "Vehicle protocol parser", "CAN protocol addressing bits", "CAN protocol addressing bits (11 or 29)", "count"),
							new ParsedItem(this, 100104, (double)canBaudRate, "Vehicle protocol parser", "CAN protocol baud rate", "CAN protocol baud rate (250 or 500)", "count")
					};
					
					for (ParsedItem item : items)
						notifyMessage(item);
					
					return items;
				}
				else if (response.startsWith("AUTO,")) {
					// Non-CAN reply: only the name is taken, so canAddressBits stays 0 and step 7
					// expects a 6-character header.
					protocolName = response.substring("AUTO,".length()).trim();
					
					ParsedItem[] items = new ParsedItem[] {
							new ParsedItem(this, 100102, protocolName, "Vehicle protocol parser", "Physical protocol", "Physical protocol name", "ASCII")
					};
					
					for (ParsedItem item : items)
						notifyMessage(item);
					
					return items;
				}
				else if (response.equals("UNABLE TO CONNECT")) {
					// Try again
					//
					state = 3;
				}
				else {
					// Bad response
					//
					notifyError(new IOException("Could not set automatic protocol detection"));			
				}
			}
			
			break;
			
		case 6:
			// The first request sends "01051\r". ecuAvailable is cleared, so the first data line
			// in step 7 reports availability 1.
			if (">".equals(response)) {
				// First PID request (mode 01, PID 05, one response)
				//
				sendPidRequest(connection, 1, 0x0105);
				
				state++;
				ecuAvailable = false;
			}
			else if (response.equals("OK")) {
				ecuAvailable = true;
			}
			else
				notifyError(new IOException("Could not enable headers in PID reporting"));
			
			break;
			
		case 7:
			// A new request is sent only when the prompt for the previous one arrives.
			if (">".equals(response))
				sendNextPid(connection);
			else if ( response.contains("NO DATA") ) {
				// IGNORE
			}
			else if ( response.contains("CAN ERROR") ) {
				// Reports loss of the ECU (0) only if it was last reported available.
				if (ecuAvailable)
					{
						ParsedItem[] items = new ParsedItem[] {
								new ParsedItem(this, 100106, 0L, "Vehicle protocol parser", "Connection to ECU availability", "The availability of the ECU connection", "bit")
						};
						
						for (ParsedItem item : items)
							notifyMessage(item);
						
						ecuAvailable = false;
						return items;
					}
			}
			else if (isHexString(response)) {
				if (!ecuAvailable)
				{
					ParsedItem[] items = new ParsedItem[] {
							new ParsedItem(this, 100106, 1L, "Vehicle protocol parser", "Connection to ECU availability", "The availability of the ECU connection", "bit")
					};
					
					for (ParsedItem item : items)
						notifyMessage(item);
					
					ecuAvailable = true;
				}
				
				int i = 0;
				int l = 0;
				
				// Header length in hex characters
				switch (canAddressBits) {
					// 11-bit headers are 3 hex characters (e.g. "7E8") and 29-bit headers are 8
					// (e.g. "18DAF110"); anything else, including 0, is treated as 6.
					case 11: l = 3; break;
					case 29: l = 8; break;
					default: l = 6; break;
				}
				
				// Header carries the source address
				//
				if (response.length() < l)
					break;
				
				// Example: "7E8" parses to source address 0x7E8 (2024).
				int sourceAddress = (int)Long.parseLong(response.substring(i, l), 16);
				i = l;
				
				byte bType = 0;
				int bDataLength = 0;
				byte bSequenceNumber = 0;
				
				if (6 == i) {
					// With a 6-character header no frame-type nibble is read, so bType and
					// bSequenceNumber stay 0, and the line is handled as a single frame whose mode
					// and PID follow the header.
					bDataLength = (byte)((response.length() / 2) - 4);
				}
				else {
					if (response.length() < i + 2)
						break;
					
					// Frame-type nibble: 0 is a single frame, 1 a first frame, 2 a consecutive
					// frame; the next nibble is the sequence number, or the length for a single
					// frame.
					bType = Byte.parseByte(response.substring(i, i+1), 16);
					i++;				
				
					bSequenceNumber = Byte.parseByte(response.substring(i, i+1), 16);
					i++;
					
					if (1 == bType) {
						if (response.length() < i + 2)
							break;
						
						// Example: "7E8101449 02…" has type 1 and length 0x14 (20), stored as 18
						// data bytes after mode and PID.
						bDataLength = Integer.parseInt(response.substring(i, i+2), 16);
						i += 2;
						
						// Account for mode and PID
						bDataLength -= 2;
					}
					else if (0 == bType) {
						// In a single frame, the nibble read as the sequence number is the byte
						// count; e.g. 6 leaves 4 data bytes after mode and PID.
						bDataLength = (byte)(bSequenceNumber - 2);
					}
				}
					
				byte bMode = 0;
				byte bPidSID = 0;
				
				// Mode and PID are read only from frames that start a message; a consecutive frame
				// with a nonzero sequence carries data only.
				if (bType == 0 || bSequenceNumber == 0) {
					if (response.length() < i + 4)
						break;
					
					// The reply mode is the request mode plus 0x40, so 0x41 becomes mode 1 and
					// 0x49 becomes mode 9.
					bMode = (byte)((Short.parseShort(response.substring(i, i+2), 16) & 0xFF) - 0x40);
					i += 2;
					
					bPidSID = (byte)(Short.parseShort(response.substring(i, i+2), 16) & 0xFF); 
					i += 2;
				}
				
				response = response.substring(i);
				
				// An odd trailing hex digit is dropped by the integer division.
				byte[] bytes = new byte[response.length()/2];
				for (i=0; i < bytes.length; i++)
					bytes[i] = (byte)(Short.parseShort(response.substring(i*2,i*2+2), 16) & 0xFF);
			
				if (bType == 0)	// Single frame response received
					return parseResponse(sourceAddress, bMode, bPidSID, bytes);
				else if (bType == 1) {
					// A new first frame replaces any unfinished buffer for the same address.
					final ByteMapEntry item = new ByteMapEntry(bMode, bPidSID, bDataLength);
					// This is ArrayList.add(index, element): the payload goes to the position
					// equal to its sequence number, so a first frame (0) followed by frames 1, 2,
					// … stays in order.
					item.add(bSequenceNumber, bytes);
					
					multiFrameBuffers.put(sourceAddress, item);
				}
				else if (bType == 2) {
					final ByteMapEntry item = multiFrameBuffers.get(sourceAddress);
					// A consecutive frame with no first frame buffered for its address is ignored.
					if (null == item)
						break;
					
					item.add(bSequenceNumber, bytes);
					
					// Complete once the byte count reaches the announced length; padding beyond it is dropped.
					if (item.getReceivedLength() >= item.getTotalBytes()) {
						multiFrameBuffers.remove(sourceAddress);
						return parseResponse(sourceAddress, item.getMode(), item.getPid(), Arrays.copyOf(item.assembleBytes(), item.getTotalBytes()));
					}
				}
			}

			break;
		}

		return null;
	}

	private static final void sendFormatted(DeviceConnection connection, int length, byte... items) {
		// A response-count digit is appended only for 1–9; for example, 0 sends the bytes alone.
		connection.send(toHexString(items) + ((1 <= length && length <= 9) ? Integer.toString(length) : "") + '\r');
	}
	
	private static final void sendPidRequest(DeviceConnection connection, int formattingByte, int PID) {	
		byte PIDBytes[] = new byte[] {
			(byte)((PID>>8) & 0xFF),
			(byte)(PID & 0xFF)
		};
		
		sendFormatted(connection, formattingByte, PIDBytes);
	}
	
	private static final String toHexString(byte... bytes) {
		// Masking with 0xFF gives the unsigned value 0–255, so each byte becomes exactly two hex
		// digits.
		String result = "";
		
		for (byte b: bytes) 
			result += String.format("%02X",b&0xFF);
		
		return result;
	}
	
	private static class ByteMapEntry extends ArrayList<byte[]> {
		
		private static final long serialVersionUID = 8902048130375818449L;
		
		private byte mode;
		private byte pid;
		private int totalBytes;
		
		public ByteMapEntry(byte mode, byte pid, int totalBytes) {
			this.mode = mode;
			this.pid = pid;
			this.totalBytes = totalBytes;
		}

		/**
		 * Concatenates the frame payloads in list order; the data is written to memory, so the
		 * catch only satisfies the declared exception.
		 */
		public byte[] assembleBytes() {
			ByteArrayOutputStream outputStream = new ByteArrayOutputStream();
			
			try {
				for (int i=0; i<size(); i++) {
					byte[] b = get(i);
					outputStream.write(b);
				}
			} catch (IOException e) {
			}
			
			return outputStream.toByteArray();
		}
				
		public int getReceivedLength() {
			int result = 0;
			
			for (byte[] b : this)
				result += b.length;
			
			return result;
		}

		public byte getMode() {
			return mode;
		}

		public byte getPid() {
			return pid;
		}

		public int getTotalBytes() {
			return totalBytes;
		}
	}
	
	/**
	 * Returns false and changes nothing while an earlier batch is still queued, since this is the
	 * only place entries are added; otherwise appends the PIDs in order and replaces the callback.
	 */
	public boolean queuePids(Runnable callback, int... PIDs) {
		if (!pendingPids.isEmpty())
			return false;
		
		for (int pid : PIDs)
			pendingPids.add(pid);
			
		pendingCallback = callback;
		
		return true;
	}
}
