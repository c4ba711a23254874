/*
 * Refuses requests beyond a global rate with a 429 JSON body; one Guava limiter is shared by every
 * request and caller.
 */
package ext.core.config;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import com.google.common.util.concurrent.RateLimiter;

import org.springframework.beans.factory.annotation.Value;
import org.springframework.stereotype.Component;
import org.springframework.web.servlet.HandlerInterceptor;

import sl.model.controller.R;

/**
 * 限流：每秒最多放行rate-limit.permits-per-second个请求
 */
@Component
public class RateLimitAop implements HandlerInterceptor {

    private RateLimiter rateLimiter;

    /**
     * Spring calls this setter with the property value and so builds the limiter before any
     * request; RateLimiter.create rejects a rate that is not positive.
     */
    @Value("${rate-limit.permits-per-second}")
    public void setPermitsPerSecond(double permitsPerSecond) {
        rateLimiter = RateLimiter.create(permitsPerSecond);
    }

    @Override
    public boolean preHandle(HttpServletRequest request, HttpServletResponse response, Object handler) throws Exception {
        // tryAcquire never waits: with no permit free it returns false at once.
        if (rateLimiter.tryAcquire()) {
            return true;
        }
        AuthorizationInterceptor.output(R.error(429, "请求过于频繁"), response);
        return false;
    }
}
