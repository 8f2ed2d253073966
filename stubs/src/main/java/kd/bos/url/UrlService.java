// Stand-in for the platform's URL service: full image URLs on the image server that the setting "image.server.url"
// names (by default this machine).
package kd.bos.url;

public class UrlService {

    public static String getImageFullUrl(String path) {
        String server = System.getProperty("image.server.url", "http://localhost/image");
        return server + (path.startsWith("/") ? "" : "/") + path;
    }
}
