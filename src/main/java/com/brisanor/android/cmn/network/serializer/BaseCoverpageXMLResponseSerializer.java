package com.brisanor.android.cmn.network.serializer;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

/**
 * XML answer of the Coverpage API. A root element with response="KO" is an error answer: it is
 * reported as an exception carrying the text of the first message element, for example
 * {@code <response response="KO"><message>Unknown device</message></response>}.
 */
public class BaseCoverpageXMLResponseSerializer extends XMLResponseSerializer {

    @Override
    public void serializeResponse(byte[] responseData) throws Exception {
        super.serializeResponse(responseData);

        Document document = (Document) serializedResponse;
        Element root = document.getDocumentElement();
        if ("KO".equalsIgnoreCase(root.getAttribute("response"))) {
            NodeList messages = document.getElementsByTagName("message");
            String message = messages.getLength() > 0 ? messages.item(0).getTextContent() : "KO";
            throw new Exception(message);
        }
    }
}
