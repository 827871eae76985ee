/*
 * Sends one HTTP GET or POST and either buffers the body for a ResponseSerializer or streams it
 * into the destination file. run does the work on the calling thread, and runWithCompletionHandler
 * wraps it in a new thread that posts the outcome to the main looper through dispatchCompletion.
 * The volatile cancelled flag and connection field are shared by the worker thread, cancel and the
 * posted runnables. cancel disconnects the live connection, the read loops throw once they see the
 * flag, and the posted progress and completion check it before calling out. Parameters, headers,
 * serializer and destination should be set before running, since openConnection and run read them
 * at that point.
 */
package com.brisanor.android.cmn.network;

import android.os.Handler;
import android.os.Looper;

import com.brisanor.android.cmn.network.serializer.ResponseSerializer;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InterruptedIOException;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.LinkedHashMap;
import java.util.Map;

import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLSocketFactory;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * HTTP request over HttpURLConnection. GET sends the parameters in the query string, POST as an
 * application/x-www-form-urlencoded body. The response body is handed to the response serializer,
 * or, with a download destination, written to that file.
 */
public class NetworkRequest implements INetworkRequest {
    private static final Logger logger = LoggerFactory.getLogger(NetworkRequest.class);

    /**
     * A connect longer than 30 s or a read stall longer than 60 s ends in an exception thrown from
     * run, which the threaded path reports through onError.
     */
    private static final int CONNECT_TIMEOUT_MILLIS = 30000;
    private static final int READ_TIMEOUT_MILLIS = 60000;
    /**
     * Chunk size for both read loops; progress is posted once per read, and a read may return
     * fewer bytes than this.
     */
    private static final int BUFFER_SIZE = 8192;

    public enum NetworkRequestMethod {
        GET,
        POST
    }

    /**
     * Receives, on the main thread, the length of the destination file and the length it will
     * have when the download is complete (-1 when the server sends no length).
     */
    public interface ProgressHandler {
        void onProgress(int bytesWritten, int expectedLength);
    }

    private final String url;
    private final NetworkRequestMethod method;
    // Insertion order is kept; setting a name again replaces its value in place.
    private final Map<String, String> requestParameters = new LinkedHashMap<>();
    private final Map<String, String> requestHeaders = new LinkedHashMap<>();
    private ResponseSerializer responseSerializer;
    private SSLSocketFactory sslSocketFactory;
    private File downloadDestinationFile;
    private ProgressHandler progressHandler;
    private Handler mainHandler;
    private byte[] responseData;
    /**
     * Written by cancel on any thread and read by the worker loops and the main-thread runnables,
     * hence volatile. Nothing ever clears it, so once cancelled the instance stays silent.
     */
    private volatile boolean cancelled = false;
    /**
     * Non-null only while run is inside its try block, so cancel has a connection to disconnect.
     */
    private volatile HttpURLConnection connection;

    /**
     * Set only by runWithCompletionHandler, and both dispatch methods dereference it, so they
     * expect that path rather than a bare run.
     */
    protected INetworkRequest.CompletionHandler completionHandler;

    public NetworkRequest(String url, NetworkRequestMethod method) {
        this.url = url;
        this.method = method;
    }

    public void setRequestParameter(String name, String value) {
        requestParameters.put(name, value);
    }

    public void setRequestHeader(String name, String value) {
        requestHeaders.put(name, value);
    }

    public void setResponseSerializer(ResponseSerializer responseSerializer) {
        this.responseSerializer = responseSerializer;
    }

    public ResponseSerializer getResponseSerializer() {
        return responseSerializer;
    }

    /**
     * Used only when the URL is https.
     */
    public void setSSLSocketFactory(SSLSocketFactory sslSocketFactory) {
        this.sslSocketFactory = sslSocketFactory;
    }

    public void setDownloadDestination(String downloadDestination) {
        this.downloadDestinationFile = new File(downloadDestination);
    }

    public File getDownloadDestinationFile() {
        return downloadDestinationFile;
    }

    public void setProgressHandler(ProgressHandler progressHandler) {
        this.progressHandler = progressHandler;
    }

    /**
     * Runs the request on the calling thread. An HTTP status of 400 or above, a transport failure,
     * a cancel or a body the serializer rejects is thrown.
     */
    @Override
    public void run() throws Exception {
        // openConnection already writes a POST body before connection is set. A cancel during that
        // step only sets the flag, which the read loops check later.
        HttpURLConnection urlConnection = openConnection();
        connection = urlConnection;
        try {
            int responseCode = urlConnection.getResponseCode();
            // For example, a 404 becomes an IOException whose message starts with "HTTP 404",
            // thrown before any body is read, so neither the serializer nor the destination file
            // is touched.
            if (responseCode >= 400) {
                throw new IOException("HTTP " + responseCode + " " + urlConnection.getResponseMessage());
            }
            if (downloadDestinationFile != null) {
                // 206 answers a Range request, so the body continues the existing file; any other
                // success status carries the whole file.
                writeResponseToDestinationFile(urlConnection, responseCode == HttpURLConnection.HTTP_PARTIAL);
            } else {
                responseData = readResponse(urlConnection.getInputStream());
                if (responseSerializer != null) {
                    responseSerializer.serializeResponse(responseData);
                }
            }
        } finally {
            // Runs on success, failure and cancel alike, so cancel never sees a connection that
            // has already been released.
            urlConnection.disconnect();
            connection = null;
        }
    }

    /**
     * Runs the request on a new thread and calls the handler on the main thread. With a response
     * serializer, onSuccess receives the serialized response. A cancelled request calls nothing.
     */
    @Override
    public void runWithCompletionHandler(INetworkRequest.CompletionHandler completionHandler) {
        this.completionHandler = completionHandler;
        final Handler handler = getMainHandler();
        // Each call starts its own thread. Any exception from run, including a cancel's
        // InterruptedIOException, is carried to the main thread as finalError rather than thrown.
        new Thread(new Runnable() {
            @Override
            public void run() {
                Exception error = null;
                try {
                    NetworkRequest.this.run();
                } catch (Exception e) {
                    error = e;
                }
                final Exception finalError = error;
                // The completion is posted even after a cancel; dispatchCompletion drops it on the
                // main thread by checking the flag.
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        dispatchCompletion(finalError);
                    }
                });
            }
        }).start();
    }

    /**
     * Stops a running request: the connection is closed and no completion is called. An unfinished
     * download goes through deleteDestinationFileWithInterruptedDownload.
     */
    @Override
    public void cancel() {
        // The flag is set before the disconnect, so a pending completion is suppressed even if the
        // request had already finished.
        cancelled = true;
        // Copied to a local because the worker thread may null the field between the check and the
        // disconnect.
        HttpURLConnection urlConnection = connection;
        if (urlConnection != null) {
            urlConnection.disconnect();
        }
    }

    /**
     * Called on the main thread on success when no response serializer is set. Passes the raw
     * body (null for a download).
     */
    protected void dispatchSuccessWithoutResponseSerializer() {
        this.completionHandler.onSuccess(responseData);
    }

    /**
     * Called when a download breaks off before the body ends. Deletes the partial file.
     */
    protected void deleteDestinationFileWithInterruptedDownload() {
        if (downloadDestinationFile != null && downloadDestinationFile.exists()) {
            downloadDestinationFile.delete();
        }
    }

    private void dispatchCompletion(Exception error) {
        if (cancelled) {
            return;
        }
        if (error != null) {
            logger.error("Network request to {} failed.", url, error);
            completionHandler.onError(error);
        } else if (responseSerializer != null && downloadDestinationFile == null) {
            completionHandler.onSuccess(responseSerializer.getSerializedResponse());
        } else {
            dispatchSuccessWithoutResponseSerializer();
        }
    }

    private HttpURLConnection openConnection() throws IOException {
        String parameters = encodeRequestParameters();
        String address = url;
        if (method == NetworkRequestMethod.GET && parameters.length() > 0) {
            address = url + (url.contains("?") ? "&" : "?") + parameters;
        }
        // Only the base url is logged, not the query string built above.
        logger.debug("{} {}", method, url);

        HttpURLConnection urlConnection = (HttpURLConnection) new URL(address).openConnection();
        if (sslSocketFactory != null && urlConnection instanceof HttpsURLConnection) {
            ((HttpsURLConnection) urlConnection).setSSLSocketFactory(sslSocketFactory);
        }
        urlConnection.setConnectTimeout(CONNECT_TIMEOUT_MILLIS);
        urlConnection.setReadTimeout(READ_TIMEOUT_MILLIS);
        urlConnection.setRequestMethod(method.name());
        for (Map.Entry<String, String> header : requestHeaders.entrySet()) {
            urlConnection.setRequestProperty(header.getKey(), header.getValue());
        }

        if (method == NetworkRequestMethod.POST) {
            byte[] body = parameters.getBytes("UTF-8");
            urlConnection.setDoOutput(true);
            urlConnection.setRequestProperty("Content-Type", "application/x-www-form-urlencoded; charset=UTF-8");
            // Content-Length is set to the UTF-8 byte count, and the body is streamed without
            // being buffered by the connection.
            urlConnection.setFixedLengthStreamingMode(body.length);
            OutputStream outputStream = urlConnection.getOutputStream();
            try {
                outputStream.write(body);
            } finally {
                outputStream.close();
            }
        }
        return urlConnection;
    }

    private String encodeRequestParameters() throws IOException {
        StringBuilder builder = new StringBuilder();
        for (Map.Entry<String, String> parameter : requestParameters.entrySet()) {
            // A null value leaves the pair out of the request entirely, while an empty string is
            // still sent as "name=".
            if (parameter.getValue() == null) {
                continue;
            }
            // The '&' separator goes before every pair except the first one written, so skipped
            // nulls leave no doubled separators.
            if (builder.length() > 0) {
                builder.append('&');
            }
            builder.append(URLEncoder.encode(parameter.getKey(), "UTF-8"))
                    .append('=')
                    .append(URLEncoder.encode(parameter.getValue(), "UTF-8"));
        }
        return builder.toString();
    }

    private byte[] readResponse(InputStream inputStream) throws IOException {
        ByteArrayOutputStream outputStream = new ByteArrayOutputStream();
        try {
            byte[] buffer = new byte[BUFFER_SIZE];
            int count;
            while ((count = inputStream.read(buffer)) != -1) {
                // The flag is checked only after a read returns, so a read blocked on the network
                // ends through cancel's disconnect, not through the flag.
                if (cancelled) {
                    throw new InterruptedIOException("Network request cancelled.");
                }
                outputStream.write(buffer, 0, count);
            }
        } finally {
            inputStream.close();
        }
        return outputStream.toByteArray();
    }

    private void writeResponseToDestinationFile(HttpURLConnection urlConnection, boolean append) throws IOException {
        File parent = downloadDestinationFile.getParentFile();
        if (parent != null) {
            parent.mkdirs();
        }
        int bytesWritten = append ? (int) downloadDestinationFile.length() : 0;
        int contentLength = urlConnection.getContentLength();
        // For example, a 3,000-byte partial file answered by a 206 with Content-Length 7,000
        // starts progress at 3,000 with expectedLength 10,000. A 200 starts at 0 with
        // expectedLength equal to the Content-Length.
        int expectedLength = contentLength >= 0 ? bytesWritten + contentLength : -1;

        InputStream inputStream = urlConnection.getInputStream();
        // With append false the existing file is truncated, so a 200 replaces a partial file
        // rather than extending it.
        OutputStream outputStream = new FileOutputStream(downloadDestinationFile, append);
        boolean completed = false;
        try {
            byte[] buffer = new byte[BUFFER_SIZE];
            int count;
            while ((count = inputStream.read(buffer)) != -1) {
                if (cancelled) {
                    throw new InterruptedIOException("Download cancelled.");
                }
                outputStream.write(buffer, 0, count);
                bytesWritten += count;
                dispatchProgress(bytesWritten, expectedLength);
            }
            // A closed connection can end the stream early without an error.
            if (expectedLength >= 0 && bytesWritten < expectedLength) {
                // For example, expectedLength 10,000 with a stream ending at 9,200 throws here.
                // The finally then deletes the whole file, including any part kept from before a
                // resumed request.
                throw new IOException("Download ended after " + bytesWritten + " of " + expectedLength + " bytes.");
            }
            completed = true;
        } finally {
            try {
                outputStream.close();
                inputStream.close();
            } finally {
                // completed stays false on every thrown path (cancel, read error, short body), so
                // only a complete body leaves the file in place. This runs even when closing a
                // stream throws.
                if (!completed) {
                    deleteDestinationFileWithInterruptedDownload();
                }
            }
        }
    }

    private void dispatchProgress(final int bytesWritten, final int expectedLength) {
        // Captured now, so the posted runnable uses the handler that was set when this chunk was
        // written.
        final ProgressHandler handler = progressHandler;
        if (handler == null) {
            return;
        }
        getMainHandler().post(new Runnable() {
            @Override
            public void run() {
                // Progress posts still queued when cancel is called are dropped here.
                if (!cancelled) {
                    handler.onProgress(bytesWritten, expectedLength);
                }
            }
        });
    }

    /**
     * synchronized because the caller's thread and the worker thread may both reach this lazily,
     * and it keeps a single Handler.
     */
    private synchronized Handler getMainHandler() {
        if (mainHandler == null) {
            mainHandler = new Handler(Looper.getMainLooper());
        }
        return mainHandler;
    }
}
