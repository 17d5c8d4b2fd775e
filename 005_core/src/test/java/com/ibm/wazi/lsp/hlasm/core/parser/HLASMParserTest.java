/*
 * Drives HLASMTokenParser on small sources and checks the resulting AST: operations, operands,
 * symbols, continuations, macros, includes and embedded SQL or CICS. Also checks
 * HLASMExpressionEvaluator on SETA text and OperationInformationTrie completion snippets. Each
 * test builds its source from lines through parse, and looks results up through the operation and
 * operandTexts helpers. The tables set once in tables feed the expected operand counts and the
 * completion snippets.
 */
package com.ibm.wazi.lsp.hlasm.core.parser;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.ibm.wazi.lsp.hlasm.core.lsp.HLASMSettings;

import java.util.List;
import java.util.stream.Collectors;

import org.eclipse.lsp4j.Position;
import org.eclipse.lsp4j.Range;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Nested;
import org.junit.jupiter.api.Test;

/**
 * The tokenizer, parser and expression rules the server's jobs rest on, run outside OSGi on the
 * module's own instruction and macro tables (only paths that do not log).
 */
class HLASMParserTest {

	private static final String URI = "file:///t.asm";

	/**
	 * The paths are set once through static settings before any nested test runs, so every lookup
	 * in this class reads the same instruction, macro and BMS macro tables.
	 */
	@BeforeAll
	static void tables() {
		HLASMSettings.setInstructionsPath("hlasm-elements/hlasm-instructions.json");
		HLASMSettings.setMacrosPath("hlasm-elements/hlasm-macros-v3r2.json");
		HLASMSettings.setBmsMacrosPath("hlasm-elements/bms-macros.json");
	}

	private static AST parse(String... lines) {
		// The trailing "\n" ends the last line as well, so parse("A", "B") yields "A\nB\n".
		return HLASMTokenParser.parse(String.join("\n", lines) + "\n", URI);
	}

	/** A line whose column 72 holds the continuation character X. */
	private static String continued(String text) {
		// Pads the text with spaces to 71 characters and then appends X, which lands in column 72.
		// For example, the 21-character MVC line below gets 50 spaces first. Text longer than 71
		// characters would push the X past column 72.
		return String.format("%-71sX", text);
	}

	private static List<String> operandTexts(ASTOperation operation) {
		// Keeps only ASTOperand children, so comma operands stay in the list while any other child
		// kinds are skipped.
		return operation.getChildren().stream().filter(ASTOperand.class::isInstance)
				.map(n -> ((ASTOperand) n).text()).collect(Collectors.toList());
	}

	private static ASTOperation operation(AST ast, String name) {
		// Matches the operation name exactly and takes the first match in source order. If no
		// operation matches, orElseThrow fails the test.
		return ast.getCtx().getOperations().stream().filter(o -> name.equals(o.getOperation())).findFirst()
				.orElseThrow();
	}

	@Nested
	class Statements {

		@Test
		void nameOperationAndOperandFieldsWithRemarksAndCommentLines() {
			AST ast = parse("* a comment line", ".* a macro comment", "LOOP     LA    1,4(1)   next entry",
					"         BR    14");
			assertEquals(List.of("LA", "BR"),
					ast.getCtx().getOperations().stream().map(ASTOperation::getOperation).toList());
			ASTOperation la = operation(ast, "LA");
			assertEquals(new Range(new Position(2, 9), new Position(2, 11)), la.getRange());
			// commas separate operands and are kept as nodes of their own; the remark is dropped
			assertEquals(List.of("1", ",", "4(1)"), operandTexts(la));
			assertEquals(2, la.getOperandCount());
			// The lowercase lookup finds the label written as LOOP.
			ASTSymbol loop = ast.getSymbol("loop");
			assertEquals(new Range(new Position(2, 0), new Position(2, 4)), loop.getRange());
			assertEquals(la, loop.getOperation());
		}

		@Test
		void commasInsideParenthesesAndQuotesDoNotSplitOperands() {
			// The comma inside 0(L'FLD,12) and the comma inside the literal =C'A,B' both stay
			// within their operands.
			AST ast = parse("         MVC   0(L'FLD,12),=C'A,B'");
			assertEquals(List.of("0(L'FLD,12)", ",", "=C'A,B'"), operandTexts(operation(ast, "MVC")));
		}

		@Test
		void aSecondDefinitionOfASymbolIsADuplicateKeyedByItsLine() {
			AST ast = parse("A        DS    F", "A        DS    H");
			assertFalse(ast.getSymbol("A").isDuplicate());
			// The first definition keeps the plain key. The second is stored under the name with
			// "(2)" added, the number of the line it is on.
			ASTSymbol second = ast.getCtx().getSymbolTable().get("A(2)");
			assertNotNull(second);
			assertTrue(second.isDuplicate());
		}

		@Test
		void expectedOperandCountsComeFromTheInstructionTable() {
			AST ast = parse("         LR    1,2", "         END", "         XYZ   1");
			assertArrayEquals(new int[] { 2, 0 }, operation(ast, "LR").getExpectedOperandCount());
			// "[entry]": one operand at most, and it is optional
			assertArrayEquals(new int[] { 1, 1 }, operation(ast, "END").getExpectedOperandCount());
			// An operation missing from the table gets -1 in both slots.
			assertArrayEquals(new int[] { -1, -1 }, operation(ast, "XYZ").getExpectedOperandCount());
		}
	}

	@Nested
	class Continuations {

		@Test
		void aContinuedOperandJoinsTheNextLineFromColumn16() {
			AST ast = parse(continued("         MVC   FIELD1,"), "               FIELD2", "FIELD1   DS    CL8");
			assertTrue(ast.inContinuationLineSet(1));
			assertFalse(ast.inContinuationLineSet(2));
			ASTOperation mvc = operation(ast, "MVC");
			assertEquals(2, mvc.getOperandCount());
			assertTrue(operandTexts(mvc).stream().anyMatch(t -> t.contains("FIELD2")));
			assertTrue(ast.getDiagnostics().isEmpty());
			// the statement after the continuation is parsed as a statement of its own
			assertNotNull(ast.getSymbol("FIELD1"));
		}

		@Test
		void aContinuedCommentMakesTheNextLineAComment() {
			AST ast = parse(continued("* a long comment"), "  LR 1,2 still comment", "         LR    3,4");
			assertEquals(List.of("LR"), ast.getCtx().getOperations().stream().map(ASTOperation::getOperation).toList());
			assertEquals(List.of("3", ",", "4"), operandTexts(operation(ast, "LR")));
		}
	}

	@Nested
	class MacrosAndIncludes {

		@Test
		void aMacroDefinitionIsKeyedByItsPrototypeName() {
			// The prototype line holds the macro's name, so the map key is the lowercase "mymac"
			// and not "MACRO".
			AST ast = parse("         MACRO", "&L       MyMac &P1,&K=1", "         LR    1,2", "         MEND",
					"         MYMAC 5");
			ASTMacro macro = ast.getMacro("mymac");
			assertNotNull(macro);
			assertNull(ast.getCtx().getMacroMap().get("MACRO"));
			assertEquals("MyMac", macro.getName());
			assertEquals(new Position(0, 9), macro.getRange().getStart());
			assertEquals(3, macro.getRange().getEnd().getLine());
			// the call after MEND is an operation of the program, not of the macro
			assertEquals(ast.getRoot(), operation(ast, "MYMAC").parent);
		}

		@Test
		void aMendWithoutMacroIsIgnored() {
			// A stray MEND adds nothing to the macro map, and parsing goes on to the LR that
			// follows.
			AST ast = parse("         MEND", "         LR    1,2");
			assertTrue(ast.getCtx().getMacroMap().isEmpty());
			assertNotNull(operation(ast, "LR"));
		}

		@Test
		void copyOperandsAreIncludesButSqlcaIsNot() {
			// The lowercase member2 is stored as MEMBER2. The names are sorted because the copy
			// set has no fixed order. SQLCA only sets the SQL flag.
			AST ast = parse("         COPY  MEMBER1", "         copy  member2", "         EXEC SQL INCLUDE SQLCA");
			assertEquals(List.of("MEMBER1", "MEMBER2"),
					ast.getCopySet().stream().map(ASTOperand::text).sorted().toList());
			assertTrue(ast.containsSQL());
			assertFalse(ast.containsCICS());
		}

		@Test
		void embeddedCicsIsOneOperation() {
			AST ast = parse("         EXEC CICS RETURN");
			assertTrue(ast.containsCICS());
			// The whole EXEC CICS statement is one operation flagged as embedded language.
			assertTrue(ast.getCtx().getOperations().get(0).isEmbeddedLanguage());
		}
	}

	@Nested
	class Expressions {

		@Test
		void setaShowsTheValueOfHexAndBinaryTerms() {
			// X'1F' is shown with its value 31 and B'101' with 5. A variable term such as &A stays
			// unchanged.
			assertEquals("X'1F'(31)+B'101'(5)", HLASMExpressionEvaluator.evaluateSETAExpression("X'1F'+B'101'"));
			assertEquals("&A+1", HLASMExpressionEvaluator.evaluateSETAExpression("&A+1"));
		}

		@Test
		void setaShowsTheValueOfARepeatedTermOnce() {
			// Each occurrence gets its value once, not a second "(31)" appended.
			assertEquals("X'1F'(31)+X'1F'(31)", HLASMExpressionEvaluator.evaluateSETAExpression("X'1F'+X'1F'"));
		}

		@Test
		void setcDuplicatesTakesSubstringsAndConcatenates() {
			// (3)'AB' repeats the string three times to give ABABAB. 'ABCDEF'(2,3) takes 3
			// characters from position 2, which is BCD. The dot concatenates, and (0) gives the
			// empty string.
			AST ast = parse("&D       SETC  (3)'AB'", "&S       SETC  'ABCDEF'(2,3)", "&C       SETC  'AB'.'CD'",
					"&Z       SETC  (0)'AB'");
			assertEquals(List.of("'ABABAB'"), setValue(ast, 0));
			assertEquals(List.of("'BCD'"), setValue(ast, 1));
			assertEquals(List.of("'ABCD'"), setValue(ast, 2));
			assertEquals(List.of("''"), setValue(ast, 3));
		}

		@Test
		void setcSubstitutesAVariableSetBefore() {
			// '&A' is replaced by 5, the value from the SETA on the line before.
			AST ast = parse("&A       SETA  5", "&B       SETC  '&A'");
			assertEquals(List.of("'5'"), setValue(ast, 1));
		}

		private List<String> setValue(AST ast, int index) {
			// The index counts operations in source order. The operand text holds the evaluated
			// value.
			return operandTexts(ast.getCtx().getOperations().get(index));
		}
	}

	@Nested
	class OperandSymbols {

		@Test
		void symbolsAreSplitOutOfExpressionsWithoutConstants() {
			// The symbols are FLD, 4 and R2. Child 1 is the comma, so the literal is child 2.
			AST ast = parse("         MVC   FLD+4(R2),=C'XYZ'");
			ASTOperand first = (ASTOperand) operation(ast, "MVC").getChildren().get(0);
			List<String> symbols = first.getOperandSymbols().stream()
					.map(ASTOperand.SymbolsInOperandTokenizer.OperandSymbol::getToken).toList();
			assertEquals(List.of("FLD", "4", "R2"), symbols);
			assertFalse(first.isConstant());
			ASTOperand literal = (ASTOperand) operation(ast, "MVC").getChildren().get(2);
			assertTrue(literal.isConstant());
		}

		@Test
		void eachPartOfADottedWordStartsWhereThePreviousEnds() {
			// The operand starts at column 15. A covers 15-16 and ".B" covers 16-18, starting at
			// the dot where A ends.
			AST ast = parse("         B     A.B");
			ASTOperand operand = (ASTOperand) operation(ast, "B").getChildren().get(0);
			assertEquals(List.of(new Range(new Position(0, 15), new Position(0, 16)),
					new Range(new Position(0, 16), new Position(0, 18))),
					operand.getOperandSymbols().stream().map(ASTOperand.SymbolsInOperandTokenizer.OperandSymbol::getRange)
							.toList());
		}

		@Test
		void theSymbolUnderAPositionAndItsDeclaration() {
			AST ast = parse("         L     1,FIELDA", "FIELDA   DS    F");
			ASTOperand operand = (ASTOperand) operation(ast, "L").getChildren().get(2);
			assertEquals("FIELDA", operand.getSymbol(new Position(0, 19)));
			assertEquals(new Range(new Position(1, 0), new Position(1, 6)),
					operand.symbolRange(new Position(0, 19), ast));
			assertNull(operand.getSymbol(new Position(0, 30)));
		}
	}

	@Nested
	class Completions {

		@Test
		void instructionSnippetsNumberOperandsAndMarkOptionalOnes() {
			// Operands become numbered ${n:name} placeholders. The lowercase "lr" finds LR. The
			// optional [entry] keeps its brackets.
			assertEquals("LR ${1:R1},${2:R2}", OperationInformationTrie.get("lr").getCompletion());
			assertEquals("END ${1:[entry]}", OperationInformationTrie.get("END").getCompletion());
		}

		@Test
		void macroSnippetsNumberPositionalAndKeywordParameters() {
			OperationInformation wto = OperationInformationTrie.get("WTO");
			assertTrue(wto.isFromMacro());
			// The positional &MSG keeps its name as a placeholder. Keyword parameters get empty
			// placeholders after "=". The completion information is the same text without
			// placeholders.
			assertEquals("WTO ${1:&MSG},ROUTCDE=${2:},DESC=${3:},MF=${4:}", wto.getCompletion());
			assertEquals("WTO &MSG,ROUTCDE=,DESC=,MF=", wto.getCompletionInformation());
			assertArrayEquals(new String[] { "WTO", "SYS1.MACLIB" }, wto.getFormattedNameAndDataset());
		}
	}
}
