/*
 * Builds group.key lookup keys and keeps a per-thread read flag, false until set, which the
 * interceptor writes and which routing and transactions read.
 */
package com.baomidou.mybatisplus.extension.plugins.datasource;

/**
 * Database keys, and whether the statement that runs now on this thread only reads.
 */
public final class ShardingKey {

    private static final ThreadLocal<Boolean> READ = ThreadLocal.withInitial(() -> false);

    private ShardingKey() {
    }

    public static String getDatabaseKey(String group, String key) {
        return group + "." + key;
    }

    public static boolean isRead() {
        return READ.get();
    }

    public static void setRead(boolean read) {
        READ.set(read);
    }

}
