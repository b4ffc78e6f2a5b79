package es.zensavia.http;
import es.zensavia.transport.g.g;
import java.io.IOException;
import java.util.concurrent.Callable;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Future;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.TimeoutException;

import javax.servlet.ServletException;
import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import org.apache.commons.lang.StringUtils;
import org.apache.log4j.Logger;
import org.slf4j.LoggerFactory;

public abstract class AbstractServlet extends HttpServlet {

    private static final org.slf4j.Logger a_3 = LoggerFactory.getLogger(AbstractServlet.class);
    private static final Logger b_2 = Logger.getLogger(DiagnosisServlet$AbstractServlet$2.F(""));

    private boolean c_2 = false;
    private int d_3 = 10000;
    private boolean e = false;

    @Override
    public void init() throws ServletException {
        super.init();
        es.zensavia.transport.a.a config = es.zensavia.transport.a.a.b();
        c_2 = config.getBoolean(DiagnosisServlet$AbstractServlet$2.F(""), false);
        d_3 = config.getInt(DiagnosisServlet$AbstractServlet$2.F(""), 10000);
        e = config.getBoolean(DiagnosisServlet$AbstractServlet$2.F(""), false);
    }

    @Override
    protected void doPost(final HttpServletRequest request, final HttpServletResponse response)
            throws ServletException, IOException {
        boolean error = false;
        try {
            if (c_2) {
                a_3.debug(a$AbstractServlet$1.H(""));
                final ExecutorService exec = site$0();
                Future task = exec.submit(new Callable<Void>() {
                    public Void call() throws Exception {
                        a(request, response);
                        return null;
                    }
                });
                a_3.debug(a$AbstractServlet$1.H(""), site$1(d_3));
                try {
                    task.get(d_3, TimeUnit.MILLISECONDS);
                    a_3.debug(a$AbstractServlet$1.H(""), site$2(d_3));
                } catch (TimeoutException e) {
                    a_3.error(a$AbstractServlet$1.H(""), e);
                    error = true;
                    response.sendError(HttpServletResponse.SC_REQUEST_TIMEOUT);
                } catch (InterruptedException | ExecutionException e) {
                    a_3.error(a$AbstractServlet$1.H(""), e);
                    error = true;
                    response.sendError(HttpServletResponse.SC_INTERNAL_SERVER_ERROR);
                } finally {
                    if (!exec.isTerminated()) {
                        exec.shutdownNow();
                    }
                }
            } else {
                a(request, response);
            }
        } finally {
            String file = (String) request.getAttribute(a$AbstractServlet$1.H(""));
            String op = (String) request.getAttribute(a$AbstractServlet$1.H(""));
            if (StringUtils.isNotBlank(file)) {
                g store = g.a();
                // With the flag off this always runs; with it on, only after an error or for the matching operation
                if (!this.e || error || (StringUtils.isNotBlank(op) && site$3(op, a$AbstractServlet$1.H("")))) {
                    store.e(file);
                }
                a_3.debug(a$AbstractServlet$1.H(""), file, site$4(store.d(file)));
            }
        }
    }
}
