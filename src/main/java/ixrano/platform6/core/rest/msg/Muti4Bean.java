/*
 * Adds a fourth slot and a constructor that takes all four values.
 */
package ixrano.platform6.core.rest.msg;

/**
 * REST接口多参数封装：4个参数
 */
public class Muti4Bean<A,B,C,D> extends Muti3Bean<A,B,C> {

    private static final long serialVersionUID = 1L;

    private D dto4;

    public Muti4Bean() {
    }

    public Muti4Bean(A dto1, B dto2, C dto3, D dto4) {
        // The parent fields are private, so the first three slots are filled through the inherited
        // setters.
        setDto1(dto1);
        setDto2(dto2);
        setDto3(dto3);
        this.dto4 = dto4;
    }

    public D getDto4() {
        return dto4;
    }

    public void setDto4(D dto4) {
        this.dto4 = dto4;
    }
}
