// Stand-in for Firebase's InstanceIdResult: the instance id of this installation and its push token.
// Java, so Kotlin callers may write result.token or result.getToken().
package com.google.firebase.iid;

public final class InstanceIdResult {
    private final String id;
    private final String token;

    public InstanceIdResult(String id, String token) {
        this.id = id;
        this.token = token;
    }

    public String getId() {
        return id;
    }

    public String getToken() {
        return token;
    }
}
