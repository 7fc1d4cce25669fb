/*
 * Holds one shared printer instance and its type name. The instance is created through
 * PrinterFactory when init or switchPrinterType sees a new type. Detection, connection and
 * printing calls are forwarded to it. The type starts as "JGPRINTER" with no instance, so init
 * must run before any call reaches a printer. When the instance is missing, forwarded calls fall
 * back to an empty list, false, or an onError message.
 */
package cn.com.garmerio.psr_bar.utils

import android.content.Context
import com.blankj.utilcode.util.LogUtils

/**
 * 打印机管理器
 * 统一管理打印机实例，提供打印机初始化、切换等功能
 */
object PrinterManager {
    
    private var currentPrinter: IPrinter? = null
    private var currentPrinterType: String = "JGPRINTER"
    
    /**
     * 获取当前打印机实例
     */
    fun getPrinter(): IPrinter? {
        return currentPrinter
    }
    
    /**
     * 获取当前打印机类型
     */
    fun getPrinterType(): String {
        return currentPrinterType
    }
    
    /**
     * 初始化打印机
     * @param printerType 打印机类型
     */
    fun init(printerType: String) {
        // 如果类型变化或实例不存在，重新创建实例
        if (currentPrinterType != printerType) {
            // On a type change, the old instance is disconnected before its reference is
            // overwritten.
            currentPrinter?.disconnect()
            currentPrinterType = printerType
            currentPrinter = PrinterFactory.createPrinter(printerType)
            LogUtils.i("打印机管理器初始化: $printerType")
        } else if (currentPrinter == null) {
            // 如果实例不存在，创建它
            currentPrinter = PrinterFactory.createPrinter(printerType)
            LogUtils.i("打印机管理器初始化: $printerType")
        }
    }
    
    /**
     * 切换打印机类型（在应用运行时切换）
     * @param printerType 新的打印机类型
     */
    fun switchPrinterType(printerType: String) {
        // Unlike init, a same-type call does nothing even when no instance exists, so this method
        // cannot create the first printer.
        if (currentPrinterType != printerType) {
            currentPrinter?.disconnect()
            currentPrinterType = printerType
            currentPrinter = PrinterFactory.createPrinter(printerType)
            LogUtils.i("打印机类型已切换: $printerType")
        }
    }
    
    /**
     * 检测打印机
     */
    suspend fun detectPrinter(context: Context?): List<String> {
        // A null context and a missing printer both give an empty list.
        return context?.let {
            currentPrinter?.detectPrinter(context)
        } ?: emptyList()
    }
    
    /**
     * 连接打印机
     */
    suspend fun connect(context: Context, deviceName: String): Boolean {
        return currentPrinter?.connect(context, deviceName) ?: false
    }
    
    /**
     * 断开打印机连接
     */
    fun disconnect() {
        currentPrinter?.disconnect()
    }
    
    /**
     * 是否已连接
     */
    fun isConnected(): Boolean {
        return currentPrinter?.isConnected() ?: false
    }
    
    /**
     * 打印测试小票
     */
    suspend fun printTestReceipt(
        copyCount: Int,
        blankRowCount: Int,
        onSuccess: () -> Unit,
        onError: (String) -> Unit
    ) {
        // When no printer has been created, the caller still hears back through onError.
        currentPrinter?.printTestReceipt(copyCount, blankRowCount, onSuccess, onError)
            ?: onError("打印机未初始化")
    }
    
    /**
     * 打印图片
     */
    suspend fun printBitmap(
        bitmap: android.graphics.Bitmap,
        paperWidth: Int,
        copyCount: Int,
        blankRowCount: Int,
        onSuccess: () -> Unit,
        onError: (String) -> Unit
    ) {
        currentPrinter?.printBitmap(bitmap, paperWidth, copyCount, blankRowCount, onSuccess, onError)
            ?: onError("打印机未初始化")
    }
}
