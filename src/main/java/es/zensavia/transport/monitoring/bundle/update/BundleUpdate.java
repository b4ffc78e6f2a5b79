/*
 * Defines an updater whose update call reports success or throws IOException, and which exposes a
 * build number and a default decoded version string.
 */
package es.zensavia.transport.monitoring.bundle.update;

public interface BundleUpdate
{
    boolean update() throws java.io.IOException;

    String getBuildNumber();

    default String getVersion()
    {
        return BundleUpdateStrings.decode("");
    }
}
