/*
 * Enumerates the kinds a COBOL word can be classified as, each carrying a fixed display string
 * that getValue returns, such as Paragraph or Index_name.
 */
package com.ibm.wazi.lsp.cobol.core.lsp;

public enum CobolWordKind {

  SECTION("Section"),
  PARAGRAPH("Paragraph"),
  DATA_DESCRIPTOR("Data_Descriptor"),
  FILE_DESCRIPTOR("File_Descriptor"),
  SORT_DESCRIPTOR("Sort_Descriptor"),
  SPECIAL_NAME("Special_Name"),
  INDEX_NAME("Index_name"),
  UNNAMED_DATA_DESCRIPTOR("Unnamed_Data_Descriptor"),
  IMPLICIT_DATA_DECLARATION("Implicit_Data_Declaration"),
  UNKNOWN("Unknown");

  private final String value;

  CobolWordKind(String value) {
    this.value = value;
  }

  public String getValue() {
    return value;
  }
}
