package ixrano.platform6.api.syspermissionresource;

import org.springframework.stereotype.Component;

/**
 * Stand-in for the platform's permission-resource service. The module only injects it and calls nothing.
 */
@Component
public class SysPermissionResourceAPI {
}
