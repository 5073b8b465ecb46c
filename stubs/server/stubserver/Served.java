/*
 * Stand-in for the app's backend, used by the tests and by the start command. Not production code.
 *
 * Served files: seeded images are small solid-colour PNGs drawn in
 * memory, uploads are answered as sent, downloads (APKs, voice engines) are placeholder bytes.
 */
package stubserver;

import stubserver.StubServer.Resp;

import javax.imageio.ImageIO;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

final class Served {
    private static final Map<String, byte[]> PNG_CACHE = new ConcurrentHashMap<>();

    private Served() {
    }

    /** GET of a served path on any host; 404 for anything not seeded, uploaded or stored. */
    static Resp serve(Store s, String path) {
        byte[] stored;
        Integer size;
        boolean image;
        synchronized (s) {
            stored = s.file(path);
            size = s.downloads.get(path);
            image = s.images.contains(path);
        }
        if (stored != null) return new Resp(200, type(path), stored);
        if (image) return new Resp(200, "image/png", PNG_CACHE.computeIfAbsent(path, Served::png));
        if (size != null) return new Resp(200, type(path), placeholder(path, size));
        return Resp.notFound();
    }

    static String type(String name) {
        String n = name.toLowerCase(Locale.ROOT);
        if (n.endsWith(".png")) return "image/png";
        if (n.endsWith(".jpg") || n.endsWith(".jpeg")) return "image/jpeg";
        if (n.endsWith(".apk")) return "application/vnd.android.package-archive";
        return "application/octet-stream";
    }

    /** A 120x90 PNG in one colour derived from the path. */
    static byte[] png(String path) {
        int h = path.hashCode();
        int rgb = (0x40 + (h & 0x7f)) << 16 | (0x40 + ((h >> 8) & 0x7f)) << 8 | (0x40 + ((h >> 16) & 0x7f));
        BufferedImage img = new BufferedImage(120, 90, BufferedImage.TYPE_INT_RGB);
        for (int y = 0; y < img.getHeight(); y++)
            for (int x = 0; x < img.getWidth(); x++) img.setRGB(x, y, rgb);
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        try {
            ImageIO.write(img, "png", out);
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
        return out.toByteArray();
    }

    /** Placeholder bytes (not a real package) of the given size, starting with a readable note. */
    static byte[] placeholder(String path, int size) {
        byte[] note = ("stand-in placeholder for " + path + "\n").getBytes(StandardCharsets.UTF_8);
        byte[] b = new byte[Math.max(size, note.length)];
        System.arraycopy(note, 0, b, 0, note.length);
        for (int i = note.length; i < b.length; i++) b[i] = (byte) ('a' + i % 26);
        return b;
    }
}
