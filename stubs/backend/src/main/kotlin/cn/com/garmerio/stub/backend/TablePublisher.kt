/*
 * The stub backend standing in for the app's server: announces changed tables on MQTT topic
 * psr/v1/{merchantId}/table-status, one message per table in the form mqtt/MqttTableSync.kt parses:
 * {"tableId":3,"status":1,"event":"order_created","ts":1717240000000}. A broker that cannot be
 * reached is only logged; the next publish tries to connect again.
 */
package cn.com.garmerio.stub.backend

import kotlinx.serialization.json.Json
import org.eclipse.paho.client.mqttv3.MqttClient
import org.eclipse.paho.client.mqttv3.MqttConnectOptions
import org.eclipse.paho.client.mqttv3.MqttMessage
import org.eclipse.paho.client.mqttv3.persist.MemoryPersistence

class TablePublisher(private val brokerUrl: String) {
    private var client: MqttClient? = null

    fun topic(merchantId: Long) = "psr/v1/$merchantId/table-status"

    @Synchronized
    fun connect(): Boolean {
        client?.let { if (it.isConnected) return true }
        return try {
            client?.close()
            val c = MqttClient(brokerUrl, "psr-stub-backend-${System.currentTimeMillis()}", MemoryPersistence())
            c.connect(MqttConnectOptions().apply {
                isCleanSession = true
                connectionTimeout = 5
                keepAliveInterval = 30
            })
            client = c
            true
        } catch (e: Exception) {
            client = null
            System.err.println("stub backend: MQTT broker $brokerUrl not reachable: ${e.message}")
            false
        }
    }

    @Synchronized
    fun publish(merchantId: Long, changes: List<TableChange>) {
        if (changes.isEmpty() || !connect()) return
        val c = client ?: return
        for (ch in changes) {
            val payload = Json.encodeToString(
                TableStatusPayload.serializer(),
                TableStatusPayload(ch.tableId.toLong(), ch.status, ch.event, System.currentTimeMillis()),
            )
            try {
                c.publish(topic(merchantId), MqttMessage(payload.toByteArray(Charsets.UTF_8)).apply { qos = 1 })
            } catch (e: Exception) {
                System.err.println("stub backend: MQTT publish failed: ${e.message}")
            }
        }
    }

    @Synchronized
    fun close() {
        try {
            client?.let {
                if (it.isConnected) it.disconnect()
                it.close()
            }
        } catch (_: Exception) {
        } finally {
            client = null
        }
    }
}
