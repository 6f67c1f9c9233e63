package cn.sharesdk.framework;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * Stand-in for a ShareSDK platform (ShareSDK is not served by any registry). A share is checked
 * for the fields its type needs: without them the listener's onError is called, else the share is
 * recorded (see getShares) and onComplete is called with its fields.
 */
public class Platform {
    public static final int ACTION_SHARE = 9;
    public static final int SHARE_WEBPAGE = 4;
    public static final int SHARE_WXMINIPROGRAM = 12;

    private final String name;
    private final List<HashMap<String, Object>> shares = new ArrayList<>();
    private PlatformActionListener listener;

    Platform(String name) {
        this.name = name;
    }

    public String getName() {
        return name;
    }

    public void setPlatformActionListener(PlatformActionListener listener) {
        this.listener = listener;
    }

    /** The shares this platform accepted, in order, each as its fields. */
    public List<HashMap<String, Object>> getShares() {
        return shares;
    }

    public void share(ShareParams params) {
        String[] required = params.shareType == SHARE_WXMINIPROGRAM
                ? new String[]{"title", "wxPath"}
                : params.shareType == SHARE_WEBPAGE ? new String[]{"title", "url"} : null;
        if (required == null) {
            listener.onError(this, ACTION_SHARE, new IllegalArgumentException("Unknown share type " + params.shareType));
            return;
        }
        for (String field : required) {
            Object value = params.fields.get(field);
            if (value == null || value.toString().isEmpty()) {
                listener.onError(this, ACTION_SHARE, new IllegalArgumentException("Missing " + field));
                return;
            }
        }
        HashMap<String, Object> share = new HashMap<>(params.fields);
        share.put("shareType", params.shareType);
        shares.add(share);
        listener.onComplete(this, ACTION_SHARE, share);
    }

    /** The content of one share. */
    public static class ShareParams {
        private final HashMap<String, Object> fields = new HashMap<>();
        private int shareType;

        public void setShareType(int shareType) {
            this.shareType = shareType;
        }

        public void setTitle(String title) {
            fields.put("title", title);
        }

        public void setText(String text) {
            fields.put("text", text);
        }

        public void setImageUrl(String imageUrl) {
            fields.put("imageUrl", imageUrl);
        }

        public void setUrl(String url) {
            fields.put("url", url);
        }

        public void setWxPath(String wxPath) {
            fields.put("wxPath", wxPath);
        }

        public void setWxMiniProgramType(int type) {
            fields.put("wxMiniProgramType", type);
        }
    }
}
