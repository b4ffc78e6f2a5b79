package es.zensavia.callsite2;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

// Connection to the messaging server; its tasks log through its logger.
public class CallSiteBridge {

    public static final Logger log = LoggerFactory.getLogger(CallSiteBridge.class);
}
