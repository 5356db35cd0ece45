/*
 * Holds an immutable username and password pair; null inputs become empty strings, so readers
 * never see null.
 */
package api;

/** 本地保存的登录账号。 */
public class SavedEntry {
    public final String username;
    public final String password;

    public SavedEntry(String username, String password) {
        this.username = username == null ? "" : username;
        this.password = password == null ? "" : password;
    }
}
