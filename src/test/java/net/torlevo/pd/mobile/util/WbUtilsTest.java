/*
 * Round-trips a date in yyyy-MM-dd HH:mm:ss form and a TsMessage through WbUtils JSON. It expects
 * null, not an exception, for malformed input, and checks that getMD returns an uppercase hex
 * digest.
 */
package net.torlevo.pd.mobile.util;

import static org.junit.Assert.*;

import java.util.Date;

import net.torlevo.pd.mobile.entity.TsMessage;

import org.junit.Test;

public class WbUtilsTest {
	@Test
	public void jsonAndDigests() {
		Date date = WbUtils.fromJson("\"2024-01-02 03:04:05\"", Date.class);
		assertEquals("\"2024-01-02 03:04:05\"", WbUtils.toJson(date));
		// Parsing, writing and parsing again must keep non-ASCII text intact.
		TsMessage msg = WbUtils.fromJson(WbUtils.toJson(WbUtils.fromJson("{\"title\":\"标题\"}", TsMessage.class)), TsMessage.class);
		assertEquals("标题", msg.getTitle());
		assertNull(WbUtils.fromJson("{not json", TsMessage.class));
		assertEquals("900150983CD24FB0D6963F7D28E17F72", WbUtils.getMD("abc", "MD5"));
	}
}
