package com.ti.debug.engine.simulated;

import com.ti.debug.engine.IDspTask;
import com.ti.debug.engine.IDspUser;
import com.ti.debug.engine.IDspValue;
import com.ti.debug.engine.IExpressionEvaluator;
import com.ti.debug.engine.ILValue;
import com.ti.debug.engine.IPinConnect;
import com.ti.debug.engine.IPortConnect;
import com.ti.debug.engine.IValue;
import com.ti.debug.engine.events.data.IExpressionEvaluationData;
import com.ti.debug.engine.events.types.IObjectEventListener;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Stand-in for the debug engine and the target behind it: a simulated target read from a
 * description file (target.txt in this bundle says how one is written). It holds the pins, the
 * memory pages, the live port connections and the symbols, and evaluates GEL_PinConnect,
 * GEL_PinDisconnect, GEL_PortConnect, GEL_PortDisconnect and address expressions against them.
 */
public class SimulatedTarget implements IDspTask, IDspUser, IPinConnect, IPortConnect, IExpressionEvaluator {

	/** The system property that names a description file of the user's own. */
	private static final String DESCRIPTION_PROPERTY = "pinport.target";

	private static final Pattern PIN_CONNECT = Pattern.compile("GEL_PinConnect\\(\"(.*)\",\"(.*)\"\\)");

	private static final Pattern PIN_DISCONNECT = Pattern.compile("GEL_PinDisconnect\\(\"(.*)\"\\)");

	private static final Pattern PORT_CONNECT = Pattern.compile("GEL_PortConnect\\((\\d+),(\\d+),(\\d+),(\\d+),\"(.*)\"\\)");

	private static final Pattern PORT_DISCONNECT = Pattern.compile("GEL_PortDisconnect\\((\\d+),(\\d+),(\\d+),(\\d+)\\)");

	/** A term of an address expression: its sign, then a number or a symbol. */
	private static final Pattern TERM = Pattern.compile("\\s*([+-]?)\\s*(0[xX]\\p{XDigit}+|\\d+|[A-Za-z_]\\w*)\\s*");

	/** A live port connection, as GEL_PortConnect names it. */
	private record Port(long address, int page, int length, int type, String file) {
	}

	/** The pins and the files they are fed from, null where not connected, in description order. */
	private final Map<String, String> fPins = new LinkedHashMap<String, String>();

	private final List<String> fPages = new ArrayList<String>();

	private final List<Port> fPorts = new ArrayList<Port>();

	private final Map<String, Long> fSymbols = new HashMap<String, Long>();

	/**
	 * @return the target of the file that the system property pinport.target names, else the one
	 *         of target.txt in this bundle
	 */
	public static SimulatedTarget load() throws IOException {
		String file = System.getProperty(DESCRIPTION_PROPERTY);
		try (InputStream in = file != null ? new FileInputStream(file) : SimulatedTarget.class.getResourceAsStream("/target.txt")) {
			return new SimulatedTarget(new BufferedReader(new InputStreamReader(in, StandardCharsets.UTF_8)));
		}
	}

	/**
	 * @param description
	 *            one entry a line: pin NAME [FILE], page [NAME], port ADDRESS PAGE LENGTH TYPE FILE
	 *            or symbol NAME VALUE; blank lines and lines that start with # are skipped
	 */
	public SimulatedTarget(BufferedReader description) throws IOException {
		for (String line; (line = description.readLine()) != null;) {
			String[] words = line.trim().split("\\s+", 2);
			if (words[0].isEmpty() || words[0].startsWith("#")) {
				continue;
			}
			String[] fields = words.length > 1 ? words[1].split("\\s+", words[0].equals("port") ? 5 : 2) : new String[0];
			switch (words[0]) {
			case "pin":
				fPins.put(fields[0], fields.length > 1 ? fields[1] : null);
				break;
			case "page":
				fPages.add(words.length > 1 ? words[1] : "");
				break;
			case "port":
				fPorts.add(new Port(number(fields[0]), Integer.parseInt(fields[1]), Integer.parseInt(fields[2]),
						Integer.parseInt(fields[3]), fields[4]));
				break;
			case "symbol":
				fSymbols.put(fields[0], number(fields[1]));
				break;
			default:
				throw new IOException("Unknown entry in the target's description: " + line);
			}
		}
	}

	public IPinConnect getPinConnect() {
		return this;
	}

	public IPortConnect getPortConnect() {
		return this;
	}

	public IDspUser createDspUser() {
		return this;
	}

	public IExpressionEvaluator getExpressionEvaluator() {
		return this;
	}

	public boolean isSupported() {
		return true;
	}

	public synchronized int numberOfMemoryPages() {
		return fPages.size();
	}

	public synchronized String nameOfMemoryPage(int page) {
		return fPages.get(page);
	}

	public IDspValue createDspValue(IDspValue.Type type, long value) {
		return new Value(value, null);
	}

	public synchronized int getNumPins() {
		return fPins.size();
	}

	public synchronized String getPinName(int index) {
		return new ArrayList<String>(fPins.keySet()).get(index);
	}

	public synchronized String getPinFileName(int index) {
		return new ArrayList<String>(fPins.values()).get(index);
	}

	public synchronized int getNumPortsConnected() {
		return fPorts.size();
	}

	public synchronized void getAddress(int index, IDspValue address) {
		((Value) address).fValue = fPorts.get(index).address();
	}

	public synchronized int getLength(int index) {
		return fPorts.get(index).length();
	}

	public synchronized int getPageNumber(int index) {
		return fPorts.get(index).page();
	}

	public synchronized int getAccessType(int index) {
		return fPorts.get(index).type();
	}

	public synchronized String getFileName(int index) {
		return fPorts.get(index).file();
	}

	public void requestEvaluation(String expression, IObjectEventListener<IExpressionEvaluationData> listener,
			boolean synchronous) {
		new Thread(() -> listener.onEvent(evaluate(expression)), "Simulated target").start();
	}

	/**
	 * Carries out a GEL connect or disconnect call on the target, or evaluates an address
	 * expression: decimal and 0x numbers and the target's symbols, joined by + and -.
	 */
	private synchronized Value evaluate(String expression) {
		try {
			Matcher m;
			if ((m = PIN_CONNECT.matcher(expression)).matches()) {
				if (!fPins.containsKey(m.group(1))) {
					return new Value(0, "Pin '" + m.group(1) + "' does not exist on this target");
				}
				if (!new File(m.group(2)).isFile()) {
					return new Value(0, "Cannot open file '" + m.group(2) + "'");
				}
				fPins.put(m.group(1), m.group(2));
			} else if ((m = PIN_DISCONNECT.matcher(expression)).matches()) {
				if (fPins.get(m.group(1)) == null) {
					return new Value(0, "Pin '" + m.group(1) + "' is not connected");
				}
				fPins.put(m.group(1), null);
			} else if ((m = PORT_CONNECT.matcher(expression)).matches()) {
				Port port = new Port(Long.parseLong(m.group(1)), Integer.parseInt(m.group(2)), Integer.parseInt(m.group(3)),
						Integer.parseInt(m.group(4)), m.group(5));
				if (port.page() >= fPages.size()) {
					return new Value(0, "Memory page " + port.page() + " does not exist on this target");
				}
				if (findPort(port.address(), port.page(), -1, -1) != null) {
					return new Value(0, "Port 0x" + Long.toHexString(port.address()) + " is already connected");
				}
				fPorts.add(port);
			} else if ((m = PORT_DISCONNECT.matcher(expression)).matches()) {
				Port port = findPort(Long.parseLong(m.group(1)), Integer.parseInt(m.group(2)), Integer.parseInt(m.group(3)),
						Integer.parseInt(m.group(4)));
				if (port == null) {
					return new Value(0, "Port 0x" + Long.toHexString(Long.parseLong(m.group(1))) + " is not connected");
				}
				fPorts.remove(port);
			} else {
				return new Value(address(expression), null);
			}
			return new Value(0, null);
		} catch (IllegalArgumentException e) {
			return new Value(0, "Cannot evaluate '" + expression + "': " + e.getMessage());
		}
	}

	/** A length or type of -1 matches any. */
	private Port findPort(long address, int page, int length, int type) {
		for (Port port : fPorts) {
			if (port.address() == address && port.page() == page && (length < 0 || port.length() == length)
					&& (type < 0 || port.type() == type)) {
				return port;
			}
		}
		return null;
	}

	private long address(String expression) {
		Matcher m = TERM.matcher(expression);
		long value = 0;
		int at = 0;
		do {
			// Every term but the first needs its sign.
			if (!m.region(at, expression.length()).lookingAt() || (at > 0 && m.group(1).isEmpty())) {
				throw new IllegalArgumentException("syntax error");
			}
			String operand = m.group(2);
			Long term = Character.isDigit(operand.charAt(0)) ? Long.valueOf(number(operand)) : fSymbols.get(operand);
			if (term == null) {
				throw new IllegalArgumentException("identifier not found: " + operand);
			}
			value = m.group(1).equals("-") ? value - term : value + term;
			at = m.end();
		} while (at < expression.length());
		return value;
	}

	private static long number(String text) {
		return text.startsWith("0x") || text.startsWith("0X") ? Long.parseLong(text.substring(2), 16) : Long.parseLong(text);
	}

	/** The result of an evaluation: an error message, or a value. */
	private static class Value implements IExpressionEvaluationData, ILValue, IValue, IDspValue {

		private long fValue;

		private final String fErrorMessage;

		Value(long value, String errorMessage) {
			fValue = value;
			fErrorMessage = errorMessage;
		}

		public String getErrorMessage() {
			return fErrorMessage;
		}

		public ILValue getLValue() {
			return fErrorMessage == null ? this : null;
		}

		public IValue getValue() {
			return this;
		}

		public IDspValue getDspValue() {
			return this;
		}

		public long toLong() {
			return fValue;
		}

		public String toStringCStyleHex() {
			return (fValue < 0 ? "-0x" : "0x") + Long.toHexString(Math.abs(fValue));
		}
	}
}
