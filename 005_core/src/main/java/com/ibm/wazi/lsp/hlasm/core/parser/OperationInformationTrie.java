/*
 * Keeps one process-wide PatriciaTrie of operation entries keyed by mnemonic. It is loaded from
 * three JSON sources in order: macros, instructions, then BMS macros. A later source replaces an
 * earlier entry with the same mnemonic. Names added at runtime are recorded in userAdded, and
 * bulkRemove drops those missing from a given set and reloads any source entries they had
 * replaced. regenerate rebuilds the trie from the sources. Public methods are synchronized on the
 * class, and mutators also take the write side of both locks.
 */
package com.ibm.wazi.lsp.hlasm.core.parser;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.ibm.wazi.lsp.common.core.LanguageServerPlugin;
import com.ibm.wazi.lsp.common.core.ResourceReader;
import com.ibm.wazi.lsp.hlasm.core.lsp.HLASMSettings;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.SortedMap;
import java.util.concurrent.locks.ReadWriteLock;
import java.util.concurrent.locks.ReentrantReadWriteLock;
import java.util.stream.Collectors;

import org.apache.commons.collections4.trie.PatriciaTrie;

public class OperationInformationTrie {

	private enum OperationFetchStrategy {
		OPERATION, MACRO,BMS
	}

	private static ReadWriteLock trieLock = new ReentrantReadWriteLock();
	private static ReadWriteLock setLock = new ReentrantReadWriteLock();

	/**
	 * Built at class load by reading all three sources; volatile so the trie swapped in by
	 * regenerate is seen by other threads.
	 */
	private static volatile PatriciaTrie<OperationInformation> operationTrie = getOperationTrie();
	private static volatile Set<String> userAdded = new HashSet<>();
	/**
	 * Recorded from settings on every build, so it matches the sources last loaded.
	 */
	private static String macroVersion;

	/**
	 * prefixMap returns a view backed by the trie, and the key is matched case-sensitively, unlike
	 * contains and get.
	 */
	public synchronized static SortedMap<String, OperationInformation> getSortedMap(String key) {

		OperationInformationTrie.trieLock.writeLock().lock();
		SortedMap<String, OperationInformation> map = operationTrie.prefixMap(key);
		OperationInformationTrie.trieLock.writeLock().unlock();

		return map;
	}

	/**
	 * Load order sets precedence: trie.put replaces, so for a shared mnemonic an instruction
	 * overrides a macro and a BMS macro overrides both. A failing source contributes an empty
	 * list.
	 */
	private static synchronized PatriciaTrie<OperationInformation> getOperationTrie() {

		OperationInformationTrie.macroVersion = HLASMSettings.getMacrosZosVersion();
		OperationInformationTrie.trieLock.writeLock().lock();

		PatriciaTrie<OperationInformation> trie = new PatriciaTrie<>();

		List<OperationInformation> macroList = OperationInformationTrie.fetch(OperationFetchStrategy.MACRO);
		macroList.forEach((macro) -> {
			trie.put(macro.getMnemonic(), macro);
		});

		List<OperationInformation> operationList = OperationInformationTrie.fetch(OperationFetchStrategy.OPERATION);
		operationList.forEach((operation) -> {
			trie.put(operation.getMnemonic(), operation);
		});

		List<OperationInformation> bmsMacroList = OperationInformationTrie.fetch(OperationFetchStrategy.BMS);
		bmsMacroList.forEach((bmsMacro) -> {
			trie.put(bmsMacro.getMnemonic(), bmsMacro);
		});

		OperationInformationTrie.trieLock.writeLock().unlock();
		return trie;
	}

	/**
	 * Copies the prefix view into a new list so callers do not hold a view onto the live trie.
	 */
	public synchronized static List<OperationInformation> getMostSimilar(String key) {

		if (key == null) {
			return new ArrayList<OperationInformation>();
		}

		OperationInformationTrie.trieLock.writeLock().lock();

		List<OperationInformation> operations = getSortedMap(key).values().stream().collect(Collectors.toList());

		OperationInformationTrie.trieLock.writeLock().unlock();

		return operations;

	}

	/**
	 * operations is the set of runtime names to keep. Example: userAdded {A,B} and operations {B}
	 * remove A from the set and the trie; if any source defines A, its entry is put back, with the
	 * last source in load order winning. All three sources are re-read from disk.
	 */
	public synchronized static void bulkRemove(Set<String> operations) {
		OperationInformationTrie.trieLock.writeLock().lock();
		OperationInformationTrie.setLock.writeLock().lock();

		List<String> removeList = new ArrayList<>();
		OperationInformationTrie.userAdded.removeIf((item) -> {
			if (!operations.contains(item)) {
				removeList.add(item);
				return true;
			}
			return false;
		});

		for (String operation : removeList) {
			OperationInformationTrie.operationTrie.remove(operation);
		}
		if (!removeList.isEmpty()) {
			OperationFetchStrategy[] loadOrder = { OperationFetchStrategy.MACRO, OperationFetchStrategy.OPERATION,
					OperationFetchStrategy.BMS };
			for (OperationFetchStrategy strategy : loadOrder) {
				for (OperationInformation info : OperationInformationTrie.fetch(strategy)) {
					if (removeList.contains(info.getMnemonic())) {
						OperationInformationTrie.operationTrie.put(info.getMnemonic(), info);
					}
				}
			}
		}

		OperationInformationTrie.trieLock.writeLock().unlock();
		OperationInformationTrie.setLock.writeLock().unlock();

	}

	public synchronized static boolean contains(String operation) {
		/*
		 * If key is null return false
		 */
		if (operation != null) {
			// The key is uppercased, while add stores names as given, so only uppercase runtime
			// names are found here.
			return operationTrie.containsKey(operation.toUpperCase());
		} else {
			return false;
		}
	}

	public synchronized static OperationInformation get(String operation) {
		return operationTrie.get(operation.toUpperCase());
	}

	public synchronized static String getMacroVersion() {
		return OperationInformationTrie.macroVersion;
	}

	/**
	 * Replaces any existing entry of that name with a bare entry that has only a mnemonic.
	 */
	public synchronized static void add(String operation) {
		OperationInformationTrie.trieLock.writeLock().lock();
		OperationInformationTrie.setLock.writeLock().lock();

		OperationInformationTrie.userAdded.add(operation);
		operationTrie.put(operation, new OperationInformation(operation));

		OperationInformationTrie.trieLock.writeLock().unlock();
		OperationInformationTrie.setLock.writeLock().unlock();
	}

	public synchronized static void add(OperationInformation operation) {
		OperationInformationTrie.trieLock.writeLock().lock();
		OperationInformationTrie.setLock.writeLock().lock();

		OperationInformationTrie.userAdded.add(operation.getMnemonic());
		operationTrie.put(operation.getMnemonic(), operation);

		OperationInformationTrie.trieLock.writeLock().unlock();
		OperationInformationTrie.setLock.writeLock().unlock();
	}

	/**
	 * Each top-level member of the source object is one entry; the member name is ignored and the
	 * key comes from the entry's own Mnemonic. An entry whose factory failed is added as null, and
	 * any other exception gives an empty list.
	 */
	public synchronized static List<OperationInformation> fetch(OperationFetchStrategy strategy) {
		try {
			JsonObject jsonObject = getJSONObjectFromString(strategy);
			if (jsonObject == null)
				return new ArrayList<>();
			Set<Map.Entry<String, JsonElement>> entries = jsonObject.entrySet();
			List<OperationInformation> operations = new ArrayList<>();

			for (Map.Entry<String, JsonElement> entry : entries) {
				JsonObject jObj = jsonObject.get(entry.getKey()).getAsJsonObject();

				OperationInformation operation = null;
				if(strategy.equals(OperationFetchStrategy.MACRO)) {
					operation = OperationInformation.createFromMacro(jObj);
				}else if (strategy.equals(OperationFetchStrategy.BMS)) {
					
					operation = OperationInformation.createFromBms(jObj);
					
				}else {
					operation = OperationInformation.create(jObj);
				}
				operations.add(operation);
			}
			return operations;
		} catch (Exception e) {
			LanguageServerPlugin.logException(e.getMessage(), e);
			return new ArrayList<>();
		}
	}

	/**
	 * Anything other than MACRO or BMS reads the instructions path.
	 */
	private static JsonObject getJSONObjectFromString(OperationFetchStrategy strategy) {

		if (strategy.equals(OperationFetchStrategy.MACRO)) {
			return getResourceMember(HLASMSettings.getMacrosPath());
		} else if(strategy.equals(OperationFetchStrategy.BMS)) {
			return getResourceMember(HLASMSettings.getBmsMacrosPath());
		} else {
			return getResourceMember(HLASMSettings.getInstructionsPath());
		}
	}

	/*
	 * Reads the JSON from the resources path, falling back to reading it as a file.
	 */
	private static JsonObject getResourceMember(String resource) {

		Object o = ResourceReader.resourceToJSON(resource);
		if(o == null) {
			String read = FileReader.readFile(resource);
			o = JsonParser.parseString(read);
		}
		// getAsJsonObject throws if the top-level JSON is not an object; fetch catches this and
		// returns an empty list.
		return o == null ? null : ((JsonElement) o).getAsJsonObject();
	}
	
	/*
	 * Rebuilds the trie from the configured macro, instruction and BMS sources.
	 */
	public static void regenerate() {
	  // Replaces the reference without taking either lock. userAdded is left unchanged, so runtime
	  // names stay in that set although the new trie holds only source entries.
	  operationTrie = OperationInformationTrie.getOperationTrie();
	}

}
