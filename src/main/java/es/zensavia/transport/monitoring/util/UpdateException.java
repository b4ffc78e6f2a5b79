package es.zensavia.transport.monitoring.util;

/**
 * Error al ejecutar un comando o script del sistema operativo.
 */
public class UpdateException extends RuntimeException {

  public UpdateException(String message) {
    super(message);
  }
}
