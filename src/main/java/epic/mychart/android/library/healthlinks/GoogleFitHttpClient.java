/*
 * Static helpers for Google's OAuth token endpoint and for downloading Fit readings as JSON.
 * refreshAccessToken and exchangeAuthCode build form bodies, send them through postTokenRequest
 * and read the token fields from the JSON reply. fetchReadingsJson gets its request URL from
 * HealthConnectMapper.buildDataSourceUrl and sends an authorized GET through downloadString and
 * downloadBytes. Both transports use the given Network when it can open the connection, fall back
 * to the default route otherwise, and turn HTTP 400 or 401 into GoogleAuthException. The class
 * holds no state between calls.
 */
package epic.mychart.android.library.healthlinks;

import android.net.Network;

import androidx.annotation.NonNull;
import androidx.annotation.WorkerThread;

import com.brivitra.patientengagement.core.utilities.StringUtils;
import com.google.android.gms.auth.GoogleAuthException;

import java.io.BufferedOutputStream;
import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.Date;

import javax.net.ssl.HttpsURLConnection;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Sending requests to Google REST APIs for Fit data.
 */
final class GoogleFitHttpClient {
    /**
     * Private so the class is never instantiated; every member is static.
     */
    private GoogleFitHttpClient() {
    }

    /**
     * Refreshes an access token for Google OAuth flow.
     */
    @WorkerThread
    static TimestampedValue refreshAccessToken(String clientId, String clientSecret,
                                               String refreshToken, Network network)
            throws com.google.android.gms.auth.GoogleAuthException, IOException, JSONException {
        // Form body in the layout declared by the Content-type header that postTokenRequest sets.
        String body = "client_id=" + clientId
                + "&client_secret=" + clientSecret
                + "&refresh_token=" + refreshToken
                + "&grant_type=refresh_token";
        String jsonString = postTokenRequest(body, network);

        JSONObject tokenResponse = new JSONObject(jsonString);
        // Both fields are required; if either is missing, the method throws at the end instead of
        // returning a partial value.
        if (tokenResponse.has("access_token") && tokenResponse.has("expires_in")) {
            String accessToken = tokenResponse.getString("access_token");
            // The value is read as text and parsed as an int, so a non-integer value throws
            // NumberFormatException, which is not caught here.
            long expiresIn = Integer.parseInt(tokenResponse.getString("expires_in"));
            return new TimestampedValue(accessToken, expiresIn);
        }

        // Callers treat this as an auth failure. FlowsheetSyncTask.fetchAccessToken catches it,
        // logs a reauthentication failure and returns null.
        throw new com.google.android.gms.auth.GoogleAuthException();
    }

    /**
     * Used to fetch flowsheet readings of the given [dataType] between [startTime] and [endTime].
     */
    @WorkerThread
    @NonNull
    static String fetchReadingsJson(String accessToken, Date startTime, Date endTime,
                                    int dataType, String nextPageToken, Network network)
            throws com.google.android.gms.auth.GoogleAuthException, IOException {
        // An empty token gives an empty string rather than an exception; FlowsheetSyncTask then
        // raises IllegalStateException because the response is empty.
        if (StringUtils.isNullOrEmpty(accessToken)) {
            return "";
        }

        // The returned value is the full request URL that downloadBytes opens, built from the
        // type, the time window and the page token.
        String dataSourceId = HealthConnectMapper.buildDataSourceUrl(dataType, startTime, endTime,
                nextPageToken);
        if (StringUtils.isNullOrEmpty(dataSourceId)) {
            return "";
        }
        return downloadString(accessToken, dataSourceId, network);
    }

    /**
     * Exchanges an auth code for refresh tokens and an initial access token
     */
    @WorkerThread
    @NonNull
    static TimestampedValue exchangeAuthCode(String clientId, String clientSecret,
                                             String authCode)
            throws com.google.android.gms.auth.GoogleAuthException, IOException, JSONException {
        String body = "code=" + authCode
                + "&client_id=" + clientId
                + "&client_secret=" + clientSecret
                + "&grant_type=authorization_code"
                + "&redirect_uri=";
        // No Network is passed, so the code exchange always uses the default route.
        String jsonString = postTokenRequest(body, null);

        JSONObject tokenResponse = new JSONObject(jsonString);
        // All three fields are needed, because the result carries the refresh token along with the
        // access token.
        if (tokenResponse.has("refresh_token") && tokenResponse.has("access_token") && tokenResponse.has("expires_in")) {
            String refreshToken = tokenResponse.getString("refresh_token");
            String accessToken = tokenResponse.getString("access_token");
            long expiresInSeconds = Integer.parseInt(tokenResponse.getString("expires_in"));
            return new TimestampedValue(refreshToken, accessToken, expiresInSeconds);
        }

        throw new com.google.android.gms.auth.GoogleAuthException();
    }

    @WorkerThread
    @NonNull
    private static String postTokenRequest(String body, Network network)
            throws com.google.android.gms.auth.GoogleAuthException, IOException {
        // One fixed endpoint serves both the refresh grant and the authorization-code grant.
        URL tokenUrl = new URL("https://www.googleapis.com/oauth2/v4/token");
        StringBuilder jsonBuilder = new StringBuilder();

        HttpsURLConnection httpsConnection = null;
        OutputStream outputStream = null;
        BufferedWriter bufferedWriter = null;
        InputStreamReader inputStreamReader = null;
        BufferedReader bufferReader = null;
        String jsonString;
        try {
            // If the Network cannot open the connection, the IOException is swallowed and the
            // default route is used instead of failing.
            if (network != null) {
                try {
                    httpsConnection =
                            (HttpsURLConnection) network.openConnection(tokenUrl);
                } catch (IOException e) {
                    httpsConnection = (HttpsURLConnection) tokenUrl.openConnection();
                }
            } else {
                httpsConnection = (HttpsURLConnection) tokenUrl.openConnection();
            }
            httpsConnection.setRequestProperty("Content-type", "application/x-www-form-urlencoded");
            httpsConnection.setRequestMethod("POST");
            httpsConnection.setDoInput(true);
            httpsConnection.setDoOutput(true);
            httpsConnection.connect();

            outputStream = new BufferedOutputStream(httpsConnection.getOutputStream());
            bufferedWriter = new BufferedWriter(
                    new OutputStreamWriter(outputStream, StandardCharsets.UTF_8));
            // Flushing pushes the body out of the writer's buffer before getResponseCode completes
            // the request; without it the body could be sent empty.
            bufferedWriter.write(body);
            bufferedWriter.flush();

            // A bad client, secret, code or refresh token comes back as 400 or 401 and is reported
            // as GoogleAuthException. For other error codes, getInputStream throws IOException.
            if (httpsConnection.getResponseCode() == 400 || httpsConnection.getResponseCode() == 401) {
                throw new com.google.android.gms.auth.GoogleAuthException();
            }

            inputStreamReader = new InputStreamReader(httpsConnection.getInputStream());
            bufferReader = new BufferedReader(inputStreamReader);
            String line;
            // Line breaks are dropped when lines are joined, which JSON parsing accepts because
            // they only separate tokens.
            while ((line = bufferReader.readLine()) != null) {
                jsonBuilder.append(line);
            }
            jsonString = jsonBuilder.toString();
        } catch (Throwable e) {
            // Release whatever was opened before the failure
            if (inputStreamReader != null) {
                inputStreamReader.close();
            }
            if (bufferReader != null) {
                bufferReader.close();
            }
            if (outputStream != null) {
                outputStream.close();
            }
            if (bufferedWriter != null) {
                bufferedWriter.close();
            }
            if (httpsConnection != null) {
                httpsConnection.disconnect();
            }
            // After cleanup the original failure is rethrown, so callers still see the
            // GoogleAuthException or IOException.
            throw e;
        }
        // Reaching this point means the try block completed, so every stream and the connection
        // are non-null here.
        inputStreamReader.close();
        bufferReader.close();
        outputStream.close();
        bufferedWriter.close();
        httpsConnection.disconnect();

        return jsonString;
    }

    @NonNull
    private static byte[] downloadBytes(String accessToken, String downloadUrl, Network network)
            throws com.google.android.gms.auth.GoogleAuthException, IOException {

        // downloadUrl is the URL built in fetchReadingsJson and includes the time window and the
        // page token.
        URL url = new URL(downloadUrl);
        HttpURLConnection httpsConnection = null;
        InputStream in = null;
        ByteArrayOutputStream out = null;
        byte[] bytes;
        try {
            if (network != null) {
                try {
                    httpsConnection = (HttpsURLConnection) network.openConnection(url);
                } catch (IOException e) {
                    httpsConnection = (HttpsURLConnection) url.openConnection();
                }
            } else {
                httpsConnection = (HttpsURLConnection) url.openConnection();
            }
            // The bearer token authorizes the GET, and a zero length is declared because no body
            // is sent.
            httpsConnection.setRequestProperty("Authorization", "Bearer " + accessToken);
            httpsConnection.setRequestProperty("Content-length", "0");
            httpsConnection.setRequestMethod("GET");

            // getResponseCode sends the request itself, so no explicit connect is needed before
            // the status check.
            if (httpsConnection.getResponseCode() == 400 || httpsConnection.getResponseCode() == 401) {
                throw new com.google.android.gms.auth.GoogleAuthException();
            }

            in = httpsConnection.getInputStream();

            out = new ByteArrayOutputStream();
            byte[] buf = new byte[1024];
            int n;
            // Copies 1 KB at a time until read reports the end of the stream by returning -1.
            while ((n = in.read(buf)) > 0) {
                out.write(buf, 0, n);
            }
            bytes = out.toByteArray();
        } catch (Throwable e) {
            // Release whatever was opened before the failure
            if (httpsConnection != null) {
                httpsConnection.disconnect();
            }
            if (in != null) {
                in.close();
            }
            if (out != null) {
                out.close();
            }
            throw e;
        }

        // Closed only after the bytes are copied into the array, so the returned data no longer
        // depends on the connection.
        httpsConnection.disconnect();
        in.close();
        out.close();
        return bytes;
    }

    @NonNull
    private static String downloadString(String accessToken, String downloadUrl,
                                         Network network)
            throws com.google.android.gms.auth.GoogleAuthException, IOException {
        // Decoded with the platform default charset, which is UTF-8 on Android.
        return new String(downloadBytes(accessToken, downloadUrl, network));
    }

}
