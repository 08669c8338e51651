// Stand-in for the Facebook SDK's Sharer: only its Result, the outcome of a share.
package com.facebook.share;

public interface Sharer {

    class Result {
    }
}
