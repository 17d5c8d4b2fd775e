package com.ibm.wazi.lsp.pli.core.feature.controlflow;

import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

/**
 * Generates and caches UUIDs for consistent node identification.
 */
public class UUIDGenerator {

  /**
   * Created on first use and never cleared. Each identifier keeps its UUID for the life of the
   * class, and the map grows with every distinct identifier.
   */
  static Map<String, UUID> uuidMap;

  private UUIDGenerator() {
    throw new IllegalStateException("UUIDGenerator should not be instantiated");
  }

  /**
   * Gets or creates a UUID for the given identifier.
   * 
   * @param identifier The string identifier
   * @return A UUID that will be consistent for the same identifier
   */
  public static UUID getUUID(String identifier) {
    if (uuidMap == null) {
      uuidMap = new HashMap<>();
    }

    // A random UUID is made on the first request for an identifier. Later requests return the
    // cached value.
    return uuidMap.computeIfAbsent(identifier, k -> UUID.randomUUID());
  }
}
