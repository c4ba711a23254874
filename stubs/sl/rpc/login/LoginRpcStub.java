package sl.rpc.login;

import org.springframework.stereotype.Component;

import sl.model.api.login.LoginUserDetail;
import sl.model.api.login.LoginUserDto;

/**
 * Stand-in for the separate login (sign-in) service, which cannot be had here: the user detail is
 * built from the given user's id alone.
 */
@Component
public class LoginRpcStub implements ILoginRpc {

    @Override
    public LoginUserDetail draw(LoginUserDto user) {
        LoginUserDetail detail = new LoginUserDetail();
        detail.setUserId(user.getUserId());
        return detail;
    }
}
