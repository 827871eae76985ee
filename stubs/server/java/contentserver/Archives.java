package contentserver;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Arrays;
import java.util.Map;
import java.util.TreeMap;
import java.util.concurrent.ConcurrentHashMap;
import java.util.stream.Stream;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

/**
 * Builds ZIP archives from folders in the layout the app's Unarchiver expects: entry names are
 * relative to the folder (no leading slash, '/' separated), directories have their own entries.
 * The bytes depend only on the folder's content (sorted entries, fixed entry time), so a download
 * resumed with Range after a restart of the server continues the same archive.
 */
final class Archives {

    /** 2020-01-01T00:00:00Z, the time stamped on every entry. */
    private static final long ENTRY_TIME = 1577836800000L;

    private static final class Built {
        final String fingerprint;
        final byte[] bytes;

        Built(String fingerprint, byte[] bytes) {
            this.fingerprint = fingerprint;
            this.bytes = bytes;
        }
    }

    private final Map<String, Built> cache = new ConcurrentHashMap<>();

    /**
     * The archive of the folders' files merged into one root (a name already taken by an earlier
     * folder is skipped), or null when the first folder does not exist. Later folders may be
     * missing or null.
     */
    byte[] archiveOf(Path... folders) throws IOException {
        if (!Files.isDirectory(folders[0])) {
            return null;
        }
        TreeMap<String, Path> entries = new TreeMap<>();
        for (Path folder : folders) {
            if (folder == null || !Files.isDirectory(folder)) {
                continue;
            }
            try (Stream<Path> walk = Files.walk(folder)) {
                for (Path p : (Iterable<Path>) walk.filter(p -> !p.equals(folder))::iterator) {
                    entries.putIfAbsent(entryName(folder, p), p);
                }
            }
        }
        StringBuilder fingerprint = new StringBuilder();
        for (Map.Entry<String, Path> entry : entries.entrySet()) {
            Path p = entry.getValue();
            fingerprint.append(entry.getKey()).append(':')
                    .append(Files.isDirectory(p) ? -1 : Files.size(p)).append(':')
                    .append(Files.getLastModifiedTime(p).toMillis()).append('\n');
        }
        String key = Arrays.toString(folders);
        Built built = cache.get(key);
        if (built != null && built.fingerprint.contentEquals(fingerprint)) {
            return built.bytes;
        }
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        try (ZipOutputStream zip = new ZipOutputStream(out)) {
            for (Map.Entry<String, Path> entry : entries.entrySet()) {
                ZipEntry zipEntry = new ZipEntry(entry.getKey());
                zipEntry.setTime(ENTRY_TIME);
                zip.putNextEntry(zipEntry);
                if (!zipEntry.isDirectory()) {
                    zip.write(Files.readAllBytes(entry.getValue()));
                }
                zip.closeEntry();
            }
        }
        byte[] bytes = out.toByteArray();
        cache.put(key, new Built(fingerprint.toString(), bytes));
        return bytes;
    }

    private static String entryName(Path folder, Path p) {
        String name = folder.relativize(p).toString().replace('\\', '/');
        return Files.isDirectory(p) ? name + "/" : name;
    }
}
