package es.zensavia.transport;

/**
 * Проверка ключа перед обращением к веб-службе обмена: part 004's name for the key listener DownloadKeyCheck.
 */
public class ExchangeKeyCheck extends DownloadKeyCheck {
}
