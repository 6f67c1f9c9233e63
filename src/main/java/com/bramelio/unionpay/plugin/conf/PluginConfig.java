package com.bramelio.unionpay.plugin.conf;

/**
 * 插件配置
 */
public class PluginConfig {

    public static final NetConfig net_config = new NetConfig();

    public static class NetConfig {

        /**
         * The plug-in server's address comes from the system property "bramelio.url", set by the
         * merchant's app; empty when it is not set.
         */
        public String getBramelioUrl() {
            return System.getProperty("bramelio.url", "");
        }
    }
}
