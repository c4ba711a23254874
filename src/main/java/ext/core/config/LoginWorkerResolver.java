/*
 * Supplies controller parameters marked with LoginWorker by turning the logged-in user into a
 * Worker. The user object is read from the request attribute "user" and expanded into a
 * LoginUserDetail through the login RPC. The login service then looks up the worker for that
 * detail. When that user is not a worker, a 402 error body is written straight to the response and
 * handler invocation is cut short.
 */
package ext.core.config;

import javax.servlet.http.HttpServletResponse;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.core.MethodParameter;
import org.springframework.stereotype.Component;
import org.springframework.web.bind.support.WebDataBinderFactory;
import org.springframework.web.context.request.NativeWebRequest;
import org.springframework.web.context.request.RequestAttributes;
import org.springframework.web.method.support.HandlerMethodArgumentResolver;
import org.springframework.web.method.support.ModelAndViewContainer;
import org.springframework.web.servlet.ModelAndView;
import org.springframework.web.servlet.ModelAndViewDefiningException;

import sl.app.api.login.service.ILoginService;
import sl.exception.worker.WorkerNotFoundException;
import sl.model.annotation.LoginWorker;
import sl.model.api.login.LoginUserDetail;
import sl.model.api.login.LoginUserDto;
import sl.model.controller.R;
import sl.model.domain.worker.Worker;
import sl.rpc.login.ILoginRpc;

@Component
public class LoginWorkerResolver implements HandlerMethodArgumentResolver {

    @Autowired
    private ILoginRpc loginRpc;

    @Autowired
    private ILoginService loginService;

    @Autowired
    private HttpServletResponse response;

    @Override
    public boolean supportsParameter(MethodParameter parameter) {
        return parameter.getParameterAnnotation(LoginWorker.class) != null;
    }

    @Override
    public Worker resolveArgument(MethodParameter parameter, ModelAndViewContainer container, NativeWebRequest request, WebDataBinderFactory factory) throws Exception {
        // The cast expects an earlier step to have stored a LoginUserDto under "user". A value of
        // any other type throws ClassCastException.
        LoginUserDto user = (LoginUserDto) request.getAttribute("user", RequestAttributes.SCOPE_REQUEST);
        LoginUserDetail userDetail = loginRpc.draw(user);
        Worker worker = null;
        try {
            worker = loginService.getWorker(userDetail);
        } catch (WorkerNotFoundException e) {
            // Only WorkerNotFoundException is turned into a reply here. Other exceptions from the
            // RPC or the service propagate unchanged.
            AuthorizationInterceptor.output(R.error(402, "登陆类型不是职工"), response);
            // The reply is written, so the request ends here: a view that writes nothing stands in for
            // the handler, which does not run.
            throw new ModelAndViewDefiningException(new ModelAndView((model, req, res) -> { }));
        }
        return worker;
    }
}
