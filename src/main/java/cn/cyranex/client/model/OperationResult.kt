/*
 * Carries an operation's outcome: a success flag, error details, and group name and remark. By
 * default it reports failure with empty text.
 */
package cn.cyranex.client.model

/**
 * 操作结果
 */
data class OperationResult(
    var success: Boolean = false,  //是否操作成功
    var errorMessage: String = "", //错误消息
    var errorCode: Int = 0, // 错误码
    var groupName: String = "", // 群名
    var groupRemark: String = "" // 群备注名
) {

    /**
     * Marked transient so field-based serialization skips it; starts as an empty list.
     */
    @Transient
    var chatMessages: List<WeworkMessageBean.SubMessageBean> = listOf()

    @Transient
    var checkedGroupExitContents: List<String> = listOf()
}
