/*
 * Builds anonymous stubs of the analysis model (data items, a file entry and a file description)
 * and feeds them to DataItemInfoProvider. It parses the JSON text with Gson and checks the order
 * of the top-level entries, then the contents of their properties objects.
 */
package com.ibm.wazi.lsp.cobol.core.feature.dataitem;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.ibm.systemz.cobol.editor.core.parser.Ast.DataDescriptionEntry1;
import com.ibm.systemz.cobol.editor.core.parser.Ast.IDataDescriptionEntry;
import com.ibm.ztest.cobol.analysis.core.model.DataItem;
import com.ibm.ztest.cobol.analysis.core.model.FileDescriptionItem;
import com.ibm.ztest.cobol.analysis.core.model.FileEntryItem;

import java.util.List;

import org.junit.jupiter.api.Test;

/**
 * The JSON of the data item info command, shaped from the items the analysis found.
 */
class DataItemInfoProviderTest {

	/** 01 WS-REC (with 05 WS-A), 01 WS-ALT REDEFINES WS-REC; a file entry and its FD with WS-REC as layout. */
	@Test
	void fileEntriesThenFileDescriptionsThenNestedDataItemsWithOnlySetFlags() {
		// One node instance is shared by the WS-REC item and the first file layout. The second
		// layout is a fresh node that belongs to no item, and the test expects it to be left out.
		IDataDescriptionEntry recNode = new DataDescriptionEntry1();
		DataItem child = item("di-2", "WS-A", 5, null, List.of(), null, "ABC");
		// WS-REC has an empty value and level 1, so its valueString is expected to be absent and
		// blankWhenZero true.
		DataItem rec = item("di-1", "WS-REC", 1, recNode, List.of(child), null, "");
		// WS-ALT points at rec as the item it redefines and has a null value.
		DataItem alt = item("di-3", "WS-ALT", 1, new DataDescriptionEntry1(), List.of(), rec, null);
		// Only the id, the assign-to list and the organization are given; the test expects no
		// fileStatus property.
		FileEntryItem entry = new FileEntryItem() {
			@Override
			public String getUniqueId() {
				return "fe-1";
			}

			@Override
			public List<String> getAssignTo() {
				return List.of("INFILE");
			}

			@Override
			public String getOrganization() {
				return "SEQUENTIAL";
			}
		};
		FileDescriptionItem fd = new FileDescriptionItem() {
			@Override
			public String getUniqueId() {
				return "fd-1";
			}

			@Override
			public String getFileName() {
				return "IN-FILE";
			}

			@Override
			public List<IDataDescriptionEntry> getFileLayouts() {
				return List.of(recNode, new DataDescriptionEntry1());
			}
		};

		// Only the top-level items are passed in; WS-A is reached through rec's children.
		JsonArray json = JsonParser.parseString(
				new DataItemInfoProvider(List.of(rec, alt), List.of(entry), List.of(fd)).getDataItemAsJson())
				.getAsJsonArray();

		// Four entries: the file entry, the file description, then the two top-level items. WS-A
		// does not appear at this level.
		assertEquals(List.of("FILE_ENTRY", "FILE_DESCRIPTION", "DATA_ITEM", "DATA_ITEM"),
				json.asList().stream().map(e -> props(e.getAsJsonObject()).get("type").getAsString()).toList());
		JsonObject entryProps = props(json.get(0).getAsJsonObject());
		assertEquals("[\"INFILE\"]", entryProps.get("assignTo").toString());
		assertEquals("SEQUENTIAL", entryProps.get("organization").getAsString());
		assertFalse(entryProps.has("fileStatus"));
		// only the layout that is a top-level item is listed, by its id
		assertEquals("[\"di-1\"]", props(json.get(1).getAsJsonObject()).get("fileLayouts").toString());

		JsonObject recJson = json.get(2).getAsJsonObject();
		JsonObject recProps = props(recJson);
		assertEquals("WS-REC", recProps.get("caseSensitiveDataName").getAsString());
		assertEquals(1, recProps.get("levelNum").getAsInt());
		assertTrue(recProps.get("blankWhenZero").getAsBoolean());
		// false flags and empty strings are left out; redefines and dependingOn are always there
		assertFalse(recProps.has("isJustified"));
		assertFalse(recProps.has("valueString"));
		assertFalse(recProps.has("hasRedefines"));
		assertEquals("", recProps.get("redefines").getAsString());
		assertEquals("", recProps.get("dependingOn").getAsString());
		JsonArray children = recJson.getAsJsonArray("children");
		assertEquals(1, children.size());
		assertEquals("ABC", props(children.get(0).getAsJsonObject()).get("valueString").getAsString());

		// The redefining item carries both the redefined item's name and its unique id.
		JsonObject altProps = props(json.get(3).getAsJsonObject());
		assertTrue(altProps.get("hasRedefines").getAsBoolean());
		assertEquals("WS-REC", altProps.get("redefinesName").getAsString());
		assertEquals("di-1", altProps.get("redefines").getAsString());
	}

	private static JsonObject props(JsonObject element) {
		return element.getAsJsonObject("properties");
	}

	/**
	 * The node is an untyped Object, so null stands for an item without a parse node.
	 */
	private static DataItem item(String id, String name, int level, Object node, List<DataItem> children,
			DataItem redefines, String value) {
		return new DataItem() {
			@Override
			public String getUniqueId() {
				return id;
			}

			@Override
			public String getName() {
				return name;
			}

			@Override
			public int getLevelNumber() {
				return level;
			}

			@Override
			public Object getNode() {
				return node;
			}

			@Override
			public List<DataItem> getChildren() {
				return children;
			}

			@Override
			public DataItem getRedefines() {
				return redefines;
			}

			@Override
			public String getValueString() {
				return value;
			}

			@Override
			public boolean isBlankWhenZero() {
				// Blank-when-zero is set exactly for level 1, so WS-REC and WS-ALT have it and
				// WS-A does not.
				return level == 1;
			}
		};
	}
}
