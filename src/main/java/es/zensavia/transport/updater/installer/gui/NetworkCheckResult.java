/*
 * Holds the results of two network checks, one against a balancer URL and one against an updater
 * URL, pairing each URL with the exception its check produced. Every field starts as null until
 * its setter is called.
 */
package es.zensavia.transport.updater.installer.gui;

public class NetworkCheckResult {
    private String balancerURL;
    private String updaterURL;
    /**
     * A null exception alone does not tell a passed check apart from one that was never recorded.
     */
    private Exception balancerCheckException;
    private Exception updaterCheckException;

    public NetworkCheckResult() {
    }

    public String getBalancerURL() {
        return balancerURL;
    }

    public void setBalancerURL(String balancerURL) {
        this.balancerURL = balancerURL;
    }

    public String getUpdaterURL() {
        return updaterURL;
    }

    public void setUpdaterURL(String updaterURL) {
        this.updaterURL = updaterURL;
    }

    public Exception getBalancerCheckException() {
        return balancerCheckException;
    }

    public void setBalancerCheckException(Exception balancerCheckException) {
        this.balancerCheckException = balancerCheckException;
    }

    public Exception getUpdaterCheckException() {
        return updaterCheckException;
    }

    public void setUpdaterCheckException(Exception updaterCheckException) {
        this.updaterCheckException = updaterCheckException;
    }
}
