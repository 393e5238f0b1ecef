package ixrano.platform6.modules.system.syslog.service;

import ixrano.platform6.core.properties.PlatformConstant;
import ixrano.platform6.core.rest.msg.LogBase;

import java.util.Map;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Stand-in for the platform's system (audit) log: writes each entry as a log line through slf4j. Never throws.
 */
public class SysLogUtil {

    private static final Logger LOGGER = LoggerFactory.getLogger("platform6.syslog");

    public static void log(String module, String detail, PlatformConstant.OpType opType,
                           PlatformConstant.OpResult opResult, LogBase logBase) {
        log(module, detail, opType, opResult);
    }

    public static void log(String module, String detail, PlatformConstant.OpType opType,
                           PlatformConstant.OpResult opResult) {
        LOGGER.info("{} {} {}: {}", module, opType, opResult, detail);
    }

    public static void log(Map<String, Object> logInfo, Map<String, Object> oldEntity,
                           PlatformConstant.OpType opType, PlatformConstant.OpResult opResult) {
        LOGGER.info("{} {} {}: {} (before: {})", logInfo.get("syslogModule"), opType, opResult,
                logInfo.get("data"), oldEntity);
    }

    public static void log4Query(Object dto) {
        LOGGER.info("query: {}", dto);
    }

    public static void log4Insert(Object dto) {
        LOGGER.info("insert: {}", dto);
    }

    public static void log4Update(Object newDto, Object oldDto) {
        LOGGER.info("update: {} (before: {})", newDto, oldDto);
    }

    public static void log4Delete(Object dto) {
        LOGGER.info("delete: {}", dto);
    }
}
