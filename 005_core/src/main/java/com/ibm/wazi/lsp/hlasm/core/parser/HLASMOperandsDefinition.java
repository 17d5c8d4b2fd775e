/*
 * Builds a PetitParser grammar for an HLASM operand field: a comma-separated list of operands,
 * each a run of values, where a value is an operator, literal, identifier or parenthesized list.
 * Rules are registered by name with def and linked through ref, so the constructor, literals and
 * operators together must define every referenced name.
 */
package com.ibm.wazi.lsp.hlasm.core.parser;

import org.petitparser.parser.Parser;
import org.petitparser.parser.primitive.CharacterParser;
import org.petitparser.parser.primitive.StringParser;
import org.petitparser.tools.GrammarDefinition;

public final class HLASMOperandsDefinition extends GrammarDefinition	{
	
	public static final String VALUE = "value";
	
	public HLASMOperandsDefinition() {	
		
		def("hlasmOperands", ref("hlasmOperand").separatedBy(CharacterParser.of(',')));
		// Values in one operand have no separator, so "A+4" reads as identifier A, binary operator
		// '+', then number 4.
		def("hlasmOperand", ref(VALUE).plus());
		
		// Choice is ordered: "L'X" matches the unary operator L' and "X'F0'" the hex literal
		// before either could be read as an identifier.
		def(VALUE,
				ref("operator").or(ref("literal"))
				.or(ref("identifier").or(ref("parens"))));
		
		def("spacedValue", ref(VALUE).seq(CharacterParser.whitespace().star()));
		
		// The optional inner list also accepts "()"; whitespace may follow each inner value.
		def("parens", 
				CharacterParser.of('(')
				.seq(CharacterParser.whitespace().star())
				.seq(ref("spacedValue").plus().separatedBy(CharacterParser.of(',')).optional())
				.seq(CharacterParser.whitespace().star())
				.seq(CharacterParser.of(')')));
		
		// The first character may not be a digit, so "9A" is never an identifier.
		def("identifier", CharacterParser.pattern("a-zA-Z\u017d\u017e\u00c0-\u00ff&._@$#")
				.seq(CharacterParser.pattern("a-zA-Z0-9\u017d\u017e\u00c0-\u00ff&._@$#").star()));
		
		literals();
		operators();

		def("whitespace", CharacterParser.whitespace());
	}

	private void literals() {
		
		def("literal", ref("stringLiteral").or(ref("xLiteral").or(ref("string").or(ref("number")))));

		def("stringLiteral", 
				token("C'")
				.seq(StringParser.of("''").or(CharacterParser.pattern("^'")).star())
				.seq(CharacterParser.of('\'')));
		
		def("xLiteral", 
				token("X'")
				.seq(StringParser.of("''").or(CharacterParser.pattern("^'")).star())
				.seq(CharacterParser.of('\'')));
		
		def("string", 
				token("'")
				.seq(StringParser.of("''").or(CharacterParser.pattern("^'")).star())
				.seq(CharacterParser.of('\'')));
		
		def("number", CharacterParser.pattern("0-9").plus());
	}
	
	private void operators() {
		def("operator", ref("unaryOperator").or(ref("binaryOperator")));
		
		def("unaryOperator", 
				token("D'").or(token("d'").or(token("O'"))
				.or(token("o'")).or(token("N'"))
				.or(token("n'")).or(token("S'"))
				.or(token("s'")).or(token("K'")
				.or(token("k'")).or(token("L'"))
				.or(token("l'")).or(token("T'")
				.or(token("t'")).or(token("="))))));
		
		// The range "+-/" also holds ',' and '.', so a comma is read as an operator as well; that
		// lets operand fields with omitted operands, such as ",KEY=2" or "1,,3", parse.
		def("binaryOperator", CharacterParser.pattern("*+-/="));
	}
		
	/**
	 * Only a Parser, Character or String is accepted; anything else throws IllegalStateException.
	 */
	private Parser token(Object input) {
		Parser parser;
		
		if (input instanceof Parser) {
			parser = (Parser) input;
		} else if (input instanceof Character) {
			parser = CharacterParser.of((Character) input);
		} else if (input instanceof String) {
			parser = StringParser.of((String) input);
		} else {
			throw new IllegalStateException("Object not parsable: " + input);
		}
		
		return parser.token().trim(ref("whitespace"));
	}
}
