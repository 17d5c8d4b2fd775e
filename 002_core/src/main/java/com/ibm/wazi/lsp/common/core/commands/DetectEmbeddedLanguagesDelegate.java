package com.ibm.wazi.lsp.common.core.commands;

import com.ibm.idz.system.utils2.ClassifyFileUtils;
import com.ibm.idz.system.utils2.IClassificationMetadata;
import com.ibm.wazi.lsp.common.core.LanguageServerPlugin;
import com.ibm.wazi.lsp.common.core.Utils;
import com.ibm.wazi.lsp.common.core.lsp.BuildFileMetadata;
import com.ibm.wazi.lsp.common.core.lsp.DetectEmbeddedLanguagesResponse;

import java.util.List;

import org.eclipse.jface.text.Document;

/**
 * Language-agnostic delegate for executing detect embedded languages operations.
 */
public class DetectEmbeddedLanguagesDelegate {
	
	/**
	 * Executes the embedded languages detection command logic.
	 * 
	 * @param params The command parameters (the URI as first argument)
	 * @param doc The document to analyze
	 * @return DetectEmbeddedLanguagesResponse containing detection results
	 */
	public DetectEmbeddedLanguagesResponse executeDetection(List<Object> params, Document doc) {
		// A response object is always returned. With a null document, no URI or a failure, its
		// fields keep their defaults.
		DetectEmbeddedLanguagesResponse result = new DetectEmbeddedLanguagesResponse();
		
		if (doc == null) {
			return result;
		}
		
		String uri = null;
		if (params != null && !params.isEmpty()) {
			// Only the first parameter is used, taken through toString and then normalized.
			uri = Utils.normalizeUri(params.get(0).toString());
		}
		
		if (uri != null) {
			try {
				// Detection uses the embedded-languages variant of classification, while
				// getDependencies and the build metadata use createClassificationMetadata.
				IClassificationMetadata metaData = 
					ClassifyFileUtils.createClassificationMetadataForEmbeddedLanguagesDetection(uri, doc);
				populateResponseFromMetadata(metaData, result);
			} catch (IllegalArgumentException e) {
				LanguageServerPlugin.logException("Invalid URI for embedded language detection: " + uri, e);
			} catch (Exception e) {
				LanguageServerPlugin.logException("Failed to detect embedded languages for URI: " + uri, e);
			}
		}
		
		return result;
	}
	
	/**
	 * Gets the dependencies for a document.
	 * 
	 * @param uri The document URI
	 * @param doc The document to analyze
	 * @return Array of dependency URIs
	 */
	public String[] getDependencies(String uri, Document doc) {
		// Null input gives an empty array, never null, so callers can iterate the result without a
		// null check.
		if (uri == null || doc == null) {
			return new String[0];
		}
		
		try {
			IClassificationMetadata metadata = 
				ClassifyFileUtils.createClassificationMetadata(uri, doc);
			// Missing metadata is treated the same as no dependencies.
			if (metadata == null) {
				return new String[0];
			}
			return metadata.getDependenciesAsList().toArray(new String[0]);
		} catch (IllegalArgumentException e) {
			LanguageServerPlugin.logException("Invalid URI for dependency resolution: " + uri, e);
		} catch (Exception e) {
			LanguageServerPlugin.logException("Failed to resolve dependencies for URI: " + uri, e);
		}
		
		// Reached only after a logged failure; again an empty array is returned rather than null.
		return new String[0];
	}
	
	/**
	 * Populates a BuildFileMetadata object with embedded language information.
	 * This is used by the user build runner commands.
	 * 
	 * @param uri The document URI
	 * @param doc The document to analyze
	 * @param response The BuildFileMetadata object to populate
	 */
	public void populateBuildMetadataWithEmbeddedLanguages(String uri, Document doc, BuildFileMetadata response) {
		// With any null argument nothing happens, and the response keeps whatever was already set,
		// such as the schema version.
		if (uri == null || doc == null || response == null) {
			return;
		}
		
		try {
			IClassificationMetadata metaData = 
				ClassifyFileUtils.createClassificationMetadata(uri, doc);
			// For build metadata this replaces the dependency array with the classification list.
			populateResponseFromMetadata(metaData, response);
		} catch (IllegalArgumentException e) {
			LanguageServerPlugin.logException("Invalid URI for build metadata: " + uri, e);
		} catch (Exception e) {
			LanguageServerPlugin.logException("Failed to populate build metadata for URI: " + uri, e);
		}
	}
	
	/**
	 * Populates a response object (either DetectEmbeddedLanguagesResponse or BuildFileMetadata)
	 * from the classification metadata.
	 * 
	 * @param metaData The classification metadata
	 * @param response The response object to populate (can be either response type)
	 */
	private void populateResponseFromMetadata(IClassificationMetadata metaData, Object response) {
		// Called after classification, which may return null metadata; that case leaves the
		// response unchanged.
		if (metaData == null || response == null) {
			return;
		}
		
		// Only these two types are filled in; any other object is ignored without an error. Both
		// get the same five fields, but only build metadata also gets dependencies.
		if (response instanceof DetectEmbeddedLanguagesResponse) {
			DetectEmbeddedLanguagesResponse detectResponse = (DetectEmbeddedLanguagesResponse) response;
			detectResponse.setFileName(metaData.getFileName());
			detectResponse.setIsCICS(metaData.isCICS());
			detectResponse.setIsDLI(metaData.isDLI());
			detectResponse.setIsSQL(metaData.isSQL());
			detectResponse.setIsMQ(metaData.isMQ());
		} else if (response instanceof BuildFileMetadata) {
			BuildFileMetadata buildResponse = (BuildFileMetadata) response;
			buildResponse.setFileName(metaData.getFileName());
			buildResponse.setIsCICS(metaData.isCICS());
			buildResponse.setIsDLI(metaData.isDLI());
			buildResponse.setIsSQL(metaData.isSQL());
			buildResponse.setIsMQ(metaData.isMQ());
			// This overwrites any dependencies already set; BaseUserBuildRunnerCommand merges the
			// nested dependencies after this call.
			buildResponse.setDependencies(metaData.getDependenciesAsList().toArray(new String[0]));
		}
	}
}
