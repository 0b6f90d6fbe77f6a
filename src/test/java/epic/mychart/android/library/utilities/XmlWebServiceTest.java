/*
 * Runs the XML web-service code against a real local HttpServer that records each request and
 * answers with a status and body the test chooses. setUp points MyChartManager at that server and
 * seeds Session with a username and ticket, which the client turns into the Authorization header.
 * tearDown stops the server and clears Session, so nothing carries into the next test.
 * Asynchronous calls go through CustomAsyncTask, LoginTokenHelper, CustomStrings and the audit
 * log, and each test waits with LoggedInServerRule.idleUntil before reading what the server saw.
 */
package epic.mychart.android.library.utilities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import org.robolectric.RuntimeEnvironment;

import com.brivitra.patientengagement.authentication.login.models.AuthenticateResponse.TicketEncryptionMethod;
import com.brivitra.patientengagement.authentication.models.SessionTicket;
import com.sun.net.httpserver.HttpServer;

import epic.mychart.android.library.LoggedInServerRule;
import epic.mychart.android.library.customobjects.Category;
import epic.mychart.android.library.customobjects.MyChartManager;
import epic.mychart.android.library.customobjects.ServerList;
import epic.mychart.android.library.customobjects.ServerResponse;
import epic.mychart.android.library.general.AuditLogBuffer;
import epic.mychart.android.library.general.AuthenticateResponse;
import epic.mychart.android.library.general.CustomStrings;
import epic.mychart.android.library.webapp.LoginTokenHelper;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.xmlpull.v1.XmlPullParser;

import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicReference;

/** The XML web-service path: request building, the HTTP client's URL and headers, responses and list parsing. */
@RunWith(RobolectricTestRunner.class)
public class XmlWebServiceTest {
    private HttpServer server;
    /**
     * Holds what the last request carried, keyed by path, method, body and lowercase header names.
     * The handler writes it on the server's thread, hence a concurrent map. A later request
     * overwrites these keys but leaves any header it did not send, so a test that needs a clean
     * view calls clear().
     */
    private final Map<String, String> seen = new ConcurrentHashMap<>();
    /**
     * A test sets status and reply before its call, and the handler thread reads them, so both are
     * volatile. An empty reply sends no body.
     */
    private volatile int status = 200;
    private volatile String reply = "";
    private String base;

    @Before
    public void setUp() throws Exception {
        // Port 0 lets the system pick a free port; the real port is read back after start to build
        // base.
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", exchange -> {
            seen.put("path", exchange.getRequestURI().getPath());
            seen.put("method", exchange.getRequestMethod());
            // Header names are lowercased and only the first value of each is kept, so a lookup
            // such as authorization works whatever case the client used.
            exchange.getRequestHeaders().forEach((k, v) -> seen.put(k.toLowerCase(), v.get(0)));
            seen.put("body", new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8));
            byte[] out = reply.getBytes(StandardCharsets.UTF_8);
            // Every reply carries a new ticket in X-Epic-Authenticator, which is how the tests see
            // a successful call replace the session ticket.
            exchange.getResponseHeaders().add("X-Epic-Authenticator", "ticket-2");
            // A length of -1 tells HttpServer there is no response body; 0 would mean a chunked
            // one.
            exchange.sendResponseHeaders(status, out.length == 0 ? -1 : out.length);
            try (OutputStream stream = exchange.getResponseBody()) {
                stream.write(out);
            }
        });
        server.start();
        base = "http://127.0.0.1:" + server.getAddress().getPort() + "/MyChart";
        AppPreferences.init(RuntimeEnvironment.getApplication());
        MyChartManager.setServerUrl(base);
        // Session is cleared before it is seeded, so values left by earlier tests, such as a
        // website name, can't reach the headers.
        Session.clearValues();
        Session.put("keep_sPatientUsername", "amy");
        // This username and ticket make up the Authorization header: MyChart, then
        // username:ticket:encryption-method value.
        Session.put("keep_sTicket", new SessionTicket("ticket-1", TicketEncryptionMethod.NO_ENCRYPTION));
    }

    @After
    public void tearDown() {
        server.stop(0);
        Session.clearValues();
    }

    @Test
    public void soapRequestBuilderWritesNamespacedElementsAndNil() throws Exception {
        SoapRequestBuilder builder = new SoapRequestBuilder(CustomAsyncTask.Namespace.MyChart_2014_Service);
        builder.startDocument();
        builder.startElement("SaveRequest");
        // The text is escaped, so a<b is written as a&lt;b.
        builder.writeElement("Note", "a<b");
        builder.writeElement("Empty", null, true);
        // An element in another namespace gets a numbered prefix of its own; the prefixes count up
        // as they are declared, so the xsi prefix takes n0 and this one n1.
        builder.writeElement("Old", null, CustomAsyncTask.Namespace.MyChart_2010_Service);
        builder.endElement("SaveRequest");
        builder.endDocument();

        // Elements of the builder's namespace go unprefixed; a null with writeNilTag is xsi:nil, without it empty.
        assertEquals("<?xml version='1.0' encoding='UTF-8' standalone='no' ?>"
                + "<SaveRequest xmlns=\"urn:Epic-com:MyChartMobile.2014.Services\"><Note>a&lt;b</Note>"
                + "<Empty n0:nil=\"true\" xmlns:n0=\"http://www.w3.org/2001/XMLSchema-instance\" />"
                + "<n1:Old xmlns:n1=\"urn:Epic-com:MyChartMobile.2010.Services\"></n1:Old></SaveRequest>", builder.toString());
    }

    @Test
    public void listResponseGivesItemsAndHeaders() {
        String xml = "<GetCategoriesResponse><Total>2</Total><Categories>"
                + "<Category><Value>12</Value><Name>Labs</Name></Category>"
                + "<Category><ID>x9</ID><Name>Other</Name></Category>"
                + "</Categories></GetCategoriesResponse>";

        // Items come from each Category element, and Total, a child outside the items, is kept as
        // a string header.
        ServerList list = DictionaryCache.parseResult(xml, "Category", Category.class);

        assertEquals(2, list.getItems().size());
        Category first = (Category) list.getItems().get(0);
        Category second = (Category) list.getItems().get(1);
        assertEquals("Labs", first.getName());
        assertEquals(12L, first.getId());
        // The first item's id 12 comes from its Value element; the second has only an ID, x9,
        // which getValue returns while getId gives -1.
        assertEquals("x9", second.getValue());
        assertEquals(-1L, second.getId());
        assertEquals("2", list.getHeaders().get("Total"));
        // Unparseable XML yields an empty list instead of an exception.
        assertEquals(0, DictionaryCache.parseResult("<broken", "Category", Category.class).getItems().size());
    }

    @Test
    public void singleItemAfterAClosedHeaderElementIsFound() {
        // Total opens and closes before Category, so the parser has to step past a finished
        // sibling element to find the item.
        Category category = XmlUtil.parseSingle("<Response><Total>1</Total><Category><Value>12</Value>"
                + "<Name>Labs</Name></Category></Response>", "Category", Category.class);

        assertEquals("Labs", category.getName());
    }

    @Test
    public void keyValuePairsIndentedWithLineBreaksAreRead() throws Exception {
        XmlPullParser parser = XmlUtil.createPullParser("<StrictMetadata>\n <KeyValueOfstringstring>\n"
                + "  <Key>site</Key>\n  <Value>left arm</Value>\n </KeyValueOfstringstring>\n</StrictMetadata>");
        // parseMap is handed the parser on the StrictMetadata start tag, and one next() gets it
        // there from the document start.
        parser.next();

        // The newlines and indentation are whitespace text between the tags, which the map reader
        // skips.
        assertEquals("left arm", XmlUtil.parseMap(parser, "StrictMetadata").get("site"));
    }

    @Test
    public void getListSendsTicketAndHeadersAndDeliversParsedItems() throws Exception {
        reply = "<GetCategoriesResponse><Categories><Category><Value>7</Value><Name>Labs</Name></Category>"
                + "</Categories></GetCategoriesResponse>";
        Session.put("keep_websitename", "MYCHART");
        AtomicReference<Object> result = new AtomicReference<>();
        AtomicReference<ServerResponse> error = new AtomicReference<>();
        // Each callback fills its own reference, so the test can tell which one ran.
        new CustomAsyncTask<ServerList>(new ResponseHandler<ServerList>() {
            @Override
            public void onCompleted(ServerList response) {
                result.set(response);
            }

            @Override
            public void handleError(ServerResponse response) {
                error.set(response);
            }
        }).getList("GetCategories", new String[]{"open", "", "5"}, Category.class, "Category", -1);
        awaitCallback(result, error);

        assertNull(error.get());
        assertEquals("/MyChart/GetCategories/open/5", seen.get("path"));
        assertEquals("GET", seen.get("method"));
        // The value joins the session's username, its ticket and the ticket's encryption-method
        // value.
        assertEquals("MyChart amy:ticket-1:" + TicketEncryptionMethod.NO_ENCRYPTION.getValue(), seen.get("authorization"));
        // X-Epic-WebsiteName comes from the website name stored in Session.
        assertEquals("MYCHART", seen.get("x-epic-websitename"));
        assertNotNull(seen.get("user-agent"));
        assertEquals("Labs", ((Category) ((ServerList) result.get()).getItems().get(0)).getName());
        // The ticket the server hands back replaces the session's ticket.
        assertEquals("ticket-2", Session.getSessionTicket().getValue());
    }

    @Test
    public void postToNamespacedServiceAndFailedResponse() throws Exception {
        // A 500 reply makes the task call handleError with that status and never onCompleted.
        status = 500;
        reply = "<Error/>";
        AtomicReference<Object> result = new AtomicReference<>();
        AtomicReference<ServerResponse> error = new AtomicReference<>();
        new CustomAsyncTask<Object>(new ResponseHandler<Object>() {
            @Override
            public void onCompleted(Object response) {
                result.set(response);
            }

            @Override
            public void handleError(ServerResponse response) {
                error.set(response);
            }
        }).post("SendMessage", "<SendMessage/>", -1);
        // The namespace is fixed before the call starts, so the 2010 default applies here.
        awaitCallback(result, error);

        assertEquals("/MyChart/SendMessage", seen.get("path"));
        assertEquals("POST", seen.get("method"));
        // A POST sends the given XML as the body, with content type text/xml.
        assertEquals("text/xml", seen.get("content-type"));
        assertEquals("<SendMessage/>", seen.get("body"));
        assertNull(result.get());
        assertFalse(error.get().isSuccess());
        assertEquals(500, error.get().getStatusCode());
        // A failed call leaves the session ticket as it was.
        assertEquals("ticket-1", Session.getSessionTicket().getValue());
    }

    @Test
    public void namespaceAndAccessIdShapeTheUrlAndOnlyTicketedCallsAuthorize() throws Exception {
        // With the 2019 namespace the last segment of base gains _2019, and the access id 3
        // becomes its own segment before the method name.
        new MyChartHttpClient("post").postToService("Save", "<x/>", base, 3, CustomAsyncTask.Namespace.MyChart_2019_Service);
        assertEquals("/MyChart_2019/3/Save", seen.get("path"));
        assertNotNull(seen.get("authorization"));

        seen.clear();
        MyChartHttpClient plain = new MyChartHttpClient("get");
        // openUrl with false sends no Authorization header, even though Session still holds a
        // ticket.
        plain.openUrl(new URL(base + "/page"), false);
        assertEquals("/MyChart/page", seen.get("path"));
        assertNull(seen.get("authorization"));
        // getState reports success for the 200 reply with an empty body.
        assertTrue(plain.getState().isSuccess());
    }

    @Test
    public void websiteLoginTokenGoesToTheNppServiceWithItsMode() throws Exception {
        reply = "<GetMyChartLoginTokenResponse><RedirectURL>page</RedirectURL></GetMyChartLoginTokenResponse>";
        // The 2015 feature flags are seeded with MobileOptimizedWeb before the request; the path
        // checked below is the Npp login-token service under the 2018 namespace.
        Session.put("keep_features2015", AuthenticateResponse.Available2015Features.MobileOptimizedWeb.getValue());
        AtomicReference<Object> result = new AtomicReference<>();
        AtomicReference<ServerResponse> error = new AtomicReference<>();
        LoginTokenHelper.requestLoginToken("localeawaremainpage", null, false, -1, new LoginTokenHelper.LoginTokenCallback() {
            @Override
            public void onError(ServerResponse response) {
                error.set(response);
            }

            @Override
            public void onSuccess(String response, boolean hasMyChartUrlCompletion) {
                result.set(response);
            }
        });
        awaitCallback(result, error);

        assertEquals("/MyChart_2018/GetMyChartLoginTokenForNpp", seen.get("path"));
        assertTrue(seen.get("body"), seen.get("body").contains("<Mode>localeawaremainpage</Mode>"));
        // Only the locale-aware main page asks for access 7.
        assertTrue(seen.get("body"), seen.get("body").contains("<Access>7</Access>"));
        // onSuccess receives the server's whole reply text.
        assertEquals(reply, result.get());
    }

    @Test
    public void organizationCustomStringsReplaceTheDefaults() throws Exception {
        // The reply is a dictionary of key and string pairs, in which Insurance maps to a single
        // space.
        reply = "<dict><key>ToDo</key><string>My tasks</string><key>Insurance</key><string> </string></dict>";
        // refresh fetches in the background, so the test idles until strings for ORG9 are stored.
        CustomStrings.refresh("ORG9");
        LoggedInServerRule.idleUntil(() -> !CustomStrings.getCustomStringsForKey("ORG9").isEmpty());

        assertTrue(seen.get("path"), seen.get("path").startsWith("/MyChart_2011/customStrings/"));
        CustomStrings.setCurrentKey("ORG9");
        android.content.Context context = RuntimeEnvironment.getApplication();
        assertEquals("My tasks", CustomStrings.resolveString(context, CustomStrings.StringType.TODO_TITLE));
        // A blank custom string keeps the app's own text.
        assertEquals(context.getString(epic.mychart.android.library.R.string.wp_insurance_main_activity),
                CustomStrings.resolveString(context, CustomStrings.StringType.INSURANCE_TITLE));
        // The current key is shared state, so it is reset to null for the tests that follow.
        CustomStrings.setCurrentKey(null);
    }

    @Test
    public void openingADownloadedDocumentIsAuditedOnTheServer() throws Exception {
        Session.put("keep_auditLog", new AuditLogBuffer());
        StreamUtils.handleDownloadedFile("doc-7");
        // handleDownloadedFile posts the audit by itself, so the test idles until the server has
        // seen a body.
        LoggedInServerRule.idleUntil(() -> seen.get("body") != null);

        assertEquals("/MyChart/logAudit", seen.get("path"));
        assertEquals("POST", seen.get("method"));
        String body = seen.get("body");
        // The body is an AuditLog in the 2010 namespace with one WPLog whose comment ends in the
        // document id, followed by a TimeStamp.
        assertTrue(body, body.startsWith("<AuditLog xmlns=\"urn:Epic-com:MyChartMobile.2010.Services\"><Logs><WPLog>"));
        assertTrue(body, body.contains(" doc-7</Comment></WPLog></Logs><TimeStamp>"));
    }

    private static void awaitCallback(AtomicReference<?> result, AtomicReference<?> error) throws InterruptedException {
        // Returns once either callback has run; each caller then asserts which one it was.
        LoggedInServerRule.idleUntil(() -> result.get() != null || error.get() != null);
    }
}
