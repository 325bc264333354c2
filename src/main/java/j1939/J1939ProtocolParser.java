/*
 * Drives a serial diagnostic adapter through an AT-command setup, then turns its text replies into
 * ParsedItem values for J1939 traffic. Each reply goes from handleResponse to doHandleResponse,
 * which filters the characters and uses initStep as a state machine: most steps send the next
 * command when the '>' prompt arrives and then advance. Once step 10 is reached, handleFrame
 * decodes header-plus-data lines through SpnTable and hands transport-protocol frames to
 * assembleMultiFrame. On each prompt it sends the next queued PGN request or the standing request.
 * Batches are queued by queuePgnRequests, and their callback runs once the queue drains.
 */
package j1939;

import at.device.DeviceConnection;
import at.device.ParsedItem;
import at.device.ResponseDispatcher;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.Set;
import java.util.Timer;
import java.util.TimerTask;
import java.util.regex.Pattern;

public class J1939ProtocolParser extends ResponseDispatcher
{
  /**
   * Set while a batch from queuePgnRequests is outstanding; only runPendingCallback clears it, and
   * while it is set new batches are refused.
   */
  private boolean requestPending = false;

  /**
   * Current step of the setup state machine in doHandleResponse; 10 is the running state, and a
   * lost ECU sends it back to 0.
   */
  private int initStep = 0;

  private String protocolName;
  private int canAddressBits = 0;
  private int canBaudRate = 0;

  /**
   * PGN requests waiting to be sent, one per prompt; the set drops duplicates, and its iteration
   * order decides which goes first.
   */
  private Set<Integer> queuedPgns = Collections.synchronizedSet(new HashSet());
  /**
   * PGNs whose single frames decoded to at least one item; entries are only ever added.
   */
  private Set<Integer> activePgns = Collections.synchronizedSet(new HashSet());

  private Runnable pendingCallback = null;

  /**
   * Collects transport-protocol payload bytes; while it is null no transfer is announced and data
   * frames are ignored.
   */
  private ByteArrayOutputStream multiFrameBuffer = null;
  private int expectedLength = 0;
  private int currentPgn = 0;
  private int expectedFrames = 0;
  /**
   * Set when step 2 sees OK, so the following prompt counts as the end of the echo-off command.
   */
  private boolean awaitingOk = false;
  /**
   * Null polls with the default request, 0 switches the adapter to monitor-all, and any other
   * value is requested directly; see handleFrame.
   */
  private Integer requestedPgn = Integer.valueOf(0);
  /**
   * When positive, queued requests use the monitor command and a timer ends the wait after this
   * many milliseconds.
   */
  private long timeoutMs = 0L;
  /**
   * Daemon timer, so a pending task does not keep the JVM alive; it is replaced whenever it is
   * cancelled.
   */
  private Timer timer = new Timer(true);

  private double voltage;
  /**
   * Lets step 8 emit the availability-0 item only on the change from available, not on every
   * failed probe.
   */
  private boolean ecuAvailable = true;
  private long pollCounter = 0L;
  /**
   * Maps a PGN sent by transport protocol to the SPNs whose values appear, in this order, as
   * '*'-separated text fields.
   */
  private static final HashMap<Integer, Integer[]> multiPacketSpns = new HashMap();
  private boolean autoProtocol;

  private ParsedItem[] doHandleResponse(DeviceConnection connection, String response)
  {
    // Keep only the characters that can appear in an adapter response
    byte[] value = new byte[128];
    // Spaces and lowercase letters are dropped, so a reply like 'NO DATA' compares as 'NODATA'.
    int length = 0;
    for (int i = 0; i < response.length(); i++) {
      char c = response.charAt(i);
      if (((c >= '0') && (c <= '9')) || ((c >= 'A') && (c <= 'Z')) || ((c == '>') || (c == '/') || (c == '(') || (c == ')') || (c == '.')))
      {
        value[(length++)] = ((byte)c);
      }
    }
    response = new String(value, 0, length);

    // A reply that is empty after filtering yields no items and leaves the step unchanged.
    if (response.trim().isEmpty()) {
      return null;
    }
    // Adapter initialization sequence, advanced on each prompt
    switch (initStep) {
    // Step 0: the first prompt triggers a reset after a 500 ms pause. A banner starting with ELM32
    // is accepted silently; anything else is reported, and the step stays at 0.
    case 0:
      if (">".equals(response)) {
        try { Thread.sleep(500L);
        } catch (InterruptedException e) {
        }
        connection.send("ATZ\r");
        initStep += 1; } else {
        if (response.startsWith("ELM32")) break;
        notifyError(new IOException("Could not recognize protocol interpreter")); } break;

    case 1:
      if (">".equals(response)) {
        connection.send("ATE0\r");
        initStep += 1; } break;

    case 2:
      // Step 2 tolerates the echoed ATE0, then expects OK and then a prompt; only a prompt after
      // OK sends ATSPA.
      if ((">".equals(response)) && (awaitingOk)) {
        connection.send("ATSPA\r");
        initStep += 1;
        awaitingOk = false;
      }
      else if (response.equals("OK")) {
        awaitingOk = true;
      } else if (!response.equals("ATE0")) {
        notifyError(new IOException("Could not turn echo off"));
      }

      break;
    // Steps 3 to 6 each send one command on the prompt and accept OK; any other reply is reported
    // as an error without advancing. Step 3 sends ATCSM0 when autoProtocol is true and ATCSM1
    // otherwise.
    case 3:
      if (">".equals(response)) {
        connection.send(MessageFormat.format("ATCSM{0}\r", new Object[] { autoProtocol ? "0" : "1" }));
        initStep += 1; } else {
        if (response.equals("OK")) break;
        notifyError(new IOException("Could not choose the proper protocol")); } break;

    case 4:
      if (">".equals(response)) {
        connection.send("ATH1\r");
        initStep += 1; } else {
        if (response.equals("OK")) break;
        notifyError(new IOException("Could not switch silent mode")); } break;

    case 5:
      if (">".equals(response)) {
        connection.send("ATS0\r");
        initStep += 1; } else {
        if (response.equals("OK")) break;
        notifyError(new IOException("Could not include header information")); } break;

    // Cases match by value, so step 6 below runs before step 7. Step 7 gets the ATRV reply, e.g.
    // '12.6V' parses to 12.6, and its prompt sends the first ECU probe.
    case 7:
      if (">".equals(response)) {
        connection.send("00FEEE1\r");
        initStep += 1; } else {
        if (response.endsWith("V")) {
          voltage = Double.parseDouble(response.substring(0, response.length() - 1));
          ParsedItem[] items = { new ParsedItem(this, 100107L, voltage, "J1939 protocol parser", "Diagnostic socket voltage", "Diagnostic socket voltage", "V") };
          int i = 0; for (int l = items.length; i < l; i++) {
            notifyMessage(items[i]);
          }
          return items;
        }
        if (response.equals("OK")) break;
        notifyError(new IOException("Could not include header information")); } break;

    case 6:
      if (">".equals(response)) {
        connection.send("ATRV\r");
        initStep += 1; }
      else {
        if (response.equals("OK")) {
          break;
        }
        notifyError(new IOException("Could not read diagnostic socket voltage")); } break;

    case 8:
      // Step 8 repeats probing until the ECU answers; NODATA or CANERROR marks it unavailable.
      if (("NODATA".equals(response)) || ("CANERROR".equals(response))) {
        if (ecuAvailable) {
          ecuAvailable = false;
          ParsedItem[] items = { new ParsedItem(this, 100106L, 0L, "J1939 protocol parser", "Connection to ECU availability", "The availability of the ECU connection", "bit") };

          int i = 0; for (int l = items.length; i < l; i++) {
            notifyMessage(items[i]);
          }
          return items;
        }break; }
      if (response.endsWith("V")) {
        voltage = Double.parseDouble(response.substring(0, response.length() - 1));
        ParsedItem[] items = { new ParsedItem(this, 100107L, voltage, "J1939 protocol parser", "Diagnostic socket voltage", "Diagnostic socket voltage", "V") };

        int i = 0; for (int l = items.length; i < l; i++) {
          notifyMessage(items[i]);
        }
        return items;
      }if (Pattern.matches("[A-F0-9]+", response)) {
        ecuAvailable = true;
        ParsedItem[] items = { new ParsedItem(this, 100106L, 1L, "J1939 protocol parser", "Connection to ECU availability", "The availability of the ECU connection", "bit") };

        int i = 0; for (int l = items.length; i < l; i++) {
          notifyMessage(items[i]);
        }
        return items;
      }if (">".equals(response)) {
        if (ecuAvailable) {
          connection.send("ATDP\r");
          initStep += 1;
        }
        else {
          // Alternate between polling the ECU and reading the socket voltage
          if (0L == pollCounter++ % 2L)
            connection.send("00FEEE1\r");
          else {
            connection.send("ATRV\r");
          }
        }
      } else if (!response.endsWith("OK")) {
        notifyError(new IOException("Could not switch off spaces reporting"));
      }

      break;
    case 9:
      // Step 9 handles the ATDP reply; ERROR is reported, and the following prompt sends an empty
      // command and finishes setup at step 10.
      if (">".equals(response)) {
        connection.send("\r");
        initStep += 1; } else {
        if (response.equals("ERROR")) {
          notifyError(new IOException("Could not get the current protocol"));
          return null;
        }
        // Reads fixed widths, e.g. 'SAEJ1939(CAN29/250)' gives name 'SAEJ1939', the two digits 29
        // after '(CAN' and the three digits 250 after '/'.
        protocolName = response.substring(0, response.indexOf('('));
        int i = response.indexOf("(CAN") + 4;
        canAddressBits = Byte.parseByte(response.substring(i, i + 2));
        int j = response.indexOf("/") + 1;
        canBaudRate = Short.parseShort(response.substring(j, j + 3));
        ParsedItem[] items = { new ParsedItem(this, 100102L, protocolName, "J1939 protocol parser", "J1939 physical protocol", "J1939 physical protocol name", "ASCII"), new ParsedItem(this, 100103L, (double) canAddressBits, "J1939 protocol parser", "CAN protocol addressing bits", "CAN protocol addressing bits (11 or 29)", "count"), new ParsedItem(this, 100104L, (double) canBaudRate, "J1939 protocol parser", "CAN protocol baud rate", "CAN protocol baud rate (250 or 500)", "count") };

        int k = 0; for (int m = items.length; k < m; k++) {
          notifyMessage(items[k]);
        }
        return items; }
      break;
    case 10:
      // Step 10: a CAN error marks the ECU lost, so the next prompt resets the adapter and
      // restarts setup from step 0; any other reply goes to frame decoding.
      if ("CANERROR".equals(response)) {
        ecuAvailable = false;
        break;
      }
      if ((!ecuAvailable) && (">".equals(response))) {
        ecuAvailable = true;
        connection.send("ATZ\r");
        initStep = 0;
        break;
      }
      return handleFrame(connection, response);
    }

    return null;
  }

  /**
   * A prompt means the adapter is idle and gets the next request; 'NODATA' reports the PGN last
   * asked for; a 3-character line announces a multi-line reply; a 24-character line is one frame.
   * Returns null when nothing was produced.
   */
  private final ParsedItem[] handleFrame(DeviceConnection connection, String response)
  {
    ParsedItem[] items;
    if (">".equals(response)) {
      if (!sendNextPgnRequest(connection))
        if (requestedPgn != null) {
          if (requestedPgn.intValue() == 0) {
            connection.send("ATMA\r");
          } else {
            currentPgn = requestedPgn.intValue();
            // Four hex digits after '00', e.g. 65262 gives '00FEEE'.
            connection.send("00" + String.format("%04X\r", new Object[] { requestedPgn }));
          }
        } else {
          connection.send("00FEEE1\r");
        }
    }
    else {
      if ("NODATA".equals(response)) {
        items = new ParsedItem[] { new ParsedItem(this, 100108L, currentPgn, "J1939 protocol parser", "No data available for PGN", "No data available for the specified PGN", "count") };

        int i = 0; for (int j = items.length; i < j; i++) {
          notifyMessage(items[i]);
        }
        return items;
      }
      // Byte count of a multi-line reply, e.g. '00E' is 14 bytes, giving ceil(14 / 7) = 2 frames.
      if (3 == response.length()) {
        expectedLength = Integer.parseInt(response, 16);
        expectedFrames = ((int)Math.ceil(expectedLength / 7.0D));
        multiFrameBuffer = new ByteArrayOutputStream();
      }

      // Two hex digits of priority, four of PGN, two of source, then sixteen of data, e.g.
      // '18FEEE00...' gives priority 0x18, PGN 0xFEEE, source 0.
      if (24 == response.length()) {
        // A non-hex field throws NumberFormatException, which is swallowed, so the line yields
        // null.
        try {
          byte priority = (byte)(Integer.parseInt(response.substring(0, 2), 16) & 0xFF);
          int pgn = Integer.parseInt(response.substring(2, 6), 16) & 0xFFFF;
          byte from = (byte)(Integer.parseInt(response.substring(6, 8), 16) & 0xFF);
          byte[] buf = new byte[8];
          for (int i = 0; i < 8; i++) {
            int begin = i * 2 + 8;
            buf[i] = (byte)(Integer.parseInt(response.substring(begin, begin + 2), 16) & 0xFF);
          }
          items = SpnTable.decodeFrame(this, priority, from, pgn, buf);
          // Null means the PGN is not decoded as a single frame, so the frame goes to
          // transport-protocol assembly, which returns null until a transfer completes.
          if (items == null) {
            ParsedItem[] multiPacketItems = assembleMultiFrame(connection, priority, pgn, from, buf);
            if (multiPacketItems != null) {
              int i = 0; for (int j = multiPacketItems.length; i < j; i++) {
                notifyMessage(multiPacketItems[i]);
              }
              return multiPacketItems;
            }
            return multiPacketItems;
          }

          if (items.length > 0) {
            // PGNs 65226 and 65227 are wrapped into one group item keyed with signal id 0, as in
            // assembleMultiFrame.
            if ((65226 == pgn) || (65227 == pgn)) {
              long id = SpnTable.itemId(pgn, priority, from, 0);
              SignalGroup group = SpnTable.getGroup(pgn);
              items = new ParsedItem[] { new ParsedItem(this, id, new Object[] { items }, group.group, group.name, null, "group") };
            }

            activePgns.add(Integer.valueOf(pgn));
          }

          int i = 0; for (int j = items.length; i < j; i++) {
            notifyMessage(items[i]);
          }
          return items;
        }
        catch (NumberFormatException e) {
        }
      }
    }
    return null;
  }

  /**
   * Returns false when nothing is left to send. An empty queue first runs the pending callback,
   * which may queue a new batch, so the queue is checked again.
   */
  private final boolean sendNextPgnRequest(DeviceConnection connection) {
    if ((queuedPgns.isEmpty()) && (!runPendingCallback())) {
      return false;
    }

    if (queuedPgns.isEmpty()) {
      return false;
    }

    Iterator pgnit = queuedPgns.iterator();
    // Masked to 24 bits and written in hex; five digits mean the last is a count, e.g. 0xFEEE1
    // gives PGN 0xFEEE and count 1, while shorter values use count 1.
    String pgnSpec = Integer.toString(currentPgn = ((Integer)pgnit.next()).intValue() & 0xFFFFFF, 16);
    int count;
    if (pgnSpec.length() == 5) {
      currentPgn = Integer.parseInt(pgnSpec.substring(0, 4), 16);
      count = pgnSpec.charAt(4) - '0';
    } else {
      count = 1;
    }
    // Removed before sending so the entry is not requested again.
    pgnit.remove();

    if (timeoutMs > 0L) {
      // After timeoutMs the task sends a bare carriage return to interrupt the monitor, then
      // zeroes timeoutMs so later requests use the plain form.
      connection.send(String.format("ATMP%04X%01X\r", new Object[] { Integer.valueOf(currentPgn), Integer.valueOf(count) }));

      timer.schedule(new TimerTask()
      {
        @Override
        public void run() {
          if ((timeoutMs > 0L) && (connection.isOpen()))
            connection.send("\r");
          timeoutMs = 0L;
        }
      }
      , timeoutMs);

    } else {
      // E.g. PGN 0xFEEE with count 1 gives '00FEEE1'.
      connection.send(String.format("00%04X%01X\r", new Object[] { Integer.valueOf(currentPgn), Integer.valueOf(count) }));
    }

    return true;
  }

  /**
   * PGN 60671 announces a transfer and 60415 carries numbered data frames; items come back only
   * when the last frame arrives, otherwise null.
   */
  private final ParsedItem[] assembleMultiFrame(DeviceConnection connection, byte priority, int pgn, byte from, byte[] buf)
  {
    pgn &= 65535;
    int i;
    switch (pgn) {
    case 60415:
      if (multiFrameBuffer == null)
        return null;
      // Byte 0 is the sequence number and the other seven are payload, so the buffer grows by 7
      // per frame, padding included.
      multiFrameBuffer.write(buf, 1, buf.length - 1);
      // Complete when the sequence number equals the announced frame count.
      if (buf[0] == expectedFrames)
      {
        byte[] buffer = multiFrameBuffer.toByteArray();
        LinkedList results = new LinkedList();

        if ((65227 == currentPgn) || (65226 == currentPgn))
        {
          // The first two payload bytes are decoded alone in a frame padded with 0xFF; their items
          // lead every record.
          ParsedItem[] items = SpnTable.decodeFrame(this, priority, from, currentPgn, new byte[] { buffer[0], buffer[1], -1, -1, -1, -1, -1, -1 });

          // Each following 4-byte block is decoded on its own and paired with the leading items
          for (i = 0; i < (multiFrameBuffer.size() - 2) / 4; i++) {
            byte[] data = new byte[8];
            Arrays.fill(data, (byte)-1);
            // Block i starts at byte 2 + 4i and goes into data bytes 2 to 5, e.g. 14 buffered
            // bytes give (14 - 2) / 4 = 3 blocks at offsets 2, 6 and 10.
            int j = i * 4 + 2;
            data[2] = buffer[(j + 0)];
            data[3] = buffer[(j + 1)];
            data[4] = buffer[(j + 2)];
            data[5] = buffer[(j + 3)];
            ParsedItem[] subitems = SpnTable.decodeFrame(this, priority, from, currentPgn, data);
            // Blocks that decode to no items add no record.
            if (subitems.length != 0)
            {
              ParsedItem[] merged = new ParsedItem[items.length + subitems.length];
              int k = 0;
              for (ParsedItem item : items) {
                merged[(k++)] = item;
              }
              for (ParsedItem item : subitems) {
                merged[(k++)] = item;
              }
              results.add(merged);
            }
          }
          Object[] data = new Object[results.size()];
          long id = SpnTable.itemId(currentPgn, priority, from, 0);
          SignalGroup group = SpnTable.getGroup(currentPgn);
          ParsedItem groupItem = new ParsedItem(this, id, results.toArray(data), group.group, group.name, null, "group");

          return new ParsedItem[] { groupItem };
        }

        // Other PGNs wait for the announced byte count; the text is then cut to that length,
        // dropping trailing padding.
        if (multiFrameBuffer.size() < expectedLength) return null;
        ArrayList manufacturerSpns = new ArrayList();
        // Limit -1 keeps empty fields, e.g. 'A*B*' gives 'A', 'B' and ''.
        for (String spn : new String(multiFrameBuffer.toByteArray(), 0, expectedLength).split("\\*", -1)) {
          manufacturerSpns.add(spn);
        }
        // Later data frames are ignored until the next announcement.
        multiFrameBuffer = null;

        Integer[] supportedSignals = multiPacketSpns.get(Integer.valueOf(currentPgn));
        if (supportedSignals != null) {
          ParsedItem[] items = new ParsedItem[supportedSignals.length];
          // Field j becomes the j-th listed SPN's value; fewer fields than SPNs throws, and
          // handleResponse reports it.
          for (int j = 0; j < supportedSignals.length; j++) {
            Signal signal = SpnTable.getSignal(currentPgn, supportedSignals[j].intValue());
            items[j] = new ParsedItem(this, SpnTable.itemId(currentPgn, priority, from, signal.id), manufacturerSpns.get(j), signal.group.group, signal.name, signal.description, signal.unit);
          }

          return items; }
        return null;
      }
      return null;

    case 60671:
      multiFrameBuffer = new ByteArrayOutputStream();
      // An announcement always starts a fresh buffer; only control byte 32 with byte 4 equal to
      // 255 sets size and target PGN.
      if (((buf[0] & 0xFF) == 32) && ((buf[4] & 0xFF) == 255)) {
        // Little-endian, e.g. bytes 1-2 = 0E 00 give length 14, and bytes 5-6 = EE FE give PGN
        // 0xFEEE.
        expectedLength = ((buf[2] << 8 | buf[1] & 0xFF) & 0xFFFF);
        expectedFrames = (buf[3] & 0xFF);
        this.currentPgn = ((buf[6] << 8 | buf[5] & 0xFF) & 0xFFFF);
      }
      return null;
    }
    return null;
  }

  /**
   * Flags are cleared before the callback runs so it can queue a new batch; the timer is replaced
   * because a cancelled java.util.Timer cannot schedule more tasks.
   */
  private final boolean runPendingCallback()
  {
    Runnable cb = pendingCallback;
    if (cb == null) {
      return false;
    }

    pendingCallback = null;
    requestPending = false;

    timeoutMs = 0L;
    timer.cancel();
    timer = new Timer(true);

    cb.run();
    return true;
  }

  /**
   * Any exception is caught and turned into an item with id 9999 holding the unfiltered reply, so
   * one bad line does not stop processing.
   */
  @Override
  public ParsedItem[] handleResponse(DeviceConnection connection, String response)
  {
    try {
      return doHandleResponse(connection, response);
    } catch (Exception e) {
      e.printStackTrace();
      ParsedItem[] items = { new ParsedItem(this, 9999L, response, "Unknown group", "Unknown name", "Unknown description", null) };
      notifyMessage(items[0]);
      return items;
    }
  }

  public Integer getRequestedPgn()
  {
    return requestedPgn;
  }

  public final boolean isAutoProtocol() {
    return autoProtocol;
  }

  public J1939ProtocolParser(boolean autoProtocol) {
    this.autoProtocol = autoProtocol;
  }

  /**
   * Refused, queueing nothing, while a batch is pending. A value may be a PGN times 16 plus a
   * count digit, e.g. 0xFEEE1.
   */
  public boolean queuePgnRequests(Runnable callback, int... pgns) {
    if (requestPending) {
      return false;
    }
    for (int pgn : pgns) {
      queuedPgns.add(Integer.valueOf(pgn));
    }
    pendingCallback = callback;
    requestPending = true;
    return true;
  }

  /**
   * Takes effect at the next idle prompt with no queued work.
   */
  public void setRequestedPgn(Integer requestedPgn) {
    this.requestedPgn = requestedPgn;
  }

  static
  {
    multiPacketSpns.put(Integer.valueOf(65260), new Integer[] { Integer.valueOf(237) });
    multiPacketSpns.put(Integer.valueOf(65131), new Integer[] { Integer.valueOf(1625), Integer.valueOf(1626) });
  }
}
