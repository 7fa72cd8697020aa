package network;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import okhttp3.Cookie;
import okhttp3.CookieJar;
import okhttp3.HttpUrl;

/**
 * OkHttp cookie jar over the caller's map: the cookies each response sets are kept under its host
 * and sent again to that host, for as long as the caller keeps the map. RadioHelper reads the
 * stored lists back (name and value of each cookie).
 */
public final class MapCookieJar implements CookieJar {
    public final HashMap<String, List<Cookie>> cookies;
    public final int kind;

    public MapCookieJar(HashMap cookies, int kind) {
        this.cookies = cookies;
        this.kind = kind;
    }

    @Override
    public void saveFromResponse(HttpUrl url, List<Cookie> list) {
        // Each response replaces the host's whole list with a copy of its cookies, so cookies from
        // earlier responses to that host are dropped. Cookies are keyed by host only.
        this.cookies.put(url.host(), new ArrayList<>(list));
    }

    @Override
    public List<Cookie> loadForRequest(HttpUrl url) {
        List<Cookie> list = this.cookies.get(url.host());
        // An unknown host gets a new empty list, never null.
        return list != null ? list : new ArrayList<>();
    }
}
