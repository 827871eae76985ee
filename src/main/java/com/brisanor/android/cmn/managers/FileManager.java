/*
 * Loads a publication descriptor from a directory, preferring publication.cpgx and falling back to
 * publication.xml, and parses it into a PublicationVO. File names are appended directly to the
 * path, so publicationPath must end with a separator. Any failure is logged and returns null.
 */
package com.brisanor.android.cmn.managers;

import com.brisanor.android.cmn.models.publication.PublicationVO;
import com.brisanor.android.cmn.parsers.PublicationParser;

import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class FileManager {
	private static final Logger logger = LoggerFactory.getLogger(FileManager.class);

	public FileManager() {
		super();
	}
	
	public static PublicationVO obtainPublicationVO(String publicationPath) {
		PublicationVO publication = null;
		
		try {
			File publicationEncryptedFile = new File(publicationPath + "publication.cpgx");
			if (!publicationEncryptedFile.exists()) {
				publicationEncryptedFile = new File(publicationPath + "publication.xml");
			}
			InputStream is_publication = null;
			if (publicationEncryptedFile.exists()) {
				is_publication = new FileInputStream(publicationEncryptedFile);
			}
			
			// The parser runs even when neither file exists, and then receives a null stream.
			PublicationParser parser = new PublicationParser(publicationPath);
			try {
				publication = (PublicationVO)parser.parse(is_publication);
			} finally {
				if (is_publication != null) {
					is_publication.close();
				}
			}
		} catch (Exception e) {
			logger.error("Cannot read the publication in " + publicationPath, e);
		}
			
		return publication;
	}
}
