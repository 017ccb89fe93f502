// Stand-in for the Paper API.
package org.bukkit;

public final class NamespacedKey {
    private final String namespace, key;
    /**
     * Unlike Bukkit, no character check here.
     */
    public NamespacedKey(String namespace, String key) { this.namespace = namespace; this.key = key; }
    public String getKey() { return key; }
    @Override public String toString() { return namespace + ":" + key; }
}
