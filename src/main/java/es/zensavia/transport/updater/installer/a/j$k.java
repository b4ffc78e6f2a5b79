package es.zensavia.transport.updater.installer.a;

import java.io.FilterInputStream;
import java.io.InputStream;

/**
 * Input stream of a wrapped url connection; counts the bytes handed on to an inflater.
 */
class j$k extends FilterInputStream {

  long count;

  j$k(final InputStream in) {
    super(in);
  }

  void u(byte[] input, int off, int len) {
    count += len;
  }
}
