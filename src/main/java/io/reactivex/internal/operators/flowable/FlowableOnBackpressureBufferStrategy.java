/*
 * Buffers upstream items in a bounded deque and passes them downstream only as far as requested,
 * applying an overflow strategy when the deque is full. Upstream is asked for everything at once.
 * onNext adds to the deque under its lock, and drain() moves items out up to the request count,
 * then delivers the terminal signal once the deque is empty. DROP_LATEST and DROP_OLDEST evict one
 * item and run the optional onOverflow action; any other strategy cancels upstream and fails with
 * MissingBackpressureException. The upstream thread and the draining thread share the deque, so
 * every access goes through its monitor.
 */
package io.reactivex.internal.operators.flowable;

import io.reactivex.BackpressureOverflowStrategy;
import io.reactivex.Flowable;
import io.reactivex.FlowableSubscriber;
import io.reactivex.exceptions.Exceptions;
import io.reactivex.exceptions.MissingBackpressureException;
import io.reactivex.functions.Action;
import io.reactivex.internal.subscriptions.SubscriptionHelper;
import io.reactivex.internal.util.BackpressureHelper;
import io.reactivex.plugins.RxJavaPlugins;

import java.util.ArrayDeque;
import java.util.Deque;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.concurrent.atomic.AtomicLong;

import org.reactivestreams.Subscriber;
import org.reactivestreams.Subscription;

public final class FlowableOnBackpressureBufferStrategy<T> extends AbstractFlowableWithUpstream<T, T> {

    // buffer capacity
    long bufferSize;
    // called when the buffer overflows
    Action onOverflow;
    // what to do when the buffer is full
    BackpressureOverflowStrategy strategy;


    public FlowableOnBackpressureBufferStrategy(Flowable<T> source, long bufferSize, Action onOverflow,
                                                BackpressureOverflowStrategy strategy) {
        super(source);
        this.bufferSize = bufferSize;
        this.onOverflow = onOverflow;
        this.strategy = strategy;
    }

    @Override
    protected void subscribeActual(Subscriber<? super T> s) {
        // Each subscriber gets its own deque and request counter.
        source.subscribe(new OnBackpressureBufferStrategySubscriber<T>(s, onOverflow, strategy, bufferSize));
    }

    /**
     * The AtomicInteger it extends counts drain calls, so only one thread runs drain() at a time and
     * calls made meanwhile make it loop again.
     */
    static final class OnBackpressureBufferStrategySubscriber<T> extends AtomicInteger implements FlowableSubscriber<T>, Subscription {

        private static final long serialVersionUID = 3240706908776709697L;
        // downstream subscriber
        final Subscriber<? super T> downstream;
        // requested amount
        final AtomicLong requested;
        // buffered items
        final Deque<T> deque;
        // overflow callback
        final Action onOverflow;
        // overflow strategy
        final BackpressureOverflowStrategy strategy;
        // buffer capacity
        final long bufferSize;

        // upstream subscription
        Subscription upstream;

        // cancelled flag
        volatile boolean cancelled;

        // done flag
        volatile boolean done;
        // terminal error
        Throwable error;

        OnBackpressureBufferStrategySubscriber(Subscriber<? super T> actual,
                                               Action onOverflow,
                                               BackpressureOverflowStrategy strategy,
                                               long bufferSize) {
            this.downstream = actual;
            this.onOverflow = onOverflow;
            this.strategy = strategy;
            this.bufferSize = bufferSize;
            this.requested = new AtomicLong();
            this.deque = new ArrayDeque<T>();
        }

        @Override
        public void onSubscribe(Subscription s) {
            if (SubscriptionHelper.validate(this.upstream, s)) {
                this.upstream = s;
                downstream.onSubscribe(this);
                // An unbounded request: all flow control happens in this operator's deque, not
                // upstream.
                s.request(Long.MAX_VALUE);
            }
        }

        @Override
        public void onNext(T t) {
            if (done) {
                return;
            }

            boolean callOnOverflow = false;
            boolean callError = false;
            Deque<T> dq = deque;

            synchronized (dq) {
                // The check is equality with the capacity, so the deque holds at most bufferSize
                // items. Example with bufferSize 2 holding [a, b] when c arrives: DROP_LATEST
                // gives [a, c] and DROP_OLDEST gives [b, c].
                if (dq.size() == bufferSize) {
                    switch (strategy) {
                        case DROP_LATEST:
                            dq.pollLast();
                            dq.offer(t);
                            callOnOverflow = true;
                            break;
                        case DROP_OLDEST:
                            dq.poll();
                            dq.offer(t);
                            callOnOverflow = true;
                            break;
                        // Every other strategy fails the stream instead of dropping an item.
                        default:
                            callError = true;
                            break;
                    }
                }
                else {
                    dq.offer(t);
                }
            }

            // After a drop the deque is still full and no drain starts here; the next request()
            // call drains it.
            if (callOnOverflow) {
                if (onOverflow != null) {
                    try {
                        onOverflow.run();
                    } catch (Throwable ex) {
                        Exceptions.throwIfFatal(ex);
                        upstream.cancel();
                        onError(ex);
                    }
                }
            } else
            if (callError) {
                upstream.cancel();
                onError(new MissingBackpressureException());
            } else {
                drain();
            }
        }

        @Override
        public void onError(Throwable t) {
            // A second error after termination goes to the global RxJavaPlugins handler rather
            // than downstream.
            if (done) {
                RxJavaPlugins.onError(t);
                return;
            }

            // error is written before the volatile done, so a drain that reads done as true also
            // sees error.
            error = t;
            done = true;

            drain();
        }

        @Override
        public void onComplete() {
            done = true;
            drain();
        }

        @Override
        public void request(long n) {
            // validate rejects non-positive amounts; BackpressureHelper.add caps the sum at
            // Long.MAX_VALUE.
            if (SubscriptionHelper.validate(n)) {
                BackpressureHelper.add(requested, n);
                drain();
            }
        }

        @Override
        public void cancel() {
            cancelled = true;
            upstream.cancel();

            // The deque is cleared here only if no drain is running; otherwise the running drain
            // sees cancelled and clears it.
            if (getAndIncrement() == 0) {
                clear(deque);
            }
        }

        // drains the buffer to the downstream subscriber
        void drain() {
            // Only the caller that moves the counter up from 0 runs the loop; any other caller
            // just raises the counter.
            if (getAndIncrement() != 0) {
                return;
            }

            Deque<T> dq = deque;
            Subscriber<? super T> a = downstream;
            int missed = 1;

            for (;;) {

                long r = requested.get();
                long e = 0;

                while (e != r) {
                    if (cancelled) {
                        clear(dq);
                        return;
                    }

                    // done is read before the poll: if it was true and the poll finds nothing, no
                    // more items can arrive, so completing is correct.
                    boolean d = done;
                    T v;
                    synchronized (dq) {
                        v = dq.poll();
                    }
                    boolean empty = v == null;

                    if (d) {
                        Throwable ex = error;
                        // An error is delivered at once and any buffered items are discarded.
                        if (ex != null) {
                            clear(dq);

                            a.onError(ex);
                            return;
                        } else if (empty) {
                            a.onComplete();
                            return;
                        }
                    }

                    if (empty) {
                        break;
                    }

                    a.onNext(v);

                    e++;
                }

                // The request is used up, but termination is still checked, so an error or the
                // completion of an empty deque does not wait for another request.
                if (e == r) {
                    if (cancelled) {
                        clear(dq);
                        return;
                    }

                    boolean d = done;
                    boolean empty;
                    synchronized (dq) {
                        empty = dq.isEmpty();
                    }

                    if (d) {
                        Throwable ex = error;
                        if (ex != null) {
                            clear(dq);

                            a.onError(ex);
                            return;
                        } else if (empty) {
                            a.onComplete();
                            return;
                        }
                    }
                }

                // Subtracts what was emitted from requested; BackpressureHelper leaves a
                // Long.MAX_VALUE request unchanged.
                if (e != 0) {
                    BackpressureHelper.produced(requested, e);
                }

                // Subtracts the calls this pass has handled; a non-zero result means drain() was
                // called again meanwhile, so the loop runs once more.
                missed = addAndGet(-missed);
                if (missed == 0) {
                    break;
                }
            }
        }

        // clears the buffer under its lock
        void clear(Deque<T> q) {
            synchronized (q) {
                q.clear();
            }
        }
    }
}
