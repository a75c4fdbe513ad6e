/*
 * Stand-in for ShareSDK's cn.sharesdk.framework.PlatformDb, written for this project: the account a
 * platform is signed in with.
 */
package cn.sharesdk.framework;

public class PlatformDb {

    private final String userId;
    private final String userName;

    public PlatformDb(String userId, String userName) {
        this.userId = userId;
        this.userName = userName;
    }

    public String getUserId() {
        return userId;
    }

    public String getUserName() {
        return userName;
    }
}
