/*
 * Builds RxJava's computation, single, new-thread, I/O and trampoline schedulers once, in the
 * static initializer, and hands them out through getters that pass each through the matching
 * RxJavaPlugins hook. Each Callable task returns its holder's DEFAULT, so that scheduler is
 * created only when RxJavaPlugins.init* runs the callable, and an installed init hook may supply
 * another instance. start and shutdown act on the same five schedulers plus SchedulerPoolFactory.
 * from wraps any Executor in a new scheduler that is not cached.
 */
package app.support;

import io.reactivex.internal.schedulers.ExecutorScheduler;

import java.util.concurrent.Callable;
import java.util.concurrent.Executor;
import io.reactivex.Scheduler;
import io.reactivex.annotations.Experimental;
import io.reactivex.annotations.NonNull;
import io.reactivex.internal.schedulers.ComputationScheduler;
import io.reactivex.internal.schedulers.IoScheduler;
import io.reactivex.internal.schedulers.NewThreadScheduler;
import io.reactivex.internal.schedulers.SchedulerPoolFactory;
import io.reactivex.internal.schedulers.SingleScheduler;
import io.reactivex.internal.schedulers.TrampolineScheduler;
import io.reactivex.plugins.RxJavaPlugins;

/**
 * RxJava 线程池
 */
public final class Schedulers {

    @NonNull
    public static final Scheduler COMPUTATION;

    @NonNull
    public static final Scheduler SINGLE;

    @NonNull
    public static final Scheduler NEW_THREAD;

    @NonNull
    public static final Scheduler IO;

    @NonNull
    public static final Scheduler TRAMPOLINE;

    static {
        // An init hook may replace what each task returns, so these fields hold the hooks'
        // results, not always the holder instances.
        SINGLE = RxJavaPlugins.initSingleScheduler(new SingleTask());

        COMPUTATION = RxJavaPlugins.initComputationScheduler(new ComputationTask());

        IO = RxJavaPlugins.initIoScheduler(new IoTask());

        // Trampoline is RxJava's shared instance and passes through no init hook.
        TRAMPOLINE = TrampolineScheduler.instance();

        NEW_THREAD = RxJavaPlugins.initNewThreadScheduler(new NewThreadTask());
    }

    /**
     * Always throws, so the class is used only through its static members.
     */
    public Schedulers() {
        throw new IllegalStateException("No instances!");
    }

    @NonNull
    public static Scheduler computation() {
        // The hook is applied on every call, so a hook installed after class loading still takes
        // effect here.
        return RxJavaPlugins.onComputationScheduler(COMPUTATION);
    }

    @NonNull
    public static Scheduler from(@NonNull Executor executor) {
        // The worker is not interruptible. Use from(executor, true) to choose.
        return new ExecutorScheduler(executor, false);
    }

    @Experimental
    @NonNull
    public static Scheduler from(
            @NonNull Executor executor,
            boolean interruptibleWorker) {
        // Builds a new scheduler on each call; the given executor's threads run the scheduled
        // work.
        return new ExecutorScheduler(executor, interruptibleWorker);
    }

    @NonNull
    public static Scheduler single() {
        return RxJavaPlugins.onSingleScheduler(SINGLE);
    }

    @NonNull
    public static Scheduler newThread() {
        return RxJavaPlugins.onNewThreadScheduler(NEW_THREAD);
    }

    public static void shutdown() {
        // Calls shutdown on the same five schedulers that start() touches, then on SchedulerPoolFactory.
        computation().shutdown();
        single().shutdown();
        newThread().shutdown();
        io().shutdown();
        trampoline().shutdown();
        SchedulerPoolFactory.shutdown();
    }

    @NonNull
    public static Scheduler io() {
        return RxJavaPlugins.onIoScheduler(IO);
    }

    /**
     * Starts each scheduler through its getter, so any hooked replacement is the one started
     * rather than the raw field.
     */
    public static void start() {
        computation().start();
        single().start();
        newThread().start();
        io().start();
        trampoline().start();
        SchedulerPoolFactory.start();
    }


    @NonNull
    public static Scheduler trampoline() {
        // Returned as is, unlike the other getters, which pass their field through RxJavaPlugins.
        return TRAMPOLINE;
    }

    /**
     * Holder class initialization creates DEFAULT on first access, which the JVM performs once and
     * thread-safely.
     */
    public static final class ComputationHolder {
        public static final Scheduler DEFAULT = new ComputationScheduler();
    }

    /**
     * Supplies the holder's instance to initComputationScheduler; the other tasks below do the
     * same for their own holders.
     */
    public static final class ComputationTask implements Callable<Scheduler> {
        @Override
        public Scheduler call() throws Exception {
            return ComputationHolder.DEFAULT;
        }
    }


    public static final class SingleHolder {
        public static final Scheduler DEFAULT = new SingleScheduler();
    }

    public static final class SingleTask implements Callable<Scheduler> {
        @Override
        public Scheduler call() throws Exception {
            return SingleHolder.DEFAULT;
        }
    }

    public static final class NewThreadHolder {
        public static final Scheduler DEFAULT = new NewThreadScheduler();
    }

    public static final class NewThreadTask implements Callable<Scheduler> {
        @Override
        public Scheduler call() throws Exception {
            return NewThreadHolder.DEFAULT;
        }
    }


    public static final class IoHolder {
        public static final Scheduler DEFAULT = new IoScheduler();
    }

    public static final class IoTask implements Callable<Scheduler> {
        @Override
        public Scheduler call() throws Exception {
            return IoHolder.DEFAULT;
        }
    }


}
