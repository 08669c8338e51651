/* Part of the OkGo replacement (see OkGo.java): whether a request answers from its last stored body first. */
package com.lzy.okgo.cache;

public enum CacheMode {
    NO_CACHE,
    /** onCacheSuccess gets the last stored body of the request, then the network answers. */
    FIRST_CACHE_THEN_REQUEST
}
