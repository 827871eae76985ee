/*
 * Builds a DOM Document from the whole body in memory; malformed XML makes parse throw.
 */
package com.brisanor.android.cmn.network.serializer;

import java.io.ByteArrayInputStream;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;

/**
 * Parses the body as XML; the result is an org.w3c.dom.Document.
 */
public class XMLResponseSerializer extends ResponseSerializer {

    @Override
    public void serializeResponse(byte[] responseData) throws Exception {
        // A new factory with default settings is made on each call, so the builder is not
        // namespace aware.
        DocumentBuilder builder = DocumentBuilderFactory.newInstance().newDocumentBuilder();
        // The field is assigned only if parse succeeds, so after a failure the previous result
        // stays in place.
        serializedResponse = builder.parse(new ByteArrayInputStream(responseData));
    }
}
