package es.zensavia.transport.monitoring.callsite;

// Registry of the route handlers a connection monitors; reached only through linked calls.
// Its key's text is hidden like the project's other strings, so it stands blank.
public class HandlerRegistry {

    static final String keyT = "";
}
