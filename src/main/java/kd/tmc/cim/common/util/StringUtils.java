package kd.tmc.cim.common.util;

/**
 * cim的字符串工具，equals、equalsAny等由commons-lang3提供
 */
public class StringUtils extends org.apache.commons.lang3.StringUtils {
}
