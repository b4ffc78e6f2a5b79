/*
 * Supplies an entity resolver that answers every external entity lookup with empty character
 * input, so parses that use it never read external content.
 */
package es.zensavia.transport.util;

import java.io.IOException;
import java.io.StringReader;

import org.xml.sax.EntityResolver;
import org.xml.sax.InputSource;
import org.xml.sax.SAXException;

// Resolves every external entity to empty input
final class EmptyEntityResolver implements EntityResolver {

    public static final EntityResolver INSTANCE = new EmptyEntityResolver();

    private EmptyEntityResolver() {
    }

    @Override
    public final InputSource resolveEntity(final String publicId, final String systemId) throws SAXException, IOException {
        // A new reader per call keeps parses from sharing one consumed stream.
        return new InputSource(new StringReader(""));
    }

}
