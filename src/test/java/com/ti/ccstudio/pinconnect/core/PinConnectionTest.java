/*
 * Unit tests of PinConnection that need no workbench. They check that a pin and its file survive
 * encoding as one string joined by @@. They check that decoding gives null for a bad string. They
 * check that a pin counts as connected only while it has a file other than the not-connected text.
 */
package com.ti.ccstudio.pinconnect.core;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.ti.ccstudio.pinconnect.ui.PinConnectMessages;

import org.junit.Test;

public class PinConnectionTest {

	@Test
	public void encodedConnectionDecodesToTheSamePinAndFile() {
		String encoded = new PinConnection("INT0", "/data/int0.dat").encodeToString();
		assertEquals("INT0@@/data/int0.dat", encoded);

		PinConnection decoded = PinConnection.decodeFromString(encoded);
		assertEquals("INT0", decoded.getColumn(0));
		assertEquals("/data/int0.dat", decoded.getColumn(1));
		assertTrue(decoded.isConnected());
	}

	@Test
	public void decodingRejectsAnythingButTwoParts() {
		assertNull(PinConnection.decodeFromString(null));
		// The test expects a string with an empty pin name or an empty file to decode to null,
		// just as null does.
		assertNull(PinConnection.decodeFromString("INT0@@"));
		assertNull(PinConnection.decodeFromString("@@/data/int0.dat"));
	}

	@Test
	public void aPinIsConnectedOnlyToAFileOtherThanTheNotConnectedText() {
		PinConnection pin = new PinConnection("NMI");
		assertFalse(pin.isConnected());
		// An unconnected pin shows the not-connected text in its file column. A column past the
		// two it has shows an empty string.
		assertEquals(PinConnectMessages.not_connected, pin.getColumn(1));
		assertEquals("", pin.getColumn(2));

		pin.connect("/data/nmi.dat");
		assertTrue(pin.isConnected());
		pin.disconnect();
		assertFalse(pin.isConnected());
		// Even the upper-cased not-connected text counts as not connected, so the test expects the
		// check to ignore case.
		assertFalse(new PinConnection("NMI", PinConnectMessages.not_connected.toUpperCase()).isConnected());
		assertFalse(new PinConnection("NMI", null).isConnected());
	}
}
