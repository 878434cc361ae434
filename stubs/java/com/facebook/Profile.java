// Stand-in for the Facebook Android SDK's Profile (the SDK is not served here). Nobody can sign
// in, so there is no current profile.
package com.facebook;

public final class Profile {
    private final String id;
    private final String name;

    Profile(String id, String name) {
        this.id = id;
        this.name = name;
    }

    /** Nobody can sign in here, so there is never a current profile. */
    public static Profile getCurrentProfile() {
        return null;
    }

    public String getId() {
        return id;
    }

    public String getName() {
        return name;
    }
}
