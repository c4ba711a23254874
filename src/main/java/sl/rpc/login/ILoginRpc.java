/*
 * Its single operation, draw, turns a LoginUserDto into a LoginUserDetail.
 */
package sl.rpc.login;

import sl.model.api.login.LoginUserDetail;
import sl.model.api.login.LoginUserDto;

/**
 * 登录服务的远程调用
 */
public interface ILoginRpc {

    LoginUserDetail draw(LoginUserDto user);
}
