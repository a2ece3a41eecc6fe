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

/**
 * Emits the seed, then every accumulated value. Example: source 1, 2, 3 with seed 0 and (a, b) ->
 * a + b gives 0, 1, 3, 6; an empty source still gives 0.
 */
public final class FlowableScanSeed<T, R> extends AbstractFlowableWithUpstream<T, R> {

    // accumulator function
    BiFunction<R, ? super T, R> c;

    // supplier of the initial value
    Callable<R> d;

    public FlowableScanSeed(Flowable<T> source, Callable<R> seedSupplier, BiFunction<R, ? super T, R> accumulator) {
        super(source);
        this.d = seedSupplier;
        this.c = accumulator;
    }

    @Override
    protected void subscribeActual(Subscriber<? super R> s) {
        R r;

        try {
            // Each subscriber gets a fresh seed; a null seed or a throwing supplier errors the
            // subscriber, and upstream is never subscribed.
            r = d.call();
            ObjectHelper.requireNonNull(r, "The seed supplied is null");
        } catch (Throwable e) {
            Exceptions.throwIfFatal(e);
            EmptySubscription.error(e, s);
            return;
        }

        source.subscribe(new ScanSeedSubscriber<T, R>(s, c, r, Flowable.bufferSize()));
    }


    static final class ScanSeedSubscriber<T, R> extends AtomicInteger implements FlowableSubscriber<T>, Subscription {
        private static final long serialVersionUID = -1776795561228106469L;

        // downstream subscriber
        final Subscriber<? super R> a;

        // accumulator function
        final BiFunction<R, ? super T, R> b;

        // accumulated values waiting for emission
        final SimplePlainQueue<R> c;

        // requested amount
        final AtomicLong d;

        // prefetch size
        final int e;

        // replenish threshold
        final int f;

        // upstream subscription
        Subscription j;

        // cancelled flag
        volatile boolean g;

        // done flag
        volatile boolean h;
        // terminal error
        Throwable i;

        // current accumulated value
        R k;

        // items consumed since the last replenish
        int l;

        ScanSeedSubscriber(Subscriber<? super R> actual, BiFunction<R, ? super T, R> accumulator,
                R seed, int prefetch) {
            this.a = actual;
            this.b = accumulator;
            this.k = seed;
            this.e = prefetch;
            // The replenish threshold is three quarters of prefetch: with prefetch 128, f = 128 -
            // 32 = 96.
            this.f = prefetch - (prefetch >> 2);
            SpscArrayQueue<R> q = new SpscArrayQueue<R>(prefetch);
            this.c = q;
            // The seed takes one queue slot before anything arrives, which is why upstream is
            // first asked for only e - 1.
            q.offer(seed);
            this.d = new AtomicLong();
        }

        @Override
        public void onSubscribe(Subscription s) {
            if (SubscriptionHelper.validate(this.j, s)) {
                this.j = s;

                a.onSubscribe(this);

                // e - 1 plus the queued seed fills the queue exactly; with prefetch 128 that is
                // 127 requested.
                s.request(e - 1);
            }
        }

        @Override
        public void onNext(T t) {
            if (h) {
                return;
            }

            R v = k;

            R u;

            try {
                // Each item folds into the previous accumulation; a null result or an exception
                // cancels upstream and ends the stream with that error.
                u = b.apply(v, t);
                ObjectHelper.requireNonNull(u, "The accumulator returned a null value");
            } catch (Throwable e) {
                Exceptions.throwIfFatal(e);
                j.cancel();
                onError(e);
                return;
            }

            k = u;

            c.offer(u);
            b();
        }

        @Override
        public void onError(Throwable t) {
            if (h) {
                RxJavaPlugins.onError(t);
                return;
            }

            i = t;
            h = true;

            b();
        }

        @Override
        public void onComplete() {
            // A repeated or late completion is ignored.
            if (h) {
                return;
            }

            h = true;

            b();
        }

        @Override
        public void request(long n) {
            if (SubscriptionHelper.validate(n)) {
                BackpressureHelper.add(d, n);
                b();
            }
        }

        @Override
        public void cancel() {
            g = true;
            j.cancel();

            // Clears the queue only if no drain is running; otherwise the running drain sees the
            // cancelled flag and clears it.
            if (getAndIncrement() == 0) {
                c.clear();
            }
        }

        // drains the accumulated values to the downstream subscriber
        void b() {
            if (getAndIncrement() != 0) {
                return;
            }

            int missed = 1;

            Subscriber<? super R> a = this.a;
            SimplePlainQueue<R> q = this.c;
            int limit = this.f;
            // The count of emissions toward the next replenish carries over between drain passes
            // through the field l.
            int c = this.l;

            for (;;) {

                long r = this.d.get();
                long e = 0L;

                while (e != r) {
                    if (g) {
                        q.clear();
                        return;
                    }

                    boolean d = h;

                    // An error is sent at once and queued values are discarded; completion waits
                    // until the queue is empty.
                    if (d) {
                        Throwable ex = i;
                        if (ex != null) {
                            q.clear();
                            a.onError(ex);
                            return;
                        }
                    }

                    R v = q.poll();

                    boolean empty = v == null;

                    if (d && empty) {
                        a.onComplete();
                        return;
                    }

                    if (empty) {
                        break;
                    }

                    a.onNext(v);

                    e++;
                    // Every limit emissions, limit more are requested, so at most prefetch values
                    // are ever outstanding and the fixed-size queue cannot overflow.
                    if (++c == limit) {
                        c = 0;
                        j.request(limit);
                    }
                }

                // Demand is used up; the terminal state is still checked so it is not held back
                // until the next request.
                if (e == r) {
                    boolean d = h;

                    if (d) {
                        Throwable ex = i;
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
                    BackpressureHelper.produced(this.d, e);
                }

                this.l = c;

                // A non-zero result means b() was called again during this pass, so the loop runs
                // once more.
                missed = addAndGet(-missed);
                if (missed == 0) {
                    break;
                }
            }
        }
    }
}
