/*
 * Holds the queue of commands received from the robot backend, waiting to be carried out.
 */
package app.wework

import cn.cyranex.client.model.PriorityCommandQueue

class MessageDispatcher {
    val messageQueue = PriorityCommandQueue()

    companion object {
        private val instance = MessageDispatcher()

        @JvmStatic
        fun current(): MessageDispatcher = instance
    }
}
