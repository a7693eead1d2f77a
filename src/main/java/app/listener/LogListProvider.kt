/*
 * Builds the model for the log browser. It lists the log files, groups them by the date taken from
 * each file name, labels each file with its kind and size, and pairs the day list with a status
 * summary. File sizes and writer state are read at call time, so each call reflects the disk at
 * that moment. When no log files exist, the summary grows into a full health report; otherwise it
 * is only the writer's status line.
 */
package app.listener

import app.automation.LogWriter
import cn.cyranex.client.activity.SettingsActivity
import java.io.File
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale

/**
 * 负责收集日志文件元信息并组织为展示所需的 [SettingsActivity.LogDay] 列表。
 */
object LogListProvider : Function0<Pair<ArrayList<SettingsActivity.LogDay>, String>> {
    override fun invoke(): Pair<ArrayList<SettingsActivity.LogDay>, String> {
        val logFiles = LogWriter.listLogFiles()
        
        // 按日期分组（使用有序 Map 保证时间顺序：新到旧 / 旧到新取决于 listLogFiles 的排序）
        val groupedByDate = linkedMapOf<String, MutableList<File>>()
        for (file in logFiles) {
            // Underscores in the extracted date become hyphens, so yyyy_MM_dd groups as
            // yyyy-MM-dd. Every file whose name yields no date shares the single 日期未知 bucket.
            val date = LogWriter.extractDate(file.name)?.replace('_', '-') ?: "日期未知"
            // The linked map keeps dates in the order they first appear, and files within a date
            // in the order listLogFiles returned them.
            groupedByDate.getOrPut(date) { mutableListOf() }.add(file)
        }

        // 转换为 LogDay 对象
        val logDays = ArrayList<SettingsActivity.LogDay>(groupedByDate.size)
        for ((date, files) in groupedByDate) {
            val fileInfos = files.map { file ->
                val typeLabel = when {
                    // The directory check comes first, so a recovery file stored in the fallback
                    // directory is still labelled 内部降级.
                    file.absolutePath.startsWith(LogWriter.fallbackDir().absolutePath) -> "内部降级"
                    file.name.contains("_recovery_") -> {
                        // This takes the first run of digits after _recovery_: x_recovery_3.log is
                        // labelled 恢复日志3, and a name with no digits there gets the plain 恢复日志.
                        val fileIndex = Regex("_recovery_([0-9]+)")
                            .find(file.name)
                            ?.groupValues
                            ?.getOrNull(1)
                        if (fileIndex != null) "恢复日志$fileIndex" else "恢复日志"
                    }
                    else -> "日志"
                }
                "$typeLabel · ${LogWriter.formatSize(file.length())}"
            }.toTypedArray()
            // The total counts every file, including empty ones.
            val totalSize = files.sumOf { file -> file.length() }
            // Only non-empty files can be selected, and the indices point into both files and
            // fileInfos. For example, sizes [0, 120, 0, 40] give [1, 3].
            val selectableFileIndices = files.indices.filter { index -> files[index].length() > 0L }

            logDays.add(
                SettingsActivity.LogDay(
                    date = date,
                    files = files,
                    labels = fileInfos,
                    totalBytes = totalSize,
                    nonEmptyIndexes = selectableFileIndices,
                ),
            )
        }
        // The detailed report is built only when there are no files, to explain why the list is
        // empty.
        val summary = if (logFiles.isEmpty()) {
            val health = LogWriter.buildHealthReport()
            // Locale.ROOT keeps the timestamp format the same whatever the device locale is.
            val formatter = SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.ROOT)
            buildString {
                append("日志状态：")
                append(LogWriter.describeStatus())
                append("\n最后成功写入：")
                append(
                    if (LogWriter.lastSuccessTime > 0L) {
                        formatter.format(Date(LogWriter.lastSuccessTime))
                    } else {
                        "无"
                    },
                )
                append("\n最后失败：")
                append(
                    if (LogWriter.lastFailureTime > 0L) {
                        formatter.format(Date(LogWriter.lastFailureTime))
                    } else {
                        "无"
                    },
                )
                append("\n连续失败：")
                append(LogWriter.consecutiveFailureCount)
                if (LogWriter.lastFailureType.isNotBlank()) {
                    append("\n失败类型：")
                    append(LogWriter.lastFailureType)
                }
                if (LogWriter.lastFailureMessage.isNotBlank()) {
                    append("\n失败信息：")
                    append(LogWriter.lastFailureMessage)
                }
                append("\n当前文件：")
                append(LogWriter.currentLogFilePath.ifBlank { "尚未创建" })
                append("\n当前文件大小：")
                append(LogWriter.formatSize(LogWriter.currentLogFileSize))
                append("\n日志目录总大小：")
                // buildHealthReport must hold Longs under these two keys and a String under
                // missingRecentDates, or the unchecked casts throw.
                append(LogWriter.formatSize(health["logDirectorySize"] as Long))
                append("\n可用空间：")
                append(LogWriter.formatSize(health["availableStorage"] as Long))
                append("\n内部目录降级：")
                append(if (LogWriter.usingFallback) "是" else "否")
                val missingDates = health["missingRecentDates"] as String
                if (missingDates.isNotEmpty()) {
                    append("\n最近七天缺失：")
                    // A space is added after each comma, so "a,b" is shown as "a, b".
                    append(missingDates.replace(",", ", "))
                }
            }
        } else {
            LogWriter.describeStatus()
        }
        return Pair(logDays, summary)
    }

}
