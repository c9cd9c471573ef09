package app.model;

/**
 * The signed-in user: the server's user id and session token, with e-mail and name.
 */
public class UserInfo {

    private String userId;
    private String token;
    private String email;
    private String name;

    public UserInfo(String userId, String token, String email, String name) {
        this.userId = userId;
        this.token = token;
        this.email = email;
        this.name = name;
    }

    public String getUserId() {
        return userId;
    }

    public String getToken() {
        return token;
    }

    public String getEmail() {
        return email;
    }

    public String getName() {
        return name;
    }
}
