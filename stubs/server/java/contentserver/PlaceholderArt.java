package contentserver;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.awt.image.IndexColorModel;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;

import javax.imageio.ImageIO;

/**
 * Writes the placeholder PNGs of the data folder that are missing: covers (a solid colour with a
 * white title band), preview pages and publication pages (white with one coloured block).
 * Run: java -cp <classes> contentserver.PlaceholderArt [data folder, default stubs/server/data].
 */
public final class PlaceholderArt {

    private static final Object[][] COVERS = {
            {"courier-01.png", 0x1565C0}, {"courier-02.png", 0x2E7D32}, {"courier-03.png", 0xC62828},
            {"courier-04.png", 0xAD1457}, {"courier-special.png", 0x6A1B9A}, {"courier-sandbox.png", 0xEF6C00},
            {"courier-sample.png", 0x37474F}, {"garden-01.png", 0x558B2F}, {"garden-02.png", 0x00838F},
    };

    /** Folder, colour and page count of the preview and publication placeholders. */
    private static final Object[][] PREVIEWS = {
            {"courier-01", 0x1565C0, 3}, {"courier-02", 0x2E7D32, 2}, {"courier-03", 0xC62828, 2},
            {"courier-special", 0x6A1B9A, 2}, {"courier-sample", 0x37474F, 2}, {"garden-02", 0x00838F, 2},
    };

    private static final Object[][] PUBLICATIONS = {
            {"courier-01", 0x1565C0, 4}, {"courier-02", 0x2E7D32, 4}, {"courier-03", 0xC62828, 4},
            {"courier-04", 0xAD1457, 4}, {"courier-special", 0x6A1B9A, 4}, {"courier-sandbox", 0xEF6C00, 2},
            {"garden-01", 0x558B2F, 4}, {"garden-02", 0x00838F, 4},
    };

    public static void main(String[] args) throws IOException {
        Path data = Paths.get(args.length > 0 ? args[0] : "stubs/server/data");
        for (Object[] cover : COVERS) {
            write(data.resolve("covers").resolve((String) cover[0]), cover(150, 200, (Integer) cover[1]));
        }
        for (Object[] preview : PREVIEWS) {
            for (int page = 1; page <= (Integer) preview[2]; page++) {
                write(data.resolve("previews").resolve((String) preview[0]).resolve("img").resolve("p" + page + ".png"),
                        page(200, 260, (Integer) preview[1], page));
            }
        }
        for (Object[] publication : PUBLICATIONS) {
            for (int page = 1; page <= (Integer) publication[2]; page++) {
                write(data.resolve("publications").resolve((String) publication[0]).resolve("pages").resolve("page" + page + ".png"),
                        page(300, 400, (Integer) publication[1], page));
            }
        }
    }

    private static BufferedImage cover(int width, int height, int rgb) {
        BufferedImage image = twoColours(width, height, rgb);
        Graphics2D g = image.createGraphics();
        g.setColor(new Color(rgb));
        g.fillRect(0, 0, width, height);
        g.setColor(Color.WHITE);
        g.fillRect(0, height / 8, width, height / 6);
        g.dispose();
        return image;
    }

    /** White page with one block whose height grows with the page number, so pages differ. */
    private static BufferedImage page(int width, int height, int rgb, int number) {
        BufferedImage image = twoColours(width, height, rgb);
        Graphics2D g = image.createGraphics();
        g.setColor(Color.WHITE);
        g.fillRect(0, 0, width, height);
        g.setColor(new Color(rgb));
        g.fillRect(width / 10, height / 10, width * 8 / 10, Math.min(height * 8 / 10, number * height / 8));
        g.dispose();
        return image;
    }

    /** A 1-bit image with the palette white and rgb, which keeps the PNGs at a few hundred bytes. */
    private static BufferedImage twoColours(int width, int height, int rgb) {
        byte[] r = {(byte) 0xff, (byte) (rgb >> 16)};
        byte[] g = {(byte) 0xff, (byte) (rgb >> 8)};
        byte[] b = {(byte) 0xff, (byte) rgb};
        return new BufferedImage(width, height, BufferedImage.TYPE_BYTE_BINARY, new IndexColorModel(1, 2, r, g, b));
    }

    private static void write(Path file, BufferedImage image) throws IOException {
        if (Files.exists(file)) {
            return;
        }
        Files.createDirectories(file.getParent());
        ImageIO.write(image, "png", file.toFile());
    }
}
