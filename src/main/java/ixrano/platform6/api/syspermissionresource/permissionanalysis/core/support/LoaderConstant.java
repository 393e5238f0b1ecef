package ixrano.platform6.api.syspermissionresource.permissionanalysis.core.support;

/**
 * 权限资源加载的标识接口：实现它的控制器由权限加载器登记
 */
public interface LoaderConstant {
}
