package com.ibm.wazi.lsp.common.core.commands;

import com.ibm.wazi.lsp.common.core.lsp.BuildFileMetadata;

import java.util.Collections;
import java.util.LinkedHashSet;
import java.util.Set;

import org.eclipse.jface.text.Document;

/**
 * Base class for all language user build runner commands. Each language plugin
 * should create its own
 * UserBuildRunnerCommand class extending this base class.
 */
public abstract class BaseUserBuildRunnerCommand {

	/**
	 * User build runner interface for language-specific commands.
	 */
	public interface IUserBuildRunner {
		/**
		 * Gets the command ID.
		 *
		 * @return Command ID
		 */
		String getCommandId();

		/**
		 * Gets the command title.
		 *
		 * @return Command title
		 */
		String getCommandTitle();

	}

	/**
	 * Gets the command ID for this user build runner.
	 *
	 * @return Command ID string
	 */
	public abstract String getCommandId();

	/**
	 * Gets the command title for this user build runner.
	 *
	 * @return Command title string
	 */
	public abstract String getCommandTitle();

	/**
	 * Validates the parsing of the given document.
	 *
	 * @param docText    Document text
	 * @param uri        Document URI
	 * @param docVersion Document version
	 */
	protected abstract void validateDocument(String docText, String uri, int docVersion);

	/**
	 * Gets the parse controller for the given URI.
	 * This allows language-specific parse controllers to be used for validation.
	 *
	 * @param uri Document URI
	 * @return ParseController instance for the language
	 */
	protected abstract Object getParseControllerForUri(String uri);

	/**
	 * Executes the user build command for the given URI and document.
	 *
	 * @param uri Document URI
	 * @param doc Document
	 * @return BuildFileMetadata containing parse results plus any collected embedded languages
	 *         and nested dependencies
	 */
	public BuildFileMetadata execUserBuildCommand(String uri, Document doc) {
		BuildFileMetadata buildMetadataResponse = new BuildFileMetadata();

		// A null uri or document still returns metadata with schema version 1.0 and nothing else
		// set, so callers never receive null.
		if (uri == null || doc == null) {
			buildMetadataResponse.setSchemaVersion(1.0);
			return buildMetadataResponse;
		}

		// The version is looked up by URI, not taken from the given document.
		int docVersion = getDocumentVersion(uri);
		String docText = doc.get();

		// Validation must run before getParseControllerForUri, because the nested dependencies are
		// read from the parse controller afterwards.
		validateDocument(docText, uri, docVersion);

		// Set schema version, then populate embedded language info
		buildMetadataResponse.setSchemaVersion(1.0);
		DetectEmbeddedLanguagesDelegate delegate = new DetectEmbeddedLanguagesDelegate();
		// This step also sets the file-level dependencies from classification. It must come before
		// the merge below, which reads them back.
		delegate.populateBuildMetadataWithEmbeddedLanguages(uri, doc, buildMetadataResponse);

		// After validation, extract nested dependencies
		Object parseController = getParseControllerForUri(uri);
		Set<String> nestedDeps = NestedDependencyExtractor.extractNestedDependencies(parseController);

		// Merge nested dependencies with file-level dependencies
		if (!nestedDeps.isEmpty()) {
			String[] existingDeps = buildMetadataResponse.getDependencies();
			// LinkedHashSet keeps insertion order and drops repeats. For example, existing [A, B]
			// merged with nested {B, C} gives [A, B, C].
			Set<String> mergedDeps = new LinkedHashSet<>();
			
			// Add existing file-level dependencies first
			if (existingDeps != null) {
				Collections.addAll(mergedDeps, existingDeps);
			}
			
			// Add nested dependencies (will skip duplicates automatically)
			mergedDeps.addAll(nestedDeps);
			
			buildMetadataResponse.setDependencies(mergedDeps.toArray(new String[0]));
		}

		return buildMetadataResponse;
	}

	/**
	 * Gets the document version for the given URI.
	 *
	 * @param uri Document URI
	 * @return Document version number
	 */
	protected abstract int getDocumentVersion(String uri);
}
