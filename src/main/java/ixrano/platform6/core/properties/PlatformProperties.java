/*
 * Loads platform.properties from the classpath once, as UTF-8, in the static initialiser. If the
 * file is missing, only system properties remain.
 */
package ixrano.platform6.core.properties;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.util.Properties;

/**
 * 平台配置：classpath下的platform.properties，同名的系统属性优先
 */
public class PlatformProperties {

    private static final Properties PROPERTIES = new Properties();

    static {
        try (InputStream in = PlatformProperties.class.getResourceAsStream("/platform.properties")) {
            if (in != null) {
                PROPERTIES.load(new InputStreamReader(in, StandardCharsets.UTF_8));
            }
        } catch (IOException e) {
            // A read failure becomes an error at class initialisation, so every later use of this
            // class fails.
            throw new IllegalStateException("platform.properties不能读取", e);
        }
    }

    public static String getProperty(String key) {
        return System.getProperty(key, PROPERTIES.getProperty(key));
    }

    public static boolean getBoolean(String key) {
        // True only for "true" in any letter case. A missing or other value gives false.
        return Boolean.parseBoolean(getProperty(key));
    }
}
