/*
 * Adds a fifth slot. It has only a no-arg constructor, so all five values go through setters.
 */
package ixrano.platform6.core.rest.msg;

/**
 * REST接口多参数封装：5个参数
 */
public class Muti5Bean<A,B,C,D,E> extends Muti4Bean<A,B,C,D> {

    private static final long serialVersionUID = 1L;

    private E dto5;

    public Muti5Bean() {
    }

    public E getDto5() {
        return dto5;
    }

    public void setDto5(E dto5) {
        this.dto5 = dto5;
    }
}
