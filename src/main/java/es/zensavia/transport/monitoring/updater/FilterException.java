/*
 * Unchecked exception that carries the UpdateStep that failed, wrapping either a cause or a
 * message, readable through getFilter.
 */
package es.zensavia.transport.monitoring.updater;

public final class FilterException extends RuntimeException {
  private UpdateStep filter;

  public FilterException(UpdateStep step, Exception ex) {
    super(ex);
    filter = step;
  }

  public FilterException(UpdateStep step, String msg) {
    super(msg);
    filter = step;
  }

  public final UpdateStep getFilter() {
    return filter;
  }
}
