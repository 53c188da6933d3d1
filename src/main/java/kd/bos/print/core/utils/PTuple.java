/*
 * Both references are final, set once by the constructor; nulls are accepted since neither is
 * checked.
 */
package kd.bos.print.core.utils;

/**
 * 二元组，用于一次返回两个值
 *
 * @param <A> 第一个值的类型
 * @param <B> 第二个值的类型
 */
public class PTuple<A, B> {

    private final A item1;

    private final B item2;

    public PTuple(A item1, B item2) {
        this.item1 = item1;
        this.item2 = item2;
    }

    public A getItem1() {
        return item1;
    }

    public B getItem2() {
        return item2;
    }
}
