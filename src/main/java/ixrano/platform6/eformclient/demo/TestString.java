/*
 * Prefixes the input with TEST=, so a null input yields TEST=null.
 */
package ixrano.platform6.eformclient.demo;

import ixrano.platform6.eformclient.service.EformLinkage;

public class TestString extends EformLinkage {

    @Override
    public Object getReturnValue(String value) {
        return "TEST="+value;
    }

}
