package com.pelberen.sdk.http;

import android.text.TextUtils;

import com.pelberen.sdk.common.Logger;
import com.pelberen.sdk.utils.StringUtils;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.util.concurrent.Callable;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.TimeoutException;

import org.json.JSONObject;

public class HttpManager {
    private static final String LOG_TAG = HttpManager.class.getSimpleName();

    private static final String AUTHORIZATION_HEADER = "Authorization";
    private static final String CONTENT_TYPE_HEADER = "Content-Type";
    private static final String APPLICATION_JSON = "application/json";

    /**
     * Seconds that execute waits for one attempt; the same value bounds the later wait for the
     * executor to stop.
     */
    public static final long TIMEOUT = 20;

    /**
     * Passed to every HttpConnector built in the retrying sendRequest.
     */
    private static final String SERVER_API_VERSION = "v5";

    /**
     * True only while onTokenInvalid runs, so a 401 on a request made during that time ends its
     * loop instead of starting a nested refresh.
     */
    private boolean refreshing = false;

    private static final int UPGRADE_REQUIRED = 426;

    private RefreshTokenListener refreshTokenListener;

    public void setRefreshTokenListener(RefreshTokenListener listener) {
        this.refreshTokenListener = listener;
    }

    private UpgradeRequiredListener upgradeRequiredListener;

    public void setUpgradeRequiredListener(UpgradeRequiredListener listener) {
        this.upgradeRequiredListener = listener;
    }


    /**
     * Read again on every attempt, so a value set during a token refresh is used by the retried
     * attempt.
     */
    private String authorization;
    public void setAuthorization(String authorization) {
        this.authorization = authorization;
    }

    /**
     * Single attempt with no content type, so a 2xx body arrives as raw bytes; any non-2xx status
     * gives null.
     */
    public byte[] get(String url) {
        try {
            HttpResponse response = sendRequest(url, HttpMethod.GET);
            if (!response.isSucceeded()) {
                return null;
            }
            return response.getBuffer();
        } catch (Exception e) {
            return null;
        }
    }

    /**
     * Decodes the raw bytes with the platform default charset; a null buffer, as readBytes gives
     * on a read failure, yields null.
     */
    public String get(String url, int attempts) {
        try {
            HttpResponse response =
                    sendRequest(url, HttpMethod.GET, null, null, attempts);
            if (!response.isSucceeded()) {
                return null;
            }
            return response.getBuffer() == null ? null : new String(response.getBuffer());
        } catch (Exception e) {
            return null;
        }
    }

    /**
     * The application/json content type makes a 2xx body be read as a string, which is returned as
     * is.
     */
    public String getJSON(String url) {
        try {
            HttpResponse response =
                    sendRequest(url, HttpMethod.GET, APPLICATION_JSON, null);
            if (!response.isSucceeded()) {
                return null;
            }
            return response.getBody();
        } catch (Exception e) {
            return null;
        }
    }

    public String post(String url) {
        return post(url, 1);
    }

    /**
     * POST without body or content type: output is enabled, but nothing is written because data is
     * null.
     */
    public String post(String url, int attempts) {
        try {
            HttpResponse response =
                    sendRequest(url, HttpMethod.POST, null, null, attempts);
            if (!response.isSucceeded()) {
                return null;
            }
            return response.getBuffer() == null ? null : new String(response.getBuffer());
        } catch (Exception e) {
            return null;
        }
    }

    /**
     * Returns the whole response even when it failed, so callers can read the status and error
     * body; content is encoded with the platform default charset.
     */
    public HttpResponse post(final String url, final String content) throws MalformedURLException {
        try {
            return sendRequest(url, HttpMethod.POST, APPLICATION_JSON, content.getBytes());
        } catch (Exception e) {
            return null;
        }
    }

    public HttpResponse post(final String url, final String content, int attempts) {
        try {
            return sendRequest(url, HttpMethod.POST, APPLICATION_JSON, content.getBytes(), attempts);
        } catch (Exception e) {
            return null;
        }
    }

    /**
     * Same as getJSON but with POST and no body.
     */
    public String postJSON(String url) {
        try {
            HttpResponse response =
                    sendRequest(url, HttpMethod.POST, APPLICATION_JSON, null);
            if (!response.isSucceeded()) {
                return null;
            }
            return response.getBody();
        } catch (Exception e) {
            return null;
        }
    }

    /**
     * True only for exactly 200; another 2xx such as 204 gives false.
     */
    public boolean delete(String url) {
        try {
            return (sendRequest(url, HttpMethod.DELETE, APPLICATION_JSON, null).getCode() == HttpURLConnection.HTTP_OK);
        } catch (Exception e) {
            return false;
        }
    }

    public JSONObject postJSON(String url, JSONObject data) {
        return postJSON(url, data, 1);
    }

    /**
     * Parses the body whether or not the request succeeded, so a JSON error body from a 4xx or 5xx
     * is returned as well; any parse failure, including a missing body, gives null.
     */
    public JSONObject postJSON(String url, JSONObject data, int attempts) {
        try {
            HttpResponse response =
                    sendRequest(url, HttpMethod.POST, APPLICATION_JSON, data.toString().getBytes(), attempts);
            return new JSONObject(response.getBody());
        } catch (Exception e) {
            return null;
        }
    }

    /**
     * Defaults to five attempts, whereas the other short overloads use one.
     */
    public HttpResponse postJSON(String url, String content) {
        return postJSON(url, content, 5);
    }

    public HttpResponse postJSON(final String url, final String content, int attempts) {
        try {
            return sendRequest(url, HttpMethod.POST, APPLICATION_JSON, content.getBytes(), attempts);
        } catch (Exception e) {
            return null;
        }
    }

    /**
     * Builds one multipart/form-data part in memory, with the file bytes under the field name file
     * and photoName as the file name, then sends it in one PUT attempt. Returns true only for
     * status 200, and any failure is logged and gives false.
     */
    public boolean putImage(final String url, final File file, final String photoName) {
        try {
            String twoHyphens = "--";
            // Must match the boundary named in the Content-Type passed to sendRequest below; parts
            // open with -- plus this value, and the body closes with the value wrapped in -- on
            // both sides.
            String boundary = "----------------------------967855782483511510537067";
            String crlf = "\r\n";

            String contentType = "image/jpg";

            // 10000 is only the initial capacity; the stream grows to hold the whole file.
            ByteArrayOutputStream stream = new ByteArrayOutputStream(10000);
            DataOutputStream request = new DataOutputStream(stream);
            // writeBytes keeps only the low eight bits of each char, so these header lines,
            // photoName included, are written one byte per character.
            request.writeBytes(twoHyphens + boundary + crlf);
            request.writeBytes("Content-Disposition: form-data; name=\"file\"; filename=\"" + photoName + "\"" + crlf);
            request.writeBytes("Content-Type: " + contentType + crlf);
            request.writeBytes("Content-Transfer-Encoding: binary" + crlf);
            // The blank line ends the part headers; the file bytes follow directly.
            request.writeBytes(crlf);

            try (FileInputStream fis = new FileInputStream(file)) {
                byte[] data = new byte[8192];

                int count;
                while ((count = fis.read(data)) != -1) {
                    request.write(data, 0, count);
                }
            }
            // The CRLF ends the file data, and the trailing -- on the next delimiter marks the
            // last part.
            request.writeBytes(crlf);
            request.writeBytes(twoHyphens + boundary + twoHyphens + crlf);
            request.flush();
            request.close();

            HttpResponse response = sendRequest(url, HttpMethod.PUT, "multipart/form-data; boundary=" + boundary, stream.toByteArray());
            return (response.isSucceeded() && response.getCode() == HttpURLConnection.HTTP_OK);
        } catch (Exception e) {
            Logger.error(LOG_TAG, "putImage error: ", e);
            return false;
        }
    }

    public JSONObject put(String url, JSONObject value) {
        return put(url, value.toString());
    }

    /**
     * Returns null for a non-2xx status, a null body, or a body that is not a JSON object.
     */
    public JSONObject put(String url, String value) {
        try {
            HttpResponse response =
                    sendRequest(url, HttpMethod.PUT, APPLICATION_JSON, value.getBytes());
            if (response.isSucceeded() && response.getBody() != null) {
                return new JSONObject(response.getBody());
            }
        } catch (Exception ignored) {
        }

        return null;
    }

    /**
     * PUT without a body: output is enabled but nothing is written.
     */
    public HttpResponse put(String url) {
        try {
            return sendRequest(url, HttpMethod.PUT, APPLICATION_JSON, null);
        } catch (Exception e) {
            return null;
        }
    }

    public HttpResponse put(final String url, final String content, int attempts) {
        try {
            return sendRequest(url, HttpMethod.PUT, APPLICATION_JSON, content.getBytes(), attempts);
        } catch (Exception e) {
            return null;
        }
    }

    /**
     * Single-attempt shortcuts to the retrying sendRequest.
     */
    private HttpResponse sendRequest(String url, HttpMethod method) {
        return sendRequest(url, method, null, null, 1);
    }

    private HttpResponse sendRequest(String url, HttpMethod method, String contentType, byte[] data) {
        return sendRequest(url, method, contentType, data, 1);
    }

    /**
     * Reads the stream to its end in 8 KB chunks and then closes it. A failed read or any Error
     * gives null rather than a partial result, while a failure to close is only logged and the
     * bytes are still returned.
     */
    private byte[] readBytes(InputStream stream) {
        try {
            ByteArrayOutputStream output = new ByteArrayOutputStream();

            byte[] buffer = new byte[8192];
            int size = 0;
            while (true) {
                try {
                    size = stream.read(buffer);
                    if (size == -1) {
                        break;
                    }
                } catch (IOException ex) {
                    ex.printStackTrace();
                    // Rethrown only so that the outer catch turns it into a null result.
                    throw ex;
                }
                output.write(buffer, 0, size);
            }

            byte[] result = output.toByteArray();
            if (stream != null) {
                try {
                    stream.close();
                } catch (IOException ex) {
                    Logger.warn(LOG_TAG, "Closing input stream", ex);
                }
            }
            return result;
        } catch (Error | Exception ex) {
            return null;
        }
    }

    /**
     * Makes up to attempts tries and stops at the first 2xx. A try that throws is logged and uses
     * up an attempt, as does a status outside 200-499 such as 5xx. A 401 calls the refresh
     * listener at most once per call, and a successful refresh gives the attempt back: with
     * attempts=1, a 401 then a refresh runs the request a second time. When no try produced a
     * response (each threw, or attempts was zero or less), a fixed fallback response is returned,
     * so the result is never null.
     */
    private HttpResponse sendRequest(String url, HttpMethod method, String contentType, byte[] data, int attempts) {
        HttpResponse response = null;
        boolean tokenRefreshed = false;
        for (; attempts > 0; attempts--) {
            try {
                HttpConnector connector = new HttpConnector(url, SERVER_API_VERSION);
                if (authorization != null) {
                    connector.setAuthorization(authorization);
                }

                response = sendRequest(connector, new HttpRequest(method, contentType, data));
                if (response.isSucceeded()) {
                    break;
                }

                // 401 - unauthorized
                if (response.getCode() == HttpURLConnection.HTTP_UNAUTHORIZED) {
                    // A second 401 after this call has refreshed, or a 401 arriving while a
                    // refresh runs, ends the loop and returns that 401 response.
                    if (refreshing || tokenRefreshed) {
                        break;
                    }
                    // Copied to a local so the null check and the call use the same listener even
                    // if it is replaced meanwhile.
                    RefreshTokenListener listener = refreshTokenListener;
                    if (listener == null)  {
                        Logger.error(LOG_TAG, "sendRequest error: no refreshTokenListener");
                        break;
                    }
                    refreshing = true;
                    boolean refreshed = false;
                    try {
                        // A listener that throws counts as a failed refresh.
                        refreshed = listener.onTokenInvalid();
                    } catch (Exception ignored) {
                    }
                    // Cleared before the result is checked, so a failed refresh does not block
                    // refreshes on later requests.
                    refreshing = false;
                    if (!refreshed) {
                        break;
                    }
                    tokenRefreshed = true;
                    // Cancels out the loop decrement, so the retry with the new token does not use
                    // up an attempt.
                    ++attempts;
                } else if (response.getCode() >= HttpURLConnection.HTTP_BAD_REQUEST && response.getCode() <= 499) {
                    if (response.getCode() == UPGRADE_REQUIRED && upgradeRequiredListener != null) {
                        upgradeRequiredListener.onUpgradeRequired();
                    }
                    break;
                }
            } catch (Exception e) {
                // Timeouts and wrapped IOExceptions from execute land here; the previous response,
                // if any, is kept.
                Logger.error(LOG_TAG, "sendRequest error: " + e);
            }
        }

        if (response == null) {
            response = new HttpResponse(false, "", -1, "", null);
        }

        return response;
    }

    /**
     * Runs one request on a worker thread through execute. A 2xx marks the response succeeded and
     * reads the input stream, while any other status reads the error stream into the body. An
     * exception inside the worker disconnects the connection and reaches the caller wrapped in
     * IOException.
     */
    private HttpResponse sendRequest(final HttpConnector connector, final HttpRequest request) throws IOException, ExecutionException, TimeoutException {
        return (HttpResponse) execute(() -> {

            String answer;

            HttpURLConnection connection = connector.createConnection();
            connection.setRequestMethod(request.getMethod().name());
            String requestURL = connection.getURL().toString();
            try {
                Logger.verbose(LOG_TAG, String.format("Sending %s request to %s", request.getMethod().name(), requestURL));

                // Sets only the connect phase to 5 s; the read timeout is changed below, and only
                // for large bodies.
                connection.setConnectTimeout(5 * 1000);
                if (!TextUtils.isEmpty(request.getContentType())) {
                    connection.setRequestProperty(CONTENT_TYPE_HEADER, request.getContentType());
                }

                // Only POST and PUT write a body; other methods send none even when data is set.
                if (request.getMethod() == HttpMethod.POST || request.getMethod() == HttpMethod.PUT) {
                    connection.setDoOutput(true);

                    if (request.getData() != null) {
                        // Bodies over 1000 bytes, such as an image upload, get keep-alive and a 30
                        // s read timeout; execute's TIMEOUT limit still applies.
                        if (request.getData().length > 1000) {
                            connection.setRequestProperty("Connection", "Keep-Alive");
                            connection.setReadTimeout(30 * 1000);
                        }

                        try (OutputStream outputPost = connection.getOutputStream()) {
                            outputPost.write(request.getData());
                            outputPost.flush();
                        }
                    }
                }

                // getResponseCode sends the request if needed and blocks for the status line; the
                // later calls return the stored code.
                HttpResponse result = new HttpResponse(connection.getResponseCode());
                if (connection.getResponseCode() >= HttpURLConnection.HTTP_OK
                        && connection.getResponseCode() <= 299) {
                    Logger.verbose(LOG_TAG, String.format("Got response %s for request %s", result.getCode(), requestURL));

                    result.setSucceeded(true);

                    // The reading mode follows the request's content type, not the response's:
                    // getJSON sends application/json and gets a string body, while get(url) sends
                    // none and gets raw bytes in the buffer.
                    if (request.getContentType() != null && (
                                request.getContentType().startsWith("text/") ||
                                request.getContentType().startsWith(APPLICATION_JSON)
                            )) {
                        answer = StringUtils.convertStreamToString(connection.getInputStream());
                        result.setBody(answer);
                    } else {
                        result.setBuffer(readBytes(connection.getInputStream()));
                    }
                } else {
                    Logger.debug(LOG_TAG, String.format("Got response %s for request %s", result.getCode(), requestURL));
                    result.setSucceeded(false);
                    // Non-2xx responses read the error stream as text; getErrorStream can be null
                    // when the server sent no body.
                    answer = StringUtils.convertStreamToString(connection.getErrorStream());
                    result.setBody(answer);
                }
                return result;
            } catch (Exception ex) {
                Logger.verbose(LOG_TAG, String.format("Request to %s Error: %s", requestURL, ex.getMessage()));
                // Disconnects only on failure; the rethrow lets execute wrap the exception in
                // IOException.
                connection.disconnect();
                throw ex;
            }
        }, TIMEOUT, TimeUnit.SECONDS);
    }

    /**
     * Waits at most timeout for the callable on a new single-thread executor. A timeout cancels
     * the task with interruption and rethrows, an exception from the callable is wrapped in
     * IOException, and an interrupted wait becomes RuntimeException. The finally block then waits
     * up to timeout again for the worker to stop, so a timed-out call can block for nearly twice
     * timeout.
     */
    private Object execute(Callable<?> callable, long timeout, TimeUnit unit) throws TimeoutException, IOException {
        ExecutorService executor = Executors.newSingleThreadExecutor();
        Future<?> f = executor.submit(callable);
        try {
            return f.get(timeout, unit);
        } catch (TimeoutException e) {
            f.cancel(true);
            throw e;
        } catch (InterruptedException e) {
            throw new RuntimeException(e);
        } catch (ExecutionException e) {
            throw new IOException(e);
        } finally {
            executor.shutdownNow();
            try {
                executor.awaitTermination(timeout, unit);
            } catch (InterruptedException ignored) {
            }
        }
    }

    /**
     * Called on the requesting thread after a 401; returning true makes the request retry once.
     */
    public interface RefreshTokenListener {
        boolean onTokenInvalid();
    }

    /**
     * Called on the requesting thread when a response has status 426, just before the retry loop
     * ends.
     */
    public interface UpgradeRequiredListener {
        void onUpgradeRequired();
    }

    /**
     * Holds a status code and a request URL; as a non-static inner class, each instance keeps a
     * reference to its HttpManager.
     */
    class HttpErrorException extends Exception {
        private final int errorRespondCode;
        private final String requestURL;

        public HttpErrorException(int errorRespondCode, String requestURL) {
            this.errorRespondCode = errorRespondCode;
            this.requestURL = requestURL;
        }

        public int getErrorRespondCode() {
            return errorRespondCode;
        }

        public String getRequestURL() {
            return requestURL;
        }
    }


}
