/*
 * Reports which token type is plugged in by listing USB devices through libusb and matching each
 * device's vendor ID. A fresh libusb context is created per call, the device list is walked in
 * libusb's order, and the first matching vendor decides the result. The list and context are
 * released in a finally block, whether the method returns or throws.
 */
package ru.branora.keytool.b;

import java.util.Iterator;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.usb4java.Context;
import org.usb4java.Device;
import org.usb4java.DeviceDescriptor;
import org.usb4java.DeviceList;
import org.usb4java.LibUsb;
import org.usb4java.LibUsbException;

import ru.branora.token.TokenType;

public class UsbTokenDetector {

    private static Logger LOG = LoggerFactory.getLogger(UsbTokenDetector.class);

    public static TokenType detect() {
        Context context = new Context();
        int init = LibUsb.init(context);
        // libusb reports errors as negative return codes; each failed step is logged and thrown as
        // LibUsbException carrying that code.
        if (init < 0) {
            LOG.error(d$c.G(""));
            throw new LibUsbException(d$c.G(""), init);
        } else {
            DeviceList list = new DeviceList();
            init = LibUsb.getDeviceList(context, list);
            if (init < 0) {
                LOG.error(d$c.G(""));
                throw new LibUsbException(d$c.G(""), init);
            } else {
                try {
                    Iterator iterator = list.iterator();

                    while (iterator.hasNext()) {
                        Device device = (Device) iterator.next();
                        DeviceDescriptor descriptor = new DeviceDescriptor();
                        init = LibUsb.getDeviceDescriptor(device, descriptor);
                        if (init < 0) {
                            LOG.error(d$c.G(""));
                            throw new LibUsbException(d$c.G(""), init);
                        }

                        // Only vendor IDs 9436 and 2697 are recognized; other devices are skipped,
                        // so with both present the one listed first wins.
                        switch (descriptor.idVendor()) {
                            case 9436:
                                return TokenType.JACARTA;
                            case 2697:
                                return TokenType.RUTOKEN;
                            default:
                        }
                    }

                    // Reached when no listed device matches, including when the list is empty.
                    return TokenType.EMPTY;
                } finally {
                    // Passing true also unreferences the devices, so Device objects from this list
                    // must not be used after the method returns.
                    LibUsb.freeDeviceList(list, true);
                    LibUsb.exit(context);
                }
            }
        }
    }
}
