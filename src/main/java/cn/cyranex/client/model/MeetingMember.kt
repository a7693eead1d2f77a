/*
 * Holds one meeting member's name and status, both defaulting to empty.
 */
package cn.cyranex.client.model

data class MeetingMember(
    val name: String = "", // 成员显示名称
    val status: String = ""
)
