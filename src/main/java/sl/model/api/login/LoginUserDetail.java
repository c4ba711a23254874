/*
 * Bean with a single nullable user id, reached through its getter and setter.
 */
package sl.model.api.login;

public class LoginUserDetail {

    private Long userId;

    public Long getUserId() {
        return userId;
    }

    public void setUserId(Long userId) {
        this.userId = userId;
    }
}
