/*
 * Keeps one MQTT subscription to a merchant's table-status topic and turns each incoming JSON
 * message into a table refresh. start records the merchant under the object lock and starts a
 * background connect thread. connect builds the client, subscribes on every (re)connect, and
 * stores the client only if the merchant is still current. client and subscribedMerchantId are
 * only touched inside synchronized(this), while the connecting flag limits work to one connect
 * thread at a time. Payloads go through handleMessage to DataHolder and TableStatusBus.
 */
package cn.com.garmerio.psr_bar.mqtt

import cn.com.garmerio.psr_bar.utils.DataHolder
import cn.com.garmerio.psr_bar.utils.TableStatusBus
import com.blankj.utilcode.util.LogUtils
import java.util.concurrent.atomic.AtomicBoolean
import kotlinx.serialization.Serializable
import kotlinx.serialization.json.Json
import org.eclipse.paho.client.mqttv3.IMqttDeliveryToken
import org.eclipse.paho.client.mqttv3.MqttCallbackExtended
import org.eclipse.paho.client.mqttv3.MqttClient
import org.eclipse.paho.client.mqttv3.MqttConnectOptions
import org.eclipse.paho.client.mqttv3.MqttException
import org.eclipse.paho.client.mqttv3.MqttMessage
import org.eclipse.paho.client.mqttv3.persist.MemoryPersistence

/**
 * 平板侧 MQTT 订阅 broker，订阅 `psr/v1/{merchantId}/table-status` 接收后端推送的翻台信号。
 *
 * 收到后交给 [handleMessage] 处理：addTableIDForUpdate + TableStatusBus.emit。
 *
 * 设计原则：
 *  - broker 不可达只记日志，不抛出异常。
 *  - paho connect 会阻塞（有超时），所以 [start] 的阻塞工作放到独立线程，调用方不会卡顿。
 */
object MqttTableSync {

    private const val TAG = "MqttTableSync"
    // A setting (system property psr_bar.mqtt_broker_url) points it at another broker.
    private val BROKER_URL = System.getProperty("psr_bar.mqtt_broker_url") ?: "tcp://203.0.113.10:1883"
    private const val MQTT_USER = "<MQTT_USER>"
    private const val MQTT_PASSWORD = "<MQTT_PASSWORD>"

    private var client: MqttClient? = null
    private var subscribedMerchantId: Long = 0L
    /**
     * True while a connect thread runs; a start call arriving meanwhile only updates
     * subscribedMerchantId and relies on that thread's finally block to follow up.
     */
    private val connecting = AtomicBoolean(false)

    /**
     * Unknown keys are ignored, so extra fields added to the payload do not make decoding fail.
     */
    private val json = Json { ignoreUnknownKeys = true }

    /**
     * Every field has a default, so a message missing tableId decodes to 0 and is then dropped by
     * handleMessage.
     */
    @Serializable
    private data class TableStatusPayload(
        val tableId: Long = 0L,
        val status: Int = 0,
        val event: String = "",
        val ts: Long = 0L
    )

    /**
     * 启动订阅（若该 merchantId 已连接则跳过）。在子线程完成连接，可安全从主线程调用。
     */
    fun start(merchantId: Long) {
        if (merchantId <= 0L) return
        synchronized(this) {
            val c = client
            // A client that exists but is disconnected, or belongs to another merchant, falls
            // through to a full teardown and reconnect.
            if (c != null && c.isConnected && subscribedMerchantId == merchantId) {
                return // 已连接且同一商家，无需重复订阅
            }
            // 商家变更或未连接：先清理旧连接，再异步重连
            stopLocked()
            subscribedMerchantId = merchantId
        }
        /**
         * Example: start(5) is still connecting when start(7) runs; this returns, the thread for 5
         * finds itself stale and closes its client, then its finally block sees pending 7 and
         * calls start(7).
         */
        if (!connecting.compareAndSet(false, true)) return

        Thread {
            try {
                connect(merchantId)
            } catch (e: Exception) {
                // 单次失败不抛出；下次 start 再重试
                LogUtils.eTag(TAG, "connect broker failed: ${e.message}")
            } finally {
                connecting.set(false)
                // 连接期间商家已变更：为当前商家补一次连接
                val pending = synchronized(this) {
                    // Only a positive, different merchant with no stored client triggers a retry,
                    // which prevents a loop after stop() or after the same merchant failed.
                    subscribedMerchantId.takeIf { it > 0L && it != merchantId && client == null }
                }
                if (pending != null) start(pending)
            }
        }.apply {
            name = "mqtt-table-sync-connect"
            start()
        }
    }

    /** 停止并释放连接。 */
    fun stop() {
        synchronized(this) { stopLocked() }
    }

    private fun stopLocked() {
        try {
            client?.let {
                if (it.isConnected) it.disconnect()
                it.close()
            }
        } catch (_: Exception) {
            // 忽略关闭异常
        } finally {
            client = null
            // Resetting to 0 makes any in-flight connect see itself as stale and discard its
            // client.
            subscribedMerchantId = 0L
        }
    }

    @Throws(MqttException::class)
    private fun connect(merchantId: Long) {
        val topic = "psr/v1/$merchantId/table-status"
        // clientId 加时间戳后缀，保证每次连接唯一
        val clientId = "psr-bar-$merchantId-${System.currentTimeMillis()}"
        val c = MqttClient(BROKER_URL, clientId, MemoryPersistence())

        // The callback is set before connect so the first connectComplete already subscribes; with
        // a clean session and automatic reconnect, subscriptions are lost on each reconnect and
        // must be renewed here.
        c.setCallback(object : MqttCallbackExtended {
            override fun connectComplete(reconnect: Boolean, serverURI: String?) {
                // 连接/重连成功后重新订阅，保证新会话有订阅
                try {
                    c.subscribe(topic, 1)
                    LogUtils.dTag(TAG, "subscribed $topic (reconnect=$reconnect)")
                } catch (e: Exception) {
                    LogUtils.eTag(TAG, "subscribe $topic failed: ${e.message}")
                }
            }

            override fun connectionLost(cause: Throwable?) {
                LogUtils.wTag(TAG, "connection lost: ${cause?.message}")
            }

            override fun messageArrived(topic: String?, message: MqttMessage?) {
                handleMessage(message?.payload)
            }

            override fun deliveryComplete(token: IMqttDeliveryToken?) = Unit
        })

        val options = MqttConnectOptions().apply {
            userName = MQTT_USER
            password = MQTT_PASSWORD.toCharArray()
            isCleanSession = true
            isAutomaticReconnect = true
            connectionTimeout = 10
            keepAliveInterval = 30
        }

        try {
            c.connect(options)
        } catch (e: Exception) {
            // A failed connect closes the client before rethrowing, so nothing is left for start's
            // catch block to clean up.
            try { c.close() } catch (_: Exception) { }
            throw e
        }
        val stale = synchronized(this) { // 连接线程持锁写入
            // The client is published only if the merchant did not change or get stopped while the
            // blocking connect ran.
            if (subscribedMerchantId == merchantId) { client = c; false } else true
        }
        if (stale) {
            try {
                if (c.isConnected) c.disconnect()
                c.close()
            } catch (_: Exception) {
                // 忽略关闭异常
            }
            return
        }
        LogUtils.dTag(TAG, "connected broker=$BROKER_URL merchant=$merchantId")
    }

    /** 解析并分发翻台信号。 */
    internal fun handleMessage(payload: ByteArray?) {
        if (payload == null) return
        try {
            val msg = json.decodeFromString<TableStatusPayload>(payload.decodeToString())
            // Ids of 0 or below are ignored, including the default when tableId is absent.
            if (msg.tableId <= 0) return
            val tableId = msg.tableId.toInt()
            DataHolder.addTableIDForUpdate(tableId)
            TableStatusBus.emit(tableId)
            LogUtils.dTag(TAG, "table-status: tableId=$tableId status=${msg.status} event=${msg.event}")
        } catch (e: Exception) {
            LogUtils.eTag(TAG, "parse table-status failed: ${e.message}")
        }
    }
}
