/*
 * Builds a multipart/form-data body. Text and file parts are queued in the order they are added,
 * and writeToStream writes them to a stream, separated by a random boundary. The boundary also
 * appears in getContentType, so that header must come from the same instance as the body. Write
 * failures are rethrown unchecked. The part classes are inner classes so they can use the
 * builder's getName quoting.
 */
package ch.elvinix.florapp.util;

import android.webkit.MimeTypeMap;

import androidx.annotation.NonNull;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.UUID;

public class MultipartBuilder {

    private final List mParts = new ArrayList<>();
    private final String mBoundary;

    public MultipartBuilder() {
        // Ten dashes followed by the 32 hex digits of a random UUID with its hyphens removed,
        // giving 42 characters that are unlikely to occur in any part.
        mBoundary = "----------" + UUID.randomUUID().toString().replace("-", "");
    }

    @NonNull
    public String getContentType() {
        return String.format("multipart/form-data; boundary=%s", mBoundary);
    }

    public void addString(@NonNull String name, @NonNull String value) {
        mParts.add(new StringPart(name, value));
    }

    public void addFile(@NonNull String name, @NonNull File file) {
        mParts.add(new FilePart(name, file));
    }

    public void writeToStream(@NonNull OutputStream stream) {
        try {
            // getBytes() uses the platform default charset, which is UTF-8 on Android.
            byte[] crlf = "\r\n".getBytes();

            for (Iterator iterator = mParts.iterator(); iterator.hasNext(); ) {
                Part part = (Part) iterator.next();

                // Each part is framed as --boundary, CRLF, part headers and content, CRLF. With no
                // parts, only the closing delimiter is written.
                stream.write("--".getBytes());
                stream.write(mBoundary.getBytes());
                stream.write(crlf);

                part.writeToStream(stream);

                stream.write(crlf);
            }

            // The closing delimiter is the boundary with two dashes added after it.
            stream.write("--".getBytes());
            stream.write(mBoundary.getBytes());
            stream.write("--".getBytes());
        } catch (IOException e) {
            // The IOException propagates unchanged; the throw keyword only tells the compiler this
            // line does not complete.
            throw sneakyThrow(e);
        }
    }

    /**
     * Only double quotes are changed, to %22, so a name cannot end its quoted header value; no
     * other character is altered.
     */
    private String getName(String text) {
        return text.replace("\"", "%22");
    }

    // Rethrows a checked exception without declaring it.
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        // Erasure makes the cast to T do nothing at run time, and T is inferred as
        // RuntimeException at the call site, so the checked exception escapes without a throws
        // clause.
        throw (T) thrown;
    }

    private interface Part {

        void writeToStream(@NonNull OutputStream stream) throws IOException;

    }

    /**
     * Writes the disposition header, a blank line and the raw value; the CRLF after the value
     * comes from the builder.
     */
    public class StringPart implements Part {

        private final String mName;
        private final String mValue;

        public StringPart(@NonNull String name, @NonNull String value) {
            mName = name;
            mValue = value;
        }

        @Override
        public void writeToStream(@NonNull OutputStream stream) throws IOException {
            stream.write(String.format(Locale.ENGLISH,
                    "Content-Disposition: form-data; name=\"%s\"\r\n" +
                            "\r\n" +
                            "%s",
                    getName(mName), mValue).getBytes());
        }

    }

    public class FilePart implements Part {

        private final String mName;
        private final File mFile;

        public FilePart(@NonNull String name, @NonNull File file) {
            mName = name;
            mFile = file;
        }

        @Override
        public void writeToStream(@NonNull OutputStream stream) throws IOException {
            // The MIME type is looked up from the file's extension, taken from its URI.
            String extension = MimeTypeMap.getFileExtensionFromUrl(mFile.toURI().toString());
            String mimeType = MimeTypeMap.getSingleton().getMimeTypeFromExtension(extension);

            stream.write(String.format(Locale.ENGLISH,
                    "Content-Disposition: form-data; name=\"%s\"; filename=\"%s\"\r\n" +
                            "Content-Type: %s\r\n" +
                            "\r\n",
                    getName(mName), getName(mFile.getName()), mimeType).getBytes());

            // Copies the file in 8 KiB chunks until read returns -1. Only the input stream is
            // closed here; the output stream stays open for the caller.
            try (InputStream inputStream = new FileInputStream(mFile)) {
                byte[] buffer = new byte[8 * 1024];

                int bytesRead;
                while ((bytesRead = inputStream.read(buffer)) > 0) {
                    stream.write(buffer, 0, bytesRead);
                }
            }
        }

    }

}
