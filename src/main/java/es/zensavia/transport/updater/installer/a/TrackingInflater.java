package es.zensavia.transport.updater.installer.a;

import java.util.zip.Inflater;

public class TrackingInflater extends Inflater {

  j$k sink;

  /**
   * Constructor
   */
  public TrackingInflater(final j$k sink) {
    super(false);
    this.sink = sink;
  }

  @Override
  public void setInput(byte[] input, int off, int len) {
    sink.u(input, off, len);
    super.setInput(input, off, len);
  }
}
