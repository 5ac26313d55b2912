/*
 * Fixes the search endpoint in the constructor and turns encryption on. The other two HttpRequest
 * arguments are passed as null.
 */
package app.support;

/**
 * The device search: an encrypted HttpRequest to the search host.
 */
public class SearchRequest extends HttpRequest {
    public static final String URL = "https://search.example/proMoudule/index.php?action=seMobileSearchv6&data=1&act=MobileSearch";

    public SearchRequest() {
        super(null, URL, null);
        setEncrypted(true);
    }
}
