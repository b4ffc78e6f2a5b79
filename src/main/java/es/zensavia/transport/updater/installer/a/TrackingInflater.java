/*
 * An Inflater that reports every compressed chunk to a CountingInputStream before inflating it, in
 * the order it arrives.
 */
package es.zensavia.transport.updater.installer.a;

import java.util.zip.Inflater;

public class TrackingInflater extends Inflater {

  CountingInputStream sink;

  /**
   * Constructor
   */
  public TrackingInflater(final CountingInputStream sink) {
    // false means a zlib header and checksum are expected around the data.
    super(false);
    this.sink = sink;
  }

  @Override
  public void setInput(byte[] input, int off, int len) {
    sink.countInput(input, off, len);
    super.setInput(input, off, len);
  }
}
