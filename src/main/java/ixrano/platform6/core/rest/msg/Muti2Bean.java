/*
 * Generic two-slot holder so that one JSON body can carry two objects. The no-arg constructor and
 * setters let a JSON mapper fill it.
 */
package ixrano.platform6.core.rest.msg;

import java.io.Serializable;

/**
 * REST接口多参数封装：2个参数
 */
public class Muti2Bean<A,B> implements Serializable {

    private static final long serialVersionUID = 1L;

    private A dto1;

    private B dto2;

    public Muti2Bean() {
    }

    public Muti2Bean(A dto1, B dto2) {
        this.dto1 = dto1;
        this.dto2 = dto2;
    }

    public A getDto1() {
        return dto1;
    }

    public void setDto1(A dto1) {
        this.dto1 = dto1;
    }

    public B getDto2() {
        return dto2;
    }

    public void setDto2(B dto2) {
        this.dto2 = dto2;
    }
}
