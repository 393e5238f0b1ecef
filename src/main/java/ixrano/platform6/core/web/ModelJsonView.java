/*
 * Makes handler results that have no view render as JSON. As the view name translator it never
 * supplies a default name, so such results keep no view. As an interceptor it then gives each of
 * them a Jackson JSON view before rendering.
 */
package ixrano.platform6.core.web;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.springframework.web.servlet.HandlerInterceptor;
import org.springframework.web.servlet.ModelAndView;
import org.springframework.web.servlet.RequestToViewNameTranslator;
import org.springframework.web.servlet.view.json.MappingJackson2JsonView;

/**
 * 处理器返回的ModelAndView或Map没有视图名时，把模型作为JSON返回。
 * 作为视图名转换器（bean名viewNameTranslator）不给出默认视图名，作为拦截器为没有视图的结果设置JSON视图。
 */
public class ModelJsonView implements HandlerInterceptor, RequestToViewNameTranslator {

    @Override
    public String getViewName(HttpServletRequest request) {
        // Returning null means no view name is derived from the URL, so hasView() stays false when
        // postHandle runs.
        return null;
    }

    @Override
    public void postHandle(HttpServletRequest request, HttpServletResponse response, Object handler,
                           ModelAndView modelAndView) {
        if (modelAndView != null && !modelAndView.hasView()) {
            MappingJackson2JsonView view = new MappingJackson2JsonView();
            // With false, a model that has a single entry is written as an object with its key,
            // not as the bare value.
            view.setExtractValueFromSingleKeyModel(false);
            modelAndView.setView(view);
        }
    }
}
