package com.ibm.wazi.lsp.cobol.core;

import com.ibm.wazi.lsp.common.core.Utils;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.stream.Collectors;

public abstract class CobolUtils extends Utils {

  /**
   * These are compared with the upper-cased command, so "copy" and "Copy" also match.
   */
  private static final String[] COPY_COMMANDS = {"COPY", "++INCLUDE", "-INC", "INCLUDE"};

  private static final String[] LIBRARY_KEYWORDS = {
    "OF", 
    "IN"
  };

  /**
   * Strips all comments from a text.
   *
   * <p>Lines that are comment lines are dropped entirely, inline comments are cut off,
   * and the remaining lines are joined with a single space.
   *
   * <p>Handles the following comment formats:
   * <ul>
   *   <li>Standard COBOL column 7 (`*` and `/`)</li>
   *   <li>Inline comments starting with `*>`</li>
   * </ul>
   *
   * @param text The input text
   * @return A string with comments removed
   */
  public static String stripComments(String text) {
    List<String> editedTokenList = new ArrayList<>();
    text.lines().forEach(token -> {     
         //check if column 7 has * or / character
         if(token.length() > 6 && (token.charAt(6) == '*' || token.charAt(6) == '/')) {
             return;
         }
         
         //check if the line has *> characters, if present remove the comment portion
         if (token.contains("*>")) {
             // The line is cut at the first "*>". A line that starts with "*>" becomes empty but
             // is still joined.
             int commentColumn = token.indexOf("*>");
             token = token.substring(0, commentColumn);
         }
         editedTokenList.add(token);
     });
    
    // Joining with a space turns a multi-line statement into one line. For example, "COPY" and
    // "ABC." become "COPY ABC.".
    return editedTokenList.stream().collect(Collectors.joining(" "));
    
  }

  /** Format Copy book name by removing a trailing period and enclosing single quotes */
  public static String formatCopyBook(String copybook) {
    // The period is removed before the quotes. So "'ABC'." gives "ABC", while "'ABC.'" gives
    // "ABC.".
    if (copybook.endsWith("."))
      copybook = copybook.substring(0, copybook.length() - 1);
    if (copybook.startsWith("'") && copybook.endsWith("'"))
      copybook = copybook.substring(1, copybook.length() - 1);
    return copybook;
  }
  
  public static boolean isCopyCommand(String command, String copybook) {
      if(!Arrays.asList(COPY_COMMANDS).contains(command.toUpperCase())) {
          return false;
      }
      
      // A copybook that is only a period, or one character and a period such as "A.", is rejected.
      if ((copybook.endsWith(".") && copybook.length() <= 2))
          return false;
      
      return true;
  }
  
  public static boolean isLibraryKeyword(String keyword) {
      return Arrays.asList(LIBRARY_KEYWORDS).contains(keyword.toUpperCase());
  }
}
