/*
 * Holds one custom permission name as a compile-time constant string.
 */
package com.belsatra.weixiao;

public final class Manifest {
    public final static class permission {
        public final static java.lang.String weixiao21023 = "baidu.push.permission.WRITE_PUSHINFOPROVIDER.com.belsatra.weixiao21023";
    }
}
