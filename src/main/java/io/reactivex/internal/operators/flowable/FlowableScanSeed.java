/*
 * Implements a scan with an initial value: the seed is emitted first, then each upstream item is
 * combined with the running value by the accumulator and the new value is emitted. Each subscriber
 * gets its own seed from seedSupplier. Running values wait in a bounded single-producer,
 * single-consumer queue. drain() hands them downstream as requested and asks upstream for more in
 * batches sized to the slots it has freed. An error from the seed supplier or the accumulator ends
 * the stream with that error.
 */
package io.reactivex.internal.operators.flowable;

import io.reactivex.Flowable;
import io.reactivex.FlowableSubscriber;
import io.reactivex.exceptions.Exceptions;
import io.reactivex.functions.BiFunction;
import io.reactivex.internal.functions.ObjectHelper;
import io.reactivex.internal.fuseable.SimplePlainQueue;
import io.reactivex.internal.queue.SpscArrayQueue;
import io.reactivex.internal.subscriptions.EmptySubscription;
import io.reactivex.internal.subscriptions.SubscriptionHelper;
import io.reactivex.internal.util.BackpressureHelper;
import io.reactivex.plugins.RxJavaPlugins;

import java.util.concurrent.Callable;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.concurrent.atomic.AtomicLong;

import org.reactivestreams.Subscriber;
import org.reactivestreams.Subscription;

public final class FlowableScanSeed<T, R> extends AbstractFlowableWithUpstream<T, R> {

    // accumulator function
    BiFunction<R, ? super T, R> accumulator;

    // supplier of the initial value
    Callable<R> seedSupplier;

    public FlowableScanSeed(Flowable<T> source, Callable<R> seedSupplier, BiFunction<R, ? super T, R> accumulator) {
        super(source);
        this.seedSupplier = seedSupplier;
        this.accumulator = accumulator;
    }

    @Override
    protected void subscribeActual(Subscriber<? super R> s) {
        // A throwing supplier, or a null seed, errors the subscriber without subscribing upstream.
        R r;

        try {
            r = seedSupplier.call();
            ObjectHelper.requireNonNull(r, "The seed supplied is null");
        } catch (Throwable e) {
            Exceptions.throwIfFatal(e);
            EmptySubscription.error(e, s);
            return;
        }

        // The queue size and prefetch come from Flowable.bufferSize().
        source.subscribe(new ScanSeedSubscriber<T, R>(s, accumulator, r, Flowable.bufferSize()));
    }


    /**
     * Extends AtomicInteger as the work counter for drain(), in the same pattern as the buffer
     * operator's subscriber.
     */
    static final class ScanSeedSubscriber<T, R> extends AtomicInteger implements FlowableSubscriber<T>, Subscription {
        private static final long serialVersionUID = -1776795561228106469L;

        // downstream subscriber
        final Subscriber<? super R> downstream;

        // accumulator function
        final BiFunction<R, ? super T, R> accumulator;

        // accumulated values waiting for emission
        final SimplePlainQueue<R> queue;

        // requested amount
        final AtomicLong requested;

        // prefetch size
        final int prefetch;

        // replenish threshold
        final int limit;

        // upstream subscription
        Subscription upstream;

        // cancelled flag
        volatile boolean cancelled;

        // done flag
        volatile boolean done;
        // terminal error
        Throwable error;

        // current accumulated value
        R value;

        // items consumed since the last replenish
        int consumed;

        ScanSeedSubscriber(Subscriber<? super R> actual, BiFunction<R, ? super T, R> accumulator,
                R seed, int prefetch) {
            this.downstream = actual;
            this.accumulator = accumulator;
            this.value = seed;
            this.prefetch = prefetch;
            // The replenish threshold is three quarters of prefetch: with prefetch 128, limit =
            // 128 - 32 = 96.
            this.limit = prefetch - (prefetch >> 2);
            SpscArrayQueue<R> q = new SpscArrayQueue<R>(prefetch);
            this.queue = q;
            // The seed takes one queue slot before anything arrives, which is why upstream is
            // first asked for only prefetch - 1.
            q.offer(seed);
            this.requested = new AtomicLong();
        }

        @Override
        public void onSubscribe(Subscription s) {
            if (SubscriptionHelper.validate(this.upstream, s)) {
                this.upstream = s;

                downstream.onSubscribe(this);

                // prefetch - 1 plus the queued seed fills the queue exactly; with prefetch 128
                // that is 127 requested.
                s.request(prefetch - 1);
            }
        }

        @Override
        public void onNext(T t) {
            if (done) {
                return;
            }

            // The accumulator always gets the latest running value, starting from the seed. For
            // example, seed 0 and items 1, 2, 3 with addition emit 0, 1, 3, 6.
            R v = value;

            R u;

            try {
                u = accumulator.apply(v, t);
                ObjectHelper.requireNonNull(u, "The accumulator returned a null value");
            } catch (Throwable e) {
                Exceptions.throwIfFatal(e);
                // Upstream is cancelled before the error is reported, so no further items arrive.
                upstream.cancel();
                onError(e);
                return;
            }

            value = u;

            queue.offer(u);
            drain();
        }

        @Override
        public void onError(Throwable t) {
            if (done) {
                RxJavaPlugins.onError(t);
                return;
            }

            error = t;
            done = true;

            drain();
        }

        @Override
        public void onComplete() {
            // Unlike onError, a repeated completion is ignored without reporting.
            if (done) {
                return;
            }

            done = true;

            drain();
        }

        @Override
        public void request(long n) {
            if (SubscriptionHelper.validate(n)) {
                BackpressureHelper.add(requested, n);
                drain();
            }
        }

        @Override
        public void cancel() {
            cancelled = true;
            upstream.cancel();

            // If a drain is running, that drain clears the queue when it sees cancelled.
            if (getAndIncrement() == 0) {
                queue.clear();
            }
        }

        // drains the accumulated values to the downstream subscriber
        void drain() {
            if (getAndIncrement() != 0) {
                return;
            }

            int missed = 1;

            Subscriber<? super R> a = downstream;
            SimplePlainQueue<R> q = queue;
            int limit = this.limit;
            // The count of emissions toward the next replenish carries over between drain passes
            // through the field consumed.
            int c = consumed;

            for (;;) {

                long r = requested.get();
                long e = 0L;

                while (e != r) {
                    if (cancelled) {
                        q.clear();
                        return;
                    }

                    boolean d = done;

                    // The error is checked before polling and queued values are discarded, so
                    // downstream gets it even while values remain.
                    if (d) {
                        Throwable ex = error;
                        if (ex != null) {
                            q.clear();
                            a.onError(ex);
                            return;
                        }
                    }

                    R v = q.poll();

                    boolean empty = v == null;

                    // Completion waits until the queue is empty, so every accumulated value is
                    // emitted first.
                    if (d && empty) {
                        a.onComplete();
                        return;
                    }

                    if (empty) {
                        break;
                    }

                    a.onNext(v);

                    e++;
                    // Every limit emissions free that many queue slots, so upstream is asked for
                    // that many more; the seed counts too. With prefetch 128, after 96 values
                    // leave the queue, 96 more are requested.
                    if (++c == limit) {
                        c = 0;
                        upstream.request(limit);
                    }
                }

                // Even with no request left, termination is checked, so an error or the completion
                // of an empty queue does not wait for another request.
                if (e == r) {
                    boolean d = done;

                    if (d) {
                        Throwable ex = error;
                        if (ex != null) {
                            q.clear();
                            a.onError(ex);
                            return;
                        }
                        if (q.isEmpty()) {
                            a.onComplete();
                            return;
                        }
                    }
                }

                if (e != 0) {
                    BackpressureHelper.produced(requested, e);
                }

                // Saved so the next drain keeps counting toward limit.
                consumed = c;

                // A non-zero result means drain() was called again during this pass, so the loop runs
                // once more.
                missed = addAndGet(-missed);
                if (missed == 0) {
                    break;
                }
            }
        }
    }
}
