/*
 * Handles alink play_video links by handing the address after the url= prefix to a video player
 * Intent. generateIntent(String) wraps the URL in an ALINK ModelBean with pt -1 and passes the
 * bean's uri to the two-argument overload, which picks a video MIME type from the file extension.
 */
package com.aliyun.alink.page.pageroutor;

import android.content.Intent;
import android.net.Uri;
import android.text.TextUtils;

import com.aliyun.alink.page.pageroutor.bean.ModelBean;
import com.aliyun.alink.page.pageroutor.bean.RouterResult;

public class VideoRouter implements ISubRouter {

    public static final String NAME = "VideoRouter";

    @Override
    public boolean isValidURL(String fromUrl) {
        do {
            if (TextUtils.isEmpty(fromUrl)) {
                break;
            }

            // Only this exact prefix, with url= as the first query parameter, is accepted.
            if (fromUrl.startsWith("alink://p.aliplus.com/play_video?url=")) {
                return true;
            }

        } while (false);

        return false;
    }

    @Override
    public RouterResult generateIntent(String url) {
        RouterResult ret = new RouterResult();
        ModelBean mb = buildModelBean(url);
        ret.modelBean = mb;

        Intent intent = generateIntent(mb.uri, mb.type);
        ret.intent = intent;

        return ret;
    }

    public Intent generateIntent(String uri, String pageType) {
        if (TextUtils.isEmpty(uri)) {
            return null;
        }
        // replace removes every occurrence of the prefix, not only the leading one.
        uri = uri.replace("alink://p.aliplus.com/play_video?url=", "");
        String type = "";
        Intent intent = new Intent(Intent.ACTION_VIEW);

        if (uri.toLowerCase().endsWith(".mp4")) {
            type = "mp4";
        } else if (uri.toLowerCase().endsWith(".3gp")) {
            type = "3gp";
        } else if (uri.toLowerCase().endsWith(".mov")) {
            type = "mov";
        } else if (uri.toLowerCase().endsWith(".wmv")) {
            type = "wmv";
        } else {
            return null;
        }
        Uri videoUrl = Uri.parse(uri);

        // setDataAndType sets both together; calling setData and setType separately would clear
        // the other.
        intent.setDataAndType(videoUrl, "video/" + type);
        // NEW_TASK allows the intent to be started from a non-activity context.
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        return intent;
    }

    private static ModelBean buildModelBean(String uri) {
        ModelBean mb = new ModelBean();
        mb.uri = uri;
        mb.type = "ALINK";
        mb.pt = -1;
        return mb;
    }
}
