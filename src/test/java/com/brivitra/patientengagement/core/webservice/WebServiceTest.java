/*
 * Each test sets status and responseBody, builds a service and calls run(), which starts it and
 * waits until either listener fills result. The handler runs on the server's own thread, so what
 * it records lives in volatile fields the test thread can read. startServer points the
 * Interconnect URL at the server's port, so services built afterwards talk to it.
 */
package com.brivitra.patientengagement.core.webservice;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.brivitra.patientengagement.core.model.VideoResponse;
import com.brivitra.patientengagement.core.webservice.annotation.RequestFormat;
import com.brivitra.patientengagement.core.webservice.annotation.ResponseFormat;
import com.brivitra.patientengagement.core.webservice.annotation.UrlType;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.concurrent.atomic.AtomicReference;

/**
 * Requests made through WebService, against a local HTTP server that answers with the status and
 * body each test sets.
 */
@RunWith(RobolectricTestRunner.class)
public class WebServiceTest {
    private HttpServer server;
    private volatile HttpExchange request;
    private volatile String requestBody;
    private volatile int status = 200;
    private volatile String responseBody = "";
    private final AtomicReference<Object> result = new AtomicReference<>();

    @Before
    public void startServer() throws IOException {
        // Port 0 lets the system choose a free port, which getAddress() reports back for the URL.
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", exchange -> {
            // The body is stored before the exchange is published, so a test that sees request
            // also sees requestBody.
            requestBody = new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
            request = exchange;
            byte[] bytes = responseBody.getBytes(StandardCharsets.UTF_8);
            exchange.getResponseHeaders().add("Content-Type", "application/json");
            // A length of -1 tells HttpServer there is no body; 0 would instead mean a chunked
            // body of unknown length.
            exchange.sendResponseHeaders(status, bytes.length == 0 ? -1 : bytes.length);
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(bytes);
            }
        });
        server.start();
        UrlProvider.getInstance().setUrl(UrlType.Interconnect, "http://127.0.0.1:" + server.getAddress().getPort() + "/Interconnect");
    }

    @After
    public void stopServer() {
        server.stop(0);
    }

    private Object run(IWebService<?> service) throws InterruptedException {
        // Both listeners store into the same result, so a test reads whichever came and casts it
        // to the type it expects.
        service.setCompleteListener(result::set).setErrorListener(result::set).run();
        // Polls up to 500 times at 10 ms, about five seconds in all. Each pass idles the main
        // looper so callbacks posted there can run, and the loop stops as soon as a result
        // arrives.
        for (int i = 0; i < 500 && result.get() == null; i++) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertNotNull("no callback", result.get());
        return result.get();
    }

    private WebService<VideoResponse> jsonService() {
        WebService<VideoResponse> service = new WebService<>();
        service.setUrl(UrlProvider.getInstance().getUrl(UrlType.Interconnect) + "/test");
        service.setRequestProcessor(WebProcessorProvider.getRequestProcessor(RequestFormat.JSON));
        service.setResponseProcessor(WebProcessorProvider.getResponseProcessor(ResponseFormat.JSON, VideoResponse.class));
        return service;
    }

    @Test
    public void generatedRequestSendsUrlHeadersAndBodyAndParsesResponse() throws Exception {
        responseBody = "{\"Name\":\"intro\",\"URL\":\"https://video.example/intro.mp4\",\"DisplayName\":\"Intro\"}";

        Object response = run(GeneratedVideoWebServiceAPI.getInstance().getVideoLink(null, "Android", "intro"));

        assertEquals("POST", request.getRequestMethod());
        // No user context: the global Interconnect URL, its 2020 namespace and the default patient index.
        assertEquals("/Interconnect_2020/-1/GetVideoLink", request.getRequestURI().getPath());
        assertEquals("application/json", request.getRequestHeaders().getFirst("Content-type"));
        assertEquals("application/json", request.getRequestHeaders().getFirst("Accept"));
        assertEquals("Android", request.getRequestHeaders().getFirst("X-Requested-With"));
        assertNotNull(request.getRequestHeaders().getFirst("X-Epic-Copyright"));
        // Each parameter is written as its own JSON object.
        assertTrue(requestBody, requestBody.contains("{\"Platform\":\"Android\"}"));
        assertTrue(requestBody, requestBody.contains("{\"Name\":\"intro\"}"));
        // Content-length must equal the body length. The bodies here are ASCII, so characters and
        // UTF-8 bytes agree.
        assertEquals(requestBody.length(), Integer.parseInt(request.getRequestHeaders().getFirst("Content-length")));
        VideoResponse video = (VideoResponse) response;
        assertEquals("intro", video.getVideoName());
        assertEquals("https://video.example/intro.mp4", video.getVideoUrl());
    }

    @Test
    public void addedHeadersAndAuthorizationAreSent() throws Exception {
        responseBody = "{}";
        WebService<VideoResponse> service = jsonService();
        service.setAuthorization("MyChart token-1");
        service.addHeader("X-Epic-Locale", "en-US");

        run(service);

        assertEquals("MyChart token-1", request.getRequestHeaders().getFirst("Authorization"));
        assertEquals("en-US", request.getRequestHeaders().getFirst("X-Epic-Locale"));
    }

    @Test
    public void failuresReachTheErrorListenerWithTheirType() throws Exception {
        status = 401;
        // A 401 maps to the unauthorized client type, while the 503 below maps to the server error
        // type.
        assertEquals(WebServiceExceptionType.WebClientUnauthorizedError, ((WebServiceFailedException) run(jsonService())).getExceptionType());

        // result is cleared between calls, or run() would return the earlier failure at once
        // without waiting.
        result.set(null);
        status = 503;
        assertEquals(WebServiceExceptionType.WebServerError, ((WebServiceFailedException) run(jsonService())).getExceptionType());

        result.set(null);
        status = 200;
        responseBody = "{not json";
        // A 200 whose body is not JSON fails while parsing instead, and still reaches the error
        // listener.
        assertEquals(WebServiceExceptionType.ResponseParsingError, ((WebServiceFailedException) run(jsonService())).getExceptionType());
    }

    @Test
    public void bedsideErrorMessageIsAServerError() throws Exception {
        // The wrapped form carries a Response object and an ErrorMessage. A non-empty ErrorMessage
        // must fail the call even with status 200 and a readable Response. Its text follows the
        // type name in the exception message.
        responseBody = "{\"Response\":{\"Name\":\"x\"},\"ErrorMessage\":\"denied\"}";
        WebService<VideoResponse> service = jsonService();
        service.setResponseProcessor(WebProcessorProvider.getResponseProcessor(ResponseFormat.JSONWrappedBedside, VideoResponse.class));

        WebServiceFailedException failure = (WebServiceFailedException) run(service);

        assertEquals(WebServiceExceptionType.WebServerError, failure.getExceptionType());
        assertEquals("WebServerError: denied", failure.getMessage());
    }
}
