package com.ibm.wazi.lsp.cobol.core.feature.dataflow;

import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

/** Utility class for generating consistent UUIDs based on input strings. */
public class UUIDGenerator {
  /**
   * Created lazily and never cleared; UUIDs are random, so a key keeps its UUID only within one
   * process.
   */
  static Map<String, UUID> uuidMap;

  private UUIDGenerator() {
    throw new IllegalStateException("UUIDGenerator should not be instantiated");
  }

  /**
   * Returns a UUID for the given input string. A random UUID is created on first use and cached,
   * so the same input always returns the same UUID.
   *
   * @param input The input string to get a UUID for
   * @return The UUID cached for the input
   */
  public static UUID getUUID(String input) {
    if (uuidMap == null) {
      uuidMap = new HashMap<>();
    }
    return uuidMap.computeIfAbsent(input, key -> UUID.randomUUID());
  }
}
