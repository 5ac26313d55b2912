/*
 * A lock-free task queue, built for several consumers, with an extra removal that takes the head
 * only when its TaskMode matches. removeFirstWithModeOrNull reads the current core's state word,
 * which packs head and tail indices. It returns null for an empty core, an unwritten or
 * placeholder slot, or a mode mismatch. Otherwise it claims the head by compare-and-set of the
 * state and clears the slot. A frozen core makes it advance _cur and repeat.
 */
package kotlinx.coroutines.scheduling

import kotlinx.coroutines.internal.LockFreeTaskQueue
import kotlinx.coroutines.internal.LockFreeTaskQueueCore

internal open class GlobalQueue : LockFreeTaskQueue<Task>(singleConsumer = false) {

    // Removes the head task only when it has the given mode; a frozen core is replaced by its successor and retried
    fun removeFirstWithModeOrNull(mode: TaskMode): Task? {
        while (true) {
            @Suppress("UNCHECKED_CAST")
            val core = `_cur$internal` as LockFreeTaskQueueCore<Task>
            var result: Any?
            while (true) {
                val state = core.`_state$internal`
                result = null
                // With this state bit set, the core is treated as frozen and no removal is tried
                // on it; the outer loop moves on to the next core.
                if ((state and 0x1000000000000000L) != 0L) {
                    result = LockFreeTaskQueueCore.REMOVE_FROZEN
                    break
                }
                val head = (state and 0x3fffffffL).toInt()
                val tail = ((state and 0xfffffffc0000000L) shr 30).toInt()
                // Equal masked head and tail mean the core holds no tasks, so null is returned.
                if ((core.mask and tail) == (core.mask and head)) {
                    break
                }
                val element = core.`array$internal`.get(core.mask and head)
                if (element == null) {
                    if (!core.singleConsumer) {
                        // A null slot before the tail has not been written yet. With several
                        // consumers, the state is reread and the attempt retried.
                        continue
                    }
                } else if (element !is LockFreeTaskQueueCore.Placeholder) {
                    if ((element as Task).mode == mode) {
                        // The new head wraps within the mask, so a head of 0x3fffffff gives a
                        // newHead of 0.
                        val newHead = (head + 1) and 0x3fffffff
                        if (!LockFreeTaskQueueCore.`_state$FU$internal`.compareAndSet(core, state,
                                        LockFreeTaskQueueCore.updateHead(state, newHead))) {
                            // A failed compare-and-set means the state changed under this thread,
                            // so the state is reread and the attempt retried.
                            if (!core.singleConsumer) {
                                continue
                            }
                            var next: LockFreeTaskQueueCore<Task>? = core
                            do {
                                next = next!!.removeSlowPath(head, newHead)
                            } while (next != null)
                        } else {
                            // The head has already moved past this slot, so clearing it drops the
                            // array's reference to the returned task.
                            core.`array$internal`.set(core.mask and head, null)
                        }
                        result = element
                    }
                }
                break
            }
            if (result !== LockFreeTaskQueueCore.REMOVE_FROZEN) {
                return result as Task?
            }
            // Moves _cur past the frozen core. If the compare-and-set fails, another thread has
            // already moved it, and the loop rereads _cur in either case.
            LockFreeTaskQueue.`_cur$FU$internal`.compareAndSet(this, core, core.next())
        }
    }
}
