/*
 * Thread-safe blocking queue of messages kept in per-priority deques, with the highest priority
 * served first. One lock guards every method, and offer signals the condition that take waits on.
 * Emptied levels are removed, so any level left in the map holds a message.
 */
package cn.cyranex.client.model

import java.util.concurrent.TimeUnit
import kotlin.concurrent.withLock

/**
 * 优先级指令队列：优先级从大到小（TreeMap 保序）
 */
class PriorityCommandQueue : Iterable<WeworkMessageBean> {

    // key = 优先级（越大越优先），带比较器按降序排
    private val levels = java.util.TreeMap<Int, java.util.ArrayDeque<WeworkMessageBean>>(compareByDescending { it })

    private val lock = java.util.concurrent.locks.ReentrantLock()
    private val available = lock.newCondition()

    // ---------------- 状态 ----------------

    fun snapshot(): List<WeworkMessageBean> = lock.withLock {
        levels.values.flatMap { it }
    }

    override fun iterator(): Iterator<WeworkMessageBean> = snapshot().iterator()

    // ---------------- 基础操作 ----------------

    fun offer(m: WeworkMessageBean, checkType: Boolean = false) = lock.withLock {
        // An explicit priority wins; otherwise up=true gives 1 and anything else 0. For example,
        // priority null with up true lands in level 1.
        val priority = m.priority ?: (if (m.up == true) 1 else 0)
        val dq = levels.getOrPut(priority) { java.util.ArrayDeque() }
        // Without checkType, up messages and type 226 jump to the front of their level; with it,
        // every message is appended.
        if (!checkType) {
            if (m.up == true) {
                dq.addFirst(m)
            } else if (m.type == 226) {
                dq.addFirst(m)
            } else {
                dq.addLast(m)
            }
        } else {
            dq.addLast(m)
        }
        available.signal()
    }

    fun peek(): WeworkMessageBean? = lock.withLock {
        val e = levels.firstEntry() ?: return null
        return e.value.peekFirst() // 只看，不删
    }

    fun removeIf(match: (WeworkMessageBean) -> Boolean) = lock.withLock {
        val levelIterator = levels.values.iterator()
        while (levelIterator.hasNext()) {
            val dq = levelIterator.next()
            dq.removeIf { match(it) }
            if (dq.isEmpty()) levelIterator.remove()
        }
    }

    fun take(timeoutMs: Long? = null): WeworkMessageBean? = lock.withLock {
        // A null timeout waits indefinitely, while zero or a negative timeout returns null at once
        // when the queue is empty.
        var nanos = TimeUnit.MILLISECONDS.toNanos(timeoutMs ?: 0)
        while (levels.isEmpty()) {
            if (timeoutMs == null) {
                available.await()   // 干等
            } else {
                if (nanos <= 0L) return null
                nanos = available.awaitNanos(nanos)
            }
        }
        val e = levels.firstEntry()
        val dq = e.value
        val msg = dq.removeFirst()
        // Dropping the emptied level keeps firstEntry pointing at a level that still has a
        // message.
        if (dq.isEmpty()) levels.remove(e.key)
        return msg
    }
}
