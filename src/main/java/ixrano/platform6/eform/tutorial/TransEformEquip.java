/*
 * Converts a stored column value into display text by passing it to
 * DemoEquipService.findCodeByValue. The service is resolved once per instance.
 */
package ixrano.platform6.eform.tutorial;

import ixrano.platform6.core.spring.SpringFactory;
import ixrano.platform6.eform.tutorial.demoequip.service.DemoEquipService;
import ixrano.platform6.eformbpms.view.service.TransferColInterface;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class TransEformEquip implements TransferColInterface {
	/** 实例化日志对象 */
	private static Logger logger = LoggerFactory.getLogger(TransEformEquip.class);

	private DemoEquipService service;

	/**
	 * The bean is fetched by the name "demoEquipService", so an instance created with new still
	 * gets a service.
	 */
	public TransEformEquip() {
		this.service = (DemoEquipService) SpringFactory.getBean("demoEquipService");
	}
	@Override
	public String transfer(String value) {
		// Returns the service result as is.
		return service.findCodeByValue(value);
	}
}
