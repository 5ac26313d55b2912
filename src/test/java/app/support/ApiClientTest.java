/*
 * Two tests run against the client classes. One starts BackendStub, sends a score through the
 * Retrofit client from ApiClientOfAutoVote and a report through HttpPoster, then reads back what
 * the stub answered and stored. The other shows that the HostSetting.PROPERTY system property
 * replaces the default base URL of ApiClientOfSoft. It restores whatever value the property held
 * before the test.
 */
package app.support;

import com.example.benchmark.api.ApiClientOfAutoVote;
import com.example.benchmark.api.ApiClientOfSoft;
import com.example.utils.jni;

import org.junit.Test;

import java.util.Map;

import stubs.server.BackendStub;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

public class ApiClientTest {

    @Test
    public void encryptedClientAndPosterSpeakTheCipherWithTheBackend() throws Exception {
        // The stub is started before any client is built or any request is sent.
        BackendStub.start();
        String score = "{\"brand\":\"Example\",\"model\":\"EX-100\",\"score\":\"321000\"}";
        // The later upload relies on jni.b reversing jni.a for this score text, so a failure here
        // points to that pair rather than to the network calls.
        assertEquals(score, jni.b(jni.a(score, ""), ""));

        VersionApi api = ApiClientOfAutoVote.getInstance().buildEncryptedRetrofit().create(VersionApi.class);
        assertTrue(api.uploadData(jni.a(score, "")).execute().isSuccessful());
        // the query went out as gpv=<cipher>, the answer came back deciphered by the client
        String ranking = api.getRanking("en").blockingFirst().body().string();
        assertTrue(ranking, ranking.startsWith("{\"status\":1,\"lang\":\"en\"") && ranking.contains("\"score\":321000"));
        // a caller that deciphers once more, as RankViewModel does for the top list
        String top = jni.b(api.getTopList("{\"score\":\"1\"}").blockingFirst().body().string().trim(), "");
        assertTrue(top, top.contains("\"model\":\"EX-100\""));

        HttpPoster.post("https://stats.example/monitor/index", "gpv=" + jni.a("cpu=57", ""));
        // The newest report is the last entry in the stub's list, so this read expects the post
        // above to have completed first.
        Map<String, String> report = BackendStub.store().reports.get(BackendStub.store().reports.size() - 1);
        assertEquals("57", report.get("cpu"));
    }

    @Test
    public void hostSettingRedirectsTheBaseUrl() {
        // The prior value is kept so the finally block can put it back for code that runs later in
        // the same JVM.
        String backend = System.getProperty(HostSetting.PROPERTY);
        try {
            System.clearProperty(HostSetting.PROPERTY);
            assertEquals("https://soft.service.example/", new ApiClientOfSoft().getBuildPlainRetrofit().baseUrl().toString());
            System.setProperty(HostSetting.PROPERTY, "http://127.0.0.1:1234");
            // The expected base URL ends with a slash, although the property value does not have
            // one.
            assertEquals("http://127.0.0.1:1234/", new ApiClientOfSoft().getBuildPlainRetrofit().baseUrl().toString());
        } finally {
            // The property is cleared when it was absent, because System.setProperty rejects a
            // null value.
            if (backend == null) {
                System.clearProperty(HostSetting.PROPERTY);
            } else {
                System.setProperty(HostSetting.PROPERTY, backend);
            }
        }
    }
}
