/*
 * Stand-in for the service-wrapper library (Windows services through procrun): failure of a
 * service command.
 */
package ru.branora.service;

public class ServiceException extends Exception {

    public ServiceException(String message) {
        super(message);
    }
}
