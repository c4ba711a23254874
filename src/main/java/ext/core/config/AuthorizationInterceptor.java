/*
 * Gatekeeps each handled request: the token header must map to a user id in Redis, or a 401 JSON
 * body is written and the handler is skipped. A found id becomes a LoginUserDto under request
 * attribute user. An optional schoolId header that matches a tb_school row adds that School under
 * attribute schoolId. The static output method writes R bodies for this and the rate limit
 * interceptor.
 */
package ext.core.config;

import java.io.IOException;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import com.fasterxml.jackson.databind.ObjectMapper;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.data.redis.core.StringRedisTemplate;
import org.springframework.jdbc.core.BeanPropertyRowMapper;
import org.springframework.jdbc.core.JdbcTemplate;
import org.springframework.stereotype.Component;
import org.springframework.web.servlet.HandlerInterceptor;

import sl.model.api.login.LoginUserDto;
import sl.model.controller.R;
import sl.model.domain.school.School;

/**
 * 登录拦截：请求头token对应的登录会话由登录服务保存在Redis的login:token:<token>中，值为用户id
 */
@Component
public class AuthorizationInterceptor implements HandlerInterceptor {

    /**
     * One shared Jackson mapper serves every request, since serializing with an already configured
     * ObjectMapper is thread-safe.
     */
    private static final ObjectMapper MAPPER = new ObjectMapper();

    @Autowired
    private StringRedisTemplate redis;

    @Autowired
    private JdbcTemplate jdbc;

    @Override
    public boolean preHandle(HttpServletRequest request, HttpServletResponse response, Object handler) throws Exception {
        String token = request.getHeader("token");
        // A missing header skips Redis entirely; in both cases a null id means refusal.
        String userId = token == null ? null : redis.opsForValue().get("login:token:" + token);
        if (userId == null) {
            output(R.error(401, "请先登录"), response);
            return false;
        }
        LoginUserDto user = new LoginUserDto();
        // Long.valueOf throws NumberFormatException if the stored session value is not numeric.
        user.setUserId(Long.valueOf(userId));
        request.setAttribute("user", user);
        String schoolId = request.getHeader("schoolId");
        if (schoolId != null) {
            // Only the id column is read; an unknown school id leaves the attribute unset rather
            // than failing the request.
            jdbc.query("SELECT id FROM tb_school WHERE id = ?", new BeanPropertyRowMapper<>(School.class), schoolId)
                    .stream().findFirst().ifPresent(school -> request.setAttribute("schoolId", school));
        }
        return true;
    }

    public static void output(R r, HttpServletResponse response) throws IOException {
        // The HTTP status is not set here, so the code travels only inside the JSON body as
        // {"code":...,"msg":...}.
        response.setContentType("application/json;charset=UTF-8");
        response.getWriter().write(MAPPER.writeValueAsString(r));
        response.getWriter().flush();
    }
}
