/*
 * Parses an XML response with SAX and keeps the text of its url and permit elements. startElement
 * picks the element to capture, characters accumulates its text and updates the stored value on
 * each chunk, and endElement stops capture; the getters return the results.
 */
package es.zensavia.transport.updater.xml;

import java.io.IOException;
import java.io.StringReader;

import org.xml.sax.Attributes;
import org.xml.sax.InputSource;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.DefaultHandler;

public class XMLResponseHandler extends DefaultHandler {

    private String url;
    /**
     * Stays false, and url stays null, when the matching element never appears.
     */
    private boolean permit;

    private static final String PERMIT_TAG = "permit";
    private static final String URL_TAG = "url";

    private String currentQNameTag = null;
    private final StringBuilder currentText = new StringBuilder();

    @Override
    public void startElement(String uri, String localName, String qName, Attributes attributes) throws SAXException {

        switch (qName) {
            case PERMIT_TAG:
            case URL_TAG:
                currentQNameTag = qName;
                // Resetting here makes a repeated element replace the earlier value instead of
                // extending it.
                currentText.setLength(0);
                break;
            default:
                // Any other element, even one nested in permit or url, stops capture, so its text
                // is dropped.
                currentQNameTag = null;
                break;
        }

    }

    @Override
    public void characters(char[] ch, int start, int length) throws SAXException {

        if (currentQNameTag == null) {
            return;
        }

        switch (currentQNameTag) {
            case URL_TAG:
                currentText.append(ch, start, length);
                url = currentText.toString();
                break;
            case PERMIT_TAG:
                currentText.append(ch, start, length);
                String auxPermit = currentText.toString();
                // Only case-insensitive true with no surrounding whitespace gives true: TRUE gives
                // true, while true with a leading space gives false.
                this.permit = Boolean.parseBoolean(auxPermit);
                break;
            default:
                break;
        }

        // Text that SAX splits across several calls is joined until the element ends.

    }

    @Override
    public void endElement(String uri, String localName, String qName) throws SAXException {
        // Text after a closing tag is ignored.
        currentQNameTag = null;
    }


    //External entities are resolved to empty input instead of being loaded.
    @Override
    public InputSource resolveEntity(String publicId, String systemId) throws SAXException, IOException {
        return new InputSource(new StringReader(""));
    }

    public String getURL() {
        return url;
    }

    public boolean getPermit() {
        return permit;
    }
}
