package es.zensavia.http;

/**
 * Ответ клиенту уже отправлен (или клиент отключился): обработка запроса прерывается без нового ответа.
 */
class RequestAbortedException extends RuntimeException {
}
