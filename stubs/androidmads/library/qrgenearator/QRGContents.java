/*
 * Stand-in for androidmads.library.qrgenearator.QRGContents of the QRGenerator library (not
 * served): the kinds of content QRGEncoder encodes. Only plain text is used by the app.
 */
package androidmads.library.qrgenearator;

public final class QRGContents {

    private QRGContents() {
    }

    public static final class Type {
        public static final String TEXT = "TEXT_TYPE";

        private Type() {
        }
    }
}
