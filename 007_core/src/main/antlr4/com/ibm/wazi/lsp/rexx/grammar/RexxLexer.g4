// REXX (TSO/E) lexer. Generated into com.ibm.wazi.lsp.rexx.grammar.
// Token COMMENT must have type 102 on the hidden channel: handlers/SemanticTokensHandler reads
// comments by that number. The tokens below only keep that numbering.
lexer grammar RexxLexer;

options { caseInsensitive = true; }

tokens { PAD_1, PAD_2, PAD_3, PAD_4, PAD_5, PAD_6, PAD_7 }

@lexer::members {
  /** true when the text after the current position (just past the opening slash-star) is [blanks]%INCLUDE */
  private boolean atInclude() {
    int i = 1;
    int c = _input.LA(i);
    while (c == ' ' || c == '\t') { c = _input.LA(++i); }
    String kw = "%INCLUDE";
    for (int k = 0; k < kw.length(); k++) {
      if (Character.toUpperCase(_input.LA(i + k)) != kw.charAt(k)) return false;
    }
    return true;
  }
}

// ---- keywords (55) ----
KWD_ADDRESS : 'ADDRESS' ;
KWD_ARG : 'ARG' ;
KWD_BY : 'BY' ;
KWD_CALL : 'CALL' ;
KWD_DIGITS : 'DIGITS' ;
KWD_DO : 'DO' ;
KWD_DROP : 'DROP' ;
KWD_ELSE : 'ELSE' ;
KWD_END : 'END' ;
KWD_ENGINEERING : 'ENGINEERING' ;
KWD_ERROR : 'ERROR' ;
KWD_EXIT : 'EXIT' ;
KWD_EXPOSE : 'EXPOSE' ;
KWD_EXTERNAL : 'EXTERNAL' ;
KWD_FAILURE : 'FAILURE' ;
KWD_FOR : 'FOR' ;
KWD_FOREVER : 'FOREVER' ;
KWD_FORM : 'FORM' ;
KWD_FUZZ : 'FUZZ' ;
KWD_HALT : 'HALT' ;
KWD_IF : 'IF' ;
KWD_INTERPRET : 'INTERPRET' ;
KWD_ITERATE : 'ITERATE' ;
KWD_LEAVE : 'LEAVE' ;
KWD_NAME : 'NAME' ;
KWD_NOP : 'NOP' ;
KWD_NOVALUE : 'NOVALUE' ;
KWD_NUMERIC : 'NUMERIC' ;
KWD_OFF : 'OFF' ;
KWD_ON : 'ON' ;
KWD_OPTIONS : 'OPTIONS' ;
KWD_OTHERWISE : 'OTHERWISE' ;
KWD_PARSE : 'PARSE' ;
KWD_PROCEDURE : 'PROCEDURE' ;
KWD_PULL : 'PULL' ;
KWD_PUSH : 'PUSH' ;
KWD_QUEUE : 'QUEUE' ;
KWD_RETURN : 'RETURN' ;
KWD_SAY : 'SAY' ;
KWD_SCIENTIFIC : 'SCIENTIFIC' ;
KWD_SELECT : 'SELECT' ;
KWD_SIGNAL : 'SIGNAL' ;
KWD_SOURCE : 'SOURCE' ;
KWD_SYNTAX : 'SYNTAX' ;
KWD_THEN : 'THEN' ;
KWD_TO : 'TO' ;
KWD_TRACE : 'TRACE' ;
KWD_UNTIL : 'UNTIL' ;
KWD_UPPER : 'UPPER' ;
KWD_VALUE : 'VALUE' ;
KWD_VAR : 'VAR' ;
KWD_VERSION : 'VERSION' ;
KWD_WHEN : 'WHEN' ;
KWD_WHILE : 'WHILE' ;
KWD_WITH : 'WITH' ;

SPECIAL_VAR : 'RC' | 'RESULT' | 'SIGL' ;

// ---- symbols / literals ----
STRING : ( '\'' ( ~['\r\n] | '\'\'' )* '\'' | '"' ( ~["\r\n] | '""' )* '"' ) ( 'X' | 'B' )? ;
STEM : SYM_START SYM_CHAR* '.' ;
COMPOUND_SYMBOL : SYM_START SYM_CHAR* '.' ( SYM_CHAR | '.' )+ ;
SIMPLE_SYMBOL : SYM_START SYM_CHAR* ;
CONSTANT_SYMBOL : [0-9] ( SYM_CHAR | '.' )* ( 'E' [+-] [0-9]+ )? | '.' ( SYM_CHAR | '.' )* ;

// ---- operators / punctuation ----
CONCAT : '||' ;
OR : '|' ;
XOR : '&&' ;
AND : '&' ;
SEQ : '==' ;
SNEQ : ( '\\' | '\u00AC' | '/' ) '==' ;
NEQ : ( '\\' | '\u00AC' | '/' ) '=' | '<>' | '><' ;
SGE : '>>=' | ( '\\' | '\u00AC' ) '<<' ;
SLE : '<<=' | ( '\\' | '\u00AC' ) '>>' ;
SGT : '>>' ;
SLT : '<<' ;
GE : '>=' | ( '\\' | '\u00AC' ) '<' ;
LE : '<=' | ( '\\' | '\u00AC' ) '>' ;
GT : '>' ;
LT : '<' ;
EQ : '=' ;
POW : '**' ;
IDIV : '%' ;
REM : '//' ;
STAR : '*' ;
SLASH : '/' ;
PLUS : '+' ;
MINUS : '-' ;
NOT : '\\' | '\u00AC' ;
LPAREN : '(' ;
RPAREN : ')' ;
COMMA : ',' ;
SEMICOLON : ';' ;
COLON : ':' ;
NEWLINE : '\r'? '\n' | '\r' ;

// ---- include directive inside a comment: /*%INCLUDE member*/ ----
STMT_INCLUDE_OPEN : '/*' [ \t]* '%INCLUDE' -> pushMode(INCLUDE_MODE) ;

CONTINUATION : ',' [ \t]* NEWLINE -> skip ;
WS : [ \t]+ -> channel(HIDDEN) ;

COMMENT : '/*' { !atInclude() }? ( NESTED_COMMENT | . )*? '*/' -> channel(HIDDEN) ;

fragment NESTED_COMMENT : '/*' ( NESTED_COMMENT | . )*? '*/' ;
fragment SYM_START : [A-Z@#$!?_\u00A2] ;
fragment SYM_CHAR : [A-Z0-9@#$!?_\u00A2] ;

mode INCLUDE_MODE;
STMT_INCLUDE_CLOSE : '*/' -> popMode ;
STMT_INCLUDE_MEMBER : ~[ \t\r\n*/]+ ;
INCLUDE_WS : [ \t]+ -> skip ;
