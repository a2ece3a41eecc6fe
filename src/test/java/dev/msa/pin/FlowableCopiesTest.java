/*
 * Runs scan and a two-slot DROP_OLDEST buffer over small sources and checks the exact items each
 * one emits.
 */
package dev.msa.pin;

import io.reactivex.BackpressureOverflowStrategy;
import io.reactivex.Flowable;
import io.reactivex.functions.BiFunction;

import org.junit.Test;

/**
 * The app's copies of FlowableScanSeed and FlowableOnBackpressureBufferStrategy stand in for
 * RxJava's own, so Flowable's operators build and run through them.
 */
public class FlowableCopiesTest {

    @Test
    public void scanAndBoundedBufferRunThroughTheCopies() {
        Flowable.just(1, 2, 3).scan(0, new BiFunction<Integer, Integer, Integer>() {
            @Override
            public Integer apply(Integer a, Integer b) {
                return a + b;
            }
        }).test().assertResult(0, 1, 3, 6);

        // Nothing is requested at first, so 1 and 2 fill the buffer, 3 pushes out 1, 4 pushes out
        // 2 and 5 pushes out 3; requestMore(2) then receives 4 and 5, followed by completion.
        Flowable.range(1, 5).onBackpressureBuffer(2, null, BackpressureOverflowStrategy.DROP_OLDEST)
                .test(0).requestMore(2).assertResult(4, 5);
    }
}
