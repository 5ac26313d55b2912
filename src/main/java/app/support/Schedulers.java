package app.support;

import io.reactivex.internal.schedulers.ExecutorScheduler;

import java.util.concurrent.Callable;
import java.util.concurrent.Executor;

/**
 * RxJava 线程池
 */
public final class Schedulers {

    @h21
    public static final p11 COMPUTATION;

    @h21
    public static final p11 IO;

    @h21
    public static final p11 NEW_THREAD;

    @h21
    public static final p11 SINGLE;

    @h21
    public static final p11 TRAMPOLINE;

    static {
        // Each scheduler is supplied as a Callable, so its holder class, and the scheduler inside
        // it, is created only when that Callable is called.
        IO = ig1.J(new h());

        COMPUTATION = ig1.G(new b());

        SINGLE = ig1.H(new c());

        TRAMPOLINE = ne1.k();

        NEW_THREAD = ig1.I(new f());
    }

    /**
     * All members are static. The constructor throws, so no instance can exist.
     */
    public Schedulers() {
        throw new IllegalStateException("No instances!");
    }

    @h21
    public static p11 computation() {
        return ig1.X(COMPUTATION);
    }

    @h21
    public static p11 from(@h21 Executor executor) {
        // The worker is not interruptible. Use c to choose.
        return new ExecutorScheduler(executor, false);
    }

    @g21
    @h21
    public static p11 c(
            @h21 Executor executor,
            boolean interruptibleWorker) {
        return new ExecutorScheduler(executor, interruptibleWorker);
    }

    @h21
    public static p11 single() {
        return ig1.Z(SINGLE);
    }

    @h21
    public static p11 newThread() {
        return ig1.a0(NEW_THREAD);
    }

    public static void shutdown() {
        // Calls h on the same five schedulers that start() touches, then calls le1.
        computation().h();
        single().h();
        newThread().h();
        io().h();
        trampoline().h();
        le1.d();
    }

    @h21
    public static p11 io() {
        return ig1.c0(IO);
    }

    public static void start() {
        computation().i();
        single().i();
        newThread().i();
        io().i();
        trampoline().i();
        le1.e();
    }


    @h21
    public static p11 trampoline() {
        // Returned as is, unlike the other getters, which pass their field through ig1.
        return TRAMPOLINE;
    }

    public static final class ComputationHolder {
        /**
         * The JVM initializes this on first access of a, which only b.call() performs.
         */
        public static final p11 a = new ce1();
    }

    public static final class b implements Callable<p11> {
        @Override
        public p11 call() throws Exception {
            return ComputationHolder.a;
        }
    }


    public static final class IoHolder {
        public static final p11 a = new me1();
    }

    public static final class h implements Callable<p11> {
        @Override
        public p11 call() throws Exception {
            return IoHolder.a;
        }
    }

    public static final class NewThreadHolder {
        public static final p11 a = new he1();
    }

    public static final class f implements Callable<p11> {
        @Override
        public p11 call() throws Exception {
            return NewThreadHolder.a;
        }
    }


    public static final class SingleHolder {
        public static final p11 a = new ge1();
    }

    public static final class c implements Callable<p11> {
        @Override
        public p11 call() throws Exception {
            return SingleHolder.a;
        }
    }


}
