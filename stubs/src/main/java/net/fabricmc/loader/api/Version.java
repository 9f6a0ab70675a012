// Stand-in for Fabric Loader's net.fabricmc.loader.api.Version: a version as written.
package net.fabricmc.loader.api;

public final class Version {
    private final String friendlyString;

    public Version(String friendlyString) {
        this.friendlyString = friendlyString;
    }

    public String getFriendlyString() {
        return friendlyString;
    }
}
