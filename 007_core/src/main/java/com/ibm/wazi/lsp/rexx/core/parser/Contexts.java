/*
 * Holds the simple class names of RexxParser context classes as string constants, which the
 * visitors compare against node.getClass().getSimpleName() in switch statements. Each value must
 * match the generated class name exactly, including underscores and case, or its case never fires.
 */
package com.ibm.wazi.lsp.rexx.core.parser;

/**
 * A collection of static variables to determine whether a context
 * is declared in RexxParser.
 */
final class Contexts {

	/**
	 * Both visitors use this: completion stores a label's text as an internal function name, and
	 * document symbols build a module symbol from it.
	 */
	public static final String LABEL_CONTEXT = "LabelContext";
	public static final String FUNCTION_CONTEXT = "Function_Context";
	public static final String FUNCTION_NAME_CONTEXT = "Function_nameContext";
	/**
	 * Completion records a symbol as a constant only when its first child is a terminal with no
	 * children.
	 */
	public static final String SYMBOL_CONTEXT = "SymbolContext";
	/**
	 * Together with the assignment name, this routes a node to the variable trie, using its first
	 * child's text.
	 */
	public static final String VAR_SYMBOL_CONTEXT = "Var_symbolContext";
	public static final String ASSIGNMENT_CONTEXT = "AssignmentContext";

	public static final String ADDRESS_CONTEXT = "Address_Context";
	public static final String ARG_CONTEXT = "Arg_Context";
	public static final String CALL_CONTEXT = "Call_Context";
	public static final String DO_CONTEXT = "Do_Context";
	public static final String DROP_CONTEXT = "Drop_Context";
	public static final String EXIT_CONTEXT = "Exit_Context";
	public static final String IF_CONTEXT = "If_Context";
	public static final String INTERPRET_CONTEXT = "Interpret_Context";
	public static final String ITERATE_CONTEXT = "Iterate_Context";
	public static final String LEAVE_CONTEXT = "Leave_Context";
	public static final String NOP_CONTEXT = "Nop_Context";
	public static final String NUMERIC_CONTEXT = "Numeric_Context";
	public static final String OPTIONS_CONTEXT = "Options_Context";
	public static final String PARSE_CONTEXT = "Parse_Context";
	/**
	 * A procedure appends its name and any exposed variables to the most recent label's symbol
	 * name, then clears that label.
	 */
	public static final String PROCEDURE_CONTEXT = "Procedure_Context";
	public static final String PULL_CONTEXT = "Pull_Context";
	public static final String PUSH_CONTEXT = "Push_Context";
	public static final String QUEUE_CONTEXT = "Queue_Context";
	public static final String RETURN_CONTEXT = "Return_Context";
	public static final String SAY_CONTEXT = "Say_Context";
	public static final String SELECT_CONTEXT = "Select_Context"; // Semantic keyword instruction
	public static final String SIGNAL_CONTEXT = "Signal_Context";
	public static final String TRACE_CONTEXT = "Trace_Context";
	public static final String UPPER_CONTEXT = "Upper_Context";
	
	public static final String DELIM_CONTEXT = "DelimContext";
	public static final String INCLUDE_STATEMENT_CONTEXT = "Include_statementContext"; // Statement context
	public static final String PARSE_KEY_CONTEXT = "Parse_keyContext";

    /**
     * This class cannot be initialized, so it is implemented
     * to receive SecurityException when accessing the default
     * constructor.
     */
	private Contexts() {
	    // Throwing here means even reflective calls to the private constructor yield no instance.
	    throw new SecurityException("Do not create instances.");
	}
}
