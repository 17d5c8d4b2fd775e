// REXX (TSO/E) parser. Generated into com.ibm.wazi.lsp.rexx.grammar with a visitor.
// The rule order keeps the rule indexes that parser/TerminalNodeUtility and
// visitor/ReferenceVisitor compare against:
//   5 label, 39 string, 85 variable, 86 simple_symbol, 87 constant_symbol, 88 compound_symbol,
//   89 stem, 106 function_name, 108 reserved_keywords
// The reserved_NN rules are never used; they only hold those indexes.
parser grammar RexxParser;

options { tokenVocab = RexxLexer; }

@parser::members {
  /** DO/IF/SELECT/PARSE sub-keywords end an expression instead of being read as a variable. */
  private boolean notSubKeyword() {
    int t = _input.LA(1);
    return t != KWD_TO && t != KWD_BY && t != KWD_FOR && t != KWD_WHILE && t != KWD_UNTIL
        && t != KWD_THEN && t != KWD_WITH;
  }
}

file : program_body subroutine* EOF ;                                 // 0 (entry: parser.file())
program_body : statement* ;                                           // 1
subroutine : subroutine_start statement* ;                            // 2
nested_subroutine : subroutine_start ;                                // 3 (label inside a DO/SELECT block)
subroutine_start : label COLON ;                                      // 4
label : simple_symbol | constant_symbol | reserved_keywords ;         // 5 (pinned)
statement : include_statement | instruction delim? | delim ;          // 6
block : ( statement | nested_subroutine )* ;                          // 7
delim : NEWLINE | SEMICOLON ;                                         // 8
include_statement : STMT_INCLUDE_OPEN STMT_INCLUDE_MEMBER? STMT_INCLUDE_CLOSE ; // 9
instruction : assignment | keyword_instruction | command_ ;           // 10
assignment : variable EQ expression? ;                                // 11
keyword_instruction                                                   // 12
  : address_ | arg_ | call_ | do_ | drop_ | exit_ | if_ | interpret_ | iterate_ | leave_ | nop_
  | numeric_ | options_ | parse_ | procedure_ | pull_ | push_ | queue_ | return_ | say_ | select_
  | signal_ | trace_ | upper_ ;
command_ : expression ;                                               // 13
address_ : KWD_ADDRESS ( valueexp | address_env expression? )? ;    // 14
arg_ : KWD_ARG parse_template? ;                                      // 15
call_ : KWD_CALL ( callon_spec | function_name call_parms ) ;         // 16
callon_spec : ( KWD_ON | KWD_OFF ) callable_condition ( KWD_NAME function_name )? ; // 17
callable_condition : KWD_ERROR | KWD_FAILURE | KWD_HALT ;             // 18
call_parms : expression_list ;                                        // 19
do_ : KWD_DO do_rep? do_cond? delim block KWD_END variable? ;         // 20
do_rep : assignment ( dot | dob | dof )* | KWD_FOREVER | expression ; // 21
dot : KWD_TO expression ;                                             // 22
dob : KWD_BY expression ;                                             // 23
dof : KWD_FOR expression ;                                            // 24
do_cond : KWD_WHILE expression | KWD_UNTIL expression ;               // 25
drop_ : KWD_DROP variable_list ;                                      // 26
exit_ : KWD_EXIT expression? ;                                        // 27
if_ : KWD_IF expression delim* then_ ( delim* else_ )? ;              // 28
then_ : KWD_THEN delim* instruction ;                                 // 29
else_ : KWD_ELSE delim* instruction ;                                 // 30
interpret_ : KWD_INTERPRET expression ;                               // 31
iterate_ : KWD_ITERATE variable? ;                                    // 32
leave_ : KWD_LEAVE variable? ;                                        // 33
nop_ : KWD_NOP ;                                                      // 34
numeric_ : KWD_NUMERIC ( numeric_digits | numeric_form | numeric_fuzz ) ; // 35
numeric_digits : KWD_DIGITS expression? ;                             // 36
numeric_form : KWD_FORM ( KWD_ENGINEERING | KWD_SCIENTIFIC | valueexp | expression )? ; // 37
numeric_fuzz : KWD_FUZZ expression? ;                                 // 38
string : STRING ;                                                     // 39 (pinned)
valueexp : KWD_VALUE expression ;                                     // 40
options_ : KWD_OPTIONS expression ;                                   // 41
parse_ : KWD_PARSE KWD_UPPER? ( parse_key | parse_value | parse_var ) parse_template? ; // 42
parse_key : KWD_ARG | KWD_EXTERNAL | KWD_NUMERIC | KWD_PULL | KWD_SOURCE | KWD_VERSION ; // 43
parse_value : KWD_VALUE expression? KWD_WITH ;                        // 44
parse_var : KWD_VAR variable ;                                        // 45
procedure_ : KWD_PROCEDURE ( KWD_EXPOSE variable_list )? ;            // 46
pull_ : KWD_PULL parse_template? ;                                    // 47
push_ : KWD_PUSH expression? ;                                        // 48
queue_ : KWD_QUEUE expression? ;                                      // 49
return_ : KWD_RETURN expression? ;                                    // 50
say_ : KWD_SAY expression? ;                                          // 51
select_ : KWD_SELECT delim+ ( when_ delim+ )+ otherwise_? KWD_END ;   // 52
when_ : KWD_WHEN expression delim* then_ ;                            // 53
otherwise_ : KWD_OTHERWISE delim* block ;                             // 54
signal_ : KWD_SIGNAL ( signal_spec | valueexp | function_name ) ;     // 55
signal_spec : ( KWD_ON | KWD_OFF ) condition ( KWD_NAME function_name )? ; // 56
condition : callable_condition | KWD_NOVALUE | KWD_SYNTAX ;           // 57
trace_ : KWD_TRACE ( valueexp | expression )? ;                       // 58
upper_ : KWD_UPPER variable_list ;                                    // 59
expression : or_expr ;                                                // 60
or_expr : and_expr ( or_op and_expr )* ;                              // 61
and_expr : comparison ( and_op comparison )* ;                        // 62
comparison : concatenation ( comparison_op concatenation )* ;         // 63
concatenation : additive ( concat_op additive | additive )* ;         // 64 (blank/abuttal concat)
additive : multiplicative ( additive_op multiplicative )* ;           // 65
multiplicative : power ( multiplicative_op power )* ;                 // 66
power : unary ( power_op unary )* ;                                   // 67
unary : prefix_op unary | term ;                                      // 68
term : function_ | LPAREN expression RPAREN | string | constant_symbol | { notSubKeyword() }? variable ; // 69
function_ : function_name function_parameters ;                       // 70
function_parameters : LPAREN expression_list RPAREN ;                 // 71
expression_list : expression? ( COMMA expression? )* ;                // 72
or_op : OR | XOR ;                                                    // 73
and_op : AND ;                                                        // 74
comparison_op : EQ | NEQ | GT | LT | GE | LE | SEQ | SNEQ | SGT | SLT | SGE | SLE ; // 75
concat_op : CONCAT ;                                                  // 76
additive_op : PLUS | MINUS ;                                          // 77
multiplicative_op : STAR | SLASH | IDIV | REM ;                       // 78
power_op : POW ;                                                      // 79
prefix_op : PLUS | MINUS | NOT ;                                      // 80
variable_list : ( variable | var_ref )+ ;                             // 81
var_ref : LPAREN variable RPAREN ;                                    // 82
parse_template : template_element+ ;                                  // 83
template_element                                                      // 84
  : variable | constant_symbol | string | var_ref
  | ( PLUS | MINUS | EQ ) ( constant_symbol | var_ref ) | COMMA ;
variable : simple_symbol | compound_symbol | stem | SPECIAL_VAR | reserved_keywords ; // 85 (pinned)
simple_symbol : SIMPLE_SYMBOL ;                                       // 86 (pinned)
constant_symbol : CONSTANT_SYMBOL ;                                   // 87 (pinned)
compound_symbol : COMPOUND_SYMBOL ;                                   // 88 (pinned)
stem : STEM ;                                                         // 89 (pinned)
address_env : simple_symbol | reserved_keywords ;                     // 90
// 91..105, 107: unused, they only hold the indexes of function_name and reserved_keywords
reserved_91 : EOF ; reserved_92 : EOF ; reserved_93 : EOF ; reserved_94 : EOF ; reserved_95 : EOF ;
reserved_96 : EOF ; reserved_97 : EOF ; reserved_98 : EOF ; reserved_99 : EOF ; reserved_100 : EOF ;
reserved_101 : EOF ; reserved_102 : EOF ; reserved_103 : EOF ; reserved_104 : EOF ; reserved_105 : EOF ;
function_name : simple_symbol | reserved_keywords | constant_symbol | STRING ; // 106 (pinned)
reserved_107 : EOF ;                                                  // 107
reserved_keywords                                                     // 108 (pinned)
  : KWD_ADDRESS | KWD_ARG | KWD_BY | KWD_CALL | KWD_DIGITS | KWD_DO | KWD_DROP | KWD_ENGINEERING
  | KWD_ERROR | KWD_EXIT | KWD_EXPOSE | KWD_EXTERNAL | KWD_FAILURE | KWD_FOR | KWD_FOREVER
  | KWD_FORM | KWD_FUZZ | KWD_HALT | KWD_IF | KWD_INTERPRET | KWD_ITERATE | KWD_LEAVE | KWD_NAME
  | KWD_NOP | KWD_NOVALUE | KWD_NUMERIC | KWD_OFF | KWD_ON | KWD_OPTIONS | KWD_PARSE
  | KWD_PROCEDURE | KWD_PULL | KWD_PUSH | KWD_QUEUE | KWD_RETURN | KWD_SAY | KWD_SCIENTIFIC
  | KWD_SELECT | KWD_SIGNAL | KWD_SOURCE | KWD_SYNTAX | KWD_TO | KWD_TRACE | KWD_UNTIL | KWD_UPPER
  | KWD_VALUE | KWD_VAR | KWD_VERSION | KWD_WHILE | KWD_WITH ;
