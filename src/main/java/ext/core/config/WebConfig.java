/*
 * Registers the app's MVC hooks. The authorization and rate-limit interceptors are limited to the
 * /api and /app path trees. The four custom argument resolvers supply the logged-in user, school,
 * parent and worker parameters.
 */
package ext.core.config;

import java.util.List;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.context.annotation.Configuration;
import org.springframework.web.method.support.HandlerMethodArgumentResolver;
import org.springframework.web.servlet.config.annotation.InterceptorRegistry;
import org.springframework.web.servlet.config.annotation.WebMvcConfigurer;

/**
 * web配置类
 */
@Configuration
public class WebConfig implements WebMvcConfigurer {

    @Autowired
    private AuthorizationInterceptor wxInterceptor;

    @Autowired
    private RateLimitAop rateLimitAop;

    @Autowired
    private LoginUserHandlerMethodArgumentResolver loginUserHandlerMethodArgumentResolver;
    @Autowired
    private SchoolResolver schoolResolver;
    @Autowired
    private LoginParentResolver loginParentResolver;
    @Autowired
    private LoginWorkerResolver loginWorkerResolver;

    @Override
    public void addInterceptors(InterceptorRegistry registry) {
        // Interceptors run in registration order, so on each matched request authorization runs
        // before rate limiting.
        registry.addInterceptor(wxInterceptor).addPathPatterns("/api/**", "/app/**");
        registry.addInterceptor(rateLimitAop).addPathPatterns("/api/**", "/app/**");
    }

    @Override
    public void addArgumentResolvers(List<HandlerMethodArgumentResolver> argumentResolvers) {
        // Spring consults these custom resolvers after its built-in ones, and among themselves in
        // this list order. The first resolver that supports a parameter resolves it.
        argumentResolvers.add(loginUserHandlerMethodArgumentResolver);
        argumentResolvers.add(schoolResolver);
        argumentResolvers.add(loginParentResolver);
        argumentResolvers.add(loginWorkerResolver);
    }

}
