/*
 * Fills controller parameters of the login-detail type with the current user. The user is read
 * from the "user" request attribute and expanded through the login RPC on each call.
 */
package ext.core.config;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.core.MethodParameter;
import org.springframework.stereotype.Component;
import org.springframework.web.bind.support.WebDataBinderFactory;
import org.springframework.web.context.request.NativeWebRequest;
import org.springframework.web.context.request.RequestAttributes;
import org.springframework.web.method.support.HandlerMethodArgumentResolver;
import org.springframework.web.method.support.ModelAndViewContainer;

import sl.model.api.login.LoginUserDetail;
import sl.model.api.login.LoginUserDto;
import sl.rpc.login.ILoginRpc;

@Component
public class LoginUserHandlerMethodArgumentResolver implements HandlerMethodArgumentResolver {

    @Autowired
    private ILoginRpc loginRpc;

    @Override
    public boolean supportsParameter(MethodParameter parameter) {
        // Matches by type, not by annotation. Any parameter whose declared type LoginUserDetail
        // can be assigned to qualifies, including its supertypes such as Object.
        return parameter.getParameterType().isAssignableFrom(LoginUserDetail.class);
    }

    @Override
    public LoginUserDetail resolveArgument(MethodParameter parameter, ModelAndViewContainer container, NativeWebRequest request, WebDataBinderFactory factory) throws Exception {
        // The parent and worker resolvers use the same attribute and cast, so all three start from
        // the same user.
        LoginUserDto user = (LoginUserDto) request.getAttribute("user", RequestAttributes.SCOPE_REQUEST);
        return loginRpc.draw(user);
    }

}
