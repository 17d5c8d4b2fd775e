/*
 * Walks the parse tree of an EXEC CICS statement and, for each verb that names a PROGRAM, FILE,
 * TSQUEUE or TDQUEUE resource, appends a CodeLens carrying a CICS resource command to a list
 * supplied by the caller. Each visit method picks out the naming operand. getCICSDataValue then
 * turns that operand into a plain name, either by stripping quotes from a literal or by looking it
 * up in the supplied working-storage map. Finally, addCICSCommand drops names that could not be
 * resolved and types that are not supported. Every lens added shares the one range passed to the
 * constructor, whichever verb produced it.
 */
package com.ibm.wazi.lsp.common.core.visitors;

import com.ibm.systemz.common.editor.execcics.ast.AbstractVisitor;
import com.ibm.systemz.common.editor.execcics.ast.DELETEQTDOptions;
import com.ibm.systemz.common.editor.execcics.ast.DELETEQTDOptionsList;
import com.ibm.systemz.common.editor.execcics.ast.DELETEQTSOptions;
import com.ibm.systemz.common.editor.execcics.ast.DELETEQTSOptionsList;
import com.ibm.systemz.common.editor.execcics.ast.ENDBROptions;
import com.ibm.systemz.common.editor.execcics.ast.ENDBROptionsList;
import com.ibm.systemz.common.editor.execcics.ast.ICicsDataValue;
import com.ibm.systemz.common.editor.execcics.ast.READNEXTOptions;
import com.ibm.systemz.common.editor.execcics.ast.READNEXTOptionsList;
import com.ibm.systemz.common.editor.execcics.ast.READOptions;
import com.ibm.systemz.common.editor.execcics.ast.READOptionsList;
import com.ibm.systemz.common.editor.execcics.ast.READPREVOptions;
import com.ibm.systemz.common.editor.execcics.ast.READPREVOptionsList;
import com.ibm.systemz.common.editor.execcics.ast.READQTDOptions;
import com.ibm.systemz.common.editor.execcics.ast.READQTDOptionsList;
import com.ibm.systemz.common.editor.execcics.ast.READQTSOptions;
import com.ibm.systemz.common.editor.execcics.ast.READQTSOptionsList;
import com.ibm.systemz.common.editor.execcics.ast.RESETBROptions;
import com.ibm.systemz.common.editor.execcics.ast.RESETBROptionsList;
import com.ibm.systemz.common.editor.execcics.ast.REWRITEOptions;
import com.ibm.systemz.common.editor.execcics.ast.REWRITEOptionsList;
import com.ibm.systemz.common.editor.execcics.ast.STARTBROptions;
import com.ibm.systemz.common.editor.execcics.ast.STARTBROptionsList;
import com.ibm.systemz.common.editor.execcics.ast.UNLOCKOptions;
import com.ibm.systemz.common.editor.execcics.ast.UNLOCKOptionsList;
import com.ibm.systemz.common.editor.execcics.ast.WRITEQTDOptions;
import com.ibm.systemz.common.editor.execcics.ast.WRITEQTDOptionsList;
import com.ibm.systemz.common.editor.execcics.ast.WRITEQTSOptions;
import com.ibm.systemz.common.editor.execcics.ast.WRITEQTSOptionsList;
import com.ibm.systemz.common.editor.execcics.ast.cicsDELETEQVerb0;
import com.ibm.systemz.common.editor.execcics.ast.cicsDELETEQVerb1;
import com.ibm.systemz.common.editor.execcics.ast.cicsDELETEVerb4;
import com.ibm.systemz.common.editor.execcics.ast.cicsENDBRVerb;
import com.ibm.systemz.common.editor.execcics.ast.cicsLINKVerb1;
import com.ibm.systemz.common.editor.execcics.ast.cicsREADNEXTVerb;
import com.ibm.systemz.common.editor.execcics.ast.cicsREADPREVVerb;
import com.ibm.systemz.common.editor.execcics.ast.cicsREADQVerb0;
import com.ibm.systemz.common.editor.execcics.ast.cicsREADQVerb1;
import com.ibm.systemz.common.editor.execcics.ast.cicsREADVerb;
import com.ibm.systemz.common.editor.execcics.ast.cicsRESETBRVerb;
import com.ibm.systemz.common.editor.execcics.ast.cicsREWRITEVerb;
import com.ibm.systemz.common.editor.execcics.ast.cicsSTARTBRVerb;
import com.ibm.systemz.common.editor.execcics.ast.cicsUNLOCKVerb;
import com.ibm.systemz.common.editor.execcics.ast.cicsWRITEQVerb0;
import com.ibm.systemz.common.editor.execcics.ast.cicsWRITEQVerb1;
import com.ibm.systemz.common.editor.execcics.ast.cicsWRITEVerb0;
import com.ibm.wazi.lsp.common.core.commands.CICSCommandBuilder;
import com.ibm.wazi.lsp.common.core.commands.CICSResourceType;

import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.eclipse.lsp4j.CodeLens;
import org.eclipse.lsp4j.Command;
import org.eclipse.lsp4j.Position;
import org.eclipse.lsp4j.Range;

public class ExecCICSVerbVisitor extends AbstractVisitor {

	/**
	 * Caller-owned output list: this class only appends to it and never clears or reorders it.
	 */
	final List<CodeLens> codeLenses;
	/**
	 * Keyed by the operand's toString text; a value may still carry its quotes, which
	 * getCICSDataValue removes.
	 */
	final Map<String, String> workingStorageVarValues;
	/**
	 * Together with rightPosition, this gives the range of every lens this instance creates.
	 */
	final Position leftPosition;
	final Position rightPosition;
	/**
	 * Matches text that starts and ends with a quote and captures what lies between. The two
	 * quotes are checked independently, so a single quote at one end and a double quote at the
	 * other also match.
	 */
	static final Pattern literalPattern = Pattern.compile("^[\"'](.*)[\"']$");
	/**
	 * Only these types produce lenses; any other type is dropped without notice in addCICSCommand.
	 */
	final List<CICSResourceType> supportedResources;
	/**
	 * A resolved name equal to one of these entries is discarded. The check is an exact,
	 * case-sensitive match made after the quotes have been removed.
	 */
	final List<String> figurativeConstants;

	public ExecCICSVerbVisitor(Position leftPosition, Position rightPosition, List<CICSResourceType> supportedResources,
			List<CodeLens> codeLenses, Map<String, String> workingStorageVarValues, List<String> figurativeConstants) {
		this.supportedResources = supportedResources;
		this.leftPosition = leftPosition;
		this.rightPosition = rightPosition;
		this.codeLenses = codeLenses;
		this.workingStorageVarValues = workingStorageVarValues;
		this.figurativeConstants = figurativeConstants;
	}

	/**
	 * Called for nodes without a dedicated visit method; ignored.
	 * 
	 * @param type name of the unhandled node
	 */
	public void unimplementedVisitor(String type) {
	}

	/**
	 * Add a CICS resource command to the CodeLens list if the resource type is supported
	 * 
	 * @param type resource type
	 * @param name resource name
	 */
	private void addCICSCommand(CICSResourceType type, String name) {
		// A null name means the operand could not be resolved. The lens gets no data object, only
		// the range and the built command.
		if (name != null && supportedResources.contains(type)) {
			Range range = new Range(leftPosition, rightPosition);
			Command command = new CICSCommandBuilder().setResourceType(type).setResourceName(name).build();
			codeLenses.add(new CodeLens(range, command, null));
		}
	}

	/**
	 * Resolve the ICicsDataValue
	 * 
	 * @param cicsDataValue
	 * @return the resolved resource name, or null if it cannot be resolved
	 */
	private String getCICSDataValue(ICicsDataValue cicsDataValue) {
		// Both the literal test and the map lookup use the operand's toString text, so map keys
		// must match that text exactly, including case.
		String cicsDataValueStr = cicsDataValue.toString(), cicsDataValueResolved = null;
		if (cicsDataValueStr != null) {
			Matcher matcher = literalPattern.matcher(cicsDataValueStr);
			// A quoted operand is kept with its quotes for now; the shared step below strips them.
			if(matcher.matches()) {
				cicsDataValueResolved = cicsDataValueStr;
			} else if (workingStorageVarValues.containsKey(cicsDataValue.toString())) {
				cicsDataValueResolved = workingStorageVarValues.get(cicsDataValue.toString());
			}
			// If the value found is a literal, remove the single/double quotes
			if(cicsDataValueResolved != null) {
				// Example: an operand WS-PGM mapped to 'PAYPGM' resolves to PAYPGM, a literal
				// operand "FILEA" resolves to FILEA, and an unquoted map value is kept unchanged.
				matcher = literalPattern.matcher(cicsDataValueResolved);
				if(matcher.find()) cicsDataValueResolved = matcher.group(1);
			}
			// If the value is a figurative constant, set it to null
			if(cicsDataValueResolved != null && figurativeConstants.contains(cicsDataValueResolved)) cicsDataValueResolved = null;
		}
		// Null for an unquoted name that is not in the map, for a null toString, or for a
		// figurative constant; each caller treats null as no lens.
		return cicsDataValueResolved;
	}

	@Override
	public boolean visit(cicsLINKVerb1 verb) {
		// Only the program-name operand is read; a name that does not resolve is then filtered
		// inside addCICSCommand.
		if (verb.getCicsDataValue() != null) {
			String linkProgramResource = getCICSDataValue(verb.getCicsDataValue());
			addCICSCommand(CICSResourceType.PROGRAM, linkProgramResource);
		}
		return true;
	}

	@Override
	public boolean visit(cicsREWRITEVerb verb) {
		REWRITEOptionsList optionalRewriteOptions = verb.getOptionalREWRITEOptions();
		List<REWRITEOptions> options = optionalRewriteOptions.getChildren();
		// Options are scanned in source order, and only the first one with the FILE keyword is
		// used.
		for (REWRITEOptions option : options) {
			if (option.getFILE() != null) {
				String fileResource = getCICSDataValue(option.getCicsDataValue());
				if (fileResource != null) {
					addCICSCommand(CICSResourceType.FILE, fileResource);
				}
				// The loop stops at the first FILE option even when its name does not resolve, so
				// a later FILE option is never tried.
				break;
			}
		}
		return true;
	}

	@Override
	public boolean visit(cicsDELETEVerb4 verb) {
		// FILE Format
		String fileResource = getCICSDataValue(verb.getCicsDataValue());
		// Unlike the option-list verbs, this form resolves its single operand directly, without
		// looking for a FILE keyword among options.
		if (fileResource != null) {
			addCICSCommand(CICSResourceType.FILE, fileResource);
		}
		return true;
	}

	@Override
	public boolean visit(cicsUNLOCKVerb verb) {
		UNLOCKOptionsList optionalUnlockOptions = verb.getOptionalUNLOCKOptions();
		List<UNLOCKOptions> options = optionalUnlockOptions.getChildren();
		// Follows the same first-FILE-option rule as the REWRITE visitor.
		for (UNLOCKOptions option : options) {
			if (option.getFILE() != null) {
				String fileResource = getCICSDataValue(option.getCicsDataValue());
				if (fileResource != null) {
					addCICSCommand(CICSResourceType.FILE, fileResource);
				}
				break;
			}
		}
		return true;
	}

	@Override
	public boolean visit(cicsREADVerb verb) {
		READOptionsList optionalREADOptions = verb.getOptionalREADOptions();
		List<READOptions> options = optionalREADOptions.getChildren();
		// Example: with options FILE('A') then FILE('B'), the loop yields one lens for A and never
		// reaches B.
		for (READOptions option : options) {
			if (option.getFILE() != null) {
				String fileResource = getCICSDataValue(option.getCicsDataValue());
				if (fileResource != null) {
					addCICSCommand(CICSResourceType.FILE, fileResource);
				}
				break;
			}
		}
		return true;
	}

	@Override
	public boolean visit(cicsWRITEVerb0 verb) {
		// Here the file operand is gated by a file-specifier keyword on the verb itself rather
		// than by an option list; without that keyword, no lens is added.
		if (verb.getCICSFileSpecifierKeyword() != null) {
			ICicsDataValue cicsDataValue = verb.getCicsDataValue();
			String fileResource = getCICSDataValue(cicsDataValue);
			if (fileResource != null) {
				addCICSCommand(CICSResourceType.FILE, fileResource);
			}
		}
		return true;
	}

	@Override
	public boolean visit(cicsSTARTBRVerb verb) {
		STARTBROptionsList optionalStartBrOptions = verb.getOptionalSTARTBROptions();
		List<STARTBROptions> options = optionalStartBrOptions.getChildren();
		// The browse start uses the same first-FILE-option scan, so its lens names the file that
		// READNEXT, READPREV, RESETBR and ENDBR also scan for.
		for (STARTBROptions option : options) {
			if (option.getFILE() != null) {
				String fileResource = getCICSDataValue(option.getCicsDataValue());
				if (fileResource != null) {
					addCICSCommand(CICSResourceType.FILE, fileResource);
				}
				break;
			}
		}
		return true;
	}

	@Override
	public boolean visit(cicsREADNEXTVerb verb) {
		READNEXTOptionsList optionalReadNextOptions = verb.getOptionalREADNEXTOptions();
		List<READNEXTOptions> options = optionalReadNextOptions.getChildren();
		// At most one FILE lens is added for each READNEXT, even when several options are present.
		for (READNEXTOptions option : options) {
			if (option.getFILE() != null) {
				String fileResource = getCICSDataValue(option.getCicsDataValue());
				if (fileResource != null) {
					addCICSCommand(CICSResourceType.FILE, fileResource);
				}
				break;
			}
		}
		return true;
	}

	@Override
	public boolean visit(cicsREADPREVVerb verb) {
		READPREVOptionsList optionalReadPrevOptions = verb.getOptionalREADPREVOptions();
		List<READPREVOptions> options = optionalReadPrevOptions.getChildren();
		// The scan matches READNEXT's; only the option list type differs.
		for (READPREVOptions option : options) {
			if (option.getFILE() != null) {
				String fileResource = getCICSDataValue(option.getCicsDataValue());
				if (fileResource != null) {
					addCICSCommand(CICSResourceType.FILE, fileResource);
				}
				break;
			}
		}
		return true;
	}

	@Override
	public boolean visit(cicsRESETBRVerb verb) {
		RESETBROptionsList optionalResetBrOptions = verb.getOptionalRESETBROptions();
		List<RESETBROptions> options = optionalResetBrOptions.getChildren();
		// Options without FILE are skipped until a FILE option ends the loop.
		for (RESETBROptions option : options) {
			if (option.getFILE() != null) {
				String fileResource = getCICSDataValue(option.getCicsDataValue());
				if (fileResource != null) {
					addCICSCommand(CICSResourceType.FILE, fileResource);
				}
				break;
			}
		}
		return true;
	}

	@Override
	public boolean visit(cicsENDBRVerb verb) {
		ENDBROptionsList optionalEndBrOptions = verb.getOptionalENDBROptions();
		List<ENDBROptions> options = optionalEndBrOptions.getChildren();
		// With an empty option list the loop does nothing, and no lens is added.
		for (ENDBROptions option : options) {
			if (option.getFILE() != null) {
				String fileResource = getCICSDataValue(option.getCicsDataValue());
				if (fileResource != null) {
					addCICSCommand(CICSResourceType.FILE, fileResource);
				}
				break;
			}
		}
		return true;
	}

	@Override
	public boolean visit(cicsREADQVerb1 verb) {
		READQTSOptionsList optionalREADQTSOptions = verb.getOptionalREADQTSOptions();
		List<READQTSOptions> options = optionalREADQTSOptions.getChildren();
		for (READQTSOptions option : options) {
			// This form keys on the QNAME option, and the first QNAME found decides the TSQUEUE
			// lens.
			if (option.getQNAME() != null) {
				String tsQueueResource = getCICSDataValue(option.getCicsDataValue());
				if (tsQueueResource != null) {
					addCICSCommand(CICSResourceType.TSQUEUE, tsQueueResource);
				}
				break;
			}
		}
		return true;
	}

	@Override
	public boolean visit(cicsWRITEQVerb1 verb) {
		WRITEQTSOptionsList optionalWRITEQTSOptions = verb.getOptionalWRITEQTSOptions();
		List<WRITEQTSOptions> options = optionalWRITEQTSOptions.getChildren();
		for (WRITEQTSOptions option : options) {
			// Like the READQ form above, this uses QNAME and adds at most one TSQUEUE lens.
			if (option.getQNAME() != null) {
				String tsQueueResource = getCICSDataValue(option.getCicsDataValue());
				if (tsQueueResource != null) {
					addCICSCommand(CICSResourceType.TSQUEUE, tsQueueResource);
				}
				break;
			}
		}
		return true;
	}

	@Override
	public boolean visit(cicsDELETEQVerb1 verb) {
		DELETEQTSOptionsList optionalDELETEQTSOptions = verb.getOptionalDELETEQTSOptions();
		List<DELETEQTSOptions> options = optionalDELETEQTSOptions.getChildren();
		for (DELETEQTSOptions option : options) {
			// This form looks for QUEUE rather than QNAME, yet still yields a TSQUEUE lens.
			if (option.getQUEUE() != null) {
				String tsQueueResource = getCICSDataValue(option.getCicsDataValue());
				if (tsQueueResource != null) {
					addCICSCommand(CICSResourceType.TSQUEUE, tsQueueResource);
				}
				break;
			}
		}
		return true;
	}

	@Override
	public boolean visit(cicsREADQVerb0 verb) {
		READQTDOptionsList optionalREADQTDOptions = verb.getOptionalREADQTDOptions();
		List<READQTDOptions> options = optionalREADQTDOptions.getChildren();
		for (READQTDOptions option : options) {
			// This form looks for QUEUE and produces TDQUEUE lenses; the first QUEUE option ends
			// the scan.
			if (option.getQUEUE() != null) {
				String tdQueueResource = getCICSDataValue(option.getCicsDataValue());
				if (tdQueueResource != null) {
					addCICSCommand(CICSResourceType.TDQUEUE, tdQueueResource);
				}
				break;
			}
		}
		return true;
	}

	@Override
	public boolean visit(cicsWRITEQVerb0 verb) {
		WRITEQTDOptionsList optionalWRITEQTDOptions = verb.getOptionalWRITEQTDOptions();
		List<WRITEQTDOptions> options = optionalWRITEQTDOptions.getChildren();
		for (WRITEQTDOptions option : options) {
			// This form follows the same QUEUE rule as the READQ TDQUEUE form, including the stop
			// after the first match.
			if (option.getQUEUE() != null) {
				String tdQueueResource = getCICSDataValue(option.getCicsDataValue());
				if (tdQueueResource != null) {
					addCICSCommand(CICSResourceType.TDQUEUE, tdQueueResource);
				}
				break;
			}
		}
		return true;
	}

	@Override
	public boolean visit(cicsDELETEQVerb0 verb) {
		DELETEQTDOptionsList optionalDELETEQTDOptions = verb.getOptionalDELETEQTDOptions();
		List<DELETEQTDOptions> options = optionalDELETEQTDOptions.getChildren();
		for (DELETEQTDOptions option : options) {
			// This last form also adds at most one TDQUEUE lens; if the name does not resolve, the
			// statement gets no lens at all.
			if (option.getQUEUE() != null) {
				String tdQueueResource = getCICSDataValue(option.getCicsDataValue());
				if (tdQueueResource != null) {
					addCICSCommand(CICSResourceType.TDQUEUE, tdQueueResource);
				}
				break;
			}
		}
		return true;
	}
}
