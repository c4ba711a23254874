/*
 * User id holder that the authorization interceptor fills and stores under request attribute user.
 */
package sl.model.api.login;

public class LoginUserDto {

    private Long userId;

    public Long getUserId() {
        return userId;
    }

    public void setUserId(Long userId) {
        this.userId = userId;
    }
}
