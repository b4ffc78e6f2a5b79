package es.zensavia.transport.monitoring.updater;

public final class FilterException extends RuntimeException {
  private Matcher2 filter;

  public FilterException(Matcher2 test1, Exception ex) {
    super(ex);
    filter = test1;
  }

  public FilterException(Matcher2 test1, String msg) {
    super(msg);
    filter = test1;
  }

  public final Matcher2 getFilter() {
    return filter;
  }
}
