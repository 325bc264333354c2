/*
 * Stand-in for the Clicko ("VIACONT/CLICKO") Bluetooth vehicle adapter, a device that can't be had
 * here. It talks over the two streams of the app's RFCOMM socket as the adapter does: its banner,
 * the AT handshake of at.device.AtDeviceSession (the licence query is answered OFF: this adapter
 * is not licensed), then the ELM-style commands of the J1939 and OBD-II interpreters
 * (j1939.J1939ProtocolParser, bg.clicko.vehicle.j1979.J1979ProtocolParser), answered from a table
 * of values set with pgn(...) and pid(...); J1708 messages set with j1708(...) are forwarded once
 * the interpreter starts, as the adapter forwards that bus.
 */
package standin.vehicle;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

public class VehicleAdapter implements Runnable {
    private final String pin;
    /** J1939: PGN to its 8 data bytes in hex. */
    private final Map<Integer, String> pgns = new TreeMap<>();
    /** OBD-II: (mode << 8) | PID to its data bytes in hex. */
    private final Map<Integer, String> pids = new TreeMap<>();
    /** J1708: messages in hex, MID first, without the checksum. */
    private final List<String> j1708 = new ArrayList<>();
    /** Every command received, in order. */
    public final List<String> received = Collections.synchronizedList(new ArrayList<>());

    private InputStream in;
    private OutputStream out;
    private long started;
    private boolean echo = true;
    private boolean j1939 = true;

    public VehicleAdapter(String pin) {
        this.pin = pin;
    }

    public VehicleAdapter pgn(int pgn, String data) {
        pgns.put(pgn, data);
        return this;
    }

    public VehicleAdapter pid(int modePid, String data) {
        pids.put(modePid, data);
        return this;
    }

    public VehicleAdapter j1708(String message) {
        j1708.add(message);
        return this;
    }

    /** Starts talking on the socket's streams: in carries what the app sends, out what it reads. */
    public void attach(InputStream in, OutputStream out) {
        this.in = in;
        this.out = out;
        new Thread(this, "vehicle adapter").start();
    }

    @Override
    public void run() {
        started = System.currentTimeMillis();
        try {
            write("VIACONT/CLICKO CL01 2.1\r\n");
            StringBuilder command = new StringBuilder();
            for (int c; (c = in.read()) >= 0; ) {
                if (c == '\r') {
                    received.add(command.toString());
                    write(answer(command.toString()));
                    command.setLength(0);
                } else if (c != '\n') {
                    command.append((char) c);
                }
            }
        } catch (IOException e) {
            // the app closed the socket
        }
    }

    private void write(String text) throws IOException {
        out.write(text.getBytes(StandardCharsets.US_ASCII));
        out.flush();
    }

    /** The reply to one command: AT+ replies are lines, interpreter replies end with the prompt. */
    public String answer(String command) {
        if (command.startsWith("AT+")) {
            return handshake(command.substring(3)) + "\r\n";
        }
        String reply = interpreter(command.replace(" ", ""));
        return (reply.isEmpty() ? "" : reply + "\r\n") + ">";
    }

    private String handshake(String command) {
        if (command.equals("ECHO=OFF") || command.startsWith("ENCRYPT=") || command.startsWith("PIN")) {
            return "OK";
        } else if (command.startsWith("AUTH=")) {
            return command.substring(5).equals(pin) ? "OK" : "?";
        } else if (command.equals("LICENSE=?")) {
            return "OFF";
        } else if (command.equals("UPTIME=?")) {
            return String.valueOf((System.currentTimeMillis() - started) / 1000);
        } else if (command.equals("TEMP=?")) {
            return "38";
        } else if (command.equals("GO")) {
            StringBuilder reply = new StringBuilder("ELM327 v2.1");
            for (String message : j1708) {
                reply.append("\r\n").append(message).append(String.format("%02X", -sum(message) & 0xFF));
            }
            return reply + "\r\n>";
        }
        return "?";
    }

    private String interpreter(String command) {
        String reply;
        if (command.equals("ATZ")) {
            echo = true;
            return "\r\nELM327 v2.1";
        } else if (command.equals("ATE0")) {
            reply = echo ? "ATE0\r\nOK" : "OK";
            echo = false;
            return reply;
        } else if (command.equals("ATSPA") || command.equals("ATSP0")) {
            j1939 = command.equals("ATSPA");
            return "OK";
        } else if (command.startsWith("ATCSM") || command.equals("ATH1") || command.equals("ATS0")) {
            return "OK";
        } else if (command.equals("ATRV")) {
            return "12.6V";
        } else if (command.equals("ATDP")) {
            return j1939 ? "SAE J1939 (CAN 29/250)" : "ISO 15765-4 (CAN 11/500)";
        } else if (command.isEmpty()) {
            return "";
        } else if (command.equals("ATMA")) {
            StringBuilder frames = new StringBuilder();
            for (Integer pgn : pgns.keySet()) {
                frames.append(frames.length() == 0 ? "" : "\r\n").append(frame(pgn));
            }
            return frames.toString();
        } else if (j1939 && (command.startsWith("ATMP") || command.startsWith("00"))) {
            int pgn = Integer.parseInt(command.substring(command.startsWith("00") ? 2 : 4).substring(0, 4), 16);
            return pgns.containsKey(pgn) ? frame(pgn) : "NO DATA";
        } else if (!j1939 && command.matches("[0-9A-F]{4}[1-9]?")) {
            int modePid = Integer.parseInt(command.substring(0, 4), 16);
            String data = pids.get(modePid);
            return data == null ? "NO DATA"
                    : String.format("7E8%02X%02X%02X", 2 + data.length() / 2, (modePid >> 8) + 0x40, modePid & 0xFF) + data;
        }
        return "?";
    }

    /** A J1939 frame as the adapter prints it with headers on and spaces off. */
    private String frame(int pgn) {
        return String.format("18%04X00", pgn) + pgns.get(pgn);
    }

    private static int sum(String hex) {
        int sum = 0;
        for (int i = 0; i + 1 < hex.length(); i += 2) {
            sum += Integer.parseInt(hex.substring(i, i + 2), 16);
        }
        return sum;
    }
}
