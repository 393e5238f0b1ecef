package ixrano.platform6.eformclient.controller;

/**
 * 表单客户端控制器的基类
 */
public class BpmsClientController {
}
