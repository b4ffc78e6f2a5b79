/*
 * Handles POST requests with one long pipeline: a subclass supplies the request bytes and the
 * working file, then the pipeline checks the local certificate and the configured id, parses
 * client data from the file, takes a busy mark in ReceiptRegistry, runs a check task on an
 * executor, derives crypto data and an answer text, stores or sends a record, and records the
 * receipt. doPost can run the pipeline on a worker thread with a time limit and then releases the
 * busy mark; doGet reports the shared session opening date. Most library calls go through site$
 * methods, which Qo links once and Linkage$.cells caches.
 */
package es.zensavia.http;

import es.zensavia.transport.AppContext;
import es.zensavia.transport.BaseDao;
import es.zensavia.transport.ChequeStorage;
import es.zensavia.transport.a.TransportConfig;
import es.zensavia.transport.BarcodeSession;
import es.zensavia.transport.g.ReceiptRegistry;
import es.zensavia.transport.g.IssuedReceipt;
import es.zensavia.transport.g.k;
import es.zensavia.transport.g.l;
import es.zensavia.transport.g.m;
import es.zensavia.transport.g.n;
import es.zensavia.transport.pki.PkiCertificates;
import es.zensavia.transport.ExchangeClientFactory;
import es.zensavia.transport.util.Base64Codec;
import es.zensavia.transport.util.CertificateUtils;
import es.zensavia.transport.util.c;
import es.zensavia.transport.util.HttpPostClient;
import es.zensavia.transport.util.XmlParsers;
import es.zensavia.transport.util.Pause;

import ru.branora.crypto.GostCrypto;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.PrintWriter;
import java.io.StringWriter;
import java.io.UnsupportedEncodingException;
import java.lang.invoke.CallSite;
import java.lang.invoke.ConstantCallSite;
import java.lang.invoke.MethodHandle;
import java.lang.invoke.MethodHandles;
import java.lang.invoke.MethodType;
import java.lang.invoke.WrongMethodTypeException;
import java.math.BigInteger;
import java.nio.charset.StandardCharsets;
import java.nio.file.Path;
import java.security.GeneralSecurityException;
import java.security.KeyManagementException;
import java.security.KeyStoreException;
import java.security.NoSuchAlgorithmException;
import java.security.UnrecoverableKeyException;
import java.security.cert.CertificateException;
import java.security.cert.X509Certificate;
import java.text.MessageFormat;
import java.text.ParseException;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;
import java.util.Random;
import java.util.concurrent.Callable;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Future;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.TimeoutException;
import java.util.concurrent.atomic.AtomicReferenceArray;

import javax.servlet.ServletException;
import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.ParserConfigurationException;
import javax.xml.transform.Transformer;
import javax.xml.transform.TransformerException;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.stream.StreamResult;

import org.apache.commons.codec.binary.Base64;
import org.apache.commons.configuration.ConfigurationException;
import org.apache.commons.io.IOUtils;
import org.apache.commons.lang.StringUtils;
import org.apache.derby.iapi.error.StandardException;
import org.apache.log4j.Logger;
import org.slf4j.LoggerFactory;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.xml.sax.SAXException;

/**
 * Обработчик запросов
 * Базовый абстрактный сервлет: пути к файлам, криптография, отправка сообщений.
 */
public abstract class AbstractServlet extends HttpServlet {

    /**
     * Technical log for stage traces, warnings on early stops and stack traces; its message
     * patterns come from calls to F on a helper class, so the text is not visible in this file.
     */
    private static final org.slf4j.Logger a_3 = LoggerFactory.getLogger(AbstractServlet.class);
    /**
     * Journal log, looked up by name through log4j rather than slf4j; every journal line of a
     * request carries the random request id, so lines from concurrent requests can be told apart.
     */
    private static final Logger b_2 = Logger.getLogger(DiagnosisServlet$AbstractServlet$2.F(""));

    /**
     * Timed mode, read once in init. When true, doPost runs the pipeline on an executor bounded by
     * d_3, the pipeline tests its stop conditions at stage boundaries, and the writer checks that
     * throw in untimed mode are skipped.
     */
    private boolean c_2 = false;
    /**
     * Limit for the timed run in milliseconds, default 10000: after ten seconds doPost gives up,
     * stops the worker and answers 408.
     */
    private int d_3 = 10000;
    /**
     * Read once in init. When true, doPost's finally keeps the busy mark unless an error happened
     * or the operation attribute matches, the pipeline logs the busy state on exit, and a
     * successful run also saves the receipt together with the record.
     */
    private boolean e = false;

    /**
     * Reads the three per-instance settings once; the pipeline reads its other settings on every
     * request, but these fields keep their values until the servlet is initialised again.
     */
    @Override
    public void init() throws ServletException {
        super.init();
        TransportConfig config = TransportConfig.getInstance();
        // getBoolean and getInt return the second argument when the key is missing, so an absent
        // setting means untimed mode, a 10000 ms limit and field e off.
        c_2 = config.getBoolean(DiagnosisServlet$AbstractServlet$2.F(""), false);
        d_3 = config.getInt(DiagnosisServlet$AbstractServlet$2.F(""), 10000);
        e = config.getBoolean(DiagnosisServlet$AbstractServlet$2.F(""), false);
    }

    /**
     * Runs the pipeline inline or, in timed mode, on an executor bounded by d_3 ms, and in every
     * case then decides whether to release the busy mark recorded in a request attribute. The
     * pipeline takes the mark but does not release it, so this finally is where it is released,
     * and it runs even when the pipeline or the wait throws.
     */
    @Override
    protected void doPost(final HttpServletRequest request, final HttpServletResponse response)
            throws ServletException, IOException {
        // Set only by the timed branch when the wait fails; the finally below uses it to release
        // the busy mark on such errors even when field e is on.
        boolean error = false;
        try {
            if (c_2) {
                a_3.debug(a$AbstractServlet$1.H(""));
                // The executor comes from a call site and is shut down on every path of this
                // branch, so it is treated as belonging to this one request.
                final ExecutorService exec = site$0();
                // The worker runs with the same request and response objects; anything the
                // pipeline throws reaches this thread wrapped in an ExecutionException from get.
                Future task = exec.submit(new Callable<Void>() {
                    public Void call() throws Exception {
                        a(request, response);
                        return null;
                    }
                });
                // Logs the limit, boxed by site$1 because the logger takes object arguments.
                a_3.debug(a$AbstractServlet$1.H(""), site$1(d_3));
                try {
                    // Blocks for at most d_3 milliseconds; with the default 10000 the pipeline has
                    // ten seconds, and a normal return means it finished writing its answer.
                    task.get(d_3, TimeUnit.MILLISECONDS);
                    a_3.debug(a$AbstractServlet$1.H(""), site$2(d_3));
                } catch (TimeoutException e) {
                    // Timeout: the pipeline may still be running on the worker thread at this
                    // point.
                    a_3.error(a$AbstractServlet$1.H(""), e);
                    error = true;
                    // the worker is interrupted and its end awaited before the answer is written,
                    // so it no longer uses the request, the response or the busy flag after it
                    exec.shutdownNow();
                    try {
                        // Long.MAX_VALUE milliseconds puts no practical limit on this wait, so a
                        // worker that does not react to interruption keeps this request thread
                        // here.
                        exec.awaitTermination(Long.MAX_VALUE, TimeUnit.MILLISECONDS);
                    } catch (InterruptedException ie) {
                        // Restores the interrupt flag that catching InterruptedException cleared,
                        // so code further up the stack still sees it.
                        Thread.currentThread().interrupt();
                    }
                    // Answers 408 once the worker has stopped; per the servlet API, sendError
                    // throws IllegalStateException if the worker already committed the response.
                    response.sendError(HttpServletResponse.SC_REQUEST_TIMEOUT);
                } catch (InterruptedException | ExecutionException e) {
                    // The pipeline threw (ExecutionException) or this thread was interrupted while
                    // waiting; both answer 500 and set error so the busy mark is released.
                    a_3.error(a$AbstractServlet$1.H(""), e);
                    error = true;
                    response.sendError(HttpServletResponse.SC_INTERNAL_SERVER_ERROR);
                } finally {
                    // Covers the success and exception paths; after a timeout the executor has
                    // already terminated, and the check skips a second shutdown.
                    if (!exec.isTerminated()) {
                        exec.shutdownNow();
                    }
                }
            } else {
                // Untimed mode runs the pipeline on the container's thread, so its exceptions
                // leave doPost after the finally below has run.
                a(request, response);
            }
        } finally {
            // Reads two request attributes, a key and an operation name. The pipeline sets request
            // attributes when it takes a busy mark and when it fails, and this block acts on what
            // it finds.
            String file = (String) request.getAttribute(a$AbstractServlet$1.H(""));
            String op = (String) request.getAttribute(a$AbstractServlet$1.H(""));
            // A blank key means the pipeline took no busy mark (for example because the key was
            // already busy), so there is nothing to release.
            if (StringUtils.isNotBlank(file)) {
                ReceiptRegistry store = ReceiptRegistry.getInstance();
                // With the flag off this always runs; with it on, only after an error or for the matching operation
                if (!this.e || error || (StringUtils.isNotBlank(op) && site$3(op, a$AbstractServlet$1.H("")))) {
                    store.clearBusy(file);
                }
                // Logs the key and its busy state after the decision, boxed by site$4, to show
                // whether the mark survived this request.
                a_3.debug(a$AbstractServlet$1.H(""), file, site$4(store.isBusy(file)));
            }
        }
    }

  /**
   * Runs the whole pipeline for one request. It ends in a success answer, an early return with
   * whatever was written so far, a 403 when the key is already busy, a 500 with an error text
   * built from the caught exception, or a throwable that leaves the method. Headers, flags and the
   * working-file name are fixed before any work, and the outer finally deletes the working file
   * when cleanup is on and the success flag was never cleared.
   */
  private void a(HttpServletRequest request, HttpServletResponse response) throws IOException, ServletException {
    try {

      a_3.info(DiagnosisServlet$AbstractServlet$2.F(""));

      // Fetched on every request, so the flags below are read afresh each time, unlike the three
      // fields set in init.
      final TransportConfig settings = TransportConfig.getInstance();

      a_3.debug(DiagnosisServlet$AbstractServlet$2.F(""), request.getParameterMap());

      // Request id: site$6 takes a long from a fresh Random and site$5 turns it into text. It tags
      // every journal line of this request and is stored on the receipt.
      final String id = site$5(site$6(new Random()));

      // Journal line opening the request, built innermost first: site$9 receives the new builder
      // and the id, site$8 the closing text, and site$7 turns the builder into the String.
      b_2.info(
          site$7(site$8(site$9(new StringBuilder(DiagnosisServlet$AbstractServlet$2.F("")),
              id),
              DiagnosisServlet$AbstractServlet$2.F(""))));

      // Stays null unless the job has not failed and the answer text is built; a failed job throws
      // before the only place that reads it.
      String barcodePng = null;

      // Type and encoding are set before getWriter below; per the servlet API, an encoding set
      // after getWriter has no effect.
      response.setContentType(DiagnosisServlet$AbstractServlet$2.F(""));
      response.setCharacterEncoding(DiagnosisServlet$AbstractServlet$2.F(""));
      // 200 is the default; the 403 and 500 paths replace it later, which only works while the
      // response is not yet committed.
      response.setStatus(HttpServletResponse.SC_OK);

      // Test delay in seconds, default 0, which turns it off. A value of 3 sleeps at each of the
      // five pause points of a successful run and adds 15 seconds to it.
      final int pauseSeconds = settings.getInt(DiagnosisServlet$AbstractServlet$2.F(""), 0);

      // Each flag turns one stage on or off; the second argument is the default used when the key
      // is missing.
      final boolean checkIdByBarcode = settings.getBoolean(DiagnosisServlet$AbstractServlet$2.F(""), true);
      final boolean checkClient = settings.getBoolean(DiagnosisServlet$AbstractServlet$2.F(""), true);
      final boolean showStoredBarcode = settings.getBoolean(DiagnosisServlet$AbstractServlet$2.F(""), false);

      // Debug trace only; field e changes nothing at this point.
      if (this.e) {
        a_3.debug(DiagnosisServlet$AbstractServlet$2.F(""));
      }
      // When true, the outer finally deletes the working file if the run does not reach the
      // success point.
      final boolean cleanupOnFailure = settings.getBoolean(DiagnosisServlet$AbstractServlet$2.F(""), false);

      // сбрасывается только после успешной обработки запроса
      boolean failed = true;

      // Enables the check task that is submitted once the busy mark is held.
      final boolean checkPermissions = settings.getBoolean(DiagnosisServlet$AbstractServlet$2.F(""), true);
      // When true, client type 2 read from the working file is refused before the file is parsed.
      final boolean rejectUncheckedClient = settings.getBoolean(DiagnosisServlet$AbstractServlet$2.F(""), false);
      // Enables refusal of type 1 clients whose site$15 and site$16 values are 12 and 0.
      final boolean verifyPermissionResult = settings.getBoolean(DiagnosisServlet$AbstractServlet$2.F(""), true);
      // Only used when saveKey is off: builds a remote request text and logs it.
      final boolean prepareRemoteRequest = settings.getBoolean(DiagnosisServlet$AbstractServlet$2.F(""), false);
      // Only used when saveKey is off: sends the payload through the exchange client.
      final boolean sendToRemote = settings.getBoolean(DiagnosisServlet$AbstractServlet$2.F(""), true);

      settings.getString(DiagnosisServlet$AbstractServlet$2.F(""));

      // Chooses between storing the record through ChequeStorage and the remote branch.
      final boolean saveKey = settings.getBoolean(DiagnosisServlet$AbstractServlet$2.F(""), true);

      // Chooses where the crypto data comes from: loaded from the working file through a(String),
      // or taken from c.a(requestBytes).
      final boolean generateKeys = settings.getBoolean(DiagnosisServlet$AbstractServlet$2.F(""), true);

      // Obtained once; every answer, including the 403 and error texts, goes through this writer.
      final PrintWriter writer = response.getWriter();

      // Name returned by c.a(): through c(name) it names the working file, and it is passed to the
      // subclass hook, the check task, the record and the outgoing message; it is also the file
      // deleted on failure.
      final String barcodeRegistrationUUID = c.a();

      // The finally of this try deletes the working file on failure; it runs on every exit,
      // including early returns.
      try {
        String errorXml;
        try {

          // Local crypto singleton; its certificate must be valid now, before any request data is
          // read.
          final GostCrypto localCert = GostCrypto.getInstance();
          final X509Certificate certificate = localCert.getCertificate();

          a_3.debug(DiagnosisServlet$AbstractServlet$2.F(""));

          // An expired or not-yet-valid certificate stops the request with IllegalStateException,
          // which the handlers below turn into a 500. The message includes the value site$14 takes
          // from the certificate, rendered by site$13 with the argument 16.
          if (!CertificateUtils.isValidNow(certificate)) {
            throw new IllegalStateException(
                site$10(site$11(site$12(new StringBuilder(DiagnosisServlet$AbstractServlet$2.F("")),
                    site$13(site$14(certificate), 16)),
                    DiagnosisServlet$AbstractServlet$2.F(""))));
          }

          // The configured id must equal the one PkiCertificates holds; equals is called on the
          // PkiCertificates value, so a missing configured value fails the comparison instead of
          // throwing.
          final String lpuId = settings.getString(DiagnosisServlet$AbstractServlet$2.F(""));

          if (!PkiCertificates.getInstance().getFsrarId().equals(lpuId)) {
            throw new IllegalStateException(DiagnosisServlet$AbstractServlet$2.F(""));
          }

          // Subclass hook returning the request bytes. It runs after the certificate and id
          // checks, and the working file named by its first argument is read right after it
          // returns.
          final byte[] requestBytes = a(barcodeRegistrationUUID, request);

          // Read right after the hook: a non-null Exception in this attribute marks the job as
          // failed. Such a run skips the check task, the age check and the answer text, still
          // stores or sends the record, and ends with a 500 that carries that exception.
          final Exception exception = (Exception) request.getAttribute(DiagnosisServlet$AbstractServlet$2.F(""));
          final boolean jobHasFailed = exception != null;

          // Working file for this request, resolved under the configured directory by c(name).
          final File barcodeXMLFile = c(barcodeRegistrationUUID);

          // k.a reads an int client type from the file; 1 picks the first display name for the
          // journal, any other value the second.
          final int userClientType = k.a(barcodeXMLFile);
          final String clientTypeName = userClientType == 1
              ? DiagnosisServlet$AbstractServlet$2.F("")
              : DiagnosisServlet$AbstractServlet$2.F("");

          // Type 2 is refused only when the flag is on; every other type passes this test.
          if (rejectUncheckedClient && userClientType == 2) {
            throw new IllegalStateException(DiagnosisServlet$AbstractServlet$2.F(""));
          }

          // n.a picks the parser for the client type, and the parser turns the same file into
          // cdata, which supplies every key, date and value used below.
          final m cp = n.a(userClientType);

          final k cdata = cp.a(barcodeXMLFile);

          // Refusal rule: only with the flag on, for client type 1, when site$15 of cdata.c() is
          // 12 and site$16 of cdata.d() is 0. The message lists both raw values.
          if (verifyPermissionResult && userClientType == 1 &&
              site$15(cdata.c()) == 12 &&
              site$16(cdata.d()) == 0) {
            // Built innermost first: site$21 receives cdata.c(), site$20 a text, site$19
            // cdata.d(), site$18 the closing text, and site$17 turns the builder into the String.
            throw new IllegalStateException(
                site$17(site$18(site$19(site$20(site$21(new StringBuilder(DiagnosisServlet$AbstractServlet$2.F("")),
                    cdata.c()),
                    DiagnosisServlet$AbstractServlet$2.F("")),
                    cdata.d()),
                    DiagnosisServlet$AbstractServlet$2.F(""))));
          }

          // Optional further validation of cdata; any exception it throws ends the request in the
          // handlers below.
          if (checkIdByBarcode) {
            es.zensavia.transport.e.a.a().a(cdata);
          }

          // Optional check of cdata.b() against ServerTime, with the same error handling.
          if (checkClient) {
            es.zensavia.transport.i.ServerTime.instance().checkDrift(cdata.b());
          }

          // Receipt for this request, built from cdata.f(), g(), h() and the boxed cdata.l(); the
          // pipeline fills it further and only puts it into the registry at the end.
          final IssuedReceipt barcodeInfo = new IssuedReceipt(
              cdata.f(),
              cdata.g(),
              cdata.h(),
              site$22(cdata.l()));

          // Ties the receipt to the working-file name and the request id.
          barcodeInfo.f(barcodeRegistrationUUID);
          barcodeInfo.e(id);

          final ReceiptRegistry barcodeStorage = ReceiptRegistry.getInstance();

          // First of the five test pauses.
          if (pauseSeconds > 0) {
            a_3.debug(DiagnosisServlet$AbstractServlet$2.F(""));
            Pause.sleepSeconds(pauseSeconds);
          }

          // Stop point 1, timed mode only, skipped for failed jobs. It comes before the busy mark,
          // so nothing needs releasing; the success flag stays set, so the file is deleted when
          // cleanup is on, and the answer is empty with status 200.
          if (c_2 && site$23() && !jobHasFailed) {
            a_3.warn(DiagnosisServlet$AbstractServlet$2.F(""));
            b_2.info(
                site$24(site$25(site$26(new StringBuilder(DiagnosisServlet$AbstractServlet$2.F("")),
                    id),
                    DiagnosisServlet$AbstractServlet$2.F(""))));
            return;
          }

          // Takes the busy mark for cdata.f(); true means this request owns the key, false sends
          // it to the 403 branch.
          if (barcodeStorage.markBusy(cdata.f())) {
            // Records the key on the request; doPost's finally releases the busy mark for the key
            // it finds in a request attribute.
            request.setAttribute(DiagnosisServlet$AbstractServlet$2.F(""), cdata.f());
            // Both stay null when no check task is submitted; the wait and the finally test them
            // before use.
            ExecutorService executor = null;
            Future<?> future = null;
            try {

              // When the registry's a(receipt, cdata) returns true, a warning with the client name
              // and cdata values is logged, and processing continues unless the stored answer is
              // to be shown.
              if (barcodeStorage.a(barcodeInfo, cdata)) {
                a_3.warn(DiagnosisServlet$AbstractServlet$2.F(""));
                // Built innermost first: site$39 receives the id, site$37 the client name,
                // site$35, site$33 and site$31 cdata.f(), g() and h(), site$29 cdata.a(), the
                // even-numbered steps the texts between them, and site$27 yields the String.
                b_2.warn(
                    site$27(site$28(site$29(site$30(site$31(site$32(site$33(site$34(site$35(site$36(site$37(site$38(site$39(new StringBuilder(DiagnosisServlet$AbstractServlet$2.F("")),
                        id),
                        DiagnosisServlet$AbstractServlet$2.F("")),
                        clientTypeName),
                        DiagnosisServlet$AbstractServlet$2.F("")),
                        cdata.f()),
                        DiagnosisServlet$AbstractServlet$2.F("")),
                        cdata.g()),
                        DiagnosisServlet$AbstractServlet$2.F("")),
                        cdata.h()),
                        DiagnosisServlet$AbstractServlet$2.F("")),
                        cdata.a()),
                        DiagnosisServlet$AbstractServlet$2.F(""))));
                // Writes the d() of the receipt stored for this key through site$40 and ends the
                // request. If the registry holds no receipt for the key, the dereference throws
                // and the request ends through the generic error path.
                if (showStoredBarcode) {
                  final IssuedReceipt hstorage = barcodeStorage.get(cdata.f());
                  a_3.debug(DiagnosisServlet$AbstractServlet$2.F(""), hstorage.d());
                  site$40(writer, hstorage.d());
                  b_2.warn(
                      site$41(site$42(site$43(new StringBuilder(DiagnosisServlet$AbstractServlet$2.F("")),
                          id),
                          DiagnosisServlet$AbstractServlet$2.F(""))));
                  // Returns with the busy mark held and the success flag set; doPost and the outer
                  // finally deal with both.
                  return;
                }
              }

              // проверка штрих-кода выполняется в отдельной задаче
              if (!jobHasFailed && checkPermissions) {
                executor = site$44();

                // The task receives this servlet, the request bytes, the settings and the
                // working-file name.
                final AbstractServlet$2 checkTask = new AbstractServlet$2(this, requestBytes, settings, barcodeRegistrationUUID);
                a_3.debug(DiagnosisServlet$AbstractServlet$2.F(""));
                // From here on the finally below must stop the executor, since the task may still
                // be running when the method leaves.
                future = executor.submit(checkTask);
              }

              // The date from cdata feeds the shared last-request time, the age check, the record
              // and the session opening date.
              final Date permissionDate = cdata.b();

              if (!jobHasFailed) {
                a_3.debug(DiagnosisServlet$AbstractServlet$2.F(""));
                // Shared static state: every non-failed request that gets this far overwrites the
                // last-request date, even if it fails later.
                BarcodeSession.setLastRequestAt(permissionDate);
              }

              // Age check, skipped for failed jobs and whenever cdata.m() is true.
              if (!jobHasFailed && !cdata.m()) {
                // Default limit of 172800 seconds, that is 48 hours (172800 / 3600).
                final int cdata_expiry_seconds = TransportConfig.getInstance()
                    .getInt(DiagnosisServlet$AbstractServlet$2.F(""), 172800);

                final Date currentSiteDate = new Date();

                // Debug line with both dates in whole seconds, boxed by site$45 and site$47.
                a_3.debug(DiagnosisServlet$AbstractServlet$2.F(""),
                    site$45(site$46(permissionDate) / 1000L),
                    site$47(site$48(currentSiteDate) / 1000L));

                // Signed difference in whole seconds, permission date minus now. Example: a
                // permission date of 1,000,000,000 ms and a current time of 1,000,200,500 ms give
                // -200,500 / 1000 = -200, since long division truncates toward zero.
                final long permissionAge = (site$50(permissionDate) - site$51(currentSiteDate)) / 1000L;

                // site$49 maps the difference before it is compared with the limit; only a result
                // above the limit rejects the request.
                if (site$49(permissionAge) > cdata_expiry_seconds) {
                  // Built innermost first: site$58 receives the permission date in seconds,
                  // site$56 the current time in seconds, site$54 the limit, the odd-numbered steps
                  // the texts between them, and site$52 yields the String.
                  throw new IllegalStateException(
                      site$52(site$53(site$54(site$55(site$56(site$57(site$58(new StringBuilder(DiagnosisServlet$AbstractServlet$2.F("")),
                          site$59(permissionDate) / 1000L),
                          DiagnosisServlet$AbstractServlet$2.F("")),
                          site$60(currentSiteDate) / 1000L),
                          DiagnosisServlet$AbstractServlet$2.F("")),
                          cdata_expiry_seconds),
                          DiagnosisServlet$AbstractServlet$2.F(""))));
                }
              }

              // Second test pause.
              if (pauseSeconds > 0) {
                a_3.debug(DiagnosisServlet$AbstractServlet$2.F(""));
                Pause.sleepSeconds(pauseSeconds);
              }

              // Stop point 2. The busy mark is held now and stays held on return; the finally
              // below stops the executor and doPost decides whether to release the mark.
              if (c_2 && site$61() && !jobHasFailed) {
                a_3.warn(DiagnosisServlet$AbstractServlet$2.F(""));
                // Built innermost first: site$64 receives the id, site$63 the closing text, and
                // site$62 yields the String.
                b_2.info(
                    site$62(site$63(site$64(new StringBuilder(DiagnosisServlet$AbstractServlet$2.F("")),
                        id),
                        DiagnosisServlet$AbstractServlet$2.F(""))));
                return;
              }

              final byte[] b3;
              final byte[] certBytes;

              // Key path: loads crypto data from the working file; otherwise one array from
              // c.a(requestBytes) serves as both values.
              if (generateKeys) {
                a_3.debug(DiagnosisServlet$AbstractServlet$2.F(""));
                es.zensavia.transport.h.a().f().b(DiagnosisServlet$AbstractServlet$2.F(""));

                // The journal line is only written for jobs that have not failed.
                if (!jobHasFailed) {
                  // Built innermost first: site$79 receives the id, site$77 the client name,
                  // site$75 the working-file name, site$73, site$71 and site$69 cdata.f(), g() and
                  // h(), site$67 cdata.a(), the even steps the texts, and site$65 yields the
                  // String.
                  b_2.info(
                      site$65(site$66(site$67(site$68(site$69(site$70(site$71(site$72(site$73(site$74(site$75(site$76(site$77(site$78(site$79(new StringBuilder(DiagnosisServlet$AbstractServlet$2.F("")),
                          id),
                          DiagnosisServlet$AbstractServlet$2.F("")),
                          clientTypeName),
                          DiagnosisServlet$AbstractServlet$2.F("")),
                          barcodeRegistrationUUID),
                          DiagnosisServlet$AbstractServlet$2.F("")),
                          cdata.f()),
                          DiagnosisServlet$AbstractServlet$2.F("")),
                          cdata.g()),
                          DiagnosisServlet$AbstractServlet$2.F("")),
                          cdata.h()),
                          DiagnosisServlet$AbstractServlet$2.F("")),
                          cdata.a()),
                          DiagnosisServlet$AbstractServlet$2.F(""))));
                }

                // Reads the whole working file and hands it to the crypto object; a() and b() of
                // the result give the two arrays used below.
                final ru.branora.crypto.g csitekey = a(barcodeRegistrationUUID);
                b3 = csitekey.a();
                certBytes = csitekey.b();
                // Logs the second array as Base64 text at debug level.
                a_3.debug(DiagnosisServlet$AbstractServlet$2.F(""), new String(Base64.encodeBase64(certBytes)));
              } else {
                a_3.debug(DiagnosisServlet$AbstractServlet$2.F(""));
                // Both names refer to one array, so a change made through either would show in the
                // other.
                certBytes = b3 = c.a(requestBytes);
              }

              // Base64 text of the first array; it goes into the journal, the answer text and the
              // remote request.
              final String cb = Base64Codec.encode(b3);

              // The journal line, the answer text and the receipt's text and hash are only
              // produced for jobs that have not failed.
              if (!jobHasFailed) {
                // Built innermost first: site$84 receives the id, site$82 the Base64 text, site$83
                // and site$81 the texts around it, and site$80 yields the String.
                b_2.info(
                    site$80(site$81(site$82(site$83(site$84(new StringBuilder(DiagnosisServlet$AbstractServlet$2.F("")),
                        id),
                        DiagnosisServlet$AbstractServlet$2.F("")),
                        cb),
                        DiagnosisServlet$AbstractServlet$2.F(""))));

                // The pattern's {0} to {3} receive, in this order, the configured site code, the
                // working-file name, cdata.a() and the PkiCertificates id; with a pattern of
                // "{0}-{1}" and the values X and Y the result would be X-Y.
                final MessageFormat format = new MessageFormat(DiagnosisServlet$AbstractServlet$2.F(""));
                final String siteCode = TransportConfig.getInstance().getString(DiagnosisServlet$AbstractServlet$2.F(""));
                final String fnln = cdata.a();
                final String returnCode = PkiCertificates.getInstance().getFsrarId();
                // site$85 receives the format and the four-element argument array and returns the
                // formatted text.
                final String s11 = site$85(format,
                    new String[] { siteCode, barcodeRegistrationUUID, fnln, returnCode });

                a_3.debug(DiagnosisServlet$AbstractServlet$2.F(""));

                // c.a combines the Base64 text with the formatted text; the result is kept on the
                // receipt, and later only the part after a separator is written to the response.
                barcodePng = c.a(cb, s11, false);

                barcodeInfo.d(barcodePng);

                // The receipt gets the hashCode of cdata.j() when cdata.l() is 1 and of cdata.k()
                // otherwise; a null chosen value throws here.
                barcodeInfo.a((1 == cdata.l() ? cdata.j() : cdata.k()).hashCode());
              }

              // Third test pause.
              if (pauseSeconds > 0) {
                a_3.debug(DiagnosisServlet$AbstractServlet$2.F(""));
                Pause.sleepSeconds(pauseSeconds);
              }

              // Stop point 3, with the same effects as stop point 2.
              if (c_2 && site$86() && !jobHasFailed) {
                a_3.warn(DiagnosisServlet$AbstractServlet$2.F(""));
                b_2.info(
                    site$87(site$88(site$89(new StringBuilder(DiagnosisServlet$AbstractServlet$2.F("")),
                        id),
                        DiagnosisServlet$AbstractServlet$2.F(""))));
                return;
              }

              // Seconds to wait for the check task, default 5. The task has been running since it
              // was submitted, so its total budget is this wait plus the time the local steps
              // above took.
              final int waitCheck = settings.getInt(DiagnosisServlet$AbstractServlet$2.F(""), 5);
              a_3.debug(DiagnosisServlet$AbstractServlet$2.F(""), site$90(waitCheck));

              // Only waits when a task was submitted; failed jobs and disabled checks go straight
              // on.
              if (!jobHasFailed && future != null && executor != null) {
                try {
                  a_3.debug(DiagnosisServlet$AbstractServlet$2.F(""));
                  // Blocks for at most waitCheck seconds; the result object tells whether the
                  // check passed.
                  final CheckBarcodeResult check = (CheckBarcodeResult) future.get(waitCheck, TimeUnit.SECONDS);
                  // Lets the executor's thread end now that the task is done; the finally below
                  // finds it terminated or finishes it with shutdownNow.
                  executor.shutdown();

                  // When site$91 reports a failure, site$92 supplies text for the log and site$93
                  // the exception to throw. Because of the cast, an exception of another type
                  // becomes a ClassCastException; both end in the 500 handlers.
                  if (site$91(check)) {
                    a_3.error(DiagnosisServlet$AbstractServlet$2.F(""), site$92(check));
                    throw (IllegalStateException) site$93(check);
                  }
                  a_3.debug(DiagnosisServlet$AbstractServlet$2.F(""), site$94(check));

                } catch (InterruptedException | ExecutionException | TimeoutException ie) {
                  a_3.error(DiagnosisServlet$AbstractServlet$2.F(""), ie);
                  // For interruption only, the Thread from site$96 is handed to site$95 before
                  // wrapping.
                  if (ie instanceof InterruptedException) {
                    site$95(site$96());
                  }
                  throw new IllegalStateException(ie);
                }
              }

              // Stop point 4, reached after the check passed, with the same effects as stop point
              // 2.
              if (c_2 && site$97() && !jobHasFailed) {
                a_3.warn(DiagnosisServlet$AbstractServlet$2.F(""));
                b_2.info(
                    site$98(site$99(site$100(new StringBuilder(DiagnosisServlet$AbstractServlet$2.F("")),
                        id),
                        DiagnosisServlet$AbstractServlet$2.F(""))));
                return;
              }

              // Untimed mode only: when site$101 reports true for the writer, the request is
              // dropped quietly before anything is stored; the Throwable handler below turns
              // RequestAbortedException into a plain return.
              if (!c_2 && !jobHasFailed && site$101(writer)) {
                a_3.warn(DiagnosisServlet$AbstractServlet$2.F(""));
                b_2.warn(
                    site$102(site$103(site$104(new StringBuilder(DiagnosisServlet$AbstractServlet$2.F("")),
                        id),
                        DiagnosisServlet$AbstractServlet$2.F(""))));
                throw new RequestAbortedException();
              }

              // Record to store; only the saveKey branch fills its fields.
              l keystorage = new l();

              // saveKey stores the record through ChequeStorage; otherwise the remote branch may
              // build and send a request instead.
              if (saveKey) {
                // Normal jobs fill the record field by field; failed jobs use a single
                // four-argument store call.
                if (!jobHasFailed) {
                  a_3.info(DiagnosisServlet$AbstractServlet$2.F(""), cdata);
                  // Sets b(0), the request bytes, the working-file name, the second crypto array,
                  // the permission date and a(30); the stop and rollback paths below test d()
                  // against the same number 30 before calling a(l).
                  keystorage.b(0);
                  keystorage.b(requestBytes);
                  keystorage.a(barcodeRegistrationUUID);
                  keystorage.a(certBytes);
                  keystorage.a(permissionDate);
                  keystorage.a(30);
                  // The store call returns the record to keep using; the local variable is
                  // replaced, so later calls work on what ChequeStorage returned.
                  keystorage = AppContext.getInstance().getChequeStorage().a(keystorage);
                } else {
                  a_3.debug(DiagnosisServlet$AbstractServlet$2.F(""), cdata);
                  // Failed jobs store the same four values through one call.
                  keystorage = AppContext.getInstance().getChequeStorage()
                      .a(requestBytes, barcodeRegistrationUUID, certBytes, permissionDate);
                }

                // The shared session opening date is only set when none is set yet; later records
                // leave an existing date alone.
                if (BarcodeSession.getOpenedAt() == null) {
                  BarcodeSession.setOpenedAt(permissionDate);
                }
                a_3.debug(DiagnosisServlet$AbstractServlet$2.F(""), keystorage);
              } else {
                // Builds the remote request text from the parser output, the working-file name and
                // the Base64 text; here the text is only logged at debug level.
                if (prepareRemoteRequest && !jobHasFailed) {
                  a_3.info(DiagnosisServlet$AbstractServlet$2.F(""), cdata);
                  final es.zensavia.transport.b.a requestBuilder = new es.zensavia.transport.b.a();
                  requestBuilder.a(TransportConfig.getInstance()
                      .getString(DiagnosisServlet$AbstractServlet$2.F("")));
                  // The parser for this step is chosen by cdata.l(), not by the client type read
                  // from the file.
                  final m clientParser = n.a(cdata.l());
                  final String requestText = requestBuilder.a(clientParser.a(cdata, false), barcodeRegistrationUUID, cb);
                  a_3.debug(DiagnosisServlet$AbstractServlet$2.F(""), requestText);
                }

                // Sends the payload with the working-file name, a fixed text and an empty header
                // map.
                if (sendToRemote) {
                  a_3.info(DiagnosisServlet$AbstractServlet$2.F(""), cdata);
                  final byte[] payload;
                  // With generateKeys on, the second crypto array is sent; with it off, the raw
                  // request bytes.
                  if (generateKeys) {
                    payload = certBytes;
                    a_3.debug(DiagnosisServlet$AbstractServlet$2.F(""));
                  } else {
                    payload = requestBytes;
                    a_3.debug(DiagnosisServlet$AbstractServlet$2.F(""));
                  }
                  final es.zensavia.a.ExchangeServiceClient sender = ExchangeClientFactory.createClient();
                  sender.a(barcodeRegistrationUUID, DiagnosisServlet$AbstractServlet$2.F(""), payload, new HashMap<>());
                  a_3.debug(DiagnosisServlet$AbstractServlet$2.F(""));
                }
              }

              // Fourth test pause.
              if (pauseSeconds > 0) {
                a_3.debug(DiagnosisServlet$AbstractServlet$2.F(""));
                Pause.sleepSeconds(pauseSeconds);
              }

              // Final stage. An IllegalStateException thrown inside it is matched against two
              // known messages to choose between rollback and a 500.
              try {
                // A failed job ends here with IllegalArgumentException, which passes the
                // IllegalStateException handler and reaches the outer one, so the answer is a 500
                // even though data were stored or sent.
                if (jobHasFailed) {
                  throw new IllegalArgumentException(exception);
                }
                // Stop point 5, timed mode only and after storage: undoes through a(l) when d() is
                // 30, then returns without writing the answer text.
                if (c_2 && site$105()) {
                  a_3.warn(DiagnosisServlet$AbstractServlet$2.F(""));
                  // Built innermost first: site$108 receives the id, site$107 the closing text,
                  // and site$106 yields the String; site$111, site$110 and site$109 build the
                  // second line the same way after the undo.
                  b_2.info(
                      site$106(site$107(site$108(new StringBuilder(DiagnosisServlet$AbstractServlet$2.F("")),
                          id),
                          DiagnosisServlet$AbstractServlet$2.F(""))));
                  a_3.warn(DiagnosisServlet$AbstractServlet$2.F(""));
                  if (keystorage.d() == 30) {
                    a(keystorage);
                  }
                  a_3.warn(DiagnosisServlet$AbstractServlet$2.F(""));
                  b_2.warn(
                      site$109(site$110(site$111(new StringBuilder(DiagnosisServlet$AbstractServlet$2.F("")),
                          id),
                          DiagnosisServlet$AbstractServlet$2.F(""))));
                  return;
                }

                // Writes a first fixed text to the response through site$112.
                site$112(writer, DiagnosisServlet$AbstractServlet$2.F(""));

                // Untimed mode: a true writer check throws here, and the handler below matches the
                // message.
                if (!c_2 && site$113(writer)) {
                  throw new IllegalStateException(DiagnosisServlet$AbstractServlet$2.F(""));
                }

                // The record gets 31 before the final store and 0 after success.
                keystorage.a(31);
                try {
                  // Stores the record together with the receipt.
                  AppContext.getInstance().getChequeStorage().a(keystorage, barcodeInfo);
                } catch (Exception ex) {
                  final Throwable cause = BaseDao.rootCause(ex);
                  // The root cause is compared with one SQLSTATE; on a match the record is undone
                  // when d() is 30 and the request ends without the answer text, otherwise the
                  // exception goes on to the handlers.
                  if ((Object) cause instanceof StandardException
                      && site$114(DiagnosisServlet$AbstractServlet$2.F(""),
                          ((StandardException) (Object) cause).getSQLState())) {
                    a_3.warn(DiagnosisServlet$AbstractServlet$2.F(""));
                    // Built innermost first: site$117 receives the id, site$116 the closing text,
                    // and site$115 yields the String.
                    b_2.info(
                        site$115(site$116(site$117(new StringBuilder(DiagnosisServlet$AbstractServlet$2.F("")),
                            id),
                            DiagnosisServlet$AbstractServlet$2.F(""))));
                    a_3.debug(DiagnosisServlet$AbstractServlet$2.F(""), site$118(site$119(site$120())));
                    a_3.warn(DiagnosisServlet$AbstractServlet$2.F(""));
                    if (keystorage.d() == 30) {
                      a(keystorage);
                    }
                    a_3.warn(DiagnosisServlet$AbstractServlet$2.F(""));
                    return;
                  }
                  throw ex;
                }

                // Logs the full text and writes only what follows the first occurrence of the
                // separator; StringUtils.substringAfter returns an empty string when the separator
                // does not occur. Example: for "head;body" and the separator ";" the answer would
                // be "body".
                a_3.debug(DiagnosisServlet$AbstractServlet$2.F(""), barcodePng);
                site$121(writer, StringUtils.substringAfter(barcodePng, DiagnosisServlet$AbstractServlet$2.F("")));

                // Fifth test pause.
                if (pauseSeconds > 0) {
                  a_3.debug(DiagnosisServlet$AbstractServlet$2.F(""));
                  Pause.sleepSeconds(pauseSeconds);
                }

                // A true writer check after the answer always throws; in timed mode with site$123
                // true a different message is used, which the handler below may match differently.
                if (site$122(writer)) {
                  if (c_2 && site$123()) {
                    a_3.warn(DiagnosisServlet$AbstractServlet$2.F(""));
                    // Built innermost first: site$126 receives the id, site$125 the closing text,
                    // and site$124 yields the String.
                    b_2.info(
                        site$124(site$125(site$126(new StringBuilder(DiagnosisServlet$AbstractServlet$2.F("")),
                            id),
                            DiagnosisServlet$AbstractServlet$2.F(""))));
                    throw new IllegalStateException(DiagnosisServlet$AbstractServlet$2.F(""));
                  }
                  throw new IllegalStateException(DiagnosisServlet$AbstractServlet$2.F(""));
                }
              } catch (IllegalStateException exc) {
                // Only the two messages compared by site$127 and site$129 start a rollback; any
                // other IllegalStateException is rethrown and becomes a 500.
                if (site$127(DiagnosisServlet$AbstractServlet$2.F(""), site$128(exc))
                    || site$129(DiagnosisServlet$AbstractServlet$2.F(""), site$130(exc))) {
                  // Logs the message text from site$131 before the rollback.
                  a_3.error(site$131(exc));
                  a_3.warn(DiagnosisServlet$AbstractServlet$2.F(""));
                  // With d() equal to 30, a(l) is enough; otherwise the steps depend on whether
                  // the registry already holds a receipt for the key.
                  if (keystorage.d() == 30) {
                    a(keystorage);
                  } else {
                    // Registry lookup for this request's key.
                    final IssuedReceipt h2 = barcodeStorage.get(cdata.f());
                    // No receipt: ChequeStorage.a on keystorage.h(), then b on the key.
                    if (h2 == null) {
                      final String fnlnKey = cdata.f();
                      final ChequeStorage keyDao = AppContext.getInstance().getChequeStorage();
                      boolean alive = false;
                      try {
                        // alive keeps the first call's result, so the retry repeats that call only
                        // if it threw or returned false.
                        alive = keyDao.a(keystorage.h());
                        keyDao.b(fnlnKey);
                      } catch (Exception ex) {
                        final Throwable cause = BaseDao.rootCause(ex);
                        // Only the one SQLSTATE matched by site$132 is retried; any other error
                        // propagates.
                        if (!((Object) cause instanceof StandardException)
                            || !site$132(DiagnosisServlet$AbstractServlet$2.F(""),
                                ((StandardException) (Object) cause).getSQLState())) {
                          throw ex;
                        }
                        a_3.debug(DiagnosisServlet$AbstractServlet$2.F(""), site$133(site$134(site$135())));
                        site$136();
                        a_3.debug(DiagnosisServlet$AbstractServlet$2.F(""), site$137(site$138(site$139())));
                        a_3.debug(DiagnosisServlet$AbstractServlet$2.F(""));
                        // Repeats a(h()) only when the first attempt did not return true, then
                        // always repeats b on the key.
                        if (!alive) {
                          keyDao.a(keystorage.h());
                        }
                        keyDao.b(fnlnKey);
                      }
                    } else {
                      // Receipt present: a(h()) then saveReceipt(h2), with the same single retry.
                      final ChequeStorage keyDao = AppContext.getInstance().getChequeStorage();
                      boolean alive = false;
                      try {
                        alive = keyDao.a(keystorage.h());
                        keyDao.saveReceipt(h2);
                      } catch (Exception ex) {
                        final Throwable cause = BaseDao.rootCause(ex);
                        // Only the SQLSTATE matched by site$140 is retried; any other error
                        // propagates.
                        if (!((Object) cause instanceof StandardException)
                            || !site$140(DiagnosisServlet$AbstractServlet$2.F(""),
                                ((StandardException) (Object) cause).getSQLState())) {
                          throw ex;
                        }
                        a_3.debug(DiagnosisServlet$AbstractServlet$2.F(""), site$141(site$142(site$143())));
                        site$144();
                        a_3.debug(DiagnosisServlet$AbstractServlet$2.F(""), site$145(site$146(site$147())));
                        a_3.debug(DiagnosisServlet$AbstractServlet$2.F(""));
                        // Same rule: a(h()) is repeated only when it did not return true, then
                        // saveReceipt is repeated.
                        if (!alive) {
                          keyDao.a(keystorage.h());
                        }
                        keyDao.saveReceipt(h2);
                      }
                    }
                  }
                  a_3.warn(DiagnosisServlet$AbstractServlet$2.F(""));
                  // Built innermost first: site$152 receives the id, site$150 the text site$153
                  // takes from the exception, site$151 and site$149 the texts around it, and
                  // site$148 yields the String.
                  b_2.warn(
                      site$148(site$149(site$150(site$151(site$152(new StringBuilder(DiagnosisServlet$AbstractServlet$2.F("")),
                          id),
                          DiagnosisServlet$AbstractServlet$2.F("")),
                          site$153(exc)),
                          DiagnosisServlet$AbstractServlet$2.F(""))));
                  // Ends quietly: the Throwable handler turns this into a return, so the client
                  // keeps what was already written and no 500 is sent.
                  throw new RequestAbortedException();
                }
                // Unmatched messages go on to the outer IllegalStateException handler.
                throw exc;
              }

              // Success journal line, built by site$156 with the id, site$155 with the closing
              // text and site$154 into the String.
              b_2.info(
                  site$154(site$155(site$156(new StringBuilder(DiagnosisServlet$AbstractServlet$2.F("")),
                      id),
                      DiagnosisServlet$AbstractServlet$2.F(""))));

              // 0 marks the record before the final record call.
              keystorage.a(0);
              // With field e on, the receipt is updated through g(...) and saved together with the
              // record; otherwise only the record goes through a(l, IssuedReceipt).
              if (this.e) {
                barcodeInfo.g(DiagnosisServlet$AbstractServlet$2.F(""));
                a(keystorage, barcodeInfo);
              } else {
                a(keystorage, null);
              }

              // The registry entry is written last, after storage succeeded, so an earlier failure
              // leaves no registry entry for this run.
              barcodeStorage.put(cdata.f(), barcodeInfo);

              // The only place that clears the flag; every other exit lets the outer finally
              // delete the working file when cleanup is on.
              failed = false;
              return;

            } catch (Throwable t) {
              request.setAttribute(DiagnosisServlet$AbstractServlet$2.F(""), DiagnosisServlet$AbstractServlet$2.F(""));
              // RequestAbortedException means the answer is already final, so the method ends
              // without an error text.
              if (t instanceof RequestAbortedException) {
                return;
              } else {
                // Everything else leaves through the finally below and reaches the outer handlers,
                // which write the 500 text.
                throw t;
              }
            } finally {
              // Field e on: logs the key and its busy state on every exit from the busy section.
              if (this.e) {
                // Built innermost first: site$162 receives the id, site$160 cdata.f(), site$158
                // the boolean busy state, the odd steps the texts, and site$157 yields the String.
                b_2.info(
                    site$157(site$158(site$159(site$160(site$161(site$162(new StringBuilder(DiagnosisServlet$AbstractServlet$2.F("")),
                        id),
                        DiagnosisServlet$AbstractServlet$2.F("")),
                        cdata.f()),
                        DiagnosisServlet$AbstractServlet$2.F("")),
                        barcodeStorage.isBusy(cdata.f()))));
              }
              // Stops a check task still running after a timeout, an early stop or an error; on
              // success the executor was shut down after the wait, and this only covers a thread
              // that has not ended yet.
              if (executor != null && !executor.isTerminated()) {
                a_3.debug(DiagnosisServlet$AbstractServlet$2.F(""));
                executor.shutdownNow();
                a_3.debug(DiagnosisServlet$AbstractServlet$2.F(""));
              }
            }

          } else {
            // Key already busy: the request is refused with 403 and the text from c.a.
            a_3.warn(DiagnosisServlet$AbstractServlet$2.F(""));
            // Built innermost first: site$213 receives the id, site$212 the closing text, and
            // site$211 yields the String.
            b_2.warn(
                site$211(site$212(site$213(new StringBuilder(DiagnosisServlet$AbstractServlet$2.F("")),
                    id),
                    DiagnosisServlet$AbstractServlet$2.F(""))));
            final String s3 = c.a(DiagnosisServlet$AbstractServlet$2.F(""));
            // Set after getWriter but before anything is written, so the status still takes
            // effect.
            response.setStatus(HttpServletResponse.SC_FORBIDDEN);
            // Writes the 403 text through site$214.
            site$214(writer, s3);
            // Built innermost first: site$219 receives the id, site$217 the 403 text, site$218 and
            // site$216 the texts around it, and site$215 yields the String.
            b_2.error(
                site$215(site$216(site$217(site$218(site$219(new StringBuilder(DiagnosisServlet$AbstractServlet$2.F("")),
                    id),
                    DiagnosisServlet$AbstractServlet$2.F("")),
                    s3),
                    DiagnosisServlet$AbstractServlet$2.F(""))));
            // No busy mark was taken, so nothing is released; the success flag stays set for the
            // cleanup.
            return;
          }

        } catch (ParserConfigurationException | TransformerException pe) {
          // Each handler logs the exception, writes a journal error line with the id and turns a
          // text from the exception into the error answer through c.a; the answer is written once,
          // below.
          a_3.error(DiagnosisServlet$AbstractServlet$2.F(""), pe);
          b_2.error(
              site$220(site$221(site$222(new StringBuilder(DiagnosisServlet$AbstractServlet$2.F("")),
                  id),
                  DiagnosisServlet$AbstractServlet$2.F(""))));
          // site$223 supplies the text of the parser or transformer exception.
          errorXml = c.a(site$223(pe));
        } catch (GeneralSecurityException | UnsupportedEncodingException se) {
          a_3.error(DiagnosisServlet$AbstractServlet$2.F(""), se);
          b_2.error(
              site$224(site$225(site$226(new StringBuilder(DiagnosisServlet$AbstractServlet$2.F("")),
                  id),
                  DiagnosisServlet$AbstractServlet$2.F(""))));
          // site$227 supplies the text of the security or encoding exception.
          errorXml = c.a(site$227(se));
        } catch (IllegalArgumentException | ParseException pe) {
          // Includes the failed-job path, whose IllegalArgumentException wraps the exception the
          // hook stored on the request.
          a_3.error(DiagnosisServlet$AbstractServlet$2.F(""), pe);
          b_2.error(
              site$228(site$229(site$230(new StringBuilder(DiagnosisServlet$AbstractServlet$2.F("")),
                  id),
                  DiagnosisServlet$AbstractServlet$2.F(""))));
          errorXml = c.a(site$231(pe));
        } catch (IllegalStateException ex) {
          // Includes the certificate, id, client-type and age rejections, failed checks and
          // unmatched final-stage errors.
          a_3.error(DiagnosisServlet$AbstractServlet$2.F(""), ex);
          b_2.error(
              site$232(site$233(site$234(new StringBuilder(DiagnosisServlet$AbstractServlet$2.F("")),
                  id),
                  DiagnosisServlet$AbstractServlet$2.F(""))));
          errorXml = c.a(site$235(ex));
        } catch (ConfigurationException cex) {
          a_3.error(DiagnosisServlet$AbstractServlet$2.F(""), cex);
          b_2.error(
              site$236(site$237(site$238(new StringBuilder(DiagnosisServlet$AbstractServlet$2.F("")),
                  id),
                  DiagnosisServlet$AbstractServlet$2.F(""))));
          // The configuration exception's own message is used directly.
          errorXml = c.a(cex.getMessage());
        } catch (IOException | RuntimeException ge) {
          // Catch-all for I/O and other runtime errors; it must stay after the
          // IllegalArgumentException and IllegalStateException handlers, since Java rejects a
          // catch for a subclass placed after its superclass.
          a_3.error(DiagnosisServlet$AbstractServlet$2.F(""), ge);
          b_2.error(
              site$239(site$240(site$241(new StringBuilder(DiagnosisServlet$AbstractServlet$2.F("")),
                  id),
                  DiagnosisServlet$AbstractServlet$2.F(""))));
          errorXml = c.a(site$242(ge));
        }

        a_3.debug(DiagnosisServlet$AbstractServlet$2.F(""), errorXml);

        // Status 500; per the servlet API it has no effect if earlier output already committed the
        // response.
        response.setStatus(HttpServletResponse.SC_INTERNAL_SERVER_ERROR);
        // Writes the error text through site$243.
        site$243(writer, errorXml);

        // site$244 reports on the writer after the write; true gives a warning line (worded
        // differently in timed mode), false the normal error line.
        if (site$244(writer)) {
          if (c_2) {
            a_3.warn(DiagnosisServlet$AbstractServlet$2.F(""));
            b_2.warn(
                site$245(site$246(site$247(site$248(site$249(new StringBuilder(DiagnosisServlet$AbstractServlet$2.F("")),
                    id),
                    DiagnosisServlet$AbstractServlet$2.F("")),
                    errorXml),
                    DiagnosisServlet$AbstractServlet$2.F(""))));
          } else {
            a_3.warn(DiagnosisServlet$AbstractServlet$2.F(""));
            b_2.warn(
                site$250(site$251(site$252(site$253(site$254(new StringBuilder(DiagnosisServlet$AbstractServlet$2.F("")),
                    id),
                    DiagnosisServlet$AbstractServlet$2.F("")),
                    errorXml),
                    DiagnosisServlet$AbstractServlet$2.F(""))));
          }
        } else {
          b_2.error(
              site$255(site$256(site$257(site$258(site$259(new StringBuilder(DiagnosisServlet$AbstractServlet$2.F("")),
                  id),
                  DiagnosisServlet$AbstractServlet$2.F("")),
                  errorXml),
                  DiagnosisServlet$AbstractServlet$2.F(""))));
        }
      } finally {
        // Deletes the working file when cleanup is on and the run did not reach the success point;
        // b never throws, so the method's own outcome is kept.
        if (cleanupOnFailure && failed) {
          b(barcodeRegistrationUUID);
        }
      }

    } catch (Throwable undeclared) {
      // rethrow$ throws the original throwable unchanged, so checked exceptions this method does
      // not declare pass without wrapping.
      throw rethrow$(undeclared);
    }
  }

    /**
     * Загружает криптографические данные из файла с указанным именем.
     */
    private static ru.branora.crypto.g a(String name) throws ConfigurationException,
            IOException, GeneralSecurityException {
        // Reads the whole working file named by the argument and hands the bytes to the crypto
        // object, whose a(byte[]) result carries the two arrays the pipeline uses. Closing follows
        // the try-with-resources pattern: when reading fails, site$261 attaches the close error to
        // the read error, and a normal read ends with a plain close through site$263.
        try {
            a_3.debug(DiagnosisServlet$AbstractServlet$2.F(""));
            GostCrypto crypto = GostCrypto.getInstance();
            File file = c(name);
            // Opened before the try, so a missing file throws FileNotFoundException with no close
            // attempt.
            FileInputStream stream = new FileInputStream(file);
            Throwable primary = null;
            byte[] bytes;
            try {
                try {
                    // IOUtils.toByteArray reads to the end of the stream, so the whole file is
                    // held in memory.
                    bytes = IOUtils.toByteArray(stream);
                } catch (Throwable thrown) {
                    // Remembered so that a close failure is attached to it instead of replacing
                    // it.
                    primary = thrown;
                    throw thrown;
                }
            } catch (Throwable thrown) {
                // закрытие потока с сохранением подавленного исключения
                if (primary != null) {
                    try {
                        site$260(stream);
                    } catch (Throwable closeError) {
                        site$261(primary, closeError);
                    }
                } else {
                    site$262(stream);
                }
                throw thrown;
            }
            site$263(stream);
            // The guard avoids building the byte-count text when debug is off; a 512-byte file
            // logs "[512 bytes]".
            if (a_3.isDebugEnabled()) {
                a_3.debug(DiagnosisServlet$AbstractServlet$2.F(""), name,
                        "[" + bytes.length + " bytes]");
            }
            ru.branora.crypto.g result = crypto.a(bytes);
            a_3.debug(DiagnosisServlet$AbstractServlet$2.F(""));
            return result;
        } catch (Throwable undeclared$) {
            // Same unchanged rethrow as in the pipeline.
            throw rethrow$(undeclared$);
        }
    }

    /**
     * Subclass hook returning the request body as bytes. The first argument is the working-file
     * name; the pipeline reads c(name) right after the call, and the protected a(String,
     * InputStream) writes to exactly that path. Exceptions thrown here end the request in the
     * pipeline's handlers.
     */
    protected abstract byte[] a(String requestPath,
                                HttpServletRequest request) throws ServletException, IOException;

    /**
     * Удаляет файл с указанным именем, если он существует.
     */
    private static void b(String name) {
        // Deletes the working file named by the argument and logs failures instead of throwing, so
        // it can run from a finally block. Three boolean call sites guard it, the first on the
        // name and the next two on the resolved File, and any of them can end the method early.
        if (site$264(name)) {
            return;
        }
        File file;
        if (!site$265(file = c(name))) {
            return;
        }
        if (site$266(file)) {
            return;
        }
        // Debug line with site$267's text for the file.
        a_3.debug(DiagnosisServlet$AbstractServlet$2.F(""), site$267(file));
        try {
            // site$269 turns the File into a Path and site$268 acts on that Path.
            site$268(site$269(file));
        } catch (Exception ex) {
            // Logged with the file text and the exception; the caller never sees the failure.
            a_3.warn(DiagnosisServlet$AbstractServlet$2.F(""), site$270(file), ex);
        }
    }

    /**
     * Полный путь к файлу с указанным именем.
     */
    private static File c(String name) {
        // Resolves a name in the working directory: a configured directory when its key is
        // present, otherwise a configured subdirectory under the configured home. Example: with
        // home /srv/app the result is /srv/app/<subdirectory>/<name>.
        File parentDirectory;
        TransportConfig config = TransportConfig.getInstance();
        // The presence of the key, not its value, decides which branch is taken.
        if (config.containsKey(DiagnosisServlet$AbstractServlet$2.F(""))) {
            parentDirectory = new File(config.getString(DiagnosisServlet$AbstractServlet$2.F("")));
        } else {
            String homeDirectory = config
                    .getString(DiagnosisServlet$AbstractServlet$2.F(""));
            parentDirectory = new File(homeDirectory,
                    DiagnosisServlet$AbstractServlet$2.F(""));
        }
        // No check is made that the directory exists; callers open, read or delete the returned
        // path directly.
        return new File(parentDirectory, name);
    }

    /**
     * Сохраняет поток данных в файл.
     */
    protected static File a(String name, InputStream stream)
            throws IOException {
        // Writes the stream to the working file named by the argument and returns the File, so a
        // subclass can call it from the hook and the pipeline finds the file. FileOutputStream
        // truncates an existing file, and IOUtils.copy leaves the input stream open for the caller
        // to close.
        try {
            File file = c(name);
            FileOutputStream output = new FileOutputStream(file);
            Throwable primary = null;
            try {
                try {
                    IOUtils.copy(stream, output);
                } catch (Throwable thrown) {
                    // Kept so that a close error is attached to the copy error rather than hiding
                    // it.
                    primary = thrown;
                    throw thrown;
                }
            } catch (Throwable thrown) {
                // закрытие потока с сохранением подавленного исключения
                if (primary != null) {
                    try {
                        site$271(output);
                    } catch (Throwable closeError) {
                        site$272(primary, closeError);
                    }
                } else {
                    site$273(output);
                }
                throw thrown;
            }
            // Normal close before the file is returned, so the file is complete when the pipeline
            // reads it.
            site$274(output);
            return file;
        } catch (Throwable undeclared$) {
            throw rethrow$(undeclared$);
        }
    }

    /**
     * Отправляет сообщение; при ошибке с определённым SQLSTATE повторяет отправку.
     */
    private static void a(l message) {
        // Undo step for the stop and rollback paths: passes keystorage.h() to ChequeStorage.a.
        // When the root cause is a StandardException whose SQLSTATE site$275 matches, it logs,
        // calls site$279 and tries once more; a second failure propagates, and so does any other
        // error.
        try {
            AppContext transport = AppContext.getInstance();
            ChequeStorage transmitter = transport.getChequeStorage();
            try {
                transmitter.a(message.h());
            } catch (Exception ex) {
                // BaseDao.rootCause finds the innermost cause, so the database error's SQLSTATE
                // can be read.
                Throwable cause = BaseDao.rootCause(ex);
                if (cause instanceof StandardException) {
                    StandardException exception = (StandardException) cause;
                    if (site$275(DiagnosisServlet$AbstractServlet$2.F(""),
                            exception.getSQLState())) {
                        a_3.debug(DiagnosisServlet$AbstractServlet$2.F(""),
                                site$276(site$277(site$278())));
                        site$279();
                        a_3.debug(DiagnosisServlet$AbstractServlet$2.F(""),
                                site$280(site$281(site$282())));
                        a_3.debug(DiagnosisServlet$AbstractServlet$2.F(""));
                        // The retry runs once and has no handler of its own.
                        transmitter.a(message.h());
                        return;
                    }
                }
                // A non-matching error is rethrown unchanged through the outer rethrow$.
                throw ex;
            }
        } catch (Throwable undeclared$) {
            throw rethrow$(undeclared$);
        }
    }

    /**
     * Отправляет сообщение с подтверждением; при ошибке с определённым SQLSTATE
     * повторяет отправку.
     */
    private static void a(l message, IssuedReceipt receiptHandler) {
        // Final record step: ChequeStorage.a(message, 0, message.f()) and, when a receipt is
        // given, saveReceipt. On the SQLSTATE matched by site$283 both steps are retried once,
        // except that the first is skipped when it already returned true.
        try {
            AppContext transport = AppContext.getInstance();
            ChequeStorage transmitter = transport.getChequeStorage();
            boolean already = false;
            try {
                // already keeps the first call's result, so the retry does not repeat a call that
                // returned true.
                already = transmitter.a(message, 0, message.f());
                // A null receipt means only the record is written; the pipeline passes one only
                // when field e is on.
                if (receiptHandler != null) {
                    transmitter.saveReceipt(receiptHandler);
                }

            } catch (Exception ex) {
                Throwable cause = BaseDao.rootCause(ex);
                if (cause instanceof StandardException) {
                    StandardException exception = (StandardException) cause;
                    if (site$283(a$AbstractServlet$1.H(""), exception.getSQLState())) {
                        a_3.debug(a$AbstractServlet$1.H(""),
                                site$284(site$285(site$286())));
                        site$287();
                        a_3.debug(a$AbstractServlet$1.H(""),
                                site$288(site$289(site$290())));
                        a_3.debug(a$AbstractServlet$1.H(""));
                        // Example: the first call returned true and saveReceipt then failed with
                        // the matched SQLSTATE, so only saveReceipt is repeated.
                        if (!already) {
                            transmitter.a(message, 0, message.f());
                        }
                        if (receiptHandler != null) {
                            transmitter.saveReceipt(receiptHandler);
                        }
                        return;
                    }
                }
                throw ex;
            }
        } catch (Throwable undeclared$) {
            throw rethrow$(undeclared$);
        }

    }

    /**
     * Logs the servlet name, runs the inherited destroy and then shuts GostCrypto down; the
     * shutdown is a static call, so it is not tied to this servlet instance, and its errors are
     * only logged.
     */
    @Override
    public void destroy() {
        // site$292 adds the servlet name to the builder and site$291 turns it into text.
        a_3.info(site$291(site$292(new StringBuilder(a$AbstractServlet$1.H("")),
                getServletName())));

        super.destroy();
        try {
            a_3.info(a$AbstractServlet$1.H(""));
            GostCrypto.shutdown();
        } catch (Exception ex) {
            a_3.error(a$AbstractServlet$1.H(""), ex);
        }
    }

    /**
     * Answers GET with the shared session opening date: c.b() when no record has set it yet,
     * otherwise c.a with the date turned into a long by site$294 and into text by site$293.
     */
    protected void doGet(HttpServletRequest request,
                         HttpServletResponse response) throws ServletException, IOException {
        a_3.debug(DiagnosisServlet$AbstractServlet$2.F(""));
        response.setContentType(DiagnosisServlet$AbstractServlet$2.F(""));
        response.setCharacterEncoding(DiagnosisServlet$AbstractServlet$2.F(""));
        response.setStatus(HttpServletResponse.SC_OK);
        // getWriter comes after type and encoding so that the encoding applies.
        PrintWriter writer = response.getWriter();
        Date lastOpenSession;
        String message;
        if ((lastOpenSession = BarcodeSession.getOpenedAt()) == null) {
            message = c.b();
        } else {
            message = c.a(DiagnosisServlet$AbstractServlet$2.F(""),
                    site$293(site$294(lastOpenSession)));
        }
        a_3.debug(DiagnosisServlet$AbstractServlet$2.F(""), message);
        // Writes the message through site$295, then site$296 acts on the writer.
        site$295(writer, message);
        site$296(writer);
    }

    /**
     * 
     * Trata la petición de check barcode
     * 
     */
    public static CheckBarcodeResult a(String embarque, TransportConfig config, String petId) {
        // Sends a check request to a configured URL and turns the reply into a CheckBarcodeResult.
        // The input XML gets petId as an attribute on its root, is serialized with five output
        // properties and posted with a header map built from a configured token. A reply with both
        // expected elements yields their texts; every other case, including the caught exceptions,
        // yields the result with code 0.
        try {
            // Token read without a default; it goes into the header map.
            String token = config.getString(a$AbstractServlet$1.H(""));
            a_3.debug(a$AbstractServlet$1.H(""));
            // URL with a configured default value.
            String url = config.getString(a$AbstractServlet$1.H(""), a$AbstractServlet$1.H(""));
            // Two timeouts, each defaulting to 5000, passed to HttpPostClient.post in this order.
            int ctimeout = config.getInt(a$AbstractServlet$1.H(""), 5000);
            int ttimeout = config.getInt(a$AbstractServlet$1.H(""), 5000);
            // Debug line with the URL and both timeouts, boxed by site$297 and site$298.
            a_3.debug(a$AbstractServlet$1.H(""), new Object[] { url, site$297(ctimeout), site$298(ttimeout) });
            DocumentBuilder db = XmlParsers.getDocumentBuilder();
            // site$300 turns the input text into bytes with UTF-8, and site$299 parses them with
            // the shared DocumentBuilder.
            Document doc = site$299(db, new ByteArrayInputStream((byte[]) site$300(embarque, StandardCharsets.UTF_8)));

            // Adds or replaces an attribute on the root element with petId.
            doc.getDocumentElement().setAttribute(a$AbstractServlet$1.H(""), petId);

            // A new Transformer from the factory that site$303 returns.
            Transformer transformer = site$302(site$303());
            // Five output properties are set through site$301 and site$304 to site$307, each call
            // with a key and a value.
            site$301(transformer, a$AbstractServlet$1.H(""), a$AbstractServlet$1.H(""));
            site$304(transformer, a$AbstractServlet$1.H(""), a$AbstractServlet$1.H(""));
            site$305(transformer, a$AbstractServlet$1.H(""), a$AbstractServlet$1.H(""));
            site$306(transformer, a$AbstractServlet$1.H(""), a$AbstractServlet$1.H(""));
            site$307(transformer, a$AbstractServlet$1.H(""), a$AbstractServlet$1.H(""));
            StringWriter sw = new StringWriter();

            // Serializes the modified document into the StringWriter through site$308.
            site$308(transformer, new DOMSource(doc), new StreamResult(sw));
            String reqXML = sw.toString();
            a_3.debug(a$AbstractServlet$1.H(""), reqXML);

            // Posts the XML with a content-type text, both timeouts and a header map that site$309
            // builds from one key and the token.
            String response = HttpPostClient.post(url, a$AbstractServlet$1.H(""), reqXML, ctimeout, ttimeout, site$309(a$AbstractServlet$1.H(""), token));

            a_3.debug(a$AbstractServlet$1.H(""), response);
            // The reply is parsed the same way as the input, with bytes from site$311.
            doc = site$310(db, new ByteArrayInputStream((byte[]) site$311(response, StandardCharsets.UTF_8)));
            // item(0) returns null when no element with that tag exists, so a missing element
            // leads to the fallback result.
            Element cod = (Element) doc.getElementsByTagName(a$AbstractServlet$1.H("")).item(0);
            Element des = (Element) doc.getElementsByTagName(a$AbstractServlet$1.H("")).item(0);

            // Both elements must be present; one alone is treated like a reply without them.
            if ((cod != null) && (des != null)) {
                String codigo = cod.getTextContent();
                String descripcion = des.getTextContent();
                a_3.debug(a$AbstractServlet$1.H(""));

                // Code and description are taken as text content.
                return new CheckBarcodeResult(codigo, descripcion);
            }
        }
        catch (TransformerException | IOException | KeyStoreException | NoSuchAlgorithmException | CertificateException | UnrecoverableKeyException | KeyManagementException e) {
            // I/O, transformer, key-store, certificate and key-management errors are logged and
            // fall through to the fallback; runtime exceptions are not caught and reach the
            // caller.
            a_3.error(a$AbstractServlet$1.H(""), e);
        }
        catch (ParserConfigurationException | SAXException e) {
            // Parser errors are handled the same way.
            a_3.error(a$AbstractServlet$1.H(""), e);
        }
        a_3.debug(a$AbstractServlet$1.H(""));
        // Fallback result with code 0 and a fixed description.
        return new CheckBarcodeResult(0, a$AbstractServlet$1.H(""));
    }

    // Bootstrap method: decodes the target descriptor with the given key and links a constant call site.
    private static Object Qo(Object machine, Object keyObject, Object type, Object descriptor) {
        // Bootstrap behind every call site: derives a four-int key from the first eight characters
        // of the name argument, XORs the descriptor characters with a key stream, then looks up a
        // static or virtual method and adapts it to the requested type. The resulting layout is a
        // kind character, the class-name length, the class name, the method-name length, the
        // method name and the method descriptor. Any failure becomes BootstrapMethodError.
        try {
            // The key needs keyArr[0] to keyArr[7], so a name shorter than eight characters throws
            // ArrayIndexOutOfBoundsException, which the catch below turns into
            // BootstrapMethodError.
            int[] key = new int[4];
            char[] keyArr;
            try {
                // Accepts the key as a char[] or, after a failed cast, as a String.
                keyArr = (char[]) keyObject;
            } catch (ClassCastException ex) {
                keyArr = ((String) keyObject).toCharArray();
            }
            // Two characters per int, the odd one in the high half: characters 0x0041 and 0x0042
            // at positions 0 and 1 give key[0] = 0x00420041.
            key[0] = (keyArr[1] << 16 | keyArr[0]);
            key[1] = (keyArr[3] << 16 | keyArr[2]);
            key[2] = (keyArr[5] << 16 | keyArr[4]);
            key[3] = (keyArr[7] << 16 | keyArr[6]);
            char[] descArr;
            try {
                // A char[] descriptor is changed in place; a String is copied by toCharArray.
                descArr = (char[]) descriptor;
            } catch (ClassCastException ex) {
                descArr = ((String) descriptor).toCharArray();
            }
            int i = 0;
            int length = descArr.length;
            // The four state words start at zero and are never reset, so each block of eight
            // characters depends on all earlier blocks.
            int a = 0;
            int b = 0;
            int c = 0;
            int d = 0;

            while (i < length) {
                // the key stream is refreshed every eight characters
                if (i % 8 == 0) {
                    int loopCounter = 0;

                    // 48 rounds (0 to 47) mix the state with key[round % 4] plus the round number;
                    // int overflow wraps silently.
                    while (loopCounter <= 47) {
                        b += a + (a << 6 ^ a >> 8) + (key[(loopCounter % 4)] + loopCounter);
                        a += b + (b << 6 ^ b >> 8) + (key[(loopCounter % 4)] + loopCounter);
                        d += c + (c << 6 ^ c >> 8) + (key[(loopCounter % 4)] + loopCounter);
                        c += d + (d << 6 ^ d >> 8) + (key[(loopCounter % 4)] + loopCounter);
                        loopCounter++;
                    }
                }
                // Positions 0 and 4 of a block use the high half of a, 1 and 5 the low half of b,
                // 2 and 6 the high half of c, 3 and 7 the low half of d; the char cast keeps 16
                // bits. Example: i = 9 is position 1, so it uses b.
                switch (i % 8) {
                case 0: 
                    descArr[i] = ((char)(a >> 16 ^ descArr[i]));
                    break;
                case 1: 
                    descArr[i] = ((char)(b ^ descArr[i]));
                    break;
                case 2: 
                    descArr[i] = ((char)(c >> 16 ^ descArr[i]));
                    break;
                case 3: 
                    descArr[i] = ((char)(d ^ descArr[i]));
                    break;
                case 4: 
                    descArr[i] = ((char)(a >> 16 ^ descArr[i]));
                    break;
                case 5: 
                    descArr[i] = ((char)(b ^ descArr[i]));
                    break;
                case 6: 
                    descArr[i] = ((char)(c >> 16 ^ descArr[i]));
                    break;
                case 7: 
                    descArr[i] = ((char)(d ^ descArr[i]));
                    break;
                default:
                    break;
                }
                i++;
            }
            // After the XOR, descArr[1] is the class-name length n and the name occupies positions
            // 2 to n+1; Class.forName loads that class.
            Class targetClass = Class.forName(new String(descArr, 2, descArr[1]));
            MethodHandle mh;
            switch (descArr[0]) {
            case '\u00b8': 
                // The method-name length sits at n+2 and the name starts at n+3; the descriptor is
                // the rest. Example: n = 5 and a name of length 3 put the descriptor at index 11
                // with length total minus 11.
                mh = ((MethodHandles.Lookup)machine).findStatic(targetClass, new String(descArr, descArr[1] + 3, descArr[(descArr[1] + 2)]), MethodType.fromMethodDescriptorString(new String(descArr, descArr[1] + descArr[(descArr[1] + 2)] + 3, descArr.length - (descArr[1] + descArr[(descArr[1] + 2)] + 3)), AbstractServlet.class.getClassLoader()));
                break;
            default: 
                mh = ((MethodHandles.Lookup)machine).findVirtual(targetClass, new String(descArr, descArr[1] + 3, descArr[(descArr[1] + 2)]), 
                
                    (MethodType.fromMethodDescriptorString(new String(descArr, descArr[1] + descArr[(descArr[1] + 2)] + 3, descArr.length - (descArr[1] + descArr[(descArr[1] + 2)] + 3)), AbstractServlet.class.getClassLoader())));
                break;
            }
            // asType adapts the found method to the call site's type; Linkage$.site later checks
            // that the target type matches exactly.
            MethodHandle target = mh.asType((MethodType)type);
            return new ConstantCallSite(target);
        }
        catch (Exception e) {
            // The original exception is not attached, so such linkage failures carry no cause.
            throw new BootstrapMethodError();
        }
    }

    /**
     * Throws the argument as an unchecked type through generic erasure; the declared
     * RuntimeException return lets callers write throw rethrow$(t), so the compiler sees the path
     * end.
     */
    private static <T extends Throwable> RuntimeException rethrow$(Throwable thrown) throws T {
        throw (T) thrown;
    }

    /**
     * Cell 0, type () to ExecutorService; doPost takes the executor for the timed run from here.
     */
    private static ExecutorService site$0() {
        Linkage$ linkage = Linkage$.cells.get(0);
        if (linkage == null) {
            try {
                // The arguments to Linkage$.site are the bootstrap handle, this class's lookup, a
                // name that Qo uses as its key, the call type and the descriptor Qo turns into the
                // target.
                linkage = Linkage$.keep(0,
                        Linkage$.site(handle$0(), MethodHandles.lookup(), "", type$1(), ""),
                        null);
            } catch (LinkageError e) {
                linkage = Linkage$.keep(0, null, e);
            }
        }
        try {
            // invokeExact needs the exact type, so the cast to ExecutorService and the empty
            // argument list must match type$1.
            return (ExecutorService) ((CallSite) linkage.get()).getTarget().invokeExact();
        } catch (Throwable e) {
            // Linkage$.pass rethrows whatever the target threw, unchanged.
            throw Linkage$.pass(e);
        }
    }

    /**
     * Cell 1 holds the bootstrap handle itself: a static method of this class with four Object
     * parameters returning Object, the signature Qo declares. A failed lookup is stored as a
     * LinkageError and rethrown on every later call.
     */
    private static MethodHandle handle$0() {
        Linkage$ linkage = Linkage$.cells.get(1);
        if (linkage == null) {
            try {
                linkage = Linkage$.keep(1, MethodHandles.lookup().findStatic(AbstractServlet.class, "", type$0()),
                        null);
            } catch (ReflectiveOperationException e) {
                // Reflective failures are mapped to the matching LinkageError subtype by
                // Linkage$.failure.
                linkage = Linkage$.keep(1, null, Linkage$.failure(e));
            } catch (LinkageError e) {
                linkage = Linkage$.keep(1, null, e);
            }
        }
        // get() returns the handle or rethrows the stored error.
        return (MethodHandle) linkage.get();
    }

    /**
     * Bootstrap type (Object, Object, Object, Object) to Object, matching the four arguments
     * Linkage$.site passes.
     */
    private static MethodType type$0() {
        Class<?>[] parameters = {Object.class, Object.class, Object.class, Object.class};
        return MethodType.methodType(Object.class, parameters);
    }

    /**
     * Type () to ExecutorService for the two executor sites, site$0 and site$44.
     */
    private static MethodType type$1() {
        Class<?>[] parameters = {};
        return MethodType.methodType(ExecutorService.class, parameters);
    }

    /**
     * Cell 2, (int) to Integer; boxes d_3 for the log line before the timed wait.
     */
    private static Integer site$1(int paramInt) {
        Linkage$ linkage = Linkage$.cells.get(2);
        if (linkage == null) {
            try {
                linkage = Linkage$.keep(2,
                        Linkage$.site(handle$0(), MethodHandles.lookup(), "", type$2(), ""),
                        null);
            } catch (LinkageError e) {
                linkage = Linkage$.keep(2, null, e);
            }
        }
        try {
            return (Integer) ((CallSite) linkage.get()).getTarget().invokeExact(paramInt);
        } catch (Throwable e) {
            throw Linkage$.pass(e);
        }
    }

    /**
     * Type (int) to Integer, shared by the boxing sites site$1, site$2, site$22, site$90, site$297
     * and site$298.
     */
    private static MethodType type$2() {
        Class<?>[] parameters = {int.class};
        return MethodType.methodType(Integer.class, parameters);
    }

    /**
     * Cell 3, same shape as site$1; boxes d_3 for the log line after a timed run that finished in
     * time.
     */
    private static Integer site$2(int paramInt) {
        Linkage$ linkage = Linkage$.cells.get(3);
        if (linkage == null) {
            try {
                linkage = Linkage$.keep(3,
                        Linkage$.site(handle$0(), MethodHandles.lookup(), "", type$2(), ""),
                        null);
            } catch (LinkageError e) {
                linkage = Linkage$.keep(3, null, e);
            }
        }
        try {
            return (Integer) ((CallSite) linkage.get()).getTarget().invokeExact(paramInt);
        } catch (Throwable e) {
            throw Linkage$.pass(e);
        }
    }

    /**
     * Enlaza la primera vez el punto de llamada de la celda 4 (guardando también
     * el error de enlace, si lo hay) y después lo invoca.
     */
    private static boolean site$3(Object primero, Object segundo) {
        // doPost passes the operation attribute and a constant text; a true result lets the busy
        // mark be released even when field e is on.
        Linkage$ linked = Linkage$.cells.get(4);
        if (linked == null) {
            try {
                linked = Linkage$.keep(4,
                        Linkage$.site(handle$0(), MethodHandles.lookup(), "", type$3(),
                        ""),
                        null);
            } catch (LinkageError error) {
                linked = Linkage$.keep(4, null, error);
            }
        }
        try {
            // The (boolean) cast and the two Object arguments must match type$3 exactly, or
            // invokeExact throws WrongMethodTypeException.
            return (boolean) ((CallSite) linked.get()).getTarget().invokeExact(primero, segundo);
        } catch (Throwable thrown) {
            throw Linkage$.pass(thrown);
        }
    }

    /** Tipo (Object, Object) -> boolean. */
    private static MethodType type$3() {
        // Used by every two-argument boolean site: the operation match in doPost and the SQLSTATE
        // and message matches of the store and rollback paths.
        Class<?>[] parameters = {Object.class, Object.class};
        return MethodType.methodType(boolean.class, parameters);
    }

    /** Igual que site$3, con la celda 5. */
    private static Boolean site$4(boolean valor) {
        // doPost passes ReceiptRegistry.isBusy(file) here so that the log call receives an object.
        Linkage$ linked = Linkage$.cells.get(5);
        if (linked == null) {
            try {
                linked = Linkage$.keep(5,
                        Linkage$.site(handle$0(), MethodHandles.lookup(), "", type$4(),
                        ""),
                        null);
            } catch (LinkageError error) {
                linked = Linkage$.keep(5, null, error);
            }
        }
        try {
            return (Boolean) ((CallSite) linked.get()).getTarget().invokeExact(valor);
        } catch (Throwable thrown) {
            throw Linkage$.pass(thrown);
        }
    }

    /** Tipo (boolean) -> Boolean. */
    private static MethodType type$4() {
        // Shared by the sites that box a boolean for debug lines, such as site$118 and site$133.
        Class<?>[] parameters = {boolean.class};
        return MethodType.methodType(Boolean.class, parameters);
    }

    /** Igual que site$3, con la celda 6. */
    private static String site$5(long valor) {
        // Receives the long from site$6 and returns the request id text.
        Linkage$ linked = Linkage$.cells.get(6);
        if (linked == null) {
            try {
                linked = Linkage$.keep(6,
                        Linkage$.site(handle$0(), MethodHandles.lookup(), "", type$5(),
                        ""),
                        null);
            } catch (LinkageError error) {
                linked = Linkage$.keep(6, null, error);
            }
        }
        try {
            return (String) ((CallSite) linked.get()).getTarget().invokeExact(valor);
        } catch (Throwable thrown) {
            throw Linkage$.pass(thrown);
        }
    }

    /** Tipo (long) -> String. */
    private static MethodType type$5() {
        // Also used by site$293 in doGet, which turns the session date's long into text.
        Class<?>[] parameters = {long.class};
        return MethodType.methodType(String.class, parameters);
    }

    /** Igual que site$3, con la celda 7. */
    private static long site$6(Object valor) {
        // Receives the fresh Random and returns a long, the raw value behind the request id.
        Linkage$ linked = Linkage$.cells.get(7);
        if (linked == null) {
            try {
                linked = Linkage$.keep(7,
                        Linkage$.site(handle$0(), MethodHandles.lookup(), "", type$6(),
                        ""),
                        null);
            } catch (LinkageError error) {
                linked = Linkage$.keep(7, null, error);
            }
        }
        try {
            return (long) ((CallSite) linked.get()).getTarget().invokeExact(valor);
        } catch (Throwable thrown) {
            throw Linkage$.pass(thrown);
        }
    }

    /** Tipo (Object) -> long. */
    private static MethodType type$6() {
        // Used wherever a Date is turned into a long: the age computation, its debug line, the
        // rejection message and doGet.
        Class<?>[] parameters = {Object.class};
        return MethodType.methodType(long.class, parameters);
    }

    /** Igual que site$3, con la celda 8. */
    private static String site$7(Object valor) {
        // Final step of the opening journal line: turns the builder into a String.
        Linkage$ linked = Linkage$.cells.get(8);
        if (linked == null) {
            try {
                linked = Linkage$.keep(8,
                        Linkage$.site(handle$0(), MethodHandles.lookup(), "", type$7(),
                        ""),
                        null);
            } catch (LinkageError error) {
                linked = Linkage$.keep(8, null, error);
            }
        }
        try {
            return (String) ((CallSite) linked.get()).getTarget().invokeExact(valor);
        } catch (Throwable thrown) {
            throw Linkage$.pass(thrown);
        }
    }

    /** Tipo (Object) -> String. */
    private static MethodType type$7() {
        // The most common site type; it turns a builder, an exception or a file into text.
        Class<?>[] parameters = {Object.class};
        return MethodType.methodType(String.class, parameters);
    }

    /** Igual que site$3, con la celda 9. */
    private static StringBuilder site$8(Object primero, Object segundo) {
        // Adds the closing text to the opening journal line.
        Linkage$ linked = Linkage$.cells.get(9);
        if (linked == null) {
            try {
                linked = Linkage$.keep(9,
                        Linkage$.site(handle$0(), MethodHandles.lookup(), "", type$8(),
                        ""),
                        null);
            } catch (LinkageError error) {
                linked = Linkage$.keep(9, null, error);
            }
        }
        try {
            return (StringBuilder) ((CallSite) linked.get()).getTarget().invokeExact(primero, segundo);
        } catch (Throwable thrown) {
            throw Linkage$.pass(thrown);
        }
    }

    /** Tipo (Object, Object) -> StringBuilder. */
    private static MethodType type$8() {
        // Shape of every builder step: the builder and one value in, the builder out, so steps can
        // be nested.
        Class<?>[] parameters = {Object.class, Object.class};
        return MethodType.methodType(StringBuilder.class, parameters);
    }

    /** Igual que site$3, con la celda 10. */
    private static StringBuilder site$9(Object primero, Object segundo) {
        // First builder step of the opening journal line; it receives the request id.
        Linkage$ linked = Linkage$.cells.get(10);
        if (linked == null) {
            try {
                linked = Linkage$.keep(10,
                        Linkage$.site(handle$0(), MethodHandles.lookup(), "", type$8(),
                        ""),
                        null);
            } catch (LinkageError error) {
                linked = Linkage$.keep(10, null, error);
            }
        }
        try {
            return (StringBuilder) ((CallSite) linked.get()).getTarget().invokeExact(primero, segundo);
        } catch (Throwable thrown) {
            throw Linkage$.pass(thrown);
        }
    }

    /** Igual que site$3, con la celda 11. */
    private static String site$10(Object valor) {
        // Cell 11; turns the certificate-rejection message into a String.
        Linkage$ linked = Linkage$.cells.get(11);
        if (linked == null) {
            try {
                linked = Linkage$.keep(11,
                        Linkage$.site(handle$0(), MethodHandles.lookup(), "", type$7(),
                        ""),
                        null);
            } catch (LinkageError error) {
                linked = Linkage$.keep(11, null, error);
            }
        }
        try {
            return (String) ((CallSite) linked.get()).getTarget().invokeExact(valor);
        } catch (Throwable thrown) {
            throw Linkage$.pass(thrown);
        }
    }

    /** Igual que site$3, con la celda 12. */
    private static StringBuilder site$11(Object primero, Object segundo) {
        // Cell 12; adds the closing text to the certificate-rejection message.
        Linkage$ linked = Linkage$.cells.get(12);
        if (linked == null) {
            try {
                linked = Linkage$.keep(12,
                        Linkage$.site(handle$0(), MethodHandles.lookup(), "", type$8(),
                        ""),
                        null);
            } catch (LinkageError error) {
                linked = Linkage$.keep(12, null, error);
            }
        }
        try {
            return (StringBuilder) ((CallSite) linked.get()).getTarget().invokeExact(primero, segundo);
        } catch (Throwable thrown) {
            throw Linkage$.pass(thrown);
        }
    }

    /** Igual que site$3, con la celda 13. */
    private static StringBuilder site$12(Object primero, Object segundo) {
        // Cell 13; adds the text from site$13 to the certificate-rejection message.
        Linkage$ linked = Linkage$.cells.get(13);
        if (linked == null) {
            try {
                linked = Linkage$.keep(13,
                        Linkage$.site(handle$0(), MethodHandles.lookup(), "", type$8(),
                        ""),
                        null);
            } catch (LinkageError error) {
                linked = Linkage$.keep(13, null, error);
            }
        }
        try {
            return (StringBuilder) ((CallSite) linked.get()).getTarget().invokeExact(primero, segundo);
        } catch (Throwable thrown) {
            throw Linkage$.pass(thrown);
        }
    }

    /** Igual que site$3, con la celda 14. */
    private static String site$13(Object valor, int numero) {
        // Cell 14; receives the value from site$14 and the int 16 and returns text for the
        // certificate-rejection message.
        Linkage$ linked = Linkage$.cells.get(14);
        if (linked == null) {
            try {
                linked = Linkage$.keep(14,
                        Linkage$.site(handle$0(), MethodHandles.lookup(), "", type$9(),
                        ""),
                        null);
            } catch (LinkageError error) {
                linked = Linkage$.keep(14, null, error);
            }
        }
        try {
            return (String) ((CallSite) linked.get()).getTarget().invokeExact(valor, numero);
        } catch (Throwable thrown) {
            throw Linkage$.pass(thrown);
        }
    }

    /** Tipo (Object, int) -> String. */
    private static MethodType type$9() {
        // Type (Object, int) to String, used only by site$13.
        Class<?>[] parameters = {Object.class, int.class};
        return MethodType.methodType(String.class, parameters);
    }

    /** Igual que site$3, con la celda 15. */
    private static BigInteger site$14(Object valor) {
        // Cell 15; receives the local certificate and returns the BigInteger that site$13 formats.
        Linkage$ linked = Linkage$.cells.get(15);
        if (linked == null) {
            try {
                linked = Linkage$.keep(15,
                        Linkage$.site(handle$0(), MethodHandles.lookup(), "", type$10(),
                        ""),
                        null);
            } catch (LinkageError error) {
                linked = Linkage$.keep(15, null, error);
            }
        }
        try {
            return (BigInteger) ((CallSite) linked.get()).getTarget().invokeExact(valor);
        } catch (Throwable thrown) {
            throw Linkage$.pass(thrown);
        }
    }

    /** Tipo (Object) -> BigInteger. */
    private static MethodType type$10() {
        // Type (Object) to BigInteger, used only by site$14.
        Class<?>[] parameters = {Object.class};
        return MethodType.methodType(BigInteger.class, parameters);
    }

    /** Igual que site$3, con la celda 16. */
    private static int site$15(Object valor) {
        // Cell 16; receives cdata.c() and returns the int compared with 12 in the type 1 refusal
        // rule.
        Linkage$ linked = Linkage$.cells.get(16);
        if (linked == null) {
            try {
                linked = Linkage$.keep(16,
                        Linkage$.site(handle$0(), MethodHandles.lookup(), "", type$11(),
                        ""),
                        null);
            } catch (LinkageError error) {
                linked = Linkage$.keep(16, null, error);
            }
        }
        try {
            return (int) ((CallSite) linked.get()).getTarget().invokeExact(valor);
        } catch (Throwable thrown) {
            throw Linkage$.pass(thrown);
        }
    }

    /** Tipo (Object) -> int. */
    private static MethodType type$11() {
        // Type (Object) to int for the two values of the refusal rule.
        Class<?>[] parameters = {Object.class};
        return MethodType.methodType(int.class, parameters);
    }

    /** Igual que site$3, con la celda 17. */
    private static int site$16(Object valor) {
        // Cell 17; receives cdata.d() and returns the int compared with 0 in the same rule.
        Linkage$ linked = Linkage$.cells.get(17);
        if (linked == null) {
            try {
                linked = Linkage$.keep(17,
                        Linkage$.site(handle$0(), MethodHandles.lookup(), "", type$11(),
                        ""),
                        null);
            } catch (LinkageError error) {
                linked = Linkage$.keep(17, null, error);
            }
        }
        try {
            return (int) ((CallSite) linked.get()).getTarget().invokeExact(valor);
        } catch (Throwable thrown) {
            throw Linkage$.pass(thrown);
        }
    }

    /** Igual que site$3, con la celda 18. */
    private static String site$17(Object valor) {
        // Cell 18; turns the refusal message into a String.
        Linkage$ linked = Linkage$.cells.get(18);
        if (linked == null) {
            try {
                linked = Linkage$.keep(18,
                        Linkage$.site(handle$0(), MethodHandles.lookup(), "", type$7(),
                        ""),
                        null);
            } catch (LinkageError error) {
                linked = Linkage$.keep(18, null, error);
            }
        }
        try {
            return (String) ((CallSite) linked.get()).getTarget().invokeExact(valor);
        } catch (Throwable thrown) {
            throw Linkage$.pass(thrown);
        }
    }

    /** Igual que site$3, con la celda 19. */
    private static StringBuilder site$18(Object primero, Object segundo) {
        // Cell 19; adds the closing text after cdata.d() in the refusal message.
        Linkage$ linked = Linkage$.cells.get(19);
        if (linked == null) {
            try {
                linked = Linkage$.keep(19,
                        Linkage$.site(handle$0(), MethodHandles.lookup(), "", type$8(),
                        ""),
                        null);
            } catch (LinkageError error) {
                linked = Linkage$.keep(19, null, error);
            }
        }
        try {
            return (StringBuilder) ((CallSite) linked.get()).getTarget().invokeExact(primero, segundo);
        } catch (Throwable thrown) {
            throw Linkage$.pass(thrown);
        }
    }

	/* Each site method links its call site on first use, caches it (or the linkage error) in a cell, then invokes it. */

	private static StringBuilder site$19(Object first, Object second) {
		// Cell 20; adds cdata.d() to the refusal message. The name passed to Linkage$.site here
		// has the eight characters Qo needs for its key.
		Linkage$ linked = Linkage$.cells.get(20);
		if (linked == null) {
			try {
				linked = Linkage$.keep(20,
						Linkage$.site(handle$0(), MethodHandles.lookup(), "uWkYpoat", type$8(),
						""),
						null);
			} catch (LinkageError error) {
				linked = Linkage$.keep(20, null, error);
			}
		}
		try {
			return (StringBuilder) ((CallSite) linked.get()).getTarget().invokeExact(first, second);
		} catch (Throwable thrown) {
			throw Linkage$.pass(thrown);
		}
	}

	/**
	 * Cell 21; adds the text between the two raw values of the refusal message.
	 */
	private static StringBuilder site$20(Object first, Object second) {
		Linkage$ linked = Linkage$.cells.get(21);
		if (linked == null) {
			try {
				linked = Linkage$.keep(21,
						Linkage$.site(handle$0(), MethodHandles.lookup(), "uWkYpoat", type$8(),
						""),
						null);
			} catch (LinkageError error) {
				linked = Linkage$.keep(21, null, error);
			}
		}
		try {
			return (StringBuilder) ((CallSite) linked.get()).getTarget().invokeExact(first, second);
		} catch (Throwable thrown) {
			throw Linkage$.pass(thrown);
		}
	}

	/**
	 * Cell 22; first step of the refusal message, receiving cdata.c().
	 */
	private static StringBuilder site$21(Object first, Object second) {
		Linkage$ linked = Linkage$.cells.get(22);
		if (linked == null) {
			try {
				linked = Linkage$.keep(22,
						Linkage$.site(handle$0(), MethodHandles.lookup(), "uWkYpoat", type$8(),
						""),
						null);
			} catch (LinkageError error) {
				linked = Linkage$.keep(22, null, error);
			}
		}
		try {
			return (StringBuilder) ((CallSite) linked.get()).getTarget().invokeExact(first, second);
		} catch (Throwable thrown) {
			throw Linkage$.pass(thrown);
		}
	}

	/**
	 * Cell 23; boxes cdata.l() for the IssuedReceipt constructor.
	 */
	private static Integer site$22(int value) {
		Linkage$ linked = Linkage$.cells.get(23);
		if (linked == null) {
			try {
				linked = Linkage$.keep(23,
						Linkage$.site(handle$0(), MethodHandles.lookup(), "", type$2(),
						""),
						null);
			} catch (LinkageError error) {
				linked = Linkage$.keep(23, null, error);
			}
		}
		try {
			return (Integer) ((CallSite) linked.get()).getTarget().invokeExact(value);
		} catch (Throwable thrown) {
			throw Linkage$.pass(thrown);
		}
	}

	/**
	 * Cell 24; no-argument test behind stop point 1, where true ends the request before the busy
	 * mark is taken.
	 */
	private static boolean site$23() {
		Linkage$ linked = Linkage$.cells.get(24);
		if (linked == null) {
			try {
				linked = Linkage$.keep(24,
						Linkage$.site(handle$0(), MethodHandles.lookup(), "", type$12(),
						""),
						null);
			} catch (LinkageError error) {
				linked = Linkage$.keep(24, null, error);
			}
		}
		try {
			return (boolean) ((CallSite) linked.get()).getTarget().invokeExact();
		} catch (Throwable thrown) {
			throw Linkage$.pass(thrown);
		}
	}

	/* Type of a call site taking no arguments and returning boolean. */
	private static MethodType type$12() {
		// Shared by the stop-point tests and by the no-argument calls made between debug lines in
		// the retry paths.
		Class<?>[] parameters = {};
		return MethodType.methodType(boolean.class, parameters);
	}

	/**
	 * Cell 25; turns the stop point 1 journal line into a String.
	 */
	private static String site$24(Object value) {
		Linkage$ linked = Linkage$.cells.get(25);
		if (linked == null) {
			try {
				linked = Linkage$.keep(25,
						Linkage$.site(handle$0(), MethodHandles.lookup(), "", type$7(),
						""),
						null);
			} catch (LinkageError error) {
				linked = Linkage$.keep(25, null, error);
			}
		}
		try {
			return (String) ((CallSite) linked.get()).getTarget().invokeExact(value);
		} catch (Throwable thrown) {
			throw Linkage$.pass(thrown);
		}
	}

	/**
	 * Cell 26; adds the closing text of the stop point 1 journal line.
	 */
	private static StringBuilder site$25(Object first, Object second) {
		Linkage$ linked = Linkage$.cells.get(26);
		if (linked == null) {
			try {
				linked = Linkage$.keep(26,
						Linkage$.site(handle$0(), MethodHandles.lookup(), "uWkYpoat", type$8(),
						""),
						null);
			} catch (LinkageError error) {
				linked = Linkage$.keep(26, null, error);
			}
		}
		try {
			return (StringBuilder) ((CallSite) linked.get()).getTarget().invokeExact(first, second);
		} catch (Throwable thrown) {
			throw Linkage$.pass(thrown);
		}
	}

	/**
	 * Cell 27; first step of the stop point 1 journal line, receiving the request id.
	 */
	private static StringBuilder site$26(Object first, Object second) {
		Linkage$ linked = Linkage$.cells.get(27);
		if (linked == null) {
			try {
				linked = Linkage$.keep(27,
						Linkage$.site(handle$0(), MethodHandles.lookup(), "uWkYpoat", type$8(),
						""),
						null);
			} catch (LinkageError error) {
				linked = Linkage$.keep(27, null, error);
			}
		}
		try {
			return (StringBuilder) ((CallSite) linked.get()).getTarget().invokeExact(first, second);
		} catch (Throwable thrown) {
			throw Linkage$.pass(thrown);
		}
	}

	/**
	 * Cell 28; turns the registry warning line into a String.
	 */
	private static String site$27(Object value) {
		Linkage$ linked = Linkage$.cells.get(28);
		if (linked == null) {
			try {
				linked = Linkage$.keep(28,
						Linkage$.site(handle$0(), MethodHandles.lookup(), "", type$7(),
						""),
						null);
			} catch (LinkageError error) {
				linked = Linkage$.keep(28, null, error);
			}
		}
		try {
			return (String) ((CallSite) linked.get()).getTarget().invokeExact(value);
		} catch (Throwable thrown) {
			throw Linkage$.pass(thrown);
		}
	}

	/**
	 * Cell 29; adds the closing text after cdata.a() in the registry warning line.
	 */
	private static StringBuilder site$28(Object first, Object second) {
		Linkage$ linked = Linkage$.cells.get(29);
		if (linked == null) {
			try {
				linked = Linkage$.keep(29,
						Linkage$.site(handle$0(), MethodHandles.lookup(), "uWkYpoat", type$8(),
						""),
						null);
			} catch (LinkageError error) {
				linked = Linkage$.keep(29, null, error);
			}
		}
		try {
			return (StringBuilder) ((CallSite) linked.get()).getTarget().invokeExact(first, second);
		} catch (Throwable thrown) {
			throw Linkage$.pass(thrown);
		}
	}

	/**
	 * Cell 30; adds cdata.a() to the registry warning line.
	 */
	private static StringBuilder site$29(Object first, Object second) {
		Linkage$ linked = Linkage$.cells.get(30);
		if (linked == null) {
			try {
				linked = Linkage$.keep(30,
						Linkage$.site(handle$0(), MethodHandles.lookup(), "uWkYpoat", type$8(),
						""),
						null);
			} catch (LinkageError error) {
				linked = Linkage$.keep(30, null, error);
			}
		}
		try {
			return (StringBuilder) ((CallSite) linked.get()).getTarget().invokeExact(first, second);
		} catch (Throwable thrown) {
			throw Linkage$.pass(thrown);
		}
	}

	/**
	 * Cell 31; adds the text between cdata.h() and cdata.a().
	 */
	private static StringBuilder site$30(Object first, Object second) {
		Linkage$ linked = Linkage$.cells.get(31);
		if (linked == null) {
			try {
				linked = Linkage$.keep(31,
						Linkage$.site(handle$0(), MethodHandles.lookup(), "uWkYpoat", type$8(),
						""),
						null);
			} catch (LinkageError error) {
				linked = Linkage$.keep(31, null, error);
			}
		}
		try {
			return (StringBuilder) ((CallSite) linked.get()).getTarget().invokeExact(first, second);
		} catch (Throwable thrown) {
			throw Linkage$.pass(thrown);
		}
	}

	/**
	 * Cell 32; adds cdata.h().
	 */
	private static StringBuilder site$31(Object first, Object second) {
		Linkage$ linked = Linkage$.cells.get(32);
		if (linked == null) {
			try {
				linked = Linkage$.keep(32,
						Linkage$.site(handle$0(), MethodHandles.lookup(), "uWkYpoat", type$8(),
						""),
						null);
			} catch (LinkageError error) {
				linked = Linkage$.keep(32, null, error);
			}
		}
		try {
			return (StringBuilder) ((CallSite) linked.get()).getTarget().invokeExact(first, second);
		} catch (Throwable thrown) {
			throw Linkage$.pass(thrown);
		}
	}

	/**
	 * Cell 33; adds the text between cdata.g() and cdata.h().
	 */
	private static StringBuilder site$32(Object first, Object second) {
		Linkage$ linked = Linkage$.cells.get(33);
		if (linked == null) {
			try {
				linked = Linkage$.keep(33,
						Linkage$.site(handle$0(), MethodHandles.lookup(), "uWkYpoat", type$8(),
						""),
						null);
			} catch (LinkageError error) {
				linked = Linkage$.keep(33, null, error);
			}
		}
		try {
			return (StringBuilder) ((CallSite) linked.get()).getTarget().invokeExact(first, second);
		} catch (Throwable thrown) {
			throw Linkage$.pass(thrown);
		}
	}

	/**
	 * Cell 34; adds cdata.g().
	 */
	private static StringBuilder site$33(Object first, Object second) {
		Linkage$ linked = Linkage$.cells.get(34);
		if (linked == null) {
			try {
				linked = Linkage$.keep(34,
						Linkage$.site(handle$0(), MethodHandles.lookup(), "uWkYpoat", type$8(),
						""),
						null);
			} catch (LinkageError error) {
				linked = Linkage$.keep(34, null, error);
			}
		}
		try {
			return (StringBuilder) ((CallSite) linked.get()).getTarget().invokeExact(first, second);
		} catch (Throwable thrown) {
			throw Linkage$.pass(thrown);
		}
	}

    // Each site$ method links its call site once, caches it in its own slot and invokes its target.
    private static StringBuilder site$34(Object first, Object second) {
        // Cell 35, held in the local cacheSlot; adds the text between cdata.f() and cdata.g() in
        // the registry warning line.
        String entryName = "";
        int cacheSlot = 35;
        Linkage$ linkage = Linkage$.cells.get(cacheSlot);
        if (linkage == null) {
            try {
                linkage = Linkage$.keep(cacheSlot,
                        Linkage$.site(handle$0(), MethodHandles.lookup(), entryName, type$8(), ""),
                        null);
            } catch (LinkageError ex) {
                linkage = Linkage$.keep(cacheSlot, null, ex);
            }
        }
        try {
            return (StringBuilder) ((CallSite) linkage.get()).getTarget().invokeExact(first, second);
        } catch (Throwable t) {
            throw Linkage$.pass(t);
        }
    }

    /**
     * Cell 36; adds cdata.f() to the registry warning line.
     */
    private static StringBuilder site$35(Object first, Object second) {
        String entryName = "";
        int cacheSlot = 36;
        Linkage$ linkage = Linkage$.cells.get(cacheSlot);
        if (linkage == null) {
            try {
                linkage = Linkage$.keep(cacheSlot,
                        Linkage$.site(handle$0(), MethodHandles.lookup(), entryName, type$8(), ""),
                        null);
            } catch (LinkageError ex) {
                linkage = Linkage$.keep(cacheSlot, null, ex);
            }
        }
        try {
            return (StringBuilder) ((CallSite) linkage.get()).getTarget().invokeExact(first, second);
        } catch (Throwable t) {
            throw Linkage$.pass(t);
        }
    }

    /**
     * Cell 37; adds the text between the client name and cdata.f().
     */
    private static StringBuilder site$36(Object first, Object second) {
        String entryName = "";
        int cacheSlot = 37;
        Linkage$ linkage = Linkage$.cells.get(cacheSlot);
        if (linkage == null) {
            try {
                linkage = Linkage$.keep(cacheSlot,
                        Linkage$.site(handle$0(), MethodHandles.lookup(), entryName, type$8(), ""),
                        null);
            } catch (LinkageError ex) {
                linkage = Linkage$.keep(cacheSlot, null, ex);
            }
        }
        try {
            return (StringBuilder) ((CallSite) linkage.get()).getTarget().invokeExact(first, second);
        } catch (Throwable t) {
            throw Linkage$.pass(t);
        }
    }

    /**
     * Cell 38; adds the client type name chosen from the working file.
     */
    private static StringBuilder site$37(Object first, Object second) {
        String entryName = "";
        int cacheSlot = 38;
        Linkage$ linkage = Linkage$.cells.get(cacheSlot);
        if (linkage == null) {
            try {
                linkage = Linkage$.keep(cacheSlot,
                        Linkage$.site(handle$0(), MethodHandles.lookup(), entryName, type$8(), ""),
                        null);
            } catch (LinkageError ex) {
                linkage = Linkage$.keep(cacheSlot, null, ex);
            }
        }
        try {
            return (StringBuilder) ((CallSite) linkage.get()).getTarget().invokeExact(first, second);
        } catch (Throwable t) {
            throw Linkage$.pass(t);
        }
    }

    /**
     * Cell 39; adds the text between the request id and the client name.
     */
    private static StringBuilder site$38(Object first, Object second) {
        String entryName = "";
        int cacheSlot = 39;
        Linkage$ linkage = Linkage$.cells.get(cacheSlot);
        if (linkage == null) {
            try {
                linkage = Linkage$.keep(cacheSlot,
                        Linkage$.site(handle$0(), MethodHandles.lookup(), entryName, type$8(), ""),
                        null);
            } catch (LinkageError ex) {
                linkage = Linkage$.keep(cacheSlot, null, ex);
            }
        }
        try {
            return (StringBuilder) ((CallSite) linkage.get()).getTarget().invokeExact(first, second);
        } catch (Throwable t) {
            throw Linkage$.pass(t);
        }
    }

    /**
     * Cell 40; first step of the registry warning line, receiving the request id.
     */
    private static StringBuilder site$39(Object first, Object second) {
        String entryName = "";
        int cacheSlot = 40;
        Linkage$ linkage = Linkage$.cells.get(cacheSlot);
        if (linkage == null) {
            try {
                linkage = Linkage$.keep(cacheSlot,
                        Linkage$.site(handle$0(), MethodHandles.lookup(), entryName, type$8(), ""),
                        null);
            } catch (LinkageError ex) {
                linkage = Linkage$.keep(cacheSlot, null, ex);
            }
        }
        try {
            return (StringBuilder) ((CallSite) linkage.get()).getTarget().invokeExact(first, second);
        } catch (Throwable t) {
            throw Linkage$.pass(t);
        }
    }

    /**
     * Cell 41; receives the writer and the stored receipt's d() when the stored answer is shown,
     * and returns nothing.
     */
    private static void site$40(Object first, Object second) {
        String entryName = "";
        int cacheSlot = 41;
        Linkage$ linkage = Linkage$.cells.get(cacheSlot);
        if (linkage == null) {
            try {
                linkage = Linkage$.keep(cacheSlot,
                        Linkage$.site(handle$0(), MethodHandles.lookup(), entryName, type$13(), ""),
                        null);
            } catch (LinkageError ex) {
                linkage = Linkage$.keep(cacheSlot, null, ex);
            }
        }
        try {
            ((CallSite) linkage.get()).getTarget().invokeExact(first, second);
        } catch (Throwable t) {
            throw Linkage$.pass(t);
        }
    }

    /**
     * Type (Object, Object) to void for the sites that write to a writer or pass two objects
     * without a result.
     */
    private static MethodType type$13() {
        Class<?>[] parameters = {Object.class, Object.class};
        return MethodType.methodType(void.class, parameters);
    }

    /**
     * Cell 42; turns the journal line after the stored answer into a String.
     */
    private static String site$41(Object value) {
        String entryName = "";
        int cacheSlot = 42;
        Linkage$ linkage = Linkage$.cells.get(cacheSlot);
        if (linkage == null) {
            try {
                linkage = Linkage$.keep(cacheSlot,
                        Linkage$.site(handle$0(), MethodHandles.lookup(), entryName, type$7(), ""),
                        null);
            } catch (LinkageError ex) {
                linkage = Linkage$.keep(cacheSlot, null, ex);
            }
        }
        try {
            return (String) ((CallSite) linkage.get()).getTarget().invokeExact(value);
        } catch (Throwable t) {
            throw Linkage$.pass(t);
        }
    }

    /**
     * Cell 43; adds the closing text of that line.
     */
    private static StringBuilder site$42(Object first, Object second) {
        String entryName = "";
        int cacheSlot = 43;
        Linkage$ linkage = Linkage$.cells.get(cacheSlot);
        if (linkage == null) {
            try {
                linkage = Linkage$.keep(cacheSlot,
                        Linkage$.site(handle$0(), MethodHandles.lookup(), entryName, type$8(), ""),
                        null);
            } catch (LinkageError ex) {
                linkage = Linkage$.keep(cacheSlot, null, ex);
            }
        }
        try {
            return (StringBuilder) ((CallSite) linkage.get()).getTarget().invokeExact(first, second);
        } catch (Throwable t) {
            throw Linkage$.pass(t);
        }
    }

    /**
     * Cell 44; first step of that line, receiving the request id.
     */
    private static StringBuilder site$43(Object first, Object second) {
        String entryName = "";
        int cacheSlot = 44;
        Linkage$ linkage = Linkage$.cells.get(cacheSlot);
        if (linkage == null) {
            try {
                linkage = Linkage$.keep(cacheSlot,
                        Linkage$.site(handle$0(), MethodHandles.lookup(), entryName, type$8(), ""),
                        null);
            } catch (LinkageError ex) {
                linkage = Linkage$.keep(cacheSlot, null, ex);
            }
        }
        try {
            return (StringBuilder) ((CallSite) linkage.get()).getTarget().invokeExact(first, second);
        } catch (Throwable t) {
            throw Linkage$.pass(t);
        }
    }

    /**
     * Cell 45; executor for the check task, which the pipeline's finally stops.
     */
    private static ExecutorService site$44() {
        String entryName = "";
        int cacheSlot = 45;
        Linkage$ linkage = Linkage$.cells.get(cacheSlot);
        if (linkage == null) {
            try {
                linkage = Linkage$.keep(cacheSlot,
                        Linkage$.site(handle$0(), MethodHandles.lookup(), entryName, type$1(), ""),
                        null);
            } catch (LinkageError ex) {
                linkage = Linkage$.keep(cacheSlot, null, ex);
            }
        }
        try {
            return (ExecutorService) ((CallSite) linkage.get()).getTarget().invokeExact();
        } catch (Throwable t) {
            throw Linkage$.pass(t);
        }
    }

    /**
     * Cell 46; boxes the permission date in seconds for the age debug line.
     */
    private static Long site$45(long value) {
        String entryName = "";
        int cacheSlot = 46;
        Linkage$ linkage = Linkage$.cells.get(cacheSlot);
        if (linkage == null) {
            try {
                linkage = Linkage$.keep(cacheSlot,
                        Linkage$.site(handle$0(), MethodHandles.lookup(), entryName, type$14(), ""),
                        null);
            } catch (LinkageError ex) {
                linkage = Linkage$.keep(cacheSlot, null, ex);
            }
        }
        try {
            return (Long) ((CallSite) linkage.get()).getTarget().invokeExact(value);
        } catch (Throwable t) {
            throw Linkage$.pass(t);
        }
    }

    /**
     * Type (long) to Long for the two boxed times of the age debug line.
     */
    private static MethodType type$14() {
        Class<?>[] parameters = {long.class};
        return MethodType.methodType(Long.class, parameters);
    }

    /**
     * Cell 47; turns the permission date into a long, which the caller divides by 1000.
     */
    private static long site$46(Object value) {
        String entryName = "";
        int cacheSlot = 47;
        Linkage$ linkage = Linkage$.cells.get(cacheSlot);
        if (linkage == null) {
            try {
                linkage = Linkage$.keep(cacheSlot,
                        Linkage$.site(handle$0(), MethodHandles.lookup(), entryName, type$6(), ""),
                        null);
            } catch (LinkageError ex) {
                linkage = Linkage$.keep(cacheSlot, null, ex);
            }
        }
        try {
            return (long) ((CallSite) linkage.get()).getTarget().invokeExact(value);
        } catch (Throwable t) {
            throw Linkage$.pass(t);
        }
    }

    /**
     * Cell 48; boxes the current time in seconds for the age debug line.
     */
    private static Long site$47(long value) {
        String entryName = "";
        int cacheSlot = 48;
        Linkage$ linkage = Linkage$.cells.get(cacheSlot);
        if (linkage == null) {
            try {
                linkage = Linkage$.keep(cacheSlot,
                        Linkage$.site(handle$0(), MethodHandles.lookup(), entryName, type$14(), ""),
                        null);
            } catch (LinkageError ex) {
                linkage = Linkage$.keep(cacheSlot, null, ex);
            }
        }
        try {
            return (Long) ((CallSite) linkage.get()).getTarget().invokeExact(value);
        } catch (Throwable t) {
            throw Linkage$.pass(t);
        }
    }

    /**
     * Cell 49; turns the current date into a long for the debug line.
     */
    private static long site$48(Object value) {
        String entryName = "";
        int cacheSlot = 49;
        Linkage$ linkage = Linkage$.cells.get(cacheSlot);
        if (linkage == null) {
            try {
                linkage = Linkage$.keep(cacheSlot,
                        Linkage$.site(handle$0(), MethodHandles.lookup(), entryName, type$6(), ""),
                        null);
            } catch (LinkageError ex) {
                linkage = Linkage$.keep(cacheSlot, null, ex);
            }
        }
        try {
            return (long) ((CallSite) linkage.get()).getTarget().invokeExact(value);
        } catch (Throwable t) {
            throw Linkage$.pass(t);
        }
    }

    /**
     * Cell 50; receives the signed age difference in seconds and returns the value compared with
     * the limit.
     */
    private static long site$49(long value) {
        String entryName = "";
        int cacheSlot = 50;
        Linkage$ linkage = Linkage$.cells.get(cacheSlot);
        if (linkage == null) {
            try {
                linkage = Linkage$.keep(cacheSlot,
                        Linkage$.site(handle$0(), MethodHandles.lookup(), entryName, type$15(), ""),
                        null);
            } catch (LinkageError ex) {
                linkage = Linkage$.keep(cacheSlot, null, ex);
            }
        }
        try {
            return (long) ((CallSite) linkage.get()).getTarget().invokeExact(value);
        } catch (Throwable t) {
            throw Linkage$.pass(t);
        }
    }

    /**
     * Type (long) to long, used only by site$49.
     */
    private static MethodType type$15() {
        Class<?>[] parameters = {long.class};
        return MethodType.methodType(long.class, parameters);
    }

    /**
     * Cell 51; turns the permission date into the milliseconds used in the age difference.
     */
    private static long site$50(Object value) {
        String entryName = "";
        int cacheSlot = 51;
        Linkage$ linkage = Linkage$.cells.get(cacheSlot);
        if (linkage == null) {
            try {
                linkage = Linkage$.keep(cacheSlot,
                        Linkage$.site(handle$0(), MethodHandles.lookup(), entryName, type$6(), ""),
                        null);
            } catch (LinkageError ex) {
                linkage = Linkage$.keep(cacheSlot, null, ex);
            }
        }
        try {
            return (long) ((CallSite) linkage.get()).getTarget().invokeExact(value);
        } catch (Throwable t) {
            throw Linkage$.pass(t);
        }
    }

    // Each site method links its call site on first use, caching either the site or the
    // linkage error, and then invokes the site's target.

    private static StringBuilder site$68(Object arg0, Object arg1) {
        // Cell 69; adds the text between cdata.h() and cdata.a() in the key-stage journal line.
        Linkage$ linked = Linkage$.cells.get(69);
        if (linked == null) {
            try {
                linked = Linkage$.keep(69,
                        Linkage$.site(handle$0(), MethodHandles.lookup(), "uWkYpoat", type$8(), ""),
                        null);
            } catch (LinkageError error) {
                linked = Linkage$.keep(69, null, error);
            }
        }
        try {
            return (StringBuilder) ((CallSite) linked.get()).getTarget().invokeExact(arg0, arg1);
        } catch (Throwable ex) {
            throw Linkage$.pass(ex);
        }
    }

    /**
     * Cell 70; adds cdata.h() to the key-stage line.
     */
    private static StringBuilder site$69(Object arg0, Object arg1) {
        Linkage$ linked = Linkage$.cells.get(70);
        if (linked == null) {
            try {
                linked = Linkage$.keep(70,
                        Linkage$.site(handle$0(), MethodHandles.lookup(), "uWkYpoat", type$8(), ""),
                        null);
            } catch (LinkageError error) {
                linked = Linkage$.keep(70, null, error);
            }
        }
        try {
            return (StringBuilder) ((CallSite) linked.get()).getTarget().invokeExact(arg0, arg1);
        } catch (Throwable ex) {
            throw Linkage$.pass(ex);
        }
    }

    /**
     * Cell 71; adds the text between cdata.g() and cdata.h().
     */
    private static StringBuilder site$70(Object arg0, Object arg1) {
        Linkage$ linked = Linkage$.cells.get(71);
        if (linked == null) {
            try {
                linked = Linkage$.keep(71,
                        Linkage$.site(handle$0(), MethodHandles.lookup(), "uWkYpoat", type$8(), ""),
                        null);
            } catch (LinkageError error) {
                linked = Linkage$.keep(71, null, error);
            }
        }
        try {
            return (StringBuilder) ((CallSite) linked.get()).getTarget().invokeExact(arg0, arg1);
        } catch (Throwable ex) {
            throw Linkage$.pass(ex);
        }
    }

    /**
     * Cell 72; adds cdata.g().
     */
    private static StringBuilder site$71(Object arg0, Object arg1) {
        Linkage$ linked = Linkage$.cells.get(72);
        if (linked == null) {
            try {
                linked = Linkage$.keep(72,
                        Linkage$.site(handle$0(), MethodHandles.lookup(), "uWkYpoat", type$8(), ""),
                        null);
            } catch (LinkageError error) {
                linked = Linkage$.keep(72, null, error);
            }
        }
        try {
            return (StringBuilder) ((CallSite) linked.get()).getTarget().invokeExact(arg0, arg1);
        } catch (Throwable ex) {
            throw Linkage$.pass(ex);
        }
    }

    /**
     * Cell 73; adds the text between cdata.f() and cdata.g().
     */
    private static StringBuilder site$72(Object arg0, Object arg1) {
        Linkage$ linked = Linkage$.cells.get(73);
        if (linked == null) {
            try {
                linked = Linkage$.keep(73,
                        Linkage$.site(handle$0(), MethodHandles.lookup(), "uWkYpoat", type$8(), ""),
                        null);
            } catch (LinkageError error) {
                linked = Linkage$.keep(73, null, error);
            }
        }
        try {
            return (StringBuilder) ((CallSite) linked.get()).getTarget().invokeExact(arg0, arg1);
        } catch (Throwable ex) {
            throw Linkage$.pass(ex);
        }
    }

    /**
     * Cell 74; adds cdata.f().
     */
    private static StringBuilder site$73(Object arg0, Object arg1) {
        Linkage$ linked = Linkage$.cells.get(74);
        if (linked == null) {
            try {
                linked = Linkage$.keep(74,
                        Linkage$.site(handle$0(), MethodHandles.lookup(), "uWkYpoat", type$8(), ""),
                        null);
            } catch (LinkageError error) {
                linked = Linkage$.keep(74, null, error);
            }
        }
        try {
            return (StringBuilder) ((CallSite) linked.get()).getTarget().invokeExact(arg0, arg1);
        } catch (Throwable ex) {
            throw Linkage$.pass(ex);
        }
    }

    /**
     * Cell 75; adds the text between the working-file name and cdata.f().
     */
    private static StringBuilder site$74(Object arg0, Object arg1) {
        Linkage$ linked = Linkage$.cells.get(75);
        if (linked == null) {
            try {
                linked = Linkage$.keep(75,
                        Linkage$.site(handle$0(), MethodHandles.lookup(), "uWkYpoat", type$8(), ""),
                        null);
            } catch (LinkageError error) {
                linked = Linkage$.keep(75, null, error);
            }
        }
        try {
            return (StringBuilder) ((CallSite) linked.get()).getTarget().invokeExact(arg0, arg1);
        } catch (Throwable ex) {
            throw Linkage$.pass(ex);
        }
    }

    /**
     * Cell 76; adds the working-file name.
     */
    private static StringBuilder site$75(Object arg0, Object arg1) {
        Linkage$ linked = Linkage$.cells.get(76);
        if (linked == null) {
            try {
                linked = Linkage$.keep(76,
                        Linkage$.site(handle$0(), MethodHandles.lookup(), "uWkYpoat", type$8(), ""),
                        null);
            } catch (LinkageError error) {
                linked = Linkage$.keep(76, null, error);
            }
        }
        try {
            return (StringBuilder) ((CallSite) linked.get()).getTarget().invokeExact(arg0, arg1);
        } catch (Throwable ex) {
            throw Linkage$.pass(ex);
        }
    }

    /**
     * Cell 77; adds the text between the client name and the working-file name.
     */
    private static StringBuilder site$76(Object arg0, Object arg1) {
        Linkage$ linked = Linkage$.cells.get(77);
        if (linked == null) {
            try {
                linked = Linkage$.keep(77,
                        Linkage$.site(handle$0(), MethodHandles.lookup(), "uWkYpoat", type$8(), ""),
                        null);
            } catch (LinkageError error) {
                linked = Linkage$.keep(77, null, error);
            }
        }
        try {
            return (StringBuilder) ((CallSite) linked.get()).getTarget().invokeExact(arg0, arg1);
        } catch (Throwable ex) {
            throw Linkage$.pass(ex);
        }
    }

    /**
     * Cell 78; adds the client type name.
     */
    private static StringBuilder site$77(Object arg0, Object arg1) {
        Linkage$ linked = Linkage$.cells.get(78);
        if (linked == null) {
            try {
                linked = Linkage$.keep(78,
                        Linkage$.site(handle$0(), MethodHandles.lookup(), "uWkYpoat", type$8(), ""),
                        null);
            } catch (LinkageError error) {
                linked = Linkage$.keep(78, null, error);
            }
        }
        try {
            return (StringBuilder) ((CallSite) linked.get()).getTarget().invokeExact(arg0, arg1);
        } catch (Throwable ex) {
            throw Linkage$.pass(ex);
        }
    }

    /**
     * Cell 79; adds the text between the request id and the client name.
     */
    private static StringBuilder site$78(Object arg0, Object arg1) {
        Linkage$ linked = Linkage$.cells.get(79);
        if (linked == null) {
            try {
                linked = Linkage$.keep(79,
                        Linkage$.site(handle$0(), MethodHandles.lookup(), "uWkYpoat", type$8(), ""),
                        null);
            } catch (LinkageError error) {
                linked = Linkage$.keep(79, null, error);
            }
        }
        try {
            return (StringBuilder) ((CallSite) linked.get()).getTarget().invokeExact(arg0, arg1);
        } catch (Throwable ex) {
            throw Linkage$.pass(ex);
        }
    }

    /**
     * Cell 80; first step of the key-stage line, receiving the request id.
     */
    private static StringBuilder site$79(Object arg0, Object arg1) {
        Linkage$ linked = Linkage$.cells.get(80);
        if (linked == null) {
            try {
                linked = Linkage$.keep(80,
                        Linkage$.site(handle$0(), MethodHandles.lookup(), "uWkYpoat", type$8(), ""),
                        null);
            } catch (LinkageError error) {
                linked = Linkage$.keep(80, null, error);
            }
        }
        try {
            return (StringBuilder) ((CallSite) linked.get()).getTarget().invokeExact(arg0, arg1);
        } catch (Throwable ex) {
            throw Linkage$.pass(ex);
        }
    }

    /**
     * Cell 81; turns the Base64 journal line into a String.
     */
    private static String site$80(Object arg0) {
        Linkage$ linked = Linkage$.cells.get(81);
        if (linked == null) {
            try {
                linked = Linkage$.keep(81,
                        Linkage$.site(handle$0(), MethodHandles.lookup(), "", type$7(), ""),
                        null);
            } catch (LinkageError error) {
                linked = Linkage$.keep(81, null, error);
            }
        }
        try {
            return (String) ((CallSite) linked.get()).getTarget().invokeExact(arg0);
        } catch (Throwable ex) {
            throw Linkage$.pass(ex);
        }
    }

    /**
     * Cell 82; adds the closing text after the Base64 value.
     */
    private static StringBuilder site$81(Object arg0, Object arg1) {
        Linkage$ linked = Linkage$.cells.get(82);
        if (linked == null) {
            try {
                linked = Linkage$.keep(82,
                        Linkage$.site(handle$0(), MethodHandles.lookup(), "uWkYpoat", type$8(), ""),
                        null);
            } catch (LinkageError error) {
                linked = Linkage$.keep(82, null, error);
            }
        }
        try {
            return (StringBuilder) ((CallSite) linked.get()).getTarget().invokeExact(arg0, arg1);
        } catch (Throwable ex) {
            throw Linkage$.pass(ex);
        }
    }

	// Each site method links its call site once, caches it (or the linkage error) and invokes its target.
	private static StringBuilder site$82(final Object first, final Object second) {
		// Cell 83; adds the Base64 text of the first crypto array.
		Linkage$ linked = Linkage$.cells.get(83);
		if (linked == null) {
			try {
				linked = Linkage$.keep(83,
						Linkage$.site(handle$0(), MethodHandles.lookup(), "", type$8(),
						""),
						null);
			} catch(final LinkageError error) {
				linked = Linkage$.keep(83, null, error);
			}
		}
		try {
			return (StringBuilder) ((CallSite) linked.get()).getTarget().invokeExact(first, second);
		} catch(final Throwable error) {
			throw Linkage$.pass(error);
		}
	}

	/**
	 * Cell 84; adds the text between the request id and the Base64 value.
	 */
	private static StringBuilder site$83(final Object first, final Object second) {
		Linkage$ linked = Linkage$.cells.get(84);
		if (linked == null) {
			try {
				linked = Linkage$.keep(84,
						Linkage$.site(handle$0(), MethodHandles.lookup(), "", type$8(),
						""),
						null);
			} catch(final LinkageError error) {
				linked = Linkage$.keep(84, null, error);
			}
		}
		try {
			return (StringBuilder) ((CallSite) linked.get()).getTarget().invokeExact(first, second);
		} catch(final Throwable error) {
			throw Linkage$.pass(error);
		}
	}

	/**
	 * Cell 85; first step of the Base64 journal line, receiving the request id.
	 */
	private static StringBuilder site$84(final Object first, final Object second) {
		Linkage$ linked = Linkage$.cells.get(85);
		if (linked == null) {
			try {
				linked = Linkage$.keep(85,
						Linkage$.site(handle$0(), MethodHandles.lookup(), "", type$8(),
						""),
						null);
			} catch(final LinkageError error) {
				linked = Linkage$.keep(85, null, error);
			}
		}
		try {
			return (StringBuilder) ((CallSite) linked.get()).getTarget().invokeExact(first, second);
		} catch(final Throwable error) {
			throw Linkage$.pass(error);
		}
	}

	/**
	 * Cell 86; receives the MessageFormat and the four-element argument array and returns the
	 * formatted text.
	 */
	private static String site$85(final Object first, final Object second) {
		Linkage$ linked = Linkage$.cells.get(86);
		if (linked == null) {
			try {
				linked = Linkage$.keep(86,
						Linkage$.site(handle$0(), MethodHandles.lookup(), "", type$18(),
						""),
						null);
			} catch(final LinkageError error) {
				linked = Linkage$.keep(86, null, error);
			}
		}
		try {
			return (String) ((CallSite) linked.get()).getTarget().invokeExact(first, second);
		} catch(final Throwable error) {
			throw Linkage$.pass(error);
		}
	}

	/**
	 * Type (Object, Object) to String, used only by site$85.
	 */
	private static MethodType type$18() {
		Class<?>[] parameters = {Object.class, Object.class};
		return MethodType.methodType(String.class, parameters);
	}

	/**
	 * Cell 87; no-argument test behind stop point 3.
	 */
	private static boolean site$86() {
		Linkage$ linked = Linkage$.cells.get(87);
		if (linked == null) {
			try {
				linked = Linkage$.keep(87,
						Linkage$.site(handle$0(), MethodHandles.lookup(), "", type$12(),
						""),
						null);
			} catch(final LinkageError error) {
				linked = Linkage$.keep(87, null, error);
			}
		}
		try {
			return (boolean) ((CallSite) linked.get()).getTarget().invokeExact();
		} catch(final Throwable error) {
			throw Linkage$.pass(error);
		}
	}

	/**
	 * Cell 88; turns the stop point 3 journal line into a String.
	 */
	private static String site$87(final Object value) {
		Linkage$ linked = Linkage$.cells.get(88);
		if (linked == null) {
			try {
				linked = Linkage$.keep(88,
						Linkage$.site(handle$0(), MethodHandles.lookup(), "", type$7(),
						""),
						null);
			} catch(final LinkageError error) {
				linked = Linkage$.keep(88, null, error);
			}
		}
		try {
			return (String) ((CallSite) linked.get()).getTarget().invokeExact(value);
		} catch(final Throwable error) {
			throw Linkage$.pass(error);
		}
	}

	/**
	 * Cell 89; adds the closing text of that line.
	 */
	private static StringBuilder site$88(final Object first, final Object second) {
		Linkage$ linked = Linkage$.cells.get(89);
		if (linked == null) {
			try {
				linked = Linkage$.keep(89,
						Linkage$.site(handle$0(), MethodHandles.lookup(), "", type$8(),
						""),
						null);
			} catch(final LinkageError error) {
				linked = Linkage$.keep(89, null, error);
			}
		}
		try {
			return (StringBuilder) ((CallSite) linked.get()).getTarget().invokeExact(first, second);
		} catch(final Throwable error) {
			throw Linkage$.pass(error);
		}
	}

	/**
	 * Cell 90; first step of that line, receiving the request id.
	 */
	private static StringBuilder site$89(final Object first, final Object second) {
		Linkage$ linked = Linkage$.cells.get(90);
		if (linked == null) {
			try {
				linked = Linkage$.keep(90,
						Linkage$.site(handle$0(), MethodHandles.lookup(), "", type$8(),
						""),
						null);
			} catch(final LinkageError error) {
				linked = Linkage$.keep(90, null, error);
			}
		}
		try {
			return (StringBuilder) ((CallSite) linked.get()).getTarget().invokeExact(first, second);
		} catch(final Throwable error) {
			throw Linkage$.pass(error);
		}
	}

	/**
	 * Cell 91; boxes the check-wait seconds for the debug line.
	 */
	private static Integer site$90(final int value) {
		Linkage$ linked = Linkage$.cells.get(91);
		if (linked == null) {
			try {
				linked = Linkage$.keep(91,
						Linkage$.site(handle$0(), MethodHandles.lookup(), "", type$2(),
						""),
						null);
			} catch(final LinkageError error) {
				linked = Linkage$.keep(91, null, error);
			}
		}
		try {
			return (Integer) ((CallSite) linked.get()).getTarget().invokeExact(value);
		} catch(final Throwable error) {
			throw Linkage$.pass(error);
		}
	}

	/**
	 * Cell 92; receives the check result, where true means the check failed and the request must
	 * stop.
	 */
	private static boolean site$91(final Object value) {
		Linkage$ linked = Linkage$.cells.get(92);
		if (linked == null) {
			try {
				linked = Linkage$.keep(92,
						Linkage$.site(handle$0(), MethodHandles.lookup(), "", type$19(),
						""),
						null);
			} catch(final LinkageError error) {
				linked = Linkage$.keep(92, null, error);
			}
		}
		try {
			return (boolean) ((CallSite) linked.get()).getTarget().invokeExact(value);
		} catch(final Throwable error) {
			throw Linkage$.pass(error);
		}
	}

	/**
	 * Type (Object) to boolean for the check result, the writer checks, the file guards and the
	 * debug tests on threads.
	 */
	private static MethodType type$19() {
		Class<?>[] parameters = {Object.class};
		return MethodType.methodType(boolean.class, parameters);
	}

	/**
	 * Cell 93; text of the failed check result for the error log.
	 */
	private static String site$92(final Object value) {
		Linkage$ linked = Linkage$.cells.get(93);
		if (linked == null) {
			try {
				linked = Linkage$.keep(93,
						Linkage$.site(handle$0(), MethodHandles.lookup(), "", type$7(),
						""),
						null);
			} catch(final LinkageError error) {
				linked = Linkage$.keep(93, null, error);
			}
		}
		try {
			return (String) ((CallSite) linked.get()).getTarget().invokeExact(value);
		} catch(final Throwable error) {
			throw Linkage$.pass(error);
		}
	}

	/**
	 * Cell 94; exception taken from the failed check result, which the caller casts and throws.
	 */
	private static Exception site$93(final Object value) {
		Linkage$ linked = Linkage$.cells.get(94);
		if (linked == null) {
			try {
				linked = Linkage$.keep(94,
						Linkage$.site(handle$0(), MethodHandles.lookup(), "", type$20(),
						""),
						null);
			} catch(final LinkageError error) {
				linked = Linkage$.keep(94, null, error);
			}
		}
		try {
			return (Exception) ((CallSite) linked.get()).getTarget().invokeExact(value);
		} catch(final Throwable error) {
			throw Linkage$.pass(error);
		}
	}

	/**
	 * Type (Object) to Exception, used only by site$93.
	 */
	private static MethodType type$20() {
		Class<?>[] parameters = {Object.class};
		return MethodType.methodType(Exception.class, parameters);
	}

	/**
	 * Cell 95; text of the passed check result for the debug line.
	 */
	private static String site$94(final Object value) {
		Linkage$ linked = Linkage$.cells.get(95);
		if (linked == null) {
			try {
				linked = Linkage$.keep(95,
						Linkage$.site(handle$0(), MethodHandles.lookup(), "", type$7(),
						""),
						null);
			} catch(final LinkageError error) {
				linked = Linkage$.keep(95, null, error);
			}
		}
		try {
			return (String) ((CallSite) linked.get()).getTarget().invokeExact(value);
		} catch(final Throwable error) {
			throw Linkage$.pass(error);
		}
	}

	/**
	 * Cell 96; receives the Thread from site$96 when the wait for the check was interrupted.
	 */
	private static void site$95(final Object value) {
		Linkage$ linked = Linkage$.cells.get(96);
		if (linked == null) {
			try {
				linked = Linkage$.keep(96,
						Linkage$.site(handle$0(), MethodHandles.lookup(), "", type$21(),
						""),
						null);
			} catch(final LinkageError error) {
				linked = Linkage$.keep(96, null, error);
			}
		}
		try {
			((CallSite) linked.get()).getTarget().invokeExact(value);
		} catch(final Throwable error) {
			throw Linkage$.pass(error);
		}
	}

	/**
	 * Type (Object) to void for single-argument actions: the interrupt case, the stream closes,
	 * the delete and doGet's final writer call.
	 */
	private static MethodType type$21() {
		Class<?>[] parameters = {Object.class};
		return MethodType.methodType(void.class, parameters);
	}

	/**
	 * Cell 97; no-argument site returning a Thread, used in the interrupt case.
	 */
	private static Thread site$96() {
		Linkage$ linked = Linkage$.cells.get(97);
		if (linked == null) {
			try {
				linked = Linkage$.keep(97,
						Linkage$.site(handle$0(), MethodHandles.lookup(), "", type$22(),
						""),
						null);
			} catch(final LinkageError error) {
				linked = Linkage$.keep(97, null, error);
			}
		}
		try {
			return (Thread) ((CallSite) linked.get()).getTarget().invokeExact();
		} catch(final Throwable error) {
			throw Linkage$.pass(error);
		}
	}

	/**
	 * Type () to Thread, shared by the Thread-returning sites of the interrupt case and the retry
	 * debug lines.
	 */
	private static MethodType type$22() {
		Class<?>[] parameters = {};
		return MethodType.methodType(Thread.class, parameters);
	}

	/**
	 * Cell 98; no-argument test behind stop point 4.
	 */
	private static boolean site$97() {
		Linkage$ linked = Linkage$.cells.get(98);
		if (linked == null) {
			try {
				linked = Linkage$.keep(98,
						Linkage$.site(handle$0(), MethodHandles.lookup(), "", type$12(),
						""),
						null);
			} catch(final LinkageError error) {
				linked = Linkage$.keep(98, null, error);
			}
		}
		try {
			return (boolean) ((CallSite) linked.get()).getTarget().invokeExact();
		} catch(final Throwable error) {
			throw Linkage$.pass(error);
		}
	}

	/**
	 * Cell 99; turns the stop point 4 journal line into a String.
	 */
	private static String site$98(final Object value) {
		Linkage$ linked = Linkage$.cells.get(99);
		if (linked == null) {
			try {
				linked = Linkage$.keep(99,
						Linkage$.site(handle$0(), MethodHandles.lookup(), "", type$7(),
						""),
						null);
			} catch(final LinkageError error) {
				linked = Linkage$.keep(99, null, error);
			}
		}
		try {
			return (String) ((CallSite) linked.get()).getTarget().invokeExact(value);
		} catch(final Throwable error) {
			throw Linkage$.pass(error);
		}
	}

    // Each site method links its call site once, caches it (or the linkage error) by id, then invokes its target.
    private static StringBuilder site$116(Object x, Object y) {
        // Cell 117; adds the closing text of the final-store SQLSTATE journal line.
        Linkage$ linked = Linkage$.cells.get(117);
        if (linked == null) {
            try {
                linked = Linkage$.keep(117,
                        Linkage$.site(handle$0(), MethodHandles.lookup(), "", type$8(),
                        ""),
                        null);
            } catch (LinkageError error) {
                linked = Linkage$.keep(117, null, error);
            }
        }
        try {
            return (StringBuilder) ((CallSite) linked.get()).getTarget().invokeExact(x, y);
        } catch (Throwable thrown) {
            throw Linkage$.pass(thrown);
        }
    }

    /**
     * Cell 118; first step of that line, receiving the request id.
     */
    private static StringBuilder site$117(Object x, Object y) {
        Linkage$ linked = Linkage$.cells.get(118);
        if (linked == null) {
            try {
                linked = Linkage$.keep(118,
                        Linkage$.site(handle$0(), MethodHandles.lookup(), "", type$8(),
                        ""),
                        null);
            } catch (LinkageError error) {
                linked = Linkage$.keep(118, null, error);
            }
        }
        try {
            return (StringBuilder) ((CallSite) linked.get()).getTarget().invokeExact(x, y);
        } catch (Throwable thrown) {
            throw Linkage$.pass(thrown);
        }
    }

    /**
     * Cell 119; boxes the boolean from site$119 for a debug line.
     */
    private static Boolean site$118(boolean value) {
        Linkage$ linked = Linkage$.cells.get(119);
        if (linked == null) {
            try {
                linked = Linkage$.keep(119,
                        Linkage$.site(handle$0(), MethodHandles.lookup(), "", type$4(),
                        ""),
                        null);
            } catch (LinkageError error) {
                linked = Linkage$.keep(119, null, error);
            }
        }
        try {
            return (Boolean) ((CallSite) linked.get()).getTarget().invokeExact(value);
        } catch (Throwable thrown) {
            throw Linkage$.pass(thrown);
        }
    }

    /**
     * Cell 120; receives the Thread from site$120 and returns the boolean logged through site$118.
     */
    private static boolean site$119(Object x) {
        Linkage$ linked = Linkage$.cells.get(120);
        if (linked == null) {
            try {
                linked = Linkage$.keep(120,
                        Linkage$.site(handle$0(), MethodHandles.lookup(), "", type$19(),
                        ""),
                        null);
            } catch (LinkageError error) {
                linked = Linkage$.keep(120, null, error);
            }
        }
        try {
            return (boolean) ((CallSite) linked.get()).getTarget().invokeExact(x);
        } catch (Throwable thrown) {
            throw Linkage$.pass(thrown);
        }
    }

    /**
     * Cell 121; no-argument site returning the Thread examined by site$119.
     */
    private static Thread site$120() {
        Linkage$ linked = Linkage$.cells.get(121);
        if (linked == null) {
            try {
                linked = Linkage$.keep(121,
                        Linkage$.site(handle$0(), MethodHandles.lookup(), "", type$22(),
                        ""),
                        null);
            } catch (LinkageError error) {
                linked = Linkage$.keep(121, null, error);
            }
        }
        try {
            return (Thread) ((CallSite) linked.get()).getTarget().invokeExact();
        } catch (Throwable thrown) {
            throw Linkage$.pass(thrown);
        }
    }

    /**
     * Cell 122; receives the writer and the part of the answer text after the separator.
     */
    private static void site$121(Object x, Object y) {
        Linkage$ linked = Linkage$.cells.get(122);
        if (linked == null) {
            try {
                linked = Linkage$.keep(122,
                        Linkage$.site(handle$0(), MethodHandles.lookup(), "", type$13(),
                        ""),
                        null);
            } catch (LinkageError error) {
                linked = Linkage$.keep(122, null, error);
            }
        }
        try {
            ((CallSite) linked.get()).getTarget().invokeExact(x, y);
        } catch (Throwable thrown) {
            throw Linkage$.pass(thrown);
        }
    }

    /**
     * Cell 123; writer check made after the answer text was written.
     */
    private static boolean site$122(Object x) {
        Linkage$ linked = Linkage$.cells.get(123);
        if (linked == null) {
            try {
                linked = Linkage$.keep(123,
                        Linkage$.site(handle$0(), MethodHandles.lookup(), "", type$19(),
                        ""),
                        null);
            } catch (LinkageError error) {
                linked = Linkage$.keep(123, null, error);
            }
        }
        try {
            return (boolean) ((CallSite) linked.get()).getTarget().invokeExact(x);
        } catch (Throwable thrown) {
            throw Linkage$.pass(thrown);
        }
    }

    /**
     * Cell 124; timed-mode test that chooses the message thrown after a failed writer check.
     */
    private static boolean site$123() {
        Linkage$ linked = Linkage$.cells.get(124);
        if (linked == null) {
            try {
                linked = Linkage$.keep(124,
                        Linkage$.site(handle$0(), MethodHandles.lookup(), "", type$12(),
                        ""),
                        null);
            } catch (LinkageError error) {
                linked = Linkage$.keep(124, null, error);
            }
        }
        try {
            return (boolean) ((CallSite) linked.get()).getTarget().invokeExact();
        } catch (Throwable thrown) {
            throw Linkage$.pass(thrown);
        }
    }

    /**
     * Cell 125; turns the journal line of that timed-mode case into a String.
     */
    private static String site$124(Object x) {
        Linkage$ linked = Linkage$.cells.get(125);
        if (linked == null) {
            try {
                linked = Linkage$.keep(125,
                        Linkage$.site(handle$0(), MethodHandles.lookup(), "", type$7(),
                        ""),
                        null);
            } catch (LinkageError error) {
                linked = Linkage$.keep(125, null, error);
            }
        }
        try {
            return (String) ((CallSite) linked.get()).getTarget().invokeExact(x);
        } catch (Throwable thrown) {
            throw Linkage$.pass(thrown);
        }
    }

    /**
     * Cell 126; adds the closing text of that line.
     */
    private static StringBuilder site$125(Object x, Object y) {
        Linkage$ linked = Linkage$.cells.get(126);
        if (linked == null) {
            try {
                linked = Linkage$.keep(126,
                        Linkage$.site(handle$0(), MethodHandles.lookup(), "", type$8(),
                        ""),
                        null);
            } catch (LinkageError error) {
                linked = Linkage$.keep(126, null, error);
            }
        }
        try {
            return (StringBuilder) ((CallSite) linked.get()).getTarget().invokeExact(x, y);
        } catch (Throwable thrown) {
            throw Linkage$.pass(thrown);
        }
    }

    /**
     * Cell 127; first step of that line, receiving the request id.
     */
    private static StringBuilder site$126(Object x, Object y) {
        Linkage$ linked = Linkage$.cells.get(127);
        if (linked == null) {
            try {
                linked = Linkage$.keep(127,
                        Linkage$.site(handle$0(), MethodHandles.lookup(), "", type$8(),
                        ""),
                        null);
            } catch (LinkageError error) {
                linked = Linkage$.keep(127, null, error);
            }
        }
        try {
            return (StringBuilder) ((CallSite) linked.get()).getTarget().invokeExact(x, y);
        } catch (Throwable thrown) {
            throw Linkage$.pass(thrown);
        }
    }

    /**
     * Cell 128; compares a constant text with the exception text from site$128; true starts the
     * rollback.
     */
    private static boolean site$127(Object x, Object y) {
        Linkage$ linked = Linkage$.cells.get(128);
        if (linked == null) {
            try {
                linked = Linkage$.keep(128,
                        Linkage$.site(handle$0(), MethodHandles.lookup(), "", type$3(),
                        ""),
                        null);
            } catch (LinkageError error) {
                linked = Linkage$.keep(128, null, error);
            }
        }
        try {
            return (boolean) ((CallSite) linked.get()).getTarget().invokeExact(x, y);
        } catch (Throwable thrown) {
            throw Linkage$.pass(thrown);
        }
    }

    /**
     * Cell 129; text of the caught IllegalStateException for the first comparison.
     */
    private static String site$128(Object x) {
        Linkage$ linked = Linkage$.cells.get(129);
        if (linked == null) {
            try {
                linked = Linkage$.keep(129,
                        Linkage$.site(handle$0(), MethodHandles.lookup(), "", type$7(),
                        ""),
                        null);
            } catch (LinkageError error) {
                linked = Linkage$.keep(129, null, error);
            }
        }
        try {
            return (String) ((CallSite) linked.get()).getTarget().invokeExact(x);
        } catch (Throwable thrown) {
            throw Linkage$.pass(thrown);
        }
    }

    /**
     * Cell 130; second comparison that can start the rollback.
     */
    private static boolean site$129(Object x, Object y) {
        Linkage$ linked = Linkage$.cells.get(130);
        if (linked == null) {
            try {
                linked = Linkage$.keep(130,
                        Linkage$.site(handle$0(), MethodHandles.lookup(), "", type$3(),
                        ""),
                        null);
            } catch (LinkageError error) {
                linked = Linkage$.keep(130, null, error);
            }
        }
        try {
            return (boolean) ((CallSite) linked.get()).getTarget().invokeExact(x, y);
        } catch (Throwable thrown) {
            throw Linkage$.pass(thrown);
        }
    }

    /**
     * Cell 131; text of the caught exception for the second comparison.
     */
    private static String site$130(Object x) {
        Linkage$ linked = Linkage$.cells.get(131);
        if (linked == null) {
            try {
                linked = Linkage$.keep(131,
                        Linkage$.site(handle$0(), MethodHandles.lookup(), "", type$7(),
                        ""),
                        null);
            } catch (LinkageError error) {
                linked = Linkage$.keep(131, null, error);
            }
        }
        try {
            return (String) ((CallSite) linked.get()).getTarget().invokeExact(x);
        } catch (Throwable thrown) {
            throw Linkage$.pass(thrown);
        }
    }

    /**
     * Cell 132; text of the exception for the error log at the start of the rollback.
     */
    private static String site$131(Object x) {
        Linkage$ linked = Linkage$.cells.get(132);
        if (linked == null) {
            try {
                linked = Linkage$.keep(132,
                        Linkage$.site(handle$0(), MethodHandles.lookup(), "", type$7(),
                        ""),
                        null);
            } catch (LinkageError error) {
                linked = Linkage$.keep(132, null, error);
            }
        }
        try {
            return (String) ((CallSite) linked.get()).getTarget().invokeExact(x);
        } catch (Throwable thrown) {
            throw Linkage$.pass(thrown);
        }
    }

    /**
     * Cell 133; SQLSTATE match for the rollback path without a stored receipt.
     */
    private static boolean site$132(Object x, Object y) {
        Linkage$ linked = Linkage$.cells.get(133);
        if (linked == null) {
            try {
                linked = Linkage$.keep(133,
                        Linkage$.site(handle$0(), MethodHandles.lookup(), "", type$3(),
                        ""),
                        null);
            } catch (LinkageError error) {
                linked = Linkage$.keep(133, null, error);
            }
        }
        try {
            return (boolean) ((CallSite) linked.get()).getTarget().invokeExact(x, y);
        } catch (Throwable thrown) {
            throw Linkage$.pass(thrown);
        }
    }

    /**
     * Cell 134; boxes the boolean from site$134 for a debug line of that retry.
     */
    private static Boolean site$133(boolean value) {
        Linkage$ linked = Linkage$.cells.get(134);
        if (linked == null) {
            try {
                linked = Linkage$.keep(134,
                        Linkage$.site(handle$0(), MethodHandles.lookup(), "", type$4(),
                        ""),
                        null);
            } catch (LinkageError error) {
                linked = Linkage$.keep(134, null, error);
            }
        }
        try {
            return (Boolean) ((CallSite) linked.get()).getTarget().invokeExact(value);
        } catch (Throwable thrown) {
            throw Linkage$.pass(thrown);
        }
    }

    // Each site method links its call site on first use, caches the result (or the linkage error)
    // by index, and then invokes the site's current target.

    private static boolean site$134(Object value) {
        // Cell 135; receives the Thread from site$135 and returns a boolean.
        Linkage$ linked = Linkage$.cells.get(135);
        if (linked == null) {
            try {
                linked = Linkage$.keep(135,
                        Linkage$.site(handle$0(), MethodHandles.lookup(), "", type$19(),
                        ""),
                        null);
            } catch (LinkageError error) {
                linked = Linkage$.keep(135, null, error);
            }
        }
        try {
            return (boolean) ((CallSite) linked.get()).getTarget().invokeExact(value);
        } catch (Throwable thrown) {
            throw Linkage$.pass(thrown);
        }
    }

    /**
     * Cell 136; no-argument site returning a Thread for that debug line.
     */
    private static Thread site$135() {
        Linkage$ linked = Linkage$.cells.get(136);
        if (linked == null) {
            try {
                linked = Linkage$.keep(136,
                        Linkage$.site(handle$0(), MethodHandles.lookup(), "", type$22(),
                        ""),
                        null);
            } catch (LinkageError error) {
                linked = Linkage$.keep(136, null, error);
            }
        }
        try {
            return (Thread) ((CallSite) linked.get()).getTarget().invokeExact();
        } catch (Throwable thrown) {
            throw Linkage$.pass(thrown);
        }
    }

    /**
     * Cell 137; no-argument boolean call made between the two debug lines before the retry.
     */
    private static boolean site$136() {
        Linkage$ linked = Linkage$.cells.get(137);
        if (linked == null) {
            try {
                linked = Linkage$.keep(137,
                        Linkage$.site(handle$0(), MethodHandles.lookup(), "", type$12(),
                        ""),
                        null);
            } catch (LinkageError error) {
                linked = Linkage$.keep(137, null, error);
            }
        }
        try {
            return (boolean) ((CallSite) linked.get()).getTarget().invokeExact();
        } catch (Throwable thrown) {
            throw Linkage$.pass(thrown);
        }
    }

    /**
     * Cell 138; boxes the boolean from site$138 for the second debug line.
     */
    private static Boolean site$137(boolean valueness) {
        Linkage$ linked = Linkage$.cells.get(138);
        if (linked == null) {
            try {
                linked = Linkage$.keep(138,
                        Linkage$.site(handle$0(), MethodHandles.lookup(), "", type$4(),
                        ""),
                        null);
            } catch (LinkageError error) {
                linked = Linkage$.keep(138, null, error);
            }
        }
        try {
            return (Boolean) ((CallSite) linked.get()).getTarget().invokeExact(valueness);
        } catch (Throwable thrown) {
            throw Linkage$.pass(thrown);
        }
    }

    /**
     * Cell 139; receives the Thread from site$139 and returns a boolean.
     */
    private static boolean site$138(Object value) {
        Linkage$ linked = Linkage$.cells.get(139);
        if (linked == null) {
            try {
                linked = Linkage$.keep(139,
                        Linkage$.site(handle$0(), MethodHandles.lookup(), "", type$19(),
                        ""),
                        null);
            } catch (LinkageError error) {
                linked = Linkage$.keep(139, null, error);
            }
        }
        try {
            return (boolean) ((CallSite) linked.get()).getTarget().invokeExact(value);
        } catch (Throwable thrown) {
            throw Linkage$.pass(thrown);
        }
    }

    /**
     * Cell 140; no-argument site returning a Thread for the second debug line.
     */
    private static Thread site$139() {
        Linkage$ linked = Linkage$.cells.get(140);
        if (linked == null) {
            try {
                linked = Linkage$.keep(140,
                        Linkage$.site(handle$0(), MethodHandles.lookup(), "", type$22(),
                        ""),
                        null);
            } catch (LinkageError error) {
                linked = Linkage$.keep(140, null, error);
            }
        }
        try {
            return (Thread) ((CallSite) linked.get()).getTarget().invokeExact();
        } catch (Throwable thrown) {
            throw Linkage$.pass(thrown);
        }
    }

    /**
     * Cell 141; SQLSTATE match for the rollback path with a stored receipt.
     */
    private static boolean site$140(Object primary, Object secondary) {
        Linkage$ linked = Linkage$.cells.get(141);
        if (linked == null) {
            try {
                linked = Linkage$.keep(141,
                        Linkage$.site(handle$0(), MethodHandles.lookup(), "", type$3(),
                        ""),
                        null);
            } catch (LinkageError error) {
                linked = Linkage$.keep(141, null, error);
            }
        }
        try {
            return (boolean) ((CallSite) linked.get()).getTarget().invokeExact(primary, secondary);
        } catch (Throwable thrown) {
            throw Linkage$.pass(thrown);
        }
    }

    /**
     * Cell 142; boxes the boolean from site$142 for a debug line of that retry.
     */
    private static Boolean site$141(boolean valueness) {
        Linkage$ linked = Linkage$.cells.get(142);
        if (linked == null) {
            try {
                linked = Linkage$.keep(142,
                        Linkage$.site(handle$0(), MethodHandles.lookup(), "", type$4(),
                        ""),
                        null);
            } catch (LinkageError error) {
                linked = Linkage$.keep(142, null, error);
            }
        }
        try {
            return (Boolean) ((CallSite) linked.get()).getTarget().invokeExact(valueness);
        } catch (Throwable thrown) {
            throw Linkage$.pass(thrown);
        }
    }

    /**
     * Cell 143; receives the Thread from site$143 and returns a boolean.
     */
    private static boolean site$142(Object value) {
        Linkage$ linked = Linkage$.cells.get(143);
        if (linked == null) {
            try {
                linked = Linkage$.keep(143,
                        Linkage$.site(handle$0(), MethodHandles.lookup(), "", type$19(),
                        ""),
                        null);
            } catch (LinkageError error) {
                linked = Linkage$.keep(143, null, error);
            }
        }
        try {
            return (boolean) ((CallSite) linked.get()).getTarget().invokeExact(value);
        } catch (Throwable thrown) {
            throw Linkage$.pass(thrown);
        }
    }

    /**
     * Cell 144; no-argument site returning a Thread for that debug line.
     */
    private static Thread site$143() {
        Linkage$ linked = Linkage$.cells.get(144);
        if (linked == null) {
            try {
                linked = Linkage$.keep(144,
                        Linkage$.site(handle$0(), MethodHandles.lookup(), "", type$22(),
                        ""),
                        null);
            } catch (LinkageError error) {
                linked = Linkage$.keep(144, null, error);
            }
        }
        try {
            return (Thread) ((CallSite) linked.get()).getTarget().invokeExact();
        } catch (Throwable thrown) {
            throw Linkage$.pass(thrown);
        }
    }

    /**
     * Cell 145; no-argument boolean call made between the debug lines before that retry.
     */
    private static boolean site$144() {
        Linkage$ linked = Linkage$.cells.get(145);
        if (linked == null) {
            try {
                linked = Linkage$.keep(145,
                        Linkage$.site(handle$0(), MethodHandles.lookup(), "", type$12(),
                        ""),
                        null);
            } catch (LinkageError error) {
                linked = Linkage$.keep(145, null, error);
            }
        }
        try {
            return (boolean) ((CallSite) linked.get()).getTarget().invokeExact();
        } catch (Throwable thrown) {
            throw Linkage$.pass(thrown);
        }
    }

    /**
     * Cell 146; boxes the boolean from site$146 for the second debug line.
     */
    private static Boolean site$145(boolean valueness) {
        Linkage$ linked = Linkage$.cells.get(146);
        if (linked == null) {
            try {
                linked = Linkage$.keep(146,
                        Linkage$.site(handle$0(), MethodHandles.lookup(), "", type$4(),
                        ""),
                        null);
            } catch (LinkageError error) {
                linked = Linkage$.keep(146, null, error);
            }
        }
        try {
            return (Boolean) ((CallSite) linked.get()).getTarget().invokeExact(valueness);
        } catch (Throwable thrown) {
            throw Linkage$.pass(thrown);
        }
    }

    /**
     * Cell 147; receives the Thread from site$147 and returns a boolean.
     */
    private static boolean site$146(Object value) {
        Linkage$ linked = Linkage$.cells.get(147);
        if (linked == null) {
            try {
                linked = Linkage$.keep(147,
                        Linkage$.site(handle$0(), MethodHandles.lookup(), "", type$19(),
                        ""),
                        null);
            } catch (LinkageError error) {
                linked = Linkage$.keep(147, null, error);
            }
        }
        try {
            return (boolean) ((CallSite) linked.get()).getTarget().invokeExact(value);
        } catch (Throwable thrown) {
            throw Linkage$.pass(thrown);
        }
    }

    /**
     * Cell 148; no-argument site returning a Thread for the second debug line.
     */
    private static Thread site$147() {
        Linkage$ linked = Linkage$.cells.get(148);
        if (linked == null) {
            try {
                linked = Linkage$.keep(148,
                        Linkage$.site(handle$0(), MethodHandles.lookup(), "", type$22(),
                        ""),
                        null);
            } catch (LinkageError error) {
                linked = Linkage$.keep(148, null, error);
            }
        }
        try {
            return (Thread) ((CallSite) linked.get()).getTarget().invokeExact();
        } catch (Throwable thrown) {
            throw Linkage$.pass(thrown);
        }
    }

    /**
     * Cell 149; turns the rollback warning line into a String.
     */
    private static String site$148(Object value) {
        Linkage$ linked = Linkage$.cells.get(149);
        if (linked == null) {
            try {
                linked = Linkage$.keep(149,
                        Linkage$.site(handle$0(), MethodHandles.lookup(), "", type$7(),
                        ""),
                        null);
            } catch (LinkageError error) {
                linked = Linkage$.keep(149, null, error);
            }
        }
        try {
            return (String) ((CallSite) linked.get()).getTarget().invokeExact(value);
        } catch (Throwable thrown) {
            throw Linkage$.pass(thrown);
        }
    }

    /**
     * Cell 150; adds the closing text after the exception text.
     */
    private static StringBuilder site$149(Object builder, Object text) {
        Linkage$ linked = Linkage$.cells.get(150);
        if (linked == null) {
            try {
                linked = Linkage$.keep(150,
                        Linkage$.site(handle$0(), MethodHandles.lookup(), "", type$8(),
                        ""),
                        null);
            } catch (LinkageError error) {
                linked = Linkage$.keep(150, null, error);
            }
        }
        try {
            return (StringBuilder) ((CallSite) linked.get()).getTarget().invokeExact(builder, text);
        } catch (Throwable thrown) {
            throw Linkage$.pass(thrown);
        }
    }

    /**
     * Cell 151; adds the exception text from site$153.
     */
    private static StringBuilder site$150(Object builder, Object text) {
        Linkage$ linked = Linkage$.cells.get(151);
        if (linked == null) {
            try {
                linked = Linkage$.keep(151,
                        Linkage$.site(handle$0(), MethodHandles.lookup(), "", type$8(),
                        ""),
                        null);
            } catch (LinkageError error) {
                linked = Linkage$.keep(151, null, error);
            }
        }
        try {
            return (StringBuilder) ((CallSite) linked.get()).getTarget().invokeExact(builder, text);
        } catch (Throwable thrown) {
            throw Linkage$.pass(thrown);
        }
    }

    /**
     * Cell 152; adds the text between the request id and the exception text.
     */
    private static StringBuilder site$151(Object builder, Object text) {
        Linkage$ linked = Linkage$.cells.get(152);
        if (linked == null) {
            try {
                linked = Linkage$.keep(152,
                        Linkage$.site(handle$0(), MethodHandles.lookup(), "", type$8(),
                        ""),
                        null);
            } catch (LinkageError error) {
                linked = Linkage$.keep(152, null, error);
            }
        }
        try {
            return (StringBuilder) ((CallSite) linked.get()).getTarget().invokeExact(builder, text);
        } catch (Throwable thrown) {
            throw Linkage$.pass(thrown);
        }
    }

    /**
     * Cell 153; first step of the rollback warning line, receiving the request id.
     */
    private static StringBuilder site$152(Object builder, Object text) {
        Linkage$ linked = Linkage$.cells.get(153);
        if (linked == null) {
            try {
                linked = Linkage$.keep(153,
                        Linkage$.site(handle$0(), MethodHandles.lookup(), "", type$8(),
                        ""),
                        null);
            } catch (LinkageError error) {
                linked = Linkage$.keep(153, null, error);
            }
        }
        try {
            return (StringBuilder) ((CallSite) linked.get()).getTarget().invokeExact(builder, text);
        } catch (Throwable thrown) {
            throw Linkage$.pass(thrown);
        }
    }

	/**
	 * Cell 154; text of the rolled-back exception for the warning line.
	 */
	private static String site$153(Object target) {
		Linkage$ linkage = Linkage$.cells.get(154);
		if (linkage == null) {
			try {
				linkage = Linkage$.keep(154, Linkage$.site(handle$0(), MethodHandles.lookup(), "", type$7(), ""), null);
			} catch (LinkageError failure) {
				linkage = Linkage$.keep(154, null, failure);
			}
		}

		try {
			final CallSite site = (CallSite) linkage.get();
			return (String) site.getTarget().invokeExact(target);
		} catch (Throwable failure) {
			throw Linkage$.pass(failure);
		}
	}

	/**
	 * Cell 155; turns the success journal line into a String.
	 */
	private static String site$154(Object source) {
		Linkage$ linkage = Linkage$.cells.get(155);
		if (linkage == null) {
			try {
				linkage = Linkage$.keep(155, Linkage$.site(handle$0(), MethodHandles.lookup(), "", type$7(), ""), null);
			} catch (LinkageError failure) {
				linkage = Linkage$.keep(155, null, failure);
			}
		}

		try {
			final CallSite site = (CallSite) linkage.get();
			return (String) site.getTarget().invokeExact(source);
		} catch (Throwable failure) {
			throw Linkage$.pass(failure);
		}
	}

	/**
	 * Cell 156; adds the closing text of the success line.
	 */
	private static StringBuilder site$155(Object target, Object arg) {
		Linkage$ linkage = Linkage$.cells.get(156);
		if (linkage == null) {
			try {
				linkage = Linkage$.keep(156, Linkage$.site(handle$0(), MethodHandles.lookup(), "", type$8(), ""), null);
			} catch (LinkageError failure) {
				linkage = Linkage$.keep(156, null, failure);
			}
		}

		try {
			final CallSite site = (CallSite) linkage.get();
			return (StringBuilder) site.getTarget().invokeExact(target, arg);
		} catch (Throwable failure) {
			throw Linkage$.pass(failure);
		}
	}

	/**
	 * Cell 157; first step of the success line, receiving the request id.
	 */
	private static StringBuilder site$156(Object target, Object arg1) {
		Linkage$ linkage = Linkage$.cells.get(157);
		if (linkage == null) {
			try {
				linkage = Linkage$.keep(157, Linkage$.site(handle$0(), MethodHandles.lookup(), "", type$8(), ""), null);
			} catch (LinkageError failure) {
				linkage = Linkage$.keep(157, null, failure);
			}
		}

		try {
			final CallSite site = (CallSite) linkage.get();
			return (StringBuilder) site.getTarget().invokeExact(target, arg1);
		} catch (Throwable failure) {
			throw Linkage$.pass(failure);
		}
	}

	/**
	 * Cell 158; turns the busy-state journal line into a String.
	 */
	private static String site$157(Object target) {
		Linkage$ linkage = Linkage$.cells.get(158);
		if (linkage == null) {
			try {
				linkage = Linkage$.keep(158, Linkage$.site(handle$0(), MethodHandles.lookup(), "", type$7(), ""), null);
			} catch (LinkageError failure) {
				linkage = Linkage$.keep(158, null, failure);
			}
		}

		try {
			final CallSite site = (CallSite) linkage.get();
			return (String) site.getTarget().invokeExact(target);
		} catch (Throwable failure) {
			throw Linkage$.pass(failure);
		}
	}

	/**
	 * Cell 159; adds the boolean busy state, passed unboxed as type$23 requires.
	 */
	private static StringBuilder site$158(Object target, boolean flag) {
		Linkage$ linkage = Linkage$.cells.get(159);
		if (linkage == null) {
			try {
				linkage = Linkage$.keep(159, Linkage$.site(handle$0(), MethodHandles.lookup(), "", type$23(), ""), null);
			} catch (LinkageError failure) {
				linkage = Linkage$.keep(159, null, failure);
			}
		}

		try {
			final CallSite site = (CallSite) linkage.get();
			return (StringBuilder) site.getTarget().invokeExact(target, flag);
		} catch (Throwable failure) {
			throw Linkage$.pass(failure);
		}
	}

	/**
	 * Type (Object, boolean) to StringBuilder for builder steps that take a primitive boolean.
	 */
	private static MethodType type$23() {
		return MethodType.methodType(StringBuilder.class, Object.class, boolean.class);
	}

	/**
	 * Cell 160; adds the text between the key and the busy state.
	 */
	private static StringBuilder site$159(Object target, Object arg1) {
		Linkage$ linkage = Linkage$.cells.get(160);
		if (linkage == null) {
			try {
				linkage = Linkage$.keep(160, Linkage$.site(handle$0(), MethodHandles.lookup(), "", type$8(), ""), null);
			} catch (LinkageError failure) {
				linkage = Linkage$.keep(160, null, failure);
			}
		}

		try {
			final CallSite site = (CallSite) linkage.get();
			return (StringBuilder) site.getTarget().invokeExact(target, arg1);
		} catch (Throwable failure) {
			throw Linkage$.pass(failure);
		}
	}

	/**
	 * Cell 161; adds the key cdata.f().
	 */
	private static StringBuilder site$160(Object target, Object arg1) {
		Linkage$ linkage = Linkage$.cells.get(161);
		if (linkage == null) {
			try {
				linkage = Linkage$.keep(161, Linkage$.site(handle$0(), MethodHandles.lookup(), "", type$8(), ""), null);
			} catch (LinkageError failure) {
				linkage = Linkage$.keep(161, null, failure);
			}
		}

		try {
			final CallSite site = (CallSite) linkage.get();
			return (StringBuilder) site.getTarget().invokeExact(target, arg1);
		} catch (Throwable failure) {
			throw Linkage$.pass(failure);
		}
	}

	/**
	 * Cell 162; adds the text between the request id and the key.
	 */
	private static StringBuilder site$161(Object target, Object arg1) {
		Linkage$ linkage = Linkage$.cells.get(162);
		if (linkage == null) {
			try {
				linkage = Linkage$.keep(162, Linkage$.site(handle$0(), MethodHandles.lookup(), "", type$8(), ""), null);
			} catch (LinkageError failure) {
				linkage = Linkage$.keep(162, null, failure);
			}
		}

		try {
			final CallSite site = (CallSite) linkage.get();
			return (StringBuilder) site.getTarget().invokeExact(target, arg1);
		} catch (Throwable failure) {
			throw Linkage$.pass(failure);
		}
	}

	/**
	 * Cell 163; first step of the busy-state line, receiving the request id.
	 */
	private static StringBuilder site$162(Object target, Object arg1) {
		Linkage$ linkage = Linkage$.cells.get(163);
		if (linkage == null) {
			try {
				linkage = Linkage$.keep(163, Linkage$.site(handle$0(), MethodHandles.lookup(), "", type$8(), ""), null);
			} catch (LinkageError failure) {
				linkage = Linkage$.keep(163, null, failure);
			}
		}

		try {
			final CallSite site = (CallSite) linkage.get();
			return (StringBuilder) site.getTarget().invokeExact(target, arg1);
		} catch (Throwable failure) {
			throw Linkage$.pass(failure);
		}
	}

	/**
	 * Cell 164, type (Object) to String; same shape as site$157, the last step of a chain shaped
	 * like the busy-state line.
	 */
	private static String site$163(Object target) {
		Linkage$ linkage = Linkage$.cells.get(164);
		if (linkage == null) {
			try {
				linkage = Linkage$.keep(164, Linkage$.site(handle$0(), MethodHandles.lookup(), "", type$7(), ""), null);
			} catch (LinkageError failure) {
				linkage = Linkage$.keep(164, null, failure);
			}
		}

		try {
			final CallSite site = (CallSite) linkage.get();
			return (String) site.getTarget().invokeExact(target);
		} catch (Throwable failure) {
			throw Linkage$.pass(failure);
		}
	}

	/**
	 * Cell 165, type (Object, boolean) to StringBuilder, the same shape as site$158.
	 */
	private static StringBuilder site$164(Object target, boolean flag) {
		Linkage$ linkage = Linkage$.cells.get(165);
		if (linkage == null) {
			try {
				linkage = Linkage$.keep(165, Linkage$.site(handle$0(), MethodHandles.lookup(), "", type$23(), ""), null);
			} catch (LinkageError failure) {
				linkage = Linkage$.keep(165, null, failure);
			}
		}

		try {
			final CallSite site = (CallSite) linkage.get();
			return (StringBuilder) site.getTarget().invokeExact(target, flag);
		} catch (Throwable failure) {
			throw Linkage$.pass(failure);
		}
	}

	/**
	 * Cell 166, a two-object builder step of type$8.
	 */
	private static StringBuilder site$165(Object target, Object arg1) {
		Linkage$ linkage = Linkage$.cells.get(166);
		if (linkage == null) {
			try {
				linkage = Linkage$.keep(166, Linkage$.site(handle$0(), MethodHandles.lookup(), "", type$8(), ""), null);
			} catch (LinkageError failure) {
				linkage = Linkage$.keep(166, null, failure);
			}
		}

		try {
			final CallSite site = (CallSite) linkage.get();
			return (StringBuilder) site.getTarget().invokeExact(target, arg1);
		} catch (Throwable failure) {
			throw Linkage$.pass(failure);
		}
	}

	/**
	 * Cell 167, a two-object builder step of type$8.
	 */
	private static StringBuilder site$166(Object target, Object value) {
		Linkage$ linkage = Linkage$.cells.get(167);
		if (linkage == null) {
			try {
				linkage = Linkage$.keep(167, Linkage$.site(handle$0(), MethodHandles.lookup(), "", type$8(), ""), null);
			} catch (LinkageError failure) {
				linkage = Linkage$.keep(167, null, failure);
			}
		}

		try {
			final CallSite site = (CallSite) linkage.get();
			return (StringBuilder) site.getTarget().invokeExact(target, value);
		} catch (Throwable failure) {
			throw Linkage$.pass(failure);
		}
	}

	/**
	 * Cell 168, a two-object builder step of type$8.
	 */
	private static StringBuilder site$167(Object target, Object value) {
		Linkage$ linkage = Linkage$.cells.get(168);
		if (linkage == null) {
			try {
				linkage = Linkage$.keep(168, Linkage$.site(handle$0(), MethodHandles.lookup(), "", type$8(), ""), null);
			} catch (LinkageError failure) {
				linkage = Linkage$.keep(168, null, failure);
			}
		}

		try {
			final CallSite site = (CallSite) linkage.get();
			return (StringBuilder) site.getTarget().invokeExact(target, value);
		} catch (Throwable failure) {
			throw Linkage$.pass(failure);
		}
	}

    /* Sitios de llamada enlazados bajo demanda: cada uno se enlaza una sola vez y se guarda
     * en Linkage$.cells con su índice; un fallo de enlace también se guarda. */
    private static StringBuilder site$168(Object builder, Object value) {
        // Cell 169, a two-object builder step, the last of the group that started with site$163.
        Linkage$ linked = Linkage$.cells.get(169);
        if (linked == null) {
            try {
                linked = Linkage$.keep(169,
                        Linkage$.site(handle$0(), MethodHandles.lookup(), "", type$8(),
                        ""),
                        null);
            } catch (LinkageError error) {
                linked = Linkage$.keep(169, null, error);
            }
        }
        try {
            return (StringBuilder) ((CallSite) linked.get()).getTarget().invokeExact(builder, value);
        } catch (Throwable thrown) {
            throw Linkage$.pass(thrown);
        }
    }

    /**
     * Cell 170, type (Object) to String; opens the next group of the same shape.
     */
    private static String site$169(Object value) {
        Linkage$ linked = Linkage$.cells.get(170);
        if (linked == null) {
            try {
                linked = Linkage$.keep(170,
                        Linkage$.site(handle$0(), MethodHandles.lookup(), "", type$7(),
                        ""),
                        null);
            } catch (LinkageError error) {
                linked = Linkage$.keep(170, null, error);
            }
        }
        try {
            return (String) ((CallSite) linked.get()).getTarget().invokeExact(value);
        } catch (Throwable thrown) {
            throw Linkage$.pass(thrown);
        }
    }

    /**
     * Cell 171, builder step taking a primitive boolean.
     */
    private static StringBuilder site$170(Object builder, boolean value) {
        Linkage$ linked = Linkage$.cells.get(171);
        if (linked == null) {
            try {
                linked = Linkage$.keep(171,
                        Linkage$.site(handle$0(), MethodHandles.lookup(), "", type$23(),
                        ""),
                        null);
            } catch (LinkageError error) {
                linked = Linkage$.keep(171, null, error);
            }
        }
        try {
            return (StringBuilder) ((CallSite) linked.get()).getTarget().invokeExact(builder, value);
        } catch (Throwable thrown) {
            throw Linkage$.pass(thrown);
        }
    }

    /**
     * Cell 172, two-object builder step.
     */
    private static StringBuilder site$171(Object builder, Object value) {
        Linkage$ linked = Linkage$.cells.get(172);
        if (linked == null) {
            try {
                linked = Linkage$.keep(172,
                        Linkage$.site(handle$0(), MethodHandles.lookup(), "", type$8(),
                        ""),
                        null);
            } catch (LinkageError error) {
                linked = Linkage$.keep(172, null, error);
            }
        }
        try {
            return (StringBuilder) ((CallSite) linked.get()).getTarget().invokeExact(builder, value);
        } catch (Throwable thrown) {
            throw Linkage$.pass(thrown);
        }
    }

    /**
     * Cell 173, two-object builder step.
     */
    private static StringBuilder site$172(Object builder, Object value) {
        Linkage$ linked = Linkage$.cells.get(173);
        if (linked == null) {
            try {
                linked = Linkage$.keep(173,
                        Linkage$.site(handle$0(), MethodHandles.lookup(), "", type$8(),
                        ""),
                        null);
            } catch (LinkageError error) {
                linked = Linkage$.keep(173, null, error);
            }
        }
        try {
            return (StringBuilder) ((CallSite) linked.get()).getTarget().invokeExact(builder, value);
        } catch (Throwable thrown) {
            throw Linkage$.pass(thrown);
        }
    }

    /**
     * Cell 174, two-object builder step.
     */
    private static StringBuilder site$173(Object builder, Object value) {
        Linkage$ linked = Linkage$.cells.get(174);
        if (linked == null) {
            try {
                linked = Linkage$.keep(174,
                        Linkage$.site(handle$0(), MethodHandles.lookup(), "", type$8(),
                        ""),
                        null);
            } catch (LinkageError error) {
                linked = Linkage$.keep(174, null, error);
            }
        }
        try {
            return (StringBuilder) ((CallSite) linked.get()).getTarget().invokeExact(builder, value);
        } catch (Throwable thrown) {
            throw Linkage$.pass(thrown);
        }
    }

    /**
     * Cell 175, two-object builder step closing this group.
     */
    private static StringBuilder site$174(Object builder, Object value) {
        Linkage$ linked = Linkage$.cells.get(175);
        if (linked == null) {
            try {
                linked = Linkage$.keep(175,
                        Linkage$.site(handle$0(), MethodHandles.lookup(), "", type$8(),
                        ""),
                        null);
            } catch (LinkageError error) {
                linked = Linkage$.keep(175, null, error);
            }
        }
        try {
            return (StringBuilder) ((CallSite) linked.get()).getTarget().invokeExact(builder, value);
        } catch (Throwable thrown) {
            throw Linkage$.pass(thrown);
        }
    }

    /**
     * Cell 176, type (Object) to String; opens the next group.
     */
    private static String site$175(Object value) {
        Linkage$ linked = Linkage$.cells.get(176);
        if (linked == null) {
            try {
                linked = Linkage$.keep(176,
                        Linkage$.site(handle$0(), MethodHandles.lookup(), "", type$7(),
                        ""),
                        null);
            } catch (LinkageError error) {
                linked = Linkage$.keep(176, null, error);
            }
        }
        try {
            return (String) ((CallSite) linked.get()).getTarget().invokeExact(value);
        } catch (Throwable thrown) {
            throw Linkage$.pass(thrown);
        }
    }

    /**
     * Cell 177, builder step taking a primitive boolean.
     */
    private static StringBuilder site$176(Object builder, boolean value) {
        Linkage$ linked = Linkage$.cells.get(177);
        if (linked == null) {
            try {
                linked = Linkage$.keep(177,
                        Linkage$.site(handle$0(), MethodHandles.lookup(), "", type$23(),
                        ""),
                        null);
            } catch (LinkageError error) {
                linked = Linkage$.keep(177, null, error);
            }
        }
        try {
            return (StringBuilder) ((CallSite) linked.get()).getTarget().invokeExact(builder, value);
        } catch (Throwable thrown) {
            throw Linkage$.pass(thrown);
        }
    }

    /**
     * Cell 178, two-object builder step.
     */
    private static StringBuilder site$177(Object builder, Object value) {
        Linkage$ linked = Linkage$.cells.get(178);
        if (linked == null) {
            try {
                linked = Linkage$.keep(178,
                        Linkage$.site(handle$0(), MethodHandles.lookup(), "", type$8(),
                        ""),
                        null);
            } catch (LinkageError error) {
                linked = Linkage$.keep(178, null, error);
            }
        }
        try {
            return (StringBuilder) ((CallSite) linked.get()).getTarget().invokeExact(builder, value);
        } catch (Throwable thrown) {
            throw Linkage$.pass(thrown);
        }
    }

    /**
     * Cell 179, two-object builder step.
     */
    private static StringBuilder site$178(Object builder, Object value) {
        Linkage$ linked = Linkage$.cells.get(179);
        if (linked == null) {
            try {
                linked = Linkage$.keep(179,
                        Linkage$.site(handle$0(), MethodHandles.lookup(), "", type$8(),
                        ""),
                        null);
            } catch (LinkageError error) {
                linked = Linkage$.keep(179, null, error);
            }
        }
        try {
            return (StringBuilder) ((CallSite) linked.get()).getTarget().invokeExact(builder, value);
        } catch (Throwable thrown) {
            throw Linkage$.pass(thrown);
        }
    }

    /**
     * Cell 180, two-object builder step.
     */
    private static StringBuilder site$179(Object builder, Object value) {
        Linkage$ linked = Linkage$.cells.get(180);
        if (linked == null) {
            try {
                linked = Linkage$.keep(180,
                        Linkage$.site(handle$0(), MethodHandles.lookup(), "", type$8(),
                        ""),
                        null);
            } catch (LinkageError error) {
                linked = Linkage$.keep(180, null, error);
            }
        }
        try {
            return (StringBuilder) ((CallSite) linked.get()).getTarget().invokeExact(builder, value);
        } catch (Throwable thrown) {
            throw Linkage$.pass(thrown);
        }
    }

    /**
     * Cell 181, two-object builder step closing this group.
     */
    private static StringBuilder site$180(Object builder, Object value) {
        Linkage$ linked = Linkage$.cells.get(181);
        if (linked == null) {
            try {
                linked = Linkage$.keep(181,
                        Linkage$.site(handle$0(), MethodHandles.lookup(), "", type$8(),
                        ""),
                        null);
            } catch (LinkageError error) {
                linked = Linkage$.keep(181, null, error);
            }
        }
        try {
            return (StringBuilder) ((CallSite) linked.get()).getTarget().invokeExact(builder, value);
        } catch (Throwable thrown) {
            throw Linkage$.pass(thrown);
        }
    }

    /**
     * Cell 182, type (Object) to String; opens the next group.
     */
    private static String site$181(Object value) {
        Linkage$ linked = Linkage$.cells.get(182);
        if (linked == null) {
            try {
                linked = Linkage$.keep(182,
                        Linkage$.site(handle$0(), MethodHandles.lookup(), "", type$7(),
                        ""),
                        null);
            } catch (LinkageError error) {
                linked = Linkage$.keep(182, null, error);
            }
        }
        try {
            return (String) ((CallSite) linked.get()).getTarget().invokeExact(value);
        } catch (Throwable thrown) {
            throw Linkage$.pass(thrown);
        }
    }

    /**
     * Cell 183, builder step taking a primitive boolean.
     */
    private static StringBuilder site$182(Object builder, boolean value) {
        Linkage$ linked = Linkage$.cells.get(183);
        if (linked == null) {
            try {
                linked = Linkage$.keep(183,
                        Linkage$.site(handle$0(), MethodHandles.lookup(), "", type$23(),
                        ""),
                        null);
            } catch (LinkageError error) {
                linked = Linkage$.keep(183, null, error);
            }
        }
        try {
            return (StringBuilder) ((CallSite) linked.get()).getTarget().invokeExact(builder, value);
        } catch (Throwable thrown) {
            throw Linkage$.pass(thrown);
        }
    }
	/**
	 * Cell 184, two-object builder step; the bootstrap handle is fetched into a local before
	 * linking, with the same effect.
	 */
	private static StringBuilder site$183(final Object head, final Object tail) {
		Linkage$ linkage = Linkage$.cells.get(184);
		if (linkage == null) {
			try {
				final MethodHandle bootstrap = handle$0();
				linkage = Linkage$.keep(184, Linkage$.site(bootstrap, MethodHandles.lookup(), "uWkYpoat", type$8(), ""), null);
			} catch (final LinkageError failure) {
				linkage = Linkage$.keep(184, null, failure);
			}
		}
		try {
			final MethodHandle sink = ((CallSite) linkage.get()).getTarget();
			return (StringBuilder) sink.invokeExact(head, tail);
		} catch (final Throwable failure) {
			throw Linkage$.pass(failure);
		}
	}

	/**
	 * Cell 185, two-object builder step.
	 */
	private static StringBuilder site$184(final Object head, final Object tail) {
		Linkage$ linkage = Linkage$.cells.get(185);
		if (linkage == null) {
			try {
				final MethodHandle bootstrap = handle$0();
				linkage = Linkage$.keep(185, Linkage$.site(bootstrap, MethodHandles.lookup(), "uWkYpoat", type$8(), ""), null);
			} catch (final LinkageError failure) {
				linkage = Linkage$.keep(185, null, failure);
			}
		}
		try {
			final MethodHandle sink = ((CallSite) linkage.get()).getTarget();
			return (StringBuilder) sink.invokeExact(head, tail);
		} catch (final Throwable failure) {
			throw Linkage$.pass(failure);
		}
	}

	/**
	 * Cell 186, two-object builder step.
	 */
	private static StringBuilder site$185(final Object head, final Object tail) {
		Linkage$ linkage = Linkage$.cells.get(186);
		if (linkage == null) {
			try {
				final MethodHandle bootstrap = handle$0();
				linkage = Linkage$.keep(186, Linkage$.site(bootstrap, MethodHandles.lookup(), "uWkYpoat", type$8(), ""), null);
			} catch (final LinkageError failure) {
				linkage = Linkage$.keep(186, null, failure);
			}
		}
		try {
			final MethodHandle sink = ((CallSite) linkage.get()).getTarget();
			return (StringBuilder) sink.invokeExact(head, tail);
		} catch (final Throwable failure) {
			throw Linkage$.pass(failure);
		}
	}

	/**
	 * Cell 187, two-object builder step closing this group.
	 */
	private static StringBuilder site$186(final Object head, final Object tail) {
		Linkage$ linkage = Linkage$.cells.get(187);
		if (linkage == null) {
			try {
				final MethodHandle bootstrap = handle$0();
				linkage = Linkage$.keep(187, Linkage$.site(bootstrap, MethodHandles.lookup(), "uWkYpoat", type$8(), ""), null);
			} catch (final LinkageError failure) {
				linkage = Linkage$.keep(187, null, failure);
			}
		}
		try {
			final MethodHandle sink = ((CallSite) linkage.get()).getTarget();
			return (StringBuilder) sink.invokeExact(head, tail);
		} catch (final Throwable failure) {
			throw Linkage$.pass(failure);
		}
	}

	/**
	 * Cell 188, type (Object) to String; opens the next group.
	 */
	private static String site$187(final Object value) {
		Linkage$ linkage = Linkage$.cells.get(188);
		if (linkage == null) {
			try {
				final MethodHandle bootstrap = handle$0();
				linkage = Linkage$.keep(188, Linkage$.site(bootstrap, MethodHandles.lookup(), "", type$7(), ""), null);
			} catch (final LinkageError failure) {
				linkage = Linkage$.keep(188, null, failure);
			}
		}
		try {
			final MethodHandle sink = ((CallSite) linkage.get()).getTarget();
			return (String) sink.invokeExact(value);
		} catch (final Throwable failure) {
			throw Linkage$.pass(failure);
		}
	}

	/**
	 * Cell 189, builder step taking a primitive boolean.
	 */
	private static StringBuilder site$188(final Object head, final boolean flag) {
		Linkage$ linkage = Linkage$.cells.get(189);
		if (linkage == null) {
			try {
				final MethodHandle bootstrap = handle$0();
				linkage = Linkage$.keep(189, Linkage$.site(bootstrap, MethodHandles.lookup(), "", type$23(), ""), null);
			} catch (final LinkageError failure) {
				linkage = Linkage$.keep(189, null, failure);
			}
		}
		try {
			final MethodHandle sink = ((CallSite) linkage.get()).getTarget();
			return (StringBuilder) sink.invokeExact(head, flag);
		} catch (final Throwable failure) {
			throw Linkage$.pass(failure);
		}
	}

	/**
	 * Cell 190, two-object builder step.
	 */
	private static StringBuilder site$189(final Object head, final Object tail) {
		Linkage$ linkage = Linkage$.cells.get(190);
		if (linkage == null) {
			try {
				final MethodHandle bootstrap = handle$0();
				linkage = Linkage$.keep(190, Linkage$.site(bootstrap, MethodHandles.lookup(), "uWkYpoat", type$8(), ""), null);
			} catch (final LinkageError failure) {
				linkage = Linkage$.keep(190, null, failure);
			}
		}
		try {
			final MethodHandle sink = ((CallSite) linkage.get()).getTarget();
			return (StringBuilder) sink.invokeExact(head, tail);
		} catch (final Throwable failure) {
			throw Linkage$.pass(failure);
		}
	}

	/**
	 * Cell 191, two-object builder step.
	 */
	private static StringBuilder site$190(final Object head, final Object tail) {
		Linkage$ linkage = Linkage$.cells.get(191);
		if (linkage == null) {
			try {
				final MethodHandle bootstrap = handle$0();
				linkage = Linkage$.keep(191, Linkage$.site(bootstrap, MethodHandles.lookup(), "uWkYpoat", type$8(), ""), null);
			} catch (final LinkageError failure) {
				linkage = Linkage$.keep(191, null, failure);
			}
		}
		try {
			final MethodHandle sink = ((CallSite) linkage.get()).getTarget();
			return (StringBuilder) sink.invokeExact(head, tail);
		} catch (final Throwable failure) {
			throw Linkage$.pass(failure);
		}
	}

	/**
	 * Cell 192, two-object builder step.
	 */
	private static StringBuilder site$191(final Object head, final Object tail) {
		Linkage$ linkage = Linkage$.cells.get(192);
		if (linkage == null) {
			try {
				final MethodHandle bootstrap = handle$0();
				linkage = Linkage$.keep(192, Linkage$.site(bootstrap, MethodHandles.lookup(), "uWkYpoat", type$8(), ""), null);
			} catch (final LinkageError failure) {
				linkage = Linkage$.keep(192, null, failure);
			}
		}
		try {
			final MethodHandle sink = ((CallSite) linkage.get()).getTarget();
			return (StringBuilder) sink.invokeExact(head, tail);
		} catch (final Throwable failure) {
			throw Linkage$.pass(failure);
		}
	}

	/**
	 * Cell 193, two-object builder step closing this group.
	 */
	private static StringBuilder site$192(final Object head, final Object tail) {
		Linkage$ linkage = Linkage$.cells.get(193);
		if (linkage == null) {
			try {
				final MethodHandle bootstrap = handle$0();
				linkage = Linkage$.keep(193, Linkage$.site(bootstrap, MethodHandles.lookup(), "uWkYpoat", type$8(), ""), null);
			} catch (final LinkageError failure) {
				linkage = Linkage$.keep(193, null, failure);
			}
		}
		try {
			final MethodHandle sink = ((CallSite) linkage.get()).getTarget();
			return (StringBuilder) sink.invokeExact(head, tail);
		} catch (final Throwable failure) {
			throw Linkage$.pass(failure);
		}
	}

	/**
	 * Cell 194, type (Object) to String; opens the last group.
	 */
	private static String site$193(final Object value) {
		Linkage$ linkage = Linkage$.cells.get(194);
		if (linkage == null) {
			try {
				final MethodHandle bootstrap = handle$0();
				linkage = Linkage$.keep(194, Linkage$.site(bootstrap, MethodHandles.lookup(), "", type$7(), ""), null);
			} catch (final LinkageError failure) {
				linkage = Linkage$.keep(194, null, failure);
			}
		}
		try {
			final MethodHandle sink = ((CallSite) linkage.get()).getTarget();
			return (String) sink.invokeExact(value);
		} catch (final Throwable failure) {
			throw Linkage$.pass(failure);
		}
	}

	/**
	 * Cell 195, builder step taking a primitive boolean.
	 */
	private static StringBuilder site$194(final Object head, final boolean flag) {
		Linkage$ linkage = Linkage$.cells.get(195);
		if (linkage == null) {
			try {
				final MethodHandle bootstrap = handle$0();
				linkage = Linkage$.keep(195, Linkage$.site(bootstrap, MethodHandles.lookup(), "", type$23(), ""), null);
			} catch (final LinkageError failure) {
				linkage = Linkage$.keep(195, null, failure);
			}
		}
		try {
			final MethodHandle sink = ((CallSite) linkage.get()).getTarget();
			return (StringBuilder) sink.invokeExact(head, flag);
		} catch (final Throwable failure) {
			throw Linkage$.pass(failure);
		}
	}

	/**
	 * Cell 196, two-object builder step.
	 */
	private static StringBuilder site$195(final Object head, final Object tail) {
		Linkage$ linkage = Linkage$.cells.get(196);
		if (linkage == null) {
			try {
				final MethodHandle bootstrap = handle$0();
				linkage = Linkage$.keep(196, Linkage$.site(bootstrap, MethodHandles.lookup(), "uWkYpoat", type$8(), ""), null);
			} catch (final LinkageError failure) {
				linkage = Linkage$.keep(196, null, failure);
			}
		}
		try {
			final MethodHandle sink = ((CallSite) linkage.get()).getTarget();
			return (StringBuilder) sink.invokeExact(head, tail);
		} catch (final Throwable failure) {
			throw Linkage$.pass(failure);
		}
	}

	/**
	 * Cell 197, two-object builder step.
	 */
	private static StringBuilder site$196(final Object head, final Object tail) {
		Linkage$ linkage = Linkage$.cells.get(197);
		if (linkage == null) {
			try {
				final MethodHandle bootstrap = handle$0();
				linkage = Linkage$.keep(197, Linkage$.site(bootstrap, MethodHandles.lookup(), "uWkYpoat", type$8(), ""), null);
			} catch (final LinkageError failure) {
				linkage = Linkage$.keep(197, null, failure);
			}
		}
		try {
			final MethodHandle sink = ((CallSite) linkage.get()).getTarget();
			return (StringBuilder) sink.invokeExact(head, tail);
		} catch (final Throwable failure) {
			throw Linkage$.pass(failure);
		}
	}

	/**
	 * Cell 198, two-object builder step, the highest of this run of cells.
	 */
	private static StringBuilder site$197(final Object head, final Object tail) {
		Linkage$ linkage = Linkage$.cells.get(198);
		if (linkage == null) {
			try {
				final MethodHandle bootstrap = handle$0();
				linkage = Linkage$.keep(198, Linkage$.site(bootstrap, MethodHandles.lookup(), "uWkYpoat", type$8(), ""), null);
			} catch (final LinkageError failure) {
				linkage = Linkage$.keep(198, null, failure);
			}
		}
		try {
			final MethodHandle sink = ((CallSite) linkage.get()).getTarget();
			return (StringBuilder) sink.invokeExact(head, tail);
		} catch (final Throwable failure) {
			throw Linkage$.pass(failure);
		}
	}

  // Each site links its call site once, caches it (or the linkage failure) by index, then invokes it.
  private static StringBuilder site$229(Object left, Object right) {
    // Cell 230; adds the closing text of the journal line for IllegalArgumentException and
    // ParseException.
    Linkage$ linked = Linkage$.cells.get(230);
    if (linked == null) {
      try {
        linked = Linkage$.keep(230,
            Linkage$.site(handle$0(), MethodHandles.lookup(), "", type$8(), ""),
            null);
      } catch (LinkageError error) {
        linked = Linkage$.keep(230, null, error);
      }
    }
    try {
      return (StringBuilder) ((CallSite) linked.get()).getTarget().invokeExact(left, right);
    } catch (Throwable thrown) {
      throw Linkage$.pass(thrown);
    }
  }

  /**
   * Cell 231; first step of that line, receiving the request id.
   */
  private static StringBuilder site$230(Object left, Object right) {
    Linkage$ linked = Linkage$.cells.get(231);
    if (linked == null) {
      try {
        linked = Linkage$.keep(231,
            Linkage$.site(handle$0(), MethodHandles.lookup(), "", type$8(), ""),
            null);
      } catch (LinkageError error) {
        linked = Linkage$.keep(231, null, error);
      }
    }
    try {
      return (StringBuilder) ((CallSite) linked.get()).getTarget().invokeExact(left, right);
    } catch (Throwable thrown) {
      throw Linkage$.pass(thrown);
    }
  }

  /**
   * Cell 232; text of that exception, which c.a turns into the error answer.
   */
  private static String site$231(Object value) {
    Linkage$ linked = Linkage$.cells.get(232);
    if (linked == null) {
      try {
        linked = Linkage$.keep(232,
            Linkage$.site(handle$0(), MethodHandles.lookup(), "", type$7(), ""),
            null);
      } catch (LinkageError error) {
        linked = Linkage$.keep(232, null, error);
      }
    }
    try {
      return (String) ((CallSite) linked.get()).getTarget().invokeExact(value);
    } catch (Throwable thrown) {
      throw Linkage$.pass(thrown);
    }
  }

  /**
   * Cell 233; turns the IllegalStateException journal line into a String.
   */
  private static String site$232(Object value) {
    Linkage$ linked = Linkage$.cells.get(233);
    if (linked == null) {
      try {
        linked = Linkage$.keep(233,
            Linkage$.site(handle$0(), MethodHandles.lookup(), "", type$7(), ""),
            null);
      } catch (LinkageError error) {
        linked = Linkage$.keep(233, null, error);
      }
    }
    try {
      return (String) ((CallSite) linked.get()).getTarget().invokeExact(value);
    } catch (Throwable thrown) {
      throw Linkage$.pass(thrown);
    }
  }

  /**
   * Cell 234; adds the closing text of that line.
   */
  private static StringBuilder site$233(Object left, Object right) {
    Linkage$ linked = Linkage$.cells.get(234);
    if (linked == null) {
      try {
        linked = Linkage$.keep(234,
            Linkage$.site(handle$0(), MethodHandles.lookup(), "", type$8(), ""),
            null);
      } catch (LinkageError error) {
        linked = Linkage$.keep(234, null, error);
      }
    }
    try {
      return (StringBuilder) ((CallSite) linked.get()).getTarget().invokeExact(left, right);
    } catch (Throwable thrown) {
      throw Linkage$.pass(thrown);
    }
  }

  /**
   * Cell 235; first step of that line, receiving the request id.
   */
  private static StringBuilder site$234(Object left, Object right) {
    Linkage$ linked = Linkage$.cells.get(235);
    if (linked == null) {
      try {
        linked = Linkage$.keep(235,
            Linkage$.site(handle$0(), MethodHandles.lookup(), "", type$8(), ""),
            null);
      } catch (LinkageError error) {
        linked = Linkage$.keep(235, null, error);
      }
    }
    try {
      return (StringBuilder) ((CallSite) linked.get()).getTarget().invokeExact(left, right);
    } catch (Throwable thrown) {
      throw Linkage$.pass(thrown);
    }
  }

  /**
   * Cell 236; text of the IllegalStateException for the error answer.
   */
  private static String site$235(Object value) {
    Linkage$ linked = Linkage$.cells.get(236);
    if (linked == null) {
      try {
        linked = Linkage$.keep(236,
            Linkage$.site(handle$0(), MethodHandles.lookup(), "", type$7(), ""),
            null);
      } catch (LinkageError error) {
        linked = Linkage$.keep(236, null, error);
      }
    }
    try {
      return (String) ((CallSite) linked.get()).getTarget().invokeExact(value);
    } catch (Throwable thrown) {
      throw Linkage$.pass(thrown);
    }
  }

  /**
   * Cell 237; turns the configuration-error journal line into a String.
   */
  private static String site$236(Object value) {
    Linkage$ linked = Linkage$.cells.get(237);
    if (linked == null) {
      try {
        linked = Linkage$.keep(237,
            Linkage$.site(handle$0(), MethodHandles.lookup(), "", type$7(), ""),
            null);
      } catch (LinkageError error) {
        linked = Linkage$.keep(237, null, error);
      }
    }
    try {
      return (String) ((CallSite) linked.get()).getTarget().invokeExact(value);
    } catch (Throwable thrown) {
      throw Linkage$.pass(thrown);
    }
  }

  /**
   * Cell 238; adds the closing text of that line.
   */
  private static StringBuilder site$237(Object left, Object right) {
    Linkage$ linked = Linkage$.cells.get(238);
    if (linked == null) {
      try {
        linked = Linkage$.keep(238,
            Linkage$.site(handle$0(), MethodHandles.lookup(), "", type$8(), ""),
            null);
      } catch (LinkageError error) {
        linked = Linkage$.keep(238, null, error);
      }
    }
    try {
      return (StringBuilder) ((CallSite) linked.get()).getTarget().invokeExact(left, right);
    } catch (Throwable thrown) {
      throw Linkage$.pass(thrown);
    }
  }

  /**
   * Cell 239; first step of that line, receiving the request id.
   */
  private static StringBuilder site$238(Object left, Object right) {
    Linkage$ linked = Linkage$.cells.get(239);
    if (linked == null) {
      try {
        linked = Linkage$.keep(239,
            Linkage$.site(handle$0(), MethodHandles.lookup(), "", type$8(), ""),
            null);
      } catch (LinkageError error) {
        linked = Linkage$.keep(239, null, error);
      }
    }
    try {
      return (StringBuilder) ((CallSite) linked.get()).getTarget().invokeExact(left, right);
    } catch (Throwable thrown) {
      throw Linkage$.pass(thrown);
    }
  }

  /**
   * Cell 240; turns the journal line for I/O and other runtime errors into a String.
   */
  private static String site$239(Object value) {
    Linkage$ linked = Linkage$.cells.get(240);
    if (linked == null) {
      try {
        linked = Linkage$.keep(240,
            Linkage$.site(handle$0(), MethodHandles.lookup(), "", type$7(), ""),
            null);
      } catch (LinkageError error) {
        linked = Linkage$.keep(240, null, error);
      }
    }
    try {
      return (String) ((CallSite) linked.get()).getTarget().invokeExact(value);
    } catch (Throwable thrown) {
      throw Linkage$.pass(thrown);
    }
  }

  /**
   * Cell 241; adds the closing text of that line.
   */
  private static StringBuilder site$240(Object left, Object right) {
    Linkage$ linked = Linkage$.cells.get(241);
    if (linked == null) {
      try {
        linked = Linkage$.keep(241,
            Linkage$.site(handle$0(), MethodHandles.lookup(), "", type$8(), ""),
            null);
      } catch (LinkageError error) {
        linked = Linkage$.keep(241, null, error);
      }
    }
    try {
      return (StringBuilder) ((CallSite) linked.get()).getTarget().invokeExact(left, right);
    } catch (Throwable thrown) {
      throw Linkage$.pass(thrown);
    }
  }

  /**
   * Cell 242; first step of that line, receiving the request id.
   */
  private static StringBuilder site$241(Object left, Object right) {
    Linkage$ linked = Linkage$.cells.get(242);
    if (linked == null) {
      try {
        linked = Linkage$.keep(242,
            Linkage$.site(handle$0(), MethodHandles.lookup(), "", type$8(), ""),
            null);
      } catch (LinkageError error) {
        linked = Linkage$.keep(242, null, error);
      }
    }
    try {
      return (StringBuilder) ((CallSite) linked.get()).getTarget().invokeExact(left, right);
    } catch (Throwable thrown) {
      throw Linkage$.pass(thrown);
    }
  }

  /**
   * Cell 243; text of the I/O or runtime exception for the error answer.
   */
  private static String site$242(Object value) {
    Linkage$ linked = Linkage$.cells.get(243);
    if (linked == null) {
      try {
        linked = Linkage$.keep(243,
            Linkage$.site(handle$0(), MethodHandles.lookup(), "", type$7(), ""),
            null);
      } catch (LinkageError error) {
        linked = Linkage$.keep(243, null, error);
      }
    }
    try {
      return (String) ((CallSite) linked.get()).getTarget().invokeExact(value);
    } catch (Throwable thrown) {
      throw Linkage$.pass(thrown);
    }
  }

  /**
   * Cell 244; receives the writer and the error text and writes the answer.
   */
  private static void site$243(Object target, Object value) {
    Linkage$ linked = Linkage$.cells.get(244);
    if (linked == null) {
      try {
        linked = Linkage$.keep(244,
            Linkage$.site(handle$0(), MethodHandles.lookup(), "", type$13(), ""),
            null);
      } catch (LinkageError error) {
        linked = Linkage$.keep(244, null, error);
      }
    }
    try {
      ((CallSite) linked.get()).getTarget().invokeExact(target, value);
    } catch (Throwable thrown) {
      throw Linkage$.pass(thrown);
    }
  }

  /**
   * Cell 245; writer check after the error text was written; its result picks the journal line.
   */
  private static boolean site$244(Object value) {
    Linkage$ linked = Linkage$.cells.get(245);
    if (linked == null) {
      try {
        linked = Linkage$.keep(245,
            Linkage$.site(handle$0(), MethodHandles.lookup(), "", type$19(), ""),
            null);
      } catch (LinkageError error) {
        linked = Linkage$.keep(245, null, error);
      }
    }
    try {
      return (boolean) ((CallSite) linked.get()).getTarget().invokeExact(value);
    } catch (Throwable thrown) {
      throw Linkage$.pass(thrown);
    }
  }

    // Each helper links its call site on first use and caches it, or the linkage error, in its own cell.
    private static String site$245(Object value) {
        // Cell 246; turns the timed-mode warning line after the error answer into a String.
        Linkage$ linked = Linkage$.cells.get(246);
        if (linked == null) {
            try {
                linked = Linkage$.keep(246, Linkage$.site(handle$0(), MethodHandles.lookup(), "", type$7(), ""), null);
            } catch (LinkageError error) {
                linked = Linkage$.keep(246, null, error);
            }
        }
        try {
            return (String) ((CallSite) linked.get()).getTarget().invokeExact(value);
        } catch (Throwable thrown) {
            throw Linkage$.pass(thrown);
        }
    }

    /**
     * Cell 247; adds the closing text after the error text.
     */
    private static StringBuilder site$246(Object target, Object part) {
        Linkage$ linked = Linkage$.cells.get(247);
        if (linked == null) {
            try {
                linked = Linkage$.keep(247, Linkage$.site(handle$0(), MethodHandles.lookup(), "uWkYpoat", type$8(), ""), null);
            } catch (LinkageError error) {
                linked = Linkage$.keep(247, null, error);
            }
        }
        try {
            return (StringBuilder) ((CallSite) linked.get()).getTarget().invokeExact(target, part);
        } catch (Throwable thrown) {
            throw Linkage$.pass(thrown);
        }
    }

    /**
     * Cell 248; adds the error text.
     */
    private static StringBuilder site$247(Object target, Object part) {
        Linkage$ linked = Linkage$.cells.get(248);
        if (linked == null) {
            try {
                linked = Linkage$.keep(248, Linkage$.site(handle$0(), MethodHandles.lookup(), "uWkYpoat", type$8(), ""), null);
            } catch (LinkageError error) {
                linked = Linkage$.keep(248, null, error);
            }
        }
        try {
            return (StringBuilder) ((CallSite) linked.get()).getTarget().invokeExact(target, part);
        } catch (Throwable thrown) {
            throw Linkage$.pass(thrown);
        }
    }

    /**
     * Cell 249; adds the text between the request id and the error text.
     */
    private static StringBuilder site$248(Object target, Object part) {
        Linkage$ linked = Linkage$.cells.get(249);
        if (linked == null) {
            try {
                linked = Linkage$.keep(249, Linkage$.site(handle$0(), MethodHandles.lookup(), "uWkYpoat", type$8(), ""), null);
            } catch (LinkageError error) {
                linked = Linkage$.keep(249, null, error);
            }
        }
        try {
            return (StringBuilder) ((CallSite) linked.get()).getTarget().invokeExact(target, part);
        } catch (Throwable thrown) {
            throw Linkage$.pass(thrown);
        }
    }

    /**
     * Cell 250; first step of the timed-mode warning line, receiving the request id.
     */
    private static StringBuilder site$249(Object target, Object part) {
        Linkage$ linked = Linkage$.cells.get(250);
        if (linked == null) {
            try {
                linked = Linkage$.keep(250, Linkage$.site(handle$0(), MethodHandles.lookup(), "uWkYpoat", type$8(), ""), null);
            } catch (LinkageError error) {
                linked = Linkage$.keep(250, null, error);
            }
        }
        try {
            return (StringBuilder) ((CallSite) linked.get()).getTarget().invokeExact(target, part);
        } catch (Throwable thrown) {
            throw Linkage$.pass(thrown);
        }
    }

    /**
     * Cell 251; turns the untimed-mode warning line into a String.
     */
    private static String site$250(Object value) {
        Linkage$ linked = Linkage$.cells.get(251);
        if (linked == null) {
            try {
                linked = Linkage$.keep(251, Linkage$.site(handle$0(), MethodHandles.lookup(), "", type$7(), ""), null);
            } catch (LinkageError error) {
                linked = Linkage$.keep(251, null, error);
            }
        }
        try {
            return (String) ((CallSite) linked.get()).getTarget().invokeExact(value);
        } catch (Throwable thrown) {
            throw Linkage$.pass(thrown);
        }
    }

    /**
     * Cell 252; adds the closing text after the error text.
     */
    private static StringBuilder site$251(Object target, Object part) {
        Linkage$ linked = Linkage$.cells.get(252);
        if (linked == null) {
            try {
                linked = Linkage$.keep(252, Linkage$.site(handle$0(), MethodHandles.lookup(), "uWkYpoat", type$8(), ""), null);
            } catch (LinkageError error) {
                linked = Linkage$.keep(252, null, error);
            }
        }
        try {
            return (StringBuilder) ((CallSite) linked.get()).getTarget().invokeExact(target, part);
        } catch (Throwable thrown) {
            throw Linkage$.pass(thrown);
        }
    }

    /**
     * Cell 253; adds the error text.
     */
    private static StringBuilder site$252(Object target, Object part) {
        Linkage$ linked = Linkage$.cells.get(253);
        if (linked == null) {
            try {
                linked = Linkage$.keep(253, Linkage$.site(handle$0(), MethodHandles.lookup(), "uWkYpoat", type$8(), ""), null);
            } catch (LinkageError error) {
                linked = Linkage$.keep(253, null, error);
            }
        }
        try {
            return (StringBuilder) ((CallSite) linked.get()).getTarget().invokeExact(target, part);
        } catch (Throwable thrown) {
            throw Linkage$.pass(thrown);
        }
    }

    /**
     * Cell 254; adds the text between the request id and the error text.
     */
    private static StringBuilder site$253(Object target, Object part) {
        Linkage$ linked = Linkage$.cells.get(254);
        if (linked == null) {
            try {
                linked = Linkage$.keep(254, Linkage$.site(handle$0(), MethodHandles.lookup(), "uWkYpoat", type$8(), ""), null);
            } catch (LinkageError error) {
                linked = Linkage$.keep(254, null, error);
            }
        }
        try {
            return (StringBuilder) ((CallSite) linked.get()).getTarget().invokeExact(target, part);
        } catch (Throwable thrown) {
            throw Linkage$.pass(thrown);
        }
    }

    /**
     * Cell 255; first step of the untimed-mode warning line, receiving the request id.
     */
    private static StringBuilder site$254(Object target, Object part) {
        Linkage$ linked = Linkage$.cells.get(255);
        if (linked == null) {
            try {
                linked = Linkage$.keep(255, Linkage$.site(handle$0(), MethodHandles.lookup(), "uWkYpoat", type$8(), ""), null);
            } catch (LinkageError error) {
                linked = Linkage$.keep(255, null, error);
            }
        }
        try {
            return (StringBuilder) ((CallSite) linked.get()).getTarget().invokeExact(target, part);
        } catch (Throwable thrown) {
            throw Linkage$.pass(thrown);
        }
    }

    /**
     * Cell 256; turns the normal error journal line into a String.
     */
    private static String site$255(Object value) {
        Linkage$ linked = Linkage$.cells.get(256);
        if (linked == null) {
            try {
                linked = Linkage$.keep(256, Linkage$.site(handle$0(), MethodHandles.lookup(), "", type$7(), ""), null);
            } catch (LinkageError error) {
                linked = Linkage$.keep(256, null, error);
            }
        }
        try {
            return (String) ((CallSite) linked.get()).getTarget().invokeExact(value);
        } catch (Throwable thrown) {
            throw Linkage$.pass(thrown);
        }
    }

    /**
     * Cell 257; adds the closing text after the error text.
     */
    private static StringBuilder site$256(Object target, Object part) {
        Linkage$ linked = Linkage$.cells.get(257);
        if (linked == null) {
            try {
                linked = Linkage$.keep(257, Linkage$.site(handle$0(), MethodHandles.lookup(), "uWkYpoat", type$8(), ""), null);
            } catch (LinkageError error) {
                linked = Linkage$.keep(257, null, error);
            }
        }
        try {
            return (StringBuilder) ((CallSite) linked.get()).getTarget().invokeExact(target, part);
        } catch (Throwable thrown) {
            throw Linkage$.pass(thrown);
        }
    }

    /**
     * Cell 258; adds the error text.
     */
    private static StringBuilder site$257(Object target, Object part) {
        Linkage$ linked = Linkage$.cells.get(258);
        if (linked == null) {
            try {
                linked = Linkage$.keep(258, Linkage$.site(handle$0(), MethodHandles.lookup(), "uWkYpoat", type$8(), ""), null);
            } catch (LinkageError error) {
                linked = Linkage$.keep(258, null, error);
            }
        }
        try {
            return (StringBuilder) ((CallSite) linked.get()).getTarget().invokeExact(target, part);
        } catch (Throwable thrown) {
            throw Linkage$.pass(thrown);
        }
    }

    /**
     * Cell 259; adds the text between the request id and the error text.
     */
    private static StringBuilder site$258(Object target, Object part) {
        Linkage$ linked = Linkage$.cells.get(259);
        if (linked == null) {
            try {
                linked = Linkage$.keep(259, Linkage$.site(handle$0(), MethodHandles.lookup(), "uWkYpoat", type$8(), ""), null);
            } catch (LinkageError error) {
                linked = Linkage$.keep(259, null, error);
            }
        }
        try {
            return (StringBuilder) ((CallSite) linked.get()).getTarget().invokeExact(target, part);
        } catch (Throwable thrown) {
            throw Linkage$.pass(thrown);
        }
    }

    /**
     * Cell 260; first step of the normal error line, receiving the request id.
     */
    private static StringBuilder site$259(Object target, Object part) {
        Linkage$ linked = Linkage$.cells.get(260);
        if (linked == null) {
            try {
                linked = Linkage$.keep(260, Linkage$.site(handle$0(), MethodHandles.lookup(), "uWkYpoat", type$8(), ""), null);
            } catch (LinkageError error) {
                linked = Linkage$.keep(260, null, error);
            }
        }
        try {
            return (StringBuilder) ((CallSite) linked.get()).getTarget().invokeExact(target, part);
        } catch (Throwable thrown) {
            throw Linkage$.pass(thrown);
        }
    }
  // Each stub links its call site on first use and keeps the result, or the linkage error, in its cell.
  private static void site$260(final Object argument) {
    // Cell 261; acts on the input stream in a(String) after a failed read, before site$261
    // attaches any close error.
    Linkage$ linked = Linkage$.cells.get(261);
    if (linked == null) {
      try {
        linked =
            Linkage$.keep(
                261, Linkage$.site(handle$0(), MethodHandles.lookup(), "", type$21(), ""), null);
      } catch (LinkageError error) {
        linked = Linkage$.keep(261, null, error);
      }
    }
    try {
      ((CallSite) linked.get()).getTarget().invokeExact(argument);
    } catch (Throwable throwable) {
      throw Linkage$.pass(throwable);
    }
  }

  /**
   * Cell 262; receives the read error and the close error, in that order, when closing after a
   * failed read also fails.
   */
  private static void site$261(final Object first, final Object second) {
    Linkage$ linked = Linkage$.cells.get(262);
    if (linked == null) {
      try {
        linked =
            Linkage$.keep(
                262, Linkage$.site(handle$0(), MethodHandles.lookup(), "", type$13(), ""), null);
      } catch (LinkageError error) {
        linked = Linkage$.keep(262, null, error);
      }
    }
    try {
      ((CallSite) linked.get()).getTarget().invokeExact(first, second);
    } catch (Throwable throwable) {
      throw Linkage$.pass(throwable);
    }
  }

  /**
   * Cell 263; acts on the input stream in the branch for a failure not recorded as the read error.
   */
  private static void site$262(final Object argument) {
    Linkage$ linked = Linkage$.cells.get(263);
    if (linked == null) {
      try {
        linked =
            Linkage$.keep(
                263, Linkage$.site(handle$0(), MethodHandles.lookup(), "", type$21(), ""), null);
      } catch (LinkageError error) {
        linked = Linkage$.keep(263, null, error);
      }
    }
    try {
      ((CallSite) linked.get()).getTarget().invokeExact(argument);
    } catch (Throwable throwable) {
      throw Linkage$.pass(throwable);
    }
  }

  /**
   * Cell 264; acts on the input stream after a successful read.
   */
  private static void site$263(final Object argument) {
    Linkage$ linked = Linkage$.cells.get(264);
    if (linked == null) {
      try {
        linked =
            Linkage$.keep(
                264, Linkage$.site(handle$0(), MethodHandles.lookup(), "", type$21(), ""), null);
      } catch (LinkageError error) {
        linked = Linkage$.keep(264, null, error);
      }
    }
    try {
      ((CallSite) linked.get()).getTarget().invokeExact(argument);
    } catch (Throwable throwable) {
      throw Linkage$.pass(throwable);
    }
  }

  /**
   * Cell 265; first guard in b, on the name; true ends the delete early.
   */
  private static boolean site$264(final Object argument) {
    Linkage$ linked = Linkage$.cells.get(265);
    if (linked == null) {
      try {
        linked =
            Linkage$.keep(
                265, Linkage$.site(handle$0(), MethodHandles.lookup(), "", type$19(), ""), null);
      } catch (LinkageError error) {
        linked = Linkage$.keep(265, null, error);
      }
    }
    try {
      return (boolean) ((CallSite) linked.get()).getTarget().invokeExact(argument);
    } catch (Throwable throwable) {
      throw Linkage$.pass(throwable);
    }
  }

  /**
   * Cell 266; second guard in b, on the File; false ends the delete early.
   */
  private static boolean site$265(final Object argument) {
    Linkage$ linked = Linkage$.cells.get(266);
    if (linked == null) {
      try {
        linked =
            Linkage$.keep(
                266, Linkage$.site(handle$0(), MethodHandles.lookup(), "", type$19(), ""), null);
      } catch (LinkageError error) {
        linked = Linkage$.keep(266, null, error);
      }
    }
    try {
      return (boolean) ((CallSite) linked.get()).getTarget().invokeExact(argument);
    } catch (Throwable throwable) {
      throw Linkage$.pass(throwable);
    }
  }

  /**
   * Cell 267; third guard in b, on the File; true ends the delete early.
   */
  private static boolean site$266(final Object argument) {
    Linkage$ linked = Linkage$.cells.get(267);
    if (linked == null) {
      try {
        linked =
            Linkage$.keep(
                267, Linkage$.site(handle$0(), MethodHandles.lookup(), "", type$19(), ""), null);
      } catch (LinkageError error) {
        linked = Linkage$.keep(267, null, error);
      }
    }
    try {
      return (boolean) ((CallSite) linked.get()).getTarget().invokeExact(argument);
    } catch (Throwable throwable) {
      throw Linkage$.pass(throwable);
    }
  }

  /**
   * Cell 268; text of the file for the delete debug line.
   */
  private static String site$267(final Object argument) {
    Linkage$ linked = Linkage$.cells.get(268);
    if (linked == null) {
      try {
        linked =
            Linkage$.keep(
                268, Linkage$.site(handle$0(), MethodHandles.lookup(), "", type$7(), ""), null);
      } catch (LinkageError error) {
        linked = Linkage$.keep(268, null, error);
      }
    }
    try {
      return (String) ((CallSite) linked.get()).getTarget().invokeExact(argument);
    } catch (Throwable throwable) {
      throw Linkage$.pass(throwable);
    }
  }

  /**
   * Cell 269; acts on the Path from site$269, the step whose exceptions b logs.
   */
  private static void site$268(final Object argument) {
    Linkage$ linked = Linkage$.cells.get(269);
    if (linked == null) {
      try {
        linked =
            Linkage$.keep(
                269, Linkage$.site(handle$0(), MethodHandles.lookup(), "", type$21(), ""), null);
      } catch (LinkageError error) {
        linked = Linkage$.keep(269, null, error);
      }
    }
    try {
      ((CallSite) linked.get()).getTarget().invokeExact(argument);
    } catch (Throwable throwable) {
      throw Linkage$.pass(throwable);
    }
  }

  /**
   * Cell 270; turns the File into the Path passed to site$268.
   */
  private static Path site$269(final Object argument) {
    Linkage$ linked = Linkage$.cells.get(270);
    if (linked == null) {
      try {
        linked =
            Linkage$.keep(
                270, Linkage$.site(handle$0(), MethodHandles.lookup(), "", type$24(), ""), null);
      } catch (LinkageError error) {
        linked = Linkage$.keep(270, null, error);
      }
    }
    try {
      return (Path) ((CallSite) linked.get()).getTarget().invokeExact(argument);
    } catch (Throwable throwable) {
      throw Linkage$.pass(throwable);
    }
  }

  // (Object) -> Path
  private static MethodType type$24() {
    // Type (Object) to Path, used only by site$269.
    final Class<?>[] parameters = {Object.class};
    return MethodType.methodType(Path.class, parameters);
  }

  /**
   * Cell 271; text of the file for the warning when the delete fails.
   */
  private static String site$270(final Object argument) {
    Linkage$ linked = Linkage$.cells.get(271);
    if (linked == null) {
      try {
        linked =
            Linkage$.keep(
                271, Linkage$.site(handle$0(), MethodHandles.lookup(), "", type$7(), ""), null);
      } catch (LinkageError error) {
        linked = Linkage$.keep(271, null, error);
      }
    }
    try {
      return (String) ((CallSite) linked.get()).getTarget().invokeExact(argument);
    } catch (Throwable throwable) {
      throw Linkage$.pass(throwable);
    }
  }

  /**
   * Cell 272; acts on the output stream in a(String, InputStream) after a failed copy.
   */
  private static void site$271(final Object argument) {
    Linkage$ linked = Linkage$.cells.get(272);
    if (linked == null) {
      try {
        linked =
            Linkage$.keep(
                272, Linkage$.site(handle$0(), MethodHandles.lookup(), "", type$21(), ""), null);
      } catch (LinkageError error) {
        linked = Linkage$.keep(272, null, error);
      }
    }
    try {
      ((CallSite) linked.get()).getTarget().invokeExact(argument);
    } catch (Throwable throwable) {
      throw Linkage$.pass(throwable);
    }
  }

  /**
   * Cell 273; receives the copy error and the close error when closing after a failed copy also
   * fails.
   */
  private static void site$272(final Object first, final Object second) {
    Linkage$ linked = Linkage$.cells.get(273);
    if (linked == null) {
      try {
        linked =
            Linkage$.keep(
                273, Linkage$.site(handle$0(), MethodHandles.lookup(), "", type$13(), ""), null);
      } catch (LinkageError error) {
        linked = Linkage$.keep(273, null, error);
      }
    }
    try {
      ((CallSite) linked.get()).getTarget().invokeExact(first, second);
    } catch (Throwable throwable) {
      throw Linkage$.pass(throwable);
    }
  }

  /**
   * Cell 274; acts on the output stream in the branch for a failure not recorded as the copy
   * error.
   */
  private static void site$273(final Object argument) {
    Linkage$ linked = Linkage$.cells.get(274);
    if (linked == null) {
      try {
        linked =
            Linkage$.keep(
                274, Linkage$.site(handle$0(), MethodHandles.lookup(), "", type$21(), ""), null);
      } catch (LinkageError error) {
        linked = Linkage$.keep(274, null, error);
      }
    }
    try {
      ((CallSite) linked.get()).getTarget().invokeExact(argument);
    } catch (Throwable throwable) {
      throw Linkage$.pass(throwable);
    }
  }

  /**
   * Cell 275; acts on the output stream after a successful copy, before the File is returned.
   */
  private static void site$274(final Object argument) {
    Linkage$ linked = Linkage$.cells.get(275);
    if (linked == null) {
      try {
        linked =
            Linkage$.keep(
                275, Linkage$.site(handle$0(), MethodHandles.lookup(), "", type$21(), ""), null);
      } catch (LinkageError error) {
        linked = Linkage$.keep(275, null, error);
      }
    }
    try {
      ((CallSite) linked.get()).getTarget().invokeExact(argument);
    } catch (Throwable throwable) {
      throw Linkage$.pass(throwable);
    }
  }

  /**
   * Cell 276; SQLSTATE match in a(l) that allows its single retry.
   */
  private static boolean site$275(final Object first, final Object second) {
    Linkage$ linked = Linkage$.cells.get(276);
    if (linked == null) {
      try {
        linked =
            Linkage$.keep(
                276, Linkage$.site(handle$0(), MethodHandles.lookup(), "", type$3(), ""), null);
      } catch (LinkageError error) {
        linked = Linkage$.keep(276, null, error);
      }
    }
    try {
      return (boolean) ((CallSite) linked.get()).getTarget().invokeExact(first, second);
    } catch (Throwable throwable) {
      throw Linkage$.pass(throwable);
    }
  }

  /**
   * Cell 277; boxes the boolean from site$277 for a debug line before that retry.
   */
  private static Boolean site$276(final boolean argument) {
    Linkage$ linked = Linkage$.cells.get(277);
    if (linked == null) {
      try {
        linked =
            Linkage$.keep(
                277, Linkage$.site(handle$0(), MethodHandles.lookup(), "", type$4(), ""), null);
      } catch (LinkageError error) {
        linked = Linkage$.keep(277, null, error);
      }
    }
    try {
      return (Boolean) ((CallSite) linked.get()).getTarget().invokeExact(argument);
    } catch (Throwable throwable) {
      throw Linkage$.pass(throwable);
    }
  }

  /**
   * Cell 278; receives the Thread from site$278 and returns a boolean.
   */
  private static boolean site$277(final Object argument) {
    Linkage$ linked = Linkage$.cells.get(278);
    if (linked == null) {
      try {
        linked =
            Linkage$.keep(
                278, Linkage$.site(handle$0(), MethodHandles.lookup(), "", type$19(), ""), null);
      } catch (LinkageError error) {
        linked = Linkage$.keep(278, null, error);
      }
    }
    try {
      return (boolean) ((CallSite) linked.get()).getTarget().invokeExact(argument);
    } catch (Throwable throwable) {
      throw Linkage$.pass(throwable);
    }
  }

  /**
   * Cell 279; no-argument site returning a Thread for that debug line.
   */
  private static Thread site$278() {
    Linkage$ linked = Linkage$.cells.get(279);
    if (linked == null) {
      try {
        linked =
            Linkage$.keep(
                279, Linkage$.site(handle$0(), MethodHandles.lookup(), "", type$22(), ""), null);
      } catch (LinkageError error) {
        linked = Linkage$.keep(279, null, error);
      }
    }
    try {
      return (Thread) ((CallSite) linked.get()).getTarget().invokeExact();
    } catch (Throwable throwable) {
      throw Linkage$.pass(throwable);
    }
  }

  /**
   * Cell 280; no-argument boolean call made between the debug lines before the retry in a(l).
   */
  private static boolean site$279() {
    Linkage$ linked = Linkage$.cells.get(280);
    if (linked == null) {
      try {
        linked =
            Linkage$.keep(
                280, Linkage$.site(handle$0(), MethodHandles.lookup(), "", type$12(), ""), null);
      } catch (LinkageError error) {
        linked = Linkage$.keep(280, null, error);
      }
    }
    try {
      return (boolean) ((CallSite) linked.get()).getTarget().invokeExact();
    } catch (Throwable throwable) {
      throw Linkage$.pass(throwable);
    }
  }

  /**
   * Cell 281; boxes the boolean from site$281 for the second debug line.
   */
  private static Boolean site$280(final boolean argument) {
    Linkage$ linked = Linkage$.cells.get(281);
    if (linked == null) {
      try {
        linked =
            Linkage$.keep(
                281, Linkage$.site(handle$0(), MethodHandles.lookup(), "", type$4(), ""), null);
      } catch (LinkageError error) {
        linked = Linkage$.keep(281, null, error);
      }
    }
    try {
      return (Boolean) ((CallSite) linked.get()).getTarget().invokeExact(argument);
    } catch (Throwable throwable) {
      throw Linkage$.pass(throwable);
    }
  }

    // Each site links its call site on first use and caches the result, or the
    // linkage error, in its own slot of Linkage$.cells.
    private static boolean site$281(Object argument) {
        // Cell 282; receives the Thread from site$282 and returns a boolean.
        Linkage$ linked = Linkage$.cells.get(282);
        if (linked == null) {
            try {
                linked = Linkage$.keep(282,
                        Linkage$.site(handle$0(), MethodHandles.lookup(), "", type$19(),
                        ""),
                        null);
            } catch (LinkageError error) {
                linked = Linkage$.keep(282, null, error);
            }
        }
        try {
            return (boolean) ((CallSite) linked.get()).getTarget().invokeExact(argument);
        } catch (Throwable thrown) {
            throw Linkage$.pass(thrown);
        }
    }

    /**
     * Cell 283; no-argument site returning a Thread for the second debug line.
     */
    private static Thread site$282() {
        Linkage$ linked = Linkage$.cells.get(283);
        if (linked == null) {
            try {
                linked = Linkage$.keep(283,
                        Linkage$.site(handle$0(), MethodHandles.lookup(), "", type$22(),
                        ""),
                        null);
            } catch (LinkageError error) {
                linked = Linkage$.keep(283, null, error);
            }
        }
        try {
            return (Thread) ((CallSite) linked.get()).getTarget().invokeExact();
        } catch (Throwable thrown) {
            throw Linkage$.pass(thrown);
        }
    }

    /**
     * Cell 284; SQLSTATE match in a(l, IssuedReceipt) that allows its single retry.
     */
    private static boolean site$283(Object first, Object second) {
        Linkage$ linked = Linkage$.cells.get(284);
        if (linked == null) {
            try {
                linked = Linkage$.keep(284,
                        Linkage$.site(handle$0(), MethodHandles.lookup(), "", type$3(),
                        ""),
                        null);
            } catch (LinkageError error) {
                linked = Linkage$.keep(284, null, error);
            }
        }
        try {
            return (boolean) ((CallSite) linked.get()).getTarget().invokeExact(first, second);
        } catch (Throwable thrown) {
            throw Linkage$.pass(thrown);
        }
    }

    /**
     * Cell 285; boxes the boolean from site$285 for a debug line before that retry.
     */
    private static Boolean site$284(boolean value) {
        Linkage$ linked = Linkage$.cells.get(285);
        if (linked == null) {
            try {
                linked = Linkage$.keep(285,
                        Linkage$.site(handle$0(), MethodHandles.lookup(), "", type$4(),
                        ""),
                        null);
            } catch (LinkageError error) {
                linked = Linkage$.keep(285, null, error);
            }
        }
        try {
            return (Boolean) ((CallSite) linked.get()).getTarget().invokeExact(value);
        } catch (Throwable thrown) {
            throw Linkage$.pass(thrown);
        }
    }

    /**
     * Cell 286; receives the Thread from site$286 and returns a boolean.
     */
    private static boolean site$285(Object argument) {
        Linkage$ linked = Linkage$.cells.get(286);
        if (linked == null) {
            try {
                linked = Linkage$.keep(286,
                        Linkage$.site(handle$0(), MethodHandles.lookup(), "", type$19(),
                        ""),
                        null);
            } catch (LinkageError error) {
                linked = Linkage$.keep(286, null, error);
            }
        }
        try {
            return (boolean) ((CallSite) linked.get()).getTarget().invokeExact(argument);
        } catch (Throwable thrown) {
            throw Linkage$.pass(thrown);
        }
    }

    /**
     * Cell 287; no-argument site returning a Thread for that debug line.
     */
    private static Thread site$286() {
        Linkage$ linked = Linkage$.cells.get(287);
        if (linked == null) {
            try {
                linked = Linkage$.keep(287,
                        Linkage$.site(handle$0(), MethodHandles.lookup(), "", type$22(),
                        ""),
                        null);
            } catch (LinkageError error) {
                linked = Linkage$.keep(287, null, error);
            }
        }
        try {
            return (Thread) ((CallSite) linked.get()).getTarget().invokeExact();
        } catch (Throwable thrown) {
            throw Linkage$.pass(thrown);
        }
    }

    /**
     * Cell 288; no-argument boolean call made between the debug lines before that retry.
     */
    private static boolean site$287() {
        Linkage$ linked = Linkage$.cells.get(288);
        if (linked == null) {
            try {
                linked = Linkage$.keep(288,
                        Linkage$.site(handle$0(), MethodHandles.lookup(), "", type$12(),
                        ""),
                        null);
            } catch (LinkageError error) {
                linked = Linkage$.keep(288, null, error);
            }
        }
        try {
            return (boolean) ((CallSite) linked.get()).getTarget().invokeExact();
        } catch (Throwable thrown) {
            throw Linkage$.pass(thrown);
        }
    }

    /**
     * Cell 289; boxes the boolean from site$289 for the second debug line.
     */
    private static Boolean site$288(boolean value) {
        Linkage$ linked = Linkage$.cells.get(289);
        if (linked == null) {
            try {
                linked = Linkage$.keep(289,
                        Linkage$.site(handle$0(), MethodHandles.lookup(), "", type$4(),
                        ""),
                        null);
            } catch (LinkageError error) {
                linked = Linkage$.keep(289, null, error);
            }
        }
        try {
            return (Boolean) ((CallSite) linked.get()).getTarget().invokeExact(value);
        } catch (Throwable thrown) {
            throw Linkage$.pass(thrown);
        }
    }

    /**
     * Cell 290; receives the Thread from site$290 and returns a boolean.
     */
    private static boolean site$289(Object argument) {
        Linkage$ linked = Linkage$.cells.get(290);
        if (linked == null) {
            try {
                linked = Linkage$.keep(290,
                        Linkage$.site(handle$0(), MethodHandles.lookup(), "", type$19(),
                        ""),
                        null);
            } catch (LinkageError error) {
                linked = Linkage$.keep(290, null, error);
            }
        }
        try {
            return (boolean) ((CallSite) linked.get()).getTarget().invokeExact(argument);
        } catch (Throwable thrown) {
            throw Linkage$.pass(thrown);
        }
    }

    /**
     * Cell 291; no-argument site returning a Thread for the second debug line.
     */
    private static Thread site$290() {
        Linkage$ linked = Linkage$.cells.get(291);
        if (linked == null) {
            try {
                linked = Linkage$.keep(291,
                        Linkage$.site(handle$0(), MethodHandles.lookup(), "", type$22(),
                        ""),
                        null);
            } catch (LinkageError error) {
                linked = Linkage$.keep(291, null, error);
            }
        }
        try {
            return (Thread) ((CallSite) linked.get()).getTarget().invokeExact();
        } catch (Throwable thrown) {
            throw Linkage$.pass(thrown);
        }
    }

    /**
     * Cell 292; turns the destroy message into a String.
     */
    private static String site$291(Object argument) {
        Linkage$ linked = Linkage$.cells.get(292);
        if (linked == null) {
            try {
                linked = Linkage$.keep(292,
                        Linkage$.site(handle$0(), MethodHandles.lookup(), "", type$7(),
                        ""),
                        null);
            } catch (LinkageError error) {
                linked = Linkage$.keep(292, null, error);
            }
        }
        try {
            return (String) ((CallSite) linked.get()).getTarget().invokeExact(argument);
        } catch (Throwable thrown) {
            throw Linkage$.pass(thrown);
        }
    }

    /**
     * Cell 293; adds the servlet name to the destroy message.
     */
    private static StringBuilder site$292(Object first, Object second) {
        Linkage$ linked = Linkage$.cells.get(293);
        if (linked == null) {
            try {
                linked = Linkage$.keep(293,
                        Linkage$.site(handle$0(), MethodHandles.lookup(), "", type$8(),
                        ""),
                        null);
            } catch (LinkageError error) {
                linked = Linkage$.keep(293, null, error);
            }
        }
        try {
            return (StringBuilder) ((CallSite) linked.get()).getTarget().invokeExact(first, second);
        } catch (Throwable thrown) {
            throw Linkage$.pass(thrown);
        }
    }

    /**
     * Cell 294; turns the session date's long into the text doGet sends.
     */
    private static String site$293(long value) {
        Linkage$ linked = Linkage$.cells.get(294);
        if (linked == null) {
            try {
                linked = Linkage$.keep(294,
                        Linkage$.site(handle$0(), MethodHandles.lookup(), "", type$5(),
                        ""),
                        null);
            } catch (LinkageError error) {
                linked = Linkage$.keep(294, null, error);
            }
        }
        try {
            return (String) ((CallSite) linked.get()).getTarget().invokeExact(value);
        } catch (Throwable thrown) {
            throw Linkage$.pass(thrown);
        }
    }

    /**
     * Cell 295; turns the session opening date into a long.
     */
    private static long site$294(Object argument) {
        Linkage$ linked = Linkage$.cells.get(295);
        if (linked == null) {
            try {
                linked = Linkage$.keep(295,
                        Linkage$.site(handle$0(), MethodHandles.lookup(), "", type$6(),
                        ""),
                        null);
            } catch (LinkageError error) {
                linked = Linkage$.keep(295, null, error);
            }
        }
        try {
            return (long) ((CallSite) linked.get()).getTarget().invokeExact(argument);
        } catch (Throwable thrown) {
            throw Linkage$.pass(thrown);
        }
    }

    /**
     * Cell 296; receives the writer and the doGet message.
     */
    private static void site$295(Object first, Object second) {
        Linkage$ linked = Linkage$.cells.get(296);
        if (linked == null) {
            try {
                linked = Linkage$.keep(296,
                        Linkage$.site(handle$0(), MethodHandles.lookup(), "", type$13(),
                        ""),
                        null);
            } catch (LinkageError error) {
                linked = Linkage$.keep(296, null, error);
            }
        }
        try {
            ((CallSite) linked.get()).getTarget().invokeExact(first, second);
        } catch (Throwable thrown) {
            throw Linkage$.pass(thrown);
        }
    }

    /**
     * Cell 297; final call on the writer in doGet.
     */
    private static void site$296(Object argument) {
        Linkage$ linked = Linkage$.cells.get(297);
        if (linked == null) {
            try {
                linked = Linkage$.keep(297,
                        Linkage$.site(handle$0(), MethodHandles.lookup(), "", type$21(),
                        ""),
                        null);
            } catch (LinkageError error) {
                linked = Linkage$.keep(297, null, error);
            }
        }
        try {
            ((CallSite) linked.get()).getTarget().invokeExact(argument);
        } catch (Throwable thrown) {
            throw Linkage$.pass(thrown);
        }
    }

    /**
     * Cell 298; boxes the first timeout for the debug line of the check request.
     */
    private static Integer site$297(int value) {
        Linkage$ linked = Linkage$.cells.get(298);
        if (linked == null) {
            try {
                linked = Linkage$.keep(298,
                        Linkage$.site(handle$0(), MethodHandles.lookup(), "", type$2(),
                        ""),
                        null);
            } catch (LinkageError error) {
                linked = Linkage$.keep(298, null, error);
            }
        }
        try {
            return (Integer) ((CallSite) linked.get()).getTarget().invokeExact(value);
        } catch (Throwable thrown) {
            throw Linkage$.pass(thrown);
        }
    }

    /**
     * Cell 299; boxes the second timeout for the same line.
     */
    private static Integer site$298(int value) {
        Linkage$ linked = Linkage$.cells.get(299);
        if (linked == null) {
            try {
                linked = Linkage$.keep(299,
                        Linkage$.site(handle$0(), MethodHandles.lookup(), "", type$2(),
                        ""),
                        null);
            } catch (LinkageError error) {
                linked = Linkage$.keep(299, null, error);
            }
        }
        try {
            return (Integer) ((CallSite) linked.get()).getTarget().invokeExact(value);
        } catch (Throwable thrown) {
            throw Linkage$.pass(thrown);
        }
    }

    /**
     * Cell 300; receives the DocumentBuilder and the input stream of the request XML and returns
     * the parsed Document.
     */
    private static Document site$299(Object first, Object second) {
        Linkage$ linked = Linkage$.cells.get(300);
        if (linked == null) {
            try {
                linked = Linkage$.keep(300,
                        Linkage$.site(handle$0(), MethodHandles.lookup(), "", type$25(),
                        ""),
                        null);
            } catch (LinkageError error) {
                linked = Linkage$.keep(300, null, error);
            }
        }
        try {
            return (Document) ((CallSite) linked.get()).getTarget().invokeExact(first, second);
        } catch (Throwable thrown) {
            throw Linkage$.pass(thrown);
        }
    }

    /**
     * Type (Object, Object) to Document for parsing the request and the reply.
     */
    private static MethodType type$25() {
        Class<?>[] parameters = {Object.class, Object.class};
        return MethodType.methodType(Document.class, parameters);
    }
    /**
     * Cell 301; receives the input text and UTF-8 and returns the object the caller casts to
     * byte[].
     */
    private static Object site$300(Object first, Object second) {
        Linkage$ linked = Linkage$.cells.get(301);
        if (linked == null) {
            try {
                linked = Linkage$.keep(301, Linkage$.site(handle$0(), MethodHandles.lookup(), "", type$26(), ""), null);
            } catch (LinkageError error) {
                linked = Linkage$.keep(301, null, error);
            }
        }
        try {
            return (Object)((CallSite)linked.get()).getTarget().invokeExact(first, second);
        } catch (Throwable thrown) {
            throw Linkage$.pass(thrown);
        }
    }

    /**
     * Type (Object, Object) to Object for the two text-to-bytes sites.
     */
    private static MethodType type$26() { return MethodType.methodType(Object.class, Object.class, Object.class); }

    /**
     * Cell 302; sets the first output property, receiving the transformer, a key and a value.
     */
    private static void site$301(Object first, Object second, Object third) {
        Linkage$ linked = Linkage$.cells.get(302);
        if (linked == null) {
            try {
                linked = Linkage$.keep(302, Linkage$.site(handle$0(), MethodHandles.lookup(), "", type$27(), ""), null);
            } catch (LinkageError error) {
                linked = Linkage$.keep(302, null, error);
            }
        }
        try {
            ((CallSite)linked.get()).getTarget().invokeExact(first, second, third);
        } catch (Throwable thrown) {
            throw Linkage$.pass(thrown);
        }
    }

    /**
     * Type (Object, Object, Object) to void for the property calls and the serialization.
     */
    private static MethodType type$27() { return MethodType.methodType(void.class, Object.class, Object.class, Object.class); }

    /**
     * Cell 303; receives the factory and returns a new Transformer.
     */
    private static Transformer site$302(Object source) {
        Linkage$ linked = Linkage$.cells.get(303);
        if (linked == null) {
            try {
                linked = Linkage$.keep(303, Linkage$.site(handle$0(), MethodHandles.lookup(), "", type$28(), ""), null);
            } catch (LinkageError error) {
                linked = Linkage$.keep(303, null, error);
            }
        }
        try {
            return (Transformer)((CallSite)linked.get()).getTarget().invokeExact(source);
        } catch (Throwable thrown) {
            throw Linkage$.pass(thrown);
        }
    }

    /**
     * Type (Object) to Transformer, used only by site$302.
     */
    private static MethodType type$28() { return MethodType.methodType(Transformer.class, Object.class); }

    /**
     * Cell 304; no-argument site returning the TransformerFactory.
     */
    private static TransformerFactory site$303() {
        Linkage$ linked = Linkage$.cells.get(304);
        if (linked == null) {
            try {
                linked = Linkage$.keep(304, Linkage$.site(handle$0(), MethodHandles.lookup(), "", type$29(), ""), null);
            } catch (LinkageError error) {
                linked = Linkage$.keep(304, null, error);
            }
        }
        try {
            return (TransformerFactory)((CallSite)linked.get()).getTarget().invokeExact();
        } catch (Throwable thrown) {
            throw Linkage$.pass(thrown);
        }
    }

    /**
     * Type () to TransformerFactory, used only by site$303.
     */
    private static MethodType type$29() { return MethodType.methodType(TransformerFactory.class); }

    /**
     * Cell 305; sets the second output property.
     */
    private static void site$304(Object first, Object second, Object third) {
        Linkage$ linked = Linkage$.cells.get(305);
        if (linked == null) {
            try {
                linked = Linkage$.keep(305, Linkage$.site(handle$0(), MethodHandles.lookup(), "", type$27(), ""), null);
            } catch (LinkageError error) {
                linked = Linkage$.keep(305, null, error);
            }
        }
        try {
            ((CallSite)linked.get()).getTarget().invokeExact(first, second, third);
        } catch (Throwable thrown) {
            throw Linkage$.pass(thrown);
        }
    }

    /**
     * Cell 306; sets the third output property.
     */
    private static void site$305(Object first, Object second, Object third) {
        Linkage$ linked = Linkage$.cells.get(306);
        if (linked == null) {
            try {
                linked = Linkage$.keep(306, Linkage$.site(handle$0(), MethodHandles.lookup(), "", type$27(), ""), null);
            } catch (LinkageError error) {
                linked = Linkage$.keep(306, null, error);
            }
        }
        try {
            ((CallSite)linked.get()).getTarget().invokeExact(first, second, third);
        } catch (Throwable thrown) {
            throw Linkage$.pass(thrown);
        }
    }

    /**
     * Cell 307; sets the fourth output property.
     */
    private static void site$306(Object first, Object second, Object third) {
        Linkage$ linked = Linkage$.cells.get(307);
        if (linked == null) {
            try {
                linked = Linkage$.keep(307, Linkage$.site(handle$0(), MethodHandles.lookup(), "", type$27(), ""), null);
            } catch (LinkageError error) {
                linked = Linkage$.keep(307, null, error);
            }
        }
        try {
            ((CallSite)linked.get()).getTarget().invokeExact(first, second, third);
        } catch (Throwable thrown) {
            throw Linkage$.pass(thrown);
        }
    }

    /**
     * Cell 308; sets the fifth output property.
     */
    private static void site$307(Object first, Object second, Object third) {
        Linkage$ linked = Linkage$.cells.get(308);
        if (linked == null) {
            try {
                linked = Linkage$.keep(308, Linkage$.site(handle$0(), MethodHandles.lookup(), "", type$27(), ""), null);
            } catch (LinkageError error) {
                linked = Linkage$.keep(308, null, error);
            }
        }
        try {
            ((CallSite)linked.get()).getTarget().invokeExact(first, second, third);
        } catch (Throwable thrown) {
            throw Linkage$.pass(thrown);
        }
    }

    /**
     * Cell 309; receives the transformer, the DOMSource and the StreamResult and writes the XML
     * text.
     */
    private static void site$308(Object first, Object second, Object third) {
        Linkage$ linked = Linkage$.cells.get(309);
        if (linked == null) {
            try {
                linked = Linkage$.keep(309, Linkage$.site(handle$0(), MethodHandles.lookup(), "", type$27(), ""), null);
            } catch (LinkageError error) {
                linked = Linkage$.keep(309, null, error);
            }
        }
        try {
            ((CallSite)linked.get()).getTarget().invokeExact(first, second, third);
        } catch (Throwable thrown) {
            throw Linkage$.pass(thrown);
        }
    }

    /**
     * Cell 310; builds the header map from one key and the token.
     */
    private static Map site$309(Object first, Object second) {
        Linkage$ linked = Linkage$.cells.get(310);
        if (linked == null) {
            try {
                linked = Linkage$.keep(310, Linkage$.site(handle$0(), MethodHandles.lookup(), "", type$30(), ""), null);
            } catch (LinkageError error) {
                linked = Linkage$.keep(310, null, error);
            }
        }
        try {
            return (Map)((CallSite)linked.get()).getTarget().invokeExact(first, second);
        } catch (Throwable thrown) {
            throw Linkage$.pass(thrown);
        }
    }

    /**
     * Type (Object, Object) to Map, used only by site$309.
     */
    private static MethodType type$30() { return MethodType.methodType(Map.class, Object.class, Object.class); }

    /**
     * Cell 311; parses the reply bytes into a Document.
     */
    private static Document site$310(Object first, Object second) {
        Linkage$ linked = Linkage$.cells.get(311);
        if (linked == null) {
            try {
                linked = Linkage$.keep(311, Linkage$.site(handle$0(), MethodHandles.lookup(), "", type$25(), ""), null);
            } catch (LinkageError error) {
                linked = Linkage$.keep(311, null, error);
            }
        }
        try {
            return (Document)((CallSite)linked.get()).getTarget().invokeExact(first, second);
        } catch (Throwable thrown) {
            throw Linkage$.pass(thrown);
        }
    }

    /**
     * Cell 312, the highest index in Linkage$.cells; turns the reply text into bytes with UTF-8.
     */
    private static Object site$311(Object first, Object second) {
        Linkage$ linked = Linkage$.cells.get(312);
        if (linked == null) {
            try {
                linked = Linkage$.keep(312, Linkage$.site(handle$0(), MethodHandles.lookup(), "", type$26(), ""), null);
            } catch (LinkageError error) {
                linked = Linkage$.keep(312, null, error);
            }
        }
        try {
            return (Object)((CallSite)linked.get()).getTarget().invokeExact(first, second);
        } catch (Throwable thrown) {
            throw Linkage$.pass(thrown);
        }
    }

    /**
     * Cell 52; turns the current date into the milliseconds subtracted in the age difference.
     */
    private static long site$51(Object value) {
        Linkage$ linkage = Linkage$.cells.get(52);
        if (linkage == null) {
            try {
                linkage = Linkage$.keep(52,
                        Linkage$.site(handle$0(), MethodHandles.lookup(), "", type$6(), ""),
                        null);
            } catch (LinkageError e) {
                linkage = Linkage$.keep(52, null, e);
            }
        }
        try {
            return (long) ((CallSite) linkage.get()).getTarget().invokeExact(value);
        } catch (Throwable e) {
            throw Linkage$.pass(e);
        }
    }

    /**
     * Cell 53; turns the age-rejection message into a String.
     */
    private static String site$52(Object value) {
        Linkage$ linkage = Linkage$.cells.get(53);
        if (linkage == null) {
            try {
                linkage = Linkage$.keep(53,
                        Linkage$.site(handle$0(), MethodHandles.lookup(), "", type$7(), ""),
                        null);
            } catch (LinkageError e) {
                linkage = Linkage$.keep(53, null, e);
            }
        }
        try {
            return (String) ((CallSite) linkage.get()).getTarget().invokeExact(value);
        } catch (Throwable e) {
            throw Linkage$.pass(e);
        }
    }

    /**
     * Cell 54; adds the closing text after the limit.
     */
    private static StringBuilder site$53(Object first, Object second) {
        Linkage$ linkage = Linkage$.cells.get(54);
        if (linkage == null) {
            try {
                linkage = Linkage$.keep(54,
                        Linkage$.site(handle$0(), MethodHandles.lookup(), "", type$8(), ""),
                        null);
            } catch (LinkageError e) {
                linkage = Linkage$.keep(54, null, e);
            }
        }
        try {
            return (StringBuilder) ((CallSite) linkage.get()).getTarget().invokeExact(first, second);
        } catch (Throwable e) {
            throw Linkage$.pass(e);
        }
    }

    /**
     * Cell 55; adds the limit in seconds, passed as a primitive int as type$16 requires.
     */
    private static StringBuilder site$54(Object first, int second) {
        Linkage$ linkage = Linkage$.cells.get(55);
        if (linkage == null) {
            try {
                linkage = Linkage$.keep(55,
                        Linkage$.site(handle$0(), MethodHandles.lookup(), "", type$16(), ""),
                        null);
            } catch (LinkageError e) {
                linkage = Linkage$.keep(55, null, e);
            }
        }
        try {
            return (StringBuilder) ((CallSite) linkage.get()).getTarget().invokeExact(first, second);
        } catch (Throwable e) {
            throw Linkage$.pass(e);
        }
    }

    /**
     * Type (Object, int) to StringBuilder, used only by site$54.
     */
    private static MethodType type$16() {
        Class<?>[] parameters = {Object.class, int.class};
        return MethodType.methodType(StringBuilder.class, parameters);
    }

    /**
     * Cell 56; adds the text between the current time and the limit.
     */
    private static StringBuilder site$55(Object first, Object second) {
        Linkage$ linkage = Linkage$.cells.get(56);
        if (linkage == null) {
            try {
                linkage = Linkage$.keep(56,
                        Linkage$.site(handle$0(), MethodHandles.lookup(), "", type$8(), ""),
                        null);
            } catch (LinkageError e) {
                linkage = Linkage$.keep(56, null, e);
            }
        }
        try {
            return (StringBuilder) ((CallSite) linkage.get()).getTarget().invokeExact(first, second);
        } catch (Throwable e) {
            throw Linkage$.pass(e);
        }
    }

    /**
     * Cell 57; adds the current time in seconds as a primitive long.
     */
    private static StringBuilder site$56(Object first, long second) {
        Linkage$ linkage = Linkage$.cells.get(57);
        if (linkage == null) {
            try {
                linkage = Linkage$.keep(57,
                        Linkage$.site(handle$0(), MethodHandles.lookup(), "", type$17(), ""),
                        null);
            } catch (LinkageError e) {
                linkage = Linkage$.keep(57, null, e);
            }
        }
        try {
            return (StringBuilder) ((CallSite) linkage.get()).getTarget().invokeExact(first, second);
        } catch (Throwable e) {
            throw Linkage$.pass(e);
        }
    }

    /**
     * Type (Object, long) to StringBuilder for the two seconds values of the age message.
     */
    private static MethodType type$17() {
        Class<?>[] parameters = {Object.class, long.class};
        return MethodType.methodType(StringBuilder.class, parameters);
    }

    /**
     * Cell 58; adds the text between the two times.
     */
    private static StringBuilder site$57(Object first, Object second) {
        Linkage$ linkage = Linkage$.cells.get(58);
        if (linkage == null) {
            try {
                linkage = Linkage$.keep(58,
                        Linkage$.site(handle$0(), MethodHandles.lookup(), "", type$8(), ""),
                        null);
            } catch (LinkageError e) {
                linkage = Linkage$.keep(58, null, e);
            }
        }
        try {
            return (StringBuilder) ((CallSite) linkage.get()).getTarget().invokeExact(first, second);
        } catch (Throwable e) {
            throw Linkage$.pass(e);
        }
    }

    /**
     * Cell 59; first step of the age message, receiving the permission date in seconds.
     */
    private static StringBuilder site$58(Object first, long second) {
        Linkage$ linkage = Linkage$.cells.get(59);
        if (linkage == null) {
            try {
                linkage = Linkage$.keep(59,
                        Linkage$.site(handle$0(), MethodHandles.lookup(), "", type$17(), ""),
                        null);
            } catch (LinkageError e) {
                linkage = Linkage$.keep(59, null, e);
            }
        }
        try {
            return (StringBuilder) ((CallSite) linkage.get()).getTarget().invokeExact(first, second);
        } catch (Throwable e) {
            throw Linkage$.pass(e);
        }
    }

    /**
     * Cell 60; turns the permission date into the long that the caller divides by 1000 for the
     * message.
     */
    private static long site$59(Object value) {
        Linkage$ linkage = Linkage$.cells.get(60);
        if (linkage == null) {
            try {
                linkage = Linkage$.keep(60,
                        Linkage$.site(handle$0(), MethodHandles.lookup(), "", type$6(), ""),
                        null);
            } catch (LinkageError e) {
                linkage = Linkage$.keep(60, null, e);
            }
        }
        try {
            return (long) ((CallSite) linkage.get()).getTarget().invokeExact(value);
        } catch (Throwable e) {
            throw Linkage$.pass(e);
        }
    }

    /**
     * Cell 61; turns the current date into the long that the caller divides by 1000 for the
     * message.
     */
    private static long site$60(Object value) {
        Linkage$ linkage = Linkage$.cells.get(61);
        if (linkage == null) {
            try {
                linkage = Linkage$.keep(61,
                        Linkage$.site(handle$0(), MethodHandles.lookup(), "", type$6(), ""),
                        null);
            } catch (LinkageError e) {
                linkage = Linkage$.keep(61, null, e);
            }
        }
        try {
            return (long) ((CallSite) linkage.get()).getTarget().invokeExact(value);
        } catch (Throwable e) {
            throw Linkage$.pass(e);
        }
    }

    /**
     * Cell 62; no-argument test behind stop point 2.
     */
    private static boolean site$61() {
        Linkage$ linkage = Linkage$.cells.get(62);
        if (linkage == null) {
            try {
                linkage = Linkage$.keep(62,
                        Linkage$.site(handle$0(), MethodHandles.lookup(), "", type$12(), ""),
                        null);
            } catch (LinkageError e) {
                linkage = Linkage$.keep(62, null, e);
            }
        }
        try {
            return (boolean) ((CallSite) linkage.get()).getTarget().invokeExact();
        } catch (Throwable e) {
            throw Linkage$.pass(e);
        }
    }

    /**
     * Cell 63; turns the stop point 2 journal line into a String.
     */
    private static String site$62(Object value) {
        Linkage$ linkage = Linkage$.cells.get(63);
        if (linkage == null) {
            try {
                linkage = Linkage$.keep(63,
                        Linkage$.site(handle$0(), MethodHandles.lookup(), "", type$7(), ""),
                        null);
            } catch (LinkageError e) {
                linkage = Linkage$.keep(63, null, e);
            }
        }
        try {
            return (String) ((CallSite) linkage.get()).getTarget().invokeExact(value);
        } catch (Throwable e) {
            throw Linkage$.pass(e);
        }
    }

    /**
     * Cell 64; adds the closing text of that line.
     */
    private static StringBuilder site$63(Object first, Object second) {
        Linkage$ linkage = Linkage$.cells.get(64);
        if (linkage == null) {
            try {
                linkage = Linkage$.keep(64,
                        Linkage$.site(handle$0(), MethodHandles.lookup(), "", type$8(), ""),
                        null);
            } catch (LinkageError e) {
                linkage = Linkage$.keep(64, null, e);
            }
        }
        try {
            return (StringBuilder) ((CallSite) linkage.get()).getTarget().invokeExact(first, second);
        } catch (Throwable e) {
            throw Linkage$.pass(e);
        }
    }

    /**
     * Cell 65; first step of that line, receiving the request id.
     */
    private static StringBuilder site$64(Object first, Object second) {
        Linkage$ linkage = Linkage$.cells.get(65);
        if (linkage == null) {
            try {
                linkage = Linkage$.keep(65,
                        Linkage$.site(handle$0(), MethodHandles.lookup(), "", type$8(), ""),
                        null);
            } catch (LinkageError e) {
                linkage = Linkage$.keep(65, null, e);
            }
        }
        try {
            return (StringBuilder) ((CallSite) linkage.get()).getTarget().invokeExact(first, second);
        } catch (Throwable e) {
            throw Linkage$.pass(e);
        }
    }

    /**
     * Cell 66; turns the key-stage journal line into a String.
     */
    private static String site$65(Object value) {
        Linkage$ linkage = Linkage$.cells.get(66);
        if (linkage == null) {
            try {
                linkage = Linkage$.keep(66,
                        Linkage$.site(handle$0(), MethodHandles.lookup(), "", type$7(), ""),
                        null);
            } catch (LinkageError e) {
                linkage = Linkage$.keep(66, null, e);
            }
        }
        try {
            return (String) ((CallSite) linkage.get()).getTarget().invokeExact(value);
        } catch (Throwable e) {
            throw Linkage$.pass(e);
        }
    }

    /**
     * Cell 67; adds the closing text after cdata.a() in the key-stage line.
     */
    private static StringBuilder site$66(Object first, Object second) {
        Linkage$ linkage = Linkage$.cells.get(67);
        if (linkage == null) {
            try {
                linkage = Linkage$.keep(67,
                        Linkage$.site(handle$0(), MethodHandles.lookup(), "", type$8(), ""),
                        null);
            } catch (LinkageError e) {
                linkage = Linkage$.keep(67, null, e);
            }
        }
        try {
            return (StringBuilder) ((CallSite) linkage.get()).getTarget().invokeExact(first, second);
        } catch (Throwable e) {
            throw Linkage$.pass(e);
        }
    }

    /**
     * Cell 68; adds cdata.a() to the key-stage line.
     */
    private static StringBuilder site$67(Object first, Object second) {
        Linkage$ linkage = Linkage$.cells.get(68);
        if (linkage == null) {
            try {
                linkage = Linkage$.keep(68,
                        Linkage$.site(handle$0(), MethodHandles.lookup(), "", type$8(), ""),
                        null);
            } catch (LinkageError e) {
                linkage = Linkage$.keep(68, null, e);
            }
        }
        try {
            return (StringBuilder) ((CallSite) linkage.get()).getTarget().invokeExact(first, second);
        } catch (Throwable e) {
            throw Linkage$.pass(e);
        }
    }

    /**
     * Cell 100; adds the closing text of the stop point 4 line.
     */
    private static StringBuilder site$99(Object first, Object second) {
        Linkage$ linkage = Linkage$.cells.get(100);
        if (linkage == null) {
            try {
                linkage = Linkage$.keep(100,
                        Linkage$.site(handle$0(), MethodHandles.lookup(), "", type$8(), ""),
                        null);
            } catch (LinkageError e) {
                linkage = Linkage$.keep(100, null, e);
            }
        }
        try {
            return (StringBuilder) ((CallSite) linkage.get()).getTarget().invokeExact(first, second);
        } catch (Throwable e) {
            throw Linkage$.pass(e);
        }
    }

    /**
     * Cell 101; first step of the stop point 4 line, receiving the request id.
     */
    private static StringBuilder site$100(Object first, Object second) {
        Linkage$ linkage = Linkage$.cells.get(101);
        if (linkage == null) {
            try {
                linkage = Linkage$.keep(101,
                        Linkage$.site(handle$0(), MethodHandles.lookup(), "", type$8(), ""),
                        null);
            } catch (LinkageError e) {
                linkage = Linkage$.keep(101, null, e);
            }
        }
        try {
            return (StringBuilder) ((CallSite) linkage.get()).getTarget().invokeExact(first, second);
        } catch (Throwable e) {
            throw Linkage$.pass(e);
        }
    }

    /**
     * Cell 102; writer check in untimed mode before anything is stored; true drops the request
     * quietly.
     */
    private static boolean site$101(Object value) {
        Linkage$ linkage = Linkage$.cells.get(102);
        if (linkage == null) {
            try {
                linkage = Linkage$.keep(102,
                        Linkage$.site(handle$0(), MethodHandles.lookup(), "", type$19(), ""),
                        null);
            } catch (LinkageError e) {
                linkage = Linkage$.keep(102, null, e);
            }
        }
        try {
            return (boolean) ((CallSite) linkage.get()).getTarget().invokeExact(value);
        } catch (Throwable e) {
            throw Linkage$.pass(e);
        }
    }

    /**
     * Cell 103; turns the journal line of that quiet drop into a String.
     */
    private static String site$102(Object value) {
        Linkage$ linkage = Linkage$.cells.get(103);
        if (linkage == null) {
            try {
                linkage = Linkage$.keep(103,
                        Linkage$.site(handle$0(), MethodHandles.lookup(), "", type$7(), ""),
                        null);
            } catch (LinkageError e) {
                linkage = Linkage$.keep(103, null, e);
            }
        }
        try {
            return (String) ((CallSite) linkage.get()).getTarget().invokeExact(value);
        } catch (Throwable e) {
            throw Linkage$.pass(e);
        }
    }

    /**
     * Cell 104; adds the closing text of that line.
     */
    private static StringBuilder site$103(Object first, Object second) {
        Linkage$ linkage = Linkage$.cells.get(104);
        if (linkage == null) {
            try {
                linkage = Linkage$.keep(104,
                        Linkage$.site(handle$0(), MethodHandles.lookup(), "", type$8(), ""),
                        null);
            } catch (LinkageError e) {
                linkage = Linkage$.keep(104, null, e);
            }
        }
        try {
            return (StringBuilder) ((CallSite) linkage.get()).getTarget().invokeExact(first, second);
        } catch (Throwable e) {
            throw Linkage$.pass(e);
        }
    }

    /**
     * Cell 105; first step of that line, receiving the request id.
     */
    private static StringBuilder site$104(Object first, Object second) {
        Linkage$ linkage = Linkage$.cells.get(105);
        if (linkage == null) {
            try {
                linkage = Linkage$.keep(105,
                        Linkage$.site(handle$0(), MethodHandles.lookup(), "", type$8(), ""),
                        null);
            } catch (LinkageError e) {
                linkage = Linkage$.keep(105, null, e);
            }
        }
        try {
            return (StringBuilder) ((CallSite) linkage.get()).getTarget().invokeExact(first, second);
        } catch (Throwable e) {
            throw Linkage$.pass(e);
        }
    }

    /**
     * Cell 106; no-argument test behind stop point 5, made after the record was stored.
     */
    private static boolean site$105() {
        Linkage$ linkage = Linkage$.cells.get(106);
        if (linkage == null) {
            try {
                linkage = Linkage$.keep(106,
                        Linkage$.site(handle$0(), MethodHandles.lookup(), "", type$12(), ""),
                        null);
            } catch (LinkageError e) {
                linkage = Linkage$.keep(106, null, e);
            }
        }
        try {
            return (boolean) ((CallSite) linkage.get()).getTarget().invokeExact();
        } catch (Throwable e) {
            throw Linkage$.pass(e);
        }
    }

    /**
     * Cell 107; turns the first stop point 5 journal line into a String.
     */
    private static String site$106(Object value) {
        Linkage$ linkage = Linkage$.cells.get(107);
        if (linkage == null) {
            try {
                linkage = Linkage$.keep(107,
                        Linkage$.site(handle$0(), MethodHandles.lookup(), "", type$7(), ""),
                        null);
            } catch (LinkageError e) {
                linkage = Linkage$.keep(107, null, e);
            }
        }
        try {
            return (String) ((CallSite) linkage.get()).getTarget().invokeExact(value);
        } catch (Throwable e) {
            throw Linkage$.pass(e);
        }
    }

    /**
     * Cell 108; adds the closing text of that line.
     */
    private static StringBuilder site$107(Object first, Object second) {
        Linkage$ linkage = Linkage$.cells.get(108);
        if (linkage == null) {
            try {
                linkage = Linkage$.keep(108,
                        Linkage$.site(handle$0(), MethodHandles.lookup(), "", type$8(), ""),
                        null);
            } catch (LinkageError e) {
                linkage = Linkage$.keep(108, null, e);
            }
        }
        try {
            return (StringBuilder) ((CallSite) linkage.get()).getTarget().invokeExact(first, second);
        } catch (Throwable e) {
            throw Linkage$.pass(e);
        }
    }

    /**
     * Cell 109; first step of that line, receiving the request id.
     */
    private static StringBuilder site$108(Object first, Object second) {
        Linkage$ linkage = Linkage$.cells.get(109);
        if (linkage == null) {
            try {
                linkage = Linkage$.keep(109,
                        Linkage$.site(handle$0(), MethodHandles.lookup(), "", type$8(), ""),
                        null);
            } catch (LinkageError e) {
                linkage = Linkage$.keep(109, null, e);
            }
        }
        try {
            return (StringBuilder) ((CallSite) linkage.get()).getTarget().invokeExact(first, second);
        } catch (Throwable e) {
            throw Linkage$.pass(e);
        }
    }

    /**
     * Cell 110; turns the second stop point 5 line, written after the undo, into a String.
     */
    private static String site$109(Object value) {
        Linkage$ linkage = Linkage$.cells.get(110);
        if (linkage == null) {
            try {
                linkage = Linkage$.keep(110,
                        Linkage$.site(handle$0(), MethodHandles.lookup(), "", type$7(), ""),
                        null);
            } catch (LinkageError e) {
                linkage = Linkage$.keep(110, null, e);
            }
        }
        try {
            return (String) ((CallSite) linkage.get()).getTarget().invokeExact(value);
        } catch (Throwable e) {
            throw Linkage$.pass(e);
        }
    }

    /**
     * Cell 111; adds the closing text of that line.
     */
    private static StringBuilder site$110(Object first, Object second) {
        Linkage$ linkage = Linkage$.cells.get(111);
        if (linkage == null) {
            try {
                linkage = Linkage$.keep(111,
                        Linkage$.site(handle$0(), MethodHandles.lookup(), "", type$8(), ""),
                        null);
            } catch (LinkageError e) {
                linkage = Linkage$.keep(111, null, e);
            }
        }
        try {
            return (StringBuilder) ((CallSite) linkage.get()).getTarget().invokeExact(first, second);
        } catch (Throwable e) {
            throw Linkage$.pass(e);
        }
    }

    /**
     * Cell 112; first step of that line, receiving the request id.
     */
    private static StringBuilder site$111(Object first, Object second) {
        Linkage$ linkage = Linkage$.cells.get(112);
        if (linkage == null) {
            try {
                linkage = Linkage$.keep(112,
                        Linkage$.site(handle$0(), MethodHandles.lookup(), "", type$8(), ""),
                        null);
            } catch (LinkageError e) {
                linkage = Linkage$.keep(112, null, e);
            }
        }
        try {
            return (StringBuilder) ((CallSite) linkage.get()).getTarget().invokeExact(first, second);
        } catch (Throwable e) {
            throw Linkage$.pass(e);
        }
    }

    /**
     * Cell 113; receives the writer and the first fixed text of the final stage.
     */
    private static void site$112(Object first, Object second) {
        Linkage$ linkage = Linkage$.cells.get(113);
        if (linkage == null) {
            try {
                linkage = Linkage$.keep(113,
                        Linkage$.site(handle$0(), MethodHandles.lookup(), "", type$13(), ""),
                        null);
            } catch (LinkageError e) {
                linkage = Linkage$.keep(113, null, e);
            }
        }
        try {
            ((CallSite) linkage.get()).getTarget().invokeExact(first, second);
        } catch (Throwable e) {
            throw Linkage$.pass(e);
        }
    }

    /**
     * Cell 114; writer check after that text in untimed mode.
     */
    private static boolean site$113(Object value) {
        Linkage$ linkage = Linkage$.cells.get(114);
        if (linkage == null) {
            try {
                linkage = Linkage$.keep(114,
                        Linkage$.site(handle$0(), MethodHandles.lookup(), "", type$19(), ""),
                        null);
            } catch (LinkageError e) {
                linkage = Linkage$.keep(114, null, e);
            }
        }
        try {
            return (boolean) ((CallSite) linkage.get()).getTarget().invokeExact(value);
        } catch (Throwable e) {
            throw Linkage$.pass(e);
        }
    }

    /**
     * Cell 115; SQLSTATE match when the final store fails; true ends the request after the undo.
     */
    private static boolean site$114(Object first, Object second) {
        Linkage$ linkage = Linkage$.cells.get(115);
        if (linkage == null) {
            try {
                linkage = Linkage$.keep(115,
                        Linkage$.site(handle$0(), MethodHandles.lookup(), "", type$3(), ""),
                        null);
            } catch (LinkageError e) {
                linkage = Linkage$.keep(115, null, e);
            }
        }
        try {
            return (boolean) ((CallSite) linkage.get()).getTarget().invokeExact(first, second);
        } catch (Throwable e) {
            throw Linkage$.pass(e);
        }
    }

    /**
     * Cell 116; turns the journal line of that store failure into a String.
     */
    private static String site$115(Object value) {
        Linkage$ linkage = Linkage$.cells.get(116);
        if (linkage == null) {
            try {
                linkage = Linkage$.keep(116,
                        Linkage$.site(handle$0(), MethodHandles.lookup(), "", type$7(), ""),
                        null);
            } catch (LinkageError e) {
                linkage = Linkage$.keep(116, null, e);
            }
        }
        try {
            return (String) ((CallSite) linkage.get()).getTarget().invokeExact(value);
        } catch (Throwable e) {
            throw Linkage$.pass(e);
        }
    }

    /**
     * Cell 212; turns the 403 warning line into a String.
     */
    private static String site$211(Object value) {
        Linkage$ linkage = Linkage$.cells.get(212);
        if (linkage == null) {
            try {
                linkage = Linkage$.keep(212,
                        Linkage$.site(handle$0(), MethodHandles.lookup(), "", type$7(), ""),
                        null);
            } catch (LinkageError e) {
                linkage = Linkage$.keep(212, null, e);
            }
        }
        try {
            return (String) ((CallSite) linkage.get()).getTarget().invokeExact(value);
        } catch (Throwable e) {
            throw Linkage$.pass(e);
        }
    }

    /**
     * Cell 213; adds the closing text of that line.
     */
    private static StringBuilder site$212(Object first, Object second) {
        Linkage$ linkage = Linkage$.cells.get(213);
        if (linkage == null) {
            try {
                linkage = Linkage$.keep(213,
                        Linkage$.site(handle$0(), MethodHandles.lookup(), "", type$8(), ""),
                        null);
            } catch (LinkageError e) {
                linkage = Linkage$.keep(213, null, e);
            }
        }
        try {
            return (StringBuilder) ((CallSite) linkage.get()).getTarget().invokeExact(first, second);
        } catch (Throwable e) {
            throw Linkage$.pass(e);
        }
    }

    /**
     * Cell 214; first step of that line, receiving the request id.
     */
    private static StringBuilder site$213(Object first, Object second) {
        Linkage$ linkage = Linkage$.cells.get(214);
        if (linkage == null) {
            try {
                linkage = Linkage$.keep(214,
                        Linkage$.site(handle$0(), MethodHandles.lookup(), "", type$8(), ""),
                        null);
            } catch (LinkageError e) {
                linkage = Linkage$.keep(214, null, e);
            }
        }
        try {
            return (StringBuilder) ((CallSite) linkage.get()).getTarget().invokeExact(first, second);
        } catch (Throwable e) {
            throw Linkage$.pass(e);
        }
    }

    /**
     * Cell 215; receives the writer and the 403 text.
     */
    private static void site$214(Object first, Object second) {
        Linkage$ linkage = Linkage$.cells.get(215);
        if (linkage == null) {
            try {
                linkage = Linkage$.keep(215,
                        Linkage$.site(handle$0(), MethodHandles.lookup(), "", type$13(), ""),
                        null);
            } catch (LinkageError e) {
                linkage = Linkage$.keep(215, null, e);
            }
        }
        try {
            ((CallSite) linkage.get()).getTarget().invokeExact(first, second);
        } catch (Throwable e) {
            throw Linkage$.pass(e);
        }
    }

    /**
     * Cell 216; turns the 403 error line into a String.
     */
    private static String site$215(Object value) {
        Linkage$ linkage = Linkage$.cells.get(216);
        if (linkage == null) {
            try {
                linkage = Linkage$.keep(216,
                        Linkage$.site(handle$0(), MethodHandles.lookup(), "", type$7(), ""),
                        null);
            } catch (LinkageError e) {
                linkage = Linkage$.keep(216, null, e);
            }
        }
        try {
            return (String) ((CallSite) linkage.get()).getTarget().invokeExact(value);
        } catch (Throwable e) {
            throw Linkage$.pass(e);
        }
    }

    /**
     * Cell 217; adds the closing text after the 403 text.
     */
    private static StringBuilder site$216(Object first, Object second) {
        Linkage$ linkage = Linkage$.cells.get(217);
        if (linkage == null) {
            try {
                linkage = Linkage$.keep(217,
                        Linkage$.site(handle$0(), MethodHandles.lookup(), "", type$8(), ""),
                        null);
            } catch (LinkageError e) {
                linkage = Linkage$.keep(217, null, e);
            }
        }
        try {
            return (StringBuilder) ((CallSite) linkage.get()).getTarget().invokeExact(first, second);
        } catch (Throwable e) {
            throw Linkage$.pass(e);
        }
    }

    /**
     * Cell 218; adds the 403 text.
     */
    private static StringBuilder site$217(Object first, Object second) {
        Linkage$ linkage = Linkage$.cells.get(218);
        if (linkage == null) {
            try {
                linkage = Linkage$.keep(218,
                        Linkage$.site(handle$0(), MethodHandles.lookup(), "", type$8(), ""),
                        null);
            } catch (LinkageError e) {
                linkage = Linkage$.keep(218, null, e);
            }
        }
        try {
            return (StringBuilder) ((CallSite) linkage.get()).getTarget().invokeExact(first, second);
        } catch (Throwable e) {
            throw Linkage$.pass(e);
        }
    }

    /**
     * Cell 219; adds the text between the request id and the 403 text.
     */
    private static StringBuilder site$218(Object first, Object second) {
        Linkage$ linkage = Linkage$.cells.get(219);
        if (linkage == null) {
            try {
                linkage = Linkage$.keep(219,
                        Linkage$.site(handle$0(), MethodHandles.lookup(), "", type$8(), ""),
                        null);
            } catch (LinkageError e) {
                linkage = Linkage$.keep(219, null, e);
            }
        }
        try {
            return (StringBuilder) ((CallSite) linkage.get()).getTarget().invokeExact(first, second);
        } catch (Throwable e) {
            throw Linkage$.pass(e);
        }
    }

    /**
     * Cell 220; first step of the 403 error line, receiving the request id.
     */
    private static StringBuilder site$219(Object first, Object second) {
        Linkage$ linkage = Linkage$.cells.get(220);
        if (linkage == null) {
            try {
                linkage = Linkage$.keep(220,
                        Linkage$.site(handle$0(), MethodHandles.lookup(), "", type$8(), ""),
                        null);
            } catch (LinkageError e) {
                linkage = Linkage$.keep(220, null, e);
            }
        }
        try {
            return (StringBuilder) ((CallSite) linkage.get()).getTarget().invokeExact(first, second);
        } catch (Throwable e) {
            throw Linkage$.pass(e);
        }
    }

    /**
     * Cell 221; turns the parser and transformer error line into a String.
     */
    private static String site$220(Object value) {
        Linkage$ linkage = Linkage$.cells.get(221);
        if (linkage == null) {
            try {
                linkage = Linkage$.keep(221,
                        Linkage$.site(handle$0(), MethodHandles.lookup(), "", type$7(), ""),
                        null);
            } catch (LinkageError e) {
                linkage = Linkage$.keep(221, null, e);
            }
        }
        try {
            return (String) ((CallSite) linkage.get()).getTarget().invokeExact(value);
        } catch (Throwable e) {
            throw Linkage$.pass(e);
        }
    }

    /**
     * Cell 222; adds the closing text of that line.
     */
    private static StringBuilder site$221(Object first, Object second) {
        Linkage$ linkage = Linkage$.cells.get(222);
        if (linkage == null) {
            try {
                linkage = Linkage$.keep(222,
                        Linkage$.site(handle$0(), MethodHandles.lookup(), "", type$8(), ""),
                        null);
            } catch (LinkageError e) {
                linkage = Linkage$.keep(222, null, e);
            }
        }
        try {
            return (StringBuilder) ((CallSite) linkage.get()).getTarget().invokeExact(first, second);
        } catch (Throwable e) {
            throw Linkage$.pass(e);
        }
    }

    /**
     * Cell 223; first step of that line, receiving the request id.
     */
    private static StringBuilder site$222(Object first, Object second) {
        Linkage$ linkage = Linkage$.cells.get(223);
        if (linkage == null) {
            try {
                linkage = Linkage$.keep(223,
                        Linkage$.site(handle$0(), MethodHandles.lookup(), "", type$8(), ""),
                        null);
            } catch (LinkageError e) {
                linkage = Linkage$.keep(223, null, e);
            }
        }
        try {
            return (StringBuilder) ((CallSite) linkage.get()).getTarget().invokeExact(first, second);
        } catch (Throwable e) {
            throw Linkage$.pass(e);
        }
    }

    /**
     * Cell 224; text of the parser or transformer exception for the error answer.
     */
    private static String site$223(Object value) {
        Linkage$ linkage = Linkage$.cells.get(224);
        if (linkage == null) {
            try {
                linkage = Linkage$.keep(224,
                        Linkage$.site(handle$0(), MethodHandles.lookup(), "", type$7(), ""),
                        null);
            } catch (LinkageError e) {
                linkage = Linkage$.keep(224, null, e);
            }
        }
        try {
            return (String) ((CallSite) linkage.get()).getTarget().invokeExact(value);
        } catch (Throwable e) {
            throw Linkage$.pass(e);
        }
    }

    /**
     * Cell 225; turns the security and encoding error line into a String.
     */
    private static String site$224(Object value) {
        Linkage$ linkage = Linkage$.cells.get(225);
        if (linkage == null) {
            try {
                linkage = Linkage$.keep(225,
                        Linkage$.site(handle$0(), MethodHandles.lookup(), "", type$7(), ""),
                        null);
            } catch (LinkageError e) {
                linkage = Linkage$.keep(225, null, e);
            }
        }
        try {
            return (String) ((CallSite) linkage.get()).getTarget().invokeExact(value);
        } catch (Throwable e) {
            throw Linkage$.pass(e);
        }
    }

    /**
     * Cell 226; adds the closing text of that line.
     */
    private static StringBuilder site$225(Object first, Object second) {
        Linkage$ linkage = Linkage$.cells.get(226);
        if (linkage == null) {
            try {
                linkage = Linkage$.keep(226,
                        Linkage$.site(handle$0(), MethodHandles.lookup(), "", type$8(), ""),
                        null);
            } catch (LinkageError e) {
                linkage = Linkage$.keep(226, null, e);
            }
        }
        try {
            return (StringBuilder) ((CallSite) linkage.get()).getTarget().invokeExact(first, second);
        } catch (Throwable e) {
            throw Linkage$.pass(e);
        }
    }

    /**
     * Cell 227; first step of that line, receiving the request id.
     */
    private static StringBuilder site$226(Object first, Object second) {
        Linkage$ linkage = Linkage$.cells.get(227);
        if (linkage == null) {
            try {
                linkage = Linkage$.keep(227,
                        Linkage$.site(handle$0(), MethodHandles.lookup(), "", type$8(), ""),
                        null);
            } catch (LinkageError e) {
                linkage = Linkage$.keep(227, null, e);
            }
        }
        try {
            return (StringBuilder) ((CallSite) linkage.get()).getTarget().invokeExact(first, second);
        } catch (Throwable e) {
            throw Linkage$.pass(e);
        }
    }

    /**
     * Cell 228; text of the security or encoding exception for the error answer.
     */
    private static String site$227(Object value) {
        Linkage$ linkage = Linkage$.cells.get(228);
        if (linkage == null) {
            try {
                linkage = Linkage$.keep(228,
                        Linkage$.site(handle$0(), MethodHandles.lookup(), "", type$7(), ""),
                        null);
            } catch (LinkageError e) {
                linkage = Linkage$.keep(228, null, e);
            }
        }
        try {
            return (String) ((CallSite) linkage.get()).getTarget().invokeExact(value);
        } catch (Throwable e) {
            throw Linkage$.pass(e);
        }
    }

    /**
     * Cell 229; turns the journal line for IllegalArgumentException and ParseException into a
     * String.
     */
    private static String site$228(Object value) {
        Linkage$ linkage = Linkage$.cells.get(229);
        if (linkage == null) {
            try {
                linkage = Linkage$.keep(229,
                        Linkage$.site(handle$0(), MethodHandles.lookup(), "", type$7(), ""),
                        null);
            } catch (LinkageError e) {
                linkage = Linkage$.keep(229, null, e);
            }
        }
        try {
            return (String) ((CallSite) linkage.get()).getTarget().invokeExact(value);
        } catch (Throwable e) {
            throw Linkage$.pass(e);
        }
    }

    // Caches, per call-site index, either the bootstrapped call site or the error raised while linking it.
    private static final class Linkage$ {
        /**
         * One slot per call site: index 0 for site$0, 1 for the bootstrap handle and N+1 for
         * site$N, so site$311 uses 312 and the array needs 313 slots. A new site needs its own
         * unused index and a larger array.
         */
        static final AtomicReferenceArray<Linkage$> cells = new AtomicReferenceArray<>(313);
        /**
         * The linked CallSite, or for cell 1 the bootstrap MethodHandle; null when linking failed.
         */
        final Object value;
        /**
         * The linkage failure rethrown on every call; null on success.
         */
        final LinkageError error;

        Linkage$(Object value, LinkageError error) { this.value = value; this.error = error; }

        /**
         * compareAndSet keeps the first stored entry, so when two threads link one site at once
         * both may run the bootstrap, but every caller ends up with the entry that won, even when
         * that entry is the failure.
         */
        static Linkage$ keep(int cell, Object value, LinkageError error) { cells.compareAndSet(cell, null, new Linkage$(value, error)); return cells.get(cell); }

        /**
         * A failed entry throws the same LinkageError instance each time, so a site that failed
         * once never tries to link again.
         */
        Object get() { if (error != null) throw error; return value; }

        /**
         * Runs the bootstrap with (lookup, name, type, descriptor) and checks the result: it must
         * be a CallSite whose target type equals arguments[2], the requested type. Errors pass
         * unchanged; any other throwable is wrapped in BootstrapMethodError.
         */
        static Object site(MethodHandle bootstrap, Object... arguments) {
            try {
                Object made = bootstrap.invokeWithArguments(arguments);
                if (!(made instanceof CallSite)) throw new ClassCastException();
                if (!((CallSite)made).getTarget().type().equals(arguments[2])) throw new WrongMethodTypeException();
                return made;
            } catch (Error error) {
                throw error;
            } catch (Throwable thrown) {
                throw new BootstrapMethodError(thrown);
            }
        }

        /**
         * Variant for constant bootstraps: the handle must take at least two parameters with a
         * Lookup first, and its result is converted to the class in arguments[2] through an
         * identity handle.
         */
        static Object constant(MethodHandle bootstrap, Object... arguments) {
            try {
                if (bootstrap.type().parameterCount() < 2 || bootstrap.type().parameterType(0) != MethodHandles.Lookup.class) throw new BootstrapMethodError();
                return MethodHandles.identity((Class<?>)arguments[2]).invoke(bootstrap.invokeWithArguments(arguments));
            } catch (Error error) {
                throw error;
            } catch (Throwable thrown) {
                throw new BootstrapMethodError(thrown);
            }
        }

        /**
         * Maps a reflective failure to a LinkageError. A LinkageError cause is returned as it is;
         * otherwise IllegalAccessException, NoSuchMethodException and NoSuchFieldException get
         * their matching errors and anything else IncompatibleClassChangeError, with the cause, or
         * the exception itself, attached.
         */
        static LinkageError failure(ReflectiveOperationException thrown) {
            if (thrown.getCause() instanceof LinkageError) return (LinkageError)thrown.getCause();
            LinkageError error = new IncompatibleClassChangeError(thrown.getMessage());
            if (thrown instanceof IllegalAccessException) error = new IllegalAccessError(thrown.getMessage());
            if (thrown instanceof NoSuchMethodException) error = new NoSuchMethodError(thrown.getMessage());
            if (thrown instanceof NoSuchFieldException) error = new NoSuchFieldError(thrown.getMessage());
            error.initCause(thrown.getCause() == null ? thrown : thrown.getCause());
            return error;
        }

        /**
         * Rethrows any throwable unchanged, checked or not, through erasure of T; the
         * RuntimeException return type lets callers write throw in front of the call.
         */
        static <T extends Throwable> RuntimeException pass(Throwable thrown) throws T { throw (T)thrown; }
    }
}
