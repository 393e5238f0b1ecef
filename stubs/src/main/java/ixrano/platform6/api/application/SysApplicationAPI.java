package ixrano.platform6.api.application;

import org.springframework.stereotype.Component;

/**
 * Stand-in for the platform's application registry. The module only injects it and calls nothing.
 */
@Component
public class SysApplicationAPI {
}
