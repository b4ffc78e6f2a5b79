package es.zensavia.transport.updater.installer.a;

import java.io.FilterInputStream;
import java.io.InputStream;

/**
 * Input stream of a wrapped url connection; counts the bytes handed on to an inflater.
 */
class CountingInputStream extends FilterInputStream {

  long count;

  CountingInputStream(final InputStream in) {
    super(in);
  }

  void countInput(byte[] input, int off, int len) {
    count += len;
  }
}
