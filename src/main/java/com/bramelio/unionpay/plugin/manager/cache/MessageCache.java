package com.bramelio.unionpay.plugin.manager.cache;

import java.util.HashMap;

/**
 * Messages kept while a payment runs; cleared when it ends.
 */
public class MessageCache {

    private static final MessageCache instance = new MessageCache();

    private final HashMap<String, String> messages = new HashMap<>();

    public static MessageCache getInstance() {
        return instance;
    }

    public synchronized void clearAll() {
        messages.clear();
    }
}
