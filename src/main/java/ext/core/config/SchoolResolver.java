/*
 * Supplies controller parameters marked with LoginSchool from the request attribute "schoolId".
 * When the attribute is missing, the error is logged and the parameter receives null, so the
 * handler still runs.
 */
package ext.core.config;

import java.util.Optional;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.core.MethodParameter;
import org.springframework.stereotype.Component;
import org.springframework.web.bind.support.WebDataBinderFactory;
import org.springframework.web.context.request.NativeWebRequest;
import org.springframework.web.context.request.RequestAttributes;
import org.springframework.web.method.support.HandlerMethodArgumentResolver;
import org.springframework.web.method.support.ModelAndViewContainer;

import sl.exception.school.SchoolIdNotFoundInRequestException;
import sl.model.annotation.LoginSchool;
import sl.model.domain.school.School;

@Component
public class SchoolResolver implements HandlerMethodArgumentResolver {

    private static final Logger log = LoggerFactory.getLogger(SchoolResolver.class);

    @Override
    public boolean supportsParameter(MethodParameter parameter) {
        return parameter.getParameterAnnotation(LoginSchool.class) != null;
    }

    @Override
    public School resolveArgument(MethodParameter parameter, ModelAndViewContainer container, NativeWebRequest request, WebDataBinderFactory factory) throws Exception {
        School schoolIdObj = null;
        try {
            // The stored value is cast directly to School, so the attribute must hold a School
            // object, not an id. A value of another type throws ClassCastException, and that
            // exception is not caught here.
            schoolIdObj = (School) Optional.ofNullable(request.getAttribute("schoolId", RequestAttributes.SCOPE_REQUEST)).orElseThrow(SchoolIdNotFoundInRequestException::new);
        } catch (SchoolIdNotFoundInRequestException e) {
            log.error("在request中获取不到schoolid", e);
        }
        // Handlers taking a LoginSchool parameter must therefore cope with a null School.
        return schoolIdObj;
    }
}
