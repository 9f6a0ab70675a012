// Stand-in for Fabric Loader's net.fabricmc.loader.api.Version: a version as written.
package net.fabricmc.loader.api;

@FunctionalInterface
public interface Version {
    String getFriendlyString();
}
