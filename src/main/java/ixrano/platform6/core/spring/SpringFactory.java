/*
 * Keeps the ApplicationContext that Spring passes in when it creates this component in a static
 * field, so code that Spring does not manage can look up beans by type or by name.
 */
package ixrano.platform6.core.spring;

import org.springframework.beans.BeansException;
import org.springframework.context.ApplicationContext;
import org.springframework.context.ApplicationContextAware;
import org.springframework.stereotype.Component;

/**
 * 静态取得Spring容器中的bean，供反射创建的类（事件类、转换类等）使用
 */
@Component
public class SpringFactory implements ApplicationContextAware {

    /**
     * The field stays null until Spring has created this component, so a getBean call before then
     * throws NullPointerException.
     */
    private static ApplicationContext context;

    @Override
    public void setApplicationContext(ApplicationContext applicationContext) throws BeansException {
        context = applicationContext;
    }

    public static <T> T getBean(Class<T> type) {
        return context.getBean(type);
    }

    public static Object getBean(String name) {
        return context.getBean(name);
    }
}
