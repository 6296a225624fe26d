/*
 * Plugins that can be attached; toString gives the package name sent in attach requests.
 */
package com.sytenix.janussdk;

public enum JanusSupportedPluginPackages {
    JANUS_SIP("janus.plugin.sip");

    private final String name;

    JanusSupportedPluginPackages(String name) {
        this.name = name;
    }

    @Override
    public String toString() {
        return name;
    }
}
