/*
 * Loads the LINK command entry and the COMMON_OPTIONS object from the hover data shipped as
 * resources. It checks the markdown the hover builders render from them, and that an unknown
 * command loads as null.
 */
package com.ibm.wazi.lsp.common.core;

import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.google.gson.JsonObject;

import org.junit.jupiter.api.Test;

class CICSHoverContentProviderTest {

	@Test
	void rendersCommandAndCommonOptionFromTheShippedData() {
		JsonObject link = CICSHoverContentProvider.loadResourceAsArray("LINK").get(0).getAsJsonObject();
		String command = CICSHoverContentProvider.buildCommandHoverContent(link).getValue();
		assertTrue(command.startsWith("**LINK**"), command);
		assertTrue(command.contains("**PROGRAM**: PROGRAM(name)"), command);
		assertTrue(command.contains("**PGMIDERR** (RESP 27)"), command);
		assertTrue(command.contains("- RESP2 1: The program is not defined."), command);

		JsonObject common = CICSHoverContentProvider.loadResourceAsObject("COMMON_OPTIONS");
		assertTrue(CICSHoverContentProvider.buildCommonOptionHoverContent(common.get("RESP")).getValue()
				.startsWith("**RESP(data-area)**"));
		// An unknown command gives null rather than an empty array.
		assertNull(CICSHoverContentProvider.loadResourceAsArray("NOSUCHCOMMAND"));
	}
}
