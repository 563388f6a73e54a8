// Stand-in for AndroidVideoCache's HttpProxyCacheServer. A plain stand-in: no local caching proxy
// runs, so getProxyUrl hands the URL on unchanged and the player streams it directly.
package com.danikula.videocache;

import android.content.Context;

public class HttpProxyCacheServer {
    public String getProxyUrl(String url) {
        return url;
    }

    /** No proxy thread runs, so there is nothing to stop. */
    public void shutdown() {
    }

    public static class Builder {
        public Builder(Context context) {
        }

        /** Nothing is cached, so there is no count to cap. */
        public Builder maxCacheFilesCount(int count) {
            return this;
        }

        public HttpProxyCacheServer build() {
            return new HttpProxyCacheServer();
        }
    }
}
