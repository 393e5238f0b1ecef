/*
 * Adds a third slot. It has only a no-arg constructor, so every value is set through setters.
 */
package ixrano.platform6.core.rest.msg;

/**
 * REST接口多参数封装：3个参数
 */
public class Muti3Bean<A,B,C> extends Muti2Bean<A,B> {

    private static final long serialVersionUID = 1L;

    private C dto3;

    public Muti3Bean() {
    }

    public C getDto3() {
        return dto3;
    }

    public void setDto3(C dto3) {
        this.dto3 = dto3;
    }
}
