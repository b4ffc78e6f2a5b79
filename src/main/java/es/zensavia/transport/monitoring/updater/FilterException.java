package es.zensavia.transport.monitoring.updater;

public final class FilterException extends RuntimeException {
  private UpdateStep filter;

  public FilterException(UpdateStep test1, Exception ex) {
    super(ex);
    filter = test1;
  }

  public FilterException(UpdateStep test1, String msg) {
    super(msg);
    filter = test1;
  }

  public final UpdateStep getFilter() {
    return filter;
  }
}
