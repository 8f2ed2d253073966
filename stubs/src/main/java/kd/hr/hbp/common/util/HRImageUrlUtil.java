// Stand-in for the HR layer's image URL helper: a stored image path as a full URL of the platform's image server.
package kd.hr.hbp.common.util;

import kd.bos.url.UrlService;

public class HRImageUrlUtil {

    public static String getImageFullUrl(String path) {
        return UrlService.getImageFullUrl(path);
    }
}
