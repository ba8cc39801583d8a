package com.android.dazhihui.ui.delegate.model.async;

import com.android.dazhihui.net.Request2;
import com.android.dazhihui.net.Response2;

/**
 * A value produced later (e.g. by a trade request): create with a producer, transform with map,
 * and receive with subscribe. The producer runs when subscribed; network outcomes pass through.
 */
public class AsyncLoader<T> {

    /** Produces the value into the given emitter. */
    public interface DeferredProducer {
        void produce(Emitter emitter);
    }

    /** Turns a loaded value into another. */
    public interface Converter<F, R> {
        R convert(F from);
    }

    private final DeferredProducer producer;
    private Emitter<T> subscriber;

    private AsyncLoader(DeferredProducer producer) {
        this.producer = producer;
    }

    public static <T> AsyncLoader<T> create(DeferredProducer producer) {
        return new AsyncLoader<T>(producer);
    }

    /** A loader whose value is this one's, converted. */
    public <R> AsyncLoader<R> map(final Converter<T, R> converter) {
        final AsyncLoader<T> source = this;
        return new AsyncLoader<R>(new DeferredProducer() {
            @Override
            public void produce(final Emitter target) {
                source.subscribe(new Emitter<T>() {
                    @Override
                    @SuppressWarnings("unchecked")
                    public void onResult(T result) {
                        target.emit(converter.convert(result));
                    }

                    @Override
                    public void handleResponse(Request2 request, Response2 response) {
                        target.handleResponse(request, response);
                    }

                    @Override
                    public void netException(Request2 request, Exception e) {
                        target.netException(request, e);
                    }

                    @Override
                    public void handleTimeout(Request2 request) {
                        target.handleTimeout(request);
                    }
                });
            }
        });
    }

    /** Starts the producer; its value and network outcome reach the emitter. */
    public void subscribe(Emitter<T> emitter) {
        this.subscriber = emitter;
        this.producer.produce(emitter);
    }

    /** Stops delivery to the subscriber. */
    void release() {
        if (this.subscriber != null) {
            this.subscriber.release();
            this.subscriber = null;
        }
    }
}
