package es.zensavia.transport.monitoring.bundle.update;

public interface BundleUpdate
{
    boolean update();

    String getBuildNumber();

    default String getVersion()
    {
        return BundleUpdateStrings.decode("");
    }
}
