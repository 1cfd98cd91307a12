/*
 * Unit tests of PortConnection that need no workbench. They cover the round trip through its
 * @@-joined KEY=value encoding and the rejection of unknown keys and non-decimal numbers. They
 * also cover the column texts, where the address is in hex, the page is a name once one is set,
 * and the type is a name where one exists.
 */
package com.ti.ccstudio.portconnect.core;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class PortConnectionTest {

	@Test
	public void encodedConnectionDecodesToTheSameFields() {
		PortConnection port = new PortConnection(4096, 16, 1, "DATA", IPortConstants.WRITE, "/data/out.dat");
		PortConnection decoded = PortConnection.decodeFromString(port.encodeToString());
		for (int column = 0; column < 5; column++) {
			assertEquals(port.getColumn(column), decoded.getColumn(column));
		}
		// The page index is checked on its own, because column 2 shows the page name DATA rather
		// than the index.
		assertEquals(1, decoded.getPage());

		// Without a page name or file, both stay out of the encoding and decode as null.
		String encoded = new PortConnection(16, 2, 0, IPortConstants.READ, "").encodeToString();
		// The address is written in decimal here, so 16 stands for 0x10. The absent page name and
		// the empty file give no PAGE_NAME or FILE_NAME entries.
		assertEquals("PORT_ADDRESS=16@@LENGTH=2@@PAGE_INDEX=0@@TYPE=1", encoded);
		decoded = PortConnection.decodeFromString(encoded);
		assertNull(decoded.getPageName());
		assertNull(decoded.getFilename());
	}

	@Test
	public void decodingRejectsUnknownTokensAndBadNumbers() {
		assertNull(PortConnection.decodeFromString(null));
		// SIZE is no key of the encoding, so the whole string is rejected.
		assertNull(PortConnection.decodeFromString("PORT_ADDRESS=16@@SIZE=2"));
		// Numbers in the encoding must be decimal, so the 0x form fails.
		assertNull(PortConnection.decodeFromString("PORT_ADDRESS=0x10@@LENGTH=2"));
	}

	@Test
	public void columnsShowHexAddressPageAndTypeNames() {
		PortConnection port = new PortConnection(0x1f00, 4, 2, IPortConstants.READ, "/data/in.dat");
		assertEquals("0x1f00", port.getColumn(0));
		assertEquals("4", port.getColumn(1));
		assertEquals("2", port.getColumn(2));
		assertEquals("Read", port.getColumn(3));
		assertEquals("/data/in.dat", port.getColumn(4));
		// A column past the five shows an empty string.
		assertEquals("", port.getColumn(5));
		port.setPageName("IO");
		// Once a page name is set, it replaces the page index in column 2.
		assertEquals("IO", port.getColumn(2));

		int[] types = { IPortConstants.WRITE, IPortConstants.NOREWIND, IPortConstants.UPDATE, IPortConstants.EXTERN,
				IPortConstants.READ | IPortConstants.NOREWIND };
		// Each constant shows its name. The OR of READ and NOREWIND has no name, so it shows its
		// number, 5.
		String[] names = { "Write", "Read + No Rewind", "Update", "Extern", "5" };
		for (int i = 0; i < types.length; i++) {
			port.setType(types[i]);
			assertEquals(names[i], port.getColumn(3));
		}
	}

	@Test
	public void aPortIsConnectedWhileItHasAFileName() {
		// An empty file name still counts as connected. Only null means not connected.
		assertTrue(new PortConnection(16, 1, 0, IPortConstants.READ, "").isConnected());
		assertFalse(new PortConnection(16, 1, 0, IPortConstants.READ, null).isConnected());
	}
}
