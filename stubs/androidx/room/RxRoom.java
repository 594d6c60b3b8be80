/*
 * Stand-in for androidx.room.RxRoom from room-rxjava2 2.2.x, which the registry does not serve.
 * Only the call the generated DAOs make: a Flowable that runs the callable when subscribed and again
 * each time one of the named tables is invalidated, until it is disposed.
 */
package androidx.room;

import io.reactivex.BackpressureStrategy;
import io.reactivex.Flowable;
import io.reactivex.FlowableEmitter;

import java.util.Set;
import java.util.concurrent.Callable;

public class RxRoom {
    /**
     * inTransaction is ignored here; Room instead picks its transaction or query executor from it.
     */
    public static <T> Flowable<T> createFlowable(RoomDatabase database, boolean inTransaction, String[] tableNames,
            Callable<T> callable) {
        return Flowable.create(emitter -> {
            InvalidationTracker.Observer observer = new InvalidationTracker.Observer(tableNames) {
                @Override
                public void onInvalidated(Set<String> tables) {
                    run(emitter, callable);
                }
            };
            database.getInvalidationTracker().addObserver(observer);
            emitter.setCancellable(() -> database.getInvalidationTracker().removeObserver(observer));
            run(emitter, callable);
        }, BackpressureStrategy.LATEST);
    }

    /** One query and its answer at a time, so answers come out in the order they were read. */
    private static <T> void run(FlowableEmitter<T> emitter, Callable<T> callable) {
        synchronized (emitter) {
            try {
                emitter.onNext(callable.call());
            } catch (Exception e) {
                emitter.tryOnError(e);
            }
        }
    }
}
