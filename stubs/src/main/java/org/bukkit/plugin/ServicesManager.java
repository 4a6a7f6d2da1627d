// Stand-in for the Paper server API: services that one plug-in offers others (Vault's Economy).
package org.bukkit.plugin;

import java.util.HashMap;
import java.util.Map;

/** Providers of services, one per service type. */
public class ServicesManager {

    private final Map<Class<?>, Object> providers = new HashMap<>();

    /** Offers a provider of the service. */
    public <T> void register(Class<T> service, T provider) {
        // Keeps only the latest provider, unlike Bukkit.
        providers.put(service, provider);
    }

    /** The provider of the service, or null when none is offered. */
    public <T> T load(Class<T> service) {
        return service.cast(providers.get(service));
    }
}
