/*
 * Update step that asks the transport over a socket for its version and stores it in the
 * environment. It then asks the update server for a download URL and stores that as a URL.
 */
package es.zensavia.transport.updater.d;

import java.io.IOException;
import java.net.URL;

import org.apache.commons.lang.StringUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class UrlUpdater implements es.zensavia.transport.updater.UpdateStep {

	private static final Logger LOGGER = LoggerFactory
			.getLogger(UrlUpdater.class);

	@Override
	public final boolean perform(es.zensavia.transport.updater.a.UpdaterEnvironment info) {
		try {
			LOGGER.debug(r$a.r(""));
			final String transportVersion;
			try {
				transportVersion = es.zensavia.transport.updater.util.SocketConnector.requestTransportVersion(info);
			} catch (IOException e) {
				LOGGER.info(r$a.r(""));
				LOGGER.error(r$a.r(""), e);
				// A socket failure is logged and reported as a false result rather than thrown.
				return false;
			}
			LOGGER.debug(r$a.r(""), transportVersion);
			info.setTransportVersion(transportVersion);
			final String url = es.zensavia.transport.updater.util.UpdateServerQuery.requestDownloadUrl(info);
			LOGGER.debug(r$a.r(""), url);
			// A blank URL ends the step with false and leaves the download URL unset.
			if (StringUtils.isBlank(url)) {
				return false;
			}
			info.setDownloadURL(new URL(url));
			return true;
		} catch (IOException e) {
			// IOExceptions from the URL query or a malformed URL are wrapped as a step failure.
			throw new es.zensavia.transport.updater.UpdateStepException(this, e);
		}
	}

}
