/*
 * QR decoder that passes a new DefaultVersionSpec to the QrDecoder constructor.
 */
package unnamed;

/**
 * QR code decoder.
 */
public class DefaultQrDecoder extends QrDecoder {
    public DefaultQrDecoder() {
        super(new DefaultVersionSpec());
    }
}
