/*
 * Stand-in for the scanner module's camera and decoder. The camera is the image file named by the
 * JVM system property gege.camera.image (read at each scan); the code in it, QR or barcode, is
 * decoded with zxing. Decoding reads the file with the JVM's ImageIO, the host here being a JVM.
 */
package barcode;

import com.google.zxing.BinaryBitmap;
import com.google.zxing.DecodeHintType;
import com.google.zxing.LuminanceSource;
import com.google.zxing.MultiFormatReader;
import com.google.zxing.ReaderException;
import com.google.zxing.RGBLuminanceSource;
import com.google.zxing.common.HybridBinarizer;

import java.awt.image.BufferedImage;
import java.io.File;
import java.io.IOException;
import java.util.EnumMap;
import java.util.Map;

import javax.imageio.ImageIO;

final class CameraImageDecoder {

    static final String CAMERA_IMAGE_PROPERTY = "gege.camera.image";

    private CameraImageDecoder() {
    }

    /** The text of the code the camera sees, or null when there is no image or no code in it. */
    static String scan() {
        String path = System.getProperty(CAMERA_IMAGE_PROPERTY);
        if (path == null || path.isEmpty()) {
            return null;
        }
        try {
            BufferedImage image = ImageIO.read(new File(path));
            if (image == null) {
                return null;
            }
            int width = image.getWidth();
            int height = image.getHeight();
            int[] pixels = image.getRGB(0, 0, width, height, null, 0, width);
            LuminanceSource source = new RGBLuminanceSource(width, height, pixels);
            Map<DecodeHintType, Object> hints = new EnumMap<>(DecodeHintType.class);
            hints.put(DecodeHintType.TRY_HARDER, Boolean.TRUE);
            return new MultiFormatReader().decode(new BinaryBitmap(new HybridBinarizer(source)), hints).getText();
        } catch (IOException | ReaderException e) {
            return null;
        }
    }
}
