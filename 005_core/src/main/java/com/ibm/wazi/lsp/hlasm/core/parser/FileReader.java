package com.ibm.wazi.lsp.hlasm.core.parser;

import com.ibm.wazi.lsp.hlasm.core.lsp.HLASMSettings;

import java.io.File;
import java.nio.charset.Charset;
import java.nio.file.Files;

public class FileReader {
  
  /**
   * Returns null on any failure, such as a missing file or an I/O error. Decodes with the JVM
   * default charset, so the text depends on that setting.
   */
  public static String readFile(String path) {
    try {       
      File resources = new File(path);
      byte[] bArray = Files.readAllBytes(resources.toPath());
      return new String(bArray, Charset.defaultCharset());     
    } catch (Exception e) {
      return null;
    }    
  }

  /**
   * If testing environment, read the file at testPath.
   * If the HLASM language server is running on production environment, use productionPath.
   */
  public static String readFile(String testPath, String productionPath) {
    return readFile(HLASMSettings.isTest() ? testPath : productionPath);
  }
  
}
