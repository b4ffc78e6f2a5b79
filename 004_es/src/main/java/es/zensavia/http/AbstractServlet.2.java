package es.zensavia.http;

import es.zensavia.transport.a_2;
import es.zensavia.transport.d.b;
import es.zensavia.transport.d_2;
import es.zensavia.transport.g.g;
import es.zensavia.transport.g.h;
import es.zensavia.transport.g.k;
import es.zensavia.transport.g.l;
import es.zensavia.transport.g.m;
import es.zensavia.transport.g.n;
import es.zensavia.transport.o;
import es.zensavia.transport.r;
import es.zensavia.transport.util.c;
import es.zensavia.transport.util.i;
import java.io.File;
import java.io.IOException;
import java.io.PrintWriter;
import java.io.UnsupportedEncodingException;
import java.security.GeneralSecurityException;
import java.security.cert.X509Certificate;
import java.text.MessageFormat;
import java.text.ParseException;
import java.util.Date;
import java.util.HashMap;
import java.util.Random;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Future;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.TimeoutException;

import javax.servlet.ServletException;
import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.xml.parsers.ParserConfigurationException;
import javax.xml.transform.TransformerException;

import org.apache.commons.codec.binary.Base64;
import org.apache.commons.configuration.ConfigurationException;
import org.apache.commons.lang.StringUtils;
import org.apache.derby.iapi.error.StandardException;
import org.apache.log4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Обработчик запросов
 */
public abstract class AbstractServlet extends HttpServlet {

  private static final org.slf4j.Logger a_3 = LoggerFactory.getLogger(AbstractServlet.class);

  private static final Logger b_2 = Logger.getLogger(DiagnosisServlet$AbstractServlet$2.F(""));

  private boolean c_2 = false;

  private boolean e = false;

  private void a(HttpServletRequest request, HttpServletResponse response) throws IOException, ServletException {
    try {

      a_3.info(DiagnosisServlet$AbstractServlet$2.F(""));

      final es.zensavia.transport.a.a settings = es.zensavia.transport.a.a.b();

      a_3.debug(DiagnosisServlet$AbstractServlet$2.F(""), request.getParameterMap());

      final String id = site$5(site$6(new Random()));

      b_2.info(
          site$7(site$8(site$9(new StringBuilder(DiagnosisServlet$AbstractServlet$2.F("")),
              id),
              DiagnosisServlet$AbstractServlet$2.F(""))));

      String barcodePng = null;

      response.setContentType(DiagnosisServlet$AbstractServlet$2.F(""));
      response.setCharacterEncoding(DiagnosisServlet$AbstractServlet$2.F(""));
      response.setStatus(HttpServletResponse.SC_OK);

      final int pauseSeconds = settings.getInt(DiagnosisServlet$AbstractServlet$2.F(""), 0);

      final boolean checkIdByBarcode = settings.a(DiagnosisServlet$AbstractServlet$2.F(""), true);
      final boolean checkClient = settings.a(DiagnosisServlet$AbstractServlet$2.F(""), true);
      final boolean showStoredBarcode = settings.a(DiagnosisServlet$AbstractServlet$2.F(""), false);

      if (this.e) {
        a_3.debug(DiagnosisServlet$AbstractServlet$2.F(""));
      }
      final boolean cleanupOnFailure = settings.getBoolean(DiagnosisServlet$AbstractServlet$2.F(""), false);

      // сбрасывается только после успешной обработки запроса
      boolean failed = true;

      final boolean checkPermissions = settings.a(DiagnosisServlet$AbstractServlet$2.F(""), true);
      final boolean rejectUncheckedClient = settings.a(DiagnosisServlet$AbstractServlet$2.F(""), false);
      final boolean verifyPermissionResult = settings.a(DiagnosisServlet$AbstractServlet$2.F(""), true);
      final boolean prepareRemoteRequest = settings.a(DiagnosisServlet$AbstractServlet$2.F(""), false);
      final boolean sendToRemote = settings.a(DiagnosisServlet$AbstractServlet$2.F(""), true);

      settings.a(DiagnosisServlet$AbstractServlet$2.F(""));

      final boolean saveKey = settings.a(DiagnosisServlet$AbstractServlet$2.F(""), true);

      final boolean generateKeys = settings.a(DiagnosisServlet$AbstractServlet$2.F(""), true);

      final PrintWriter writer = response.getWriter();

      final String barcodeRegistrationUUID = c.a();

      try {
        String errorXml;
        try {

          final ru.branora.crypto.c localCert = ru.branora.crypto.c.a();
          final X509Certificate certificate = localCert.e();

          a_3.debug(DiagnosisServlet$AbstractServlet$2.F(""));

          if (!es.zensavia.transport.util.a.b(certificate)) {
            throw new IllegalStateException(
                site$10(site$11(site$12(new StringBuilder(DiagnosisServlet$AbstractServlet$2.F("")),
                    site$13(site$14(certificate), 16)),
                    DiagnosisServlet$AbstractServlet$2.F(""))));
          }

          final String lpuId = settings.getString(DiagnosisServlet$AbstractServlet$2.F(""));

          if (!b.a().b(lpuId)) {
            throw new IllegalStateException(DiagnosisServlet$AbstractServlet$2.F(""));
          }

          final byte[] requestBytes = a(barcodeRegistrationUUID, request);

          final Exception exception = (Exception) request.getAttribute(DiagnosisServlet$AbstractServlet$2.F(""));
          final boolean jobHasFailed = exception != null;

          final File barcodeXMLFile = c(barcodeRegistrationUUID);

          final int userClientType = k.a(barcodeXMLFile);
          final String clientTypeName = userClientType == 1
              ? DiagnosisServlet$AbstractServlet$2.F("")
              : DiagnosisServlet$AbstractServlet$2.F("");

          if (rejectUncheckedClient && userClientType == 2) {
            throw new IllegalStateException(DiagnosisServlet$AbstractServlet$2.F(""));
          }

          final m cp = n.a(userClientType);

          final k cdata = cp.a(barcodeXMLFile);

          if (verifyPermissionResult && userClientType == 1 &&
              site$15(cdata.c()) == 12 &&
              site$16(cdata.d()) == 0) {
            throw new IllegalStateException(
                site$17(site$18(site$19(site$20(site$21(new StringBuilder(DiagnosisServlet$AbstractServlet$2.F("")),
                    cdata.c()),
                    DiagnosisServlet$AbstractServlet$2.F("")),
                    cdata.d()),
                    DiagnosisServlet$AbstractServlet$2.F(""))));
          }

          if (checkIdByBarcode) {
            es.zensavia.transport.e.a.a().a(cdata);
          }

          if (checkClient) {
            es.zensavia.transport.i.a.a().a(cdata.b());
          }

          final h barcodeInfo = new h(
              cdata.f(),
              cdata.g(),
              cdata.h(),
              site$22(cdata.l()));

          barcodeInfo.f(barcodeRegistrationUUID);
          barcodeInfo.e(id);

          final g barcodeStorage = g.a();

          if (pauseSeconds > 0) {
            a_3.debug(DiagnosisServlet$AbstractServlet$2.F(""));
            i.a(pauseSeconds);
          }

          if (c_2 && site$23() && !jobHasFailed) {
            a_3.warn(DiagnosisServlet$AbstractServlet$2.F(""));
            b_2.info(
                site$24(site$25(site$26(new StringBuilder(DiagnosisServlet$AbstractServlet$2.F("")),
                    id),
                    DiagnosisServlet$AbstractServlet$2.F(""))));
            return;
          }

          if (barcodeStorage.b(cdata.f())) {
            request.setAttribute(DiagnosisServlet$AbstractServlet$2.F(""), cdata.f());
            ExecutorService executor = null;
            Future<?> future = null;
            try {

              if (barcodeStorage.a(barcodeInfo, cdata)) {
                a_3.warn(DiagnosisServlet$AbstractServlet$2.F(""));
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
                if (showStoredBarcode) {
                  final h hstorage = barcodeStorage.a(cdata.f());
                  a_3.debug(DiagnosisServlet$AbstractServlet$2.F(""), hstorage.d());
                  site$40(writer, hstorage.d());
                  b_2.warn(
                      site$41(site$42(site$43(new StringBuilder(DiagnosisServlet$AbstractServlet$2.F("")),
                          id),
                          DiagnosisServlet$AbstractServlet$2.F(""))));
                  return;
                }
              }

              // проверка штрих-кода выполняется в отдельной задаче
              if (!jobHasFailed && checkPermissions) {
                executor = site$44();

                final AbstractServlet$2 checkTask = new AbstractServlet$2(this, requestBytes, settings, barcodeRegistrationUUID);
                a_3.debug(DiagnosisServlet$AbstractServlet$2.F(""));
                future = executor.submit(checkTask);
              }

              final Date permissionDate = cdata.b();

              if (!jobHasFailed) {
                a_3.debug(DiagnosisServlet$AbstractServlet$2.F(""));
                d_2.b(permissionDate);
              }

              if (!jobHasFailed && !cdata.m()) {
                final int cdata_expiry_seconds = es.zensavia.transport.a.a.b()
                    .a(DiagnosisServlet$AbstractServlet$2.F(""), 172800);

                final Date currentSiteDate = new Date();

                a_3.debug(DiagnosisServlet$AbstractServlet$2.F(""),
                    site$45(site$46(permissionDate) / 1000L),
                    site$47(site$48(currentSiteDate) / 1000L));

                final long permissionAge = (site$50(permissionDate) - site$51(currentSiteDate)) / 1000L;

                if (site$49(permissionAge) > cdata_expiry_seconds) {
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

              if (pauseSeconds > 0) {
                a_3.debug(DiagnosisServlet$AbstractServlet$2.F(""));
                i.a(pauseSeconds);
              }

              if (c_2 && site$61() && !jobHasFailed) {
                a_3.warn(DiagnosisServlet$AbstractServlet$2.F(""));
                b_2.info(
                    site$62(site$63(site$64(new StringBuilder(DiagnosisServlet$AbstractServlet$2.F("")),
                        id),
                        DiagnosisServlet$AbstractServlet$2.F(""))));
                return;
              }

              final byte[] b3;
              final byte[] certBytes;

              if (generateKeys) {
                a_3.debug(DiagnosisServlet$AbstractServlet$2.F(""));
                es.zensavia.transport.h.a().f().b(DiagnosisServlet$AbstractServlet$2.F(""));

                if (!jobHasFailed) {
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

                final ru.branora.crypto.g csitekey = a(barcodeRegistrationUUID);
                b3 = csitekey.a();
                certBytes = csitekey.b();
                a_3.debug(DiagnosisServlet$AbstractServlet$2.F(""), new String(Base64.encodeBase64(certBytes)));
              } else {
                a_3.debug(DiagnosisServlet$AbstractServlet$2.F(""));
                certBytes = b3 = c.a(requestBytes);
              }

              final String cb = c.b(b3);

              if (!jobHasFailed) {
                b_2.info(
                    site$80(site$81(site$82(site$83(site$84(new StringBuilder(DiagnosisServlet$AbstractServlet$2.F("")),
                        id),
                        DiagnosisServlet$AbstractServlet$2.F("")),
                        cb),
                        DiagnosisServlet$AbstractServlet$2.F(""))));

                final MessageFormat format = new MessageFormat(DiagnosisServlet$AbstractServlet$2.F(""));
                final String siteCode = es.zensavia.transport.a.a.b().a(DiagnosisServlet$AbstractServlet$2.F(""));
                final String fnln = cdata.a();
                final String returnCode = b.a().h();
                final String s11 = site$85(format,
                    new String[] { siteCode, barcodeRegistrationUUID, fnln, returnCode });

                a_3.debug(DiagnosisServlet$AbstractServlet$2.F(""));

                barcodePng = c.a(cb, s11, false);

                barcodeInfo.d(barcodePng);

                barcodeInfo.a((1 == cdata.l() ? cdata.j() : cdata.k()).hashCode());
              }

              if (pauseSeconds > 0) {
                a_3.debug(DiagnosisServlet$AbstractServlet$2.F(""));
                i.a(pauseSeconds);
              }

              if (c_2 && site$86() && !jobHasFailed) {
                a_3.warn(DiagnosisServlet$AbstractServlet$2.F(""));
                b_2.info(
                    site$87(site$88(site$89(new StringBuilder(DiagnosisServlet$AbstractServlet$2.F("")),
                        id),
                        DiagnosisServlet$AbstractServlet$2.F(""))));
                return;
              }

              final int waitCheck = settings.a(DiagnosisServlet$AbstractServlet$2.F(""), 5);
              a_3.debug(DiagnosisServlet$AbstractServlet$2.F(""), site$90(waitCheck));

              if (!jobHasFailed && future != null && executor != null) {
                try {
                  a_3.debug(DiagnosisServlet$AbstractServlet$2.F(""));
                  final CheckBarcodeResult check = (CheckBarcodeResult) future.get(waitCheck, TimeUnit.SECONDS);
                  executor.shutdown();

                  if (site$91(check)) {
                    a_3.error(DiagnosisServlet$AbstractServlet$2.F(""), site$92(check));
                    throw (IllegalStateException) site$93(check);
                  }
                  a_3.debug(DiagnosisServlet$AbstractServlet$2.F(""), site$94(check));

                } catch (InterruptedException | ExecutionException | TimeoutException ie) {
                  a_3.error(DiagnosisServlet$AbstractServlet$2.F(""), ie);
                  if (ie instanceof InterruptedException) {
                    site$95(site$96());
                  }
                  throw new IllegalStateException(ie);
                }
              }

              if (c_2 && site$97() && !jobHasFailed) {
                a_3.warn(DiagnosisServlet$AbstractServlet$2.F(""));
                b_2.info(
                    site$98(site$99(site$100(new StringBuilder(DiagnosisServlet$AbstractServlet$2.F("")),
                        id),
                        DiagnosisServlet$AbstractServlet$2.F(""))));
                return;
              }

              if (!c_2 && !jobHasFailed && site$101(writer)) {
                a_3.warn(DiagnosisServlet$AbstractServlet$2.F(""));
                b_2.warn(
                    site$102(site$103(site$104(new StringBuilder(DiagnosisServlet$AbstractServlet$2.F("")),
                        id),
                        DiagnosisServlet$AbstractServlet$2.F(""))));
                throw new a();
              }

              l keystorage = new l();

              if (saveKey) {
                if (!jobHasFailed) {
                  a_3.info(DiagnosisServlet$AbstractServlet$2.F(""), cdata);
                  keystorage.b(0);
                  keystorage.b(requestBytes);
                  keystorage.a(barcodeRegistrationUUID);
                  keystorage.a(certBytes);
                  keystorage.a(permissionDate);
                  keystorage.a(30);
                  keystorage = es.zensavia.transport.h.a().c().a(keystorage);
                } else {
                  a_3.debug(DiagnosisServlet$AbstractServlet$2.F(""), cdata);
                  keystorage = es.zensavia.transport.h.a().c()
                      .a(requestBytes, barcodeRegistrationUUID, certBytes, permissionDate);
                }

                if (d_2.a() == null) {
                  d_2.a(permissionDate);
                }
                a_3.debug(DiagnosisServlet$AbstractServlet$2.F(""), keystorage);
              } else {
                if (prepareRemoteRequest && !jobHasFailed) {
                  a_3.info(DiagnosisServlet$AbstractServlet$2.F(""), cdata);
                  final es.zensavia.transport.b.a requestBuilder = new es.zensavia.transport.b.a();
                  requestBuilder.a(es.zensavia.transport.a.a.b()
                      .getString(DiagnosisServlet$AbstractServlet$2.F("")));
                  final m clientParser = n.a(cdata.l());
                  final String requestText = requestBuilder.a(clientParser.a(cdata, false), barcodeRegistrationUUID, cb);
                  a_3.debug(DiagnosisServlet$AbstractServlet$2.F(""), requestText);
                }

                if (sendToRemote) {
                  a_3.info(DiagnosisServlet$AbstractServlet$2.F(""), cdata);
                  final byte[] payload;
                  if (generateKeys) {
                    payload = certBytes;
                    a_3.debug(DiagnosisServlet$AbstractServlet$2.F(""));
                  } else {
                    payload = requestBytes;
                    a_3.debug(DiagnosisServlet$AbstractServlet$2.F(""));
                  }
                  final es.zensavia.a.c sender = r.a();
                  sender.a(barcodeRegistrationUUID, DiagnosisServlet$AbstractServlet$2.F(""), payload, new HashMap<>());
                  a_3.debug(DiagnosisServlet$AbstractServlet$2.F(""));
                }
              }

              if (pauseSeconds > 0) {
                a_3.debug(DiagnosisServlet$AbstractServlet$2.F(""));
                i.a(pauseSeconds);
              }

              try {
                if (jobHasFailed) {
                  throw new IllegalArgumentException(exception);
                }
                if (c_2 && site$105()) {
                  a_3.warn(DiagnosisServlet$AbstractServlet$2.F(""));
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

                site$112(writer, DiagnosisServlet$AbstractServlet$2.F(""));

                if (!c_2 && site$113(writer)) {
                  throw new IllegalStateException(DiagnosisServlet$AbstractServlet$2.F(""));
                }

                keystorage.a(31);
                try {
                  es.zensavia.transport.h.a().c().a(keystorage, barcodeInfo);
                } catch (Exception ex) {
                  final Throwable cause = a_2.a(ex);
                  if ((Object) cause instanceof StandardException
                      && site$114(DiagnosisServlet$AbstractServlet$2.F(""),
                          ((StandardException) (Object) cause).getSQLState())) {
                    a_3.warn(DiagnosisServlet$AbstractServlet$2.F(""));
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

                a_3.debug(DiagnosisServlet$AbstractServlet$2.F(""), barcodePng);
                site$121(writer, StringUtils.substringAfter(barcodePng, DiagnosisServlet$AbstractServlet$2.F("")));

                if (pauseSeconds > 0) {
                  a_3.debug(DiagnosisServlet$AbstractServlet$2.F(""));
                  i.a(pauseSeconds);
                }

                if (site$122(writer)) {
                  if (c_2 && site$123()) {
                    a_3.warn(DiagnosisServlet$AbstractServlet$2.F(""));
                    b_2.info(
                        site$124(site$125(site$126(new StringBuilder(DiagnosisServlet$AbstractServlet$2.F("")),
                            id),
                            DiagnosisServlet$AbstractServlet$2.F(""))));
                    throw new IllegalStateException(DiagnosisServlet$AbstractServlet$2.F(""));
                  }
                  throw new IllegalStateException(DiagnosisServlet$AbstractServlet$2.F(""));
                }
              } catch (IllegalStateException exc) {
                if (site$127(DiagnosisServlet$AbstractServlet$2.F(""), site$128(exc))
                    || site$129(DiagnosisServlet$AbstractServlet$2.F(""), site$130(exc))) {
                  a_3.error(site$131(exc));
                  a_3.warn(DiagnosisServlet$AbstractServlet$2.F(""));
                  if (keystorage.d() == 30) {
                    a(keystorage);
                  } else {
                    final h h2 = barcodeStorage.a(cdata.f());
                    if (h2 == null) {
                      final String fnlnKey = cdata.f();
                      final o keyDao = es.zensavia.transport.h.a().c();
                      boolean alive = false;
                      try {
                        alive = keyDao.a(keystorage.h());
                        keyDao.b(fnlnKey);
                      } catch (Exception ex) {
                        final Throwable cause = a_2.a(ex);
                        if (!((Object) cause instanceof StandardException)
                            || !site$132(DiagnosisServlet$AbstractServlet$2.F(""),
                                ((StandardException) (Object) cause).getSQLState())) {
                          throw ex;
                        }
                        a_3.debug(DiagnosisServlet$AbstractServlet$2.F(""), site$133(site$134(site$135())));
                        site$136();
                        a_3.debug(DiagnosisServlet$AbstractServlet$2.F(""), site$137(site$138(site$139())));
                        a_3.debug(DiagnosisServlet$AbstractServlet$2.F(""));
                        if (!alive) {
                          keyDao.a(keystorage.h());
                        }
                        keyDao.b(fnlnKey);
                      }
                    } else {
                      final o keyDao = es.zensavia.transport.h.a().c();
                      boolean alive = false;
                      try {
                        alive = keyDao.a(keystorage.h());
                        keyDao.a(h2);
                      } catch (Exception ex) {
                        final Throwable cause = a_2.a(ex);
                        if (!((Object) cause instanceof StandardException)
                            || !site$140(DiagnosisServlet$AbstractServlet$2.F(""),
                                ((StandardException) (Object) cause).getSQLState())) {
                          throw ex;
                        }
                        a_3.debug(DiagnosisServlet$AbstractServlet$2.F(""), site$141(site$142(site$143())));
                        site$144();
                        a_3.debug(DiagnosisServlet$AbstractServlet$2.F(""), site$145(site$146(site$147())));
                        a_3.debug(DiagnosisServlet$AbstractServlet$2.F(""));
                        if (!alive) {
                          keyDao.a(keystorage.h());
                        }
                        keyDao.a(h2);
                      }
                    }
                  }
                  a_3.warn(DiagnosisServlet$AbstractServlet$2.F(""));
                  b_2.warn(
                      site$148(site$149(site$150(site$151(site$152(new StringBuilder(DiagnosisServlet$AbstractServlet$2.F("")),
                          id),
                          DiagnosisServlet$AbstractServlet$2.F("")),
                          site$153(exc)),
                          DiagnosisServlet$AbstractServlet$2.F(""))));
                  throw new a();
                }
              }

              b_2.info(
                  site$154(site$155(site$156(new StringBuilder(DiagnosisServlet$AbstractServlet$2.F("")),
                      id),
                      DiagnosisServlet$AbstractServlet$2.F(""))));

              keystorage.a(0);
              if (this.e) {
                barcodeInfo.g(DiagnosisServlet$AbstractServlet$2.F(""));
                a(keystorage, barcodeInfo);
              } else {
                a(keystorage, null);
              }

              barcodeStorage.a(cdata.f(), barcodeInfo);

              failed = false;
              return;

            } catch (Throwable t) {
              request.setAttribute(DiagnosisServlet$AbstractServlet$2.F(""), DiagnosisServlet$AbstractServlet$2.F(""));
              if (t instanceof a) {
                return;
              } else {
                throw t;
              }
            } finally {
              if (this.e) {
                b_2.info(
                    site$157(site$158(site$159(site$160(site$161(site$162(new StringBuilder(DiagnosisServlet$AbstractServlet$2.F("")),
                        id),
                        DiagnosisServlet$AbstractServlet$2.F("")),
                        cdata.f()),
                        DiagnosisServlet$AbstractServlet$2.F("")),
                        barcodeStorage.d(cdata.f()))));
              }
              if (executor != null && !executor.isTerminated()) {
                a_3.debug(DiagnosisServlet$AbstractServlet$2.F(""));
                executor.shutdownNow();
                a_3.debug(DiagnosisServlet$AbstractServlet$2.F(""));
              }
            }

          } else {
            a_3.warn(DiagnosisServlet$AbstractServlet$2.F(""));
            b_2.warn(
                site$211(site$212(site$213(new StringBuilder(DiagnosisServlet$AbstractServlet$2.F("")),
                    id),
                    DiagnosisServlet$AbstractServlet$2.F(""))));
            final String s3 = c.a(DiagnosisServlet$AbstractServlet$2.F(""));
            response.setStatus(HttpServletResponse.SC_FORBIDDEN);
            site$214(writer, s3);
            b_2.error(
                site$215(site$216(site$217(site$218(site$219(new StringBuilder(DiagnosisServlet$AbstractServlet$2.F("")),
                    id),
                    DiagnosisServlet$AbstractServlet$2.F("")),
                    s3),
                    DiagnosisServlet$AbstractServlet$2.F(""))));
            return;
          }

        } catch (ParserConfigurationException | TransformerException pe) {
          a_3.error(DiagnosisServlet$AbstractServlet$2.F(""), pe);
          b_2.error(
              site$220(site$221(site$222(new StringBuilder(DiagnosisServlet$AbstractServlet$2.F("")),
                  id),
                  DiagnosisServlet$AbstractServlet$2.F(""))));
          errorXml = c.a(site$223(pe));
        } catch (GeneralSecurityException | UnsupportedEncodingException se) {
          a_3.error(DiagnosisServlet$AbstractServlet$2.F(""), se);
          b_2.error(
              site$224(site$225(site$226(new StringBuilder(DiagnosisServlet$AbstractServlet$2.F("")),
                  id),
                  DiagnosisServlet$AbstractServlet$2.F(""))));
          errorXml = c.a(site$227(se));
        } catch (IllegalArgumentException | ParseException pe) {
          a_3.error(DiagnosisServlet$AbstractServlet$2.F(""), pe);
          b_2.error(
              site$228(site$229(site$230(new StringBuilder(DiagnosisServlet$AbstractServlet$2.F("")),
                  id),
                  DiagnosisServlet$AbstractServlet$2.F(""))));
          errorXml = c.a(site$231(pe));
        } catch (IllegalStateException ex) {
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
          errorXml = c.a(cex.getMessage());
        } catch (IOException | RuntimeException ge) {
          a_3.error(DiagnosisServlet$AbstractServlet$2.F(""), ge);
          b_2.error(
              site$239(site$240(site$241(new StringBuilder(DiagnosisServlet$AbstractServlet$2.F("")),
                  id),
                  DiagnosisServlet$AbstractServlet$2.F(""))));
          errorXml = c.a(site$242(ge));
        }

        a_3.debug(DiagnosisServlet$AbstractServlet$2.F(""), errorXml);

        response.setStatus(HttpServletResponse.SC_INTERNAL_SERVER_ERROR);
        site$243(writer, errorXml);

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
        if (cleanupOnFailure && failed) {
          b(barcodeRegistrationUUID);
        }
      }

    } catch (Throwable undeclared) {
      throw rethrow$(undeclared);
    }
  }

}
